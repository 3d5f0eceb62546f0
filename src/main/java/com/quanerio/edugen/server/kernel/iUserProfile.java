/*
 * User profile: preferences, binding to a session through initForSession and disconnectForSession,
 * named session values, alerts, and the user's identity fields with matching setters. Profiles
 * come from iAppDataManager by nick and from iSession.getUserProfile, and iLog prints getNick as
 * the session id.
 */
package com.quanerio.edugen.server.kernel;

public
  interface      iUserProfile
{
public abstract UserPreferenses getPreferenses();  

public abstract void initForSession(iSession session);

public abstract void disconnectForSession();

public abstract void unload();

// ********************************************************************************
// Session data
// ********************************************************************************
public abstract Object getParameter(String name);

public abstract void setParameter(String name, Object value);

public abstract Object sendAlert(String msg);

// ********************************************************************************
// User info data
// ********************************************************************************
abstract public String getNick();
abstract public String getPassword();
abstract public String getFirstName();
abstract public String getLastName();
abstract public String getEMail();
// ************************************************
abstract public void setNick(String value);
abstract public void setPassword(String value);
abstract public void setFirstName(String value);
abstract public void setLastName(String value);
abstract public void setEMail(String value);
}
