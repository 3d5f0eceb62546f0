/*
 * Edits one show: a title, a tree of available items and an ordered list of the show's items. As
 * the form is built, add() captures controls by id: 1 is the title field, 2 the tree and 7 the
 * items list. initControls then notes whether the show started empty. onBtnClick changes the list
 * locally and reports each change to the listener controller. Adding an item asks the server for
 * its name. The ok button and save() store the escaped title. clearMemory uses that title and the
 * list state to tell the server whether to keep or delete the show. It then drops the listener.
 */
package com.quanerio.edugen.client.shows;

import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.edugen.client.iPanelController;
import com.quanerio.edugen.client.panels.CustomPanel;
import com.quanerio.edugen.client.panels.EdugenScrollList;
import com.quanerio.edugen.client.panels.EdugenTextField;
import com.quanerio.edugen.client.panels.TreeComponent;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.util.StringUtil;

import java.awt.Component;
import java.awt.Font;
import java.io.DataInputStream;
import java.io.InputStream;

public class ShowEditorPanel extends CustomPanel implements MessagesID
{
  /**
   * Each control field stays null unless add() receives a control of the matching id and type.
   */
  EdugenTextField m_showTitle = null;
  EdugenScrollList m_itemsList = null;
  TreeComponent m_tree = null;
  /**
   * Escaped title; it is set only by ok or save(), so null here means the show was never
   * confirmed.
   */
  String m_title = null;
  /**
   * True when the items list was empty at init. clearMemory uses it to delete a show that was
   * never confirmed.
   */
  boolean m_newShow = false;

  /**
   * Method adds components and keeps references to the known ones
   */
  public Component add(Component comp)
  {
    // Only controls that expose an id are inspected; every control is still passed to the
    // superclass.
    if (comp instanceof iEdugenControl)
    {
      switch (((iEdugenControl)comp).getId())
      {
        case 0: // dialog title label
             comp.setFont(new Font("Arial", Font.BOLD, 16));
             break;


        case 1: // show title field
             if (comp instanceof EdugenTextField)
               m_showTitle = (EdugenTextField)comp;
             break;

//-------------------------------------------------------------------------------

        case 2: // tree
             if (comp instanceof TreeComponent)
               m_tree = (TreeComponent)comp;
             break;

//-------------------------------------------------------------------------------

        case 7: // show items list
             if (comp instanceof EdugenScrollList)
               m_itemsList = (EdugenScrollList)comp;
             break;

        default:
             break;
      }
    }

    return super.add(comp);
  }

  public void initControls(iDataManager dataManager)
  {
    super.initControls(dataManager);

    // Needs the id 7 list to have been added before initControls runs.
    m_newShow = (m_itemsList.isEmpty())?true:false;
  }

  /**
   * Method handles all buttons click events
   */
  public void onBtnClick(int id, String szMsg, String szPrefix) // override this from CustomPanel
  {
    // Computed before the switch so the remove and move cases can leave at once on an empty list.
    boolean isEmptyList = false;

    if (m_itemsList instanceof EdugenScrollList)
      isEmptyList = (m_itemsList.isEmpty())?true:false;

    // Without a controller no button does anything, including cancel and ok.
    if (m_listener == null || !(m_listener instanceof iPanelController))
      return;
    
    switch (id)
    { 
      case 3: // add item
      {
        // Nothing happens unless a tree node is selected.
        String path = m_tree.getSelectedItemPath();

        if (path != null)
        {
          InputStream in = null;
          // The list still gets an entry named "Undefined" if the server exchange fails.
          String name = "Undefined";
          DataInputStream dis = null;

          try
          {
             in = ((iPanelController)m_listener).getOwner().sendMsgToServer(20103,  "&itempath=" + path);
             dis = new DataInputStream(in);
             // The server reply is expected to start with the item's display name, read as
             // modified UTF-8.
             name = dis.readUTF();
             dis.close();
          }
          catch(Exception ex)
          {
            System.out.println("ShowEditorPanel.onAddShowItem()" + ex);
          }

          m_itemsList.addItem(name);
        }
        break;
      }
//-------------------------------------------------------------------------------

      case 4: // remove items
           if (isEmptyList)
             return;

           // Selected indexes are assumed ascending, so indexes below the current one are already
           // gone.
           int[] indexes = m_itemsList.getSelectedIndexes();

           if (indexes.length > 0)
           {
             // Each deletion shifts later rows up by one. With selection {1,3}, row 1 is removed
             // first, and old row 3 then sits at 3 - 1 = 2.
             for(int i = 0; i < indexes.length; i++)
               m_itemsList.delItem(indexes[i] - i);

             try
             {
               ((iPanelController)m_listener).doResponse(szMsg, szPrefix, "&msg=20111" +
                                                         "&indexes=" + convertArrayToString(indexes));
             }
             catch(Exception ex)
             {
               System.out.println("ShowEditorPanel.onRemoveShowItems()" + ex);
             }
           }
           break;

//-------------------------------------------------------------------------------

      case 5: // move items up
           if (isEmptyList)
             return;

           indexes = m_itemsList.getSelectedIndexes();

           // Does nothing if the top selected item is already first.
           if (indexes.length > 0 && indexes[0] != 0)
           {
             // Ascending order makes each item move into the slot just vacated. With selection
             // {2,3}, row 2 goes to 1, then row 3 goes to 2, so the block keeps its order.
             for(int i = 0; i < indexes.length; i++)
             {
               String currItem = m_itemsList.getItem(indexes[i]);
               m_itemsList.delItem(indexes[i]);
               m_itemsList.addItem(currItem, indexes[i] - 1);
               m_itemsList.select(indexes[i] - 1);
             }

             try
             {
               ((iPanelController)m_listener).doResponse(szMsg, szPrefix, "&msg=20112" +
                                                         "&indexes=" + convertArrayToString(indexes));
             }
             catch(Exception ex)
             {
               System.out.println("ShowEditorPanel.onMoveShowItemsUp()" + ex);
             }
           }
           break;

//-------------------------------------------------------------------------------

      case 6: // move items down
           if (isEmptyList)
             return;

           indexes = m_itemsList.getSelectedIndexes();
           int count = indexes.length;

           // Does nothing if the last selected item is already at the bottom.
           if (count > 0 && indexes[count - 1] != (m_itemsList.countItems() - 1))
           {
             // Walks from the bottom so each item swaps with an unselected neighbour before the
             // item above it moves down. With selection {2,3}, row 3 goes to 4 and then row 2 goes
             // to 3.
             for(int i = count - 1; i >= 0; i--)
             {
               String currItem = m_itemsList.getItem(indexes[i]);
               m_itemsList.delItem(indexes[i]);
               m_itemsList.addItem(currItem, indexes[i] + 1);
               m_itemsList.select(indexes[i] + 1);
             }

             try
             {
               ((iPanelController)m_listener).doResponse(szMsg, szPrefix, "&msg=20113" +
                                                         "&indexes=" + convertArrayToString(indexes));
             }
             catch(Exception ex)
             {
               System.out.println("ShowEditorPanel.onMoveShowItemsDown()" + ex);
             }
           }
           break;

//-------------------------------------------------------------------------------

      case 8: // cancel
           ((iPanelController)m_listener).doResponse(szMsg, szPrefix);
           break;

//-------------------------------------------------------------------------------

      case 9: // ok
           // The title must be stored before the controller responds, because clearMemory relies
           // on it.
           m_title = StringUtil.escape(m_showTitle.getText());
           ((iPanelController)m_listener).doResponse(szMsg, szPrefix);
           break;

//-------------------------------------------------------------------------------

      default:
           break;
    }
  }

  /**
   * Method implements clearMemory() of panel
   */
  public void clearMemory()
  {
    try
    {
      if (m_listener != null && m_listener instanceof iPanelController)
      {
        // A confirmed show is saved with its title if it has items and deleted if it has none.
        if (m_title != null)
        {
          if (!m_itemsList.isEmpty()) // List is not empty, save show
          {
            InputStream in = ((iPanelController)m_listener).getOwner().sendMsgToServer(20107, "&showtitle=" + m_title);
            in.close();
          }
          else // List is empty, delete show
          {
            InputStream in = ((iPanelController)m_listener).getOwner().sendMsgToServer(20106);
            in.close();
          }
        }
        else if (m_newShow) // if show is still new, then delete it from server
        {
          InputStream in = ((iPanelController)m_listener).getOwner().sendMsgToServer(20106);
          in.close();
        }
      }
    }
    catch(Exception ex)
    {
    }

    // Cleared so that later button clicks return early at the listener check.
    m_listener = null;
  }

  /**
   * Method stores the escaped show title
   */
  public void save()
  {
    m_title = StringUtil.escape(m_showTitle.getText());
  }

  /**
   * Method joins indexes into a comma-separated string
   */
  String convertArrayToString(int[] indexes)
  {
    // Builds the list in index order. For example, {1,3,4} gives "1,3,4" and an empty array gives
    // "".
    String ret = "";

    for(int i = 0; i < indexes.length; i++)
    {
      ret += indexes[i];
      if (i < (indexes.length - 1))
        ret += ",";
    }

    return ret;
  }
};
