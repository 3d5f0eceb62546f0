/*
 * Applet base class whose final init requires the "sid" and "Query" parameters, sets the
 * background from "bgColor" or white, and then calls pInit for subclass setup. sendMessageToServer
 * requests Query relative to the document base with sid, msg and each parameter appended. It
 * passes the open response stream to the handler and closes it afterwards.
 */
package com.quanerio.edugen.client.planning;

import com.quanerio.util.zUtil;

import java.applet.Applet;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public abstract class PApplet extends Applet implements iMessageSender {
	protected	String		m_Sid;
	protected	String		m_Query;

	public static String s_defaultBgColor = "#FFFFFF";

 public final void init()
 {
	m_Sid  = this.getParameter("sid");
	m_Query = this.getParameter("Query");

	// Missing either parameter aborts init before pInit runs.
	if ((m_Sid == null) || (m_Query == null))
	{
		throw new IllegalArgumentException(" 'sid' or 'Query' parameters not found in the HTML tags");
	}

	String bgCol = this.getParameter("bgColor");
	if (bgCol == null) bgCol = s_defaultBgColor;

	setBackground(zUtil.parseHTMLColor(bgCol));

	this.pInit();
 }

 public abstract void pInit();

 public final void sendMessageToServer(int msgType, Hashtable params, iProcessServerAnswer PSAObj) {
	String direct = m_Query+"?"+"sid="+this.m_Sid+"&msg="+msgType;

	if (params != null)
	{
		Enumeration keys = params.keys();
		while (keys.hasMoreElements())
		{
			String str = (String)keys.nextElement();
			String str1 = (String)params.get(str);
			// Pairs are added as key=value in the Hashtable's enumeration order, which is
			// unspecified.
			direct += "&"+str+"="+str1;
		}
	}

	InputStream	inStr;
	try {
		inStr	= new URL(getDocumentBase(), direct).openStream();
			// The handler must read what it needs before returning, because the stream is closed
			// right after. A null handler means the reply is discarded.
			if ( PSAObj != null ) {
			PSAObj.processServerAnswer(msgType, inStr);
		}
			inStr.close();
		}
	catch(Exception e) {
			System.out.println("ERROR!!! PApplet::sendMessageToServer - can't send message "
		+ msgType + " to server. Exception = " + e.getMessage());

		e.printStackTrace();
	}
 }

}
