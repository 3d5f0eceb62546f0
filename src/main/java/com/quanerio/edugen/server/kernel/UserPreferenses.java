/*
 * Handles one user's preferences for a session. Font and color numbers are kept as parameters of
 * the session's current course data manager. The last course name and the name, email and password
 * fields are kept in the user profile. initForSession stores the session and registers one handler
 * per message id; each handler is an inner class that reads the enclosing object's profile or
 * session. The preferences-update handler applies font and color, checks and applies profile
 * edits, and reports the outcome through profile alerts and flags put back into the request table.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;

import java.util.Hashtable;

public class UserPreferenses extends LoggedObject implements MessagesID {

  public UserPreferenses(iUserProfile a_profile) {
    m_userProfile = a_profile;
  }

  /**
   * Profile given at construction; the profile handlers and the last-course accessors need only
   * this, not the session.
   */
  public iUserProfile m_userProfile = null;
  // --------------------------------------------------------------------------  
  private iSession m_session = null;
  //==========================================================================
  public void initForSession(iSession a_session) {
    // Stored before any handler is subscribed, because the font, color and course-title paths
    // dereference it; calling them before initForSession throws NullPointerException.
    m_session = a_session;
    //Initialize UserPreferense handlers.
    m_session.subscribeToMessage(1005, new GetUserEmailMH());
    m_session.subscribeToMessage(1001, new GetUserFirstMH());
    m_session.subscribeToMessage(1002, new GetUserLastMH());
    m_session.subscribeToMessage(1003, new GetUserNickMH());
    m_session.subscribeToMessage(1004, new GetUserPasswordMH());

    m_session.subscribeToMessage(1006, new GetFont());
    m_session.subscribeToMessage(1007, new GetColor());
    m_session.subscribeToMessage(1008, new GetCourse());

    m_session.subscribeToMessage(1500, new SetPreferenses());
    m_session.subscribeToMessage(1010, new GetCourseTitle());
  }

  //--------------------------------------------------------------------------
  // Get Parameters
  public int getFontNumber() {
    // Reads "UP_Font" from the "course" section, with "2" as the default when it is absent; needs
    // a current course, and a non-numeric stored value makes parseInt throw NumberFormatException.
    return Integer.parseInt(m_session.getCourse().getDataManager().getParameter("course", "UP_Font", "2"));
  }
  // --------------------------------------------------------------------------
  public int getColorNumber() {
    // Same as the font lookup but for "UP_Color", with "1" as the default.
    return Integer.parseInt(m_session.getCourse().getDataManager().getParameter("course", "UP_Color", "1"));
  }
  
  public String getLastCourse() {
    String s = (String) m_userProfile.getParameter("LastCourse");
    // An absent parameter is reported as an empty string, so callers such as the last-course
    // handler never get null.
    if (s == null) s = "";
    return s;
  }
  // --------------------------------------------------------------------------
  public void setLastCourse(String a_course) {
    m_userProfile.setParameter("LastCourse", a_course);
  }
  // --------------------------------------------------------------------------
  // Set Parameters
  public void setFontNumber(int a_char) {
    // Stored as a decimal string, e.g. 3 becomes "3", which getFontNumber parses back to 3.
    m_session.getCourse().getDataManager().setParameter("UP_Font", "" + a_char);
  }
  // --------------------------------------------------------------------------
  public void setColorNumber(int a_char) {
    m_session.getCourse().getDataManager().setParameter("UP_Color", "" + a_char);
  }

  // ==========================================================================
  class GetUserEmailMH implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      return m_userProfile.getEMail();
    }
  }

  // The stored password is not sent back: the form's password fields come blank
  class GetUserPasswordMH implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      return "";
    }
  }

  class GetUserNickMH implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      return m_userProfile.getNick();
    }
  }

  class GetUserLastMH implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      return m_userProfile.getLastName();
    }
  }

  class GetUserFirstMH implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      return m_userProfile.getFirstName();
    }
  }

  // ==========================================================================
  class GetCourseTitle implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      // Course title read from the "description" section, with an empty string when it is absent;
      // needs a current course.
      return m_session.getCourse().getDataManager().getParameter("description","title", "");
    }
  }

  // Get Last Course
  class GetCourse implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      return getLastCourse();
    }
  }
  
  // Get Color
  class GetColor implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      // The number is turned back into text because the handler's reply is a string.
      return "" + getColorNumber();
    }
  }

  // Get Font
  class GetFont implements iMessageHandler {
    public Object processMessage(int a_messageID, Hashtable a_data) {
      return "" + getFontNumber();
    }
  }

  // ==========================================================================
  // Set Preferenses
  class SetPreferenses implements iMessageHandler {
    /**
     * Font and color are applied independently, each only when its key is present; e.g.
     * {"font":"4"} sets the font to 4 and leaves the color alone. Profile fields are looked at
     * only when T_PASS1 is present.
     */
    public Object processMessage(int a_messageID, Hashtable a_data) {
      String fontNumber = (String) a_data.get("font");
      if (fontNumber != null) {
        int n = Integer.parseInt(fontNumber);
        setFontNumber(n);
      }
      
      // get color
      String colorNumber = (String) a_data.get("color");
      if (colorNumber != null) {
        int n = Integer.parseInt(colorNumber);
        setColorNumber(n);
      }
      
      // get profile properties
      String str1 = (String) a_data.get("T_PASS1");
      String str2 = (String) a_data.get("T_PASS2");
      if (str1!=null) {
        // A missing T_PASS2 makes equals return false, so it is reported as a mismatch.
        if (str1.equals(str2)) {
          if (str1.length() == 0) // blank password fields keep the password
            str1 = m_userProfile.getPassword();
          // Because a blank password was replaced by the stored one above, a form with the same
          // names and email and empty password fields counts as unchanged.
          String str = (String) a_data.get("T_FIRST");
          String str3 = (String) a_data.get("T_LAST");
          String str4 = (String) a_data.get("T_EMAIL");
          // if no changes
          if (str.equals(m_userProfile.getFirstName()) &&
              str3.equals(m_userProfile.getLastName()) &&
              str4.equals(m_userProfile.getEMail()) &&
              str1.equals(m_userProfile.getPassword()) ) {
              // Outcome flags go into the caller's request table: "pref_not_changed" is used both
              // for no change and for a password mismatch, and "send_pref_changed" when the edits
              // were applied.
              a_data.put("pref_not_changed", "");
              m_userProfile.sendAlert("PREF_NOT_CHANGED");
          }
          else {
            // All four fields are written together, even when only one of them differs.
            m_userProfile.setFirstName(str);
            m_userProfile.setLastName(str3);
            m_userProfile.setEMail(str4);
            m_userProfile.setPassword(str1);
            a_data.put("send_pref_changed", "");
            m_userProfile.sendAlert("PREF_CHANGED");
          }
        } else {
          a_data.put("pref_not_changed", "");
          m_userProfile.sendAlert("PASS_NOT_MATCH");
        }
      }
      // The reply is always null; the result reaches the caller only through the alerts and the
      // flags in a_data.
      return null;
    }
  }

}
