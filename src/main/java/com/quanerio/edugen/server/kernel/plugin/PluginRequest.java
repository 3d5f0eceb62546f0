/*
 * Implements HttpServletRequest over a URL string so that a servlet's doGet can run on it. init
 * takes the text from the first '?' on and stores it as the query string. It decodes the
 * name=value pairs into a table that getParameter and getParameterNames read, and it sets a single
 * User-Agent header. init must run before the request is used, because mQuery is null until then.
 * Most other request methods throw UnsupportedOperationException, and getCookies returns null.
 */
package com.quanerio.edugen.server.kernel.plugin;

import com.quanerio.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class PluginRequest implements HttpServletRequest {

    /**
     * Parameter names map to decoded values.
     */
    private Hashtable mParameters;
    private Hashtable mHeaders;
    /**
     * Query text from the '?' on, with the '?' included; it keeps the whole input when the string
     * has no '?'.
     */
    private String mQuery;


    public PluginRequest()
    {
        mParameters = new Hashtable();
        mHeaders = new Hashtable();
    }


    public void init(String sRequest)
    {
        mQuery = sRequest;
        try {
            try {
                // With no '?', indexOf gives -1 and substring throws, so no parameters are added.
                // The inner catch also absorbs errors from parseParameters, leaving any pairs
                // decoded before the error in the table.
                mQuery = mQuery.substring(mQuery.indexOf("?"));
                parseParameters(mQuery, mParameters);
            } catch (Exception ex) {
                System.out.println("BAD QUERY!!! mQuery=" + mQuery);
            }
        } catch (Exception ex) {
            Log.printStackTrace(ex);
        }
        // Set after parsing, so the header exists even when the query could not be parsed.
        mHeaders.put("User-Agent", "edugen-mozilla");
    }


    /**
     * Expects query to begin with a separator such as '?'. Each pass skips the character at pos,
     * takes the name up to the next '=' and the value up to the next '&' or the end. Names are
     * copied as they are; only values are decoded, with '+' becoming a space and %XX becoming the
     * character with that hex code. Example: "?a=1&b=x%41+y" stores a=1 and b="xA y". A final
     * segment without '=', as in "?a=1&b", throws StringIndexOutOfBoundsException.
     */
    public static void parseParameters(String query, Hashtable h) throws StringIndexOutOfBoundsException
   {
       int pos;
       System.out.println("query = " + query);
       pos = 0;
       // pos holds the index of the '&' that ends the last pair, or -1 after the final pair, which
       // ends the loop.
       while(pos >= 0)
       {
           int pos2 = query.indexOf('=', pos);
           String s3 = query.substring(pos + 1, pos2);
           pos = query.indexOf('&', pos2);
           String s4;
           // pos > 0 holds whenever an '&' was found, since it lies after the '=' at pos2.
           if(pos > 0)
               s4 = query.substring(pos2 + 1, pos);
           else
               s4 = query.substring(pos2 + 1);
           StringBuffer sb4 = new StringBuffer();
           int i = 0;
           while(i < s4.length())
           {
               char c = s4.charAt(i++);
               if(c == '%')
               {
                   // j marks the first character after '%', so an invalid escape can be reread
                   // from there.
                   int j = i;
                   boolean flag = false;
                   StringBuffer sb5 = new StringBuffer(2);
                   int k;
                   // Reads up to two hex digits in either case, advancing i even past the
                   // character that fails the test. A '%' with fewer than two characters after it
                   // makes charAt throw StringIndexOutOfBoundsException.
                   for(k = 0; k < 2 && (Character.isDigit(c = s4.charAt(i++)) || c >= 'A' && c <= 'F' || c >= 'a' && c <= 'f'); k++)
                       sb5.append(c);

                   String s6 = sb5.toString();
                   if(k == 2) {
                       // Two digits give one char from 0 to 255; for example, "41" gives 'A'.
                       c = (char)Integer.parseInt(s6, 16);
                       flag = true;
                   }
                   // With fewer than two hex digits, i goes back to j and the '%' is kept. So
                   // "%4G" stays "%4G", its other characters being copied on the next passes.
                   if(!flag) {
                       i = j;
                       c = '%';
                   }
               } else if(c == '+')
                   c = ' ';
               sb4.append(c);
           }
            System.out.println("Add param=" + s3 + ", value=" + sb4);
           // A later pair with the same name replaces the earlier value.
           h.put(s3, sb4.toString());
       }
   }

    public String getAuthType() {
        throw new UnsupportedOperationException("Method getAuthType() not yet implemented.");
    }

    /**
     * Returns null rather than throwing, so callers asking for cookies get none.
     */
    public Cookie[] getCookies(){
        return null;
    }

    public long getDateHeader(String s) {
        throw new UnsupportedOperationException("Method getDateHeader() not yet implemented.");
    }

    /**
     * Only User-Agent is set by init; any other name gives null.
     */
    public String getHeader(String s) {
        return (String)mHeaders.get(s);
    }


    public Enumeration getHeaders(String s) {
        throw new UnsupportedOperationException("Method getHeaders() not yet implemented.");
    }

    public Enumeration getHeaderNames()
    {
        return mHeaders.keys();
    }

    public int getIntHeader(String s) {
        throw new UnsupportedOperationException("Method getIntHeader() not yet implemented.");
    }

    public String getMethod() {
        throw new UnsupportedOperationException("Method getMethod() not yet implemented.");
    }

    public String getPathInfo() {
        throw new UnsupportedOperationException("Method getPathInfo() not yet implemented.");
    }

    public String getPathTranslated() {
        throw new UnsupportedOperationException("Method getPathTranslated() not yet implemented.");
    }

    public String getContextPath() {
        throw new UnsupportedOperationException("Method getContextPath() not yet implemented.");
    }

    /**
     * Returns mQuery, which starts with the '?' whenever the input had one.
     */
    public String getQueryString()
    {
       return mQuery;
    }

    public String getRemoteUser() {
        throw new UnsupportedOperationException("Method getRemoteUser() not yet implemented.");
    }

    public boolean isUserInRole(String s) {
        throw new UnsupportedOperationException("Method isUserInRole() not yet implemented.");
    }

    public Principal getUserPrincipal() {
        throw new UnsupportedOperationException("Method getUserPrincipal() not yet implemented.");
    }

    public String getRequestedSessionId() {
        throw new UnsupportedOperationException("Method getRequestedSessionId() not yet implemented.");
    }

    public String getRequestURI() {
        throw new UnsupportedOperationException("Method getRequestURI() not yet implemented.");
    }

    public String getServletPath() {
        throw new UnsupportedOperationException("Method getServletPath() not yet implemented.");
    }

    public HttpSession getSession(boolean b) {
        throw new UnsupportedOperationException("Method getSession() not yet implemented.");
    }

    public HttpSession getSession(){
        throw new UnsupportedOperationException("Method getSession() not yet implemented.");
    }

    public boolean isRequestedSessionIdValid() {
        throw new UnsupportedOperationException("Method isRequestedSessionIdValid() not yet implemented.");
    }

    public boolean isRequestedSessionIdFromCookie() {
        throw new UnsupportedOperationException("Method isRequestedSessionIdFromCookie() not yet implemented.");
    }

    public boolean isRequestedSessionIdFromURL() {
        throw new UnsupportedOperationException("Method isRequestedSessionIdFromURL() not yet implemented.");
    }

    public boolean isRequestedSessionIdFromUrl() {
        throw new UnsupportedOperationException("Method isRequestedSessionIdFromUrl() not yet implemented.");
    }


    public Object getAttribute(String s) {
        throw new UnsupportedOperationException("Method getAttribute() not yet implemented.");
    }

    public Enumeration getAttributeNames() {
        throw new UnsupportedOperationException("Method getAttributeNames() not yet implemented.");
    }

    public String getCharacterEncoding(){
        throw new UnsupportedOperationException("Method getCharacterEncoding() not yet implemented.");
    }

    public int getContentLength() {
        throw new UnsupportedOperationException("Method getContentLength() not yet implemented.");
    }

    public String getContentType(){
        throw new UnsupportedOperationException("Method getContentType() not yet implemented.");
    }

    public ServletInputStream getInputStream() throws IOException {
        throw new UnsupportedOperationException("Method getInputStream() not yet implemented.");
    }

    /**
     * Gives the decoded value, or null for a name the query did not contain.
     */
    public String getParameter(String s)
    {
        return (String)mParameters.get(s);
    }

    public Enumeration getParameterNames()
    {
        return mParameters.keys();
    }

    /**
     * Only one value per name is kept, so the array form is not available; getParameter gives the
     * last value.
     */
    public String[] getParameterValues(String s){
        throw new UnsupportedOperationException("Method getParameterValues() not yet implemented.");
    }

    public String getProtocol() {
        throw new UnsupportedOperationException("Method getProtocol() not yet implemented.");
    }

    public String getScheme() {
        throw new UnsupportedOperationException("Method getScheme() not yet implemented.");
    }

    public String getServerName() {
        throw new UnsupportedOperationException("Method getServerName() not yet implemented.");
    }

    public int getServerPort() {
        throw new UnsupportedOperationException("Method getServerPort() not yet implemented.");
    }

    public BufferedReader getReader() throws IOException {
        throw new UnsupportedOperationException("Method getReader() not yet implemented.");
    }

    public String getRemoteAddr() {
        throw new UnsupportedOperationException("Method getRemoteAddr() not yet implemented.");
    }

    public String getRemoteHost() {
        throw new UnsupportedOperationException("Method getRemoteHost() not yet implemented.");
    }

    public void setAttribute(String s, Object o) {
        throw new UnsupportedOperationException("Method setAttribute() not yet implemented.");
    }

    public void removeAttribute(String s) {
        throw new UnsupportedOperationException("Method removeAttribute() not yet implemented.");
    }

    public Locale getLocale(){
        throw new UnsupportedOperationException("Method getLocale() not yet implemented.");
    }

    public Enumeration getLocales(){
        throw new UnsupportedOperationException("Method getLocales() not yet implemented.");
    }

    public boolean isSecure() {
        throw new UnsupportedOperationException("Method isSecure() not yet implemented.");
    }

    public RequestDispatcher getRequestDispatcher(String s){
        throw new UnsupportedOperationException("Method getRequestDispatcher() not yet implemented.");
    }

    public String getRealPath(String s) {
        throw new UnsupportedOperationException("Method getRealPath() not yet implemented.");
    }





}
