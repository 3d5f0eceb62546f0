/*
 * Stores a user's per-course parameters by passing every parameter call to an inner flusher whose
 * file is named after the session's user nick and course name. connectToSession must run before
 * beforeInitialization, because loading builds that file name from the session.
 * afterInitialization hands the flusher to the shared autosave thread, and close ends that.
 */
package com.quanerio.edugen.server.kernel;

public class cCourseDataManager extends CourseDataManagerHelper {
	public cParametersFlusher m_flusher=null;

	public cCourseDataManager() {
		m_flusher=new Flusher(this);
	}

	public void connectToSession(iSession session) {
		super.connectToSession(session);
		m_flusher.connectToSession(session);
	}

	public void beforeInitialization() {
		m_flusher.load();
	}

	public void afterInitialization() {
		m_flusher.afterInitialization();
	}

	public void setParameter(String name, Object value) {
		m_flusher.setParameter(name, value);
	}

	public Object getObjectParameter(String name) {
		return m_flusher.getObjectParameter(name);
	}

	public void close() {
		m_flusher.close();
	}

	/****************************************
	 * Inner class
	 ****************************************/
	static class Flusher extends cParametersFlusher {
		private final cCourseDataManager owner;

		Flusher(cCourseDataManager owner) {
			this.owner=owner;
		}

		/**
		 * If a users/<nick>/<course>.del marker exists, the marker, the .edugen file and its .bak
		 * are deleted before the name is returned, so the next load finds neither file. The
		 * returned path leaves out the users/ prefix, which load and flush add.
		 */
		public String getParametersFileName() {
			boolean bNotLoad = false;
			String sTmpFile = "users/" + m_session.getUserProfile().getNick() +
				"/" + m_session.getCourse().getName() + ".del";
			if (iAppDataManager.get().getFile(null, sTmpFile)!=null) {
				bNotLoad=true;
			}

			if (bNotLoad==true) { // Delete User Files
				sTmpFile = "users/" + m_session.getUserProfile().getNick() +
					"/" + m_session.getCourse().getName() + ".del";
				iAppDataManager.get().removeFile(sTmpFile);
				sTmpFile = "users/" + m_session.getUserProfile().getNick() +
					"/" + m_session.getCourse().getName() + ".edugen";
				iAppDataManager.get().removeFile(sTmpFile);
				sTmpFile = "users/" + m_session.getUserProfile().getNick() +
					"/" + m_session.getCourse().getName() + ".edugen.bak";
				iAppDataManager.get().removeFile(sTmpFile);
			}
			return m_session.getUserProfile().getNick() + "/" +
				m_session.getCourse().getName() + ".edugen";
		}
	}
}
