package com.quanerio.edugen.server.kernel;

/**
 * Per-session holder for the next behavior name, the mode, the ready state and the name of the
 * component that sent an alert.
 */
public class SessionState {

  // Defines MODE_CONTENT - document  contain course-specific content
  public static final int MODE_CONTENT = 1;
  // Defines MODE_TEST - document  contain test-specific content
  public static final int MODE_TEST = 2;
  // Defines MODE_PREFERENCE - document  contain preference page content
  public static final int MODE_PREFERENCE = 3;
  
  // State logically contains five primary state values with the current value being exposed by the readyState property.
  // Defines the values of readyState
  // Data not loaded yet
  public static final int READYSTATE_UNINITIALIZED = 0;
  // Loading
  public static final int READYSTATE_LOADING = 1;
  // Enough data not available to start parsing
  public static final int READYSTATE_LOADED = 2;
  // Enough data available, but still downloading.
  public static final int READYSTATE_INTERACTIVE = 3;
   // Completely loaded
  public static final int READYSTATE_COMPLETE = 4;

  protected String m_behavior = ""; // Name of the next behavior.
  /**
   * Starts at 0, which matches none of the MODE_ constants until setMode is called.
   */
  protected int m_mode = 0;
  protected int m_ReadyState = READYSTATE_UNINITIALIZED;

  /**
   * Stays null until an alert sender is recorded.
   */
  protected String m_NameComponentAlert = null;

  public SessionState() {
    super();
  }

  public void setBehavior(String a_behavior) { m_behavior = a_behavior; }

  public String getBehavior() { return m_behavior; }

  public void setMode(int a_mode) { m_mode = a_mode; }

  public int getMode() { return m_mode; }

  /**
   * Any int is stored as given; nothing limits it to the READYSTATE_ range 0 to 4.
   */
  public void setReadyState(int a_ReadyState) { m_ReadyState = a_ReadyState; }

  public int getReadyState() { return m_ReadyState; }

 /**
  * Set a name of a Component which sent alert
  * @param a_NameComponent
  */
  public void setNameComponentAlert(String a_NameComponent) 
  { m_NameComponentAlert = a_NameComponent; }

 /**
  * Returns name of a Component which sent alert
  */
  public String getNameComponentAlert() { return m_NameComponentAlert; }

}
