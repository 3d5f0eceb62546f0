package com.quanerio.edugen.server.kernel;

/**
 * Base of the server objects that write to the log. Subclasses call
 * Log.println, Log.print and Log.printStackTrace: the field only names the
 * static log class com.quanerio.util.Log, which does the logging.
 */
public class LoggedObject
{
	/**
	 * The field is always null. Static calls made through it resolve to the class and never
	 * dereference it.
	 */
	public static final com.quanerio.util.Log Log = null;
}
