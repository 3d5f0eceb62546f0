package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.util.JARClassLoader;
import com.quanerio.util.iniFileReader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.XMLReader;

/**
 * This class contains facility methods for course data manager.
 *
 *
 */
public abstract class CourseDataManagerHelper extends Component
	implements iCourseDataManager, MessagesID
{
	/**
	 * Query string for client file request.
	 */
	private static final String CLIENT_FILE_QUERY = "&msg=3&";
	/**
	 * Query string for client global file request.
	 */
	private static final String CLIENT_GLOBAL_FILE_QUERY = "&msg=300&";

	/**
	 * The file base URI.
	 */
	protected String m_strBase = "";
	/** 
	 * iniFileReader instance. 
	 */
	protected iniFileReader m_ifr = null;

	/**
	 * Connect this component to the session. Register the message handlers.
	 * 
	 * @param session The session.
	 */
	public void connectToSession(iSession session) 
	{
		m_session = session;
		CourseInfo ci = iAppDataManager.get().getCourseInfo(
			m_session.getCourse().getName());

    		// Course settings come from course.ini in the course folder. If it cannot be read,
    		// m_ifr stays null and every lookup below uses the application parameters alone.
    		try {
	    	    String path = ci.getPath() + "/course.ini";
            	    m_ifr = new iniFileReader(path);
        	} catch(Exception e) {
            	    Log.println("INIT: Can't read from course initialization file");
            	    e.printStackTrace();
        	}

		// Handlers are registered even when course.ini failed. Message 3 is the one
		// CLIENT_FILE_QUERY asks for.
		m_session.subscribeToMessage(3,    new GetFile()         );
		m_session.subscribeToMessage(6,    new FileForTracking() );
		m_session.subscribeToMessage(4002, new FileForTesting()  );
		m_session.subscribeToMessage(600,  new GetCourseNameForIntro() );
	}
	
	/**
	* Clean up.
	*/
	public abstract void close();
	/**
	 * Initializing before the parameters.
	 */
	public abstract void beforeInitialization();
	/**
	 * Initializing after the parameters.
	 */
	public abstract void afterInitialization();
	/**
	 * Sets the object parameter.
	 *
	 * @param strName The name.
	 * @param oParameter The parameter.
	 */
	public abstract void setParameter(String strName, Object oParameter);
	/**
	 * Gets back the object which was set as a parameter.
	 * 
	 * @param  strName The name.
	 * @return The object.
	 */
	public abstract Object getObjectParameter(String strName);

	/**
	 * Sets a parameter value.
	 * 	 
	 * @param  section The section name.
	 * @param  name The parameter name.
	 * @param  value The parameter value.
	 */
	public void setParameter(String section, String name, String value) {
	    // Writes go only to the course settings, never to the application. Without course.ini they
	    // are dropped.
	    if (m_ifr != null)
	        m_ifr.setParameter(section, name, value);
	}

	/**
	 * Removes a parameter.
	 *
	 * @param section The section name.
	 * @param name The parameter name.
	 */
	public void removeParameter(String section, String name) {
            if (m_ifr != null)
                m_ifr.removeParameter(section, name);
        }

	/**
	 * Gets back a parameter.
	 * 
	 * @param section The section name.
	 * @param name The parameter name.
	 * @return The parameter value.
	 */
	public String getParameter(String section, String name) {
	    return getParameter(section, name, null);
	}
	
	/**
	 * Gets back a parameter with default value.
	 * 
	 * @param section The section name.
	 * @param name The parameter name.
	 * @param defaultValue The default parameter value.
	 * @return The parameter value.
	 */
	public String getParameter(String section, String name,  String defaultValue) {
	    String val;
		
	    // An object parameter stored under the same name is returned first, whatever the section,
	    // and it must be a String for this cast. With a null section the default is ignored.
	    val = (String)getObjectParameter(name);
	    if(val == null && section != null) {
	        val = iAppDataManager.get().getParameter(section, name);
	    	if(val == null) {
	    	    val = defaultValue;
	    	}
	        // Course values override application values. The application value, or else the
	        // default, is used only when course.ini lacks the key.
	        if(m_ifr == null)
		    return val;
		else
	    	    return m_ifr.getString(section, name, val);
	    }
	    return val;
	}

	/**
	 * Gets an integer parameter.
	 *  
	 * @param  section The section name.
	 * @param  name The parameter name.
	 * @param  defaultValue The default parameter value.
	 * @return The integer parameter value.
	 */
	public int getInteger(String section, String name, int defaultValue) {
	    // Unlike getParameter, object parameters are not consulted. An application value that is
	    // not a number is treated as missing, so the default applies unless course.ini has the
	    // key.
	    if(section != null) {
	        String s = iAppDataManager.get().getParameter(section, name);
		int x = defaultValue;
		try {
		    if(s != null) {
		        x = Integer.parseInt(s);
		    }
		} catch (NumberFormatException e) {
		}
    	        return m_ifr == null ? x : m_ifr.getInteger(section, name, x);
	    }
	    return defaultValue;
	}

	/**
	 * Gets back a vector composed from parameter values.
	 *
	 * @param section The section name.
	 * @param name The parameter name.
	 * @param delimiter The delimiter.
	 * @return The vector.
	 * @see com.quanerio.edugen.server.kernel.iAppDataManager#getVector(String, String, char)
	 */
	public Vector getVector(String section, String name, char delimiter) {
	    if(section != null) {
	        // A course list replaces the application list whole. The two are not merged.
	        Vector res = m_ifr == null ? null : m_ifr.getVector(section, name, delimiter);
		if(res == null) {
		    res = iAppDataManager.get().getVector(section, name, delimiter);
		}
		return res;
	    }
	    return null;
	}

	/**
	 * Gets back a vector composed from parameter values. 
	 *
	 * @param section The section name.
	 * @param name The parameter name.
	 * @param delimiter The delimiter.
	 * @return The vector.
	 * @see com.quanerio.edugen.server.kernel.iAppDataManager#getVector(String, String, char)
	 */
	public Vector getVectorEx(String section, String name, char delimiter) {
	    if(section != null) {
		Vector res1 = iAppDataManager.get().getVector(section, name, delimiter);
		Vector res2 = m_ifr == null ? null : m_ifr.getVector(section, name, delimiter);
		// Application entries come first and course entries are appended after them. For example,
		// app a,b and course c give a,b,c.
		if(res1 == null) {
		    return res2;
		} else if(res2 != null) {
		    Enumeration e = res2.elements();
		    while(e.hasMoreElements()) {
		        res1.addElement(e.nextElement());
		    }
		}
		return res1;
	    }
	    return null;
	}

	/**
	 * Checks whether the section exists in the course or the application initialization file.
	 *
	 * @param sectionName The section name.
	 * @return <code>true</code> if the section exists.
	 */
	public boolean isIniFileSection(String sectionName) {
	    if(sectionName != null) {
	        if(m_ifr != null && m_ifr.isSection(sectionName)) {
		    return true;
		}
		return iAppDataManager.get().isIniFileSection(sectionName);
	    }
	    return false;
	}

	/**
	 * Gets back the parameter names belonging to a particular section.
	 *
	 * @param sectionName The section name.
	 * @return The enumeration of the parameter names.
	 */
	public Enumeration getNamesFromSection(String sectionName) {
	    if(sectionName != null) {
	        // Names come from course.ini when it has the section, otherwise from the application.
	        // The two are never merged.
	        Enumeration en = m_ifr == null ? null : m_ifr.getNamesFromSection(sectionName);
		if(en == null) {
		    return iAppDataManager.get().getNamesFromSection(sectionName);
		}
		return en;
	    }
	    return null;
	}

	/**
	 * Gets back an XML reader.
	 * 
	 * @return The XML reader.
	 */
	public final XMLReader getXMLReader() {
		return iAppDataManager.get().getXMLReader(this);
	}
	
	/**
	 * Creates sub-components.
	 * 
	 * @param sectionName The section name.
	 * @return The component.
	 */
	public Component createComponent(String sectionName) throws IllegalArgumentException {
	    // Returns null, not an exception, when neither the course nor the application has the
	    // section.
	    if(isIniFileSection(sectionName)) {
              Log.println("Creating component: "+sectionName+" ...");
	    	String className = getParameter(sectionName, "classname", null);
	    	boolean jarFlag = false;
            	try	{
		    // A non-numeric component_jar counts as 0, so the class loads through Class.forName.
		    jarFlag = Integer.parseInt(iAppDataManager.get().getParameter("init", "component_jar", "0")) != 0;
		} catch(NumberFormatException nfe) {
		}
		try	{
		    Class c;
		    Component c1 = null;
		    if(jarFlag) {
			String jars = getParameter(sectionName, "jarname", null);
			JARClassLoader jcl = JARClassLoader.createLoader(jars);
			c = jcl.loadClass(className);
		    } else {
			c = Class.forName(className);
		    }
		    c1 = (Component)c.newInstance();
		    c1.setSectionName(sectionName);
		    c1.connectToSession(m_session);
                    Log.println("Creating component: "+sectionName+" done");
		    return c1;
        	} catch (Exception e) {
                    e.printStackTrace();
                    Log.println("Exception in creating component:" + e);
                    throw new IllegalArgumentException("Cannot create component for section name:"+sectionName);
		}
	    }
	    return null;
	}

	/**
         * Get the file base URI.
         * 
         * @return The file base URI.
         */
        public String getFilesBase() {
            return m_strBase;
        }

        /**
         * Gives back an input stream for reading a file. Its name and optional parameters must be given.
         * It tries to load the file from the common path if the file couldn't be found in the course.
         * 
         * @param strFile The file name.
         * @param oParameters The optional parameters.
         * @return Stream The input stream containing the file content.
         * 
         * @throws IOException If the file can not be found or some exception occurs during reading the file.
         */
        public InputStream getFile(String strFile, Object[] oParameters) throws IOException {
	    // The course copy wins. Only an IOException falls back to the common file, and an
	    // IOException there reaches the caller.
	    try {
		return iAppDataManager.get().getFile(m_session.getCourse().getName(), strFile, oParameters);
	    } catch(IOException ie) {
		return iAppDataManager.get().getFile(null, strFile, oParameters);
	    }
        }
        
        /**
         * Gives back an input stream for reading a file. Name must be given.
         * It tries to load the file from the common path if the file couldn't be found in the course.
         * 
         * @param strFile The file name.
         * @return Stream The input stream containing the file content.
         * 
         * @throws IOException If the file can not be found or some exception occurs during reading the file.
         */
        public InputStream getFile(String strFile) throws IOException {
	    try {
		return iAppDataManager.get().getFile(m_session.getCourse().getName(), strFile, null);
	    } catch(IOException ie) {
		return iAppDataManager.get().getFile(null, strFile, null);
	    }
        }

	/**
	 * Adds the necessary parameters to file query.
	 * 
	 * @param squery The file query.
	 * @return The appended file query.
	 */
	public String getClientFileQuery(String squery) {
	    // A query starting with "file=/" is global and gets msg=300. Others get msg=3. Example:
	    // server_root srv, nick u1 and file=/a.htm give srv?sid=u1&msg=300&file=/a.htm.
	    String sroot = iAppDataManager.get().getParameter("kernel", "server_root");
	    String par = sroot + "?sid=" + m_session.getUserProfile().getNick();
	    if(squery.startsWith("file=/")) {
		return par+CLIENT_GLOBAL_FILE_QUERY+squery;
	    } else {
		return par+CLIENT_FILE_QUERY+squery;
	    }
	}

	/**
	 * A file request for testing.
	 */
	class FileForTesting implements iMessageHandler {
		public Object processMessage(int requestID, Hashtable params) {
		    Integer hp = (Integer)params.get("param");
		    InputStream is = null;
		    // Only the testing-file request is served. Any other param, or a refused or unreadable
		    // file, returns null.
		    if(hp.equals(PRM_GET_TESTING_FILE)) {
			String sfname = (String)params.get("name");
			String path = "media/testing/"+sfname;
			try {
			    // Names containing ../ or ..\ are refused before any read, and the read is limited
			    // to media/testing/.
			    if ((sfname.indexOf("../") >= 0)||(sfname.indexOf("..\\") >= 0)) {
			      throw new IOException("File not found! "+sfname);
			    }
			    is = getFile(path, null);
			} catch(Exception e) {
			    Log.print(e);
			}
		    }
		    return is;
		}
	}

	/**
	 * A file for tracking request. The file name is retrieved from course
	 * initialization file.
	 */
	class FileForTracking implements iMessageHandler {
	    public Object processMessage(int requestID, Hashtable params) {
		Integer hp = (Integer)params.get("param");
		InputStream in = null;
		String filename = null;
		// Unknown param values return null without reading a file. Each file name can be set in
		// the tracking section, with the default shown.
		if(hp.equals(PRM_GET_MAP_FILE)) {
		    filename = getParameter("tracking", "mapfile", "media/tracking/knmap.xml");
		} else if(hp.equals(PRM_GET_QUIZ_FILE)) {
		    filename = getParameter("tracking", "quizfile", "media/tracking/qcoupler.xml");
		} else if(hp.equals(PRM_GET_CONT_FILE)) {
		    filename = getParameter("tracking", "contentfile", "media/tracking/ccoupler.xml");
		} else {
		    return in;
		}
		try {
		    in = getFile(filename, null);
		} catch(Exception ie) {
		    Log.print(ie);
		}
		return in;
	    }
	}

	/**
	 * A message handler object which sends the requested file over the connection
	 * and sends an alert about the course when the file can not be found.
	 * 
	 */
	class GetFile implements iMessageHandler
	{
		/**
		 * Asks for file and attach it into the response.
		 * 
		 * @param requestID The ID of the request.
		 * @param params The parameters of the request.
		 * @return <code>null</code> because there are no return values.
		 */
		public Object processMessage(int requestID, Hashtable params) {
			String sTarget = (String)params.get("target");
			if(sTarget!=null) {
				if(sTarget.compareTo("htm_h") == 0)
					m_session.sendMessage(7003, params);
				else if(sTarget.compareTo("htm_b") == 0)
					m_session.sendMessage(7004, params);
				else if(sTarget.compareTo("htm") == 0)
					m_session.sendMessage(7005, params);
			}
			iConnection con = (iConnection)params.get("connection");
			String sfname = (String)params.get("file");
			String base = (String)params.get("base");
			String course = (String)params.get("course");
			boolean notCached = params.get("nocache") != null;
			// A base sent with one request stays in m_strBase. It applies to later requests that
			// send none, and getFilesBase returns it.
			if (base != null) m_strBase = base;
			try {
			    if ((course != null) && (!course.equals(m_session.getCourse().getName())))
			    {
				Log.println("ERROR: File from another course: " + course);
				throw (new IOException("Another course !"));
			    }
	    		    // Names starting with / are used as given. Others get the current base
	    		    // prefixed, e.g. base lesson1/ and a.htm give lesson1/a.htm.
	    		    if(sfname.charAt(0) != '/') {
				sfname = m_strBase + sfname;
	    		    }
			    // The check runs after the base is prefixed, so a base containing ../ is refused
			    // too.
			    if ((sfname.indexOf("../") >= 0)||(sfname.indexOf("..\\") >= 0)) {
			      IOException ie = new IOException("File not found! "+sfname);
			      throw ie;
			    }
			    boolean bcfile = false;
			    // bcfile tells sendFile that the file came from the common path because the course
			    // has none. If neither has it, the IOException leads to the alert below.
			    try {
				iAppDataManager.get().checkFile(m_session.getCourse().getName(), sfname);
			    } catch(IOException e) {
				iAppDataManager.get().checkFile(null, sfname);
				bcfile = true;
			    }
			    Log.println(sfname);
			    con.sendFile(m_session, bcfile, sfname, notCached);
			} catch (IOException ie) {
			  // Missing files whose name contains "testing" raise no alert. A null course is
			  // reported as an empty string.
			  if(sfname.indexOf("testing") < 0){
			    Log.println("ERROR: File not found ! -> " + sfname);
			    m_session.getHomePage().SendAlertAboutCourse(course==null?"":course);
			  };
			}
			return null;
		}
	}


class GetCourseNameForIntro implements iMessageHandler
{
	/**
	 * Gets back the course name used for the intro.
	 * 
	 * @param requestID The ID of the request.
	 * @param params The parameters of the request.
	 * @return The course name for the intro.
	 */
	public Object processMessage(int requestID, Hashtable params)
	{
		// Empty string when no name is set.
		Object oParam = getParameter("course", "NameForIntro", "");
		return oParam;
	}
}
}
