/*
 * Full user session, extending the simple session. It owns the user's profile, home page, state,
 * subscribed courses and locale, can send alerts to the user, and can be blocked. initAfterLogin
 * prepares it for a connection, doService handles request parameters, and closeCourse and close
 * end the course and the session. iLog uses getUserProfile().getNick() as the session id in its
 * log lines.
 */
package com.quanerio.edugen.server.kernel;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public
  interface       iSession extends iSimpleSession
{
// **********************************************************************************
// Dialog with user
// **********************************************************************************
public abstract Object sendAlert(String title, String msgFile, String params);

public abstract iUserProfile getUserProfile();
public abstract cHomePage getHomePage();

public abstract SessionState getState();

public abstract Vector getSubscribedCourses();

public abstract Hashtable getExtendCourseInfo(String course);

// ************************************************************
// Initialization and cleanup
// ************************************************************
public abstract void closeCourse();
public abstract void close();

public abstract boolean getBlocked();
public abstract void setBlocked(boolean blocked);

// ************************************************************
// Message handling and service
// ************************************************************
public abstract Hashtable getParametersForConnection(Thread thread);
public abstract void initAfterLogin(iConnection connection) throws IOException;
public abstract void doService(Hashtable params) throws Exception;

public abstract void setLocale(Locale locale);
public abstract Locale getLocale();
}
