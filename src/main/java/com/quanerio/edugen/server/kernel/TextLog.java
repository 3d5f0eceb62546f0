package com.quanerio.edugen.server.kernel;

import com.quanerio.util.Log;

import java.util.Date;

public class TextLog extends iLog {

  private int m_log_view = 0;

  // Enables/Disables logging
  private boolean m_enable = true;

  /**
   * log/view must parse as an integer or construction fails. At 0 only the message is printed, at
   * 1 a class and state header is added, and above 1 also time, user, category and sid.
   */
  public TextLog() {
    // Enable/Disable logging 
    m_enable = "1".equals(iAppDataManager.get().getParameter("log", "enable", "1"));
    // Enable/Disable detailed logging
    m_log_view = Integer.parseInt(iAppDataManager.get().getParameter("log", "view", "0"));
  }
  
  // Print and optionally log EduGen log message. 
  public synchronized void println(String cat, String sid, String classname, 
      int state, String descr, String msg) {

    // Return if logging is disabled
    if (!m_enable)
      return;

    // Print the header line only if detailed logging is enabled
    if (m_log_view > 0) {
      Date d = new Date();
      String user_name = iAppDataManager.getCurrentName();
      Log.println("*** " + classname + " : " + state
          +  (m_log_view > 1 ? (" : " + d.toLocaleString()+ " : " + user_name
                                + " : " + cat + " : " + sid)  : ""));
    }
    Log.println(msg);
  }
}
