package com.quanerio.edugen.server.content;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 *  Main function is override Initialization method which create Revision plan tree(used to store
 *  revision's plan object) and setRevisionPlanFolder method which to set up revision Plan conentitem object
 *   with real data.
 */

public class PlanController extends Component{	
	iContent m_content = null;
	
	ContentItem m_contentRoot = null;
	ContentItem m_planFolder = null;
	ContentItem m_createPlanRoot = null;
	
	public PlanController() {
	}

	public PlanController(iContent content) {
		m_content = content;
	}

	public void setContent(iContent content) {
		m_content = content;
	}

	public void connectToSession(iSession session) {
		super.connectToSession(session);
		
		session.subscribeToMessage(2030, new IsItemInPlan());
	}
	
	public void initialize() {
		Object obj = m_content.getTreeRoot("content");
		if (obj != null && obj instanceof ContentItem) {
			m_contentRoot = (ContentItem)obj;

			// create tree with create plan element
			m_createPlanRoot = new ContentItem(null);
			m_createPlanRoot.setFolder(true);

			ContentItem item = new ContentItem(m_createPlanRoot);
            item.setName("Create my study plan");
            item.setNavigationType("cmd");
            item.setMessageID(6003);
            item.setIcnId((byte)2);
            m_createPlanRoot.addElement(item);
			m_content.setTreeRoot("plan", m_createPlanRoot);
		} else {
			Log.println("ERROR! PlanController.initialize(): content root = "+obj);
		}
	}
	
	/**
	 * Removes the plan folder and restores the plan tree with the Create Plan element.
	 */
	public void deleteRevisionPlanFolder() {
		if (m_planFolder == null) return;

		removePlanItemsFromHistory();
		ContentItem selItem = m_content.getSelectedItem();
		if (selItem != null && m_content.getTopParent(selItem) == m_planFolder) { // selected item is in plan folder
			// find item in content content series which corresponds to selected item
			ContentItem itemCont = m_content.findItemByID(m_content.getFullContentFolder(), selItem.getContentID());
			if (itemCont != null) {
				// select the corresponding item in the content tree
				m_content.setSelectedItem("content",itemCont);
			}
		}
		// delete plan folder from the content tree
		m_contentRoot.removeElement(m_planFolder);
		// delete treeroot "plan" from the list of all tree roots 
		m_content.removeTreeRoot("plan");
		// The folder is cleared before the create-plan root is restored as the "plan" tree.
		m_planFolder = null;
		m_content.setTreeRoot("plan", m_createPlanRoot);
		// update structure on the client side
		m_content.createUpdateStructMessage(m_contentRoot);
	}
	
	public ContentItem findFirstItemInPlan() {
		if (m_planFolder == null) return null;

		ContentItem item = null;
		Enumeration ie = m_planFolder.elements();
		ieloop:
		{
			// The first element of the plan folder is skipped unread. An empty folder throws
			// NoSuchElementException here.
			ie.nextElement();
			// move on avaliable chapters in plan
			ContentItem ch = null;
			while (ie.hasMoreElements()) {
				ch = (ContentItem)ie.nextElement();
				if (ch == null || !ch.getFolder()) {
					continue;
				}
				item = m_content.findFirstItemInBranch(ch);
				if (item != null) {
					// Leaves the labelled block as soon as one chapter yields a first item.
					break ieloop;
				}
			}
		}
		return item;
	}
	
	public ContentItem getRevisionPlanFolder() {
		return m_planFolder;
	}

	/**
	 * On swich TreeView (ContentTreeViev / PlanTreeView)<P>
	 * This method will set the LinkToParent of the plan folder
	 * to the root of the selected tree.
	 *
	 */
    public void onSwitchTreeView()
    {
        // This compares references, not text, so it matches only when both strings are the same
        // instance, such as identical literals.
        if( m_content.getActiveTreeId() == "content" )
        {
            if( m_planFolder != null )
            {
                m_planFolder.setLinkToParent( m_content.getTreeRoot("content") );
            }
        }
        else if( m_content.getActiveTreeId() == "plan" )
            if( m_planFolder != null )
            {
                m_planFolder.setLinkToParent( m_content.getTreeRoot("plan") );
            }
    }
	public void setRevisionPlanFolder(ContentItem planFolder) {
		boolean isOpened = false;
		ContentItem tlcontent;
	
		if (m_planFolder != null) { // plan folder is already set
			ContentItem selItem = m_content.getSelectedItem();
			if (selItem != null) { // some item is selected
				if (m_content.getTopParent(selItem) == m_planFolder) { // selected item is in plan folder
					isOpened = true;
				}
			} else {
				// With nothing selected, the new plan is treated as opened so the view moves to
				// its first item.
				isOpened = true;
			}
			// The old folder is removed from the content root before the new one is inserted, so
			// the tree never holds two plan folders.
			m_contentRoot.removeElement(m_planFolder);
			m_planFolder = null;
		} else {
			isOpened = true;
		}
		m_planFolder = planFolder;
		// Throws NullPointerException if planFolder is null.
		m_planFolder.setOpen(true);

		ContentItem planRoot = new ContentItem(null);
		planRoot.setFolder(true);
		planRoot.addElement(m_planFolder);
		m_content.setTreeRoot("plan", planRoot);

		if (m_content.getActiveTreeId().equals("plan")) {
			m_planFolder.setLinkToParent(m_content.getTreeRoot("plan"));
		} else {
			m_planFolder.setLinkToParent(m_contentRoot);
		}
		
		// add chapter item with chaprers at appropriate place 
		tlcontent = m_content.getFullContentFolder();
		// Places the plan right after the full content folder. When that folder is absent, indexOf
		// gives -1 and the plan goes to slot 0.
		int index = m_contentRoot.indexOf(tlcontent) + 1;
		m_contentRoot.insertElementAt(m_planFolder, index);

		// assign icons to newly added folders
		byte icnId = tlcontent.getIcnId();
		assignIconsToFolders(m_planFolder, icnId);

		// move to first item in plan view
		if (isOpened == true) {
			ContentItem item = findFirstItemInPlan();
			if (item != null) {
				m_content.ensureVisible(item, true);
			}
		}
		m_content.createUpdateStructMessage(m_content.getActiveTreeRoot());
	}
	
	protected void assignIconsToFolders(ContentItem item, byte icnId) {
		// An icon of -1 means unset; icons already present are kept.
		if (item.getIcnId() == -1) {
			item.setIcnId(icnId);
		}
		for (int i = 0; i < item.size(); i++) {
			ContentItem ch = (ContentItem)item.elementAt(i);
			if (ch.getFolder()) {
				assignIconsToFolders(ch, icnId);
			}
		}
	}
	
	protected void removePlanItemsFromHistory() {
		TreeItem histRoot = m_content.getTreeRoot("history");
		if (histRoot == null || m_planFolder == null) { 
			return; 
		}
		ContentItem item = null;
		for (int i = 0; i < histRoot.size(); i++) {
			item = (ContentItem)histRoot.elementAt(i);
			if (item.getItemID() == null) {
				continue;
			}
			if (item.getItemID().endsWith("_plan")) {
				// Cuts the ID at the first "_plan", not necessarily at the suffix that was
				// checked.
				item.setItemID(item.getItemID().substring(0, item.getItemID().indexOf("_plan")));
			}
		}
	}
	
	/**
	 * Determines if the item with msgPRM_ITEM_ID in control is a plan item
	 */
	class IsItemInPlan implements iMessageHandler {
		public Object processMessage(int msgId, Hashtable param) {
			if (m_planFolder == null) {
 				// The reply means -1 when no plan exists, 0 when the item is outside the plan, and
 				// 1 when it is inside.
 				return new Long(-1L); // revision plan is not set
			}
			Object id = param.get(MessagesID.PRM_ITEM_ID);
			if (m_content.findItemByID(m_planFolder, id) == null) {
				return new Long(0L); // not a plan item
			} 
			return new Long(1L); // is a plan item
		}
	}
}
