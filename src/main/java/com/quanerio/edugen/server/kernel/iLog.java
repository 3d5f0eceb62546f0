/*
 * Abstract logging service with one shared instance, which get builds lazily from the class named
 * by LogClass in section init of the current application data manager. Subclasses implement only
 * the six-argument println. The object-based overloads derive the session id and class name from
 * the logged object and always pass "..." as the category. The severity constants run from
 * CRITICAL_ERROR at 1 to INFO at 5.
 */
package com.quanerio.edugen.server.kernel;

public abstract class iLog
{
  public static final int CRITICAL_ERROR = 1;  
  public static final int ERROR = 2;
  public static final int WARNING = 3;
  public static final int WARNING2 = 4;
  public static final int INFO = 5;

  protected iLog()
  {
  }

  public abstract void println(String cat, String sid, String classname, int state, String descr, String msg);
  
  public void println(Object obj, int state, String descr) {
    println(obj, state, null, descr);
  }
  
  public void println(Object obj, int state, String descr, String msg) {
    iSession session = null;
    if(obj instanceof iSession) {
      session = (iSession)obj;
    }
    else if(obj instanceof Component) {
      session = ((Component)obj).m_session;
    }
    
    String sid = session == null ? "global" : session.getUserProfile().getNick();
    // obj may be a Class for static callers; otherwise its runtime class is used, so obj must not
    // be null. Example: com.quanerio.edugen.server.kernel.TextLog becomes "...kernel.TextLog".
    String classname = obj instanceof Class ? ((Class)obj).getName() : obj.getClass().getName();
    if (classname.startsWith(s_package)) {
      classname = "..".concat(classname.substring(s_package.length()));
    }
    
    println("...", sid, classname, state, descr, msg);
  }

  // ********************************************************************************************
  private static iLog instance = null;

  private static final iLog createInstance()
  {
    try
    {
      return (iLog)Class.forName(iAppDataManager.get().getParameter("init", "LogClass", "com.quanerio.edugen.server.kernel.TextLog")).newInstance(); 
    }
    catch (Exception e) 
    {
      System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!");
      System.out.println("!!! Can't create Log !!!");
      System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!");
      e.printStackTrace();      
      return null;
    }
  }

  public static final iLog get()
  {
    if(instance == null)
      instance = createInstance();
    return instance;
  }
  
  public final static String s_package = "com.quanerio.edugen.server";
}
