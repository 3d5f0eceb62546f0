package com.quanerio.edugen.server.kernel.plugin;

import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.servlet.EdugenServlet;
import com.quanerio.util.Log;

/**
 * Runs the servlet in-process; main must run first, because connection uses the servlet it
 * creates.
 */
public class EdugenPlugin {

    private static EdugenServlet mServlet;
    private static String mServerRoot;

    public EdugenPlugin() {

    }

    public static void main(String[] args) {
        System.out.println("start main()");
        PluginConfig config = new PluginConfig();
        try {
            // Command-line "-name value" pairs become servlet init parameters.
            parameterConverter(args, config);
            mServlet = new EdugenServlet();
            mServlet.init(config);
            // The servlet answers the requests to its server root ([kernel] server_root).
            String name = config.getInitParameter("name");
            iAppDataManager.addThread(name == null ? "edugen" : name);
            mServerRoot = iAppDataManager.get().getParameter("kernel", "server_root");
            iAppDataManager.removeThread();
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.out.println("end main()");
    }




    /**
     * Runs one GET through the servlet and returns the response body, following the redirects to
     * the servlet's server root by calling itself (others, e.g. to a static page, are returned as
     * they are). There is no limit, so a redirect loop will recurse until the stack overflows.
     */
    public static byte[] connection(String sUrl)
    {
        System.out.println("begin connection()");
        try {
            // If decoding fails, the raw URL is used as it stands.
            sUrl = InputStringTester(sUrl);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        PluginRequest request = new PluginRequest();
        request.init(sUrl);
        PluginResponse response = new PluginResponse();
        response.init();

        byte [] result = null;
        try{
            mServlet.doGet(request,response);
            result = response.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            Log.printStackTrace(e);
            response.setStatus(PluginResponse.SC_INTERNAL_SERVER_ERROR);
            result = response.toByteArray();
        }
        if (response.isRedirected() && response.getRedierectLocation().startsWith(mServerRoot + "?")) {
            System.out.println("redirect connection() to " + response.getRedierectLocation());
            return connection(response.getRedierectLocation());
        }

        // If doGet throws, the response is returned with status 500.
        System.out.println("end connection() result.length="+ result.length);
        return result;
    }



    /**
     * A flag followed by another flag gets an empty value. The last argument is only ever read as
     * a value, and an empty argument throws on charAt(0).
     */
    public static void parameterConverter(String[] args, PluginConfig config)
  {
    if (args == null)
      return;
    int length = args.length;
    for(int i = 0; i < length - 1; i++) {
        String param = args[i];
        if(param.charAt(0) == '-') {
            String value = args[i+1];
            if(value.charAt(0) == '-') value = "";
            param = param.substring(1);
            System.out.println("Add param=" + param + " value=" + value);
            config.setInitParameter(param, value);
        }
    }
  }


  /**
   * Decodes &lt;, &gt;, &amp; and numeric &#n; references for n from 33 to 127. Anything else is
   * copied through. For example, "a&#61;b" becomes "a=b", and "&#10;" stays as it is.
   */
  public static String InputStringTester(String input)
  {
    StringBuffer buf = new StringBuffer();
    int npos = 0;
    int len = input.length();
    while(npos < len) {
      int amp = input.indexOf('&', npos);
      int semicolon = input.indexOf(';', amp + 1);
      if(amp < 0 || semicolon < 0) {
        buf.append(input.substring(npos));
        break;
      }
      // A ';' more than six characters after '&' is not treated as the end of an entity, so only
      // the '&' is copied and the scan moves on past it.
      if(semicolon - amp > 6) {
        buf.append(input.substring(npos, amp + 1));
        npos = amp + 1;
        continue;
      }
      buf.append(input.substring(npos, amp));
      int index = -1;
      String key = input.substring(amp + 1, semicolon);
      if(key.length() > 0 && key.charAt(0) == '#') {
        try {
          index = Integer.parseInt(key.substring(1));
          if(index <= 32 || index >= 128)
            index = -1;
        }
        catch(Exception ex) { }
      } else if(key.equals("lt"))
        index = 60;
      else if(key.equals("gt"))
        index = 62;
      else if(key.equals("amp"))
        index = 38;
      if(index > 0)
        buf.append((char)index);
      else
        buf.append(input.substring(amp, semicolon + 1));
      npos = semicolon + 1;
    }

    return buf.toString();

  }



}
