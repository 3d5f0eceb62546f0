package com.quanerio.edugen.client;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.util.zUtil;

import java.applet.Applet;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *
 * This class is a general tool class for all EduGen client-side applets.
 * This class has following functionality:<p>
 * It forms and send msges to server.<p>
 * It shows documents received from server in frames specified by user.<p>
 * It dynamically gets information about applet: base url, content frame,
 *    bridge frame, background color.<p>
 * It provides simple interface to other applets.<p>
 *
 * EduGen applets derived from this class should do following things:<p>
 * Call inherited init() method at the very beginning of its own init method.<p>
 */
public class EdugenApplet extends Applet implements MessagesID, Runnable
{
	/**
	 * Frame for loading html document. 
	 * Specified in getParameter("TargetFrame").
	 */	
	protected String m_contentFrame = null;	

	/**
	 * Frame for sending messages to server. 
	 * Specified in getParameter("BridgeFrame").
	 */	
   protected String m_bridgeFrame = null;

	/**
	 * This string is forming dynamically in
	 * init() from tags getParameter("ServerRoot")
	 * and getParameter("sid").
	 *
	 * String value = base url for sending messages to Server.
	 * For example "<b>netget?sid=...</b>".
	 */	
	protected String m_requestHeader = null;
	   
	/**
	 * This thread is created every time we send new message to server.
	 */	
	protected Thread m_postThread = null;
	/**
	 * Contains our message for server.
	 */	
	protected String m_postedMsg = null;
	/**
	 * Main applet's loading thread.
	 */	
	protected Thread m_loadingThread = null;

	/**
	 * For enabling inter EduGen applets communication.
	 */
	protected static Hashtable s_registrar = null;   

/****************************************************************************
 * Public methods
 ****************************************************************************/

public InputStream sendMsgToServer(int in_op)
{
	// Sends message number in_op with no extra parameters; returns null when the request fails.
	return sendMsgToServer(in_op, null);
}

public InputStream sendMsgToServer(int in_op, String in_params)
{
	// Builds "<header>&msg=<op>"; in_params is appended as given, so it must start with '&'
	// itself.
	String s = m_requestHeader + "&msg="+in_op;
	
	if( in_params != null )
		s += in_params;

	return sendMsgToServer(s);
}
/**
 * 
 * Use this method when you want to retrieve any information from server.
 * InputStream returned by this message is just usual stream for html page: 
 * you can read information from it in any way you want.
 * Use postMsgToServer() for sending request from init() method.
 */
public InputStream sendMsgToServer(String in_msg)
{
	InputStream stream = null;
	try
	{
		// Adds the request header unless the caller already included it, so callers may pass
		// either a full request or just the "&msg=..." tail.
		if( !in_msg.startsWith(m_requestHeader) )
			in_msg = m_requestHeader + in_msg;
      
		// Resolved against getMyDocumentBase(), so the request ends up relative to the applet
		// page's location.
		URL url = new URL(getMyDocumentBase(), in_msg);
		stream = url.openStream();
	}
	catch (Exception e)
	{
		// Failures are only logged; callers must handle the null stream.
		System.out.println("EdugenApplet.sendMsgToServer() "+e);
	}
	return stream;
}

/**
 * Use this method from init() method of your applet if you want to send 
 * request to server from it.
 */
public void postMsgToServer(String in_msg)
{
	// Only one pending post is kept: a second call before run() picks up the message overwrites
	// m_postedMsg and m_postThread.
	m_postedMsg = in_msg;
	m_postThread = new Thread(this);
   m_postThread.start();
}

/**
 * Loads document specified by msg in BridgeFrame. 
 */
public void loadDocumentInBridgeFrame(String in_url)
{
	loadDocument(in_url, m_bridgeFrame);
}

/**
 * Loads document specified by msg in BridgeFrame. 
 */
public void loadDocumentInBridgeFrame(int in_op)
{
	// With in_op 5 this loads "<header>&msg=5" in the bridge frame.
	loadDocumentInBridgeFrame("&msg="+in_op);
}

/**
 * Loads document specified by url in ContentFrame. 
 */
public void loadDocumentInContentFrame(String in_url)
{
	// Asks the server for the content frame name first, so a name set earlier by TargetFrame or
	// setTargetFrame() is replaced when the server returns one.
	defineContentFrame();	
	loadDocument(in_url, m_contentFrame);
}

/**
 * Loads document specified by msg in ContentFrame. 
 */
public void loadDocumentInContentFrame(int in_op)
{
	loadDocumentInContentFrame("&msg="+in_op);
}

/**
 * This is the most general method that allows to load any document in any frame.
 */
public void loadDocument(String in_urlStr, String in_targetFrame)
{
	// Does nothing when either argument is null, for example when TargetFrame or BridgeFrame was
	// not given.
	if(in_targetFrame == null || in_urlStr == null)
		return;

	try
	{
		// "mailto:" links go through without the request header prepended.
		if( !(in_urlStr.startsWith( m_requestHeader ) || in_urlStr.startsWith("mailto:")) )
			in_urlStr = m_requestHeader + in_urlStr;
        
		URL url = new URL(getMyDocumentBase(), in_urlStr);
		getAppletContext().showDocument(url, in_targetFrame);
	}
	catch (Exception e)
	{
		System.out.println("Exception in loadDocument: " + e);
		System.out.println("in_urlStr="+in_urlStr);
		System.out.println("in_targetFrame="+in_targetFrame);
	}
}

/**
 * Loads course content file in specified frame.
 */
public void loadCourseHTML(String in_fileName, String in_targetName)
{
	StringBuffer buf = new StringBuffer();

	buf.append("&msg=");
	buf.append(3);
	buf.append("&file=");
	buf.append(in_fileName);
	loadDocument(buf.toString(), in_targetName);
}

public String getRequestHeader()
{
	return m_requestHeader;
}

public void reloadContentFrame()
{
	// The ReloadContentFrame parameter is used as a request and sent to the bridge frame; when it
	// is missing, loadDocument() ignores the null.
	String name = getParameter("ReloadContentFrame");
	loadDocumentInBridgeFrame(name);
}

public String getAppletId()
{
	return getParameter("id");
}

public final Thread getLoadingThread()
{
	return m_loadingThread;
}

public void setTargetFrame( String in_frame )
{
	m_contentFrame = in_frame;
}

public void setBrowser(String in_browser)
{
	// The stream returned by the server is dropped without being read or closed.
	sendMsgToServer(7032, "&browser="+in_browser);
}

/**
 * Returns url for loading any document from server.
 * Every '/' in the query part is replaced by "%2f".
 */
protected URL getMyDocumentBase() throws Exception
{
	String url = getDocumentBase().toString();
	// Expects a '?' in the page URL; without one indexOf returns -1 and substring throws, which
	// the callers catch and log.
	String begin = url.substring(0, url.indexOf('?'));
	String part = url.substring(url.indexOf('?'));

	int i;        
	// Escapes each '/' after the '?'. For example "a/b?x=c/d" becomes "a/b?x=c%2fd", so resolving
	// relative requests keeps the path part of the URL.
	while( (i = part.indexOf('/')) != -1 )
	{
		if( i < part.length()-1 )
			part = part.substring(0,i)+"%2f"+part.substring(i+1);
		else
			part = part.substring(0,i)+"%2f";              
	}

	url = begin+part;
	return new URL(url);
}

/****************************************************************************
 * Interface for inter Applets communication
 ****************************************************************************/

public final static void getFriendApplet(String in_friendID, iFriendApplet in_object)
{
	if(s_registrar == null || in_object == null)
		return;
	
	synchronized (s_registrar)
	{
		// in_object receives null when no applet is registered under in_friendID.
		in_object.friendApplet( (EdugenApplet) s_registrar.get(in_friendID) );	    	
	}
}   	

public final static void getFriendApplets(iFriendApplet in_object)
{
	if(s_registrar == null || in_object == null)
		return;

	synchronized (s_registrar)
	{
		// Callbacks run while the registry lock is held, so a callback that blocks on another
		// applet's init() or stop() can deadlock.
		for(Enumeration e = s_registrar.elements(); e.hasMoreElements();)
			in_object.friendApplet((EdugenApplet)e.nextElement());	    	
	}
}

/****************************************************************************
 * Protected methods
 ****************************************************************************/

protected void defineContentFrame()
{
	try
	{
		// Message 6012 returns the content frame name as one UTF string.
		String s = m_requestHeader + "&msg=" + Integer.toString(6012);		
		URL url = new URL(getMyDocumentBase(), s);
		InputStream stream = url.openStream();
      m_contentFrame = new DataInputStream(stream).readUTF();
		stream.close();
	}
	catch(EOFException e)
	{}
	catch (Exception e)
	{
		System.out.println("EdugenApplet.defineContentFrame()"+e);
	}
}
	
/****************************************************************************
 * Inherited methods (Applet's interface)
 ****************************************************************************/

/**
 * Inherited from Applet's interface.
 * Performs some common actions:<p>
 * 1. Fetches basic EduGen-related tags if they exist:<p>
 *		setting proper background color;<p>
 *		defining m_contentFrame (just tag string);<P>
 *		defining m_bridgeFrame (just tag string);<p>
 * 2. Creates Thread for loading applet (loading settings and docs);<p>
 * 3. Creates basic HTTP request header in m_requestHeader:<p>
 *		For example:
 *      <b>netget?sid=...</b>.
 */
public void init()
{
	// Applets register by their "id" parameter; an applet with the same id replaces the earlier
	// one in the shared registry.
	super.init();

	String id = getAppletId();
	
	if(id != null)
	{
		// The null check and the creation of the table are not synchronized, so two applets
		// running init() at the same time could each create a table.
		if(s_registrar == null)
			s_registrar = new Hashtable();

		synchronized (s_registrar)
		{
			s_registrar.put(id, this);	    	
		}
	}
	
	String s = getParameter("BackColor");
	if(s != null)
		setBackground(zUtil.parseHTMLColor(s));
			
   // -- Fill content frame --------------------------------------------------
	m_contentFrame = getParameter("TargetFrame");
	
   // -- Fill brigde frame --------------------------------------------------
	m_bridgeFrame = getParameter("BridgeFrame");

   // -- Forms request header -----------------------------------------------------
   String root = getParameter("ServerRoot");
   if(root == null)
       root = "netget";

   // A missing sid gives "sid=null". For example, ServerRoot "netget" and sid "42" give
   // "netget?sid=42".
   m_requestHeader = root + "?sid="+getParameter("sid");

   // -- Creates loader Thread ----------------------------------------------------
   m_loadingThread = new Thread(this);
   // This thread and the post threads share run(); they are told apart by comparing against the
   // Thread fields.
   m_loadingThread.start();
}

/**
 * Always calls stop() of parent class.
 * Forces Thread specified by m_loadingThread to stop.
 */
public void stop()
{
	if(m_loadingThread != null)
	{
		// Thread.stop() ends the loader at any point, even in the middle of a request.
		m_loadingThread.stop();
		m_loadingThread = null;
	}

	String id = getAppletId();
	
	if(id != null && s_registrar != null)
	{
		synchronized (s_registrar)
		{
			s_registrar.remove(id);	    	
		}
	}

	// The registry entry is removed here, so after a stop/start cycle friends do not find this
	// applet until init() runs again.
	super.stop();
}

public void run()
{
	// The message thread only sends the request; the answer stream is neither read nor closed.
	if(m_postThread == Thread.currentThread()) // if it was message send thread
	{
		try
		{
			if( m_postedMsg != null ) 
			{
				if( !m_postedMsg.startsWith(m_requestHeader) )
					m_postedMsg = m_requestHeader + m_postedMsg;

				URL url = new URL(getMyDocumentBase(), m_postedMsg);
				url.openStream();
				// Cleared only on success; after an exception the message stays in m_postedMsg.
				m_postedMsg = null;
				m_postThread = null;
			}
		}
		catch (Exception e)
		{
			System.out.println("EdugenApplet.run(): "+e);
		}      
	}
	else if(m_loadingThread == Thread.currentThread()) // if it is our loading thread
	{
		// The base loading thread does no work; subclasses override run() to load and should keep
		// this cleanup.
		m_loadingThread = null;
	}
}

} /* end class */
