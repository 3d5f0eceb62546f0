/*
 * Applet that reports the default locale of the JVM it runs in to the server: it sends the
 * language, country and variant as parameters of one message and ignores the reply.
 */
package com.quanerio.edugen.client.planning;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Locale;

public class AppletLocale extends PLApplet implements iProcessServerAnswer {

	/**<pre><code>
	* public void init()
	* </code></pre>
	*/
	public void init ()
	{
		super.init();
		setLayout(null);

		int msgType = 0;
		try
		{
			msgType = Integer.parseInt(getParameter("msg"));
		}catch (Exception e)
		{
			// A missing or non-numeric "msg" parameter falls back to message 5113.
			msgType = 5113;
		}

		Locale l = Locale.getDefault();

		Hashtable h = new Hashtable();
		h.put("language", l.getLanguage());
		h.put("country", l.getCountry());
		h.put("variant", l.getVariant());

		System.out.println("language = "+l.getLanguage()+"; country = "+l.getCountry()+"; variant = "+l.getVariant());

		this.sendMessageToServer(msgType, h, this);
   }

	/**<pre><code>
	* public void processServerAnswer(int msgType, InputStream in)
	* </code></pre>
	*/
	public void processServerAnswer(int msgType, InputStream in)
	{
   }
}
