/*
 * Shows the list of shows and turns button clicks into requests to the listener controller. add()
 * keeps a reference to the list. Buttons 1 and 3 both send the first selected index, and button 2
 * sends a request without an index. Button 4 deletes the selected rows locally and sends their
 * indexes. Button 5 notifies the controller and detaches the listener. clearMemory releases and
 * removes the list, and reinit reloads its media through the data manager.
 */
package com.quanerio.edugen.client.shows;

import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.edugen.client.iPanelController;
import com.quanerio.edugen.client.panels.CustomPanel;
import com.quanerio.edugen.client.panels.EdugenScrollList;
import com.quanerio.edugen.common.MessagesID;

import java.awt.Component;

/**
 *
 * ShowsListPanel extends CustomPanel and inherits its methods
 *
 */
public class ShowsListPanel extends CustomPanel implements MessagesID
{
  EdugenScrollList m_list = null;

  /**
   * Method adds components and keeps a reference to the list
   */
  public Component add(Component comp)
  {
    // If several scroll lists are added, the last one is kept.
    if (comp instanceof EdugenScrollList)
      m_list = (EdugenScrollList)comp;

    return super.add(comp);
  }

  /**
   * Method implements clearMemory() of panel
   */
  public void clearMemory()
  {
    // After this the list field is null, so onBtnClick treats the list as not empty and reinit
    // does nothing.
    if (m_list != null)
    {
      m_list.clearMemory();
      this.remove(m_list);
    }
    m_list = null;
  }

  /**
   * Method handles all buttons click events
   */
  public void onBtnClick(int id, String szMsg, String szPrefix) // override this from CustomPanel
  {
    boolean isEmptyList = false;

    if (m_list instanceof EdugenScrollList)
      isEmptyList = (m_list.isEmpty())?true:false;

    if (id == 1)
    {
      if (isEmptyList)
        return;

      if (m_listener != null && m_listener instanceof iPanelController)
      {
        int[] sel = m_list.getSelectedIndexes();

        // Only the first selected index is sent, even when several rows are selected.
        if (sel.length > 0)
            ((iPanelController)m_listener).doResponse(szMsg, szPrefix, "&msg=20102" +
                                                                       "&index=" + sel[0]); // index of selected show
      }
    }
    else if (id == 2)
    {
      if (m_listener != null && m_listener instanceof iPanelController)
          ((iPanelController)m_listener).doResponse(szMsg, szPrefix, "&msg=20100");
    }
    else if (id == 3)
    {
      if (isEmptyList)
        return;

      if (m_listener != null && m_listener instanceof iPanelController)
      {
        int[] sel = m_list.getSelectedIndexes();

        if (sel.length > 0)
            ((iPanelController)m_listener).doResponse(szMsg, szPrefix, "&msg=20102" +
                                                                       "&index=" + sel[0]); // index of selected show
      }
    }
    else if (id == 4)
    {
      if (isEmptyList)
        return;

      if (m_listener != null && m_listener instanceof iPanelController)
      {
        int[] sel = m_list.getSelectedIndexes();

        if (sel.length > 0)
        {
          String delshows = "";

          for(int i = 0; i < sel.length; i++)
          {
            // Each deletion shifts later rows up, so the offset i keeps ascending indexes in step
            // with the shrinking list.
            m_list.delItem(sel[i] - i);  // remove selected items
            // Original indexes each end with a comma. For example, {0,2} gives "0,2,".
            delshows += sel[i] + ",";
          }

          ((iPanelController)m_listener).doResponse(szMsg, szPrefix, "&msg=20106" + "&delete=" + delshows); // indexes of shows to delete
        }
      }
    }
    else if (id == 5)
    {
      if (m_listener != null && m_listener instanceof iPanelController)
        ((iPanelController)m_listener).doResponse(szMsg, szPrefix);
      // Once the listener is null, every button does nothing until a listener is set again.
      m_listener = null;
    }
  }

  /**
   * Method reinits media of the list
   */  
  public void reinit()
  {
    try
    {
      if (m_list instanceof iEdugenControl)
        ((iEdugenControl)m_list).initMedia(m_dataManager);
    }
    catch(Exception ex)
    {
      System.out.println("ShowsListPanel.reinit(): " + ex);
    }
  }
};
