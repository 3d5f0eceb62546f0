/*
 * Builds server request URLs from the ServerRoot and sid applet parameters and uses them either to
 * show pages in named browser frames or to read server replies as streams. init sets
 * m_requestHeader to "<ServerRoot>?sid=<sid>" and reads the content and bridge frame names, so it
 * must run before any other method. Callers pass short query fragments such as
 * "&msg=3&file=intro.htm", and loadDocument or sendMsgToServer add the header in front when it is
 * absent. Before each load into the content frame, the frame name is fetched again from the
 * server.
 */
package com.quanerio.edugen.client;

import com.quanerio.edugen.common.MessagesID;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.URL;

public class EdugenApplet extends Applet implements MessagesID
{
	//-----------------------
	//		Members
	//-----------------------

	protected String	m_contentFrame;
	protected String  	m_bridgeFrame;
	protected String	m_requestHeader;

	//------------------------------
	//		Operations
	//------------------------------

    protected void defineContentFrame()
	{
		try
		{
			// The request is the header plus "&msg=6012", and the first UTF string of the reply
			// becomes the content frame name. An empty reply (EOFException) keeps the old name
			// without a message; any other failure is printed and also keeps it.
			URL	requestURL = new URL(	getDocumentBase(), 
										new StringBuffer(String.valueOf(m_requestHeader)).append("&msg=").append(Integer.toString(6012)).toString());
			InputStream	input = requestURL.openStream();
			DataInputStream	dataStream = new DataInputStream(input);
			m_contentFrame = dataStream.readUTF();
			input.close();
		}
		catch (EOFException ex) {}
		catch (Exception ex)
		{
			System.out.println(new StringBuffer("EdugenApplet.defineContentFrame()").append(ex).toString());
		}
	}

	//---------------------------------------------
	//		Operations defined from Applet
	//---------------------------------------------

	public String getRequestHeader()
	{
		return m_requestHeader;
	}

	public void init()
	{
		super.init();
		
		m_contentFrame = getParameter("TargetFrame");
		m_bridgeFrame = getParameter("BridgeFrame");
		
		// StringBuffer writes a missing parameter as the text "null". For example, ServerRoot
		// "/srv/edu" and sid "42" give "/srv/edu?sid=42".
		m_requestHeader =	new StringBuffer(String.valueOf(getParameter("ServerRoot"))).append("?sid=").append(getParameter("sid")).toString();
	}

	public void loadCourseHTML(String in_fileName, String in_targetFrame)
	{
		// The fragment carries no header; loadDocument adds it.
		loadDocument(new StringBuffer("&msg=").append(3)
							.append("&file=").append(in_fileName).toString(), in_targetFrame);
	}

	public void loadDocument(String in_urlStr, String in_targetFrame)
	{
		// A null URL or frame does nothing.
		if (in_targetFrame==null || in_urlStr==null) return;

		try
		{				
			// A string that already starts with the header, or a mailto link, is left as is.
			// Anything else gets the header in front, so "&msg=5" becomes "<header>&msg=5", which
			// is then resolved against the document base.
			if (!in_urlStr.startsWith(m_requestHeader) && !in_urlStr.startsWith("mailto:"))
				in_urlStr = (new StringBuffer(String.valueOf(m_requestHeader)).append(in_urlStr)).toString();

			URL url = new URL(getDocumentBase(), in_urlStr);
			getAppletContext().showDocument(url, in_targetFrame);
		}
		catch (Exception ex)
		{
			System.out.println(new StringBuffer("Exception in loadDocument: ").append(ex).toString());
			System.out.println(new StringBuffer("in_urlStr=").append(in_urlStr).toString());
			System.out.println(new StringBuffer("in_targetFrame=").append(in_targetFrame).toString());
		}
	}

	public void loadDocumentInBridgeFrame(int in_msg)
	{
		loadDocumentInBridgeFrame(new StringBuffer("&msg=").append(in_msg).toString());	
	}

	public void loadDocumentInBridgeFrame(String in_urlStr)
	{
		loadDocument(in_urlStr, m_bridgeFrame);
	}

	public void loadDocumentInContentFrame(int in_msg)
	{
		loadDocumentInContentFrame(new StringBuffer("&msg=").append(in_msg).toString());	
	}

	public void loadDocumentInContentFrame(String in_urlStr)
	{
		// The server's answer replaces the frame name on every call, so a name given to
		// setTargetFrame or the TargetFrame parameter lasts only until the next content load.
		defineContentFrame();
		loadDocument(in_urlStr, m_contentFrame);
	}

	public void reloadContentFrame()
	{
		// Without a ReloadContentFrame parameter this passes null, and loadDocument does nothing.
		loadDocumentInBridgeFrame(getParameter("ReloadContentFrame"));
	}

	public InputStream sendMsgToServer(int in_msg)
	{
		return sendMsgToServer(in_msg, null);
	}

	public InputStream sendMsgToServer(int in_msg, String in_params)
	{
		String msgStr = new StringBuffer(String.valueOf(m_requestHeader)).append("&msg=").append(in_msg).toString();
		// The parameters are appended unchanged, so they must begin with "&".
		if (in_params != null) msgStr = new StringBuffer(msgStr).append(in_params).toString();
		return sendMsgToServer(msgStr);
	}

	public InputStream sendMsgToServer(String in_msgStr)
	{
		try
		{
			// This uses the same prefix rule as loadDocument, but with no mailto exception. Any
			// failure, including a null string, is printed and gives null; the caller owns the
			// returned stream and must close it.
			if (!in_msgStr.startsWith(m_requestHeader))
				in_msgStr = (new StringBuffer(String.valueOf(m_requestHeader)).append(in_msgStr)).toString();
			URL	msgURL = new URL(getDocumentBase(), in_msgStr);
			return msgURL.openStream();
		}
		catch (Exception ex)
		{
			System.out.println(new StringBuffer("EdugenApplet.sendMsgToServer() ").append(ex).toString());
		}
		return null;
	}

	public void setBrowser(String in_browser)
	{
		// The reply stream is not read.
		sendMsgToServer(7032, new StringBuffer("&browser=").append(in_browser).toString());
	}

	public void setTargetFrame(String in_frame)
	{
		m_contentFrame = in_frame;
	}
}
