/*
 * Maintains named navigation trees of ContentItem nodes for one course session and answers
 * numbered client messages about them. connectToSession registers inner handler objects for those
 * message ids, and initialize then builds the "content" tree through a configured ContentLoader:
 * from a script, from a serialized .dat file, or, outside single-user mode, by cloning a folder
 * skeleton shared through the static data manager. Roots, selections and first-visible items are
 * kept in hashtables keyed by tree id. Some state changes queue TreeMessage objects in
 * m_msgBuffer, which a later GET_MSG_FOR_CLIENT poll writes out through each message's own
 * handler. Searches ask the loader to fill empty folders, and prev/next walks descend into
 * ordinary folders but stop at active ones.
 */
package com.quanerio.edugen.server.content;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.TreeCtrlTags;
import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.common.TreeItemFlags;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.DataWrapper;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iCourseStaticDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.navigation.Navigation;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Component subclass and iContent implementation; initialize reads m_session, so it relies on
 * connectToSession having run first.
 */
public class BaseContent extends          Component
                         implements       iContent,
                                          TreeCtrlTags,
                                          TreeItemFlags
{

  /**
   * Name of the ContentItem class that createTree and createTreeFromData create by reflection; it
   * must be set before either runs, or createTree's catch turns the failure into a null tree.
   */
  protected static String s_itemClassName      = null;

  /**
   * Queue of TreeMessage objects waiting for the client's next poll; additions, clearing and the
   * GetMsgForClient flush all synchronize on this Vector.
   */
  protected Vector m_msgBuffer = new Vector();
  /**
   * Tree id to the item the client reports as first visible; SetFirstVisibleItem stores entries
   * only for "content", and GetFocusedItem reads them for message 2047.
   */
  protected Hashtable m_firstVisibleItems = new Hashtable();
  /**
   * Tree id to the selected item; setSelectedItem is the only writer, and removeTreeRoot drops a
   * tree's entry together with its root.
   */
  protected Hashtable m_selectedItems = new Hashtable();
  /**
   * Tree id to root item; setTreeRoot also renames the root to the id, and the search and message
   * code resolves tree ids through this table.
   */
  protected Hashtable m_roots = new Hashtable();

  /**
   * Navigation object passed to setNavigation; loadItem hands every resolved item to it, so it has
   * to be set before items are loaded.
   */
  protected Navigation m_navigation = null;

  /**
   * Loader created in initialize from the content_loader parameter; it fills empty folders on
   * demand, reads the color table and serializes trees for the client.
   */
  protected ContentLoader m_treeLoader         = null;
  /**
   * GID to item data map, created lazily by getGidTable or setItemData; compare and getItemData
   * check for null because it may not exist yet.
   */
  protected Hashtable     m_gIDs                = null;

  /**
   * Tree whose root and selection drive getSelectedItem, prev/next enabling and name lookups; it
   * falls back to "content" when a tree view is hidden.
   */
  protected String        m_activeTreeId        = "content";

  /**
   * Root of the "content" tree, also registered under "content" in m_roots; prev/next navigation
   * and reference resolution work against it.
   */
  protected ContentItem   m_contentRoot        = null;

  /**
   * Tree visibility flag: when false no focus or structure-update messages are queued, and
   * GetTargetFrame picks target_frame2 instead of target_frame1.
   */
  protected boolean       m_showTree           = true;
  /**
   * When false, color-change and open-folder messages for the client are not queued.
   */
  protected boolean       m_showContent        = true;

  // 'ColorTable'
  protected Hashtable m_colorTable = null;

  // Support 'Visited' mode for content tree control
  protected Hashtable m_htVisitedItems   = null;

  /**
   * Set by the create_msg_for_client parameter; unless it is true createSetFocusedItemMessage
   * queues nothing.
   */
  protected boolean   m_createMsgForClient = false;

  /**
   *
   * Make connection with the session
   */
  public void connectToSession(iSession in_session)
  {
    // The superclass call comes first because the code below reads m_session and the course
    // through it.
    super.connectToSession(in_session);

    // Message 7009 loads an item; the remaining registrations map each message id to an inner
    // handler that forwards to a method of this object.
    in_session.subscribeToMessage(7009,this.new LoadTreeItem());

    // One GetTreeData instance serves both ids, since getTreeData ignores the message id and reads
    // only the properties.
    GetTreeData h  = this.new GetTreeData();
    in_session.subscribeToMessage(2007,   h);
    in_session.subscribeToMessage(2056, h);
    in_session.subscribeToMessage(2011, this.new GetMsgForClient());
    in_session.subscribeToMessage(2014,     this.new OpenFolder());
    in_session.subscribeToMessage(2022,
                                                                  this.new SetFirstVisibleItem());
    in_session.subscribeToMessage(2021,
                                                                  this.new SetFocusedItem());
    in_session.subscribeToMessage(6000,    this.new ShowContent());
    in_session.subscribeToMessage(2028,
                                                                  this.new IsContentVisible());
    in_session.subscribeToMessage(2051,
                                  this.new GetSelectedItemPath());
    in_session.subscribeToMessage(2062,
                                  this.new GetSelectedItemId());
    in_session.subscribeToMessage(2069,
                                  this.new GetSelectedItemPageId());

    // Shared handler: enablePrevNext tests the next item for 2054 and the previous item for any
    // other id.
    GetEnablePrevNext handler_enable = this.new GetEnablePrevNext();
    in_session.subscribeToMessage(2053,     handler_enable);
    in_session.subscribeToMessage(2054,     handler_enable);

    // Shared handler: GetFocusedItem answers 2047 from m_firstVisibleItems and 2048 from
    // m_selectedItems.
    GetFocusedItem handler_get = this.new GetFocusedItem();
    in_session.subscribeToMessage(2047,
                                                                  handler_get);
    in_session.subscribeToMessage(2048,
                                                                  handler_get);
    in_session.subscribeToMessage(2020,   this.new GetItemName());
    in_session.subscribeToMessage(7000,    this.new LinkToItem());
    in_session.subscribeToMessage(2045,         this.new GetTreeID());

    // Shared handler: gotoNextPrevItem moves forward for 6009 and backward for any other id.
    GoToPrevNextItem handler      = this.new GoToPrevNextItem();
    in_session.subscribeToMessage(6008, handler);
    in_session.subscribeToMessage(6009, handler);

    in_session.subscribeToMessage(6012,this.new GetTargetFrame());

    in_session.subscribeToMessage(2024,this.new GetTopParentName());
    in_session.subscribeToMessage(2055,   this.new GetItemType());
    in_session.subscribeToMessage(2060, this.new GetTreeColorTable());

    // The optional content_alerts parameter is passed to the inherited setAlertDescriptor; when it
    // is absent no descriptor is set.
    String strHistoryPath = m_session.getCourse().getDataManager().getParameter("content", "content_alerts");
    if (strHistoryPath != null)
      setAlertDescriptor(strHistoryPath);
    // Link content object to the course
    m_session.getCourse().setContent(this);

    // Register the class of the 'VisitedItems' object
    try {
      // Registers the wrapper class for the visited-items data id; a missing class is only
      // printed, so the session connection still completes.
      m_session.setClassForID(DataWrapper.ID_VisitedItems, Class.forName("com.quanerio.edugen.server.content.VisitedItemsDataWrapper"), this);
    }
    catch (ClassNotFoundException e) {
      System.out.println("BaseContent: not found class VisitedItemsDataWrapper");
    }

  }

  /**
  * initializes the object
  *
  */
  public void initialize()
  {
    super.initialize();

    // With no data manager nothing is configured and no tree is built.
    iCourseDataManager dataManager = m_session.getCourse().getDataManager();
    if (dataManager==null) return;

    // Without a loader class name initialize stops here, leaving m_treeLoader null and no tree
    // built.
    String strLoaderClass = dataManager.getParameter("content","content_loader");

    // create tree loader
    if (strLoaderClass == null)
    {
      Log.println("ERROR! BaseContent.initialize(): content loader class name is missed in course.ini");
      return;
    }

    try
    {
      // The loader class needs a public no-argument constructor; it receives this content object
      // and the session before any tree work starts.
      m_treeLoader = (ContentLoader) Class.forName(strLoaderClass).newInstance();

      m_treeLoader.setContent(this);
      m_treeLoader.setSession(m_session);
    }
    catch (Exception e)
    {
      Log.println("ERROR! BaseContent.initialize(): " + e);
      return;
    }

    InputStream inputStream = null;
    // The color table is optional; it is created before loading, so a loading failure leaves an
    // empty table rather than null, and getColorTable returns null only when the parameter is
    // absent.
    String strColorTable = dataManager.getParameter("content", "tree_color_table");

    if (strColorTable != null) {
      m_colorTable = new Hashtable();

      try {
        inputStream = dataManager.getFile(strColorTable, null);
        m_treeLoader.loadColorTable(inputStream, m_colorTable);

        if (inputStream != null)
          inputStream.close();
      } catch (Exception e) {
        Log.println("EXCEPTION! BaseContent.initialize(): Color table loading..." + e);
      }
    }

    String strShowTree = dataManager.getParameter("content","show_tree_on_start");
    // Only the exact value "0" hides the tree at start; any other value or a missing parameter
    // keeps it shown.
    if ((strShowTree!=null) && ("0".equals(strShowTree)))
      m_showTree = false;

    String strData = null;

    // The .dat name keeps the script name up to its first dot, e.g. "course.xml" becomes
    // "course.dat" and "a.b.xml" becomes "a.dat"; a name without a dot makes substring throw.
    String strScript = dataManager.getParameter("content", "ContentXML");
    //
    // Check the type server: Servlet or Single User version
    //
    if (iAppDataManager.get().isSingleUserVersion()) {
      // In single-user mode each initialize builds its own tree with no sharing through the static
      // data manager.
      if ("1".equals(dataManager.getParameter("content","read_content_data"))) {
        strData = strScript.substring(0, strScript.indexOf('.')) + ".dat";
        // createTreeFromData does not register its result, so the root is added to m_roots here,
        // while createTree with "content" registers the root itself.
        m_contentRoot = createTreeFromData(strData);
        if (m_contentRoot != null)
          setTreeRoot("content", m_contentRoot);
      }
      else {
        m_contentRoot = createTree(strScript, "content", true);
      }

      // The written .dat file goes through java.io.File, so its location follows the process
      // working directory, not the data manager.
      if ("1".equals(dataManager.getParameter("content","write_content_data")))
        saveTreeToData(strScript.substring(0, strScript.indexOf('.')) + ".dat", m_contentRoot);
    }
    else {
      // The folder structure is shared between sessions via the static data manager
      iCourseStaticDataManager staticDataManager = m_session.getCourse().getStaticDataManager();
      // All sessions of the course share one folder skeleton under "content_root"; the first
      // session builds the full tree and stores a copy, and later sessions clone that copy into
      // their own item objects.
      ContentItem cpy = (ContentItem)staticDataManager.getParameter("content_root");
      if (cpy == null) {
        if ("1".equals(dataManager.getParameter("content","read_content_data"))) {
          m_contentRoot = createTreeFromData(strScript.substring(0, strScript.indexOf('.')) + ".dat");
          if (m_contentRoot != null)
            setTreeRoot("content", m_contentRoot);
        } else
          m_contentRoot = createTree(strScript, "content", true);

        // If the tree could not be built, initialize stops before sharing anything, so visited
        // mode and client messages stay unconfigured.
        if (m_contentRoot == null)
          return;

        // The stored copy gets a parentless root marked as a folder, and copyFolderStructure fills
        // it recursively.
        cpy = m_contentRoot.createInstance(null);
        cpy.setFolder(true);
        copyFolderStructure(m_contentRoot, cpy);

        staticDataManager.setParameter("content_root", cpy);

      } else {
        // Later sessions build new item objects from the shared copy, so open states and
        // selections set in one session do not touch the stored skeleton.
        m_contentRoot = cpy.createInstance(null);
        m_contentRoot.setFolder(true);
        copyFolderStructure(cpy, m_contentRoot);

        // The clone is registered here; createTree registers its root itself, and a tree read
        // from data is registered above.
        setTreeRoot("content", m_contentRoot);
      }
    }

    // Visited mode reuses a table already held by the data manager; otherwise it starts an empty
    // one and stores it wrapped in VisitedItemsDataWrapper.
    if ("1".equals(dataManager.getParameter("content", "visited_mode"))) {
      m_htVisitedItems   = (Hashtable)dataManager.getObjectParameter("VisitedItems");
      if (m_htVisitedItems == null) {
        m_htVisitedItems = new Hashtable();
        dataManager.setParameter("VisitedItems", new VisitedItemsDataWrapper(m_htVisitedItems));
      }

    }

    if ("1".equals(dataManager.getParameter("content", "create_msg_for_client")))
      m_createMsgForClient = true;

  }

  /**
  * Compare method
  */
  public int compare(Object in1, Object in2)
  {
    // Orders two keys by the IDs of the TreeItems they map to in m_gIDs; when the table is missing
    // or either key maps to no TreeItem the keys compare as equal.
    if (m_gIDs!=null)
    {
      Object obj1 = m_gIDs.get(in1);
      Object obj2 = m_gIDs.get(in2);

      if ((obj1 != null) && (obj1 instanceof TreeItem) &&
          (obj2 != null) && (obj2 instanceof TreeItem))
      {
        // The long difference is reduced to its sign: IDs 5 and 9 give -4, so the result is -1.
        long lDiff = (((TreeItem) obj1).getID() - ((TreeItem) obj2).getID());
        if (lDiff<0)
          return -1;
        else if (lDiff==0L)
          return 0;
        else
          return 1;
      }
    }
    return 0;
  }

  /**
  * Copies the item with the given content id into the target folder.
  *
  * @param inContentID content id of the item to be copied
  * @param Folder ContentItem folder to search the item in
  * @param in_target ContentItem folder the copy is added to
  */
  public void copyItemToFolder(Object inContentID, ContentItem Folder, ContentItem in_target)
  {
    // The lookup may make the loader fill empty folders; if the id is not found nothing is copied.
    ContentItem in_item = findItemByID(Folder, inContentID);
    if (in_item!=null)
    {
      // The copy is built with the target as parent, filled from the found item, then appended as
      // the target's last child.
      ContentItem copy = new ContentItem(in_target);
      copy.copy(in_item);
      in_target.addElement(copy);
    }
  }

  /**
   * Queues a color update whose path is relative to the item's own root; ChangeItemColorOnClient
   * later writes the path and the color index as two UTF strings.
   */
  public void createChangeItemColorMessage(ContentItem in_item)
  {
    if (m_showContent == false)
      return;

    if (in_item == null)
      return;

    TreeMessage mes = new TreeMessage(2065);
    mes.addParam("path",    makeItemPath(in_item, in_item.getRoot()));
    mes.addParam("color",   "" + in_item.getColorIdx());
    mes.addParam("handler", this.new ChangeItemColorOnClient());
    addClientMsgToBuffer(mes);
  }

  /**
   * Queues an open or close request for a content folder; the root itself is never sent, and the
   * boolean travels as the string "true" or "false", which OpenFolderOnClient parses back.
   */
  public void createOpenFolderMessage(ContentItem in_item, boolean in_open)
  {
    if (m_showContent == false)
      return;

    if (in_item == m_contentRoot)
      return;

    TreeMessage mes = new TreeMessage(2014);
    mes.addParam("path",    makeItemPath(in_item, m_contentRoot));
    mes.addParam("open",    String.valueOf(in_open));
    mes.addParam("handler", this.new OpenFolderOnClient());
    addClientMsgToBuffer(mes);
  }

  /**
   * Queues a structure refresh for a folder; UpdateFolderOnClient later writes its path and
   * serialized subtree.
   */
  public void createUpdateStructMessage(ContentItem in_Folder)
  {
    if (m_showTree == false)
      return;

    if (in_Folder == null)
      return;

    String path;

    // Hashtable.contains tests values, so this matches any registered root, which is sent under
    // the fixed path "root".
    if (m_roots.contains(in_Folder))
      path = "root";
    else
    {
      // A folder outside the active tree is dropped: it is searched by content id when it has one,
      // otherwise by object identity.
      if (in_Folder.getContentID()!=null)
      {
        if (findItemByID(getActiveTreeRoot(), in_Folder.getContentID())==null)
          return;
      }
      else
      {
        if (findItem(getActiveTreeRoot(), in_Folder)==null)
          return;
      }

      path = makeItemPath(in_Folder, getActiveTreeRoot());
    }

    TreeMessage mes = new TreeMessage(2013);
    mes.addParam("folder", in_Folder);
    mes.addParam("path", path);
    mes.addParam("handler", this.new UpdateFolderOnClient());
    addClientMsgToBuffer(mes);
  }

  public void deleteRevisionPlanFolder()
  {
  }

  /**
  * Shows branch of the tree from in_item to root
  *
  * @param in_item node of tree for which branch we have to do visible
  */
  public void ensureVisible(ContentItem in_item, boolean in_isOpen)
  {
    // Opens or closes every ancestor of the item up to and including its root; the item's own open
    // state is left unchanged, and the content root is ignored.
    if ((in_item==null)||(in_item==m_contentRoot))
      return;

    try
    {
      ContentItem iParent = (ContentItem) in_item.getParent();

      while (iParent != null)
      {
        if (iParent!=null)
          iParent.setOpen(in_isOpen);

        iParent = (ContentItem) iParent.getParent();
      }
    }
    catch (Exception ex)
    {
      Log.println("Exception in BaseContent.ensureVisible() method: " + ex);
    }
  }

  /**
   * Returns the first leaf or active folder in document order below in_item, descending into
   * ordinary folders; e.g. folder F holding [ordinary folder G containing leaf x, leaf y] yields
   * x.
   */
  public ContentItem findFirstItemInBranch (ContentItem in_item)
  {
    // An empty folder is first handed to the loader; if that fails there is nothing to return.
    if (in_item.isEmpty())
    {
      if (!m_treeLoader.addContentTreeBySAX(in_item))
        return null;
    }

    ContentItem resItem = (ContentItem) in_item.elementAt(0);
    while (resItem != null)
    {
      if (resItem.getFolder())
      {
        // Find the topmost "active" branch
        if (resItem.isActiveFolder())
          break;

        // An ordinary folder whose branch yields nothing is skipped, and the scan continues with
        // its next sibling.
        ContentItem res2 = findFirstItemInBranch(resItem);
        if (res2 != null)
        {
          resItem = res2;
          break;
        }
      }
      else
        break;

      resItem = resItem.getNextItem();
    }
    return resItem;
  }

  /**
   * Depth-first preorder search by content id; each empty node reached, leaves included, is first
   * handed to the loader, and a failed load just skips that node.
   */
  public ContentItem findItemByID(ContentItem in_item, Object inContentID)
  {
    if (inContentID==null)
      return null;

    if (in_item.isEmpty())
    {
      if (!m_treeLoader.addContentTreeBySAX(in_item))
        return null;
    }

    ContentItem itm = null;

    for (int ct = 0; ct<in_item.size(); ct++)
    {
      itm = (ContentItem) in_item.elementAt(ct);

      Object id = itm.getContentID();
      if ((id!=null)&&(id.equals(inContentID)))
        return itm;
      else
      {
        itm = findItemByID(itm, inContentID);
        if (itm!=null)
          return itm;
      }
    }

    return null;
  }

  public ContentItem findItemByPageID(ContentItem in_item, String in_pageID)
  {
    ContentItem    itm      = null;
    // The wanted page id is lower-cased, so a stored item id matches only if it equals that
    // lower-case form.
    String         pageID   = in_pageID.toLowerCase();

    for (int ct = 0; ct<in_item.size(); ct++)
    {
      itm = (ContentItem) in_item.elementAt(ct);

      if (pageID.equals(itm.getItemID()))
        return itm;

      // Children are searched right after their parent; unlike findItemByID this search never asks
      // the loader to fill empty folders.
      if (itm.size()>0)
      {
        if (itm.isActiveFolder())
        {
          // Check folders too
          if (itm.getItemID().compareTo(pageID)==0)
            return itm;
        }

        itm = findItemByPageID(itm, pageID);
        if (itm!=null)
          return itm;
      }
    }

    return null;
  }

  public ContentItem findItemByTopicID(ContentItem in_item, String inContentID)
  {
    ContentItem itm  = null;
    String      id   = null;

    // An item matches when its topic id occurs inside the lower-cased request, e.g. request
    // "T12_intro" becomes "t12_intro" and matches topic "t12"; no folders are filled on demand.
    String topicID   = inContentID.toLowerCase();

    for (int ct = 0; ct<in_item.size(); ct++)
    {
      itm = (ContentItem) in_item.elementAt(ct);

      id = itm.getTopicID();
      if ((id!=null)&&(topicID.indexOf(id)!= -1))
        return itm;

      if (itm.size()>0)
      {
        if (itm.isActiveFolder())
        {
          if ((id!=null)&&(topicID.indexOf(id)!= -1))
            return itm;
        }

        itm = findItemByTopicID(itm, topicID);
        if (itm!=null)
          return itm;
      }
    }

    return null;
  }

  /**
  * Finds all items with given topic_id
  *
  * @param in_folder - is a folder where to search topic id
  * @param in_topic_id - is a topic id which belongs the items to search
  * @param found_items - is a Vector where the items will be stored
  */
  public void findAllItemsWithTopicID(ContentItem in_folder, String in_topic_id,
                                      Vector found_items) {
    ContentItem iCurItem      = null;
    String      strTopicID    = null;
    String      strItemTopic  = null;
    // Every match is collected rather than the first; the folder must already hold its children,
    // as nothing is loaded here.
    strTopicID = in_topic_id.toLowerCase();
    //
    // Always should loaded some childs before input
    //
    for (int ct = 0; ct<in_folder.size(); ct++) {
      iCurItem = (ContentItem) in_folder.elementAt(ct);
      strItemTopic = iCurItem.getTopicID();
      // Without a topic id the item id must equal the request exactly, with 't' appended for test
      // items: request "abc" matches test item "abct" or ordinary item "abc".
      if (strItemTopic == null) {
        //
        // check id for tests too
        //
        strItemTopic = iCurItem.getItemID();
        String strExpID;
        if (iCurItem.getTest())
          strExpID = strTopicID + 't';
        else
          strExpID = strTopicID;

        if (strExpID.equals(strItemTopic))
          found_items.addElement(iCurItem);
      }
      else if (strItemTopic.indexOf(strTopicID) != -1)
        found_items.addElement(iCurItem);

      if (iCurItem.size() > 0) {
        if (iCurItem.isActiveFolder()) {
          //
          // check id for tests too
          //
          if (strItemTopic == null) {
            strItemTopic = iCurItem.getItemID();
            String strExpID;
            if (iCurItem.getTest())
              strExpID = strTopicID + 't';
            else
              strExpID = strTopicID;

            if (strExpID.equals(strItemTopic))
              found_items.addElement(iCurItem);
          }
          else if (strItemTopic.indexOf(strTopicID) != -1)
            found_items.addElement(iCurItem);
        }

        // Recursion passes the already lower-cased id, and the shared vector accumulates matches
        // from every level.
        findAllItemsWithTopicID(iCurItem, strTopicID, found_items);
      }
    }

  }

  /**
  * Searches the given target item in the subtree
  *
  * @param in_item ContentItem root of the subtree to search in
  * @param in_target ContentItem item to be found
  */
  public ContentItem findItem(ContentItem in_item, ContentItem in_target)
  {
    // Identity search for in_target below in_item; folders are not filled, so only already-loaded
    // items can be found.
    if ((in_item==null)||(in_target==null))
      return null;

    ContentItem itm = null;
    for (int ct = 0; ct<in_item.size(); ct++)
    {
      itm = (ContentItem) in_item.elementAt(ct);

      if (itm==in_target)
        return itm;

      itm = findItem(itm, in_target);
      if (itm!=null)
        return itm;
    }

    return null;
  }

  /**
  * Searches the item with specified name from specified parent node
  *
  * @param in_parent ContentItem parent for which children item must be returned
  */
  public ContentItem findItemByName(String in_idx, ContentItem in_parent)
  {

    String         id       = null;
    ContentItem    cur_item = null;
    // The name is a path of names joined by '@': "Unit1@Lesson2" finds the child named Unit1, then
    // recurses into it with "Lesson2".
    int            at_index = in_idx.indexOf('@');
    String         x_id     = in_idx;

    // An empty parent is handed to the loader first; if it stays empty or no child matches, the
    // miss is logged with the remaining name and null returned.
    if (!in_parent.isEmpty() || m_treeLoader.addContentTreeBySAX(in_parent))
    {
      if (at_index != -1)        x_id = in_idx.substring(0, at_index);

      for (int ct = 0; ct<in_parent.size(); ct++)
      {
        cur_item = (ContentItem) in_parent.elementAt(ct);

        id = cur_item.getName();

        if ((id != null) && (id.compareTo(x_id) == 0))
        {
           if (at_index == -1)
             return cur_item;
           else
             return findItemByName(in_idx.substring(at_index + 1), cur_item);
        }
      }
    }

    Log.println("BaseContent.findItemByName: Bad item name: " + in_idx);
    return null;
  }

  /**
  * Searches the item with specified path from specified parent node
  *
  * @param in_path String path to child which will be returned
  * @param in_root String id of the tree to search in
  */
  public ContentItem findItemByPath(String in_path, String in_root)
  {
    // Resolves the tree id through m_roots; an unknown id gives null without logging.
    ContentItem root = (ContentItem) m_roots.get(in_root);
    if (root!=null)
      return findItemByPath(in_path, root);
    else
      return null;
  }

  protected ContentItem findExistFolder(String in_path, ContentItem in_root)
  {
    // Strips one trailing segment per call until a prefix resolves, e.g. "a/b/c" tries "a/b", then
    // "a"; a path without '/' gives null.
    int iPos = in_path.lastIndexOf('/');
    if (iPos != -1)
    {
      in_path = in_path.substring(0, iPos);
      ContentItem res = ContentItem.findItemByPath(in_path, in_root);
      if (res != null)
        return res;
      else
        return findExistFolder(in_path, in_root);
    }

    return null;
  }

  /**
  * Searches the tree item with specified path from specified parent node
  *
  * @param in_path String path to child which will be returned
  * @param in_root ContentItem root of the tree to search in
  */
  public ContentItem findItemByPath(String in_path, ContentItem in_root)
  {
    // A plain lookup runs first; on a miss, the deepest folder that already exists is handed to
    // the loader and the search repeats.
    ContentItem res = ContentItem.findItemByPath(in_path, in_root);
    if (res == null)
    {
      ContentItem existFolder = findExistFolder(in_path, in_root);

      // The retry is recursive, so each successful load moves one level deeper until the item is
      // found or a load fails.
      if (existFolder != null && m_treeLoader.addContentTreeBySAX(existFolder))
        res = findItemByPath(in_path, in_root);

      if (res == null)
        Log.println("BaseContent.findItemByPath: Bad item path: " + in_path);
    }

    return res;
  }

  /**
   * Mirror of findFirstItemInBranch: returns the last leaf or active folder in the branch,
   * scanning children from the end.
   */
  public ContentItem findLastItemInBranch(ContentItem in_item)
  {
    if (in_item.isEmpty())
    {
      if (!m_treeLoader.addContentTreeBySAX(in_item))
        return null;
    }

    ContentItem resItem = (ContentItem) in_item.elementAt(in_item.size()-1);

    // Which of the last item's child is "active"?
    if (resItem.getFolder())
    {
      ContentItem res2 = findLastItemInBranch(resItem);
      if (res2!=null)
        return res2;

      // Walks back over trailing sibling folders: it stops at the first active folder, the first
      // non-folder, or when no previous sibling remains.
      for (;;)
      {
        if (!resItem.getFolder())
          break;

        // Find the last "active" item in the branch counting from a
        // sublevel recursively to the branch level upwards
        if (!resItem.isActiveFolder())
        {
          res2 = findLastItemInBranch(resItem);
          if (res2!=null)
            return res2;
        }
        else
          return resItem;

        resItem = resItem.getPrevItem();
        if (resItem==null)
          break;
      }
    }

    return resItem;
    }

  public ContentItem getActiveTreeRoot()
  {
    String treeID = getActiveTreeId();
    return (ContentItem) m_roots.get(treeID);
  }

  public ContentItem getFullContentFolder()
  {
    return null;
  }

  public Hashtable getGidTable()
  {
    if (m_gIDs==null)
      m_gIDs = new Hashtable();
    return m_gIDs;
  }

  /**
  * Get table of visited items;
  */
  public Hashtable getVisitedItemsTable()
  {
    return m_htVisitedItems;
  }

  public Object getItemData(Object in_gid)
  {
    // Only GID keys are looked up; any other key, or a missing table, gives null.
    if ((m_gIDs!=null)&&(in_gid instanceof GID))
      return m_gIDs.get(in_gid);
    else
      return null;
  }

  public String getItemName(Object in_gid)
  {
    Object in_item = getItemData(in_gid);
    if ((in_item!=null)&&(in_item instanceof ContentItem))
    {
      ContentItem i = (ContentItem) in_item;
      return i.getName();
    }
    return null;
  }

  public String getItemName(ContentItem item, boolean full)
  {
    // Reference items ("ref") are resolved to their original through getPath when their own name
    // is empty or the full name is wanted.
    String itemName=null;
    ContentItem anItem = item;
    itemName = item.getName();
    if ("ref".equals(anItem.getNavigationType()))
      if ((itemName==null)||("".equals(itemName))||(full))
	anItem = findItemByPath(anItem.getPath(), m_contentRoot);
    // If the original cannot be found, anItem is null and the reference's own name is returned
    // unchanged.
    if (anItem!=null)
    {
      if ((itemName==null)||("".equals(itemName))) itemName = anItem.getName();
      if  (full) itemName = getItemFullName(anItem);
    }

    return itemName;
  }

  protected String getItemFullName(ContentItem item)
  {
    // Prefixes the nearest ancestor whose item id starts with "ch": ancestor "ch3" and item
    // "Intro" give "ch3: Intro"; without such an ancestor the plain name is returned.
    String name = item.getName();

    ContentItem parent = item;
    while ((parent = (ContentItem) parent.getParent())!=null)
    {
      String id = parent.getItemID();
      if ((id!=null)&&(id.startsWith("ch")))
      {
        name = id + ": "+name;
        break;
      }
    }
    return name;
  }

  public ContentItem getRevisionPlanFolder()
  {
    return null;
  }

  public ContentItem getSelectedItem()
  {
    return (ContentItem) m_selectedItems.get(m_activeTreeId);
  }

  public ContentItem getSelectedItem(String in_treeID)
  {
    return (ContentItem) m_selectedItems.get(in_treeID);
  }

  public boolean getShowContent()
  {
    return m_showContent;
  }

  public boolean getShowTree()
  {
    return m_showTree;
  }

  public ContentItem getTopParent(ContentItem item)
  {
    // Climbs until the parent has no parent, returning the root's direct child: for root R, A
    // under R and leaf B under A, B yields A; the root itself is returned unchanged.
    ContentItem topParent=item;
    if (topParent!=null)
    {
      while ((topParent.getParent()!=null)&&(topParent.getParent().getParent()!=null))
        topParent = (ContentItem) topParent.getParent();
    }
    return topParent;
  }

  public String getTopParentName(ContentItem item)
  {
    ContentItem iParent = null;
    if (item!=null)
    {
      // A reference item is resolved in the "content" tree first; an unresolved reference or a
      // null item gives an empty string.
      if ("ref".equals(item.getNavigationType()))
      {
        ContentItem it = findItemByPath( item.getPath(), "content" );
        if ( it == null )
          return "" ;
        else
          iParent = getTopParent ( it );
      }
      else
        iParent = getTopParent ( item );
    }
    if( iParent != null )
      return iParent.getName() ;
    else
      return "" ;
  }

  public ContentItem getTreeRoot(String in_treeID)
  {
    return (ContentItem) m_roots.get(in_treeID);
  }

  public String getActiveTreeId()
  {
    return m_activeTreeId;
  }

  public Object gotoNextPrevItem(int message_id, Hashtable in_params)
  {

    ContentItem in_item   = null;

    // The selection comes from the active tree, but the step is always taken in the "content" tree
    // starting from m_contentRoot.
    ContentItem selectedItem = getSelectedItem();

    if (selectedItem == null)
      Log.println("Warning! BaseContent.gotoNextPrevItem(): " +
                            "no currently selected item !");

    if (message_id == 6009)
    {
      in_item = selectNextItem(m_contentRoot, selectedItem);

    }
    else
    {
      in_item = selectPrevItem(m_contentRoot, selectedItem);
    }

    if (in_item!=null)
    {
      // The caller's table is updated with the new path and tree id, then reused as the load
      // request, so the caller sees both values.
      in_params.put("path", makeItemPath(in_item, m_contentRoot));
      in_params.put("treeid", "content");
      // The new item becomes the content selection and a focus message is queued before the page
      // is loaded.
      setSelectedItem("content", in_item, true);
      Object obj = onMsgLoadTreeItem(in_params);
      return obj;
    }
    return null;
  }

  public void removeItemFromFolder(Object inContentID, ContentItem Folder)
  {
    ContentItem in_item = findItemByID(Folder, inContentID);
    if (in_item!=null)
      Folder.removeElement(in_item);
  }

  public void removeTreeRoot(String in_rootId)
  {
    if (in_rootId==null)
      return;

    // The tree's selection is dropped with its root; its first-visible entry stays in
    // m_firstVisibleItems.
    m_roots.remove(in_rootId);
    m_selectedItems.remove(in_rootId);
  }

  /**
  * Selects next item starting from in_item
  * @param Folder where to search the item
  * @param in_item Item from which to start searching
  */
  public ContentItem selectNextItem(ContentItem Folder, ContentItem in_item) {
    // A null start means the first child; when nothing follows the walk wraps to the first child,
    // or into the first item of its branch if it is a folder.
    if (in_item == null)
      in_item = (ContentItem) Folder.elementAt(0);

    ContentItem res = getNextItem(in_item, Folder);

    if (res == null) {
      res = (ContentItem) Folder.elementAt(0);

      if (res.getFolder()) {
        // An active folder at the start is not returned itself on wrap: getNextItem descends into
        // it and returns its first item.
        ContentItem first = res.isActiveFolder() ? null : findFirstItemInBranch(res);
        res = (first != null) ? first : getNextItem(res, Folder);
      }
    }

    return res;
  }

  public ContentItem selectNextItemFromList(ContentItem in_list, ContentItem in_item) {
    // Cyclic step through a flat list: with size 3, index 2 wraps to 0; an item not in the list
    // has index -1 and so becomes element 0.
    if (in_list == null)
      return null;

    TreeItem list = (TreeItem) in_list;
    int size = list.size();

    if (size == 0) {
      Log.println("Content.selectNextItemFromList(): number of items is " + Integer.toString(size));
      return null;
    }

    // With one element the given item is returned as it is, even when it is null.
    if (size == 1)
      return in_item;

    ContentItem res = null;

    if (in_item == null)
      in_item = (ContentItem) list.elementAt(0);

    int num = list.indexOf(in_item);
    if (num == (size - 1))
      num = 0;
    else
      ++num;

    res = (ContentItem) list.elementAt(num);

    return res;
  }

  /**
  * Selects previous item starting from in_item
  */
  public ContentItem selectPrevItem(ContentItem Folder, ContentItem in_item)
  {
    // A null start means the last child; on wrap a trailing folder is not entered, and the item
    // before it is taken instead.
    if (in_item == null)
      in_item = (ContentItem) Folder.elementAt(Folder.size()-1);

    ContentItem res = getPrevItem(in_item, Folder);

    if (res == null)
    {
      res = (ContentItem) Folder.elementAt(Folder.size()-1);
      if (res.getFolder())
        res = getPrevItem(res, Folder);
    }

    return res;
  }

  public ContentItem selectPrevItemFromList(ContentItem in_list, ContentItem in_item)
  {
    if (in_list == null)
      return null;

    TreeItem list = (TreeItem) in_list;
    int size = list.size();

    if (size == 0)
    {
      Log.println("Content.selectPrevItemFromList(): number of items is " + Integer.toString(size));
      return null;
    }

    if (size == 1)
      return in_item;

    ContentItem res = null;

    if (in_item == null)
      in_item = (ContentItem) list.elementAt(list.size() - 1);

    int num = list.indexOf(in_item);
    if (num == 0)
      num = size - 1;
    else
      --num;

    res = (ContentItem) list.elementAt(num);

    return res;
  }

  public Object setItemData(Object in_attr, Object in_value)
  {
    // A new GID is made from the attribute on every call and mapped to the value;
    // generateItemsContentId stores the returned GID as the item's content id.
    Object resId = GID.create(in_attr);
    if (m_gIDs==null)
      m_gIDs = new Hashtable();

    m_gIDs.put(resId, in_value);

    return resId;
  }

  /**
  * Implements the interface iContent method
  */
  public void setNavigation (Object in_obj)
  {
    // Anything that is not a Navigation is rejected and logged, leaving the previous navigator in
    // place.
    if (in_obj instanceof Navigation)
      m_navigation = (Navigation) in_obj;
    else
      Log.println("ERROR! BaseContent.setNavigation(): in_obj="+in_obj);
  }

  public void setRevisionPlanFolder(ContentItem in_item)
  {
  }

  public void setSelectedItem(String in_treeID, ContentItem in_item)
  {
    // The tree ids are compared with ==, so a focus message is queued only when the argument is
    // the same String object as m_activeTreeId.
    setSelectedItem(in_treeID, in_item, in_treeID==m_activeTreeId);
  }

  public void setSelectedItem(String in_pageID)
  {
    if (in_pageID==null)
      return;

    // Page-id selection searches the active tree and queues no focus message.
    ContentItem item = findItemByPageID(getActiveTreeRoot(), in_pageID);
    if (item!=null)
      setSelectedItem(getActiveTreeId(), item, false);
  }

  public void setShowContent(boolean in_show)
  {
    m_showContent = in_show;
  }

  public void setTreeRoot(String in_treeID, ContentItem in_item)
  {
    // The root is renamed to its tree id, so item paths built against it start from that name.
    in_item.setName(in_treeID);
    m_roots.put(in_treeID, in_item);
  }

  public void setActiveTreeId(String in_treeId)
  {
    m_activeTreeId = in_treeId;
  }

  public void updateTree()
  {
    createUpdateStructMessage(m_contentRoot);
  }

  protected void copyFolderStructure(ContentItem in_src, ContentItem in_target)
  {
    ContentItem tmp = null;
    ContentItem source = null;
    // Depth-first copy: each node is created with the target as parent, copied, given the source's
    // folder flag and appended before its children are copied.
    for (int i=0; i<in_src.size(); i++)
    {
      source = (ContentItem) in_src.elementAt(i);

      tmp = in_target.createInstance(in_target);
      tmp.copy(source);
      tmp.setFolder(source.getFolder());
      in_target.addElement(tmp);
      if (source.size()>0)
        copyFolderStructure(source, tmp);
    }
  }

  /**
  * Does produces the tree messages for the client part
  */
  protected void createSetFocusedItemMessage()
  {
    // A focus message is queued only when client messages are enabled, the tree is shown, and the
    // active tree has both a root and a selection.
    if ( ! m_createMsgForClient )
      return;

    if (m_showTree == false)
      return;

    ContentItem item = null;
    ContentItem iRoot = null;

    item = getSelectedItem(m_activeTreeId);
    iRoot = (ContentItem) m_roots.get(m_activeTreeId);

    if ((item==null)||(iRoot==null))
      return;

    TreeMessage mes = new TreeMessage(2021);
    mes.addParam("path", makeItemPath(item, iRoot));
    mes.addParam("handler", this.new SetFocusedItemOnClient());
    addClientMsgToBuffer(mes);
  }

  protected ContentItem createTree(String in_script, boolean in_updFileInfo)
  {
    // Convenience form that always registers the result as the "content" root.
    return createTree(in_script, "content", in_updFileInfo);
  }

  /**
  * Creates a content tree from the given script file
  */
  protected ContentItem createTree(String in_script, String in_rootId, boolean in_updFileInfo)
  {
    InputStream inputStream = null;

    ContentItem in_item = null;
    if (in_script!=null)
    {
      try
      {
        // The root is registered before the loader runs, so it is already in m_roots while the
        // tree is being built.
        in_item = (ContentItem) Class.forName(s_itemClassName).newInstance();
        if (in_rootId!=null)
          setTreeRoot(in_rootId, in_item);

        inputStream = m_session.getCourse().getDataManager()
                                 .getFile(in_script, null);

        m_treeLoader.createContentTree(in_item, inputStream, in_updFileInfo);

        if (inputStream != null)  inputStream.close();
      }
      catch (Exception e)
      {
        Log.println("EXCEPTION! BaseContent.createTree(): " + e);
        // Any failure returns null, and callers such as initialize then stop building.
        in_item = null;
      }
    }
    return in_item;
  }

  /**
  * Reads a content tree from the given data file
  */
  protected ContentItem createTreeFromData(String _path)
  {
    ContentItem in_item = null;
    if (_path!=null)
    {
      try
      {
        // Unlike createTree, the result is not registered in m_roots; exceptions are only logged,
        // so a partly read root can still be returned.
        in_item = (ContentItem) Class.forName(s_itemClassName).newInstance();

        InputStream in = m_session.getCourse().getDataManager().getFile(_path, null);
        DataInputStream dis = new DataInputStream( in );
        // The static s_curRoot is set around readSelf so the items being read can reach their
        // root, then cleared.
        ContentItem.s_curRoot = in_item;
        in_item.readSelf(dis);
        dis.close();
        ContentItem.s_curRoot = null;
      }
      catch ( Exception e ) { Log.print(e); }
    }
    return in_item;
  }

  protected void addClientMsgToBuffer(TreeMessage in_msg)
  {
    synchronized(m_msgBuffer)
    {
      m_msgBuffer.addElement(in_msg);
    }
  }

  /**
  * Marks the item of the content tree as visited
  */
  protected void addVisitedItem(ContentItem in_item) {

    // Proceed if are visiting an item from the Content tree not other trees
    if (!"content".equals(getActiveTreeId()) || (getActiveTreeRoot() != in_item.getRoot()))
      return;

    // Only items of the "content" tree are recorded, keyed by their path from that root.
    String strVisitPath = makeItemPath(in_item, getActiveTreeRoot());
    if (strVisitPath == null)
      return;

    // is this item already visited ?
    if (m_htVisitedItems != null) {
	    Boolean isVisited = (Boolean)m_htVisitedItems.get(strVisitPath);
	    // Only the first visit changes anything: it stores true and hands the data manager a new
	    // wrapper around the same table.
	    if (isVisited == null) {
	      m_htVisitedItems.put(strVisitPath, new Boolean(true));
	      m_session.getCourse().getDataManager().setParameter("VisitedItems", new VisitedItemsDataWrapper(m_htVisitedItems));
	    }
    }
  }

  /**
  * Clears the clients messages buffer.
  */
  protected void emptyMsgBuffer()
  {
    synchronized (m_msgBuffer)
    {
      m_msgBuffer.removeAllElements();
    }
  }

  /**
  * Writes all buffered client messages to the connection
  */
  protected void flushMessages(iConnection con)
  {
    // Writes one netget response holding every queued message; the caller holds the buffer lock,
    // so nothing is added while it drains.
    DataOutputStream out = null;
    try
    {
      con.writeHttpHeaderForFile("application/x-netget");
      out = new DataOutputStream(con.getOutputStream());

      while (m_msgBuffer.size()>0)
      {
        TreeMessage msg = (TreeMessage) m_msgBuffer.elementAt(0);
        // Each message is removed before its handler runs, so a message whose handler throws ends
        // the flush and is not written again.
        m_msgBuffer.removeElementAt(0);

        if (msg!=null)
        {
          // Each record starts with the message id as a UTF string; the handler then appends its
          // own payload to the same stream.
          out.writeUTF(Integer.toString(msg.getMsgID()));

          iMessageHandler handler = (iMessageHandler) msg.getParam("handler");
          if (handler!=null)
          {
            // Handlers get the output stream through the "stream" parameter, which is why every
            // OnClient class reads it from there.
            msg.addParam("stream", out);
            handler.processMessage(msg.getMsgID(), msg.getParams());
          }

          out.flush();
        }
      }
    }
    catch (Exception e)
    {
      Log.println("BaseContent: can not write flush message: " + e);
    }
  }

  /**
  * Generate data object ids for items with non-null itemID.
  * All data object ids are used to identification of item in heap by gid.
  * @param in_item is a root folder of recursive traverse
  */
  protected void generateItemsContentId(ContentItem in_item)
  {
    ContentItem itm      = null;

    for (int ct = 0; ct<in_item.size(); ct++)    {
      itm = (ContentItem) in_item.elementAt(ct);

      // Only items with an item id get a GID; the GID comes from the item's name id and is stored
      // back as its content id.
      if ( itm.getItemID() != null ) {
        Object o = setItemData( itm.getNameID(itm.getItemID()), itm );
        itm.setContentID( o );
      }

      if (itm.size()>0)
      {
        generateItemsContentId( itm );
      }

    }

    return ;
  }

  protected String getItemName(Hashtable in_params)
  {
    String path   = (String) in_params.get("path");
    Object itemId = in_params.get(MessagesID.PRM_ITEM_ID);
    String pageId = (String) in_params.get("pageid");
    String res    = null;

    String treeID = (String) in_params.get("treeid");
    ContentItem Folder = null;
    ContentItem in_item = null;

    // The tree id picks the tree to search, with the content root as default and no answer when
    // that tree is unknown.
    if (treeID!=null)
      Folder = getTreeRoot(treeID);
    else
      Folder = m_contentRoot;

    if (Folder==null)
      return null;

    // Lookups by item id, then path, then page id, then the current selection, in that order of
    // precedence.
    if (itemId!=null)
      in_item = findItemByID(Folder, itemId);
    else if (path!=null)
      in_item = findItemByPath(path, Folder);
    else if (pageId!=null)
    {
      // A "_plan" suffix is cut at its first occurrence, e.g. "p12_plan" becomes "p12", before the
      // page-id search.
      if (pageId.endsWith("_plan"))
        pageId = pageId.substring(0, pageId.indexOf("_plan"));

      in_item = findItemByPageID(Folder, pageId);
    }
    else
      in_item = getSelectedItem();

    if (in_item!=null)
      res = getItemName(in_item,in_params.get("full")!=null);

    if (res==null) res = "";
    // When the request came from the client the name, or an empty string, is sent over the
    // connection and null returned; otherwise the name is returned.
    if ((in_params!=null)&&(in_params.get("from_client")!=null))
    {
      sendStringToClient(in_params, res);
      return null;
    }
    else
      return res;
  }

  /**
  * Finds the item following in_item in tree order
  */
  protected ContentItem getNextItem(ContentItem in_item, ContentItem Folder)
  {
    ContentItem curItem = null;
    ContentItem res = null;

    if (in_item == null)
      return null;

    curItem = in_item;

    // A leaf or ordinary folder moves past itself, so an ordinary folder's contents are skipped;
    // an active folder descends to its first item first.
    if (!curItem.isActiveFolder())
      res = findNextItem(curItem);
    else
    {
      res = findFirstItemInBranch(curItem);
      if ( res == null )
        res = findNextItem(curItem);
    }

      return res;
    }

  private ContentItem findNextItem(ContentItem in_item)
  {
    ContentItem nextItem = null;
    ContentItem resItem = null;

    if (in_item==null) return null;

    // Returns the next leaf or active folder after in_item, descending into ordinary folders and
    // skipping those that yield nothing.
    nextItem = in_item.getNextItem();

    if (nextItem!=null)
    {
      if (!nextItem.getFolder())
        resItem = nextItem;
      else if (nextItem.isActiveFolder())
        return nextItem;
      else
      {
        resItem = findFirstItemInBranch(nextItem);
        if (resItem!=null)
          return resItem;
        else
        {
          resItem = findNextItem(nextItem);
        }
      }
    }
    else
    {
      // With no next sibling the walk climbs to the parent; past a parentless root it ends with
      // null.
      resItem = findNextItem((ContentItem)in_item.getParent());
    }

    return resItem;
  }

  /**
  * Finds the item preceding in_item in tree order
  *
  * @param in_item item to start from
  * @param Folder Root to search in
  */
  protected ContentItem getPrevItem(
                           ContentItem in_item,
                           ContentItem Folder)
  {
    ContentItem curItem = null;
    ContentItem nextItem = null;
    ContentItem res = null;

    if (in_item == null) {
      return null;
    }
    curItem = in_item;
    // Previous sibling first: a leaf is taken directly, and a folder yields its last item, else
    // itself when active, else the search continues before it.
    nextItem = curItem.getPrevItem();

    if (nextItem != null)
    {
      if (!nextItem.getFolder())
        res = nextItem;
      else
      {
        res = findLastItemInBranch(nextItem);
        if (res!=null)
          return res;
        else if (nextItem.isActiveFolder())
          return nextItem;
        else
          res = getPrevItem(nextItem, Folder);
      }
    }
    else
    {
      ContentItem parent = (ContentItem) curItem.getParent();
      // At the first child an active parent is the answer; otherwise the search restarts from the
      // parent, ending with null once it passes a parentless item.
      if(parent != null && parent.isActiveFolder())
        return parent;

      res = getPrevItem(parent, Folder);
    }

    return res;
  }

  protected Object getSelectedItemId()
  {
    ContentItem item = (ContentItem)m_selectedItems.get(getActiveTreeId());
    if (item!=null) {
      return item.getContentID();
    }
    return null;
  }

  protected Object getSelectedItemPageId()
  {
    ContentItem item = (ContentItem)m_selectedItems.get(getActiveTreeId());
    if (item!=null) {
      return item.getItemID();
    }
    return null;
  }

  protected String getSelectedItemPath()
  {
    String res = "";
    ContentItem iSelected = (ContentItem) m_selectedItems.get(getActiveTreeId());
    if (iSelected != null)
    {

      // "cmd" items have no path answer; a "ref" item reports its original's path in the "content"
      // tree; every failure gives an empty string.
      if (!"cmd".equals(iSelected.getNavigationType()))
      {
        if (!"ref".equals(iSelected.getNavigationType()))
          res = makeItemPath(iSelected, getActiveTreeRoot());
        else
        {
          ContentItem iOrigItem = findItemByPath(iSelected.getPath(), "content");

          if (iOrigItem != null)
            res = makeItemPath(iOrigItem, getTreeRoot("content"));
          else
            Log.println("BaseContent.getSelectedItemPath(): there is not original item for 'ref' item");
        }
      }
      else
        Log.println("BaseContent.getSelectedItemPath(): selected item is of 'cmd' type");
    }
    else
      Log.println("BaseContent.getSelectedItemPath(): selected item is null ");

    return res;
  }

  /**
  * Performs generation of the tree data
  */
  protected Object getTreeData(Hashtable in_props)
  {
    try
    {
      String treeID = (String) in_props.get("treeid");
      if (treeID==null)
      {
        Log.println("ERROR! BaseContent.GetTreeData() - treeid is missed");
        // Every failure in this method answers the client with the string "2012" and returns null.
        sendStringToClient(in_props, "2012");
        return null;
      }

      ContentItem root = (ContentItem) m_roots.get(treeID);

      if (root==null)
      {
        Log.println("ERROR! BaseContent.GetTreeData() - no root for treeid "+treeID);
        sendStringToClient(in_props, "2012");
        return null;
      }

      iConnection con = (iConnection) in_props.get("connection");
      // Queued client messages are discarded before the tree data is written.
      emptyMsgBuffer();
      con.writeHttpHeaderForFile("application/x-netget");
      DataOutputStream out = new DataOutputStream(con.getOutputStream());

      ContentItem iItem    = null;
      String      strpath  = (String) in_props.get("path");
      // A path sends only that branch; otherwise the whole tree is sent, with the static flavour
      // chosen by the mere presence of "static".
      if (strpath != null)
      {
        iItem = findItemByPath(strpath, root);
        if (iItem == null)
        {
          Log.println("ERROR! BaseContent.GetTreeData() - no branch with path "+strpath);
          sendStringToClient(in_props, "2012");
          return null;
        }
        m_treeLoader.convertContentTreeToClientData(iItem, out, strpath);
      }
      else if ((String) in_props.get("static")==null)
        m_treeLoader.convertContentTreeToClientData(root, out, false);
      else
        m_treeLoader.convertContentTreeToClientData(root, out, true);

      out.flush();
    }
    catch (Exception e)
    {
      Log.print(e);
      sendStringToClient(in_props, "2012");
    }

    return null;
  }

  public Object linkToItem(Hashtable in_params)
  {
    String      strpath  = (String) in_params.get("path");
    ContentItem item    = null;
    ContentItem iRoot     = m_contentRoot;

    // The path is resolved only in the content tree; a miss is logged and the selection is left as
    // it was.
    item = findItemByPath(strpath, iRoot);
    if (item != null)
      setSelectedItem("content", item);
    else
      Log.println("Warning! BaseContent.linkToItem: no item with path="+strpath);

    return null;
  }

  /**
  * Loads the page document from server
  */
  public Object onMsgLoadTreeItem(Hashtable in_params)
  {
    String strpath = (String) in_params.get("path");
    String treeID  = (String) in_params.get("treeid");
    // Message 8020 is sent with the same parameters before the item is resolved.
    sendMessage(8020,in_params);
    if (treeID==null)
      treeID = getActiveTreeId();

    ContentItem item = null;

    Object itemId = in_params.get(MessagesID.PRM_ITEM_ID);
    // An item id takes precedence over the path; when the path is missing it is built from the
    // item and written back for the navigator.
    if (itemId!=null)
    {
      Object data = getItemData(itemId);
      if ((data!=null)&&(data instanceof ContentItem))
      {
        item = (ContentItem) data;
        if (strpath==null)
        {
          strpath = makeItemPath(item, item.getRoot());
          in_params.put("path", strpath);
        }
      }
    }

    // The path is looked up in the named tree, or in the active tree when no tree id is given.
    if (item==null)
      item = findItemByPath(strpath, getTreeRoot(treeID));

    return loadItem(item, in_params);
  }

  public Object loadItem(ContentItem item, Hashtable in_params){
    if (item != null)
    {
      // Records the visit, fills the anchor from the item unless the caller supplied one, then
      // hands the item to m_navigation.
      addVisitedItem(item);

      if ((String) in_params.get("anchor") == null)
      {
        String strItemAnchor = item.getAnchor();
        if (strItemAnchor != null)
          in_params.put("anchor", strItemAnchor);
      }

      // Items without a navigation type are loaded as xml
      if (item.getNavigationType()==null)
      {
        // An item without a navigation type becomes "xml", and a frameset id of -1 becomes 0,
        // before it is loaded.
        item.setNavigationType("xml");
        if (item.getFramesetID()==-1)
          item.setFramesetID(0);
      }

      return m_navigation.loadContentItem(item, in_params);
    }
    else
      return null;
  }

  protected String makeItemPath(ContentItem in_item, ContentItem root)
  {
    return ContentItem.makeItemPath(in_item, root);
  }

  /**
  * Remove %20 hexoctet symbols
  */
  protected void removeProcentChars(String in_path)
  {
    int iCur = 0;

    while ((iCur = in_path.indexOf('%', iCur)) != -1)
    {
      // pattern %20 detected
      if (in_path.substring(iCur).length() >= 3)
        if (in_path.substring(iCur+1, iCur + 3).compareTo("20") == 0)
          in_path = in_path.substring(0, iCur) + ' ' + in_path.substring(iCur+3);
      iCur++;
    }
  }

  protected void saveTreeToData(String filename, ContentItem root)
  {
    DataOutputStream out;
    File file = null;

    try
    {
      file = new File( filename );
      FileOutputStream fos = new FileOutputStream( file );
      BufferedOutputStream  bos = new BufferedOutputStream( fos );
      out = new DataOutputStream( bos );

      // The static s_curRoot is set around writeSelf; it is cleared after the try block, so it is
      // reset even when writing throws.
      ContentItem.s_curRoot = root;
      root.writeSelf(out);

      out.close();
    }
    catch (Exception ex) { Log.println("BaseContent.saveTreeToData() " + ex); }
      ContentItem.s_curRoot = null;
  }

  protected void setSelectedItem(String in_treeID, ContentItem in_item, boolean in_updateSelected)
  {
    if (in_item!=null)
    {
      // Reselecting the current item or selecting an "htm_cmd" item returns at once, with no focus
      // message.
      if (m_selectedItems.get(in_treeID)==in_item)
        return;
      else if ("htm_cmd".equals(in_item.getNavigationType()))
        return;
      else
        m_selectedItems.put(in_treeID, in_item);
    }

    // A null item leaves the selection unchanged but can still queue a focus message for the
    // existing one.
    if (in_updateSelected)
      createSetFocusedItemMessage();
  }

  protected void switchTreeView(int in_msgID, Hashtable in_params)
  {
    // Boolean.valueOf gives true only for "true" in any case, so a missing flag counts as false.
    boolean flag = Boolean.valueOf((String) in_params.get("flag")).booleanValue();
    // Message 6000 makes content visibility follow the flag; any other id hides content when
    // showing, and returns to "content" when hiding.
    if (in_msgID == 6000)
    {
      m_showContent = flag;
      setActiveTreeId("content");
    }
    else
    {
      if (flag == true)
        m_showContent = false;
      else
        setActiveTreeId("content");
    }

    m_showTree = flag;
    // Both branches set tree visibility and drop all queued client messages.
    emptyMsgBuffer();
  }

  void showTree(String treeID, boolean isVisible)
  {
    // Hiding any tree makes "content" active again; showing one makes it the active tree.
    if (treeID.equals("content"))
      m_showContent = isVisible;

    if (!isVisible)
      m_activeTreeId = "content";
    else
      m_activeTreeId = treeID;
  }

  /**
  * Returns whether moving to the previous/next item is enabled
  */
  protected Object enablePrevNext(int in_msgID, Hashtable in_params)
  {
    ContentItem root = getActiveTreeRoot();

    String res = "1";

    // The answer is "1" or "0"; an empty root, missing parameters or no selection give "0".
    if (root.size()<=0)
      res = "0";
    else if ((in_params==null)||(in_params.isEmpty()))
      res = "0";
    else
    {

      ContentItem in_item   = getSelectedItem();

      if (in_item!=null)
      {
          // Message 2054 tests the next item, any other id the previous one; the candidate must
          // exist, have a state other than 0 and not be "htm_cmd".
          if (in_msgID == 2054)
          {

           ContentItem myNextItem = enableNext(in_item, root);
           if (myNextItem == null)
              res = "0";
           else
           {
             // Items with state 0 and 'htm_cmd' items are excluded from navigation
             if (myNextItem.getState() == 0 || "htm_cmd".equals(myNextItem.getNavigationType()))
               res = "0";
           }
         }
         else
         {
          ContentItem myPrevItem = enablePrev(in_item, root);

          if (myPrevItem == null)
            res = "0";
          else
          {
            // Items with state 0 and 'htm_cmd' items are excluded from navigation
            if (myPrevItem.getState() == 0 || "htm_cmd".equals(myPrevItem.getNavigationType()))
              res = "0";
          }
        }
      }
      else
        res = "0";

    }

    // With parameters the answer goes to the client and null is returned; a direct call without
    // parameters always gets "0" back.
    if ((in_params!=null)&&(!in_params.isEmpty()))
    {
      sendStringToClient(in_params, res);
      return null;
    }
    else
      return res;
  }


  /**
   * Overridable hooks for the candidates that enablePrevNext checks; here they defer to
   * getPrevItem and getNextItem.
   */
  protected ContentItem enablePrev (ContentItem in_myItem, ContentItem root)
  {
    ContentItem myPrevItem = null;
    myPrevItem = getPrevItem(in_myItem, root);
    return myPrevItem;
  }

  protected ContentItem enableNext (ContentItem in_myItem, ContentItem root)
  {
    ContentItem myNextItem = null;
    myNextItem = getNextItem(in_myItem, root);
    return myNextItem;
  }

  protected String getItemType(ContentItem in_item)
  {
    // A reference reports its original's navigation type, or an empty string when it has no path
    // or no original is found.
    String res = in_item.getNavigationType();
    if ((res!=null)&&"ref".equals(res))
    {
      String path = in_item.getPath();
      if (path!=null)
      {
        ContentItem original = findItemByPath(path, m_contentRoot);
        if (original!=null)
          res = original.getNavigationType();
        else
          res = "";
      }
      else
      {
        Log.println("ERROR! BaseContent.GetItemType(): Reference item has not a path to original");
        res = "";
      }
    }
    return res;
  }


  // 'ColorTable' begin
  public Hashtable getColorTable()
  {
    // Returns the table filled in initialize, or null when no tree_color_table parameter was
    // given.
    return m_colorTable;
  }
  // 'ColorTable' end


  //
  // Message handlers
  //

  /**
  * Returns color table
  */
  class GetTreeColorTable implements iMessageHandler
  {
    /**
     * Writes the entry count, then one RGB int per key "0" to "n-1"; a missing key writes white,
     * and no table writes a single 0.
     */
    public Object processMessage( int in_messageID, Hashtable in_props )
    {
      try {
        iConnection con = (iConnection) in_props.get("connection");
        con.writeHttpHeaderForFile("application/x-netget");
        DataOutputStream out = new DataOutputStream(con.getOutputStream());

        if (m_colorTable != null) {
          synchronized (m_colorTable) {
            int colorTableSize = m_colorTable.size();
            out.writeInt(colorTableSize);
            // Keys are read as decimal strings: a table holding "0" and "2" has size 2, so it
            // writes color 0 and then white for the missing "1".
            for (int i = 0; i < colorTableSize; ++i) {
              String strColor = "";
              strColor += Integer.toString(i);
              Color color = (Color)m_colorTable.get(strColor);
              if (color != null) {
                out.writeInt(color.getRGB());
              } else {
                out.writeInt(Color.white.getRGB());
              }
            }
          }
        } else
          out.writeInt(0);
      } catch (Exception e) {
        Log.print(e);
      }
      return null;
    }
  }
  /**
  *
  * Class for message processing: OPEN_FOLDER
  */
  class OpenFolderOnClient implements iMessageHandler
  {
    /**
     * Payload: item path as UTF, then the open flag as a boolean.
     */
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      try {
        DataOutputStream out = (DataOutputStream) in_props.get("stream");
        out.writeUTF((String) in_props.get("path"));
        out.writeBoolean(Boolean.valueOf((String) in_props.get("open")).booleanValue());
      } catch (Exception e) {
        Log.print(e);
      }
      return null;
    }
  }


  /**
  * Class for message processing: GO_TO_NEXT_ITEM
  */
  class GoToPrevNextItem implements iMessageHandler
  {
    /**
     * The message id is passed on so gotoNextPrevItem can choose the direction.
     */
    public Object processMessage( int in_messageID, Hashtable in_props )
    {
      return gotoNextPrevItem(in_messageID, in_props);
    }
  }

  class GetTreeData implements iMessageHandler
  {
    public Object processMessage( int in_messageID, Hashtable in_props )
    {
      return getTreeData(in_props);
    }
  }

  /**
  * class for message processing: LOAD_TREE_ITEM
  */
  class LoadTreeItem implements iMessageHandler
  {
    public Object processMessage( int in_messageID, Hashtable in_props )
    {
      return onMsgLoadTreeItem(in_props);
    }
  }

  /**
  * class for message processing: SYNCH_TREE
  */
  class SynchronizeTreeOnClient implements iMessageHandler
  {
    /**
     * Payload is the item path only, written as UTF.
     */
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      try
      {
        DataOutputStream out =
                (DataOutputStream) in_props.get("stream");

        out.writeUTF((String) in_props.get("path"));
      } catch (Exception e) { Log.print(e); }

      return null;
    }
  }

  /**
  * Class for message processing: SET_FOCUSED_ITEM
  */
  class SetFocusedItemOnClient implements iMessageHandler
  {
    /**
     * Payload is the selected item's path as UTF.
     */
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      try {
        DataOutputStream out = (DataOutputStream) in_props.get("stream");
        out.writeUTF((String) in_props.get("path"));
      } catch (Exception e) {
        Log.print(e);
      }
      return null;
    }
  }

  /**
  * Class for message processing: UPDATE_STRUCT
  */
  class UpdateFolderOnClient implements iMessageHandler
  {
    /**
     * Writes the folder path, then the folder subtree serialized with the static flag true.
     */
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      try {
        DataOutputStream out = (DataOutputStream) in_props.get("stream");
        out.writeUTF((String) in_props.get("path"));

        m_treeLoader.convertContentTreeToClientData((ContentItem) in_props.get("folder"), out, true);

      } catch (Exception e) { Log.print(e); }

      return null;
    }
  }

  /**
  * Class for message processing: CHANGE_ITEM_COLOR
  */
  class ChangeItemColorOnClient implements iMessageHandler
  {
    /**
     * Payload: item path, then color index, both as UTF strings.
     */
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      try
      {
        DataOutputStream out = (DataOutputStream) in_props.get("stream");
        out.writeUTF( (String) in_props.get("path"));
        out.writeUTF( (String) in_props.get("color"));
      } catch (Exception e) { Log.print(e); }

      return null;
    }
  }

  class GetEnablePrevNext implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      return enablePrevNext(in_messageID, in_props);
    }
  }

  class GetTargetFrame implements iMessageHandler
  {
    /**
     * The frame parameter depends on tree visibility; a connection in the properties gets the
     * answer sent, otherwise it is returned.
     */
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      String res = "";

      if (m_showTree == true)
        res = m_session.getCourse().getDataManager().getParameter("content",
                                                              "target_frame1");
      else
        res = m_session.getCourse().getDataManager().getParameter("content",
                                                              "target_frame2");

      if ((in_props != null) && (in_props.get("connection") != null))
      {
        sendStringToClient(in_props, res);
        return null;
      }
      else
        return res;
    }
  }

  class GetSelectedItemPath implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      return getSelectedItemPath();
    }
  }

  class GetSelectedItemPageId implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      return getSelectedItemPageId();
    }
  }

  class GetSelectedItemId implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      return getSelectedItemId();
    }
  }

  class IsContentVisible implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      // Reports tree visibility, not content visibility, as the string "true" or "false".
      return String.valueOf(m_showTree);
    }
  }

  class LinkToItem implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      return linkToItem(in_props);
    }
  }

  class ShowContent implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      switchTreeView(in_messageID, in_props);
      return null;
    }
  }

  class GetFocusedItem implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      String treeID = (String) in_props.get("treeid");
      String path = "";

      ContentItem item = null;

      // Without a tree id nothing is sent to the client at all; with an unknown root or no item an
      // empty path is sent.
      if (treeID==null)
        return null;

      if (in_messageID == 2047)
        item = (ContentItem) m_firstVisibleItems.get(treeID);
      else
        item = (ContentItem) m_selectedItems.get(treeID);

      if (item != null)
      {
        ContentItem iRoot = getTreeRoot(treeID);
        if (iRoot != null)
          path = makeItemPath(item, iRoot);
        else
          Log.println("WARNING (Content)! check xml file for tree control with id " +
                                treeID + " in course.ini");
      }

      sendStringToClient(in_props, path);

      return null;
    }
  }

  class SetFirstVisibleItem implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      String path   = (String) in_props.get("path");
      String treeID = (String) in_props.get("treeid");

      ContentItem item = null;
      ContentItem Folder = null;

      // Only the "content" tree records a first visible item, yet the "2012" reply is sent in
      // every case.
      if ((treeID != null) &&
                           (treeID.equals("content")))
      {
        Folder = (ContentItem) m_roots.get(treeID);
        if (Folder!=null)
          item = findItemByPath(path, Folder);

        if (item != null)
          m_firstVisibleItems.put(treeID, item);
      }

      sendStringToClient(in_props, "2012");
      return null;
    }
  }

  class SetFocusedItem implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      String path   = (String) in_props.get("path");
      String treeID = (String) in_props.get("treeid");

      ContentItem item = null;
      ContentItem Folder = null;

      // Client-reported focus is stored without queuing a focus message back; only the "content"
      // tree is handled.
      if (treeID != null)
      {
        if (treeID.equals("content"))
        {
          Folder = getTreeRoot(treeID);
          if (Folder!=null)
          {
            item = findItemByPath(path, Folder);
            if (item != null)
              setSelectedItem(treeID, item, false);
          }
        }
      }
      else
        Log.println("Warning! Unknown tree control id. Define applet parameter \"TreeID\".");

      sendStringToClient(in_props, "2012");
      return null;
    }
  }

  class OpenFolder implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      String strPath = (String) in_props.get("path");
      String treeID  = (String) in_props.get("treeid");
      String state   = (String) in_props.get("state");

      ContentItem item   = null;
      ContentItem Folder    = null;

      boolean open = false;
      // The folder opens only when state is exactly "true"; any other value closes it.
      if (state.compareTo("true") == 0)
        open = true;

      // A missing tree id falls back to the active tree, but only "content" is acted on; every
      // case ends with the "2012" reply.
      if (treeID==null)
        treeID = getActiveTreeId();

      if (treeID != null)
      {
        if (treeID.equals("content"))
        {
          Folder = getTreeRoot(treeID);
          if (Folder!=null)
          {
            item = findItemByPath(strPath, Folder);
            if (item != null)
              item.setOpen(open);
          }
        }
      }
      else
        Log.println("Warning! Unknown tree control id. Define applet parameter \"TreeID\".");

      sendStringToClient(in_props, "2012");
      return null;
    }
  }

  /**
  * Class for message processing: GET_MSG_FOR_CLIENT
  */
  class GetMsgForClient implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      // The lock is held across the flush, so messages added by other threads wait until the
      // response is written; an empty buffer answers "2012".
      synchronized (m_msgBuffer)
      {
        if (m_msgBuffer.size()>0)
        {
          iConnection con = (iConnection) in_props.get("connection");
          flushMessages(con);
          return null;
        }
        else
          sendStringToClient(in_props, "2012");
      }
      return null;
    }
  }

  class GetItemName implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      return getItemName(in_props);
    }
  }

  class GetTreeID implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_props)
    {
      return getActiveTreeId();
    }
  }

  class GetItemType implements iMessageHandler
  {
    /**
     * The item type is returned to the caller rather than written to the connection.
     */
    public Object processMessage(int in_messageID, Hashtable in_params)
    {
      String strCurItemPath = (String) in_params.get("path");
      String strTreeID = (String) in_params.get("treeid");
      ContentItem Folder = null;
      ContentItem iCurItem = null;

      if (strTreeID != null)
        Folder = getTreeRoot(strTreeID);
      else
        Folder = m_contentRoot;

      String res = "";

      if (strCurItemPath != null)
        iCurItem = findItemByPath(strCurItemPath, Folder);
      else
        iCurItem = getSelectedItem();

      if (iCurItem != null)
        res = getItemType(iCurItem);

      return res;
    }
  }

  class GetTopParentName implements iMessageHandler
  {
    public Object processMessage(int in_messageID, Hashtable in_params)
    {
      // A reference selection is resolved in the "content" tree first; with no selection, or no
      // original, an empty name is returned.
      ContentItem selItem = getSelectedItem ();
      if (selItem != null && "ref".equalsIgnoreCase(selItem.getNavigationType()))
        selItem = findItemByPath( selItem.getPath(), "content");
      if (selItem != null)
        return getTopParentName ( selItem );
      else
        return "";
    }
  }

  //---------------------------------------------------------------------------
  public void deleteHistoryItems(Vector sessions_vect)
  {
  }
}
