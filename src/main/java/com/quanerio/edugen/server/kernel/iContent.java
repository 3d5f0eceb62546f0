/*
 * Contract for the content tree component: it keeps several named trees of ContentItem nodes,
 * tracks which tree is active and which item is selected, and answers navigation messages. Callers
 * find items by id, page id, name or path, move through them with next and previous selection, and
 * request client messages that recolour, restructure or open folder nodes. It also exposes tables
 * of global ids, visited items and colours, and lets history items be pruned.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.ContentItem;

import java.util.Hashtable;
import java.util.Vector;

public interface iContent {
	/**
	 * Tree ids for the content, history and plan trees, plus a hide value.
	 */
	public static final String TREE_WITH_CONTENT		= "content";
	public static final String TREE_WITH_HISTORY		= "history";
	public static final String TREE_WITH_PLAN			= "plan";
	public static final String TREE_HIDED				= "hide";
	

	public ContentItem getFullContentFolder();
	public ContentItem getRevisionPlanFolder();
	public void setRevisionPlanFolder(ContentItem root);
	public void deleteRevisionPlanFolder();
	
	public void updateTree();
	/**
	 * Searches from node for the item with the given id; the page id and name lookups below work
	 * the same way, the name search under a given parent.
	 */
	public ContentItem findItemByID(ContentItem node, Object objID);
	public ContentItem findItemByPageID(ContentItem node, String pageID);
	public String getItemName(Object obj);
	public Object getItemData(Object obj);
	public int compare(Object i1, Object i2);
	public ContentItem getActiveTreeRoot();
	public String getItemName(ContentItem node, boolean showGotoView);
	public void setNavigation(Object nav);
	public ContentItem findItemByName(String tmpName, ContentItem parent);
	/**
	 * Resolves a path inside the tree whose id is treeName.
	 */
	public ContentItem findItemByPath(String path, String treeName);
	public ContentItem getTreeRoot(String treeName);
	public void removeTreeRoot(String treeName);
	
	public void createChangeItemColorMessage(ContentItem pItem);
	public void createUpdateStructMessage(ContentItem pParent);
	public void createOpenFolderMessage(ContentItem pItem, boolean bOpen);
	
	public void setSelectedItem(String tree, ContentItem pNode);
	
	public void setSelectedItem(String pageID);
	
	public boolean getShowContent();
	public boolean getShowTree();
	public ContentItem getSelectedItem();
	public void copyItemToFolder(Object obj, ContentItem target, ContentItem dest);
	public void removeItemFromFolder(Object obj, ContentItem parent);
	public String getTopParentName(ContentItem child);
	/**
	 * The first pair steps through a whole tree, the FromList pair through the items of a single
	 * folder.
	 */
	public ContentItem selectNextItem(ContentItem pTree, ContentItem pItem);	
	public ContentItem selectPrevItem(ContentItem pTree, ContentItem pItem);	
	public ContentItem selectNextItemFromList(ContentItem pFolder, ContentItem pItem);	
	public ContentItem selectPrevItemFromList(ContentItem pFolder, ContentItem pItem);	
	
	public void setShowContent(boolean showContent);
	public void setTreeRoot(String treeName, ContentItem root);	
	public String getActiveTreeId();
	public void setActiveTreeId(String active);
	/**
	 * msgID, the message asking for the move (6009 for the next item, 6008 for the previous one),
	 * and its params drive moving to the next or previous item.
	 */
	public Object gotoNextPrevItem(int msgID, Hashtable params);	
	public Object loadItem(ContentItem pChild, Hashtable messageData);
	/**
	 * Open the item named by the request of message 7009 (path, treeid) or 7000 (pageid, gid).
	 */
	public Object onMsgLoadTreeItem(Hashtable messageData);
	public Object linkToItem(Hashtable messageData);
	public ContentItem findFirstItemInBranch(ContentItem node);
	public ContentItem findLastItemInBranch(ContentItem node);
	public ContentItem getTopParent(ContentItem pParent);
	public void ensureVisible(ContentItem node, boolean expand);
	public Hashtable getGidTable();
	public Hashtable getVisitedItemsTable();
	public Hashtable getColorTable();
	public void deleteHistoryItems(Vector existingItems);
}
