/*
 * Callback through which a located applet is handed to its requester.
 */
package com.quanerio.edugen.client;

public interface iFriendApplet {
    public void friendApplet(EdugenApplet in_applet);
}
