/*
 * Holds a user's global profile, stored as parameters in users/<nick>/global.edugen through the
 * inherited flusher. The name, password and e-mail getters cache the stored value on the first
 * non-null read. The setters update both the cache and the stored parameter, which marks the
 * profile changed.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;

public class cUserProfile extends cParametersFlusher
	implements MessagesID, iUserProfile {
	private String m_nick=null;
	private String m_password=null;
	private String m_first=null;
	private String m_last=null;
	private String m_email=null;
	private UserPreferenses m_pref=null;

	public cUserProfile() {
	}

	public void initForSession(iSession session) {
		super.connectToSession(session);
		m_pref=new UserPreferenses(this);
		m_pref.initForSession(session);
		setAlertDescriptor(iAppDataManager.get().getParameter("kernel", "profile_alerts"));
	}

	/**
	 * Drops the session and preferences without flushing. unload is what flushes pending changes
	 * and clears the parameters.
	 */
	public void disconnectForSession() {
		m_session=null;
		m_pref=null;
	}

	public void unload() {
		super.close();
	}

	public String getNick() {
		if (m_nick==null) m_nick=(String)getParameter("Nick");
		return m_nick;
	}

	public String getPassword() {
		if (m_password==null) m_password=(String)getParameter("Password");
		return m_password;
	}

	public String getFirstName() {
		if (m_first==null) m_first=(String)getParameter("First");
		return m_first;
	}

	public String getLastName() {
		if (m_last==null) m_last=(String)getParameter("Last");
		return m_last;
	}

	public String getEMail() {
		if (m_email==null) m_email=(String)getParameter("EMail");
		return m_email;
	}

	public UserPreferenses getPreferenses() {
		return m_pref;
	}

	public void setNick(String value) {
		setNick(value, true);
	}

	/**
	 * With bFlush false only the cached nick changes, which is enough to name the parameters file
	 * before load.
	 */
	public void setNick(String value, boolean bFlush) {
		m_nick=value;
		if (bFlush==true) setParameter("Nick", value);
	}

	public void setPassword(String value) {
		m_password=value;
		setParameter("Password", value);
	}

	public void setFirstName(String value) {
		m_first=value;
		setParameter("First", value);
	}

	public void setLastName(String value) {
		m_last=value;
		setParameter("Last", value);
	}

	public void setEMail(String value) {
		m_email=value;
		setParameter("EMail", value);
	}

	/**
	 * Reads the field rather than getNick, since getNick looks the nick up in the very parameters
	 * this file holds. m_nick must therefore be set before load or flush.
	 */
	public String getParametersFileName() {
		return m_nick+"/global.edugen";
	}

	public Object getParameter(String key) {
		return getObjectParameter(key);
	}
}
