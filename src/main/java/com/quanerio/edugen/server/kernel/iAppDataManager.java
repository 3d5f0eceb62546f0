/*
 * Abstract base for the server's application data manager. Subclasses supply file, user profile,
 * course and session access, while this class owns the parsed edugen.ini and serves its sections
 * through the data manager, recorder and descriptor interfaces. The static factory builds the
 * concrete class named in that ini file in one of two modes: a single lazily built instance, or,
 * after enableManyInstances, instances kept by name and chosen per thread through addThread.
 * Construction stores the ini reader and working directory and runs initialize. It then derives
 * version fields from the description section and, depending on them, rewrites the older ini
 * layout or registers component data cards.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.util.IntArray;
import com.quanerio.util.iniFileReader;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.XMLReader;

public abstract class iAppDataManager extends LoggedObject implements iDataManager, iDataDescriptor, iDataRecorder
{
// ***************************************************************
// iDataManager
// ***************************************************************
  public abstract InputStream getFile(String fileName, Object [] fileInfo) throws IOException;
  public abstract InputStream getFile(String fileName) throws IOException; 

// ***************************************************************
// User profiles
// ***************************************************************
public abstract iUserProfile getUserProfile(String nick);
public abstract iUserProfile getSessionUserProfile(String nick);
public abstract iUserProfile createUserProfile(String nick);
public abstract void unloadUserProfile(String nick);

// ***************************************************************
// SimpleSession
// ***************************************************************
public abstract Enumeration getCourses();
public abstract CourseInfo getCourseInfo(String coursName);

// ***************************************************************
// Files loader
// ***************************************************************
public abstract InputStream getFile(String courseName, String fileName, Object [] fileInfo) throws IOException;
public abstract File getFile(String coursName, String fileName);
public abstract OutputStream getOutputStream(String fileName) throws IOException; 

// ***************************************************************
// Check for file existance/update
// ***************************************************************
public abstract void checkFile(String coursName, String fileName) throws IOException; 

// ***************************************************************
// delete file
// ***************************************************************
public abstract void removeFile(String fileName);

// ***************************************************************
// Session
// ***************************************************************
public abstract void connectToSession(iSimpleSession session);

public abstract boolean isSingleUserVersion();

// ***************************************************************
// Class members
// ***************************************************************
  protected String m_workDir = null;
  public iniFileReader m_ifr = null;
  /**
   * Numeric fields of the course version, set after initialize; null here sends construction down
   * the old descriptor path.
   */
  public IntArray m_verFields = null;

  private static iAppDataManager instance = null;
  /**
   * Instances by name, and the name each thread uses; both tables exist only after
   * enableManyInstances, so create, addThread and removeThread need that call first.
   */
  private static Hashtable  m_instances = null;
  private static Hashtable  m_threads = null; 
  private static boolean    m_bManyInstances = false; 
  
  protected iAppDataManager()
  {
  }

  /**
   * Called by createInstance after m_ifr and m_workDir are set and before getVersion is read, so
   * subclasses can already use the ini reader here.
   */
  public abstract void initialize();

  private static final iAppDataManager createInstance(String workDir)
  {
    try
    {
      // Detect working directory
      if(workDir == null)
      {
        // No directory given: use the process's current directory.
        workDir = new File("").getAbsolutePath();
        // Example: a root path "C:\" gives "C:" here and "C:/" after the next step; a path without
        // a trailing backslash keeps its separators and only gains a "/".
        if(workDir.endsWith("\\"))
          workDir = workDir.substring(0, 2) + workDir.substring(2, workDir.length() - 1).replace('\\', '/');
        if(!workDir.endsWith("\\") && !workDir.endsWith("/"))
          workDir += "/";
      }

      // Init parser
      iniFileReader ifr = new iniFileReader(workDir + "edugen.ini");
      // The concrete manager class is read from key AppDataManager in section init, with a default
      // when the key is absent.
      String className = ifr.getString("init", "AppDataManager", "com.quanerio.edugen.server.kernel.AppDataManager");

      System.out.println("Try to create instance of: " + className);

      // Needs a public no-argument constructor; any failure here or in the steps below lands in
      // the catch and yields null.
      iAppDataManager instance = (iAppDataManager)Class.forName(className).newInstance();

      instance.m_ifr = ifr;
      instance.m_workDir = workDir;

      instance.initialize();
      // getVersion maps an empty version to null, so a missing and an empty version take the same
      // path.
      instance.m_verFields = DataRecCard.getVersionFieldsFrom(instance.getVersion());
      if(instance.m_verFields == null)
        instance.oldCourseDescriptor(); // Old course descriptor
      else
      {
        instance.m_verFields.adjust();
        // Component data cards are registered only when validVersions accepts these fields against
        // those of version 1.02.
        if(DataRecCard.validVersions(instance.m_verFields, DataRecCard.getVersionFieldsFrom("1.02")))
          instance.defaultCourseDescriptor(); // New course descriptor
      }
      return instance;
    }
    catch (Exception e) 
    {
      System.err.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      System.err.println("!!! Can't create AppDataManager !!!");
      System.err.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
      e.printStackTrace();      
      // In single mode get then returns null and, because instance stays null, tries to build it
      // again on its next call.
      return null;
    }
  }

  /**
   * Switches get to per-name lookup. Repeated calls keep the existing tables, and nothing switches
   * back to single mode.
   */
  public static final void enableManyInstances()
  {
    if(!m_bManyInstances)
    {
      m_bManyInstances = true;
      m_instances = new Hashtable();
      m_threads = new Hashtable();
    }
  }

  /**
   * In many-instance mode this returns the instance stored under the current thread's name, or
   * null when the thread has no name or that name has no instance; it never builds one there.
   */
  public static final iAppDataManager get()
  {
    if(m_bManyInstances)
    {
      // Many instances mode
      String name = getCurrentName();
      if(name != null)
      {
        iAppDataManager instance = (iAppDataManager)m_instances.get(name);
        if(instance != null)
          return instance;
        else
          System.out.println("No iAppDataManager for " + name);
      }
      return null;
    }
    else
    {
      // Single instance mode
      if(instance == null)
        instance = createInstance(null);
      return instance;
    }
  }

  /**
   * Returns the instance already stored for name, ignoring workDir, or builds one from workDir,
   * which may be null to use the current directory.
   */
  public static final iAppDataManager create(String name, String workDir)
  {
    iAppDataManager instance = (iAppDataManager)m_instances.get(name);
    if(instance == null)
    {
      instance = createInstance(workDir);
      m_instances.put(name, instance);
    }
    return instance;
  }

  /**
   * Binds the current thread to a name so that get here and in iSessionManager resolves to that
   * name's instances; removeThread drops the binding.
   */
  public static final void addThread(String name)
  {
    m_threads.put(Thread.currentThread(), name);
  }

  public static final void removeThread()
  {
    m_threads.remove(Thread.currentThread());
  }

  /**
   * Returns "edugen" until enableManyInstances runs; after that, the current thread's name, or
   * null if addThread was not called on it.
   */
  public static final String getCurrentName()
  {
    if(m_threads == null)
      return "edugen";
    else
      return (String)m_threads.get(Thread.currentThread());
  }

// ***************************************************************
// XML reader
// ***************************************************************
public abstract XMLReader getXMLReader(iDataManager contentDM);
// ---------------------------------------------------------------
protected void oldCourseDescriptor()
{
String value, name;
Enumeration names;

  // Every key of init is copied into kernel, except target_frame1 and target_frame2, which go to
  // content.
  names = m_ifr.getNamesFromSection("init");
  while(names.hasMoreElements())
  {
    name = (String)names.nextElement();
    value = m_ifr.getString("init", name, null);
    if(name.equals("target_frame1") || name.equals("target_frame2"))
      m_ifr.setParameter("content", name, value);
    else  
      m_ifr.setParameter("kernel", name, value);
  }
  // Keys of session and then blocking are copied into kernel as well, after those of init.
  names = m_ifr.getNamesFromSection("session");
  while(names.hasMoreElements())
  {
    name = (String)names.nextElement();
    value = m_ifr.getString("session", name, null);
    m_ifr.setParameter("kernel", name, value);
  }
  names = m_ifr.getNamesFromSection("blocking");
  while(names.hasMoreElements())
  {
    name = (String)names.nextElement();
    value = m_ifr.getString("blocking", name, null);
    m_ifr.setParameter("kernel", name, value);
  }
}
// ---------------------------------------------------------------
protected void defaultCourseDescriptor()
{
Enumeration enum1, enum2;
String secName;

  // Each name listed in components that is also a section is treated as a component; its data_rc
  // key holds '|'-separated card specs, so "a|b" yields two cards.
  enum1 = getNamesFromSection("components");
  if(enum1 != null)
  {
    while(enum1.hasMoreElements())
    {
      secName = (String)enum1.nextElement();
      if(isIniFileSection(secName))
      {
        Vector v = getVector(secName, "data_rc", '|');
        if(v != null)
        {
          enum2 = v.elements();
          while(enum2.hasMoreElements())
          {
            String rc = (String)enum2.nextElement();
            DataRecCard card = new DataRecCard();
            card.initRecCard(rc, this);
            // An incompatible card is only reported; it is still registered below.
            if(!DataRecCard.checkRecCard(this, card))
              System.out.println("checkRecCards in loadCards: are not compatible for section " + secName);
            card.dataRegistration(secName, this);
          }
        }
      }
    }
  }
}
// ***************************************************************
// access to ini file data
// ***************************************************************
public String getParameter(String secName, String keyName)
{
  return getParameter(secName, keyName, null);
}
// ---------------------------------------------------------------
public String getParameter(String secName, String keyName, String defValue)
{
  return m_ifr.getString(secName, keyName, defValue);
}
// ---------------------------------------------------------------
public Vector getVector(String secName, String keyName, char delim)
{
  return m_ifr.getVector(secName, keyName, delim);
}
// ---------------------------------------------------------------
public boolean isIniFileSection(String secName)
{
  return m_ifr.isSection(secName);
}
// ---------------------------------------------------------------
public Enumeration getNamesFromSection(String secName)
{
  return m_ifr.getNamesFromSection(secName);
}
// ---------------------------------------------------------------
public void setParameter(String secName, String keyName, String value)
{
  m_ifr.setParameter(secName, keyName, value);
}
// *****************************************************************************
// Interface iDataRecorder
// *****************************************************************************
public void removeParameter(String section, String name)
{
	m_ifr.removeParameter(section, name);
}
// *****************************************************************************
// Interface iDataDescriptor - Access to description section
// *****************************************************************************
public String getID() // course id
{
  return m_ifr.getString("description", "id", null);
}

public IntArray getVersionFields()
{
  return m_verFields;
}

public String getVersion() // course version, null if empty
{
  String version = m_ifr.getString("description", "version", null);
  // An empty value is turned into null so callers test a single case.
  if(version != null && version.length() == 0)
    version = null;
  return version;
}

public String getTitle() // course title
{
  return m_ifr.getString("description", "title", null);
}

public String getMode()
{
  return m_ifr.getString("behavior", "mode", null);
}

public String getLanguage()
{
  return m_ifr.getString("description", "language", null);
}
}
