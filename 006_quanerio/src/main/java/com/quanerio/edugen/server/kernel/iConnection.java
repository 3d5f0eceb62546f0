package com.quanerio.edugen.server.kernel;

import java.io.IOException;

public interface iConnection
{
	public LineOutputStream getOutputStream();
	public String			getSessionID();
    public void 			sendRedirect(String strNewURL) throws IOException;
    public void 			sendFile(iSimpleSession session, boolean bChachable,String strFileName) throws IOException;
    public void 			sendFile(iSimpleSession session, boolean bChachable,String strFileName,boolean bSingle) throws IOException;
    public void 			writeHttpHeaderForFile(String strFileName) throws IOException;
    public void 			writeHttpHeaderForFile(String strFileName,long len,boolean bChachable) throws IOException;
    public void 			setCookie(String strName, String strValue);
    public void 			stopServer();
}
