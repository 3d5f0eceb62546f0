/*
 * Sits between a scroll list of notes and a panel controller listener. It turns button numbers 1
 * to 4 into doResponse calls. View sends the first selected index, and new also reloads the list.
 * Delete removes the selected rows locally, then reports their original indexes. Done drops the
 * listener, so later clicks send nothing. The list is captured when it is added, and clearMemory
 * releases and detaches it.
 */
package com.quanerio.edugen.client.notes;

import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.edugen.client.iPanelController;
import com.quanerio.edugen.client.panels.CustomPanel;
import com.quanerio.edugen.client.panels.EdugenScrollList;
import com.quanerio.edugen.common.MessagesID;

import java.awt.Component;
import java.awt.Container;

public class NotesListPanel extends CustomPanel implements MessagesID {
    EdugenScrollList m_list = null;

    public NotesListPanel( ) {
        super( );
    }
    
    /**
     * Only the most recently added EdugenScrollList is kept; an earlier one is replaced but stays
     * in the container.
     */
    public Component add(Component comp) {
        if (comp instanceof EdugenScrollList) {
            m_list = (EdugenScrollList)comp;
        }
        return super.add(comp);
    }

    public void clearMemory( ) {
        if (m_list != null) {
            m_list.clearMemory( );
            ((Container) this).remove(m_list);
        }
        m_list = null;
    }

    public void onBtnClick(int btnNum, String btnID, String btnTarget) {
        boolean listEmpty = false;
        if (m_list instanceof EdugenScrollList) {
        	listEmpty = m_list.isEmpty( );
        }
    
        if (btnNum == 1) { //view/edit clicked
            if (listEmpty) return;
            if (m_listener != null && m_listener instanceof iPanelController) {
                // With several rows selected, only the first index goes to the controller.
                int[] indexes = m_list.getSelectedIndexes( );
                if (indexes.length > 0)
                    ((iPanelController) m_listener).doResponse(btnID, btnTarget, "&msg=11011&index=" + indexes[0]);
            }
        } else if (btnNum == 2) { //new clicked
            if (m_listener != null && m_listener instanceof iPanelController) {
                ((iPanelController) m_listener).doResponse(btnID, btnTarget, "&msg=11009");
                // The list's media is reloaded right after the new-note request.
                reinit( );
            }
        } else if (btnNum == 3) { //delete clicked
            if (listEmpty) return;
            if (m_listener != null && m_listener instanceof iPanelController) {
                int[] indexes = m_list.getSelectedIndexes( );
                if (indexes.length > 0) {
                    String delete = "";
                    // each removal shifts the following items down by one
                    for (int i = 0; i < indexes.length; i++) {
                        // The subtraction relies on ascending indexes: selecting 2 and 5 deletes
                        // row 2, then row 4 (formerly 5). The request still carries the original
                        // positions as "2,5,", with a trailing comma.
                        m_list.delItem(indexes[i] - i);
                        delete = delete + indexes[i] + ",";
                    }
                    ((iPanelController) m_listener).doResponse(btnID, btnTarget, "&msg=11005&delete=" + delete);
                    return;
                }
            }
        } else if (btnNum == 4) { //done clicked
            // Any exception from doResponse is printed, not rethrown, and the listener is dropped
            // either way.
            if (m_listener != null && m_listener instanceof iPanelController) try {
                ((iPanelController) m_listener).doResponse(btnID, btnTarget);
            } catch (Exception e) {
                System.out.println("NotesListPanel.onBtnClick(): " + e);
            }
            m_listener = null;
        }
    }

    /**
     * Reloads the list's media from m_dataManager; the instanceof test is also false when no list
     * is attached.
     */
    public void reinit( ) {
    	try {
            if (m_list instanceof iEdugenControl)
                ((iEdugenControl) m_list).initMedia(m_dataManager);
    	} catch (Exception e) {
    		System.out.println("InteractionsNotesPanel.reinit(): " + e);
    	}
    }

}
