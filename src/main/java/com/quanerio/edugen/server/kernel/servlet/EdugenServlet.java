/*
 * Handles HTTP GET requests by lending each one a pooled inner connection object, which gathers
 * the request parameters, a session ID and itself into a table and passes that table to the
 * session manager's doService. init must run first: it checks the work directory, creates the
 * named app data and session manager instances, sets up logging and loads the list of file-name
 * fragments that are never redirected. While doService runs, session code calls back into the
 * connection to get the output stream, send redirects or send files. sendFile either streams raw
 * bytes, runs the file through the session's content generator, or redirects large files.
 */
package com.quanerio.edugen.server.kernel.servlet;

import com.quanerio.edugen.server.kernel.LineOutputStream;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iSessionManager;
import com.quanerio.edugen.server.kernel.iSimpleSession;
import com.quanerio.edugen.server.kernel.plugin.PluginConfig;
import com.quanerio.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;


public class EdugenServlet extends HttpServlet
{
  static final boolean isProfile        = false;

	/**
	 * Idle connections; one is taken out while it serves a request, so two requests never share a
	 * connection. It is added back after its doGet returns or throws an Exception, so the pool
	 * grows to the peak number of concurrent requests.
	 */
	private Vector m_connection_pool = new Vector();
  private String m_servlet_name = "edugen";
  /**
   * Set by init from the kernel not_redirected list; sendFile streams a file instead of
   * redirecting when its name contains any of these fragments.
   */
  private String[] m_not_redirected   = null;
  /**
   * Cleared by the notusecookies init parameter, which makes every session ID the empty string.
   */
  private boolean m_use_cookies = true;

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
	{
    // Registers the current thread under the servlet name before any iAppDataManager.get() call
    // made while serving; removeThread at the end undoes it.
    iAppDataManager.addThread(m_servlet_name);
    Object c = null;
		// connections are reused from a pool; a new one is created only when the pool is empty
		synchronized (m_connection_pool)
		{
			if (m_connection_pool.size() == 0)
				c = new ServletConnection();
			else
			{
				c = (ServletConnection) m_connection_pool.firstElement();
				m_connection_pool.removeElement(c);
			}
		}
    // Exceptions are printed and swallowed so the connection still returns to the pool and the
    // thread is unregistered.
    try
    {
      ((ServletConnection) c).doGet(req, res);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
		synchronized (m_connection_pool)
		{
			m_connection_pool.addElement(c);
		}
		iAppDataManager.removeThread();
	}
	
	/**
	 * Reporting the current time makes every resource look newer than any If-Modified-Since date,
	 * so HttpServlet never answers 304.
	 */
	public long getLastModified(HttpServletRequest req)
	{
    return System.currentTimeMillis();
	}
	
	public synchronized void init(ServletConfig sc) throws ServletException
	{
    // A PluginConfig skips HttpServlet.init, so getServletConfig is not set from it.
    if (!(sc instanceof PluginConfig))
      super.init(sc);

    if (sc.getInitParameter("notusecookies") != null)
      m_use_cookies = false;
    // workdir is joined to the log name by plain concatenation, so with workdir "w/" the log
    // becomes "w/servlet<millis>.log"; without a trailing separator the name is glued onto the
    // directory name.
    final String dir=sc.getInitParameter("workdir");
    if (dir==null)
      throw new ServletException("Can't set 'workdir' parameter!");
    m_servlet_name=sc.getInitParameter("name");
    if (m_servlet_name == null)
      m_servlet_name = "edugen";
	  System.out.println("Try to create instance of AppDataManager ("+m_servlet_name+")");
		// The thread is registered under the name before create and removed at the end of init.
		iAppDataManager.enableManyInstances();
    iAppDataManager.addThread(m_servlet_name);
    iAppDataManager.create(m_servlet_name,dir);
    try
    {
      String logname=sc.getInitParameter("log");
      Log.setHeader("Edugen Servlet");
      if (logname!=null)
      {
        Log.setLogToFile(true);
        Log.open(dir+"servlet"+System.currentTimeMillis()+".log");
      }
      else if (sc.getInitParameter("log2stdout") != null)
      {
        Log.setLogToStdOut(true);
      }
      Log.printHeader();
      String logkey=sc.getInitParameter("logkey");
      if (logkey!=null) Log.setKey(logkey);
	    System.out.println("Try to create instance of SessionManager.");
      iSessionManager.enableManyInstances();
      iSessionManager.create(m_servlet_name);

      // A missing list becomes an empty array, so the loop in sendFile needs no null check.
      Vector vn=iAppDataManager.get().getVector("kernel","not_redirected",',');
      if (vn!=null){
        m_not_redirected=new String[vn.size()];
        for (int i=0; i<m_not_redirected.length; i++) m_not_redirected[i]=(String)vn.elementAt(i);
      }else m_not_redirected=new String[0];
    }
    catch (IOException e)
    {
      Log.println("ERROR: Can't deal with log file: "+e);
      Log.printStackTrace(e);
    }
    iAppDataManager.removeThread();
	}
	
	public String getServletInfo()
	{
		return "Edugen Servlet";
	}
	
  public void destroy()
  {
  }

	/**
	 * Encoding and redirect settings are read once when the connection is built, so later changes
	 * to kernel parameters do not reach pooled connections.
	 */
	class ServletConnection implements iConnection
	{
		HttpServletRequest m_req = null;
		HttpServletResponse m_res = null;
		LineOutputStream m_out = null;
    String m_sessID=null;
		Hashtable m_parameters = new Hashtable();

    private String m_requestEnc;
    private String m_clientEnc;
    private String m_htmlType;
    /**
     * True only when both http_data and http_redir are "1".
     */
    private boolean m_bCanRedirect;

    /**
     * Copy buffer of 1024 bytes, allocated on first use and kept across requests.
     */
    private byte[] m_send_buf=null;

    /**
     * Zero value that prefills the length and date slots of the file-info array, so slots that
     * getFile leaves alone read as 0.
     */
    private Long m_nullLong;

    ServletConnection()
    {
      m_nullLong=new Long(0);
      iAppDataManager c=iAppDataManager.get();
      m_requestEnc=c.getParameter("kernel","request_enc","ISO-8859-1");
      m_clientEnc=c.getParameter("kernel","client_enc","US-ASCII");
      m_htmlType=c.getParameter("kernel","http_type","text/html");
      boolean cacheHttpData="1".equals(c.getParameter("kernel","http_data","0"));
      m_bCanRedirect=cacheHttpData && "1".equals(c.getParameter("kernel","http_redir","0"));
    }

		public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
		{

      m_req = req;
      m_res = res;

      // Reset because a pooled connection still holds the previous request's ID.
      m_sessID=null;

      try
      {
        // The first EdugenID cookie wins; with none, the ID is the decimal string of a random
        // double between 0 and 1.
        if (m_use_cookies)
        {
          Cookie[] cookies = m_req.getCookies();
          if (cookies != null)
          {
            for (int i = 0; i < cookies.length; i++)
              if (cookies[i].getName().equals("EdugenID"))
              {
                m_sessID = cookies[i].getValue();
                break;
              }
          }
          if (m_sessID == null)
            m_sessID = "" + new SecureRandom().nextDouble();
        }
        if (m_sessID == null)
          m_sessID = "";

        String query=m_req.getQueryString();
        String tstr;
        for (Enumeration enu=((ServletRequest)req).getParameterNames();enu.hasMoreElements();)
        {
          String key=(String) enu.nextElement();
          tstr=((ServletRequest)req).getParameter(key);
          // The container's decoded value is turned back into bytes with request_enc and read
          // again as client_enc. For example, UTF-8 bytes that the container decoded as ISO-8859-1
          // come back intact, and client_enc UTF-8 restores the text. Only the first value of a
          // repeated parameter is kept.
          tstr=new String(tstr.getBytes(m_requestEnc),m_clientEnc);
          m_parameters.put(key,tstr);
        }
	 		  String user_agent=req.getHeader("User-Agent");
				// These entries are put after the request parameters, so they overwrite request
				// parameters with the same names.
				if (user_agent!=null && user_agent.indexOf("MSIE")>0) m_parameters.put("user_agent","MSIE");

        // Session code reaches this connection through this entry to call getOutputStream,
        // sendRedirect or sendFile.
        m_parameters.put("connection", this);

        if (!"2011".equals(m_parameters.get("msg")))
        Log.println(query);
        iSessionManager.get().doService(m_parameters);
        // The stream exists only if session code asked for it; flushing and closing it here ends
        // the response body.
        if (m_out != null)
        {
          m_out.flush();
          m_out.close();
          m_out = null;
        }
      } catch (Exception e)
      {
        Log.println("ERROR: " + e.getMessage());
        Log.printStackTrace(e);
      }
      // Runs after the try, even on an exception, so the next request on this pooled connection
      // starts with an empty table.
      m_parameters.clear();
      m_out = null;
      m_res = null;
      m_req = null;

      }

		public void setCookie(String key, String value)
		{
		}
		
		public void stopServer()
		{
		}
		
		/**
		 * Created once per request; if the response stream cannot be obtained, the trace is
		 * printed and null is returned.
		 */
		public LineOutputStream getOutputStream()
		{
      if (m_out == null)
        try
        {
          m_out = new LineOutputStream(((ServletResponse) m_res).getOutputStream());
        } catch (Exception e)
        {
          e.printStackTrace();
        }
			return m_out;
    }

		public String getSessionID()
		{
			return m_sessID;
		}
		
    /**
     * Reverses the parameter conversion: client_enc bytes are read as request_enc. The cookie
     * keeps the client's session ID across the 302.
     */
    public void sendRedirect(String url) throws IOException
    {
      url = new String(url.getBytes(m_clientEnc), m_requestEnc);
      m_res.addCookie(new Cookie("EdugenID", m_sessID));
      m_res.setHeader("Location", url);
      m_res.setHeader("Cache-Control", "private");
      m_res.setHeader("Expires", "9 Nov 1976 05:00:00 GMT");
      m_res.setStatus(HttpServletResponse.SC_MOVED_TEMPORARILY);
    }
    
    public void sendFile(iSimpleSession simple_session, boolean have_secure, String file_name) throws IOException
    {
      sendFile(simple_session,have_secure,file_name,false);
    }

    public void sendFile(iSimpleSession simple_session, boolean have_secure, String file_name, boolean cant_redirect) throws IOException
    {
      // Slots for content type, length and modification time, which getFile fills; they default to
      // null, 0 and 0.
      Object[] fi={null,m_nullLong,m_nullLong};
      InputStream infile=null;
      try
      {
        iAppDataManager del=iAppDataManager.get();
        // without a session or a course the file is looked up outside any course
        if (!have_secure)
          have_secure = simple_session == null || simple_session.getCourse() == null;
        // A null course name makes the lookup ignore courses.
        infile = del.getFile(have_secure ? null : simple_session.getCourse().getName(),file_name, fi);
        String stdContentType=(String)fi[0];
        long file_len=((Long)fi[1]).longValue();
        long date=((Long)fi[2]).longValue();
        if (stdContentType==null) stdContentType="text/html";
        // HTML files, and all files when cant_redirect is set, are never redirected and are sent
        // with no-cache headers and no length.
        boolean nochg=cant_redirect ? true : stdContentType.equals("text/html");
        boolean no_redirect=!m_bCanRedirect || nochg;
        if (stdContentType.equals("text/html"))
          stdContentType=m_htmlType;
        // For example, with http_data and http_redir set to "1", a 2048-byte image whose name
        // matches no fragment is redirected, while a 1024-byte one is streamed.
        if (simple_session!=null && !no_redirect && file_len>1024)
        {
          for (int i=0; i<m_not_redirected.length; i++)
            if (file_name.indexOf(m_not_redirected[i])>=0){no_redirect=true; break;}
          if (!no_redirect)
          {
            infile.close();
            m_parameters.put("parameter", file_name);
            // The session builds the Location from the file name in "parameter" and a code of 301
            // or 303, but the response status is always set to 301.
            String s = (String) simple_session.sendMessage(have_secure ? HttpServletResponse.SC_MOVED_PERMANENTLY : HttpServletResponse.SC_SEE_OTHER , m_parameters);
            m_res.setHeader("Location", s);
            ((ServletResponse) m_res).setContentType(stdContentType);
            m_res.setDateHeader("Last-Modified",date);
            m_res.setStatus(HttpServletResponse.SC_MOVED_PERMANENTLY);
          }
        }
        else no_redirect=true;
        if (no_redirect)
        {
          // nochg passes a length of 0, so no Content-Length is set for HTML.
          writeHttpHeaderForFile(stdContentType,nochg ? 0 : file_len,date,nochg);
          long buffer_len;
          long total_len = 0;
          int len;
          // html type was swapped for the configured http_type above, so HTML files go through the
          // content generator only when http_type starts with text/html; .rpm files with a session
          // always do.
          if (simple_session == null || (!stdContentType.startsWith("text/html") && !file_name.endsWith(".rpm")))
          {
            OutputStream outs = getOutputStream();
            buffer_len = 0;
            if (m_send_buf == null)
              m_send_buf = new byte[1024];
            // read returns -1 at end of stream, which ends the loop.
            while ((len = infile.read(m_send_buf)) > 0)
            {
              outs.write(m_send_buf, 0, len);
              buffer_len += len;
            }
            total_len+=buffer_len;
            infile.close();
            outs.flush();
          }
          else
          {
            // A second lookup gets the File that the generator needs; the stream is only closed.
            File f=del.getFile(have_secure ? null : simple_session.getCourse().getName(),file_name);
            simple_session.getContentGenerator().parse(f,((ServletResponse) m_res).getWriter());
            infile.close();
            infile = null;
          }
        }
      }
      catch (IOException e)
      {
        Log.println("File no found or connection reset by browser! - "+file_name);
        try {m_res.sendError(HttpServletResponse.SC_NOT_FOUND);} catch (Exception e1){}
      }
    }
    public void writeHttpHeaderForFile(String stdContentType) throws IOException
    {
      writeHttpHeaderForFile(stdContentType,0,0,true);
    }

    public void writeHttpHeaderForFile(String stdContentType, long file_len, boolean nochg) throws IOException
    {
      writeHttpHeaderForFile(stdContentType,file_len,0,nochg);
    }

		/**
		 * dont_cache adds private and expiry headers and suppresses Last-Modified; the length is
		 * set only when positive and is cast to int; every response gets Connection: close and
		 * status 200.
		 */
		public void writeHttpHeaderForFile(String stdContentType, long file_len, long date, boolean dont_cache) throws IOException
		{
      m_res.addCookie(new Cookie("EdugenID", m_sessID));
      if (dont_cache)
      {
        m_res.setHeader("Cache-Control", "private");
        m_res.setHeader("Expires", "9 Nov 1976 05:00:00 GMT");
      }

      if (stdContentType != null)
        ((ServletResponse) m_res).setContentType(stdContentType);
      if (!dont_cache && date>0)
        m_res.setDateHeader("Last-Modified",date);
      if (file_len > 0)
        ((ServletResponse) m_res).setContentLength((int) file_len);
      m_res.setHeader("Connection", "close");
      m_res.setStatus(HttpServletResponse.SC_OK);
		}
		
	}
	
}
