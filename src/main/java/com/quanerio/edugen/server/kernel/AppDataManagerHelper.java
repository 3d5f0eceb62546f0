package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.util.iniFileReader;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

public abstract class AppDataManagerHelper extends iAppDataManager
{
    public Hashtable   m_users;
    public Hashtable   m_courses;

    protected String    m_appMediaBase = null;
    /**
     * Stays single-user unless SingleUserVersion is exactly "0".
     */
    private boolean    m_isSingleUserVersion = true;
    private Hashtable  m_descriptors;
    private Vector     m_used_descriptors;
    /**
     * Descriptor cache limit, replaced by MaxFileDescriptors when parameters are read.
     */
    private int        m_max_descriptors = 30;

    /** Factory that creates SAX parsers. */
    protected static SAXParserFactory m_spf = null;


	//********************************************************************************
	//*************************     Constructor     ******************************
	//********************************************************************************

    public AppDataManagerHelper() {
        super();
        m_users        = new Hashtable();
        m_courses      = new Hashtable();
        m_descriptors  = new Hashtable();
        m_used_descriptors = new Vector();
    }
    /** 
      *  Prepares paths for application to function 
      */
    public void initialize() {
        // Base for common application files and default course paths. Until this runs it is null,
        // and concatenation then produces paths starting with "null".
        m_appMediaBase = getParameter("paths", "global", m_workDir);
    }


	//********************************************************************************
	//*************************     Course/User Management       ******************************
	//********************************************************************************

    /** 
      *  Places information about courses installed for this application into an internal variable. 
      * (reads "installed" value from 'courses' section of application '.ini' file) 
      * @see CourseInfo
      * Initializes CourseInfo object for all courses installed.
      */
    public synchronized void updateCourses() {
        // The table is rebuilt from scratch: explicitly installed courses first, then scanned
        // folders. The scan skips names already present, so installed entries win.
        m_courses.clear();

        {
            // place all installed courses into the internal variable
            Vector coursesV = getVector("courses", "installed", ',');

            if (coursesV != null)
            { 
                for (Enumeration Enum = coursesV.elements(); Enum.hasMoreElements();)
                {
                    String name = (String)Enum.nextElement();
                    // Empty names, for example from a trailing comma, are skipped.
                    if(name.length()>0)
                    {
                        String caption = getParameter(name, "name", name);
                        String series = getParameter(name, "series", "");
                        String path = getParameter(name, "path", m_appMediaBase+name+"/");
                        String http = getParameter(name, "http");
                        String httprs = getParameter(name, "httprs");
                        CourseInfo info = new CourseInfo(name, caption, series, path, http, httprs);
                        m_courses.put(name, info);
                        info.readMdXml(this);
                    } 
                }
            }
        }

        // gather all possible installed courses places from application '.ini' file.
        Vector paths = getVector("courses", "paths", ',');
        Vector https = getVector("courses", "https", ',');
        Vector httprss = getVector("courses", "httprss", ',');
       
        if (paths != null)
        { 
            for (int i = 0; i < paths.size(); i++)
            {
                String path = (String)paths.elementAt(i);
                String http = null;
                String httprs = null;
                // http and httprs entries are matched to paths by index. A missing entry or list
                // leaves them null, and a failure on https also leaves httprs null.
                try { 
                    http = (String)https.elementAt(i);
                    httprs = (String)httprss.elementAt(i);
                } catch (Exception l_ex) {}
                scanPathForCourses(path, http, httprs);
            }
        }
        Log.println("'AppDataManagerHelper.updateCourses' found "+m_courses.size()+" courses.");
    }

    /** 
      *  Looks through directory pointed by the path and for every directory containing "course.ini" file 
      *    - reads information about course and initializes the CourseInfo Object placing it into the list
      *      Places. 
      *  @param path path to directory to scan
      *  @param http address in web to find the same course
      *  @param httprs address to find rm movies and other real media
      *  @see CourseInfo
      * Initializes CourseInfo object for all courses installed.
      */
    private void scanPathForCourses(String path, String http, String httprs) {
        // list() is null when the path is not a readable directory. Entry names are appended
        // directly, so the path must end with a separator.
        String[] coursesA = (new File(path)).list();
        if(coursesA==null) return;
        for (int i = 0; i < coursesA.length; i++)
        {
            File folder = new File(path+coursesA[i]);
            if(folder.isDirectory())
            {
                String iniName = folder.getPath()+"/course.ini";
                if((new File(iniName)).exists())
                {
                    String name = folder.getName();
                    // When two scanned paths hold the same course name, the first one found is
                    // kept.
                    if(m_courses.get(name)==null)
                    {
                        try {
                            iniFileReader ifr = new iniFileReader(iniName);
                            String caption = ifr.getString("description", "title", name);
                            String series = ifr.getString("description", "series", "");
                            String newPath = path+name+"/";
                            String newHttp = (http==null) ? null: http+name+"/";
                            String newHttprs = (httprs==null) ? null: httprs+name+"/";
                            CourseInfo info = new CourseInfo(name, caption, series, newPath, newHttp, newHttprs);
                            m_courses.put(name, info);
                            info.readMdXml(this);
                            // The testing component defaults to "1" when course.ini does not set
                            // it.
                            info.setParameter("testing", ifr.getString("components", "testing", "1"));
                        }
                        catch(Exception l_ex) {
                            Log.println("ERROR: AppDataManagerHelper.scanPathForCourses(): "+l_ex);
                        }
                    }
                    
                }
            }
        }
    }

    /** 
      *  Gets the list with found CourseInfo objects 
      *  @return enumeration with objects
      *  @see CourseInfo
      */
    public Enumeration  getCourses()
    {
        return( m_courses.elements() );
    }

    /** 
      *  Gets course info by the name  
      *  @param courseName name of the course
      *  @return CourseInfo object 
      */
    public CourseInfo getCourseInfo(String courseName)
    {
        return (CourseInfo)m_courses.get(courseName);
    }
    /** 
      *  Unloads the user helper from the application when user gracefully disconnects 
      */
    public void unloadUserProfile(String login)
    {
        iUserProfile user = (iUserProfile)m_users.get(login);
        if(user!=null)
        {
            user.disconnectForSession();
            user.unload();
						synchronized(m_users) {
							m_users.remove(login);
						}
        }
    }
    /** 
      *  Initializes application parameters: <br>
      *  - SingleUserVersion -  value = 0/1 whether to authorize users by login/password or work with only one user.
      *  - MaxFileDescriptors -  number of file descriptors to keep ready in memory.  
      *  (read from 'kernel' section of application '.ini' file)
      */
    private void initAppParameters()
    {
        // A missing value also counts as single-user, since only "0" turns it off.
        m_isSingleUserVersion   = !"0".equals(getParameter("kernel", "SingleUserVersion"));
        // A non-numeric MaxFileDescriptors throws NumberFormatException.
        m_max_descriptors = Integer.parseInt(getParameter("kernel", "MaxFileDescriptors", "" + m_max_descriptors));
    }

    /** 
      *  Determines whether application is signe user or multiuser. 
      *  @return true for single user version. This means no user/password dialog
      */
    public boolean isSingleUserVersion()
    {
        return( m_isSingleUserVersion );
    }

    //*************** File manipulations ***************************
    /** 
      *  Gets file by the name for particular course 
      *  @param courseName name of the course (course path to be in installed places)
      *  @param strFileName name of the file
      *  @return File object 
      */
    public File getFile(String courseName, String strFileName)
    {
        return( getFileDescriptor(courseName, strFileName).getFile() );
    }
    /** 
      *  Checks whether the file (or, for an empty file name, the course folder) exists;
      *  throws IOException otherwise.
      */
    public void checkFile(String courseName, String strFileName) throws IOException
    {
        // An empty file name only checks that the course is registered and its folder can be
        // listed.
        if("".equals(strFileName))
        {
            // only check whether there is corresponding path.
            CourseInfo info = (CourseInfo)m_courses.get(courseName);
            if(info!=null && (new File(info.getPath())).list()!=null) return;
            throw new IOException("Course not found: "+courseName);
        }

        FileDescriptor fd = getFileDescriptor(courseName, strFileName);
        // getFile() runs first and may resolve the file into a zip archive, which sets m_zip_name.
        // The order of this test matters.
        if(fd.getFile()==null && fd.m_zip_name==null)
            throw new IOException("File not found: "+strFileName);
    }
    /** 
      *  Gets input stream for the common application file 
      */
    public InputStream getFile(String strFileName, Object[] a_fileData)  throws IOException
    {
        return(getFile(null, strFileName, a_fileData));
    }
    /** 
      *  Gets input stream for the common application file 
      */
    public InputStream getFile(String strFileName)  throws IOException
    {
        return(getFile(null, strFileName, null));
    }
    /** 
      *  Gets input stream for the file of the given course 
      *  (null course name means common application file)
      */
    public InputStream getFile(String courseName, String strFileName, Object[] a_fileData)  throws IOException
    {
        return(getMediaFile(getFileDescriptor(courseName, strFileName), a_fileData));
    }

    /** 
      *  Gets input stream connected to the file from the file descriptor.
      *  @param fd file descriptor 
      *  @param a_fileData outcoming file parameters to be installed 
      *         a_fileData[0] = media_type  
      *         a_fileData[1] = length 
      *         a_fileData[2] = last modified value 
      */
    public InputStream getMediaFile(FileDescriptor fd, Object[] a_fileData)  throws IOException
    {
        InputStream  stream;
        // Calling getFile() before testing m_zip_name lets a zip lookup happen first.
        File         file    = fd.getFile(); 
        if(fd.m_zip_name!=null)
        {
            if(a_fileData!=null)
            {
                // a_fileData must have at least three slots.
                a_fileData[0] = fd.getMediaType();
                a_fileData[1] = new Long(fd.m_zip_entry.getSize());
                a_fileData[2] = new Long(fd.m_zip_entry.getTime());
            }
            stream    = fd.m_zip_file.getInputStream(fd.m_zip_entry);
        }
        else
        {
            if (file == null)
                throw new IOException("File not found: "+fd.getName());
            if(a_fileData!=null)
            {
                a_fileData[0] = fd.getMediaType();
                a_fileData[1] = new Long(file.length());
                a_fileData[2] = new Long(file.lastModified());
            }
            stream    = new FileInputStream(file);
        }
        return(new BufferedInputStream(stream));
    }
    /** 
      * Gets output stream for the file to be written in our directory structure 
      */
    public OutputStream getOutputStream(String strFileName)  throws IOException
    {
        // first of all remove files from memory. 
        getFileDescriptor(null, strFileName).clear();
        // The name is relative to m_appMediaBase and must contain '/'; otherwise substring gets -1
        // and throws. For "data/u/x.dat" the folder is base + "data/u".
        String fullName = m_appMediaBase+strFileName;
        String folderName = fullName.substring(0, fullName.lastIndexOf((int)'/'));
        File folder = new File(folderName);
        if(!folder.exists())
        {
            Log.println("Create folder: "+folderName);
            if( !folder.mkdirs() )
                throw new IOException("Can't create folder");
        }
        return(new FileOutputStream(fullName));
    }
    /** 
      * Removes the file indicated in the common course path
      */
    public void removeFile(String strFileName)
    {
        FileDescriptor fd = getFileDescriptor(null, strFileName);
        File         file    = fd.getFile(); 
        if(file!=null)
        {
            // The cached File is cleared even if the delete fails.
            file.delete();
            fd.clear();
        }
    }
    /**
     * Returns file descriptor for particular file.
     */
    private synchronized FileDescriptor getFileDescriptor(String strCourseName, String strFileName) 
    {
        FileDescriptor fd = null;

        // Any name ending in edugen.ini, in any case, is served as /readme.txt instead.
        if (strFileName.toLowerCase().endsWith("edugen.ini"))
            return getFileDescriptor(strCourseName, "/readme.txt");

        // Common files are keyed by name at the top level. Course files sit in a per-course table
        // stored under the course name.
        if(strCourseName==null) fd = (FileDescriptor)m_descriptors.get(strFileName);
        else 
        {
            Hashtable states = (Hashtable)m_descriptors.get(strCourseName);
            if(states!=null) fd = (FileDescriptor)states.get(strFileName);
        }

        if (fd == null)
        {
            fd = new FileDescriptor(strCourseName, strFileName);
            if(strCourseName==null)
                m_descriptors.put(strFileName, fd);
            else
            {
                Hashtable states = (Hashtable)m_descriptors.get(strCourseName);
                if(states==null)
                {
                    states = new Hashtable();
                    m_descriptors.put(strCourseName, states);
                }
                states.put(strFileName, fd);
            }
    
            // m_used_descriptors runs from least to most recently used. The check runs before the
            // new entry is added, so with a limit of 30 the 31st descriptor evicts the oldest and
            // at most 30 remain.
            if (m_used_descriptors.size() >= m_max_descriptors)
            {
                // if the number of descriptors overlaps, remove the first one.
                FileDescriptor first = (FileDescriptor)m_used_descriptors.elementAt(0);
                m_used_descriptors.removeElementAt(0);
                if(first.m_course==null)
                    m_descriptors.remove(first.m_path);
                else
                    ((Hashtable) m_descriptors.get(first.m_course)).remove(first.m_path);
            }
            
        }
        else
            m_used_descriptors.removeElement(fd);

        // make descriptor the last one in the list.
        m_used_descriptors.addElement(fd);
        fd.m_access_count++;

        return fd;
    }

    //********************************************************************************
	//*************************     Helping classes     ******************************
	//********************************************************************************

    /** This class contains information about opened file from application */
    private final class FileDescriptor 
	{
        /** Number of times this descriptor has been accessed */
		int             m_access_count = 0;
        /** Course name the file is connected to */
        String          m_course;
        /** relative path to the file */
        String          m_path;
        /** Full path of the file in the file system */
        String          m_full_path = null;
        /** Name of the .zip file that contains this file if any */
        String          m_zip_name = null;
        /** Handler of the zip file */
        ZipFile         m_zip_file = null;
        /** Entry descriptor for the file in the opened .zip archive  */
        ZipEntry        m_zip_entry = null;
        /** In case we open usual file, keep file descriptor for it */
		private File    file = null;

        private FileDescriptor(String course, String path)  
        { 
            m_course = course; m_path = path; 
        }

        /**
         * Only the plain File is dropped. Zip fields stay, so a descriptor served from an archive
         * keeps serving from it.
         */
        public void clear() { file = null; }

        public String getPath()  
        {
            // Resolved once and cached. It stays null when the file comes from a zip archive,
            // including one found through path_zip.
            if (m_full_path == null && m_zip_name == null)
                m_full_path = getPath(m_course, m_path);
            return m_full_path;
        }
        /**
         * Gets class File object connected with this file
         */
        public File getFile() 
		{
			// Lookup order is the resolved course path, then a zip archive beside it, then the
			// same relative path under the application directory. Names ending in .zip never go to
			// the archive step.
			if(file == null && m_zip_name==null)
			{
				// search the course paths first, then a .zip archive, then the application directory.
                String fileName = getPath();
                if (fileName == null) return null;
                file = getFile(fileName);
				if (file == null && !m_path.endsWith(".zip"))
				{
                    int index;
                    String base;
                    // Splits at the course name plus one separator. For ".../chem/lesson/a.htm"
                    // and course "chem", base is ".../chem/" and the rest is "lesson/a.htm".
                    if(m_course!=null && (index = fileName.indexOf(m_course)) !=-1)
                    {
                        index+=m_course.length();
                        base = fileName.substring(0, index+1);
                        fileName = fileName.substring(index+1);
                    }
                    else base = "";
                    
                    // Null here means the file is in an archive and the zip fields are set.
                    // Callers must test m_zip_name, not only the returned File.
                    if(isFileFromZip(base, fileName)) return null;

                    // get path for the same file in application directory
                    fileName = getPath(null, m_path);

                    file = getFile(fileName);
                }
			}
            return file;
		}
        public String getName()
        {
            // Called for its side effect of resolving the file before the name is chosen.
            getFile();
            return ((file==null) ? m_path : file.getPath());
        }
        /**
         * Returns default media type for a particular file
         */
        public String getMediaType()    
        {
            // Suffixes are matched case-sensitively. Unknown types give null.
            if(m_path.endsWith(".htm") || m_path.endsWith(".html"))
                return "text/html";

            if(m_path.endsWith(".css"))     return ("text/css");
            if(m_path.endsWith(".js"))     return ("application/x-javascript");
            if(m_path.endsWith(".gif"))     return("image/gif");
            if(m_path.endsWith(".jpg") || m_path.endsWith(".jpeg"))    return("image/jpeg");
            if(m_path.endsWith(".class"))   return("application/java-class");
            if(m_path.endsWith(".jar"))     return("application/java-archive");
            if(m_path.endsWith(".zip"))     return("application/zip-archive");
            if(m_path.endsWith(".pdf"))     return("application/pdf");
            if(m_path.endsWith(".xls"))     return("application/xls");
            if(m_path.endsWith(".pdb"))     return("chemical/x-pdb");
            if(m_path.endsWith(".swf"))     return("application/x-shockwave-flash");
            if(m_path.endsWith(".smil") || m_path.endsWith(".rm") || m_path.endsWith(".rpm") || m_path.endsWith(".ra"))
                return("audio/x-pn-realaudio");
            if(m_path.endsWith(".au"))      return("audio/basic");

            return (null);
        }

        private boolean isFileFromZip(String base, String path)
        {
            // check whether this file is from .zip archive!
            // file path can describe file or folder then file name can be in this folder
            if(path.length()==0) return false; // an ignore this case
            int sepIndex = path.lastIndexOf((int)'/');
            String zipPath, zipName;

            // "lesson/sub/a.htm" looks for entry "a.htm" in "lesson/sub.zip". "a.htm" or "/a.htm"
            // looks in "<course>.zip".
            if(sepIndex>0)
            {
                // check for .zip in this folder
                String folderPath = path.substring((path.charAt(0)=='/') ? 1 : 0, sepIndex);
                zipName = path.substring(sepIndex+1);
                zipPath = folderPath+".zip";
            }
            else
            {
                if(path.charAt(0)=='/') zipName = path.substring(1);
                else zipName = path;
                zipPath = m_course+".zip";
            }
            String fullZipPath = base+zipPath;

            File zipFile = getFile(fullZipPath);
            if(zipFile==null) return(false);

            try {
                // open full file path
                ZipFile zf = new ZipFile(zipFile);
                // check whether zip has such a file, then return ZipFile Entry
                m_zip_entry = zf.getEntry(zipName);
                // Without a matching entry the archive is closed. On success it stays open and is
                // held by this descriptor.
                if(m_zip_entry==null) { zf.close(); return(false); }
                
                Log.println("LOAD FILE "+path+" from ZIP");
            
                // connect to this zip file.
                m_zip_name  = fullZipPath;
                m_zip_file  = zf;
                return (true);
            }
            catch (IOException e)
            { 
                System.out.println("Error occured during opening file "+fullZipPath);
                return(false);
            }
        }

        /**
         * Prepares full path for the streamArg file 
         */
        private String getPath(String strCourseName, String strFileName)
        {
            if(strCourseName==null)
                return(m_appMediaBase+strFileName);

            CourseInfo info = (CourseInfo)m_courses.get(strCourseName);
            // first check if this file is in the special development path
            {
                String devPath = getParameter(strCourseName, "path_tool", null);
                String filePath = devPath+strFileName;
                // devPath may be null, which only makes filePath the text "null…". The null test
                // comes before any use.
                if(devPath!=null && getFile(filePath)!=null) return filePath;
            }
            // second check if this file is in the special update path
            {
                String devPath = getParameter(strCourseName, "path_update", null);
                String filePath = devPath+strFileName;
                if(devPath!=null && getFile(filePath)!=null) return filePath;
            }

            // check if this file is in the special zip file archive
            {
                String zipArchive = getParameter(strCourseName, "path_zip", null);
                if(zipArchive!=null)
                {
                    // path_zip is relative to m_workDir.
                    zipArchive = m_workDir + zipArchive;
                    // Null tells callers the file is served from the archive.
                    if(isFileFromZip(zipArchive, strFileName)) return (null);
                }
            }

            // search for other file paths in course 'ini' file definition
            {
                // Checks path1, path2 and so on, stopping at the first number with no entry.
                int count = 1;
                String devPath;
                do
                {
                    devPath = getParameter(strCourseName, "path"+count, null);
                    count++;
                    if(devPath!=null)
                    {
                        devPath = devPath+strFileName;
                        if(getFile(devPath)!=null) return devPath;
                    }
                }
                while(devPath!=null);
            }
            // build the path for the common course source.
            // otherwise build default file path
            return (info.getPath()+strFileName);
        }

        /** returns file by such a full file name. Shared by case */
        private File getFile(String fullFileName)
        {
            File file;
            // Tries the exact name, then the whole path lower-cased, directories included.
            File main_file = new File(fullFileName);
            
            if (main_file.exists()) file = main_file;
            else
            {
                // check case insensible names (Windows model)
                String lowName = fullFileName.toLowerCase();
                file = new File(lowName);
                if(!file.exists()) return null;
            }
            return(file);
        }
    }
    //**************************************************************************************
    //********************* Allocate internal message handlers *****************************
    //
	/** Special handler for request on file download from application */
	class  GetMediaFile implements iMessageHandler {
		iSimpleSession   m_session;
		GetMediaFile(iSimpleSession session) {m_session = session;}
          
        public  Object      processMessage(int msgId, Hashtable params)
		{
			iConnection		conn = (iConnection)params.get("connection"); 
			String file = (String)params.get("file");

            // Names with a parent-directory step are refused. The file parameter must be present.
            if(file.indexOf("../")>=0 || file.indexOf("..\\")>=0)
			{
                Log.println("File not found "+file);
				return null;
			}

            // Only the presence of nocache matters, not its value.
            boolean noCache = params.get("nocache")!=null;
            try {
			    conn.sendFile(m_session, true, file, noCache); 
			} catch(Exception err) { Log.print(err); }

			// Always null. Send failures are only logged.
			return null;
		}
	}	

	/** Special handler for request on file type or absolute file path (i.e., media path)  */
	class  GetMediaPath implements iMessageHandler, MessagesID {
		iSimpleSession   m_session;
		GetMediaPath(iSimpleSession session) {m_session = session;
            // Settings are read once, when the handler is created.
            m_bExternalData = ("1".equals( getParameter("kernel", "external_data") ));
            m_bHttpData = ("1".equals( getParameter("kernel", "http_data") ));
            m_strServlet = getParameter("kernel", "server_root");
		}

        // whether file:// references to files outside the server may be returned
        boolean m_bExternalData = false;
        // whether HTTP references to files may be returned
        boolean m_bHttpData = false;
        // servlet address used for file requests
        String  m_strServlet = null;

        public  Object      processMessage(int msgId, Hashtable params)
		{
            // A ':' path separator marks Unix-like systems, where canonical paths start with '/'.
            boolean slash = (File.pathSeparatorChar == ':'); 
			String path = null;
			String file = (String)params.get("parameter");
			if(file == null) file = "";
			String courseName = null;
            // Messages 301 and 311 always resolve against common application files. 303 and 313
            // use the session's course.
            if(msgId!=301
                && msgId!=311
                && m_session.getCourse() != null) {
					courseName = m_session.getCourse().getName();
			}
            
            CourseInfo info = (courseName==null) ? null : (CourseInfo)m_courses.get(courseName);
            
            String http = null;
			boolean bIssue = m_bExternalData && !(file.endsWith(".jar"))
                && file.indexOf("../")<0 && file.indexOf("..\\")<0;

            if(m_bHttpData)
            {
                if(file.endsWith(".rm") || file.endsWith(".smil"))
                {
                    // html server for different type of files is enabled.
                    if(courseName==null)
                        http = m_ifr.getString("paths", "httprs", null);
                    else
                        http = info.getHttprs();
                }
                // The general http base is the fallback when no real-media base applies.
                http = (http!=null) ? http : ((courseName==null) ? m_ifr.getString("paths", "http", null) : info.getHttp());
            }

            if(http!=null)
                path = http+file;
            else
            {
                if(bIssue)
                {
                    FileDescriptor fd = getFileDescriptor(courseName, file);
                    fd.getFile();
                    // Archive members have no file-system path, so they fall back to a servlet
                    // link.
                    if(fd.m_zip_name!=null) bIssue = false;
                    else
                    {                    
                        path = fd.getPath();
                        if(slash) 
                        {
                            try {
                                // The leading '/' is dropped: "/home/a" becomes "home/a".
                                path = (new File(path)).getCanonicalPath().substring(1);
                                // replace all %2f to %3a (':')
                                int spot = 0;
                                while((spot=path.indexOf("%2f", spot))>0)
                                    path = path.substring(0, spot)+"%3a"+path.substring(spot+3);
                            } catch (IOException e)  {}
                        }
                    }
                }
                if(!bIssue)
                {
                    String user = (m_session instanceof iSession) ? ((iSession)m_session).getUserProfile().getNick() : "global";
                    // 301 and 311 link to message 300, the file download handler. 303 and 313 link
                    // to message 3.
                    path = m_strServlet+"?sid="+user+"&msg="+((msgId!=311 && msgId!=301) ? "3" : "300")+"&file="+file;
                }
            }
			
            if(msgId==301 || msgId==303)
            {
                // Encode special chars
                StringBuffer result = new StringBuffer();
                char cc;
                for(int i=0; i<path.length(); i++)
                {
                    cc = path.charAt(i);
                    // For example a space becomes "%20". Hex is not padded, so a tab becomes "%9".
                    if(cc<=0x20 || cc=='\'' || cc=='"' || cc=='#') 
                    {
                        result.append('%').append(Integer.toHexString(cc));
                    } 
                    else result.append(cc);
                }
                path = result.toString();
            }

            if(bIssue) 
            {
                if(msgId!=301 && msgId!=303)
                {
                    String prefix = "file://"+(path.startsWith("\\") ? "/" : (path.startsWith("/") ? "" : "/"));
                    return(prefix+path);
                }
                return("file://"+(path.startsWith("/") ? "" : "/")+path);
            }
   
            // Non-file results are lower-cased whole, including the user nick and the file name in
            // the query.
            return(path.toLowerCase());
		}

	}

    //********************************************************************************
	//************************* Interface to global data     *************************
	//********************************************************************************
    /** 
      * A helping method for application kernel to be connected to the session 
      * @param session Session to connect internal message handlers
      */
    public void connectToSessionHelper(iSimpleSession session)
    {
        // Parameters are re-read on every connect. Courses are rescanned only for sessions that
        // are not iSession.
        initAppParameters();
        if(!(session instanceof iSession))
        {
            updateCourses();
        }

        // Allocate callback for getting downloadable file
		session.subscribeToMessage(300, new GetMediaFile(session));
		
        // Allocate callback for media paths
		GetMediaPath fun = new GetMediaPath(session);
		session.subscribeToMessage(301, fun);
		session.subscribeToMessage(303, fun);
		session.subscribeToMessage(311, fun);
		session.subscribeToMessage(313, fun);
    }

    /** Creates a new SAX XML reader; returns null on failure. */
    public XMLReader getXMLReader(iDataManager dm)
    {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            SAXParser sp = spf.newSAXParser();
            XMLReader xr = sp.getXMLReader();
            try {
                // external entities are not resolved
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            }
            catch (Exception ignored) {}
            return (xr);
        }
        catch (Exception err) { err.printStackTrace(); }
        // Any failure creating the parser prints the stack trace and returns null.
        return(null);
    }

}
