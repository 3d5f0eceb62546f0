/*
 * Serves one HTTP request per pooled connection object. create() takes a recycled instance from a
 * static free list (or makes a new one), binds it to the accepted socket and queues it on the
 * shared thread pool. run() reads the request line and headers, then either redirects, hands a
 * parameter table to the session manager, answers 404 for parent-folder paths, or streams a file.
 * Afterwards the socket is closed, and release() clears the instance and pushes it back on the
 * free list under the S_LOCK monitor. setThreadPoolSize() must run before create(), since create()
 * queues work on that static pool.
 */
package com.quanerio.edugen.server.kernel.server;

import com.quanerio.edugen.server.kernel.LineOutputStream;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iLog;
import com.quanerio.edugen.server.kernel.iSessionManager;
import com.quanerio.edugen.server.kernel.iSimpleSession;
import com.quanerio.util.zUtil;
import com.quanerio.util.ThreadPool;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * <p>Title: Acts as a mediator between the KERNEL and the client-side.</p>
 *
 * <p>Description: The class handles connections from a client-side.</p>
 */
public class HttpConnection implements iConnection, Runnable {
    private HttpServer m_server;
    private Hashtable m_parameters;
    private Socket m_socket;
    private LineOutputStream m_out = null;
    /**
     * Created once by setThreadPoolSize(); a later call with another size keeps the first pool.
     */
    private static ThreadPool s_threadPool = null;
    /**
     * Copy buffer for sendFile(). It is per instance, so connections running at the same time do
     * not share it.
     */
    byte[] m_send_buf = new byte[2048];
    /**
     * Incremented only under S_LOCK, once per request that passes the method check.
     */
    protected static int s_connection_id = 1;
    /**
     * Lock object and end marker of the free list.
     */
    private static final HttpConnection S_LOCK = new HttpConnection();
    /**
     * Head of a singly linked stack of released connections, chained through m_nextFree; it equals
     * S_LOCK when the stack is empty.
     */
    private static HttpConnection s_freeList = S_LOCK;
    /**
     * Null while the connection is in use and set to the next entry (or S_LOCK) once it is
     * released; release() relies on this to tell whether the connection is already listed.
     */
    private HttpConnection m_nextFree = null;

    public static ThreadPool getThreadPool() {
        return s_threadPool;
    }

    static void setThreadPoolSize(int threadCount) {
        if (s_threadPool == null) {
            s_threadPool = new ThreadPool(threadCount);
        }
    }

    /**
     * Private, so instances come only from create() and the S_LOCK sentinel. The parameter table
     * is made once and reused for every request the object serves.
     */
    private HttpConnection() {
        m_parameters = new Hashtable();
    }

    private void init(HttpServer server, Socket socket) throws
            IOException {
        m_server = server;
        m_socket = socket;
        // Every response path, including sendFile() and the session manager reached through the
        // "out" parameter, writes through this one stream.
        m_out = new LineOutputStream(m_socket.getOutputStream());
    }

    private void clear() {
        m_server = null;
        m_socket = null;
        m_out = null;
        // The table is emptied rather than replaced, so the pooled object keeps it. Without this,
        // leftover "in", "out", "connection" or query entries would reach the next request's
        // doService() call.
        m_parameters.clear();
    }

    /**
     * Does nothing; this connection never sends cookies.
     */
    public void setCookie(String cookie, String value) {}

    public void stopServer() {
        m_server.stopServer();
    }

    /**
     * Decodes a URL-encoded query string (starting with its leading
     * separator character) into the given table.
     */
    public static void parseParameters(String queryString, Hashtable
                                       parameters, String charSet) throws
            StringIndexOutOfBoundsException, UnsupportedEncodingException {
        int eq;
        // cp is the position of the separator before each name: first the leading character, then
        // each '&'. The loop ends when no further '&' follows and cp becomes -1.
        for (int cp = 0; cp >= 0; ) {
            // A pair with no '=' makes eq -1, and the substring call then throws
            // StringIndexOutOfBoundsException, which the method declares.
            eq = queryString.indexOf('=', cp);
            String name = queryString.substring(cp + 1, eq);
            // Example: "?a=1&b=x%41+y" yields a="1" on the first pass, then cp points at the '&'
            // and the second pass yields b="xA y".
            String value =
                    ((cp = queryString.indexOf('&', eq)) > 0) ?
                    queryString.substring(eq + 1, cp) :
                    queryString.substring(eq + 1);
            StringBuffer decoded = new StringBuffer();
            for (int i = 0; i < value.length(); ) {
                char c = value.charAt(i++);
                if (c == '%') {
                    int oi = i;
                    boolean ok = false;
                    int h = 0;
                    StringBuffer hexcode = new StringBuffer(2);
                    // Reads up to two hex digits after '%'. The character that stops the loop
                    // early is still consumed, which is why i is reset to oi on failure.
                    for (; h < 2 && ((Character.isDigit(c = value.charAt(i++))) ||
                                     ((c >= 'A') && (c <= 'F')) || ((c >= 'a') && (c <= 'f'))); ++h) {
                        hexcode.append(c);
                    }
                    String hstr = hexcode.toString();
                    if (h == 2) {
                        byte[] bytes = new byte[1];
                        bytes[0] = (byte) Integer.parseInt(hstr, 16);
                        // Each %XX becomes one byte decoded on its own in charSet, so it always
                        // yields exactly one character. With ISO-8859-1, %41 gives 'A'.
                        c = new String(bytes, charSet).charAt(0);
                        ok = true;
                    }
                    if (!ok) {
                        // Backs up to just after the '%', so the '%' is kept literally and the
                        // following characters are read as plain text; "%4G" stays "%4G".
                        i = oi;
                        c = '%';

                    }
                }
                else if (c == '+') {
                    c = ' ';
                }
                decoded.append(c);

            }
            // A repeated name keeps only its last value.
            parameters.put(name, decoded.toString());

        }
    }

    /**
     * Tells whether the path part of a request names a parent folder.
     */
    private static boolean hasParentSegment(String path) {
        // Only the part before '?' is checked, so ".." inside a parameter value does not count.
        int q = path.indexOf('?');
        String p = (q >= 0) ? path.substring(0, q) : path;
        // Both '/' and '\' separate segments, so "a/../b" and "a\..\b" are both caught, while a
        // name such as "..x" is not a parent segment.
        StringTokenizer st = new StringTokenizer(p, "/\\");
        while (st.hasMoreTokens()) {
            if ("..".equals(st.nextToken())) {
                return true;
            }
        }
        return false;
    }

    public LineOutputStream getOutputStream() {
        return m_out;
    }

    /**
     * The value depends only on the client address, so two connections from one host get the same
     * ID. On macOS it is the fixed loopback address instead.
     */
    public String getSessionID() {
        if (zUtil.sysIsMacOS()) {
            return "127.0.0.1";
        }
        else {
            return m_socket.getInetAddress().toString();
        }
    }

    public void sendRedirect(String url) throws IOException {
        // Writes a complete 302 header block with no body. Nothing is flushed here; run() flushes
        // m_out after the handler returns.
        m_out.write("HTTP/1.0 302 Moved Temporarily\r\n");
        m_out.write("Server: net-GET/1.00\r\n");
        m_out.write("Location: " + url + "\r\n");
        m_out.write("Age: 0\r\n");
        m_out.write("\r\n");
    }

    public void sendFile(iSimpleSession session, boolean ignoreCourse,
                         String name) throws IOException {
        // Passes noCache as false, so only HTML responses get the Expires header.
        sendFile(session, ignoreCourse, name, false);
    }
    
    /**
     * Sends a file to the client; HTML and .rpm files are passed through the
     * session's content generator when a session is given.
     */
    public void sendFile(iSimpleSession session, boolean ignoreCourse,
            String name, boolean noCache) throws IOException {
		boolean bNeedExpiresOn = false;
		boolean bIsHttp = false;
		// Out-parameter for getFile(): afterwards its slots are read as the content type, the size
		// and the modification time.
		Object param[] = {
				null,
				new Long(0),
				new Long(0)
		};
		String sType = null;
		try{
			// Without a session, or with ignoreCourse set, the course name passed is null.
			InputStream f = iAppDataManager.get().getFile(
					(session == null) || ignoreCourse ? 
							null : session.getCourse().getName(), 
							name, 
							param);
			sType = (String) param[0];
			long lSize = ((Long) param[1]).longValue();
			long lModTime = ((Long) param[2]).longValue();
			bIsHttp = "text/html".equals(sType);
			// noCache and HTML responses send an Expires header and no Content-Length, since
			// parsed output may differ in size from the file.
			if (noCache)
				bNeedExpiresOn = true;
			else
				bNeedExpiresOn = bIsHttp ? true : false;
			// The HTML type is replaced by the configured "http_type" value, which defaults to
			// "text/html".
			if (bIsHttp)
				sType = iAppDataManager.get().getParameter("kernel", "http_type", "text/html");
			
			// Example: a 5000-byte image with noCache false gets "Content-Length: 5000". The same
			// file with noCache true, or any HTML file, passes 0, which writeHttpHeaderForFile()
			// leaves out.
			writeHttpHeaderForFile(sType, (bNeedExpiresOn ? 0 : lSize), 
					lModTime, 
					bNeedExpiresOn);
			// Only when a session is given are HTML and .rpm files run through the content
			// generator, with the reader and writer using the platform default charset. A .rpm
			// file keeps the content type getFile() reported.
			if ((session != null) && (bIsHttp || name.endsWith(".rpm"))) {
				InputStreamReader inRdr = new InputStreamReader(f);
				OutputStreamWriter outWr = new OutputStreamWriter(m_out);
				session.getContentGenerator().parse(inRdr, outWr);
			} else {
				// Copies at most 2048 bytes per read while available() reports data.
				while (f.available() > 0) {
					int i = f.read(m_send_buf);
					m_out.write(m_send_buf, 0, i);
				}
			}
			f.close();
		} catch(IOException ex){
			// Any IOException lands here, whether the file is missing or a write to the browser
			// failed; the 404 block is written after whatever output was already sent.
			iLog.get().println(this, 3,
					"File no found or connection reset by browser! - " + name);

			try {
				m_out.write("HTTP/1.0 404 Not Found\r\n");
				m_out.write("Server: net-GET/1.00\r\n");
				m_out.write("Connection: close\r\n");
				m_out.write("\r\n");
				// A "File not found" body is added only when getFile() had already reported a text
				// type.
				if (sType != null && sType.startsWith("text")) {
					m_out.write("File not found\r\n");
				}
			} catch (Exception skip) {
			}
		}
	}

    /**
     * Short form for generated content: no length, no modification time, and the Expires header is
     * sent.
     */
    public void writeHttpHeaderForFile(String contentType) throws IOException {
        writeHttpHeaderForFile(contentType, 0, 0, true);
    }

    public void writeHttpHeaderForFile(String contentType,
                                       long fileLength, boolean expiresOn) throws
            IOException {
        writeHttpHeaderForFile(contentType, fileLength, 0, expiresOn);
    }

    public void writeHttpHeaderForFile(String contentType,
                                       long fileLength, long modtime, boolean expiresOn) throws
            IOException {
        // Always status 200; error responses are written by callers as their own header block.
        m_out.write("HTTP/1.1 200 OK\r\n");
        m_out.write("Server: Edugen/1.00\r\n");
        if (expiresOn) {
            m_out.write("Expires: 9 Nov 1976 05:00:00 GMT\r\n");
        }
        if (contentType != null) {
            m_out.write("Content-Type: " + contentType + "\r\n");
        }
        // Last-Modified is sent only when caching is allowed and the time is positive; its value
        // is the raw number from getFile(), not an HTTP date string.
        if (!expiresOn) {
            if (modtime > 0) {
                m_out.write("Last-Modified: " + modtime + "\r\n");
            }
        }
        if (fileLength > 0) {
            m_out.write("Content-Length: " + fileLength + "\r\n");
        }
        m_out.write("Connection: close\r\n");
        m_out.write("\r\n");
    }

    /**
     * run the request and interprets it
     */
    public void run() {
        try {
            InputStream in = m_socket.getInputStream();

            // The first line is the request line, e.g. "GET /docs/a.htm HTTP/1.1".
            String query = readHeaderLine(in);
            String ln;
            String ua = null;
            // readHeaderLine() returns null if the stream ends before the blank line, which throws; the
            // catch closes the socket and calls release().
            while (!(ln = readHeaderLine(in)).equals("")) {
                // Only the User-Agent line is kept; all other headers are read and dropped.
                if (ln.startsWith("User-Agent:")) {
                    ua = ln;
                }
            }
            try {
                boolean m_post = false;
                if (query.startsWith("POST /")) {
                    m_post = true;
                }
                else if (!query.startsWith("GET /")) {
                    throw new Exception("Command not supported !");
                }

                // Cuts from after "GET /" or "POST /" up to the next space: "GET /docs/a.htm
                // HTTP/1.1" gives "docs/a.htm", and "GET / HTTP/1.1" gives an empty cmd. A line
                // with no space there makes substring throw, which the inner catch turns into the
                // error page.
                String cmd = query.substring(m_post ? 6 : 5,
                                             query.indexOf(' ', m_post ? 6 : 5));
                // Queries containing "msg=2011" are not logged at level 5.
                if (cmd.indexOf("msg=2011") == -1) {
                    iLog.get().println(this, 5, "Client-side query: " + cmd);
                }

                synchronized (S_LOCK) {
                    s_connection_id++;
                }
                // An empty path redirects to the configured start page.
                if (cmd.equals("")) {
                    sendRedirect(iAppDataManager.get().getParameter("kernel", "start_htm"));
                }
                else if (cmd.startsWith(iAppDataManager.get().
                                        getParameter("kernel", "server_root"))) {
                    // The test needs "MSIE" somewhere after the start of the stored line; this
                    // holds whenever the browser sends it, because the line begins with
                    // "User-Agent:".
                    if (ua != null && ua.indexOf("MSIE") > 0) {
                        m_parameters.put("user_agent", "MSIE");
                    }
                    m_parameters.put("out", getOutputStream());
                    m_parameters.put("connection", this);
                    if (m_post) {
                        // For POST, the raw socket stream is handed over; the body follows the
                        // headers already consumed byte by byte above, so none of it is lost.
                        m_parameters.put("in", in);
                    }
                    // The substring keeps the '?' that parseParameters() expects as its leading
                    // separator. With no '?', indexOf is -1 and substring throws, which ends in
                    // the inner catch.
                    parseParameters(cmd.substring(cmd.indexOf('?')),
                                    m_parameters,
                                    iAppDataManager.get().getParameter("kernel", "client_enc", "ISO-8859-1"));
                    // doService() receives the query parameters plus "out" and "connection", and
                    // "in" for POST; release() clears them all afterwards.
                    iSessionManager.get().doService(m_parameters);
                }
                else if (hasParentSegment(cmd)) {
                    // Reached only for paths outside server_root, which are otherwise served as
                    // plain files with no session.
                    iLog.get().println(this, 3, "File no found - " + cmd);
                    m_out.write("HTTP/1.0 404 Not Found\r\n");
                    m_out.write("Server: net-GET/1.00\r\n");
                    m_out.write("Connection: close\r\n");
                    m_out.write("\r\n");
                }
                else {
                    sendFile(null, true, cmd); //always without session
                }
            }
            catch (Exception e) {
                // Unsupported methods and parsing failures end here. The message goes back with
                // status 200 as a small HTML fragment.
                iLog.get().println(this, 2, e.getMessage());
                e.printStackTrace();
                try {
                    m_out.write("HTTP/1.0 200 OK\r\n");
                    m_out.write("Server: net-GET/1.00\r\n");
                    m_out.write("\r\n");
                    m_out.write("<b>HttpConnection error</b>: ");
                    m_out.write(e.getMessage());
                    m_out.write("\r\n<hr><pre>\r\n");
                    m_out.write("\r\n</pre><hr>\r\n");
                }
                catch (IOException ioe) {}
            }
            // Flushing before close makes buffered output reach the client.
            m_out.flush();
            m_socket.close();
        }
        catch (Exception skip) {
            // Failures while reading headers, flushing or closing land here. release() runs again
            // in finally, and its m_nextFree check stops the connection from being listed twice.
            try {
                m_socket.close();
            }
            catch (IOException ioe) {}
            release();
        }
        finally {
            release();
        }
    }

    /**
     * Reads one byte at a time, so no bytes past the blank line are taken away from the POST body.
     * Each byte becomes one char, and CR is dropped.
     */
    private static String readHeaderLine(InputStream in) throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        // Returns null only when the stream ends before any character; a final line without '\n'
        // is returned as read.
        return (c == -1 && sb.length() == 0) ? null : sb.toString();
    }

    static void stopAll() {
        // Requires setThreadPoolSize() to have created the pool.
        s_threadPool.stopAll();
    }

    /**
     * Takes a connection from the free list (or creates a new one) and runs
     * it in the thread pool.
     */
    public static HttpConnection create(HttpServer server, Socket socket) throws
            IOException {
        HttpConnection conn = null;
        // Peeks without the lock first, then checks again under S_LOCK, since another thread may
        // take the last entry in between.
        if (s_freeList != S_LOCK) {
            synchronized (S_LOCK) {
                if (s_freeList != S_LOCK) {
                    conn = s_freeList;
                    s_freeList = conn.m_nextFree;
                    conn.m_nextFree = null;
                }
            }
        }
        if (conn == null) {
            // An empty free list means a new instance is made.
            conn = new HttpConnection();
        }

        try {
            conn.init(server, socket);
            s_threadPool.exec(conn);
        }
        catch (IOException ioe) {
            // If init() or queuing fails, the connection goes back to the free list before the
            // exception is rethrown.
            conn.release();
            throw ioe;
        }
        return conn;
    }

    /**
     * Returns this connection to the free list; does nothing if it is
     * already there.
     */
    public void release() {
        if (m_nextFree == null) {
            synchronized (S_LOCK) {
                if (m_nextFree == null) {
                    // Because the list ends with S_LOCK rather than null, a listed connection's
                    // m_nextFree is never null.
                    m_nextFree = s_freeList;
                    s_freeList = this;
                    // Runs only after the link is set, so clear() happens once per release.
                    clear();
                }
            }
        }
    }

    /**
     * Drops every pooled instance by resetting the head to the end marker. Connections in use are
     * not affected and rejoin the list when they are released.
     */
    public static void freeUpMem() {
        if (s_freeList != S_LOCK) {
            synchronized (S_LOCK) {
                s_freeList = S_LOCK;
            }
        }
    }

}
