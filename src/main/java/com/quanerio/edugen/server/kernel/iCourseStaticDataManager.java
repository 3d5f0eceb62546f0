/*
 * Declares a store of parameters keyed by name, with values set and read as plain Objects.
 */
package com.quanerio.edugen.server.kernel;

public interface iCourseStaticDataManager
{
	public void setParameter(String strName,Object value);
	public Object getParameter(String strName);
}
