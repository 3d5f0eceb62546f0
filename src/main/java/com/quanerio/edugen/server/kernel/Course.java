/*
 * Represents one course opened for a session. open first takes a reference to a per-course static
 * context, creates the data manager class named in the application's init settings, moves settings
 * from older course formats, and then creates and initializes the enabled components. Most getters
 * read description fields through the data manager, so they only work after a successful open and
 * before close. close releases the manager, the context reference and the components.
 * CourseContext counts references and is shared by every Course with the same application and
 * course name.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.util.IntArray;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Course extends LoggedObject implements iDataDescriptor
{
	public boolean m_started = false;

	protected iSession m_session;
	protected Vector m_components = null;
	protected iCourseDataManager m_courseDataManager = null;
	protected iCourseStaticDataManager m_staticDataManager = null;
	protected String m_course_name;
	protected iContent m_content = null;
	/**
	 * Null when the course has no version.
	 */
	protected IntArray m_verFields= null;

    public Course(iSession session, String course_name)
	{
		m_session                  = session;
		m_course_name= course_name;
		m_components               = new Vector(10,10);
	}

	/**
	 * If the manager cannot be created, this returns early with the static context already counted
	 * and no components, so close is still needed to release it.
	 */
	public void open()
	{
		Enumeration names;
		Component component;
        String name;
		m_staticDataManager = CourseContext.load(m_course_name);
		/*
		 * Create course data manager
		 */
		try {
			iAppDataManager adm = iAppDataManager.get();
			m_courseDataManager =
			(iCourseDataManager)Class.forName(
				adm.getParameter("init","CourseDataManager",
                "com.quanerio.edugen.server.kernel.cCourseDataManager")
				).newInstance();
			// Must come before getVersion, which reads through this manager.
			m_courseDataManager.connectToSession(m_session);
			m_verFields=DataRecCard.getVersionFieldsFrom(getVersion());
			if (m_verFields != null)
			    {
				m_verFields.adjust();
				// The old-format migration runs when the version is missing or validVersions
				// rejects it against "1.03".
				if (!DataRecCard.validVersions(m_verFields, DataRecCard.getVersionFieldsFrom("1.03")))
				    initOldVersion();
			    }
			else{
			    initOldVersion();
			}
		}
		catch(Exception er)
            {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            System.out.println("!!! Can't create CourseDataManager !!!");
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            er.printStackTrace();
			return;
            }
		// Find components
		names = m_courseDataManager.getNamesFromSection("components");
		while(names.hasMoreElements()) {
	    	name = (String)names.nextElement();
	    	// "kernel" is never a component, and getInteger defaults to 0, so only entries set to
	    	// exactly 1 are created.
	    	if( name.equals("kernel") )
				continue;
		    if(m_courseDataManager.getInteger("components", name, 0) != 1)
				continue;
		   try{
		    	    component = m_courseDataManager.createComponent(name);
		    	    m_components.addElement(component);
				}catch(java.lang.IllegalArgumentException e){
				}
		}

		// The initialize calls run in creation order between these two manager hooks.
		m_courseDataManager.beforeInitialization();
		// Initialize components
		for(Enumeration e = m_components.elements();e.hasMoreElements();) {
	    	component = (Component)e.nextElement();
	   	 	component.initialize();
		}
		m_courseDataManager.afterInitialization();
	}// open()

    /**
     * Copies every "course" parameter, leaving the source in place: the five listed names go to
     * "navigation" (for example XSL_Path) and all others to "content" (for example Foo).
     */
    protected void initOldVersion()
    {
	String name;
	String value;
	Enumeration names;
	names=m_courseDataManager.getNamesFromSection("course");
	while (names.hasMoreElements())
	    {
		name=(String)names.nextElement();
		value=m_courseDataManager.getParameter("course", name);
		if (name.equalsIgnoreCase("XML_path")
		    || name.equalsIgnoreCase("XSL_Path")
		    || name.equalsIgnoreCase("ContentFrameset")
		    || name.equalsIgnoreCase("FramesetWithTree")
		    || name.equalsIgnoreCase("TopFrameset"))
		    m_courseDataManager.setParameter("navigation", name, value);
		else
		    m_courseDataManager.setParameter("content", name, value);
	    }// while
    }

	public String getName()
	{
		return m_course_name;
	}

	public iCourseDataManager getDataManager()
	{
		return m_courseDataManager;
	}

	public iCourseStaticDataManager getStaticDataManager()
	{
		return m_staticDataManager;
	}

	/**
	 * The manager null check covers a failed open. After this, the getters that read the manager
	 * must not be called.
	 */
	public void close()
	{
		if (m_courseDataManager != null)
			m_courseDataManager.close();
		CourseContext.unload(m_course_name);
		m_components.removeAllElements();
		m_content = null;
		m_staticDataManager = null;
		m_courseDataManager = null;
	}

	public String getID()
	{
		return m_courseDataManager.getParameter("description","id",null);
	}
    /**
     * An empty version is turned into null so callers only need to test for null.
     */
    public String getVersion()
	{
	String version = m_courseDataManager.getParameter("description","version",null);
	if (version != null && version.length()==0) version=null;
	return version;
	}
    public IntArray getVersionFields()
	{
		return m_verFields;
	}
	public String getTitle()
	{
		return m_courseDataManager.getParameter("description","title",null);
	}

	public String getMode()
	{
		return m_courseDataManager.getParameter("behavior","mode",null);
	}

    public String getLanguage()
	{
		return m_courseDataManager.getParameter("description", "language", null);
	}
	public void setContent(iContent content)
	{
		m_content = content;
	}

	public iContent getContent()
	{
		return m_content;
	}

	/**
	 * Returns the first match in creation order, or null.
	 */
	public Component getComponent(String name)
	{
		Enumeration e = m_components.elements();
		Component component;
		while(e.hasMoreElements()) {
			component = (Component)e.nextElement();
			if(component.isComponent(name))
				return component;
		}
		return null;
	}

	/**
	 * One instance per key, shared by every open Course with that key; its parameters last until
	 * the final unload.
	 */
	private static class CourseContext implements iCourseStaticDataManager
	{
		private static LoggedObject log              = new LoggedObject();
		private int                 m_instance_counter = 0;

		private static Hashtable s_loaded_courses = new Hashtable();
		private        Hashtable m_parameters = new Hashtable();

		/**
		 * The argument is ignored; the key lives only as the map entry.
		 */
		private CourseContext(String course_name)
		{
			super();
		}

		/**
		 * Synchronized on the class. Each call adds one to the count, and the first call creates
		 * the instance. For example, two opens of "math" under application "A" share key "A:math"
		 * with a count of 2.
		 */
		public static synchronized CourseContext load(String course_name)
		{
			String id=iAppDataManager.getCurrentName()+":"+
			course_name;
			CourseContext loaded_course = (CourseContext)s_loaded_courses.get(id);
			if( loaded_course == null ) {
				loaded_course = new CourseContext(id);
				s_loaded_courses.put(id,loaded_course);
				iLog.get().println(log,4,"CourseContext:load: Load course " + id);
			}
			loaded_course.m_instance_counter++;
			return loaded_course;
		}

		/**
		 * Unloading an unknown key does nothing. At a count of zero the parameters are cleared and
		 * the entry removed, so the next load starts fresh.
		 */
		public static synchronized void unload(String course_name)
		{
			String id=iAppDataManager.getCurrentName()+":"+
			course_name;
			CourseContext loaded_course = (CourseContext)s_loaded_courses.get(id);
			if( loaded_course != null ) {
				if( --loaded_course.m_instance_counter == 0 ) {
					loaded_course.m_parameters.clear();
					s_loaded_courses.remove(id);
					iLog.get().println(log,4,"CourseContext:load: Unload course " + id);
				}
			}
		}

		/**
		 * Hashtable rejects a null name or value with NullPointerException.
		 */
		public void setParameter(String name,Object value)
		{
			m_parameters.put(name,value);
		}

		public Object getParameter(String name)
		{
			return m_parameters.get(name);
		}
	}
}
