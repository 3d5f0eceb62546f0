/*
 * Declares what a server connection exposes: an output stream, a session identifier, redirects,
 * file sending, HTTP headers for files, cookies and a server stop call.
 */
package com.quanerio.edugen.server.kernel;

import java.io.IOException;

public interface iConnection
{
	public LineOutputStream getOutputStream();
	public String			getSessionID();
    public void 			sendRedirect(String strNewURL) throws IOException;
    public void 			sendFile(iSimpleSession session, boolean ignoreCourse,String fileName) throws IOException;
    /**
     * Same as the overload above, plus a noCache flag; both take a session and an ignoreCourse
     * flag.
     */
    public void 			sendFile(iSimpleSession session, boolean ignoreCourse,String fileName,boolean noCache) throws IOException;
    public void 			writeHttpHeaderForFile(String contentType) throws IOException;
    /**
     * Overload that also takes a content length and a noCache flag.
     */
    public void 			writeHttpHeaderForFile(String contentType,long length,boolean noCache) throws IOException;
    public void 			setCookie(String strName, String strValue);
    public void 			stopServer();
}
