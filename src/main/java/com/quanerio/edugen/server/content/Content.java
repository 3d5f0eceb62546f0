/*
 * Manages a course's content trees: a "content" tree with a full-content folder, a "history" tree
 * of recently loaded items, and an optional revision "plan" tree. Test, report and plan
 * controllers are created by class name from course parameters. connectToSession creates those
 * controllers and subscribes the message handlers below; initialize then uses those controllers,
 * finds the full-content folder, sets the history capacity and rebuilds history from saved page
 * ids. loadItem, linkToItem and gotoNextPrevItem share one path: select the item across trees with
 * setSelectedItem, record it with addItemToHistory, let the test controller take it first, then
 * hand it to BaseContent. The history fields m_historyFolder, m_curHistoryID and m_historyCapacity
 * are shared by all history code, and saveHistory persists the page ids after each change.
 */
package com.quanerio.edugen.server.content;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.server.kernel.DataWrapper;
import com.quanerio.edugen.server.kernel.VectorWithStringsDataWrapper;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Content extends BaseContent
{
	/**
	 * Folder treated as the full course content. Set in initialize from the "full_content"
	 * parameter, or to the content root when that parameter is absent. It bounds history
	 * restriction, the "last_item" record and the fast lookup in findItemByID.
	 */
	protected ContentItem m_fullContentFolder = null;
	/**
	 * Top-level ancestor of the last item passed to loadItem. linkToItem searches it first when
	 * the request carries "prevtop".
	 */
	protected ContentItem m_prevTopFolder = null;
	/**
	 * Root of the "history" tree. It is the same object as m_historyFolder unless a
	 * "history_folder" parameter adds a named folder under it.
	 */
	protected ContentItem m_historyRoot = null;
	/**
	 * Holds the history entries. m_curHistoryID indexes into its children.
	 */
	protected ContentItem m_historyFolder = null;
	/**
	 * Index of the current history entry. It is -1 until the first entry is added, so the first
	 * add makes it 0.
	 */
	protected int m_curHistoryID = -1;
	/**
	 * Maximum number of history entries. The default of 20 is replaced in initialize and by
	 * SetPrefs.
	 */
	protected int m_historyCapacity = 20;
	/**
	 * Each controller stays null unless its course parameter names a class, and every use checks
	 * for null.
	 */
	TestController m_testController = null;
	ReportController m_reportController = null;
	protected PlanController m_planController = null;
	/**
	 * Page ids persisted as "content_history". saveHistory clears and refills this vector, and it
	 * is null until initialize sets it.
	 */
	protected Vector m_historyIdVector = null;
	
	/**
	 * Set by loadItem when the test controller handles the loaded item. IsTestItemLoaded reports
	 * it to the client.
	 */
	protected boolean m_isTestItemLoaded = false;

	public Content()
	{
		// The item class name is a static field, so setting it here affects every BaseContent
		// instance.
		setMinMaxDataVersion("1.01.00", "1.01.01");
		BaseContent.s_itemClassName = "com.quanerio.edugen.common.ContentItem";
	}

	public void connectToSession(iSession session)
	{
		super.connectToSession(session);

		// All three controllers are created inside one try, so an exception from one is logged and
		// skips the ones after it. Each named class must be the matching controller type and be
		// instantiable through newInstance.
		try
		{
			String testControllerClass = m_session.getCourse().getDataManager().getParameter("content", "test_controller");
			if(testControllerClass != null && !"".equals(testControllerClass))
			{
				m_testController = (TestController) Class.forName(testControllerClass).newInstance();
				m_testController.setContent(this);
				m_testController.connectToSession(session);
			}
			
			String reportControllerClass = m_session.getCourse().getDataManager().getParameter("content", "report_controller");
			if(reportControllerClass != null && !"".equals(reportControllerClass))
			{
				m_reportController = (ReportController) Class.forName(reportControllerClass).newInstance();
				m_reportController.setContent(this);
				m_reportController.connectToSession(session);
			}
			
			String planControllerClass = m_session.getCourse().getDataManager().getParameter("content", "plan_controller");
			if(planControllerClass != null && !"".equals(planControllerClass))
			{
				m_planController = (PlanController) Class.forName(planControllerClass).newInstance();
				m_planController.setContent(this);
				m_planController.connectToSession(session);
			}
		}
		catch(Exception e)
		{
			Log.println("ERROR! Content.initialize() - creating controllers " + e);
		}

		// One handler instance may serve two message ids, for example SwitchTree for 6005 and
		// 6013, and tell them apart by the msgID it receives.
		session.subscribeToMessage(2036, new GetEnablePrevNext1());
		session.subscribeToMessage(2029, new IsHistoryVisible());
		SwitchTree switchTree = new SwitchTree();
		session.subscribeToMessage(6005, switchTree);
		session.subscribeToMessage(6013, switchTree);
		BaseContent.GoToPrevNextItem goToPrevNextItem = new BaseContent.GoToPrevNextItem();// from BaseContent
		session.subscribeToMessage(13003, goToPrevNextItem);
		session.subscribeToMessage(13004, goToPrevNextItem);
		OnGetEnableBackForward onGetEnableBackForward = new OnGetEnableBackForward();
		session.subscribeToMessage(13005, onGetEnableBackForward);
		session.subscribeToMessage(13006, onGetEnableBackForward);
		session.subscribeToMessage(2023, new GetContentTree());
		session.subscribeToMessage(2044, new LoadFirstItem());
		session.subscribeToMessage(2063, new LoadSelectedItem());
        session.subscribeToMessage(2064, new LoadLastVisitedItem());
        session.subscribeToMessage(2032, new ItemWasVisited());
		session.subscribeToMessage(2050, new GetHistoryCapacity());
		session.subscribeToMessage(1500, new SetPrefs());
		session.subscribeToMessage(2052, new OnFolderHasData());

		ShowTree showTree = new ShowTree();
		session.subscribeToMessage(3006, showTree);
		session.subscribeToMessage(9023, showTree);

		session.subscribeToMessage(2070, new IsTestItemLoaded());
		
		m_session.getCourse().setContent(this);
		try
		{
			// Binds the VectorWithStrings data id to the wrapper type that saveHistory stores the
			// history in.
			m_session.setClassForID(DataWrapper.ID_VectorWithStrings, Class.forName("com.quanerio.edugen.server.kernel.VectorWithStringsDataWrapper"), this);
		}
		catch(ClassNotFoundException ex)
		{
			System.out.println("Content: class VectorWithStringsDataWrapper not found ");
		}
	}

	public void initialize()
	{
		super.initialize();

		// Without a content root, initialize stops before any history or controller setup.
		if(m_contentRoot == null)
		{
			Log.println("ERROR! Content.initialize(): m_contentRoot = null");
			return;
		}

		ContentItem.setFormatID(getDataVersion() != null);

		String fullContentId = m_session.getCourse().getDataManager().getParameter("content", "full_content");
		if(fullContentId != null)
		{
			// Tries an ID lookup first, then a name lookup. On a first initialize
			// m_fullContentFolder is still null, so the findItemByID override falls through to
			// BaseContent's search.
			m_fullContentFolder = findItemByID(m_contentRoot, fullContentId);
			if (m_fullContentFolder==null)
				m_fullContentFolder = findItemByName(fullContentId, m_contentRoot);
		}
		else { 
			Log.println("WARNING! Content.initialize(): 'full_content' parameter possibly was missed in content.drc" );
			
			m_fullContentFolder = m_contentRoot;
		}
			
		if(m_fullContentFolder == null)
		{
			Log.println("ERROR! Content.initialize(): there is not folder with full content");
			return;
		}

		String autoNumerate = m_session.getCourse().getDataManager().getParameter("content", "auto_numerate");
		// Numbering runs only when the parameter is exactly "1", and it prefixes the item names in
		// place.
		if(autoNumerate != null && autoNumerate.equals("1"))
		{
			numerateFolders(m_fullContentFolder, m_fullContentFolder);
		}

		generateItemsContentId(getTreeRoot("content"));

		iCourseDataManager dataManager = m_session.getCourse().getDataManager();

		// Capacity lookup order is the "content" parameter, then the object parameter
		// "HistoryCapacity", then "20". A negative value such as "-5" becomes 20, while 0 is kept.
		// A non-numeric value makes parseInt throw here. The effective value is written back to
		// the "content" section.
		String historyCap = dataManager.getParameter("content", "HistoryCapacity");
		if(historyCap == null)
		{
			historyCap = (String)dataManager.getObjectParameter("HistoryCapacity");
		}
		if(historyCap == null)
		{
			historyCap ="20";
		}
		m_historyCapacity = Integer.parseInt(historyCap);
		if(m_historyCapacity < 0)
		{
			m_historyCapacity = 20;
			historyCap = "20";
		}
		dataManager.setParameter("content", "HistoryCapacity", historyCap);

		m_historyRoot = new ContentItem(null);
		setTreeRoot("history", m_historyRoot);

		// When "history_folder" is set, entries live in a named child folder that borrows the
		// full-content folder's icon. Otherwise they sit directly under the history root.
		String hf = dataManager.getParameter("content", "history_folder");
		if(hf != null)
		{
			m_historyFolder = new ContentItem(m_historyRoot);
			m_historyFolder.setName(hf);
			m_historyRoot.addElement(m_historyFolder);
			m_historyFolder.setFolder(true);
			m_historyFolder.setIcnId(m_fullContentFolder.getIcnId());
		}
		else
		{
			m_historyFolder = m_historyRoot;
		}

		Vector v = (Vector)dataManager.getObjectParameter("content_history");
		if(v != null)
		{
			// Each saved page id is looked up in the content tree, and ids that are not found are
			// dropped. On a first initialize m_historyIdVector is still null during this loop, so
			// saveHistory inside addItemToHistory writes nothing. v is assigned only after the
			// loop because saveHistory clears and refills that vector.
			for(int i = 0; i < v.size(); i++)
			{
				String pageid = (String)v.elementAt(i);
				ContentItem item = findItemByPageID(this.getTreeRoot("content"), pageid);
				if(item != null)
				{
					addItemToHistory(item);
				}
			}
			m_historyIdVector = v;
		}
		else
		{
			m_historyIdVector = new Vector();
		}

		// Controllers are initialized last, after the full-content folder and history exist.
		if(m_testController != null)
		{
			m_testController.initialize();
		}
		
		if(m_reportController != null)
		{
			m_reportController.initialize();
		}

		if(m_planController != null)
		{
			m_planController.initialize();
		}
	}

	public ContentItem getFullContentFolder()
	{
		return m_fullContentFolder;
	}

	public void setFullContentFolder(ContentItem fc)
	{
		m_fullContentFolder = fc;
	}

	public int getCurHistoryID()
	{
		return m_curHistoryID;
	}

	public boolean getShowHistory()
	{
		// Compares with ==, so it is true when the active id is the same String instance as the
		// "history" literal, as passed by switchTreeView.
		return m_activeTreeId == "history";
	}

	protected String makeItemPath(ContentItem item, ContentItem treeRoot)
	{
		String path = "";
		// Both branches delegate to BaseContent.makeItemPath, so history and other trees get the
		// same path.
		if(treeRoot == m_historyRoot)
		{
			path = super.makeItemPath(item, treeRoot);
		}
		else
		{
			path = super.makeItemPath(item, treeRoot);
		}
		return path;
	}

	// returns true if 'item' can be added into history
	boolean isItemValidForHistory(ContentItem item)
	{
		// An item is rejected if it is null, if "only_content_to_history" is present (any value)
		// and its top parent is neither the full-content folder nor the revision plan folder, if
		// it is a test and "welcome_test_to_history" is missing or "0", if its parent is a test,
		// or if its message id is 4040 or 9005.
		if (item==null) return false;
		
		String onlyContentHistory = 
			m_session.getCourse().getDataManager().getParameter("content", "only_content_to_history");
		
		if (onlyContentHistory!=null)
		{
			ContentItem item1 = getTopParent(item);
			if (item1 != m_fullContentFolder)
			{
				// history is restricted, let's check if it contains revision plan
				
				if ( m_planController == null )
					return false;
				
				if ( item1 != m_planController.getRevisionPlanFolder() )
					return false;
			}
		}
		
		if (item.getTest())
		{
			//  can't add test items into history except for welcome test
			
			String welcome = 
				m_session.getCourse().getDataManager().getParameter("content", "welcome_test_to_history");
			if (welcome==null || "0".equals(welcome))
				return false;
		}
				
		ContentItem parent = (ContentItem)item.getParent();
		if (parent.getTest())
		{
			// can't add items inside a test
			return false;
		}
		
		if (item.getMessageID() == 4040)
			return false;
		
		if (item.getMessageID() == 9005)
			return false;
		
		return true;
	}
	
	protected void addItemToHistory(ContentItem item)
	{
		// Items without an item id are never recorded.
		if (item == null) return;
		
		if (item.getItemID()==null) return;
		
		if (!isItemValidForHistory(item)) return;

		// The history entry is a copy parented to m_historyFolder and named with the item's full
		// name, so edits to the entry do not touch the content tree.
		ContentItem histItem = new ContentItem(m_historyFolder);
		histItem.copy(item);

		histItem.setName(getItemFullName(item));		

		// The parent-file rule for "xml" items below applies only when a plan controller exists.
		if ( m_planController != null)
		{
            // items from the revision plan get a '_plan' suffix
            ContentItem topParent = getTopParent(item);
            if ( topParent == m_planController.getRevisionPlanFolder())
            {
            	String itId = histItem.getItemID();
            	if (itId != null)
            		histItem.setItemID(itId + "_plan");
            }

			// xml items without a query take the file of their parent
			if("xml".equalsIgnoreCase(item.getNavigationType()))
			{
				if(item.getXmlQuery() == null)
					histItem.setFileID(((ContentItem)item.getParent()).getFileID());
			}
		}
		
		// Moves the current index back to the last entry if it points past the end, which can
		// happen after deletions.
		if(m_curHistoryID >= m_historyFolder.size())
		{
			m_curHistoryID = m_historyFolder.size() - 1;
		}
		// The new entry goes right after the current one. With capacity 20, size 5 and cur 2, cur
		// becomes 3, the entry is inserted at 3 and later entries shift right; the last entry is
		// dropped if the size exceeds 20. Once cur reaches capacity-1, entries are appended
		// instead, and index 0 is dropped when full. For example, capacity 3, size 3 and cur 2
		// removes the oldest entry and appends at index 2.
		if(m_curHistoryID < m_historyCapacity - 1)
		{
			m_curHistoryID++;
		}
		if(m_curHistoryID == m_historyCapacity - 1)
		{
			if(m_historyFolder.size() >= m_historyCapacity)
			{
				m_historyFolder.removeElementAt(0);
			}
			m_historyFolder.addElement(histItem);
		}
		else
		{
			m_historyFolder.insertElementAt(histItem, m_curHistoryID);
			if(m_historyFolder.size() > m_historyCapacity)
			{
				m_historyFolder.removeElementAt(m_historyFolder.size() - 1);
			}
		}

		// The history tree selects the new copy. The client is told to refresh only when the
		// history tree is showing.
		m_selectedItems.put("history", histItem);

		if(getShowHistory())
		{
			createUpdateStructMessage(m_historyFolder);
			createSetFocusedItemMessage();
		}

		saveHistory();
	}
    
	public void deleteHistoryItems(Vector indexes)
	{
		// An empty index list returns without changing or saving anything.
		if(indexes.size() == 0)
			return;
		
		// Builds a new folder holding the kept entries in their old order and relinks each entry
		// to it. For example, size 5 with indexes {1,3} keeps 0, 2 and 4, and cur 4 is then moved
		// back to 2. When there is no separate history folder, the new folder also becomes the
		// history root and is registered again.
		ContentItem root = null;
		if(m_historyRoot != m_historyFolder)
		{
			root = m_historyRoot;
		}
		ContentItem folder = new ContentItem(root);
		TreeItem item = null;
		for(int i = 0; i < m_historyFolder.size(); i++)
		{
			if(!isIntInVector(i, indexes))
			{
				item = (ContentItem)m_historyFolder.elementAt(i);
				item.setLinkToParent(folder);
				folder.addElement(item);
			}
		}
		m_historyFolder = folder;
		if(root == null)
		{
			m_historyRoot = m_historyFolder;
			setTreeRoot("history", m_historyRoot);
		}

		if(m_curHistoryID >= m_historyFolder.size())
		{
			m_curHistoryID = m_historyFolder.size() - 1;
		}

		saveHistory();
	}

	/**
	 * Linear scan of a Vector whose elements must be Integer, or the cast throws.
	 */
	protected boolean isIntInVector(int i, Vector v)
	{
		boolean result = false;
		for(int j = 0; j < v.size(); j++)
		{
			if(((Integer)v.elementAt(j)).intValue() == i)
			{
				result = true;
				break;
			}
		}
		return result;
	}

	protected void saveHistory()
	{
		// Does nothing before initialize creates the vector. It rewrites the ids in folder order,
		// so plan entries keep their "_plan" suffix.
		if(m_historyIdVector != null)
		{
			m_historyIdVector.removeAllElements();
			for(int i = 0; i < m_historyFolder.size(); i++)
			{
				ContentItem item = (ContentItem)m_historyFolder.elementAt(i);
				m_historyIdVector.addElement(item.getItemID());
			}

			m_session.getCourse().getDataManager().setParameter("content_history", new VectorWithStringsDataWrapper(m_historyIdVector));
		}
	}

	public void deleteRevisionPlanFolder()
	{
		if(m_planController != null)
		{
			m_planController.deleteRevisionPlanFolder();
		}
		
		if ( m_testController != null )
		{
			m_testController.deleteRevisionPlanFolder();
		}
	}

	public ContentItem findItemByID(ContentItem fromItem, Object id)
	{
		// Searches from the full-content folder use a direct lookup, first in item data and then
		// in the global id table. A hit that is not a ContentItem returns null without a tree
		// search. Only a miss in both falls back to BaseContent's tree search.
		if (fromItem == m_fullContentFolder)
		{
			Object o = getItemData(id);
			
			if (o == null)
			{
				// try to find in global IDs
				if (m_gIDs != null)
					o = m_gIDs.get(id);			
			}

			if (o != null)
			{
				if (o instanceof ContentItem)
					return (ContentItem) o; 
				else
					return null;
			}
		}

		return super.findItemByID(fromItem, id);
	}
	
	public ContentItem getRevisionPlanFolder()
	{
		if(m_planController != null)
		{
			return m_planController.getRevisionPlanFolder();
		}
		else
		{
			return null;
		}
	}

	public Object gotoNextPrevItem(int i, Hashtable message)
	{
		ContentItem item = null;

		// When history is showing, the message id steps through history directly. Otherwise 13003
		// and 13004 step history as 6008 and 6009 and set "nohistory", so loadItem does not record
		// the entry again. Other ids navigate the active tree. A result from
		// getNextPrevItemFromContent that is not a ContentItem leaves item null, so null is
		// returned.
		if(getShowHistory())
		{
			item = getNextPrevItemFromHistory(i);
		}
		else
		{
			if(i == 13003)
			{
				message.put("nohistory", "1");
				item = getNextPrevItemFromHistory(6008);
			}
			else if(i == 13004)
			{
				message.put("nohistory", "1");
				item = getNextPrevItemFromHistory(6009);
			}
			else
			{
				Object o = getNextPrevItemFromContent(i, message);
				if(o instanceof ContentItem)
				{
					item = (ContentItem)o;
					setSelectedItem(getActiveTreeId(), item, true);
				}
			}
		}

		if (item == null)
		{
			return null;
		}

		// A "ref" item is replaced by the item at its path in the content tree before loading.
		if ("ref".equals( item.getNavigationType()))
		{
			item = findItemByPath(item.getPath(), "content");
		}

		if (item == null)
		{
			return null;
		}
		else
		{
			return loadItem(item, message);
		}
	}

	public Object onMsgLoadTreeItem(Hashtable prm)
	{
		String path = (String)prm.get("path");
		String treeId = (String)prm.get("treeid");

		// For the history tree, the last path segment is the entry index, so "3" and "x/3" both
		// make entry 3 current. A non-numeric segment makes parseInt throw.
		if("history".equals(treeId) && path != null)
		{
			int i = path.lastIndexOf('/');
			if(i == -1)
			{
				m_curHistoryID = Integer.parseInt(path);
			}
			else
			{
				m_curHistoryID = Integer.parseInt(path.substring(i + 1));
			}
		}

		return super.onMsgLoadTreeItem(prm);
	}

	public Object loadItem(ContentItem item, Hashtable prm)
	{
		// Any value under "update" turns the update on. A missing "treeid" also turns it on and
		// fills in the active tree.
		boolean doUpdate = prm.get("update") == null ? false : true;
		String treeId = (String)prm.get("treeid");
		
		//  remember the top folder of the loaded item
		m_prevTopFolder = getTopParent(item);

		if(treeId == null)
		{
			treeId = getActiveTreeId();
			prm.put("treeid", treeId);
			doUpdate = true;
		}

		// Selection happens before "ref" resolution, so the ref item itself is selected in its
		// tree. The original item is then the one loaded, and prm "path" is set to the ref's path.
		setSelectedItem(treeId, item, doUpdate);

		if("ref".equalsIgnoreCase(item.getNavigationType()))
		{
			String itemPath = item.getPath();
			item = findItemByPath(itemPath, "content");
			if(item == null)
			{
				Log.println("ERROR! BaseContent.loadItem(): original item not found for 'ref' item with path=" + itemPath);
				return null;
			}
			prm.put("path", itemPath);
		}

		if(item.getContentID() != null)
		{
			prm.put(MessagesID.PRM_ITEM_ID, item.getContentID());
		}

		String anch = (String)prm.get("anchor");
		if(anch == null)
		{
			anch = item.getAnchor();
			if(anch != null)
			{
				prm.put("anchor", anch);
			}
		}

		// The item is recorded unless it was loaded from the history tree, "nohistory" is set, or
		// it is an "htm_cmd" item.
		if(!"history".equals(treeId) && prm.get("nohistory") == null)
		{
			if ("htm_cmd".equals(item.getNavigationType()))
				;  // do nothing
			else
				addItemToHistory(item);
		}

		// The test controller gets the item before BaseContent. If it accepts the item, its result
		// is returned and the test flag stays set.
		if(m_testController != null)
		{
			if(m_testController.onLoadItem(item, prm))
			{
				m_isTestItemLoaded = true;
				return m_testController.getProcessingResult();
			}
		}
		m_isTestItemLoaded = false;

		// "last_item" is saved only for items under the full-content folder that have a content
		// id. LoadLastVisitedItem reads it back.
		if(getTopParent(item) == m_fullContentFolder && item.getContentID() != null)
        	m_session.getCourse().getDataManager().setParameter("last_item", item.getContentID().toString());  // remember last item to continue learning later

		return super.loadItem(item, prm);
	}

	/**
	 * Wraps around. When current has no next item, the search starts again at root's first child.
	 * If that child is a folder, the method returns the first item inside it (skipped for an
	 * active folder) or the next item after it, never the folder itself. A null current starts
	 * from the first child. root must have at least one child because elementAt(0) is called.
	 */
	public ContentItem selectNextItem(ContentItem root, ContentItem current)
	{
		if (root == null) return null;

		ContentItem p1 = root;
		ContentItem item = null;

		if (current == null)
			current = (ContentItem) p1.elementAt(0);

		item = getNextItem(current, p1);  //  next after 'current'
		

		if ( item == null)
		{
			item = (ContentItem) p1.elementAt(0);
			if (item.getFolder()) {
				ContentItem first = item.isActiveFolder() ? null : findFirstItemInBranch(item);
				item = (first != null) ? first : getNextItem(item, root);
			}
		}

		return item;
	}

	/**
	 * Mirror of selectNextItem. A null current starts from the last child, and when there is no
	 * previous item it wraps to the last child, or to the item before it if that child is a
	 * folder.
	 */
	public ContentItem selectPrevItem(ContentItem root, ContentItem current)
	{
		if (root == null) return null;

		ContentItem p1 = root;
		ContentItem item = null;

		if (current == null)
			current = (ContentItem) p1.elementAt(p1.size()-1);

		item = getPrevItem(current, p1);  //  previous before 'current'
		

		if ( item == null)
		{
			item = (ContentItem) p1.elementAt(p1.size()-1);
			if (item.getFolder())
				item = getPrevItem(item, root);
		}

		
		return item;
	}
	
	public void setRevisionPlanFolder(ContentItem folder)
	{
		if(m_planController != null)
		{
			m_planController.setRevisionPlanFolder(folder);
		}
	}

	protected Object getNextPrevItemFromContent(int i, Hashtable prm)
	{
		ContentItem item = null;

		// The test controller may take over navigation, and its result is returned instead of an
		// item.
		if(m_testController != null)
		{
			if(m_testController.gotoNextPrevItem(i, prm))
			{
				return m_testController.getProcessingResult();
			}
		}

		item = getSelectedItem(getActiveTreeId());

		if(item == null)
		{
			Log.println("Warning! Content.gotoNextPrevItem(): no currently selected item in tree with id='" + getActiveTreeId() + "'!");
			item = findFirstItemInBranch(getActiveTreeRoot());
		}
		else
		{
			// Only 6009 means next. Every other id means previous. Any null outcome falls back to
			// the first item of the active tree.
			if(i == 6009)
			{
				item = selectNextItem(getActiveTreeRoot(), item);
			}
			else
			{
				item = selectPrevItem(getActiveTreeRoot(), item);
			}			
		}

		if(item == null)
		{
			item = findFirstItemInBranch(getActiveTreeRoot());
		}

		return item;
	}

	protected ContentItem getNextPrevItemFromHistory(int i)
	{
		// 6009 and 13004 step forward, and 6008 and 13003 step back. Both directions wrap: with 4
		// entries, forward from 3 goes to 0 and back from 0 goes to 3. A single entry is returned
		// without changing the current index.
		if(i != 6009 && i != 6008 && i != 13003 && i != 13004)
		{
			Log.println("ERROR! Content.getNextPrevItemFromHistory() - invalid message id = " + i);
			return null;
		}

		ContentItem item = null;
		int num = m_historyFolder.size();

		if(num < 1)
		{
			Log.println("Content.getNextPrevItemFromHistory(): number of items is " + Integer.toString(num));
			return null;
		}
		else if(num == 1)
		{
			item = (ContentItem)m_historyFolder.elementAt(0);
		}
		else
		{
			if(i == 6009 || i == 13004)
			{
				if(m_curHistoryID == num - 1)
				{
					m_curHistoryID = 0;
				}
				else
				{
					m_curHistoryID++;
				}
			}
			else
			{
				if(m_curHistoryID == 0)
				{
					m_curHistoryID = num - 1;
				}
				else
				{
					m_curHistoryID--;
				}
			}

			item = (ContentItem)m_historyFolder.elementAt(m_curHistoryID);
		}

		return item;
	}

	public Object linkToItem(Hashtable prm)
	{
		ContentItem item = null;

		// Lookup order: "gid" in the global id table, otherwise the required "pageid". A "_plan"
		// suffix with no "topfolder" means the plan folder, and the suffix is cut at its first
		// occurrence. For example, "p12_plan" searches the plan folder and then full content for
		// "p12". With no top folder, "prevtop" searches the previous top folder with and without
		// the suffix, otherwise the plan folder is searched. The whole content tree is the last
		// resort.
		String gID = (String)prm.get("gid");

		if (gID != null && m_gIDs != null)
			item = (ContentItem) m_gIDs.get(gID);
		else
		{
			String itemId = null;

			itemId = (String)prm.get("pageid");
			if(itemId == null)
			{
				Log.println("ERROR! Content.linkToItem(): 'pageid' parameter is missed");
				return null;
			}

			String topFolderName = (String)prm.get("topfolder");
			if(topFolderName == null)
			{
				// for revision plan items_id has '_plan' suffix
				if(itemId.endsWith("_plan"))
				{
					topFolderName = "plan";
					itemId = itemId.substring(0, itemId.indexOf("_plan"));
				}
			}

			if(topFolderName != null)
			{
				if("plan".equals(topFolderName))
				{
					if (m_planController != null)
					{
						if( m_planController.getRevisionPlanFolder() != null)
						{
							item = findItemByPageID(m_planController.getRevisionPlanFolder(), itemId);
						}
					}
					if(item == null)
					{
						item = findItemByPageID(m_fullContentFolder, itemId);
					}
				}
				else
				{
					item = findItemByPageID(m_fullContentFolder, itemId);
				}
			}
			else
			{
				if(prm.get("prevtop") != null && m_prevTopFolder != null)
				{
					item = findItemByPageID(m_prevTopFolder, itemId);
					if(item == null)
					{
						item = findItemByPageID(m_prevTopFolder, itemId + "_plan");
					}
				}
				else if(m_planController != null && m_planController.getRevisionPlanFolder() != null)
				{
					item = findItemByPageID(m_planController.getRevisionPlanFolder(), itemId);
				}
				if(item == null)
				{
					item = findItemByPageID(this.getTreeRoot("content"), itemId);
				}
			}
		}

		// An unresolved link can still be handled by the test controller, which then returns null
		// here.
		if(item == null && m_testController != null)
		{
			if(m_testController.onLinkToItem(prm))
			{
				return null;
			}
		}

		if(item == null)
		{
			Log.println("ERROR! Content.linkToItem(): item is not found");
			return null;
		}
		else
		{
			// if selected tree is revision plan and item is not in plan
			if("plan".equals(getActiveTreeId()) && item.getMessageID() != 4040 && item.getMessageID() != 9005 && findItemByPageID(getTreeRoot("plan"), item.getItemID()) == null)
			{
				sendAlert("THEREISNOT_ITEM_IN_PLAN");
				return null;
			}

			// The item is recorded and selected here, then loaded with super.loadItem, so the
			// override's history and test steps do not run a second time. "cmd" items are sent as
			// messages with their own message id instead of being loaded.
			addItemToHistory(item);
			setSelectedItem("content", item);

			if(m_testController != null)
			{
				if(m_testController.onLoadItem(item, prm))
				{
					return m_testController.getProcessingResult();
				}
			}

			if("cmd".equals(item.getNavigationType()))
			{
				return sendMessage(item.getMessageID(), prm);
			}
			else
			{
				return super.loadItem(item, prm);
			}
		}
	}

	protected void numerateFolders(ContentItem root, ContentItem folder)
	{
		TreeItem item = null;
		ContentItem citem = null;
		String num = null;

		// Prefixes each name with its dotted position from root, built from indexes rather than
		// names. For the third child of root's second child, num starts as "3.", the walk up adds
		// "2.", and stopping at root turns "Intro" into "2.3.Intro". Children with items are
		// numbered recursively.
		for(int i = 0; i < folder.size(); i++)
		{
			citem = (ContentItem)folder.elementAt(i);
			num = Integer.toString(folder.indexOf(citem) + 1) + ".";
			item = folder;
			while(item != root)
			{
				num = Integer.toString(item.getParent().indexOf(item) + 1) + "." + num;
				item = (ContentItem)item.getParent();
			}
			citem.setName(num + citem.getName());
			if(citem.size() > 0)
			{
				numerateFolders(root, citem);
			}
		}
	}

	protected void setSelectedItem(String treeId, ContentItem item, boolean doUpdate)
	{
		// No-op for null input, an item already selected in that tree, an "htm_cmd" item (the old
		// focus stays) or an unknown tree id.
		if(item == null || treeId == null)
		{
			return;
		}
		else if(m_selectedItems.get(treeId) == item)
		{
			return;
		}

		// if clicked 'htm_cmd' leave old item being focused
		if ("htm_cmd".equals(item.getNavigationType()))
			return;
		
		ContentItem root = (ContentItem)m_roots.get(treeId);
		if(root == null)
		{
			return;
		}

		Object contentId = null;
		ContentItem mainItem = null;

		// A "ref" item is selected itself but mirrored by its original's content id. If the
		// original is missing, contentId stays null and other trees are left unchanged.
		if("ref".equalsIgnoreCase(item.getNavigationType()))
		{
			mainItem = findItemByPath(item.getPath(), "content");
			if(mainItem != null)
			{
				if ("htm_cmd".equals(mainItem.getNavigationType()))
					return;
				m_selectedItems.put(treeId, item);
				contentId = mainItem.getContentID();
			}
		}
		else if(item.getMessageID() == 4040)
		{
			if("content".equals(treeId))
			{
				m_selectedItems.put(treeId, item);
			}
			else
			{
				return;
			}
		}
		else
		{
			// An item not found by identity is searched by page id, with a "_plan" id searched
			// without its suffix in the plan folder. If still unfound, the entry keyed by the
			// root's name is removed.
			ContentItem citem = findItem(root, item);
			if(citem == item)
			{
				m_selectedItems.put(treeId, item);
			}
			else
			{
				if(citem == null)
				{
					if(item.getItemID() != null)
					{
						String itemID = item.getItemID();
						ContentItem tmpRoot = root;
						if(itemID.endsWith("_plan") && m_planController != null &&  m_planController.getRevisionPlanFolder() != null)
						{
							itemID = itemID.substring(0, itemID.indexOf("_plan"));
							tmpRoot = m_planController.getRevisionPlanFolder();
						}
						citem = findItemByPageID(tmpRoot, itemID);
						if(citem != null)
						{
							m_selectedItems.put(treeId, citem);
						}
						else
						{
							mainItem = root;
							m_selectedItems.remove(mainItem.getName());
						}
					}
				}
				else
				{
					mainItem = root;
					m_selectedItems.remove(mainItem.getName());
				}
			}
			mainItem = item;
			contentId = mainItem.getContentID();
		}

		// Mirrors the selection into every other tree, keyed by each root's name. The plan tree
		// goes through selectItemInTreeWithPlan and history is skipped. When selecting in the plan
		// tree, the content tree is searched inside the revision plan folder. A "_plan" id selects
		// the matching plan item in the content tree. A content id of "none" is matched by item
		// identity instead. A miss clears that tree's selection.
		if(contentId != null)
		{
			Enumeration en = m_roots.elements();
			while(en.hasMoreElements())
			{
				ContentItem curRoot = (ContentItem)en.nextElement();
				if (curRoot == root)
					continue;

				ContentItem r = curRoot;
				if("plan".equals(curRoot.getName()))
				{
					selectItemInTreeWithPlan(contentId);
					continue;
				}
				else if("content".equals(curRoot.getName()) && "plan".equals(treeId))
				{
					if (m_planController.getRevisionPlanFolder() != null)
						r = m_planController.getRevisionPlanFolder();
				}
				else if("content".equals(curRoot.getName()))
				{
					String itemId = item.getItemID();
					if(itemId != null && itemId.endsWith("_plan") && 
							this.m_planController != null && this.m_planController.getRevisionPlanFolder() != null)
					{
						itemId = itemId.substring(0, itemId.indexOf("_plan"));
						ContentItem planItem = this.findItemByPageID(m_planController.getRevisionPlanFolder(), itemId);
						if(planItem != null)
						{
							m_selectedItems.put("content", planItem);
							continue;
						}
					}
				}
				else if("history".equals(curRoot.getName()))
				{
					continue;
				}
				
				ContentItem citem;
				if(!"none".equals(contentId.toString()))
				{
					citem = findItemByID(r, contentId);
				}
				else
				{
					citem = findItem(r, item);
				}
				
				if(citem != null)
				{
					m_selectedItems.put(curRoot.getName(), citem);
				}
				else
				{
					m_selectedItems.remove(curRoot.getName());
				}
			}
		}

		// The client is told about the new focus only when an update was asked for.
		if(doUpdate)
		{
			createSetFocusedItemMessage();
		}
	}

	protected void selectItemInTreeWithPlan(Object contentId)
	{
		// The plan selection is set or cleared only when a revision plan folder exists.
		if(m_planController != null && m_planController.getRevisionPlanFolder() != null)
		{
			ContentItem item = findItemByID(m_planController.getRevisionPlanFolder(), contentId);
			if(item == null)
			{
				m_selectedItems.remove("plan");
			}
			else
			{
				m_selectedItems.put("plan", item);
			}
		}
	}

	protected void switchTreeView(int msgID, Hashtable prm)
	{
		super.switchTreeView(msgID, prm);

		// Boolean.valueOf gives true only for "true" in any case, and false for null. 6005
		// activates history and 6013 activates the plan only on true, while the plan controller is
		// notified either way.
		boolean b = Boolean.valueOf((String)prm.get("flag"));
		if(msgID == 6005)
		{
			if(b)
			{
				setActiveTreeId("history");
			}
		}
		else if(msgID == 6013 && b)
		{
			setActiveTreeId("plan");
		}

		if(m_planController != null)
		{
			m_planController.onSwitchTreeView();
		}
	}

	protected String getSelectedItemPath()
	{
		String path = "";
        
        //  this is a Content object, so access to tree root by name of tree

		if("history".equals(getActiveTreeId()))
		{
			ContentItem citem = (ContentItem)m_selectedItems.get("content");
			if(citem != null)
			{
				path = makeItemPath(citem, getTreeRoot("content"));
			}
		}
		else
		{
			path = super.getSelectedItemPath();
		}

		return path;
	}

	protected Object getSelectedItemPageId()
	{
		ContentItem item = (ContentItem)m_selectedItems.get(getActiveTreeId());
		if(item != null)
		{
			// Plan items get "_plan" appended, the suffix that linkToItem and setSelectedItem
			// strip.
			if(m_planController != null && getTopParent(item) == m_planController.getRevisionPlanFolder())
			{
				return item.getItemID() + "_plan";
			}
			return item.getItemID();
		}

		return null;
	}

	protected Object enablePrevNext(int i, Hashtable prm)
	{
		String flag = "1";

		// While a test is unfinished, the flag is always "1". The flag is returned when prm is
		// null or empty, otherwise it is sent to the client and null is returned.
		if(m_testController != null && !m_testController.isTestFinished())
		{
			if(prm == null || prm.isEmpty())
			{
				return flag;
			}
			sendStringToClient(prm, flag);
		}
		else
		{
			if(getShowHistory())
			{
				// In history, 2054 turns off at the last index and any other id at index 0 or
				// below. For example, with 3 entries and cur 2, 2054 gives "0" and 2053 gives "1".
				// Fewer than two entries turn both off.
				if(m_historyFolder.size() <= 1)
				{
					flag = "0";
				}
				else if(i == 2054)
				{
					if(m_curHistoryID >= m_historyFolder.size() - 1)
					{
						flag = "0";
					}
				}
				else
				{
					if(m_curHistoryID <= 0)
					{
						flag = "0";
					}
				}
			}
			else
			{
				return super.enablePrevNext(i, prm);
			}

			if(prm == null || prm.isEmpty())
			{
				return flag;
			}

			sendStringToClient(prm, flag);
		}

		return null;
	}

	protected Object loadFirstItem(Hashtable prm)
	{
		ContentItem item = null;
		
		// The first item of the revision plan is preferred, then the first item of the
		// full-content folder. The course is marked started and the item is loaded in the top
		// frameset.
		if(m_planController != null)
		{
			item = m_planController.findFirstItemInPlan();
		}
		
		if(item == null && m_fullContentFolder != null)
		{
			item = findFirstItemInBranch(m_fullContentFolder);
		}
		
		if(item == null)
		{
			Log.println("Error in Content.LoadFirstItem: first item is null");
			return null;
		}
		
		this.setSelectedItem("content", item);
        m_session.getCourse().m_started = true;
		prm.put("frameset", "top");
		return loadItem(item, prm);
	}

	public class OnGetEnableBackForward implements iMessageHandler
	{
		/**
		 * 13005 turns off at index 0 or below and 13006 at the last index. Both are off with fewer
		 * than two entries, whichever tree is showing.
		 */
		public Object processMessage(int msgID, Hashtable prm)
		{
			if(m_historyFolder.size() <= 1)
			{
				sendStringToClient(prm, "0");
				return null;
			}
			else if(msgID == 13005)
			{
				if(m_curHistoryID <= 0)
				{
					sendStringToClient(prm, "0");
					return null;
				}
			}
			else
			{
				if(m_curHistoryID >= m_historyFolder.size() - 1)
				{
					sendStringToClient(prm, "0");
					return null;
				}
			}

			sendStringToClient(prm, "1");
			return null;
		}

	}

	class ShowTree implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			// Only "0" and "1" change the flag, and other values are ignored.
			String showtree = (String)prm.get("showtree");
			if(showtree != null)
			{
				if(showtree.equals("0"))
				{
					m_showTree = false;
				}
				else if(showtree.equals("1"))
				{
					m_showTree = true;
				}
			}
			return null;
		}
	}

	class SwitchTree implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			switchTreeView(messageID, prm);
			return null;
		}
	}

	class SetPrefs implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			// Accepts 1 to 999, and other values are silently ignored; non-numeric text makes
			// parseInt throw. Shrinking below the current size keeps the entries with the highest
			// indexes: with 5 entries and capacity 3, entries 2, 3 and 4 become 0, 1 and 2, and
			// the current index resets to 0. The value is stored as "HistoryCapacity" outside the
			// "content" section.
			Object histCapacityObj = prm.get("history");
			if(histCapacityObj != null && histCapacityObj instanceof String)
			{
				String str = (String)histCapacityObj;
				int capacity = Integer.parseInt(str);
				if(capacity <= 0 || capacity >= 1000)
				{
				}
				else if(capacity != m_historyCapacity)
				{
					if(capacity < m_historyFolder.size())
					{
						if(m_historyFolder.size() > 0)
						{
							ContentItem root = null;
							if(m_historyRoot != m_historyFolder)
							{
								root = m_historyRoot;
							}
							ContentItem tmpFolder = new ContentItem(root);
							tmpFolder.setSize(capacity);
							int i = m_historyFolder.size() - 1;
							int j = capacity - 1;
							while(j >= 0)
							{
								tmpFolder.setElementAt(m_historyFolder.elementAt(i), j);
								i--;
								j--;
							}
							// The old folder is emptied after its entries are copied. When there
							// is no separate folder, the new one becomes the registered history
							// root.
							m_historyFolder.removeAllElements();
							m_historyFolder = tmpFolder;
							if(root == null)
							{
								m_historyRoot = m_historyFolder;
								setTreeRoot("history", m_historyRoot);
							}
						}
						m_curHistoryID = 0;
					}
					m_historyCapacity = capacity;
					m_session.getCourse().getDataManager().setParameter("HistoryCapacity", str);
					saveHistory();
				}
			}
			else
			{
				Log.println("Content.SetPrefs(): no param 'history'.");
			}

			return null;
		}
	}

	class OnFolderHasData implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			String path = (String)prm.get("path");
			String treeId = (String)prm.get("treeid");
			boolean hasData = false;
			// Replies "true" only for a folder in the content tree that has an item id plus data
			// for its navigation type: an XML query for "xml" or "xml_xsl", a folder file for
			// "html" or "htm_cmd", or always for "test".
			if(treeId != null && treeId.compareTo("content") == 0)
			{
				ContentItem item = findItemByPath(path, m_contentRoot);
				if(item != null && item.getFolder() && item.getItemID() != null)
				{
					String navType = item.getNavigationType();
					if("xml".equals(navType) || "xml_xsl".equals(navType))
					{
						if(item.getXmlQuery() != null)
						{
							hasData = true;
						}
					}
					else if("html".equals(navType) || "htm_cmd".equals(navType))
					{
						if(item.getFolderFile() != null)
						{
							hasData = true;
						}
					}
					else if("test".equals(navType))
					{
						hasData = true;
					}
				}
			}
			sendStringToClient(prm, String.valueOf(hasData));
			return null;
		}
	}

    class LoadLastVisitedItem implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
            // Reads the id that loadItem saved. A missing or unfound id falls back to message
            // 2044, which connectToSession subscribes LoadFirstItem to.
            String lastItemID = (String)m_session.getCourse().getDataManager().getObjectParameter("last_item");
            if (lastItemID != null)
            {
                ContentItem item = Content.this.findItemByID(m_fullContentFolder, lastItemID);
                if (item != null)
                {
                    prm.put("frameset", "top");
                    return loadItem(item, prm);
                }
            }
            return Content.this.sendMessage(2044, prm);
        }
	}

    class LoadSelectedItem implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
            // Loads the current selection, or falls back to the first item through message 2044.
            ContentItem item = Content.this.getSelectedItem();
            if (item != null)
            {
                prm.put("frameset", "top");
                return loadItem(item, prm);
            }
            return Content.this.sendMessage(2044, prm);
        }
	}

	class LoadFirstItem implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			return Content.this.loadFirstItem(prm);
		}
	}

    class ItemWasVisited implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			String path = (String)prm.get("path");
			ContentItem curSelectedItem = null;
			ContentItem mainItem = null;

			// The visited item comes from "path" in the active tree, or from the current
			// selection. Its page id, taken from the original when it is a "ref" item, is sent
			// with message 3009. The item after it, or the item itself if it is last, is then
			// selected and loaded through onMsgLoadTreeItem with a rebuilt path and tree id.
			if (path != null)
			{
				curSelectedItem = findItemByPath(path, Content.this.getActiveTreeRoot());
			}			
			else
			{
				curSelectedItem = Content.this.getSelectedItem();
			}

			if (curSelectedItem != null)
			{
				mainItem = Content.this.getNextItem(curSelectedItem, Content.this.getActiveTreeRoot());
				if (mainItem == null) mainItem = curSelectedItem;

				//  pass the page id of the visited item on
				Object pageId = curSelectedItem.getContentID();
				if (pageId == null && "ref".equalsIgnoreCase(curSelectedItem.getNavigationType()))
				{
					ContentItem item = Content.this.findItemByPath(curSelectedItem.getPath(), "content");
					if (item != null)
						pageId= item.getContentID();
				}

				if (pageId != null)
				{
					prm.put(MessagesID.PRM_PAGE_ID, pageId);
					Content.this.sendMessage(3009, prm);
				}                    
			        
                // select the next item and load it
				prm.put("path", Content.this.makeItemPath(mainItem, Content.this.getActiveTreeRoot()));
				prm.put("treeid", Content.this.getActiveTreeId());
				Content.this.setSelectedItem(Content.this.getActiveTreeId(), mainItem, true);

				return Content.this.onMsgLoadTreeItem(prm);				
			}
			else
			{
				//  nothing selected: go to the next item
				return Content.this.gotoNextPrevItem( 6009, prm );
			}
			
		}
	}

	class IsTestItemLoaded implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			// Replies "1" or "0" from the flag that loadItem last set.
			sendStringToClient(prm, m_isTestItemLoaded ? "1" : "0");
			return null;
		}
	}

	class IsHistoryVisible implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			return String.valueOf(getShowHistory());
		}
	}

	class GetHistoryCapacity implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			return Integer.toString(m_historyCapacity);
		}
	}

	class GetEnablePrevNext1 implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			// "next" maps to 2054 and "prev" to 2053, the ids enablePrevNext checks. Any other
			// value returns null.
			String val = (String)prm.get("where");
			if("next".equals(val))
			{
				return enablePrevNext(2054, prm);
			}
			else if("prev".equals(val))
			{
				return enablePrevNext(2053, prm);
			}

			return null;
		}
	}
	
	class GetContentTree implements iMessageHandler
	{
		public Object processMessage(int messageID, Hashtable prm)
		{
			// Returns this Content object itself as the reply.
			return Content.this;
		}
	}
}
