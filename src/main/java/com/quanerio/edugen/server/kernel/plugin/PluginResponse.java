/*
 * Gathers what a servlet-style handler writes into an in-memory HTTP response. The setters store
 * the status code and one value per header name. getOutputStream() and getWriter() both lead into
 * a single PluginOutputStream. toByteArray() then joins a status line, the headers and that
 * stream's bytes. A caller runs the handler against this object first and afterwards reads
 * toByteArray(), isRedirected() and getRedierectLocation(). Most calls outside that set throw
 * UnsupportedOperationException, while init() and addCookie() do nothing.
 */
package com.quanerio.edugen.server.kernel.plugin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletResponse;

/**
 * Collects a response in memory: status code, headers and the body written
 * to the plugin output stream. Most of the HttpServletResponse methods are
 * not supported.
 */
public class PluginResponse implements HttpServletResponse {
    /**
     * getOutputStream() returns this stream and every writer from getWriter() wraps it, so bytes
     * written through either end up in the one buffer that toByteArray() copies.
     */
    private PluginOutputStream mOut=new PluginOutputStream();
    /**
     * Stays SC_OK (200) unless setStatus(int) or sendError(int) is called, and toByteArray() then
     * writes "HTTP/1.1 200" as the status line.
     */
    private int mStatusCode=SC_OK;
    /**
     * Maps each header name to its value. A Hashtable keeps one value per name, so setting a
     * header again replaces it, and toByteArray() emits the headers in the table's own enumeration
     * order, not in the order they were set.
     */
    private Hashtable mHeader=new Hashtable();
    /**
     * Target given to sendRedirect(); getRedierectLocation() returns it only while mRedirected is
     * set.
     */
    private String mLocation;
    /**
     * Set by sendRedirect(); the servlet itself redirects with a Location header and status 302,
     * which isRedirected() also reports.
     */
    private boolean mRedirected=false;

    /**
     * Does nothing; all state comes from the field initialisers.
     */
    public void init() {
    }

    /**
     * Returns the status line, the headers and the body as raw bytes.
     */
    public byte[] toByteArray() {
        ByteArrayOutputStream  mResponse = new ByteArrayOutputStream();
        // The status line has no reason phrase. For example, status 404 with one Content-Type
        // header gives "HTTP/1.1 404", then "Content-Type: text/html", then an empty line, each
        // ending in CRLF, followed by the body bytes.
        String header="HTTP/1.1 "+mStatusCode+"\r\n";
        Enumeration names = mHeader.keys();
        while (names.hasMoreElements()) {
            String name = (String)names.nextElement();
            header+=name+": "+mHeader.get(name)+"\r\n";
        }
        header+="\r\n";
        try {
            // getBytes() uses the platform default charset for the header block. Any exception is
            // only printed, and whatever the buffer already holds is returned.
            mResponse.write(header.getBytes());
            mResponse.write(mOut.toByteArray());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return mResponse.toByteArray();
    }

    public boolean isRedirected() {
        // A 302 set through setStatus() or sendError() also counts as a redirect;
        // getRedierectLocation() then reads the target from the Location header instead of
        // mLocation.
        return mRedirected || mStatusCode==SC_MOVED_TEMPORARILY;
    }

    public String getRedierectLocation() {
        // Returns null when neither sendRedirect() nor a Location header supplied a target.
        return mRedirected ? mLocation : (String)mHeader.get("Location");
    }

    /**
     * The cookie is dropped and never appears in the output.
     */
    public void addCookie(Cookie cookie) {
    }

    public boolean containsHeader(String name) {
        throw new UnsupportedOperationException("Method containsHeader() not yet implemented.");
    }

    public String encodeURL(String url) {
        throw new UnsupportedOperationException("Method encodeURL() not yet implemented.");
    }

    public String encodeRedirectURL(String url) {
        throw new UnsupportedOperationException("Method encodeRedirectURL() not yet implemented.");
    }

    public String encodeUrl(String url) {
        throw new UnsupportedOperationException("Method encodeUrl() not yet implemented.");
    }

    public String encodeRedirectUrl(String url) {
        throw new UnsupportedOperationException("Method encodeRedirectUrl() not yet implemented.");
    }

    public void sendError(int sc,String msg) throws IOException {
        throw new UnsupportedOperationException("Method sendError() not yet implemented.");
    }

    public void sendError(int sc) throws IOException {
        // Only the code is stored. No error body is written, so the body stays whatever was
        // already written to the stream.
        mStatusCode=sc;
    }

    /**
     * Only remembers the location; see isRedirected().
     */
    public void sendRedirect(String location) throws IOException {
        mLocation=location;
        mRedirected=true;
    }

    public void setDateHeader(String name,long date) {
        // The date is stored as its decimal number (1000 gives "1000"), not as an HTTP date
        // string.
        mHeader.put(name,Long.toString(date));
    }

    public void addDateHeader(String name,long date) {
        throw new UnsupportedOperationException("Method addDateHeader() not yet implemented.");
    }

    public void setHeader(String name,String value) {
        // Replaces any earlier value for the name; a null name or value makes Hashtable.put throw
        // NullPointerException.
        mHeader.put(name,value);
    }

    public void addHeader(String name,String value) {
        throw new UnsupportedOperationException("Method addHeader() not yet implemented.");
    }

    public void setIntHeader(String name, int value) {
        throw new UnsupportedOperationException("Method setIntHeader() not yet implemented.");
    }

    public void addIntHeader(String name, int value) {
        throw new UnsupportedOperationException("Method addIntHeader() not yet implemented.");
    }

    public void setStatus(int sc) {
        mStatusCode=sc;
    }

    public void setStatus(int sc,String sm) {
        throw new UnsupportedOperationException("Method setStatus() not yet implemented.");
    }

    public String getCharacterEncoding() {
        throw new UnsupportedOperationException("Method getCharacterEncoding() not yet implemented.");
    }

    public ServletOutputStream getOutputStream() throws IOException {
        // Returns the same stream on every call, so repeated calls and getWriter() all append to
        // one body.
        return mOut;
    }

    public PrintWriter getWriter() throws IOException {
        // Each call wraps the shared stream in a new PluginWriter, which writes strings straight
        // through to mOut.
        return new PluginWriter(mOut);
    }

    public void setContentLength(int len) {
        // Stored as a plain header; the body length is never checked against it.
        mHeader.put("Content-Length",Integer.toString(len));
    }

    public void setContentType(String type) {
        // Written verbatim as Content-Type; no charset is added here or applied to getWriter().
        mHeader.put("Content-Type",type);
    }

    public void setBufferSize(int size) {
        throw new UnsupportedOperationException("Method setBufferSize() not yet implemented.");
    }

    public int getBufferSize() {
        throw new UnsupportedOperationException("Method getBufferSize() not yet implemented.");
    }

    public void flushBuffer() throws IOException {
        throw new UnsupportedOperationException("Method flushBuffer() not yet implemented.");
    }

    public boolean isCommitted() {
        throw new UnsupportedOperationException("Method isCommitted() not yet implemented.");
    }

    public void reset() {
        throw new UnsupportedOperationException("Method reset() not yet implemented.");
    }

    public void setLocale(Locale loc) {
        throw new UnsupportedOperationException("Method setLocale() not yet implemented.");
    }

    public Locale getLocale() {
        throw new UnsupportedOperationException("Method getLocale() not yet implemented.");
    }

}
