/*
 * Abstract session manager built with the same factory scheme as iAppDataManager. It is either a
 * single lazily built instance or, after enableManyInstances, one of several instances kept by
 * name and chosen through the name iAppDataManager binds to the current thread. The concrete class
 * comes from key SessionManager in section init of the current application data manager, so that
 * manager must be reachable first. Subclasses look up and close sessions, serve global requests
 * and expose a global session.
 */
package com.quanerio.edugen.server.kernel;

import java.util.Hashtable;

public
  abstract
    class           iSessionManager extends LoggedObject
{
// **********************************************************************************
// Keeping a connection to a specific session
// **********************************************************************************

// Get session by user profile.
abstract public iSession getSession(iUserProfile userProfile);

// Closing a selected session.
abstract public void closeSession(iSession session);

// Closing of all session.
abstract public void closeAllSessions();

// Global service
abstract public void doService(Hashtable params) throws Exception;

// Get global session
abstract public iSimpleSession getGlobalSession();
// ----------------------------------------------------------------------------------
  protected iSessionManager()
  {
  }
// ----------------------------------------------------------------------------------
  private static iSessionManager instance = null;
  /**
   * Created by enableManyInstances; create needs that call first.
   */
  private static Hashtable        m_instances = null;
  private static boolean          m_bManyInstances = false; 

  public static final void enableManyInstances()
  {
    if(!m_bManyInstances)
    {
      m_bManyInstances = true;
      m_instances = new Hashtable();
    }
  }

  private static final iSessionManager createInstance()
  {
    try
    {
// In many-instance mode this reads the data manager of the current thread's name, not the name
// passed to create, so bind the thread with iAppDataManager.addThread for that name first.
String className = iAppDataManager.get().getParameter("init", "SessionManager", "com.quanerio.edugen.server.kernel.SessionManager");
System.out.println("Try to create instance of: " + className);
return (iSessionManager)Class.forName(className).newInstance(); 
    }
    catch (Exception e) 
    {
      System.err.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      System.err.println("!!! Can't create SessionManager !!!");
      System.err.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      e.printStackTrace();      
      return null;
    }
  }

  public static final iSessionManager get()
  {
    // This flag is separate from the one in iAppDataManager; if only this one is set, lookups use
    // the name "edugen".
    if(m_bManyInstances)
    {
      // Many instances mode
      String name = iAppDataManager.getCurrentName();
      if(name != null)
      {
        iSessionManager instance = (iSessionManager)m_instances.get(name);
        if(instance != null)
          return instance;
        else
          System.err.println("No iSessionManager for " + name);
      }
      return null;
    }
    else
    {
      // Single instance mode
      if(instance == null)
        instance = createInstance();
      return instance;
    }
  }

  public static final iSessionManager create(String name)
  {
    iSessionManager instance = (iSessionManager)m_instances.get(name);
    if(instance == null)
    {
      instance = createInstance();
      m_instances.put(name, instance);
    }
    return instance;
  }
}
