/*
 * Builds two XML reports of the course catalogue as strings, answering session messages 1140 and
 * 1141 through the inner handlers registered in connectToSession. Both handlers share the private
 * print helpers and getSortedCourses. Each writes into a PrintWriter over a StringWriter: the
 * header, then one course element per course in title order, then the footer. HomeXML keeps only
 * the courses the session user is subscribed to and adds that user's saved settings and scores.
 * CoursesXML lists every course with a selected flag.
 */
package com.quanerio.edugen.server.kernel.home;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.CourseInfo;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.kernel.iUserProfile;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generator of the courses data report 
 */
public class HomeGenerator extends Component implements MessagesID {

  public HomeGenerator() {	
  }

  public void connectToSession(iSession sess) {
    super.connectToSession(sess);
    // Each handler is an inner instance, so it reads this generator's m_session at the moment it
    // handles a message.
    m_session.subscribeToMessage(1140, new HomeXML());
    m_session.subscribeToMessage(1141, new CoursesXML());
  }
  
  /**
   * Opens the document; every report must end with printFooter so the courses root element is
   * closed.
   */
  private void printHeader(PrintWriter out) throws IOException
  {
    out.println("<?xml version=\"1.0\"?>");
    out.println("<courses id=\"courses\">");
  }
  
  private void printFooter(PrintWriter out) throws IOException
  {
    out.println("</courses>");
    out.flush();
  }

  /**
   * Writes an element named by the caller holding one score child. The name is not escaped, so
   * callers pass fixed tag names. For example, name timed_tests_info with score 3 gives
   * <timed_tests_info>, <score>3</score>, </timed_tests_info> on three lines.
   */
  private void printInfo(PrintWriter out, String name, String score) throws IOException
  {
    out.println("  <" + name + ">");
    out.println("   <score>" + parse(score) + "</score>");
    out.println("  </" + name + ">");
  }

  // Escapes the XML special characters &, < and >
  private String parse(String in) throws IOException {
    // Example: "A&B<1>" becomes "A&amp;B&lt;1&gt;".
    StringBuffer res = new StringBuffer();

    for (int i = 0; i < in.length(); i++) {
        char c = in.charAt(i);
        if (c == '&')
            res.append("&amp;");
        else if (c == '<')
            res.append("&lt;");
        else if (c == '>')
            res.append("&gt;");
        else
            res.append(c);
    }

    return res.toString();
  }
  
  /**
   * Writes the metadata block for one course, taking each field from the course parameters with ""
   * as the default. The link URL goes into the href attribute and the link text into the element
   * body.
   */
  private void printMetaData(PrintWriter out, CourseInfo ci) throws IOException
  {
    out.println("<metadata>");
    out.println(" <subject>" + parse(ci.getParameter("subject", "")) + "</subject>");
    out.println(" <description>" + parse(ci.getParameter("description", "")) + "</description>");
    out.println(" <version>" + parse(ci.getParameter("version", "")) + "</version>");
    out.println(" <authors><author>");
    out.println("  <name>" + parse(ci.getParameter("author", "")) + "</name>");
    out.println("  <email>" + parse(ci.getParameter("author_email", "")) + "</email>");
    out.println("  <company>" + parse(ci.getParameter("company", "")) + "</company>");
    out.println(" </author></authors>");
    out.println(" <copyright>" + parse(ci.getParameter("copyright", "")) + "</copyright>");
    out.println(" <website href=\"" + parse(ci.getParameter("link_url", "")) + "\">" + parse(ci.getParameter("link_text", "")) + "</website>");
    out.println("</metadata>");
  }

  
  /**
   * Insertion sort of all courses by title with String.compareTo, so the order is by UTF-16 code
   * and uppercase titles come before lowercase ones. Because the scan moves past equal titles,
   * courses with the same title keep the order in which the data manager enumerated them. Example:
   * titles B, A, B arrive in that order; A goes to index 0, and the second B goes to index 2,
   * after the first. The cost grows with the square of the course count.
   */
  private Vector getSortedCourses()
  {
    Vector sorted = new Vector();
    for( Enumeration coursesEn = iAppDataManager.get().getCourses(); coursesEn.hasMoreElements(); ) {
      CourseInfo ci = (CourseInfo)coursesEn.nextElement();
      String title = ci.getTitle();
      int index = 0;
      while(index < sorted.size() && title.compareTo(((CourseInfo)sorted.elementAt(index)).getTitle()) >= 0)
        index++;
      sorted.insertElementAt(ci, index);
    }
    return sorted;
  }
  


  /**
   * Answers the home-page message with one course element per subscribed course, carrying the
   * user's saved settings and scores. On any exception it logs the error and returns only the text
   * written before it, so the XML may lack its closing tags.
   */
  class HomeXML implements iMessageHandler {

    /**
     * @param message_id int
     * @param message_data Hashtable
     * @return Object
     */
    public Object processMessage(int message_id, Hashtable message_data) {
      String res = null;
      StringWriter sw = new StringWriter();
      PrintWriter out;
      try {
        out = new PrintWriter(sw);
        printHeader(out);
        Vector userCourses = m_session.getSubscribedCourses();
        iUserProfile up = m_session.getUserProfile();
        iAppDataManager dm = iAppDataManager.get();
        // Stays empty when no course is open, so active is true only for the session's current
        // course.
        String curcourse = "";
        if (m_session.getCourse() != null)
            curcourse = m_session.getCourse().getName();

        // Labels for unset fields come from the kernel settings, falling back to the text given
        // here.
        String not_selected = dm.getParameter("kernel", "not_selected", "not selected");
        String not_visited = dm.getParameter("kernel", "not_visited", "not visited");

        for(Enumeration coursesEn = getSortedCourses().elements(); coursesEn.hasMoreElements(); ) {
          CourseInfo ci = (CourseInfo)coursesEn.nextElement();
          String c_id = ci.getName();
          // Courses whose name is not in the user's subscription list are left out.
          if (userCourses.indexOf(c_id)<0)
            continue;

          out.println(" <course id=\"" + c_id + "\" active=\"" + c_id.equals(curcourse) + "\" series=\"" + ci.getSeries() + "\">");
          out.println("  <title>" + ci.getTitle() + "</title>");
          String score_OTTS = (String)up.getParameter(c_id + ".report_OTTS");
          // A missing score becomes 0, while an empty string is kept as it is; the settings below
          // treat an empty string as unset too.
          if (score_OTTS == null) score_OTTS = "0";
          String score_OPTS = (String)up.getParameter(c_id + ".report_OPTS");
          if (score_OPTS == null) score_OPTS = "0";
          String score_ORPR = (String)up.getParameter(c_id + ".report_ORPR");
          if (score_ORPR == null) score_ORPR = "0";
          String score_ORPF = (String)up.getParameter(c_id + ".report_ORPF");
          if (score_ORPF == null) score_ORPF = "0";
          String hours_to_learn = (String)up.getParameter(c_id + ".hours_to_learn");
          if (hours_to_learn == null || hours_to_learn.equals(""))
             hours_to_learn = not_selected;
          String exam_date = (String)up.getParameter(c_id + ".exam_date");
          if (exam_date == null || exam_date.equals(""))
             exam_date = not_selected;
          String revision_plan = (String)up.getParameter(c_id + ".revision_plan");
          if (revision_plan == null || revision_plan.equals(""))
             revision_plan = not_selected;
          String study_level = (String)up.getParameter(c_id + ".level");
          if (study_level == null || study_level.equals(""))
             study_level = not_selected;
          String exam_level = (String)up.getParameter(c_id + ".exam_board");
          if (exam_level == null || exam_level.equals(""))
             exam_level = not_selected;
          String last_visited = null;
          // Only this read is guarded: any exception, such as a stored value that is not a String,
          // leaves last_visited null so it falls back to not_visited. An empty string here is
          // kept.
          try{
            last_visited = (String)up.getParameter(c_id + ".last_visited");
          }catch(Exception e) { }
          if (last_visited == null) last_visited = not_visited;
          out.println("  <exam_level>" + parse(exam_level) + "</exam_level>");
          out.println("  <study_level>" + parse(study_level) + "</study_level>");
          out.println("  <plan_type>" + parse(revision_plan) + "</plan_type>");
          out.println("  <last_visited>" + parse(last_visited) + "</last_visited>");
          out.println("  <exam_date>" + parse(exam_date) + "</exam_date>");
          out.println("  <study_time>" + parse(hours_to_learn) + "</study_time>");
          // The timed and practice test scores appear only when the course's testing parameter is
          // exactly 1; the two page scores are written for every course.
          if (ci.getParameter("testing", "0").equals("1")){
            printInfo(out, "timed_tests_info", score_OTTS);
            printInfo(out, "practice_tests_info", score_OPTS);
          }
          printInfo(out, "plan_pages_info", score_ORPR);
          printInfo(out, "full_pages_info", score_ORPF);
          printMetaData(out, ci);
          
          // Extensions
          Hashtable extparams = m_session.getExtendCourseInfo(c_id);
          // Hashtable gives no fixed key order, so extension elements may come out in any order.
          // Each key becomes the tag name and its value is written as stored.
          Enumeration keys = extparams.keys();
          while(keys.hasMoreElements()) {
            String key = (String)keys.nextElement();
            String val = (String)extparams.get(key);
            out.print("  <"+key+">");
            out.print(val);
            out.println("</"+key+">");
          }
          // End of extensions

          out.println(" </course>");
        }

        printFooter(out);
      } catch (Exception t) {
        Log.printStackTrace(t);
      }
      res = sw.toString();
      return res;
    }

  }
  
  /**
   * Answers the catalogue message with every course in title order; selected is true when the
   * course name is in the user's subscription list. Errors are handled as in HomeXML.
   */
  class CoursesXML implements iMessageHandler {

    /**
     * @param message_id int
     * @param message_data Hashtable
     * @return Object
     */
    public Object processMessage(int message_id, Hashtable message_data) {
      String res = null;
      StringWriter sw = new StringWriter();
      PrintWriter out;
      try {
        out = new PrintWriter(sw);
        printHeader(out);

        Vector userCourses = m_session.getSubscribedCourses();
       
        for(Enumeration coursesEn = getSortedCourses().elements(); coursesEn.hasMoreElements(); ) {
          CourseInfo ci = (CourseInfo)coursesEn.nextElement();
          String c_id = ci.getName();

          out.println(" <course id=\"" + c_id + "\" selected=\"" + (userCourses.indexOf(c_id)>=0) + "\" series=\"" + ci.getSeries() + "\">");
          out.println("  <title>" + ci.getTitle() + "</title>");
          printMetaData(out, ci);
          out.println(" </course>");
        }

        printFooter(out);
      } catch (Exception t) {
        Log.printStackTrace(t);
      }
      res = sw.toString();
      return res;
    }
    
  }
}
