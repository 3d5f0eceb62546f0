/*
 * Keeps one user's session: numbered request messages arrive through doService and are passed to
 * handlers subscribed on the inherited message queue, and at most one course is open at a time. In
 * multi-user mode each new session registers with a shared watchdog thread that closes it after a
 * configured idle time, and every request refreshes its timestamp. init builds the state, content
 * generator, blocker and home page and subscribes the built-in handlers. closeCourse drops all
 * handlers and addin registrations, and then runs init again unless the whole session is closing.
 * doService stores each request's parameter table per thread, so deeper calls such as sendAlert on
 * that thread can reach it.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.contentgen.cContentGenerator;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class Session extends MessageQueue implements iSession, MessagesID {

    protected iUserProfile m_userProfile = null;
    protected iContentGenerator m_contentGenerator = null;
    protected Course m_course = null;
    protected cBlocker m_blocker = null;
    protected cHomePage m_homepage = null;
    protected SessionState m_state = null;
    /**
     * Maps an Integer message id to the addin Class that createObjectFromID instantiates;
     * m_id2components below uses the same keys, and both are emptied whenever a course closes.
     */
    private Hashtable m_id2classnames = new Hashtable();
    private Hashtable m_id2components = new Hashtable();
    protected String m_sessID = null;
    /**
     * Shared by every session and created by the first Session built in multi-user mode; it stays
     * null in the single-user version, where the watchdog is never used.
     */
    private static SessionWatchDog m_watchdog = null;
    protected String m_servlet_name = null;
    /**
     * Read once when the class loads, so every session in the process follows the same mode.
     */
    private static boolean m_bIsSingleUserVersion = iAppDataManager.get().isSingleUserVersion();
    private Locale       m_locale;
    /**
     * LOCK guards opens_count, the number of openCourse calls across all sessions that are
     * currently loading a course.
     */
    private static Boolean LOCK = new Boolean (true);
    private static  int   opens_count = 0;

    /**
     * Keyed by the serving Thread; holds the parameter table of the request that thread is
     * handling in doService, and is removed when the request ends.
     */
    Hashtable m_connections = new Hashtable();

    /**
     * Set by sendAlert and read by the GetAlertData handler, so alert text and buttons come from
     * the most recent alert of this session.
     */
    private AlertXML m_current_alert = null;

    /**
     * Watchdog registration happens before init, and init needs m_userProfile already assigned
     * because its first step binds the profile to this session.
     */
    public Session( iUserProfile userProfile, String sessID ) {
        if( !m_bIsSingleUserVersion ) {
            m_servlet_name = iAppDataManager.getCurrentName();
            if( m_watchdog == null )
                m_watchdog = new SessionWatchDog();
            m_watchdog.add( this );
        }

        m_locale    = Locale.getDefault();
        m_userProfile = userProfile;
        m_sessID = sessID;
        init();
    }

    /**
     * Rebuilds every per-session helper and re-subscribes the built-in handlers; closeCourse calls
     * it again after clearing handlers, so it must stay able to run more than once.
     */
    protected void init() {
        //Bind the user profile to this session
        m_userProfile.initForSession(this);

        m_state = new SessionState();
        m_state.setReadyState( SessionState.READYSTATE_UNINITIALIZED );

        //Set session behavior based on the "behavior"/"mode" INI param
        m_state.setBehavior( iAppDataManager.get().getParameter( "behavior", "mode" ) );

        m_state.setMode( 1 );
        iAppDataManager.get().connectToSession( this );

        //Create content generator
        m_contentGenerator = cContentGenerator.create( this );

        //Create the message blocker
        m_blocker = new cBlocker( this );

        //Create the homepage class - used to send generated HTML pages
        //by the system to the client's browser
        m_homepage = new cHomePage();
        m_homepage.connectToSession( this );

        subscribeToMessage( 10, new OpenCourse() );

        subscribeToMessage( 500, new IsBlocked() );

        subscribeToMessage( 5, new Logout() );

        subscribeToMessage( 3, new GetFile() );

        // One handler instance serves all four ids and switches on the id to return the alert text
        // or button 0, 1 or 2.
        GetAlertData  GetButtonsHandler = new GetAlertData();
        subscribeToMessage( 1616, GetButtonsHandler );
        subscribeToMessage( 1617, GetButtonsHandler );
        subscribeToMessage( 1618, GetButtonsHandler );
        subscribeToMessage( 1619, GetButtonsHandler );
    }

    /**
     * The redirect is root_for_login + server_root + "?sid=" + nick + redirect_after_login, e.g.
     * "", "srv", nick "u1" and "&msg=10" give "srv?sid=u1&msg=10"; the nick is used as the sid
     * value.
     */
    public void initAfterLogin( iConnection conn ) throws IOException {
        String rootFor_login = iAppDataManager.get().getParameter("kernel", "root_for_login", "");
        conn.sendRedirect( rootFor_login +
                           iAppDataManager.get().getParameter(  "kernel",  "server_root")+
                           "?sid=" +
                           m_userProfile.getNick() +
                           iAppDataManager.get().getParameter(  "kernel",  "redirect_after_login")
        );
    }

    public void closeCourse() {
        closeCourse(false);
    }

    /**
     * Message 9064 goes out while m_course is still set, so handlers can still see the course;
     * after that the handlers and addin maps are cleared. With a_close_all false, init
     * re-subscribes the built-in handlers even when no course was open.
     */
    private void closeCourse(boolean a_close_all) {

        if( m_course != null ) {
            //Notify the handlers before the course is closed
            sendMessage( 9064, null );
            m_course.close();
            m_course = null;
        }
        clearMessageHandlers();
        m_id2classnames.clear();
        m_id2components.clear();
        if (!a_close_all) {
            init();
        }

    }

    public void close() {
        // Passing true skips init, so a closed session keeps no handlers; it is then taken out of
        // the watchdog so it is not closed a second time.
        closeCourse(true);

        if( !m_bIsSingleUserVersion )
            m_watchdog.remove( this );
    }

    protected void logout( Hashtable hash_table ) {
        try {
            iConnection conn = (iConnection)hash_table.get("connection");

            // The session is closed before the redirect is sent; logout_htm is used, or login_htm
            // when it is not set. Any exception is only logged.
            iSessionManager.get().closeSession(this);

            String logout_page = iAppDataManager.get().getParameter( "kernel", "logout_htm" );
            if( logout_page == null )
                logout_page = iAppDataManager.get().getParameter("kernel", "login_htm");

            conn.sendRedirect( logout_page );
        }
        catch( Exception e ) {
            Log.print( e );
        }
    }

    /**
     * Ids are boxed into Integer keys, so later lookups match by value; registering the same id
     * again replaces both entries.
     */
    public void setClassForID( int id, Class addinClass, Component addinComponent ) {
        m_id2classnames.put( new Integer( id ), addinClass );
        m_id2components.put( new Integer( id ), addinComponent );
    }

    /**
     * Any failure (unknown id, instantiation error, or a class that is not a DataWrapper) is
     * rethrown as an IOException carrying the cause's message; an unknown id gives a
     * ClassNotFoundException with no message.
     */
    public DataWrapper createObjectFromID( int id ) throws IOException {
        try {
            java.lang.Class addin = (java.lang.Class)m_id2classnames.get(new Integer( id ) );
            if( addin == null )
                throw new java.lang.ClassNotFoundException();
            return (DataWrapper)addin.newInstance();
        }
        catch(Exception e ) {
            throw new IOException( e.getMessage() );
        }
    }

    /**
     * Returns null when the id was never registered or a course close has cleared the map.
     */
    public Component getComponentFromID( int id ) {
        return (Component)m_id2components.get( new Integer( id ) );
    }

    /**
     * Grants every course here; openCourse consults it before loading, so a subclass that
     * overrides it can deny access.
     */
    public boolean checkRights( String courseName ) {
        return true;
    }

    public Hashtable getExtendCourseInfo( String courseName ) {
        return new Hashtable();
    }
    /**
     * Splits the comma-separated "sel_courses" profile value, dropping empty parts and repeats
     * while keeping first-seen order: "a,,b,a" gives [a, b].
     */
    public Vector getSubscribedCourses() {

        Vector V = new Vector();
        // Get the subscribed courses
        String SubscribedCourses = (String)getUserProfile().getParameter("sel_courses");

        if(SubscribedCourses == null) return V;

        if(SubscribedCourses.equals("")) return V;

        // Create the vector with subscribed courses
        int ix;
        int pos = 0;
        while (pos >= 0) {
            ix = SubscribedCourses.indexOf(",", pos);
            String sa;
            if(ix >= 0) sa = SubscribedCourses.substring(pos, ix);
            else sa = SubscribedCourses.substring(pos, SubscribedCourses.length());
            if(sa.length() > 0){
                if (V.indexOf(sa) < 0) V.addElement(sa);
            }
            // On the last segment ix is -1, so pos becomes -1 and the loop ends.
            if(ix >= 0) pos = ix + 1;
            else pos = ix;
        }
        return V;
    }

    public void openCourse( Hashtable hash_table, String course, int report ) throws IOException {
        iConnection conn = (iConnection)hash_table.get("connection");
        String my_force = (String)hash_table.get("force");
        // A course is loaded only when none is open, a different name is asked for, or the table
        // has a "force" key with any value; otherwise the code goes straight to message 5001 and
        // the start-page handling.
        if (m_course == null || !m_course.getName().equals( course ) || (my_force != null)) {
            // A denied course shows an alert and returns normally, without throwing.
            if( !checkRights( course ) )    {
                m_homepage.sendAlert( "ACCESS_DENIED", course );
                Log.println("User have't rights to open " + course);
                return;
            }
            try {               // Make sure to decrement opens_count if an exception occurs.
                // The count is checked and incremented inside the same lock, so at most two course
                // loads run at once; wait(10000) re-checks every ten seconds even without a
                // notify, and interrupts are ignored.
                synchronized (LOCK) {	// Lock блокировочный объект
                    while (opens_count > 1) {
                        try {
                            Log.println( m_userProfile.getNick() + " waiting for open course.");
                            LOCK.wait (10000);
                        }	//тут уснем
                        catch (InterruptedException ie) {
                            // Do nothing
                        }

                    }
                    opens_count ++ ;
                }


                // Stored as the last course before the file check, so it is recorded even if
                // loading fails afterwards.
                m_userProfile.getPreferenses().setLastCourse(course);

                // When the course files are missing, an insert-CD alert is shown and the method
                // returns; the finally block still releases the slot.
                try { iAppDataManager.get().checkFile( course, "" ); }
                catch( IOException e ) {
                    m_homepage.SendAlertInsertCD( course );

                    Log.println("No disk !!! " + course);

                    return;
                }

                // closeCourse also runs init, so a fresh set of built-in handlers exists before
                // the new course opens and subscribes its own.
                closeCourse();        // Close the current course if any
                Log.println( m_userProfile.getNick() + " open course " + course );
                m_course = new Course(this, course );

                try {
                    m_course.open();

                    m_blocker.initForCourse();
                }
                catch( Exception e ) {
                    // A failed open resets m_course to null before rethrowing; the outer catch
                    // then turns it into an IOException naming the course.
                    closeCourse();
                    throw e;
                }
            }
            catch( Exception e ) {
                Log.printStackTrace(e);
                throw new IOException( "Can't init course " + course );
            }
            finally {
                // Runs on every exit path, including the early return, so opens_count goes back
                // down and one waiting opener is woken.
                synchronized (LOCK) {	// Lock блокировочный объект
                    opens_count -- ;
                    LOCK.notify();
                }
            }

            // Calendar.MONTH counts from zero, hence +1. With Date_Format "USA" (any case), day 5
            // of month 3 gives "3/5/Y", and otherwise "5/3/Y", with no zero padding.
            Calendar calendar = new GregorianCalendar();
            String Time = "";

            if( m_course.getDataManager().getParameter( "behavior", "Date_Format", "").equalsIgnoreCase("USA") )
                Time = Time + ( calendar.get(Calendar.MONTH)+1 ) + "/" + calendar.get(Calendar.DATE) + "/" + calendar.get(Calendar.YEAR);
            else
                Time = Time + calendar.get(Calendar.DATE) + "/" + (calendar.get(Calendar.MONTH)+1) + "/" + calendar.get(Calendar.YEAR);

            m_userProfile.setParameter( course + ".last_visited", Time );
            //Show course intro if any
            if( report == 0 &&
                m_course.getDataManager().getParameter( "content", "no_intro" ) == null &&
                m_course.getDataManager().getObjectParameter( "no_intro" ) == null ) {
                m_course.getDataManager().setParameter( "no_intro", "" );
                String redir = iAppDataManager.get().getParameter( "kernel", "server_root") +
                        "?sid=" + m_userProfile.getNick() + "&";

                String page = m_course.getDataManager().getParameter( "course", "intro_url", "msg=300&file=media/introduction/11.htm" );
                conn.sendRedirect( redir + page );
                report = -1;
            }
        }
        // If any handler answers message 5001 with a non-null result, that handler has taken over
        // the response and no start page is sent; m_started is set either way.
        boolean is_some_one = sendMessage( 5001, null ) != null;
        m_course.m_started = true;
        Log.println("After test monday");
        if( is_some_one ) return;

        // Show the main screen
        String startup = null;
        // Report 4 uses the ExtHtml page as the start page and falls into case 0; if ExtHtml is
        // not set, case 0 picks StartFrameset, then TopFrameset, or DebugTopFrameset when
        // debug_frameset is set. Cases 1–3 pass the top frameset to messages 9022, 9007 and 9006,
        // and other values send nothing.
        switch( report ) {
            case 4:
                // Use the course "ExtHtml" page as the start page
                startup = m_course.getDataManager().getParameter("navigation", "ExtHtml");
                // falls through
            case 0:
                // Show the course "frameset"
                String msg_address = iAppDataManager.get().getParameter("kernel", "server_root") +
                                    "?sid=" +
                                    m_userProfile.getNick() +
                                    "&" + "msg=3&course=" + this.getCourse().getName() + "&file=/";
                String add_address = "";
                if ( startup == null ) {
	                if (iAppDataManager.get().getParameter("kernel", "debug_frameset") == null) {
    	                add_address = m_course.getDataManager().getParameter("navigation", "StartFrameset");
        	            if (add_address == null)  add_address = m_course.getDataManager().getParameter( "navigation", "TopFrameset");
                	}
	                else
    	            	add_address = m_course.getDataManager().getParameter( "navigation", "DebugTopFrameset");
                }
                else
                	add_address = startup;

                startup = msg_address + add_address;
                conn.sendRedirect( startup );
                break;
            case 1:
                hash_table.put("frameset",    "top"  );
                sendMessage( 9022,  hash_table );
                break;
            case 2:
                hash_table.put("frameset",    "top"  );
                sendMessage( 9007,   hash_table );
                break;
            case 3:
                hash_table.put("frameset",    "top"  );
                sendMessage( 9006,  hash_table );
                break;
        }
    }

    public iUserProfile getUserProfile() {
        return m_userProfile;
    }

    public iContentGenerator getContentGenerator() {
        return m_contentGenerator;
    }

    public Course getCourse() {
        return m_course;
    }

    public cHomePage getHomePage() {
        return m_homepage;
    }

    public SessionState getState() {
        return m_state;
    }

    public boolean getBlocked() {
        return  m_blocker.getBlocked();
    }

    public void setBlocked( boolean b ) {
        m_blocker.setBlocked( b );
    }

    public void setLocale(Locale locale) {
        this.m_locale = locale;
    }

    public Locale getLocale() {
        return this.m_locale;
    }

    /**
     * Returns null when the given thread is not inside doService.
     */
    public Hashtable getParametersForConnection( Thread current_thread ) {
        return (Hashtable)m_connections.get( current_thread );
    }

    public void doService( Hashtable hash_table ) throws Exception {
        String msgs;
        Hashtable local_hashtbl = hash_table;
        // Must be registered before dispatch, because handlers on this thread, such as sendAlert,
        // read the table back through getParametersForConnection.
        m_connections.put( Thread.currentThread(), local_hashtbl );
        try {
            iConnection conn = (iConnection)hash_table.get("connection");
            // A missing or non-numeric "msg" throws here, and the finally block still removes the
            // thread's entry.
            int msg = Integer.parseInt( (String)hash_table.get("msg") );

            //Updates the watchdog timestamp
            if( !m_bIsSingleUserVersion )
                m_watchdog.alive( this );

            // A blocked message is answered with the test-blocked page through message 300 instead
            // of its own handler.
            if( m_blocker.checkMessage( msg ) )  {   // Message enabled
                if(msg == 12)       // Group message
                    msgs = (String)doGroupMessage(hash_table);
                else
                    msgs = (msg != 3)? (String)sendMessage( msg , hash_table) : (String)sendMessage( msg , hash_table);
            }
            else {
                //Show test blocked page
                hash_table.put( "file", "/media/html/test_blocked.htm" );
                sendMessage( 300, hash_table );
                return;
            }

            // A non-null String result is taken as a file name and served through message 3,
            // together with the open course's name when there is one.
            if (msgs != null) {
                hash_table.put("file", msgs);
                if (getCourse() != null)
                    hash_table.put("course", getCourse().getName());
                sendMessage( 3, hash_table );
            }
        }
        catch( Exception e ) {
            throw e;
        } finally {
            m_connections.remove( Thread.currentThread() );
        }
    }

    // Example query: "msg1=10&msg2=11"
    protected Object doGroupMessage( Hashtable hash_table ) {
        String msgs;
        Object ret = null;

        msgs = (String)hash_table.get("msg1");
        int ind = 1;
        while(true){
            if(msgs == null) break;

            try {
                int msg = Integer.parseInt( msgs );
                Object msgs1 = sendMessage( msg , hash_table );
                if( msgs1 != null )
                    ret = msgs1;
            }
            catch( NumberFormatException nfe){
                Log.println("Invalid number message in group message");
                break;
            }
            msgs = "msg" +Integer.toString(++ind);
            msgs =(String) hash_table.get(msgs);
        }
        return ret;
    }

    //Shows the alert page built from the given XML message file.
    public Object sendAlert( String title, String msgFile, String params ) {
        if( title != null && msgFile != null )
            try {
                Object out = null;
                InputStream in;
                if( m_course == null )
                    in = iAppDataManager.get().getFile( msgFile );
                else
                    in = getCourse().getDataManager().getFile( msgFile );

                if( in != null ) {
                    m_current_alert = new AlertXML();
                    m_current_alert.init( this, title, in, params );

                    String alertFileName = m_current_alert.getFilename(); //first check xml file file param
                    if( alertFileName == null ) {                         //else generate filename from button count
                        int numButtons = m_current_alert.getNumButtons();
                        if( numButtons <= 3 && numButtons >= 1 )
                            alertFileName = "xmlalert" + numButtons + ".htm";
                        else
                            return null;
                    }

                    Hashtable hash_table = getParametersForConnection( Thread.currentThread() );
                    hash_table.put( "file", "media/alert/" + alertFileName );
                    if( m_course == null )
                        sendMessage( 300, hash_table );
                    else
                        sendMessage( 7007, hash_table );
                }
            }
            catch( IOException localIOException )   {
                Log.print( localIOException );
            }
        return null;
    }

    class GetAlertData implements iMessageHandler    {
        public Object processMessage( int msg, Hashtable hash_table )   {
            // Without an alert built by sendAlert, every alert message gets the error marker
            // string.
            if( m_current_alert == null )
                return "#Alert ERROR!#";
            switch( msg )   {
                case 1616:       return m_current_alert.getText();
                case 1617:       return m_current_alert.getMsgButton( 0 );
                case 1618:       return m_current_alert.getMsgButton( 1 );
                case 1619:       return m_current_alert.getMsgButton( 2 );
            }
            return "#Unknown alert message#";
        }
    }

    /**
     * Maps each session to its last activity Date; add overwrites the entry, which is how alive
     * refreshes it. The check runs every 30 seconds, so an idle session can last up to the timeout
     * plus 30 seconds.
     */
    static private class SessionWatchDog implements Runnable {
        private Hashtable m_sessions = new Hashtable();
        private long m_timeout = 180*1000;  // По умолчанию 3 минуты

        SessionWatchDog() {
            // autologoff is given in seconds, e.g. "600" becomes 600000 ms; a non-numeric value
            // makes this constructor throw.
            m_timeout = 1000 * Integer.parseInt( iAppDataManager.get().getParameter( "kernel", "autologoff", "180" ) );
            Thread thread = new Thread( this, "SessionWatchDog" );
            thread.start();
        }

        public void add( iSession s ) {
            synchronized( m_sessions ) {
                m_sessions.put( s, new Date() );
            }
        }

        public void remove( iSession s ) {
            synchronized( m_sessions ) {
                m_sessions.remove( s );
            }
        }

        public void alive( iSession s ) {
            add(s);
        }

        public void run() {
            while( true ) {
                try {
                    Thread.sleep( 30*1000 );
                    synchronized( m_sessions ) {
                        long now = System.currentTimeMillis();
                        for( Enumeration e = m_sessions.keys(); e.hasMoreElements(); ) {
                            iSession s = (iSession)e.nextElement();
                            if (now - ((Date)m_sessions.get( s )).getTime() > m_timeout ) {
                                // The servlet name saved when the session was created is
                                // registered for this thread around closeSession, then removed
                                // again.
                                iAppDataManager.addThread( ((Session)s).m_servlet_name );
                                iSessionManager.get().closeSession( s );
                                iAppDataManager.removeThread();
                            }
                        }
                    }
                }
                catch( Exception e ) {
                    //ignore any error so the watchdog thread keeps running
                }
            }
        }
    }

    class IsBlocked implements iMessageHandler {
        public Object processMessage( int msg, Hashtable hash_table ){
            // Answers message 500 with "1" when blocked and "0" otherwise.
            return m_blocker.getBlocked()?"1":"0";
        }
    }

    class OpenCourse implements iMessageHandler {
        public Object processMessage( int msg, Hashtable hash_table ) {
            // With no "course" parameter, the last course from the user's preferences is reopened,
            // and a missing report counts as 0.
            String course = (String)hash_table.get( "course" );
            if( course == null )
                course = m_userProfile.getPreferenses().getLastCourse();

            String report = (String)hash_table.get( "report" );
            int i_report = 0;
            if( report != null )
                i_report = Integer.parseInt(report);

            // Errors are only logged and null is returned, so doService serves no file for this
            // request.
            try {
                openCourse( hash_table, course, i_report );
            }
            catch( Exception e )    {
                Log.print( e );
            }
            return null;
        }
    }

    class Logout implements iMessageHandler {
        public Object processMessage( int msg, Hashtable hash_table ) {
            logout(hash_table);
            return null;
        }
    }

    class GetFile implements iMessageHandler {
        public Object processMessage( int msg, Hashtable hash_table ) {
            // Only reacts when no course is open, by showing a file-not-found alert; with a course
            // open it does nothing and returns null.
            if( getCourse() == null ) {
                m_homepage.sendAlert( "FILE_NOT_FOUND" );
            }
            return null;
        }
    }
}
