package com.quanerio.edugen.client.treectrl;

import com.quanerio.edugen.common.TreeItemFlags;
import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.Scrollbar;

/**
 * Panel hosting a PaintView canvas plus optional scrollbars; items are drawn into an offscreen
 * image and copied to the canvas in onPaint. The iTreeItemAssistant must be set before layout or
 * painting, since most paths dereference it without a null check.
 */
public class TreeCtrl extends Panel implements iTreeCtrl, iPaintListener, TreeItemFlags {
    protected iTreeItemAssistant m_itemAssistant;       // Assistant which helps to customize ItemDrawing.
    
    protected PaintView       m_paintView;              // Canvas on which items is drawn.
    protected Scrollbar       m_hScrlBar, m_vScrlBar;   // Scrollbars.
    protected boolean         m_showVScrlBar;           // Display state of vertical scrollbar.
    protected boolean         m_showHScrlBar;           // Display state of horizontal scrollbar.
    protected int             m_curVScrlPos;            // Cur. position of vertical scrollbar.
    protected int             m_curHScrlPos;            // Cur. position of horizontal scrollbar.
    
    protected TreeFolder      m_rootFolder;             // Root tree folder.
    protected TreeItem        m_firstVisibleItem;       // First visible TreeItem.
    
    protected int             m_id;                     // Tree control identifier.
    protected int             m_expandedItems;          // Number of expanded items.
    protected int             m_visibleLines = 1;       // Max visible lines.
    protected int             m_maxItemRightEdge;       // Right edge of item which is drawn on the right side of paint area.
    protected int             m_hScrlStep = 5;          // Scrolling step for horizontal scrollbar.
    
    protected TreeItem        m_focusedItem;            // Current focused item.
    protected TreeItem        m_highLightedItem;        // Current item which is under mouse cursor.
    protected TreeItem        m_mouseOverItem;          // Ptr. to item which is under mouse cursor.
    protected TreeItem        m_lastClickedItem;        // Ptr. to last clicked item.
    protected iTreeCtrlListener m_listener;             // Listener interface.

    protected int             m_minVisibleItems = 1,    // Min. and max. number of visible items.
                              m_maxVisibleItems = 1;
    protected int             m_minVScrlHeight = 1,     // Min. and max. height of the paint area.
                              m_maxVScrlHeight = 1;
    protected int             m_minHScrlWidth = 1,      // Min. and max. width of the paint area.
                              m_maxHScrlWidth = 1;
    
    protected Image           m_pattern;                // Image with the background pattern.
    protected int             m_patternWidth;           // Width of pattern.
    protected int             m_patternHeight;          // Heigth of pattern.
    protected Image           m_patternOffscreenImage;  // Offscreen image with the background pattern.
    protected Image           m_offscreenImage;         // Buffered version of paint area.
    protected Graphics        m_offscreenGraphics;
    
    protected int             m_focusLine = -1;         // Postion of selection and highlited item from the top of the list.
    protected int             m_highlightLine = -1;
    protected boolean         m_showTooltip;            // Show a tooltip.
    protected boolean         m_busy;                   // Flag which indicate that tree ctrl is in the process of drawing.
    /**
     * Static, so every TreeCtrl instance shares one lock for back-buffer access.
     */
    protected static Object   m_syncObject = new Object();
    protected boolean m_singleOpenedFolder; // Property indicating that in each moment only one folder can be opened.
    protected boolean m_openAndActive; // Property indicating that folder should behave as "open and active".
    
    final static int SCRL_THICKNESS = 15;

    public void addListener( iTreeCtrlListener listener ){
    }
    public void setID(int id){ m_id = id; }
    public int  getID(){ return m_id; }
    
    /**
     * Scrolls tree ctrl to the position specified in "pos".
     * @param pos       position to wich control should be scrolled.
     */
    public void scrollVert(int pos){
        // Walks from the current first visible item by the difference between old and new scroll
        // positions, one visible item per step, so the cost is proportional to the scroll distance
        // rather than the tree size.
        TreeItem    item = m_firstVisibleItem,
                    tmp;
        int         i;
        
        // Highlight state is dropped because the row under the mouse no longer shows the same item
        // after scrolling.
        m_highlightLine = -1;
        m_highLightedItem = null;
        
        if ( m_curVScrlPos < pos ){
            i = pos - m_curVScrlPos;
            while ( i-- > 0 ){
                tmp = getNextVisibleItem(item);
                // Stops early at either end of the visible list; the walk then settles on the last
                // reachable item.
                if ( tmp == null ) break;
                item = tmp;
            }
        } else {
            i = m_curVScrlPos - pos;
            while ( i-- > 0 ){
                tmp = getPrevVisibleItem(item);
                if ( tmp == null ) break;
                item = tmp;
            }
        }
        
        // m_curVScrlPos is updated only when the first item actually changes, so a scroll request
        // past the end leaves the stored position unchanged.
        if ( item != m_firstVisibleItem ){
            m_firstVisibleItem = item;
            m_curVScrlPos = pos;
            if ( m_paintView != null )
                refresh();
        }
    }
    
    /**
     * Draws all currently visible items by calling their Draw methods.
     */
    protected void drawVisibleItems( Graphics dc, TreeItem firstItem ){
        // Renders rows top to bottom until the paint area height is filled or the visible list
        // ends. m_focusLine and m_highlightLine are recomputed here, so they stay -1 when the
        // focused or highlighted item is off screen.
        TreeItem    item = firstItem;
        int         ypos = 0,
                    line = 0;
        byte        flags;
        
        if ( firstItem == null ){
            System.out.println("First visible item is null");
            return;
        }

        m_itemAssistant.beginDraw();
        // Reset first so stale line numbers from a previous frame cannot survive when the item is
        // no longer drawn.
        m_focusLine=-1;m_highlightLine=-1;
        while ( ypos < m_paintView.size().height && item != null ){
            // 1 - normal, 2 - selected, 3 - highlighted
            flags = 1;
            
            // Focus takes precedence: an item that is both focused and highlighted is drawn as
            // selected (flag 2).
            if ( item == m_focusedItem )
                {flags = 2; m_focusLine = line;}
            else if ( item == m_highLightedItem )
                {flags = 3; m_highlightLine = line;}
            
            m_itemAssistant.drawItem(item, dc, ypos, flags );
            item = getNextVisibleItem(item);
            ypos = ypos + m_itemAssistant.getItemHeight();
            line++;
        }
    }
    
    public boolean isBusy(){ return m_busy;}

    public void singleOpenedFolder( boolean singleOpenedFolder )
    {
    	m_singleOpenedFolder = singleOpenedFolder;
    }
    
    /**
     * Sets ItemAssistant.
     */
    public void setItemAssistant( iTreeItemAssistant itemAssistant ){
        m_itemAssistant = itemAssistant;
        // The horizontal scroll step equals the width of a 'W', so one scrollbar unit moves by one
        // wide character.
        m_hScrlStep = m_itemAssistant.getLetterWidth('W');
    }
    
    public iTreeItemAssistant getItemAssistant(){ return m_itemAssistant; }
    
    /**
     * Sets the background color
     */
    public void setBkColor( Color color ){
         m_paintView.setBackground( color );
    }
    
    /*
    * Finds item by its number among visible items.
    */
    protected TreeItem findVisibleItemByNumber( int number ){
        // Start from the first item of the root folder.
        TreeItem    item = m_rootFolder.getFirstItem();
        
        // Index 0 is the root folder's first item. For example, number 3 returns the fourth
        // visible item. The result is null if the list ends first.
        int idx = 0;
        while ( idx != number ){
            if ( item == null ) return null;
            idx++;
            item = getNextVisibleItem(item);
        }
        return item;
    }
    
    /*
    * Calculates item's number among visible items.
    */
    protected int calcVisibleItemNumber( TreeItem itemToFind ){
        // Start from the first item of the root folder.
        TreeItem    item = m_rootFolder.getFirstItem();
        
        // This is the inverse of findVisibleItemByNumber. It returns -1 if itemToFind is hidden
        // inside a closed folder or is not in the tree.
        int     idx = 0;
        while ( item != itemToFind ){
            if ( item == null ) return -1;
            idx++;
            item = getNextVisibleItem(item);
        }
        return idx;
    }
    
    public void setPatternSize(int width, int height) { m_patternWidth = width; m_patternHeight = height; }
    
    protected void showVScrlBar(boolean show, int height, int range)
    {
        if ( show )
        {
            // The scrollbar is added to the panel only on the transition from hidden to shown. The
            // paint view is then narrowed to m_minHScrlWidth to leave room for it.
            if ( !m_showVScrlBar )
            {
                m_showVScrlBar = true;
                add(m_vScrlBar);
                m_paintView.reshape(0, 0, m_minHScrlWidth, height);        // Height could be changed.
            }
            m_vScrlBar.reshape(size().width-SCRL_THICKNESS-1, 0, SCRL_THICKNESS, height);
            // The visible amount is range-1 and the maximum is m_expandedItems, matching one
            // scroll unit per visible row.
            m_vScrlBar.setValues(m_curVScrlPos, range-1, 0, m_expandedItems);
        }
        else
        {
            // Hiding the vertical bar resets scrolling to the top even if it was already hidden,
            // because all rows now fit.
            m_curVScrlPos = 0;
            m_firstVisibleItem = m_rootFolder.getFirstItem();
            if ( !m_showVScrlBar ) return;
            m_showVScrlBar = false;
            remove(m_vScrlBar);
            m_paintView.reshape(0, 0, size().width, height);        // Width could be changed. Height could be changed.
        }
    }


    protected void showHScrlBar(boolean show, int width)
    {
        if ( show )
        {
            if ( !m_showHScrlBar )
            {
                m_showHScrlBar = true;
                add(m_hScrlBar);
                m_paintView.reshape(0, 0, width, m_minVScrlHeight);
            }
            m_hScrlBar.reshape(0, size().height-SCRL_THICKNESS-1, width, SCRL_THICKNESS);
            // Units are m_hScrlStep pixels. For example, with a width of 200, a step of 10 and a
            // right edge of 500, the visible amount is 19 and the maximum is 50.
            m_hScrlBar.setValues(m_hScrlBar.getValue(), width/m_hScrlStep-1, 0, m_maxItemRightEdge/m_hScrlStep);
        }
        else  
        {
            // Always resets to 0, even when the bar was already hidden.
            m_curHScrlPos = 0;
            if ( !m_showHScrlBar ) return;
            m_showHScrlBar = false;
            remove(m_hScrlBar);
            m_paintView.reshape(0, 0, width, size().height);
        }
    }
    
    /**
     * Toggles display of the tooltip.
     */
    public void showTooltip( boolean show ){ m_showTooltip = show; }
    
    /**
     * Gets a pointer to the focused item.
     */
    public TreeItem getFocusedItem(){ return m_focusedItem; }
    
    /**
     * Sets focused item based on the tree item path which consists of the list of numbers
     * separated with '/'.
     * @param itemPath  string containing item path.
     */
    public void setFocusedItem( String itemPath ){
        // A path that cannot be resolved falls back to the root folder's first item. The early
        // return compares the raw lookup result, so a failed lookup while focus is null returns
        // without doing anything.
        TreeItem    item = findItemByPath(itemPath, m_rootFolder);
        
        if ( m_focusedItem == item ) return;
        
        if ( item == null )
            item = m_rootFolder.getFirstItem();
        else {
            item.setVisited();
        }
        
        // When focus moves to a different parent, the old item's ancestor chain is collapsed
        // first. Any ancestors it shares with the new item are reopened by the next call.
        if ( m_focusedItem != null && m_focusedItem.getParent() != item.getParent() )
            ensureVisible(m_focusedItem, false);
        
        ensureVisible(item, true);
        // The item number must be computed after ensureVisible opens the ancestors; otherwise the
        // item is not reachable in the visible walk.
        int itemNo = calcVisibleItemNumber(item);
        int line = isItemVisible(item);

        // When the item is off screen, a new first visible row is chosen. If everything fits,
        // scrolling goes to the top. If enough rows follow the item, the item becomes the top row.
        // Otherwise the view is pinned so the last page is full. For example, with 30 expanded
        // rows and 10 visible lines, an item at number 25 gives a first row at number 20.
        if ( line == -1 ) {
            m_expandedItems = 0;
            calcExpandedItems(m_rootFolder.getFirstItem());
            // We need to set the firstVisibleItem in order to draw an item. 
            if ( m_expandedItems <= m_visibleLines )
                m_firstVisibleItem = m_rootFolder.getFirstItem();
            else if ( m_expandedItems - itemNo >= m_visibleLines )
                m_firstVisibleItem = item;
            else
                m_firstVisibleItem = findVisibleItemByNumber(m_expandedItems-m_visibleLines);
            line = isItemVisible(item);
        }
                            
        selectItem(item, line);
        updateScrollers();
        refresh();
        
        // The listener is told whether the new focus is at the first, last or a middle position in
        // full tree order. A lone item fires both onLastItem and onFirstItem.
        if ( m_listener != null ) {
	        TreeItem prevItem = getPrevItem(item);
	        TreeItem nextItem = getNextItem(item);
	        if ( nextItem == null )
		        m_listener.onLastItem();
	
	        if ( prevItem == null )
		        m_listener.onFirstItem();
	
	        if ( nextItem != null && prevItem != null )
		        m_listener.onMiddleItem();
        }
    }
    
    /**
     * Gets a pointer to the previous visible item.
     */
    protected TreeItem getPrevVisibleItem( TreeItem item ){
        TreeItem    tmp;
        
        if ( item == null )
            return null;
        
        // The previous visible item is the deepest last descendant of the previous sibling,
        // descending only through open, non-empty folders.
        if ( (tmp = item.getPrevItem()) != null ){
            while ( (tmp instanceof TreeFolder) && ((TreeFolder)tmp).getOpen() && !((TreeFolder)tmp).isEmpty() )
                tmp = ((TreeFolder) tmp).getLastItem();
                
            return tmp;
        }
        else {
            tmp = item.getParent();
            // The root itself is never a visible row, so moving up from a top-level first item
            // yields null.
            if ( tmp == m_rootFolder ) tmp = null;
            return tmp;
        }
    }
    
    /**
     * After this call, most methods will throw because the paint view, assistant and root are
     * null; the control cannot be reused.
     */
    public void clearMemory(){
        m_hScrlBar = null;
        m_vScrlBar = null;
        m_paintView = null;
        m_itemAssistant = null;
        m_rootFolder = null;
        m_listener = null;
        m_firstVisibleItem = null;
        m_focusedItem = null;
        m_highLightedItem = null;
        m_mouseOverItem = null;
        m_lastClickedItem = null;
        m_pattern = null;
        m_patternOffscreenImage = null;
        m_offscreenImage = null;
        if (m_offscreenGraphics != null)
            m_offscreenGraphics.dispose();
        m_offscreenGraphics = null;
    }
    
    /**
     * Get pointer to the next item after the "item".
     */
    protected TreeItem getNextItem( TreeItem item ){
        // This is pre-order traversal over the whole tree, ignoring open state. Empty folders are
        // skipped rather than returned, so the result is never an empty folder reached as a
        // sibling.
        TreeItem first = null;
        
        // If item is folder, then return the first item in the branch.
        if ( item instanceof TreeFolder ){
            if ( !((TreeFolder)item).isEmpty() ){
                first = findFirstItemInBranch((TreeFolder)item);
                if ( first != null )
                    return first;
            }
        }
        if ( item.getNextItem() == null ){
            // Try to go up one level
            TreeItem    parent = item.getParent();
            // Climbs until the root, looking for an ancestor with a following sibling. The
            // recursion on that sibling applies the same empty-folder skipping.
            while ( parent != m_rootFolder ){
                if ( parent.getNextItem() != null ){
                    if ( !(parent.getNextItem() instanceof TreeFolder) )
                        return parent.getNextItem();
                    return getNextItem(parent.getNextItem());
                }
                parent = parent.getParent();
            }
            return null;
        }
        else {
            // Go to the next item on the same level
            first = item.getNextItem();
            if ( first instanceof TreeFolder ){
                TreeItem    tmp = findFirstItemInBranch((TreeFolder)first);
                if ( tmp == null )
                    return getNextItem(first);
                else
                    return tmp;
            }
            else
                return first;
        }
    }
    
    public boolean mouseExit(Event event, int x, int y){
        // Do not forget to hide tooltip !!!
        unhighlightItem();
        // Assumes the panel sits two containers below its Frame. The cursor is only changed
        // outside Netscape.
        Container cont = getParent().getParent();
        
        if ( !zUtil.sysIsNetscape() && (cont instanceof Frame) )
            ((Frame)cont).setCursor(Cursor.DEFAULT_CURSOR);
            
        return true;
    }
    
    public TreeItem getFirstVisibleItem(){ return m_firstVisibleItem; }
    
    /**
     * Null resets the first visible item to the top of the tree rather than leaving it unset.
     */
    public void setFirstVisibleItem(TreeItem item){
        if ( item == null )
            m_firstVisibleItem = m_rootFolder.getFirstItem();
        else
            m_firstVisibleItem = item;
    }
    
    /**
     * Repaints only two rows: the old focused row restored from the pattern background and drawn
     * normal, and the new row drawn selected. Both are then blitted to the screen. Focus state is
     * updated even when drawing is skipped because the line is negative.
     */
    void selectItem(TreeItem item, int line){
        Graphics   dc;

        // Nothing happens, including no focus change, until the back buffers exist.
        if ( m_offscreenGraphics == null || m_patternOffscreenImage == null ) return;

        if ( (dc = m_paintView.getGraphics()) == null ) return;
        if ( item != null && line >= 0) {
            // The background must be restored from the pattern image before redrawing. Otherwise
            // the selected row's decoration would remain under the normal drawing.
            if (m_focusedItem != null && m_focusLine >= 0)   
            {   
            	/* copy background pattern from offscreen buffer in the allocated for current item area */
                int top = m_focusLine*m_itemAssistant.getItemHeight();
                zUtil.drawImage(m_offscreenGraphics,
                            m_patternOffscreenImage,
                            0, top, m_patternOffscreenImage.getWidth( this ), top+m_itemAssistant.getItemHeight(),
                            0, top, m_patternOffscreenImage.getWidth( this ), top+m_itemAssistant.getItemHeight() );

                    m_itemAssistant.beginDraw();
                    //  unselect previous focused item (draw it in "normal" state)
                    m_itemAssistant.drawItem( m_focusedItem, m_offscreenGraphics, top, (byte)1);
                    zUtil.drawImage(dc,
                                m_offscreenImage, 
                                0, top, m_paintView.size().width,    top+m_itemAssistant.getItemHeight(),
                                0, top, m_paintView.size().width,     top+m_itemAssistant.getItemHeight());
            }    
            int top = line*m_itemAssistant.getItemHeight();

            m_itemAssistant.beginDraw();
            
            //  select new item 
            m_itemAssistant.drawItem(item, m_offscreenGraphics, top, (byte)2 );

            zUtil.drawImage(dc,
                        m_offscreenImage, 
                        0, top, m_paintView.size().width,    top+m_itemAssistant.getItemHeight(),
                        0, top, m_paintView.size().width,     top+m_itemAssistant.getItemHeight());
        }   
                
        m_focusedItem = item;
        m_focusLine = line;            
        dc.dispose();    
    }
    
    /*
    * Gets a pointer to the previous item before the "item".
    */
    protected TreeItem getPrevItem( TreeItem item ){
        // Reverse pre-order over the whole tree, regardless of open state. Empty folders are
        // skipped, and null is returned before the first top-level item.
        TreeItem    prev;
        
        prev = item.getPrevItem();
        if ( prev == null ){
            // Any item on this level is not found, go one level up, or get the last
            // item on the previous level.
            if ( item.getParent() == m_rootFolder )
                return null;
            return getPrevItem(item.getParent());
        }
        else if ( prev instanceof TreeFolder ){
            if ( ((TreeFolder)prev).isEmpty() )
                return getPrevItem(prev);
            TreeItem    tmp = findLastItemInBranch((TreeFolder)prev);
            if ( tmp == null )
                return getPrevItem(prev);
            else
                return tmp;
        }
        else
            return prev;
    }
    
    public void openAndActive(boolean openAndActive)
    {
		m_openAndActive = openAndActive;	
    }
    
    /**
     * Sets the m_rootFolder.
     */
    public void setRoot(TreeFolder folder){ 
        m_rootFolder = folder;
        // Resets the view to the top of the new tree; the tree must already be non-null here.
        m_firstVisibleItem = m_rootFolder.getFirstItem();
        updateScrollers();
    }
    public TreeFolder getRoot(){ return m_rootFolder; }
    
    /**
     * Finds tree item with specified data.
     * @param data      Some data which can uniquely identify tree item.
     * @param folder    Pointer to the folder to search in.
     * @return  Pointer to the first tree item with specified data.
     */
    TreeItem findItemByData(String data, TreeFolder folder ){
        TreeItem    item = folder.getFirstItem();
        
        // Linear pre-order search across all items, including those in closed folders. Items
        // without a service string never match.
        while ( item != null && (item.getServiceString() == null || (item.getServiceString().compareTo(data) != 0)) ){
            item = getNextItem(item);
        }
        
        return item;
    }
    
    /**
     * Finds item using string containing numbers separated by '/' char which represent item's path.
     */
    public TreeItem findItemByPath( String path, TreeFolder folder ){
        int         pos;
        TreeItem    item;
        
        // The path is a slash-separated list of local IDs, one per level, for example "2/0/5".
        // Folders not yet filled are requested from the listener on demand before indexing into
        // them.
        if ( folder == m_rootFolder && m_rootFolder.isEmpty() ) return null;
        
        folder.getFirstItem();
        
        pos = path.indexOf('/');
        String s = path;
        if ( pos != -1 )
            s = path.substring(0, pos);
        // A non-numeric segment throws NumberFormatException to the caller.
        int idx = Integer.parseInt(s);
        
        // Find for the item desired by idx.
        // If folder is empty, then call client's ListCtrl to fill this folder.
        if ( folder.isEmpty() ){
            // Build path to the current folder.
            String folderPath = makeItemPath(folder);
            
            // Get folder's structure from ...
            if ( m_listener != null ) m_listener.getFolderStructure(folderPath);
            // Note:    if getFolderStructure method failed to fill up the folder,
            //          null is returned.
            if ( folder.isEmpty() ) return null;
        }
        
        item = folder.getItem(idx);
        if ( item == null ){
            System.out.println("TreeCtrl.findItemByPath: Bad item path: " + path );
            return null;
        }

        if ( pos == -1 )
            return item;

        String subPath = path.substring(pos+1);
        
        // Leftover path segments below a non-folder item make the path invalid, so the result is
        // null.
        if ( item instanceof TreeFolder )
            return findItemByPath(subPath, (TreeFolder) item);

        System.out.println("TreeCtrl.findItemByPath: " + path);
        return null;
    }
    
    public void setListener( iTreeCtrlListener listener ){ this.m_listener = listener; }
    
    /*
    * Event handlers
    */
    public boolean mouseDown(Event event, int x, int y){
        int         line;
        TreeFolder  folder;

        // If click occures inside paint area.
        if ( event.target != m_paintView )
            return true;

        // Find item under mouse cursor and select it.
        if ( (line = findItemUnderMouse(x,y)) != -1 ){
            // A click on the row but outside the item's drawn area is ignored.
            if ( !m_itemAssistant.mouseInsideItem(x, y, m_mouseOverItem) )
                return true;
            if ( m_mouseOverItem instanceof TreeFolder ){
                folder = (TreeFolder)m_mouseOverItem;
                // The third argument tells openFolder whether the folder icon itself was hit. Icon
                // clicks only toggle the folder and skip the listener's onFolderClick.
                openFolder(folder, !folder.getOpen(), m_itemAssistant.mouseInsideImage(x, y, folder));
                selectItem(m_mouseOverItem, line);

                updateScrollers();
                refresh();
            }
            else {
                selectItem(m_mouseOverItem, line);
                // Call listener's method
                fireItemClickEvent(m_mouseOverItem);
                    m_mouseOverItem.setVisited();
                    
            }
        }
        else { // If item under mouse cursor wasn't found.
            // Clicking below the last row clears focus.
            selectItem(null, -1);
        }
        return true;
    }
    
    public int getPatternHeight(){ return m_patternHeight; }
    
	/**
	 * Called by the canvas. It copies the finished back buffer under the shared lock and clears
	 * the busy flag set by refresh.
	 */
	public void onPaint( Graphics dc ) {
        if ( m_offscreenImage != null )
            synchronized(m_syncObject){
                zUtil.drawImage( dc,
                                m_offscreenImage,
                                0, 0, m_offscreenImage.getWidth( this ), m_offscreenImage.getHeight( this ),
                                0, 0, m_offscreenImage.getWidth( this ), m_offscreenImage.getHeight( this ) );
            }
        m_busy = false;
	}
    
    public boolean handleEvent(Event event){
        if ( event.target == m_vScrlBar ){
            scrollVert(m_vScrlBar.getValue());
            return true;
        }
        else if ( event.target == m_hScrlBar ){
            scrollHor(m_hScrlBar.getValue());
            return true;
        }
        else
            // else let parent chain handle other events, especially resizing.
            return super.handleEvent(event);
    }
    
    /*
     * Calculates and updates properties such as max. right edge.
     */
    protected void calcExpandedItems( TreeItem item ){
        // Recursively counts rows reachable through open folders into m_expandedItems. It also
        // tracks the widest right edge and records the first visible item's row index as the
        // vertical scroll position. The caller must zero both counters first.
        TreeItem    tmp = item;
        
        while ( tmp != null ){
            int     v = m_itemAssistant.getItemLeftEdge(tmp) + m_itemAssistant.getItemWidth(tmp);
            
            if ( v > m_maxItemRightEdge )
                m_maxItemRightEdge = v;
                
            // If current item is the first visible item, then m_curVScrlPos will be set.
            if ( tmp == m_firstVisibleItem)
                m_curVScrlPos = m_expandedItems;
                
            m_expandedItems++;
            if ( tmp instanceof TreeFolder && ((TreeFolder)tmp).getOpen() )
                calcExpandedItems(((TreeFolder)tmp).getFirstItem());
            tmp = tmp.getNextItem();
        }
    }
    
    public void setRect(int x, int y, int width, int height){
        int     pw, ph;         // calc. paint area width and height.
        
        try {
            // Repositioning the whole panel.
            reshape(x, y, width, height);
            
            pw = width;
            ph = height;
            // Before updateScrollers runs, the scrollbar flags still reflect the previous layout,
            // so the paint area may be resized again below.
            if ( m_showVScrlBar )
                pw -= SCRL_THICKNESS;
            if ( m_showHScrlBar )
                ph -= SCRL_THICKNESS;
                
            // Set PaintArea rectangle to the panel rect (excluding scrollbars, if present)
            m_paintView.reshape(0, 0, pw, ph);
            if ( m_itemAssistant != null )
                m_itemAssistant.setPaintSize(pw, ph);    // Paint area size is used to service string clipping.

            resizeBackBuffer(pw, ph);    
            initBackBuffers();
                    
            // Calculate min and max number of visible items.
            m_minVisibleItems = (size().height-SCRL_THICKNESS)/m_itemAssistant.getItemHeight();
            m_maxVisibleItems = size().height/m_itemAssistant.getItemHeight();

            // Calculate min and max heights of the paint area when scrollbars are visible.
            m_minVScrlHeight = size().height-SCRL_THICKNESS;
            m_maxVScrlHeight = size().height;
            
            // Calculate min and max widths of the paint area when scrollbars are visible.
            m_minHScrlWidth = size().width-SCRL_THICKNESS;
            m_maxHScrlWidth = size().width;

            updateScrollers();

            // One extra row is counted so a partially visible bottom row is still drawn and
            // hit-tested.
            m_visibleLines = m_paintView.size().height / m_itemAssistant.getItemHeight() + 1;
            
            refresh();
        } catch (Exception e){
            System.out.println(e);
        }
    }
    
    public void hideSelection(){ unhighlightItem(); }

    public boolean mouseMove(Event event, int x, int y){
        if ( event.target != m_paintView ) return false;
        // Hover is ignored until the back buffer exists, since highlighting draws into it.
        if ( m_offscreenImage == null ) return false;
        int line;
        if ( (line = findItemUnderMouse(x,y)) == -1 ){
            // Item wasn't found (far below last item)
            Container cont = getParent().getParent();
            if ( !zUtil.sysIsNetscape() && (cont instanceof Frame) )
                ((Frame)cont).setCursor(Cursor.DEFAULT_CURSOR);
            return true;
        }

        if ( !m_itemAssistant.mouseInsideItem(x, y, m_mouseOverItem) )
            return true;

        Container cont = getParent().getParent();
        if ( !zUtil.sysIsNetscape() && (cont instanceof Frame) )
            ((Frame)cont).setCursor(Cursor.HAND_CURSOR);
            
        // The row is redrawn only when the hovered item changes, avoiding a full refresh on every
        // mouse move.
        if ( m_highLightedItem != m_mouseOverItem )
            highlightItem(m_mouseOverItem, line);    // no refresh !!! 

        return true;
    }
    
    public Rectangle getPaintRect(){ return m_paintView.bounds(); }
    
    public void updateScrollers(){
        int     w,
                h;
        
        if ( m_itemAssistant == null ) return;
        
        w = m_paintView.size().width;
        h = m_paintView.size().height;
        if ( w == 0 || h == 0 ) return;
        // When the tree narrows, for example after a folder closes, the horizontal shift is
        // reduced by the lost width, clamped at 0. This avoids scrolling past the new right edge.
        int maxRightEdge = m_maxItemRightEdge;
        m_maxItemRightEdge = 0;
        m_expandedItems = 0;
        calcExpandedItems(m_rootFolder.getFirstItem());
        if ( maxRightEdge > m_maxItemRightEdge ){
            m_curHScrlPos -= (maxRightEdge - m_maxItemRightEdge)/m_hScrlStep;
            if ( m_curHScrlPos < 0 )
            	m_curHScrlPos = 0;
            	
            m_itemAssistant.setScrlShift(m_curHScrlPos*m_hScrlStep);
        }

        // Picks one of four scrollbar layouts from the row count and content width. The min and
        // max limits account for the space the other bar would take.
        if ( m_expandedItems > m_maxVisibleItems && m_maxItemRightEdge <= m_minHScrlWidth ){
            // These conditions correspond to the top-right-most condition. I.e. 
            // vertical scrollbars and no horizontal scrollbars.
                showVScrlBar(true, m_maxVScrlHeight, m_maxVisibleItems);
                showHScrlBar(false, m_minHScrlWidth);
        }
        else if ( m_expandedItems <= m_minVisibleItems && m_maxItemRightEdge > m_maxHScrlWidth ){
            // Here we have mostly left-bottom-most condition. I.e. we have to show horizontal
            // scrollbar and no vertical scrollbar.
                showVScrlBar(false, m_minVScrlHeight, 0);
                showHScrlBar(true, m_maxHScrlWidth);
        }
        else if ( m_expandedItems > m_minVisibleItems && m_maxItemRightEdge > m_minHScrlWidth ){
            // Here we have mostly left-top-most condition. I.e. in this case we displaying
            // scroll bars.
                showVScrlBar(true, m_minVScrlHeight, m_minVisibleItems);
                showHScrlBar(true, m_minHScrlWidth);
        }
        else {
            // Here we have mostly right-bottom condition. I.e. in this case scrollbars are disabled.
            showVScrlBar(false, m_maxVScrlHeight, 0);
            showHScrlBar(false, m_maxHScrlWidth);
        }

        // If the paint area size has changed, resize the back buffers.
        if ( w != m_paintView.size().width || h != m_paintView.size().height ){
            resizeBackBuffer(m_paintView.size().width, m_paintView.size().height);
            initBackBuffers();
            m_itemAssistant.setPaintSize(m_paintView.size().width, m_paintView.size().height);
            m_visibleLines = m_paintView.size().height / m_itemAssistant.getItemHeight() + 1;
        }
    }
    
    /**
     * Tiles the pattern across the pattern buffer, using one extra tile per axis to cover partial
     * edges. Without a pattern, the buffer is filled with the background color. The working buffer
     * is then cleared.
     */
    void initBackBuffers(){
        int     i, j;
        
        synchronized(m_syncObject){
            if ( m_patternOffscreenImage == null )
                return;
 
            Graphics dc = m_patternOffscreenImage.getGraphics();
            
            if ( dc == null ) return;
 
            if ( m_pattern != null ){
                // A zero pattern width or height here throws ArithmeticException.
                int     w = m_paintView.size().width/m_patternWidth + 1,
                        h = m_paintView.size().height/m_patternHeight + 1;
                
                for ( i=0; i<h; i++ )
                    for ( j=0; j<w; j++ ) {
                        zUtil.drawImage( dc,
                                        m_pattern,
                                        j*m_patternWidth,
                                        i*m_patternHeight,
                                        j*m_patternWidth + m_patternWidth,
                                        i*m_patternHeight + m_patternHeight,
                                        0, 0,    m_patternWidth, m_patternHeight );
                    }
            }
            else {
                dc.setColor( m_paintView.getBackground() );
                dc.fillRect( 0, 0, m_paintView.size().width, m_paintView.size().height );
            }
            
            dc.dispose();
        }
        
        if ( m_offscreenGraphics == null ) return;
        
        m_offscreenGraphics.setColor( m_paintView.getBackground() );
        m_offscreenGraphics.fillRect( 0, 0, m_paintView.size().width, m_paintView.size().height );        
    }
    
    private void checkOpenedFolders() {		
    	
    	// When single-open mode is on, the previously focused branch is collapsed and the clicked
    	// item's branch is opened.
    	TreeItem oldFolder = m_mouseOverItem.getSameLevelItem(m_focusedItem);
    	
    	if(oldFolder != null && oldFolder != m_mouseOverItem)
    	{
    		ensureVisible(m_focusedItem, false);
    		ensureVisible(m_mouseOverItem, true);
    	}
    		
	}

	/* Move item from one path to another */
    public void moveItem( String fromPath, String toPath ){
        TreeItem    item, to;
        
        item = findItemByPath( fromPath, m_rootFolder );
        if ( item == null ) return;
        to = findItemByPath( toPath, m_rootFolder );
        if ( to == null ) return;
        if ( !(to instanceof TreeFolder) ) return;

        ((TreeFolder)item.getParent()).removeItem(item.getLocalID());
        item.setParent(to);
        ((TreeFolder)to).addItem(item);
        
        updateScrollers();
        refresh();
    }
        
    void unhighlightItem(){
        Graphics    dc;
        
        if ( (dc = m_paintView.getGraphics()) == null ) return;
        unhighlightItem(dc);
        dc.dispose();
    }
    
    void unhighlightItem( Graphics dc ){

        if ( m_offscreenGraphics == null ) return;
        synchronized(m_syncObject){
            // Try to unhighlight special selected area
            // Indicator for that will be that m_highLightedItem == null.
            if ( m_highLightedItem != null ){
                // Restores the row to its selected look if it is also focused; otherwise it is
                // drawn normal.
                byte   flags = m_highLightedItem == m_focusedItem ? (byte)2 : (byte)1;
                int     top = m_highlightLine*m_itemAssistant.getItemHeight();

                m_itemAssistant.beginDraw();
                //  unhighlight previous item
                m_itemAssistant.drawItem( m_highLightedItem, m_offscreenGraphics, top, flags);
                zUtil.drawImage(dc,
                            m_offscreenImage, 
                            0, top, m_paintView.size().width,    top+m_itemAssistant.getItemHeight(),
                            0, top, m_paintView.size().width,     top+m_itemAssistant.getItemHeight());

                if ( m_showTooltip && m_itemAssistant.needTooltip() )
                    m_itemAssistant.hideTooltip(dc, m_offscreenImage);
                
                m_highLightedItem = null;
                m_highlightLine = -1;
            }
        }
    }

    /**
     * Finds the last item in tree branch starting from specified folder.
     */
    protected TreeItem findLastItemInBranch( TreeFolder folder ){
        TreeItem    item,
                    first = folder.getLastItem();
        
        // If item is folder, then return the last item in the branch.
        if ( first instanceof TreeFolder ){
            if ( !((TreeFolder)first).isEmpty() )
                return findLastItemInBranch((TreeFolder)first);
            else {
                item = first.getPrevItem();
                while (item != null) {
                    if ( item instanceof TreeFolder ){
                        if ( (first = findLastItemInBranch((TreeFolder) item)) != null ) {
                            return first;
                        }
                    }
                    else
                        return item;

                    item = item.getPrevItem();
                }
            }
        }
        
        return first;
    }
    
    public String makeItemPath( TreeItem item ){
        String      path = "";
        
        // Built recursively from the root down, so it matches the format findItemByPath parses.
        if ( item.getParent() != m_rootFolder )
            path = makeItemPath(item.getParent()) + "/";
        return path + Integer.toString(item.getLocalID());
    }
    
    public String getSelectedItemPath(){
        if ( m_focusedItem == null ) return null;
        if ( m_focusedItem instanceof TreeFolder ) return null;
        return makeItemPath(m_focusedItem);
    }
        
    public void setPattern( Image pattern ){ 
        m_pattern = pattern;
        m_patternWidth = m_pattern.getWidth(this);
        m_patternHeight = m_pattern.getHeight(this);
    }
    
    public Image getPattern(){ return m_pattern; }
    
    public String getSelectedItemName(){
        if ( m_focusedItem == null ) return null;
        if ( m_focusedItem instanceof TreeFolder ) return null;
        return m_focusedItem.getName();
    }

    public int getPatternWidth(){ return m_patternWidth; }
    
    public void onKeyDown(int key ){
        TreeItem    item = null;
        int         line;
        
        // Keys are ignored until something is focused.
        if ( m_focusedItem == null ) return;
        
        switch (key){
            case 'p':
                // Print path of the selected item.
                if ( m_focusedItem != null )
                    System.out.println( "item path = " + makeItemPath(m_focusedItem) );
                break;
                
            case '\n':
                if ( m_focusedItem != null ){
                    if ( m_focusedItem instanceof TreeFolder ){
                        ((TreeFolder)m_focusedItem).toggle();
                        
                        updateScrollers();
                        refresh();
                    }
                    else
                        fireItemClickEvent(m_focusedItem);
                }
                break;
            
            case Event.DOWN: // Down arrow
                hideSelection();
            
                // Move selected item down.
                item = getNextVisibleItem(m_focusedItem);
                break;
            
            case Event.UP: // Up Arrow
                hideSelection();
            
                // Move selected item up.
                item = getPrevVisibleItem(m_focusedItem);
                break;
        }
        
        // Arrow keys move along visible rows. If the target is off screen, it becomes the top row
        // and is selected at line 0.
        if ( item != null ){
            // If found item is not visible, then make it visible.
        
            line = isItemVisible(item);
            if ( line >= 0 )
                selectItem(item, line);
            else {
                m_firstVisibleItem = item;
                updateScrollers();
                refresh();
                selectItem(item, 0);
            }
        }
    }

    void openFolder(TreeFolder folder, boolean open, boolean imageClicked){
        String path;

        // A request for the current state is a no-op, so listener callbacks only fire on a real
        // change.
        if ( folder.getOpen() == open ) return; // no change
        
        // get path of the folder
        path = makeItemPath(folder);
        if ( m_listener != null ) {
            // call listener's OnFolderClick() method and check return value,
            // if true then call OnItemClick().
            if ( !imageClicked && m_listener.onFolderClick(path) ){
                m_listener.onItemClick(folder.getName(), folder.getServiceString(), path);
                // Marks m_mouseOverItem, not the folder argument, so the keyboard path relies on
                // the hovered item as well.
                m_mouseOverItem.setVisited();
                
                if ( ! m_openAndActive )
                	return;
                
            }
            // call client's method
            m_listener.onFolderOpen(path, open);
        }
        if ( m_singleOpenedFolder && open)
        	checkOpenedFolders();  // close other opened folders
        
        folder.setOpen(open);
    }
    
    public TreeCtrl() {
        // Call to super.
        super();
        
        m_itemAssistant = null;
        m_id = 0;
        m_expandedItems = 0;
        m_showVScrlBar = false;
        m_showHScrlBar = false;
        m_curVScrlPos = 0;
        m_curHScrlPos = 0;

        m_rootFolder = null;
        m_firstVisibleItem = null;
        m_maxItemRightEdge = 0;
        m_focusedItem = null;
            
        // Null layout: all children are placed manually by setRect and the show methods.
        setLayout(null);
        
        // Create and show Scrollbars
        m_hScrlBar = new Scrollbar( Scrollbar.HORIZONTAL );
        m_vScrlBar = new Scrollbar( Scrollbar.VERTICAL );

        // Create and show PaintArea
        m_paintView = new PaintView(this);
        add ( m_paintView );
        m_paintView.show();
        
        show();
    }
    
    /**
     * Calls listener OnItemClick with the specified path.
     */
    protected void fireItemClickEvent( TreeItem  item ){
        String  path;
        
        if ( m_listener != null ) {
            path = makeItemPath(item);
            m_listener.onItemClick(item.getName(), item.getServiceString(), path);
	        TreeItem prevItem = getPrevItem(item);
	        TreeItem nextItem = getNextItem(item);
	        if ( nextItem == null )
		        m_listener.onLastItem();
	
	        if ( prevItem == null )
		        m_listener.onFirstItem();
	
	        if ( nextItem != null && prevItem != null )
		        m_listener.onMiddleItem();
        }
    }
    
    public void openFolderAndMakeVisible(TreeFolder folder, boolean open){
        synchronized(m_syncObject){
            folder.setOpen(open);
            if ( open ){
                ensureVisible(folder, open);
                setFirstVisibleItem(folder);
            }
        }
        updateScrollers();
        refresh();
    }
    
    /**
     * Checks if item is currently visible.
     * @param item      pointer to the item which visibility should be checked.
     * @return          line number of the found item or -1 if it is not visible.
     */
    protected int isItemVisible(TreeItem item){
        TreeItem    tmp = m_firstVisibleItem;
        int         i = 0;
        
        // Only the first m_visibleLines-1 rows count as visible, so a partially shown bottom row
        // returns -1.
        while ( i<m_visibleLines-1 ){
            if ( tmp == item )
                return i;
            tmp = getNextVisibleItem(tmp);
            if ( tmp == null ) break;
            i++;
        }
        
        return -1;
    }
    
    /**
     * Ensures that item is visible.
     * @param item          tree item which should be made visible.
     * @param isVisible     visibility state.
     */
    public void ensureVisible( TreeItem item, boolean isVisible ){
        TreeFolder  folder;
         
        // Opening or closing applies to every ancestor up to and including the root.
        if ( item == null || item == m_rootFolder )
            return;
            
        try {
            folder = (TreeFolder)item.getParent();
            while ( folder != null ){
                folder.setOpen(isVisible);
                folder = (TreeFolder)folder.getParent();
            }
        }
        catch (Exception e) {System.out.println("Exception in TreeCtrl.ensureVisible method: " + e);}
    }
    
    /**
     * Finds tree item which is under mouse cursor.
     * Returns line number where found item is located or -1 if no item is found.
     */
    int findItemUnderMouse(int x, int y){
        TreeItem    tmp;
        int         idx;                    // visible item index
        
        // Converts y to a row index. For example, y of 45 with 20-pixel rows gives row 2. Also
        // caches the hit item in m_mouseOverItem for the caller.
        y /= m_itemAssistant.getItemHeight();    // recalculate y into num of visible lines
        idx = 0;
        tmp = m_firstVisibleItem;
        while( idx < y && tmp != null ){
            tmp = getNextVisibleItem(tmp);
            idx++;
        }
        if ( tmp != null ) {
            m_mouseOverItem = tmp;
            return idx;
        }
        m_mouseOverItem = null;
        return -1;
    }
    
    /**
     * Moves scroll bars to point to the item desired by its path, and then
     * selects this item. 
     */
    public void synchronizeToItem( String path ){
        TreeItem    item = findItemByPath(path, m_rootFolder);
        
        if ( item == null ) return;
        
        synchronizeToItem(item);
    }

    /**
     * Draws an item in "highlited" state.
     */
    void highlightItem(TreeItem item, int line){
        int         top;    // y coord. of the item to be highlited
        Graphics    dc;

        if ( m_offscreenGraphics == null ) return;
        
        synchronized(m_syncObject) {
            if ( (dc = m_paintView.getGraphics()) == null ) return;
            unhighlightItem(dc);
            
            top = line*m_itemAssistant.getItemHeight();
            m_itemAssistant.drawItem(item, m_offscreenGraphics, top, (byte)3);
            zUtil.drawImage(dc,
                        m_offscreenImage, 
                        0, top, m_paintView.size().width,    top+m_itemAssistant.getItemHeight(),
                        0, top, m_paintView.size().width,     top+m_itemAssistant.getItemHeight());

            if ( m_showTooltip && m_itemAssistant.needTooltip() )
               m_itemAssistant.drawTooltip(dc);
                
            m_highLightedItem = item;
            m_highlightLine = line;
            
            dc.dispose();
        }
    }

    /**
     * Gets a pointer to the next visible item.
     */
    protected TreeItem getNextVisibleItem( TreeItem item ){
        
        if ( item == null )
            return null;
        
        // First check if this item is expanded and has children, and if so
        // then return it as a next visible item.
        if ( (item instanceof TreeFolder) && ((TreeFolder)item).getOpen() && !((TreeFolder)item).isEmpty() ) {
            return ((TreeFolder)item).getFirstItem();
        }
        
        TreeItem next = item.getNextItem();
        if ( next == null ){
            // We have to look at the next item one level up
            TreeFolder  folder = (TreeFolder)item.getParent();

            while( folder != null ) {
                if ( folder == m_rootFolder )
                    return null;

                next = folder.getNextItem();
                if ( next != null )
                    return next;

                folder = (TreeFolder)folder.getParent();
            }
            return next;
        }
        else
            return next;
    }

    /**
     * Move scroll bars to point to the item which is for example was earlier deleted.
     */
    void synchronizeToItem( TreeItem item ){
        int         line;           // new line of highlited item
        
        ensureVisible(item, true);

        line = isItemVisible(item);

        updateScrollers();
        
        if ( line >= 0 )
            selectItem(item, line);
        else {
            // If the item is off screen after scrollers were updated, it becomes the top row. The
            // scroll position is then only refreshed on the next updateScrollers.
            m_firstVisibleItem = item;
            selectItem(item, 0);
        }
        refresh();
    }

    public void scrollHor(int pos){
        if ( m_curHScrlPos == pos )
            return;
            
        m_curHScrlPos = pos;
        // The scrollbar position is in steps, so it is multiplied by the step to get pixels.
        m_itemAssistant.setScrlShift(m_curHScrlPos*m_hScrlStep);
        m_highlightLine = -1;
        m_highLightedItem = null;
        
        if ( m_paintView != null)
            refresh();
    }
    
    public void showTreeCtrl( boolean bVisible ){
        show( bVisible );
    }
    
    protected void resizeBackBuffer( int width, int height ){
        synchronized ( m_syncObject ){
            // Zero-sized requests are ignored so createImage is never called with an empty area.
            if (width <= 0 || height <= 0)
                 return;

            if ( m_offscreenImage == null    || 
                 m_offscreenImage.getWidth( this ) != width    || 
                 m_offscreenImage.getHeight( this ) != height){
                    try {
                        MediaTracker    mt = new MediaTracker(this);
                    
                        m_offscreenImage = createImage( width, height );
                        m_patternOffscreenImage = createImage( width, height );
                        
                        mt.addImage(m_offscreenImage, 0);
                        mt.addImage(m_patternOffscreenImage, 1);
                        // Both buffers are recreated together, so the pattern and working images
                        // always share one size.
                        mt.waitForAll();
                        
                        m_offscreenGraphics = m_offscreenImage.getGraphics();
                        
                        // The new buffer holds no highlighted row.
                        m_highLightedItem = null;
                    } catch ( Exception e ) {
						System.out.println("resizeBackBuffer(): " + e);
                    }
            }
        }
    }
    
    /**
     * Moves scroll bars to point to the item described by data.
     */
    public void synchronizeToItemData( String serviceString ){
        TreeItem    item;
        
        if ( (item = findItemByData(serviceString, m_rootFolder)) == null ){
            System.out.println("There is not item with service string: " + serviceString);
            return;
        }
            
        synchronizeToItem(item);
    }
    
    /**
     * Composes the frame into the back buffer: pattern first, then items. It then asks the canvas
     * to repaint. m_busy stays true until onPaint runs.
     */
    public synchronized void refresh(){

        if ( m_offscreenGraphics != null && m_patternOffscreenImage != null ) {
            zUtil.drawImage( m_offscreenGraphics,
                            m_patternOffscreenImage,
                            0, 0, m_patternOffscreenImage.getWidth( this ), m_patternOffscreenImage.getHeight( this ),
                            0, 0, m_patternOffscreenImage.getWidth( this ), m_patternOffscreenImage.getHeight( this ) );
            drawVisibleItems(m_offscreenGraphics, m_firstVisibleItem);
        }
        if ( m_paintView != null ) {
		    m_busy = true;
		    m_paintView.repaint();
        }
    }
    
    protected TreeItem findFirstItemInBranch( TreeFolder folder )
    {
        TreeItem    item,
                    first = folder.getFirstItem();
        
        // If item is folder, then return the first item in the branch.
        if ( first instanceof TreeFolder )
        {
            if ( !((TreeFolder)first).isEmpty() )
                return findFirstItemInBranch((TreeFolder)first);
            else {
                // When the first child is an empty folder, later siblings are scanned. The first
                // non-folder is returned, or the last trailing empty folder; null is returned only
                // when a folder has no next sibling.
                do {
                    if ( first instanceof TreeFolder )
                    {
                        item = first.getNextItem();
                        if ( item != null )
                            first = item;
                        else
                            return item;
                    }
                    else
                        return first;
                }
                while( item != null );
            }
        }
        return first;
    }
}
