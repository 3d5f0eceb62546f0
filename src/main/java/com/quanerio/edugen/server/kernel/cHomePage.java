/*
 * Handles the home page and course selection for one user session, with connectToSession
 * registering a handler object per message number. Most handlers read or update the
 * comma-separated "sel_courses" and "inst_courses" user profile entries. They then either forward
 * the same parameter table to another message or redirect the client to one through sendMsgAnswer;
 * the Gen and Get handlers instead return markup or strings built from the installed and
 * subscribed course lists. m_strServlet and every subscription are set in connectToSession, so no
 * handler can run before it. GetHomeBody fills per-course fields that its nested GetHomeBodyParts
 * hands back while each course template is parsed.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;

import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class cHomePage extends Component
    implements MessagesID
{
    /**
     * Server root URL read in connectToSession and prefixed to every image and message link built
     * here; string concatenation would embed the text "null" if it were used before that call.
     */
    String m_strServlet = null;

    /**
     * Active course awaiting a confirmed removal: SelectCoursesRemove stores it after raising the
     * alert, clears it once the course is removed, and ShowCourses clears it whenever the course
     * list is shown.
     */
    protected String m_course_for_remove = null;

    /**
     * Handler for 6010: opens the home page file, taking a different forwarding path depending on
     * whether a course is open.
     */
    class ShowHome
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            // Refreshes the stored installed list so it matches the data manager before the page
            // renders.
            m_session.getUserProfile().setParameter("inst_courses", getInstalledCourses());
            hashtable.put("nocontent", "1");
            hashtable.put("file", iAppDataManager.get().getParameter("kernel", "home_htm"));
            // With an open course the table goes to 9064 and then 7007; without one only 300
            // receives it, with the same "file" and "nocontent" entries in both cases.
            if(m_session.getCourse() != null)
            {
                sendMessage(9064, hashtable);
                sendMessage(7007, hashtable);
            } else
            {
                sendMessage(300, hashtable);
            }
            return null;
        }

        ShowHome()
        {
        }
    }


    /**
     * Handler for 1615; identical to ShowHome except that with an open course it forwards to 7014
     * instead of 7007.
     */
    class ShowHomeFromAlert
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            m_session.getUserProfile().setParameter("inst_courses", getInstalledCourses());
            hashtable.put("nocontent", "1");
            hashtable.put("file", iAppDataManager.get().getParameter("kernel", "home_htm"));
            if(m_session.getCourse() != null)
            {
                sendMessage(9064, hashtable);
                sendMessage(7014, hashtable);
            } else
            {
                sendMessage(300, hashtable);
            }
            return null;
        }

        ShowHomeFromAlert()
        {
        }
    }


    /**
     * Handler for 5113 that changes the session locale from the request's "language", "country"
     * and "variant" values.
     */
    class SetLocale
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            try
            {
                // Locale's constructor throws NullPointerException when any of the three values is
                // missing; that is logged here and the previous locale stays in effect.
                m_session.setLocale(new Locale((String)hashtable.get("language"), (String)hashtable.get("country"), (String)hashtable.get("variant")));
            }
            catch(Exception exception)
            {
                Log.println("ERROR!!! HomePage.SetLocale::processMessage() : " + exception.getMessage());
            }
            // Sent even after a failure, so the client always gets the fixed acknowledgement
            // string.
            sendAnyAnswer(hashtable);
            return null;
        }

        SetLocale()
        {
        }
    }


    /**
     * Handler for 1100: stores the raw "courses" value as sel_courses, unchecked, and redirects to
     * 1111, whose SessionStart handler drops entries that are not installed.
     */
    class SelectCourses
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            String s = (String)hashtable.get("courses");
            m_session.getUserProfile().setParameter("sel_courses", s);
            sendMsgAnswer(1111, hashtable);
            return null;
        }

        SelectCourses()
        {
        }
    }


    /**
     * Handler for 1104: link markup for the subscribed courses, numbered from 100 so their indexes
     * never collide with the installed list, which starts at 0.
     */
    class GenSelectedCourses
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            return genHtmlForCourses(m_session.getSubscribedCourses(), 100);
        }

        GenSelectedCourses()
        {
        }
    }


    /**
     * Handler for 1103: link markup for the installed courses in sorted order, numbered from 0.
     */
    class GenInstalledCourses
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            return genHtmlForCourses(getCoursesVector(getInstalledCourses()), 0);
        }

        GenInstalledCourses()
        {
        }
    }


    class GetSelectedCourses
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            return "";
        }

        GetSelectedCourses()
        {
        }
    }


    /**
     * Handler for 1101: returns the comma-terminated installed list, e.g. "bio,math,".
     */
    class GetInstalledCourses
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            return getInstalledCourses();
        }

        GetInstalledCourses()
        {
        }
    }


    /**
     * Handler for 1011: the open course's name, or an empty string when no course is open.
     */
    class GetActiveCourse
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            Course course = m_session.getCourse();
            if(course == null)
                return "";
            else
                return course.getName();
        }

        GetActiveCourse()
        {
        }
    }


    /**
     * Handler for 1109: markup for the open course, or an empty string when none is open.
     */
    class GenActiveCourse
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            Course course;
            java.io.File s;
            course = m_session.getCourse();
            if(course == null)
                return "";
            try
            {
                // Any failure to load or parse the template falls through to the inline table
                // below.
                s = iAppDataManager.get().getFile(null, "/media/home/active_course.htm");
                return m_session.getContentGenerator().parse(s);
            }
            catch(Exception exception) {
	            // Built-in markup used when the active course template cannot be loaded
	            String s2 = m_strServlet + "?sid=global&msg=300&file=media/graphics/home/" + course.getName() + ".gif";
	            // Display name comes from the course's "name" setting, defaulting to the course
	            // name itself.
	            String s4 = iAppDataManager.get().getParameter(course.getName(), "name", course.getName());
	            String s5 = "<TR>\r\n";
	            s5 = s5 + "\t<TD COLSPAN=\"2\">\r\n";
	            s5 = s5 + "\t\t<TABLE CELLPADDING=\"0\" CELLSPACING=\"0\" BORDER=\"0\">\r\n";
	            s5 = s5 + "\t\t\t<TR>\r\n";
	            s5 = s5 + "\t\t\t\t<TD COLSPAN=\"4\"><img src=\"" + m_strServlet + "?sid=global&msg=300&file=/media/graphics/pixel.gif\" width=\"1\" height=\"15\" border=\"0\"></TD>\r\n";
	            s5 = s5 + "\t\t\t</TR>\r\n";
	            s5 = s5 + "\t\t\t<TR>\r\n";
	            s5 = s5 + "\t\t\t\t<TD align=\"center\" width=\"7%\"></TD>\r\n";
	            s5 = s5 + "\t\t\t\t<TD align=\"center\" width=\"16%\"><img border=\"0\" src=\"" + s2 + "\"></TD>\r\n";
	            s5 = s5 + "\t\t\t\t<TD align=\"center\" width=\"61%\" class=\"title2\">" + s4 + "</TD>\r\n";
	            s5 = s5 + "\t\t\t\t<TD align=\"center\" width=\"30%\"></TD>\r\n";
	            s5 = s5 + "\t\t\t</TR>\r\n";
	            s5 = s5 + "\t\t</TABLE>\t\r\n";
	            s5 = s5 + "\t</TD>\r\n";
	            s5 = s5 + "</TR>\r\n";
	            return s5;
            }
        }

        GenActiveCourse()
        {
        }
    }


    /**
     * Handler for 1111: reconciles the subscription list with the installed courses and chooses
     * between the home page and the course list.
     */
    class SessionStart
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            // Installed names come back sorted and without duplicates from getCoursesVector.
            Vector vector = getCoursesVector(getInstalledCourses());
            Vector vector1 = m_session.getSubscribedCourses();
            // read before updateSelectedCourses refreshes it
            Object s_s2 = m_session.getUserProfile().getParameter("inst_courses");
            try
            {
                // Drop subscribed courses that are no longer installed
                Vector vector2 = new Vector();
                for(Enumeration enumeration = vector1.elements(); enumeration.hasMoreElements();)
                {
                    String s = (String)enumeration.nextElement();
                    if(vector.indexOf(s) < 0)
                        vector2.addElement(s);
                }

                for(Enumeration enumeration2 = vector2.elements(); enumeration2.hasMoreElements();)
                    vector1.removeElement(enumeration2.nextElement());

                updateSelectedCourses(vector1);
            }
            catch(Exception exception)
            {
                Log.println("Error in checking courses !!!");
            }
            // With subscriptions left, a changed installed list (including a previously stored
            // value of null, since equals then returns false) redirects to the course list (6011);
            // otherwise the request goes straight to the home page (6010).
            if(vector1.size() > 0)
            {
                String s_s1 = getInstalledCourses();
                if(!s_s1.equals(s_s2))
                {
                    m_session.getUserProfile().setParameter("inst_courses", getInstalledCourses());
                    sendMsgAnswer(6011, hashtable);
                } else
                {
                    hashtable.put("nocontent", "1");
                    sendMessage(6010, hashtable);
                }
            } else
            {
                // With no subscriptions, a single installed course, or "allinstalledtohome" set to
                // "1", subscribes to all installed courses and goes home; otherwise the user is
                // sent to the course list to pick courses.
                String s_s3 = iAppDataManager.get().getParameter("kernel", "allinstalledtohome");
                if(vector.size() == 1 || "1".equals(s_s3))
                {
                    updateSelectedCourses(vector);
                    hashtable.put("nocontent", "1");
                    sendMessage(6010, hashtable);
                } else
                {
                    sendMsgAnswer(6011, hashtable);
                }
            }
            return null;
        }

        SessionStart()
        {
        }
    }


    /**
     * Handler for 1110: builds the home page body by parsing one template per subscribed course
     * and concatenating the results in subscription order.
     */
    class GetHomeBody
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            try
            {
                // Null when no course is open, so no row uses the disabled template in that case.
                String s = m_session.getCourse() != null ? m_session.getCourse().getName() : null;
                Vector vector = m_session.getSubscribedCourses();
                iUserProfile iuserprofile = m_session.getUserProfile();
                StringBuffer stringbuffer = new StringBuffer();
                iAppDataManager iappdatamanager = iAppDataManager.get();
                // Placeholder texts shown for plan fields that were never filled in and for
                // courses never opened.
                String s3 = iappdatamanager.getParameter("kernel", "not_selected", "not selected");
                String s4 = iappdatamanager.getParameter("kernel", "not_visited", "not visited");
                Enumeration enumeration = vector.elements();
                while(enumeration.hasMoreElements()) 
                {
                    // Each value below is stored in a field rather than a local, because
                    // GetHomeBodyParts reads these fields while the template for this course is
                    // being parsed; they must all be set before the parse call.
                    course = (String)enumeration.nextElement();
                    course_name = iappdatamanager.getCourseInfo(course).getTitle();
                    // Home name defaults to the course title from its course info.
                    course_homename = iappdatamanager.getParameter(course, "homename", course_name);
                    // The four report values default to "0"; they are read from the report_OTTS,
                    // report_OPTS, report_ORPR and report_ORPF entries respectively.
                    vOTTS = (String)iuserprofile.getParameter(course + ".report_OTTS");
                    if(vOTTS == null)
                        vOTTS = "0";
                    vOPTS = (String)iuserprofile.getParameter(course + ".report_OPTS");
                    if(vOPTS == null)
                        vOPTS = "0";
                    vRPPI = (String)iuserprofile.getParameter(course + ".report_ORPR");
                    if(vRPPI == null)
                        vRPPI = "0";
                    vFCPI = (String)iuserprofile.getParameter(course + ".report_ORPF");
                    if(vFCPI == null)
                        vFCPI = "0";
                    hours_to_learn = (String)iuserprofile.getParameter(course + ".hours_to_learn");
                    // A null or empty value takes the "not selected" text; the same rule applies
                    // to the four fields after it.
                    if(hours_to_learn == null || hours_to_learn.equals(""))
                        hours_to_learn = s3;
                    exam_date = (String)iuserprofile.getParameter(course + ".exam_date");
                    if(exam_date == null || exam_date.equals(""))
                        exam_date = s3;
                    revision_plan = (String)iuserprofile.getParameter(course + ".revision_plan");
                    if(revision_plan == null || revision_plan.equals(""))
                        revision_plan = s3;
                    level = (String)iuserprofile.getParameter(course + ".level");
                    if(level == null || level.equals(""))
                        level = s3;
                    exam_board = (String)iuserprofile.getParameter(course + ".exam_board");
                    if(exam_board == null || exam_board.equals(""))
                        exam_board = s3;
                    last_visited = null;
                    // Any exception while reading last_visited is ignored, leaving the "not
                    // visited" text.
                    try
                    {
                        last_visited = (String)iuserprofile.getParameter(course + ".last_visited");
                    }
                    catch(Exception exception) { }
                    if(last_visited == null)
                        last_visited = s4;
                    // The open course is rendered from disable.htm and every other subscribed
                    // course from one_course.htm.
                    String s5 = course.equals(s) ? "disable.htm" : "one_course.htm";
                    stringbuffer.append(m_session.getContentGenerator().parse(iappdatamanager.getFile(null, "/media/home/" + s5)));
                }
                return stringbuffer.toString();
            }
            catch(IOException ioexception)
            {
                // On a read failure the exception message is returned as the page body in place of
                // the markup.
                return ioexception.getMessage();
            }
        }

        String course;
        String course_name;
        String course_homename;
        String vOTTS;
        String vOPTS;
        String vRPPI;
        String vFCPI;
        String hours_to_learn;
        String exam_date;
        String revision_plan;
        String level;
        String exam_board;
        String last_visited;

        GetHomeBody()
        {
            course = null;
            course_name = null;
            course_homename = null;
            vOTTS = null;
            vOPTS = null;
            vRPPI = null;
            vFCPI = null;
            hours_to_learn = null;
            exam_date = null;
            revision_plan = null;
            level = null;
            exam_board = null;
            last_visited = null;
            // One shared GetHomeBodyParts instance answers all fourteen ids from 1120 through
            // 1133, each mapped to one of this handler's fields.
            GetHomeBodyParts gethomebodyparts = new GetHomeBodyParts();
            cHomePage.this.m_session.subscribeToMessage(1120, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1128, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1133, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1121, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1122, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1123, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1124, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1125, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1126, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1127, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1129, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1130, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1131, gethomebodyparts);
            cHomePage.this.m_session.subscribeToMessage(1132, gethomebodyparts);
        }

        // Supplies the values of the course currently being rendered by GetHomeBody
        class GetHomeBodyParts
            implements iMessageHandler
        {

            /**
             * Returns the value held for the course GetHomeBody is rendering at the moment, or
             * null before the first course has been processed.
             */
            public Object processMessage(int i, Hashtable hashtable)
            {
                switch(i)
                {
                case 1120:
                    return course;

                // Image file name for the course, e.g. "bio" gives "bio.gif".
                case 1121:
                    return course + ".gif";

                case 1122:
                    return hours_to_learn;

                case 1123:
                    return exam_date;

                case 1124:
                    return last_visited;

                case 1125:
                    return revision_plan;

                case 1126:
                    return level;

                case 1127:
                    return exam_board;

                case 1128: 
                    return course_name;

                case 1129:
                    return vOTTS;

                case 1130:
                    return vOPTS;

                case 1131:
                    return vRPPI;

                case 1132:
                    return vFCPI;

                case 1133:
                    return course_homename;
                }
                // Ids other than the fourteen registered ones produce null.
                return null;
            }

            GetHomeBodyParts()
            {
            }
        }

    }


    /**
     * Handler for 1107: script lines for the installed courses from index 0 followed by the
     * subscribed courses from index 100, matching the indexes used by the link markup handlers.
     */
    class GenCoursesArray
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            String s = "";
            s = s + genHtmlArray(getCoursesVector(getInstalledCourses()), 0);
            s = s + genHtmlArray(m_session.getSubscribedCourses(), 100);
            return s;
        }

        GenCoursesArray()
        {
        }
    }


    /**
     * Handler for 1108: resets the subscriptions to just the open course, or to none when no
     * course is open, so the open course is never unsubscribed here; then redirects to the course
     * list.
     */
    class SelectCoursesRemoveAll
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            Vector vector = new Vector();
            if(m_session.getCourse() != null)
                vector.addElement(m_session.getCourse().getName());
            updateSelectedCourses(vector);
            sendMsgAnswer(6011, hashtable);
            return null;
        }

        SelectCoursesRemoveAll()
        {
        }
    }


    /**
     * Handler for 1106: removes one subscribed course, asking for confirmation first when it is
     * the open course.
     */
    class SelectCoursesRemove
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            String s;
            Vector vector;
            vector = m_session.getSubscribedCourses();
            s = (String)hashtable.get("course");
            // A request without "course" acts on the course awaiting confirmation, which is how
            // the second, confirming call names its target.
            if(s == null)
                s = m_course_for_remove;
            // First request for the open course: raise the alert, remember the course and return
            // without redirecting. Example: open course "bio", request course=bio gives the alert
            // and stores "bio"; a following request with no "course" gives "bio" again, and
            // because a course is now pending it closes and removes it.
            if(m_course_for_remove == null && m_session.getCourse() != null && m_session.getCourse().getName().equals(s))
            {
                sendAlert("REMOVE_ACTIVE_COURSE");
                m_course_for_remove = s;
            } else
            {
                if(vector.indexOf(s) >= 0)
                {
                    // The open course is closed before it leaves the subscription list.
                    if(m_session.getCourse() != null && m_session.getCourse().getName().equals(s))
                        m_session.closeCourse();
                    vector.removeElement(s);
                    m_course_for_remove = null;
                }
                // Persisted and redirected even when the course was not subscribed, so the client
                // still sees the list again.
                updateSelectedCourses(vector);
                sendMsgAnswer(6011, hashtable);
            }
            return null;
        }

        SelectCoursesRemove()
        {
        }
    }


    /**
     * Handler for 6011: shows the course selection page and drops any pending removal.
     */
    class ShowCourses
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            m_course_for_remove = null;
            hashtable.put("file", "/media/html/cs.htm");
            // Same routing as ShowHome (7007 with an open course, 300 without) but without setting
            // "nocontent".
            if(m_session.getCourse() != null)
                sendMessage(7007, hashtable);
            else
                sendMessage(300, hashtable);
            return null;
        }

        ShowCourses()
        {
        }
    }


    /**
     * Handler for 1105: subscribes to one course.
     */
    class SelectCoursesAdd
        implements iMessageHandler
    {

        public Object processMessage(int i, Hashtable hashtable)
        {
            Vector vector = m_session.getSubscribedCourses();
            String s = (String)hashtable.get("course");
            // Only a course that is installed and not yet subscribed is added, so duplicates and
            // unknown names are ignored.
            if(vector.indexOf(s) < 0 && getCoursesVector(getInstalledCourses()).indexOf(s) >= 0)
            {
                vector.addElement(s);
                iUserProfile iuserprofile = m_session.getUserProfile();
                // A newly added course starts fresh: the ten per-course profile entries are
                // cleared and the user's stored course file is deleted.
                iuserprofile.setParameter(s + ".report_OTTS", null);
                iuserprofile.setParameter(s + ".report_OPTS", null);
                iuserprofile.setParameter(s + ".report_ORPR", null);
                iuserprofile.setParameter(s + ".report_ORPF", null);
                iuserprofile.setParameter(s + ".hours_to_learn", null);
                iuserprofile.setParameter(s + ".exam_date", null);
                iuserprofile.setParameter(s + ".revision_plan", null);
                iuserprofile.setParameter(s + ".level", null);
                iuserprofile.setParameter(s + ".exam_board", null);
                iuserprofile.setParameter(s + ".last_visited", null);
                iAppDataManager.get().removeFile("users/" + iuserprofile.getNick() + "/" + s + ".edugen");
            }
            // Saved and redirected to the course list whether or not anything was added.
            updateSelectedCourses(vector);
            sendMsgAnswer(6011, hashtable);
            return null;
        }

        SelectCoursesAdd()
        {
        }
    }


    /**
     * Handler for 1113: passes the component captured at construction to the static processDemo.
     */
    class DemoSessionStart
        implements iMessageHandler
    {

        public Object processMessage(int messageId, Hashtable params)
        {
            processDemo(m_HP, messageId, params);
            return null;
        }

        protected cHomePage m_HP;

        DemoSessionStart(cHomePage cHomePage)
        {
            m_HP = cHomePage;
        }
    }


    /**
     * Connects the component to a session and registers a new handler object for each message it
     * serves.
     */
    public void connectToSession(iSession isession)
    {
        // Runs before the subscriptions below, which all go through m_session.
        super.connectToSession(isession);
        m_strServlet = iAppDataManager.get().getParameter("kernel", "server_root");
        m_session.subscribeToMessage(1011, new GetActiveCourse());
        m_session.subscribeToMessage(6011, new ShowCourses());
        m_session.subscribeToMessage(6010, new ShowHome());
        m_session.subscribeToMessage(1615, new ShowHomeFromAlert());
        m_session.subscribeToMessage(1100, new SelectCourses());
        m_session.subscribeToMessage(1105, new SelectCoursesAdd());
        m_session.subscribeToMessage(1106, new SelectCoursesRemove());
        m_session.subscribeToMessage(1102, new GetSelectedCourses());
        m_session.subscribeToMessage(1101, new GetInstalledCourses());
        m_session.subscribeToMessage(1104, new GenSelectedCourses());
        m_session.subscribeToMessage(1103, new GenInstalledCourses());
        m_session.subscribeToMessage(1107, new GenCoursesArray());
        m_session.subscribeToMessage(1111, new SessionStart());
        m_session.subscribeToMessage(1110, new GetHomeBody());
        m_session.subscribeToMessage(1108, new SelectCoursesRemoveAll());
        m_session.subscribeToMessage(1109, new GenActiveCourse());
        m_session.subscribeToMessage(5113, new SetLocale());
        m_session.subscribeToMessage(1113, new DemoSessionStart(this));
        // The "home_alerts" setting is preferred, with "home_alert" used only when the first is
        // null.
        String s = iAppDataManager.get().getParameter("kernel", "home_alerts");
        if(s == null)
            s = iAppDataManager.get().getParameter("kernel", "home_alert");
        setAlertDescriptor(s);
		// The home generator is optional and is attached only when present
		try {
			// Loads the optional generator by name, builds it with its no-argument constructor and
			// calls its connectToSession(iSession) by reflection; any Throwable along the way is
			// only logged, so the page works without it.
			Class generatorClass = Class.forName("com.quanerio.edugen.server.kernel.home.HomeGenerator");
			Object generator = generatorClass.newInstance();
			// The iSession class object is looked up once and cached in sessionClass.
			Class paramTypes[] = {
				sessionClass == null ? (sessionClass = classForName("com.quanerio.edugen.server.kernel.iSession")) : sessionClass
			};
			Object args[] = {
				isession
			};
			Method connectMethod = generatorClass.getMethod("connectToSession", paramTypes);
			connectMethod.invoke(generator, args);
		} catch(Throwable throwable) {
			Log.println("Home generator not found.");
		}
    }

    /**
     * Joins the data manager's course names in the order it enumerates them, each followed by a
     * comma, e.g. "math,bio,"; returns an empty string when none are installed.
     */
    String getInstalledCourses()
    {
        StringBuffer stringbuffer = new StringBuffer();
        iAppDataManager iappdatamanager = iAppDataManager.get();
        Enumeration enumeration = iappdatamanager.getCourses();
        while(enumeration.hasMoreElements()) 
        {
            CourseInfo courseinfo = (CourseInfo)enumeration.nextElement();
            stringbuffer.append(courseinfo.getName());
            stringbuffer.append(',');
        }
        return stringbuffer.toString();
    }

    /**
     * Splits a comma-separated list, dropping empty pieces and repeated names, and sorts the
     * result with String.compareTo (case-sensitive). Null or "" gives an empty vector. Example:
     * "b,a,,b," yields pieces "b", "a", "", "b", "" and returns [a, b].
     */
    Vector getCoursesVector(String s)
    {
        Vector vector = new Vector();
        String s2 = s;
        if(s2 != null && !s2.equals(""))
        {
            String s3 = s2;
            int i = 0;
            int j = 0;
            while(i >= 0) 
            {
                j = s3.indexOf(",", i);
                String s4 = s3.substring(i, j >= 0 ? j : s3.length());
                if(s4.length() > 0 && vector.indexOf(s4) < 0)
                    vector.addElement(s4);
                // After the last piece j is -1, so i becomes -1 and the loop ends.
                i = j >= 0 ? j + 1 : j;
            }
        }
        int k = vector.size();
        // Pairwise swap sort: after each outer pass, position l holds the smallest of the
        // remaining names.
        if(k > 1)
            for(int l = 0; l < k - 1; l++)
            {
                for(int i1 = l + 1; i1 < k; i1++)
                {
                    String s5 = vector.elementAt(l).toString();
                    String s6 = vector.elementAt(i1).toString();
                    if(s5.compareTo(s6) > 0)
                    {
                        vector.setElementAt(s5, i1);
                        vector.setElementAt(s6, l);
                    }
                }

            }

        return vector;
    }

    /**
     * Builds one script line per course, e.g. ["bio"] with offset 100 gives Subjects[100]  = new
     * subject("bio100", "bio");. The index j+i and the id name+i match what genHtmlForCourses
     * produces for the same list and offset.
     */
    String genHtmlArray(Vector vector, int i)
    {
        String s = m_session.getUserProfile().getNick();
        String s1 = "";
        for(int j = 0; j < vector.size(); j++)
        {
            String s2 = (String)vector.elementAt(j);
            s1 = s1 + "Subjects[" + (j + i) + "]  = new subject(\"" + s2 + i + "\", \"" + s2 + "\");\r\n";
        }

        return s1;
    }

    /**
     * Builds one link per course calling courseSelect(j+i), with an image named name+i that loads
     * "<name>_off.gif" through message 300; the course title is used for the status text and alt
     * text.
     */
    String genHtmlForCourses(Vector vector, int i)
    {
        String s = m_session.getUserProfile().getNick();
        String s1 = "";
        for(int j = 0; j < vector.size(); j++)
        {
            String s2 = (String)vector.elementAt(j);
            String s3 = iAppDataManager.get().getCourseInfo(s2).getTitle();
            s1 = s1 + "<a href=\"javascript:courseSelect(" + (j + i) + ");\" onmouseover=\"top.status='" + s3 + "';\r\n";
            s1 = s1 + "return true;\" onmouseout=\"top.status=''; return true;\">\r\n";
            s1 = s1 + "<img name=\"" + s2 + i + "\" src=\"" + m_strServlet + "?sid=global&msg=300&file=media/graphics/cs/" + s2 + "_off.gif\" \r\n";
            s1 = s1 + "border=\"0\" alt=\"" + s3 + "\"></a><BR>\r\n";
        }

        return s1;
    }

    /**
     * Saves the list comma-joined with no trailing comma, e.g. [bio, math] gives "bio,math" and an
     * empty vector gives "", and refreshes inst_courses along with it.
     */
    void updateSelectedCourses(Vector vector)
    {
        String s = "";
        String s1 = "";
        String s2;
        // The separator becomes "," only after the first name, which is why the result has no
        // leading comma.
        for(Enumeration enumeration = vector.elements(); enumeration.hasMoreElements(); s1 = ",")
        {
            s2 = (String)enumeration.nextElement();
            s = s + s1 + s2;
        }

        m_session.getUserProfile().setParameter("sel_courses", s);
        m_session.getUserProfile().setParameter("inst_courses", getInstalledCourses());
    }

    /**
     * Redirects the client to server_root?sid=<nick>&msg=<i>, so the next request is handled by
     * message i; an IOException is ignored.
     */
    public void sendMsgAnswer(int i, Hashtable hashtable)
    {
        try
        {
            iConnection iconnection = (iConnection)hashtable.get("connection");
            String s = iAppDataManager.get().getParameter("kernel", "server_root") + "?sid=" + m_session.getUserProfile().getNick() + "&msg=" + i;
            iconnection.sendRedirect(s);
        }
        catch(IOException ioexception) { }
    }

    /**
     * Writes the HTTP header with type "application/x-edugen", then the string via writeUTF: a
     * two-byte length followed by modified UTF-8. Strings over 65535 encoded bytes throw
     * UTFDataFormatException, which is an IOException and is silently dropped.
     */
    public static void sendStringAnswer(Hashtable hashtable, String s)
    {
        try
        {
            iConnection iconnection = (iConnection)hashtable.get("connection");
            iconnection.writeHttpHeaderForFile("application/x-edugen");
            DataOutputStream dataoutputstream = new DataOutputStream(iconnection.getOutputStream());
            dataoutputstream.writeUTF(s);
            dataoutputstream.flush();
        }
        catch(IOException ioexception) { }
    }

    public static void sendAnyAnswer(Hashtable hashtable)
    {
        // Sends a fixed string as a plain acknowledgement.
        sendStringAnswer(hashtable, "Hello from Russia!");
    }

    /**
     * Raises INSERT_CD_ON_OPENING with the course's display name, keeping "current course" if the
     * lookup throws.
     */
    void SendAlertInsertCD(String s)
    {
        String s1 = "current course";
        try
        {
            s1 = iAppDataManager.get().getParameter(s, "name", s);
        }
        catch(Exception exception) { }
        sendAlert("INSERT_CD_ON_OPENING", s1);
    }

    /**
     * Logs the missing file and raises an alert chosen by the course, returning sendAlert's
     * result.
     */
    Object SendAlertAboutCourse(String s)
    {
        Vector vector = getCoursesVector(getInstalledCourses());
        Log.println("No file for course: " + s);
        String s1 = "";
        try
        {
            s1 = iAppDataManager.get().getParameter(s, "name", s);
        }
        catch(Exception exception) { }
        try
        {
            // An empty name, or the open course, gives INSERT_CD; when no course is open
            // getCourse() is null and the NullPointerException falls through to the checks below.
            if(s.equals("") || s.equals(m_session.getCourse().getName()))
                return sendAlert("INSERT_CD", s1);
        }
        catch(NullPointerException nullpointerexception) { }
        // An installed course gives BAD_FAVOR with its name; an unknown one gives BAD_FAVOR_NOC
        // with no name.
        if(vector.indexOf(s) >= 0)
            return sendAlert("BAD_FAVOR", s1);
        else
            return sendAlert("BAD_FAVOR_NOC");
    }

    // Subscribes the user to every installed course, then opens the last or first course
    private static synchronized Object processDemo(cHomePage homePage, int i, Hashtable hashtable)
    {
        iAppDataManager iappdatamanager = iAppDataManager.get();
        Vector vector = homePage.getCoursesVector(homePage.getInstalledCourses());
        Vector vector1 = homePage.m_session.getSubscribedCourses();
        // Adds courses only while fewer are subscribed than installed, resetting each added
        // course's data as SelectCoursesAdd does.
        if(vector.size() > vector1.size())
        {
            Enumeration enumeration = vector.elements();
            while(enumeration.hasMoreElements()) 
            {
                String s = (String)enumeration.nextElement();
                if(vector1.indexOf(s) < 0)
                {
                    vector1.addElement(s);
                    iUserProfile iuserprofile = homePage.m_session.getUserProfile();
                    iuserprofile.setParameter(s + ".report_OTTS", null);
                    iuserprofile.setParameter(s + ".report_OPTS", null);
                    iuserprofile.setParameter(s + ".report_ORPR", null);
                    iuserprofile.setParameter(s + ".report_ORPF", null);
                    iuserprofile.setParameter(s + ".hours_to_learn", null);
                    iuserprofile.setParameter(s + ".exam_date", null);
                    iuserprofile.setParameter(s + ".revision_plan", null);
                    iuserprofile.setParameter(s + ".level", null);
                    iuserprofile.setParameter(s + ".exam_board", null);
                    iuserprofile.setParameter(s + ".last_visited", null);
                    iappdatamanager.removeFile("users/" + iuserprofile.getNick() + "/" + s + ".edugen");
                }
            }
            homePage.updateSelectedCourses(vector1);
        }
        // Opens "LastCourse", or else the first subscribed course; firstElement throws
        // NoSuchElementException when the list is empty.
        String s1 = (String)homePage.m_session.getUserProfile().getParameter("LastCourse");
        if(s1 == null)
            s1 = (String)vector1.firstElement();
        // "course" is only for message 10; it and "nocontent" are removed before the home file is
        // sent through 7007.
        hashtable.put("course", s1);
        homePage.sendMessage(10, hashtable);
        hashtable.remove("course");
        hashtable.remove("nocontent");
        String s2 = iappdatamanager.getParameter("kernel", "home_htm");
        hashtable.put("file", s2);
        homePage.sendMessage(7007, hashtable);
        return null;
    }
	/**
	 * Turns ClassNotFoundException into NoClassDefFoundError, which connectToSession's Throwable
	 * handler catches.
	 */
	static Class classForName(String s)
	{
		try {
			return Class.forName(s);
		} catch(ClassNotFoundException classnotfoundexception) {
			throw new NoClassDefFoundError(classnotfoundexception.getMessage());
		}
	}

    /**
     * Cache for the iSession class object, filled on first use in connectToSession.
     */
    static Class sessionClass;
}
