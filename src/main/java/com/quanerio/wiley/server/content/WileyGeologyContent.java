package com.quanerio.wiley.server.content;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.server.content.Content;

import java.util.Hashtable;

public class WileyGeologyContent extends Content {

	static final String TREE_FOR_PRESENTATION_EDITOR = "present";
	static final String TREE_WITH_BROWSE = "browse";

	private boolean m_isCurrPresentationTree = false;
	private boolean m_isViewHistoryItem = false;

	/**
	 * Builds the presentation editor or browse tree on demand, then returns
	 * the tree data.
	 */
	protected Object getTreeData(Hashtable msgData) {
		// ---- Extract message parameters
		String treeID = (String) msgData.get("treeid");
		// ---- Retrieves a root node of a tree by it's ID.
		ContentItem root = (ContentItem) m_roots.get(treeID);

		if (TREE_FOR_PRESENTATION_EDITOR.equals(treeID)) {
			// The presentation tree is built only once, on first request, and then reused from the
			// tree store.
			if (root == null) {
				makeTreeForPresentationEditor();
			}
		} else if (TREE_WITH_BROWSE.equals(treeID)) {
			if (root == null) {
				String pathBrowse = m_session.getCourse().getDataManager()
						.getParameter("content", "BrowseXML");
				// ---- Generate the tree for the Browse tab and add it.
				if (pathBrowse != null) {
					createTree(pathBrowse, TREE_WITH_BROWSE, true);
				}
			}
		}
		return super.getTreeData(msgData);
	}

	/**
	 * Generates the tree to be resented in the Edit Presentation Page window
	 * and adds it to the tree store.
	 */
	ContentItem makeTreeForPresentationEditor() {

		ContentItem root = new ContentItem(null);

		makeTreeForPresentationEditor(getTreeRoot("content"), root);
		// ---- Add the new tree to the tree store.
		setTreeRoot(TREE_FOR_PRESENTATION_EDITOR, root);

		// ---- open the first child in the tree if it is a folder
		ContentItem item = (ContentItem) root.elementAt(0);
		if (item.getFolder()) {
			item.setOpen(true); // Open the root folder to show the item in
								// presentation tree.
		}
		return root;
	}

	/*
	 * Copies the items of the source tree into the destination tree, skipping
	 * command and test items; leaf items are added as 'ref' items.
	 */

	void makeTreeForPresentationEditor(ContentItem src, ContentItem newParent) {

		for (int i = 0; i < src.size(); i++) {

			ContentItem srcItem = (ContentItem) src.elementAt(i);
			String navigationType = srcItem.getNavigationType();

			// Command and test items, and the Glossary leaf, are excluded; folders are copied and
			// recursed so empty folders may remain.
			if (!"cmd".equals(navigationType) && !"htm_cmd".equals(navigationType) && !"test".equals(navigationType)) {

				if (srcItem.getFolder()) {
					ContentItem folder = new ContentItem(newParent);
					folder.setFolder(true);
					folder.setIcnId(srcItem.getIcnId());
					folder.setName(srcItem.getName());
					newParent.addElement(folder);
					makeTreeForPresentationEditor(srcItem, folder);
				} else {
					if (!"glossary".equals(srcItem.getItemID())) {
						ContentItem item = new ContentItem(newParent);
						item.setNavigationType("ref");
						item.setIcnId(srcItem.getIcnId());
						// Ref items keep only the path back into the content tree, which
						// onMsgLoadTreeItem later resolves.
						item.setPath(makeItemPath(srcItem, getTreeRoot("content")));
						newParent.addElement(item);
					}
				}
			}
		}
	}

	/**
	 * Loads the requested tree item; items of the presentation editor tree
	 * are resolved to their original content items.
	 */
	public Object onMsgLoadTreeItem(Hashtable msgData) {
		m_isCurrPresentationTree = false;

		// ---- Extract message parameters
		String path = (String) msgData.get("path");
		String treeID = (String) msgData.get("treeid");

		if (TREE_FOR_PRESENTATION_EDITOR.equals(treeID)) {
			ContentItem root = getTreeRoot(treeID);
			if (root == null) {
				root = makeTreeForPresentationEditor();
			}
			ContentItem item = findItemByPath(path, root);
			if (item != null) {
				String fullPath = item.getPath();
				// The path stored in the ref item is looked up again in the real content tree; the
				// message path is rewritten so later steps see the original item.
				item = findItemByPath(fullPath, m_contentRoot);
				if (item == null) {
					Log
							.println("ERROR! WileyGeologyContent.onMsgLoadTreeItem(): original item not found for 'ref' item with path="
									+ fullPath);
					return null;
				}
				String itemPath = fullPath;
				msgData.put("path", itemPath);
			}
			// Set before loading so getSelectedItemPath reports no selection for presentation
			// items.
			m_isCurrPresentationTree = true;
			return m_navigation.loadContentItem(item, msgData);
		} else if ("history".equals(treeID)) {
			// Marks that the next history add comes from viewing history, so forward entries are
			// kept once.
			m_isViewHistoryItem = true;
		}

		return super.onMsgLoadTreeItem(msgData);
	}

	/**
	 * Returns the selected item's path, or an empty string while the
	 * presentation tree is current.
	 * 
	 * @return String
	 */
	protected String getSelectedItemPath() {
		if (m_isCurrPresentationTree)
			return "";
		else
			return super.getSelectedItemPath();
	}

	protected void addItemToHistory(ContentItem item) {
		if (!m_isViewHistoryItem) {
			// Drop the history entries after the current one
			TreeItem root = getTreeRoot("history");
			int curID = getCurHistoryID() + 1;
			int iMax = root.size();
			for (int i = curID; i < iMax; i++) {
				// Always removes at curID because later entries shift down; this truncates
				// everything after the current entry.
				root.removeElementAt(curID);
			}
		} else
			m_isViewHistoryItem = false;
		super.addItemToHistory(item);
	}
}
