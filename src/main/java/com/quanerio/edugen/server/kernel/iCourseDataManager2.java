/*
 * Adds a dictionary view of the files in a folder to the course data manager.
 */
package com.quanerio.edugen.server.kernel;

import java.util.Dictionary;

public interface iCourseDataManager2 extends iCourseDataManager {
	public abstract Dictionary getFileMappedDictionary(String folder);
}
