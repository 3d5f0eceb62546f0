/*
 * Clears this panel's listener. Before that, it passes the panel to EdugenApplet.getFriendApplet
 * along with the applet name from the owner applet's "Friend" parameter. When friendApplet is
 * given an applet, it asks that applet's panel controller to reinitialise the frame for the
 * applet's id.
 */
package com.quanerio.edugen.client.notes;

import com.quanerio.edugen.client.EdugenApplet;
import com.quanerio.edugen.client.iFriendApplet;
import com.quanerio.edugen.client.iPanelController;
import com.quanerio.edugen.client.panels.CustomPanel;
import com.quanerio.edugen.client.panels.PanelApplet;
import com.quanerio.edugen.common.MessagesID;

import java.applet.Applet;

public class NoteEditorPanel extends CustomPanel implements iFriendApplet, MessagesID {
    public void clearMemory( ) {
        if (m_listener != null && m_listener instanceof iPanelController) {
            Applet owner = ((iPanelController) m_listener).getOwner( );
            if (owner != null) {
                String friend = owner.getParameter("Friend");
                if (friend != null) {
                    EdugenApplet.getFriendApplet(friend, this);
                }
            }
        }
        // The owner applet is reached only through the listener, so the listener is cleared after
        // the lookup.
        m_listener = null;
    }

    public void friendApplet(EdugenApplet friendApplet) {
        if (friendApplet != null) ((PanelApplet)friendApplet).getPanelController( ).reinitFrame(friendApplet.getAppletId( ));
    }
}
