/*
 * Records an alert's id and up to three command-button labels, then delivers the alert to the
 * current thread's connection. With an active course it goes out as session message 7007;
 * otherwise it is sent as a redirect to the server root. The button getters return values only
 * while the last recorded id lies inside the Alerts table's range.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;

import java.util.Hashtable;

public class AlertSender extends LoggedObject implements MessagesID
{

	public static final String UNKNOWN_MISTAKE = "Unknown mistake";

	/**
	 * The one-, two- and three-button SendAlert overloads pick these pages in that order.
	 */
	public static final String [] m_filesName = {"alert1.htm", "alert2.htm", "alert3.htm"};

	/**
	 * Id and buttons of the last sent alert, stored only when an Alerts table is present.
	 */
	protected int		m_lastID  = -1;
	protected String		m_butt1   = null;			// command buttons
	protected String		m_butt2   = null;
	protected String		m_butt3   = null;

	public iSession m_session = null;
	protected Alerts m_alerts = null;

	public AlertSender (Alerts alerts, iSession session) {
		m_session = session;
		m_alerts = alerts;
	}

	public void setAlertText(int id, String text) {
		if (isValidId (id))
			m_alerts.setText(id, text);
	}

	public boolean isValidId (int id) {
		// The range is inclusive, so with base 100 and last 102, ids 100, 101 and 102 all pass.
		if (m_alerts.getBase() <= id && id <= m_alerts.getLast()) {
			return true;
		}
		return false;
	}


	public String getAlertText() {
		if ( m_alerts != null && isValidId(m_lastID))
		{
			return m_alerts.getText(m_lastID);
		}
		else
		{
			return null;
		}
	}


	public String getCmdButton1() {
		if ( isValidId(m_lastID) )
		{
			return m_butt1;
		}
		else
		{
			return null;
		}
	}


	public String getCmdButton2() {
		if ( isValidId(m_lastID) )
		{
			return m_butt2;
		}
		else
		{
			return null;
		}
	}


	public String getCmdButton3() {
		if ( isValidId(m_lastID) )
		{
			return m_butt3;
		}
		else
		{
			return null;
		}
	}


	public Object SendAlert(int type, String butt1) {
		return SendAlert(type, butt1, null, null, m_filesName[0]);
	}


	public Object SendAlert(int type, String butt1, String butt2) {
		return SendAlert(type, butt1, butt2, null, m_filesName[1]);
	}


	public Object SendAlert(int type, String butt1, String butt2, String butt3) {
		return SendAlert(type, butt1, butt2, butt3, m_filesName[2]);
	}


	public Object SendAlert(int type, String butt1, String butt2, String butt3, String alertSubst) {
		if ( m_session == null ) {
			return null;
		}

		// Parameters are looked up per calling thread, and without them nothing is recorded or
		// sent.
		Hashtable hash = m_session.getParametersForConnection(Thread.currentThread());

		if ( hash != null ) {

			if( m_alerts != null ) {
				m_lastID  = type;
				m_butt1   = butt1;
				m_butt2   = butt2;
				m_butt3   = butt3;
			}

			if ( m_session.getCourse() != null ) {

				// String.valueOf turns a null page name into the text null rather than failing.
				hash.put("file", "media/alert/".concat(String.valueOf(alertSubst)));
				return m_session.sendMessage( 7007, hash );
			} else {
				// Without a course the client is redirected with the user's nick as sid, message
				// code 300 and the alert page; on failure the error is logged and null is
				// returned.
				try {
					((iConnection)hash.get("connection")).sendRedirect(String.valueOf(iAppDataManager.get().getParameter("kernel", "server_root")) + "?sid=" +m_session.getUserProfile().getNick() + "&msg=300&file=" + "media/alert/" + alertSubst);
					return new Integer (1);
				} catch (Exception e) {
					Log.print(e);
				}
			}
		}
		return null;
	}

	public Object SendAlertEx(int alertID, String butt1, String butt2, String butt3, Hashtable hashForConnection)
	{
		// express lane for non-standard message handlers
		return m_session.sendMessage( 7007, hashForConnection);
	}
}
