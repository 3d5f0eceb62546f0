/*
 * Implements ServletConfig over a table of init parameters filled by setInitParameter, ready to
 * pass to a servlet's init. getServletContext returns null.
 */
package com.quanerio.edugen.server.kernel.plugin;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class PluginConfig implements ServletConfig {

  private Hashtable mParameters;

  public PluginConfig()
  {
    mParameters = new Hashtable();
  }

  public void setInitParameter(String key, String value)
  {
    mParameters.put(key, value);
  }

  public ServletContext getServletContext() {
    System.out.println("Method getServletContext() not yet implemented.");
    return null;
  }

  /**
   * Logs each lookup to standard output and returns null for an unknown name.
   */
  public String getInitParameter(String s){
    System.out.println("Method getInitParameter() return " + s + '=' + mParameters.get(s));
    return (String)mParameters.get(s);
  }


  public Enumeration getInitParameterNames(){
     return mParameters.keys();
  }


  public String getServletName() {
    return "EdugenPlugin";
  }



}
