/*
 * Base class of the planning applets. init stores the "sid", "path" and "Query" parameters and
 * sets the background from "bgColor". sendMessageToServer sends a numbered message to the server
 * and hands the reply stream to a handler synchronously.
 */
package com.quanerio.edugen.client.planning;

import java.awt.Color;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class PLApplet extends java.applet.Applet {

	// variables     :
	protected	String		m_Sid;
	protected	String		m_MediaPath;
	protected	String		m_Query;

	/**<pre><code>
	* public void init () 
	* </code></pre>
	*/
	public void init ()
 	{
		m_Sid  = this.getParameter("sid");
		m_MediaPath = this.getParameter("path");
		m_Query = this.getParameter("Query");

		try {
			// Accepts a hex colour with or without '#': "#FF8000" parses to 0xFF8000, which is
			// Color(255,128,0). A missing or malformed value is caught and leaves the background
			// unchanged.
			String bcgColor = this.getParameter("bgColor");
			if (bcgColor.charAt(0) == '#') bcgColor = bcgColor.substring(1);
			int c = Integer.parseInt (bcgColor, 16);
			setBackground (new Color(c));
  		}catch ( Exception e )
  		{
			e.printStackTrace();
  		}

   }
	
	/**<pre><code>
	* public final void sendMessageToServer(int msgType, Hashtable params, iProcessServerAnswer PSAObj) 
	* </code></pre>
	*/
	public final void sendMessageToServer(int msgType, Hashtable params, iProcessServerAnswer PSAObj)
	{
		String direct = m_Query+"?"+"sid="+this.m_Sid+"&msg="+msgType;

		if (params != null)
		{
			Enumeration keys = params.keys();
			while (keys.hasMoreElements())
			{
				String str = (String)keys.nextElement();
				String str1 = (String)params.get(str);
				direct += "&"+str+"="+str1;
			}
		}

		InputStream	inStr;
		try {
			// try relative to the code base first, then to the document base
			try {
				// The document base is tried only when opening the URL against the code base
				// fails.
				inStr	= new URL(getCodeBase(), direct).openStream();
  			}catch (Exception e)
  			{
				inStr	= new URL(getDocumentBase(), direct).openStream();
			}
			if ( PSAObj != null )
			{
				// The stream is closed as soon as the handler returns, so a handler reads the
				// whole reply inside processServerAnswer. Errors from either step are printed and
				// not rethrown.
				PSAObj.processServerAnswer(msgType, inStr);
  			}
			inStr.close();
			}catch(Exception e)
  			{
				System.out.println("ERROR!!! PLApplet::sendMessageToServer - can't send message "
	+ msgType + " to server. Exception = " + e.getMessage());

				e.printStackTrace();
  			}
  }
  
}
