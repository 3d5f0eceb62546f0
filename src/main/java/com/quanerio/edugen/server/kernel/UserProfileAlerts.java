/*
 * Assigns the user profile alert IDs from a base of 1950 and stores their default en_US messages.
 */
package com.quanerio.edugen.server.kernel;

////////////////////////////////////////////////////////////////////////////////
///////////////////////// User Profile Alerts  constants and messages //////////
/////////////////////////              in default en_US language      //////////
////////////////////////////////////////////////////////////////////////////////
public class UserProfileAlerts extends Alerts
{
  public UserProfileAlerts()
  {
    PASS_NOT_MATCH       = m_ID.setBase(1950);
    PREF_NOT_CHANGED   = m_ID.getNext();

    // Created after both IDs are taken, so the size from m_ID covers them before setText fills the
    // array.
    m_MSG = new String[m_ID.getSize()];

    setText(PASS_NOT_MATCH,       "Sorry, the password and confirmed password do not match.<BR>Please type them again.");
    setText(PREF_NOT_CHANGED,   "Your 'User Info' has not been changed.");
  }
  /**
   * Static, yet set only in the constructor, so these stay zero until one instance exists.
   */
  public static int PASS_NOT_MATCH;
  public static int PREF_NOT_CHANGED;
}
