/*
 * Adds named per-course dictionaries stored as files under
 * users/<nick>/<course>/<dictionaryName>/, with the path built from the connected session.
 */
package com.quanerio.edugen.server.kernel;

import java.util.Dictionary;

public class cCourseDataManager2 extends cCourseDataManager implements iCourseDataManager{
	public Dictionary getFileMappedDictionary(final String dictionaryName) {
		return new FileMappedDictionary(
			"users/" +
			m_session.getUserProfile().getNick() + "/" +
			m_session.getCourse().getName() + "/" + dictionaryName+"/");
	}
}
