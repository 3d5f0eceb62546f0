/*
 * Declares session operations: access to a content generator and a course, message subscription
 * and sending keyed by integer IDs, a service call taking a Hashtable, and a registry that maps
 * integer IDs to a class and a component.
 */
package com.quanerio.edugen.server.kernel;

import java.io.IOException;
import java.util.Hashtable;

public interface iSimpleSession
{
	public iContentGenerator getContentGenerator();
    /**
     * The receiver's processMessage takes the same int ID and Hashtable that sendMessage takes.
     */
    public void subscribeToMessage(int messageID, iMessageHandler reciever);
    public Object sendMessage(int messageID, Hashtable data);

 	public Course getCourse();

	public void doService(Hashtable table) throws Exception;

	public void setClassForID(int iID,Class cl,Component component);
	public DataWrapper createObjectFromID(int id) throws IOException;
	public Component getComponentFromID(int id);

}
