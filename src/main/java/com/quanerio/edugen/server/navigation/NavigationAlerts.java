/*
 * Assigns numeric identifiers to four navigation alerts, starting from base 7500, and attaches
 * each alert's message text through setText.
 */
package com.quanerio.edugen.server.navigation;

import com.quanerio.edugen.server.kernel.Alerts;

//
// Description of alerts for Navigation component
//
public class NavigationAlerts extends Alerts {
    public NavigationAlerts() {
        TEST_BLOCKED = m_ID.setBase( 7500 ) ;
        // Each further identifier comes from getNext after the base, so reordering these lines
        // changes which number each alert receives.
        TEST_ISNOT_FINISHED = m_ID.getNext() ;
        PREF_CHANGED = m_ID.getNext() ;
        ANOTHER_COURSE = m_ID.getNext() ;
        // The message array is sized only after every identifier is drawn, so getSize covers all
        // four alerts before any setText call stores into it.
        m_MSG = new String[m_ID.getSize()] ;
        setText( TEST_BLOCKED, "Sorry,<BR> selecting other topics from the Content List is not possible until the " +
                "timed test is finished. Please return to the test and complete it or " +
                "click the 'Finish' button." ) ;
        setText( TEST_ISNOT_FINISHED, "You have not completed the Practice test! " +
                 "Do you wish to continue the test and save the results?" ) ;
        setText( PREF_CHANGED, "Your 'User Info' has been changed." ) ;
        setText( ANOTHER_COURSE, "This is a bookmark/favorite from another course. Please select that course." ) ;

    }
    //
    // Identifiers of the alerts:
    //
    public static int TEST_BLOCKED ;
    public static int TEST_ISNOT_FINISHED ;
    public static int PREF_CHANGED ;
    public static int ANOTHER_COURSE ;
}
