package com.quanerio.edugen.client.treectrl;

import java.util.Vector;

/**
 * Folder object of logical tree structure.
 * This is specialized TreeItem, which contains other TreeItems.
 */
public class TreeFolder extends TreeItem
{
	protected Vector	m_items  = new Vector(20);
	protected boolean	m_isOpen = false;
	protected int		m_deep   = 0;

/**
 * Tree folder at the given depth.
 */
public TreeFolder(int in_deep)
{
	m_deep   = in_deep;
}

public TreeFolder()
{
}

/**
 * The method removes all elements from a folder, and 
 * updates the vector of m_items.
 */
public void removeAll()
{
 	m_items.removeAllElements();
}
	
public void addItem(TreeItem in_item)
{
	// The local ID equals the index in m_items; the other methods keep this true.
	in_item.setLocalID(m_items.size());
	m_items.addElement(in_item);
}

/**
 * Inserts an item before specified.
 */
public void insertItemBefore(TreeItem in_item, int in_beforeLocalID)
{
	// Cannot append: an index equal to the size is rejected, so use addItem() for that.
	if(in_beforeLocalID >= m_items.size())
	{
		System.out.println("TreeFolder.removeItem() error: in_beforeLocalID >= vector size.");
		return;
	}        

	in_item.setLocalID( in_beforeLocalID );

	// Items from in_beforeLocalID onward move up one, so their IDs are shifted to match.
	m_items.insertElementAt( in_item, in_beforeLocalID );

	// Updates IDs	
	for(int i=in_beforeLocalID+1; i<m_items.size();i++)
	{
		TreeItem item = (TreeItem) m_items.elementAt(i);
		item.setLocalID( item.getLocalID() + 1 );
	}   
}

public TreeItem getBefore(TreeItem in_item)
{
	int id = in_item.getLocalID();
	
	if(m_items.size() <= id)
		return null;
	if(id<=0)
		return null;
	
	// Relies on the local ID matching the index in this folder; an item from another folder gives
	// a wrong result.
	return (TreeItem) m_items.elementAt(id - 1);
}

public TreeItem getAfter(TreeItem in_item)
{
	int id = in_item.getLocalID();
	
	// Returns null for the last item. For example, with size 3, id 2 is the last.
	if(m_items.size() <= id+1)
		return null;

	return (TreeItem) m_items.elementAt(id + 1);
}

public TreeItem getFirstItem()
{
	if(m_items.size() == 0)
		return null;
	return (TreeItem) m_items.firstElement();
}

public TreeItem getLastItem()
{
	if(m_items.size() == 0)
		return null;
	return (TreeItem) m_items.lastElement();
}

public TreeItem getItem(int in_localID)
{
	if(in_localID >= m_items.size())
		return null;
   
	return (TreeItem) m_items.elementAt(in_localID);
}

/**
 * Removes an item and updates local IDs of the following items.
 * Closes the folder when it becomes empty.
 */
public void removeItem(int in_localID)
{
	if(in_localID >= m_items.size())
	{
		System.out.println("TreeFolder.removeItem() error: in_localID >= vector size.");
		return;
	}        

	m_items.removeElementAt(in_localID);

	// The IDs of items after the removed one drop by one, so they match their new index.
	if(m_items.size() != 0)
	{
		// Updates IDs	
	 	for(int i=in_localID; i<m_items.size();i++)
		{
			TreeItem item = (TreeItem) m_items.elementAt(i);
			item.setLocalID( item.getLocalID() - 1 );
		}   
	}	
	else
	{
		System.out.println("TreeFolder.removeItem method: call setOpen(false)");
		// An empty folder is shown closed.
		setOpen(false);
	}
}

public void setDeep(int in_deep)
{
	m_deep = in_deep;
}

public int getDeep()
{
	return m_deep;
}

public boolean getOpen()
{
	return m_isOpen;
}

/**
 * This method sets folder's appearence: opened or closed.<p>
 * Closing a folder also closes all its direct sub-folders.
 */
public void setOpen(boolean in_isOpen)
{
	m_isOpen = in_isOpen;
	// State bit 1 means open; the visited bit is kept by setState().
	setState( (byte)(in_isOpen ? 1:0) );

	if(!m_isOpen)
		closeAllFolders(this);
}

public void closeAllFolders(TreeFolder in_folder)
{
	TreeItem item;
	
	item = in_folder.getFirstItem();

	// while there are items in folder
	while(item != null)
	{
      // >>> folder
		if(item instanceof TreeFolder)
			((TreeFolder) item).setOpen(false);
      // <<< folder

		item = in_folder.getAfter(item);
	}
}

/**
 * Open folders use the icon following the closed one.
 */
public byte getIcnIndex()
{
	// An icon index of 3 shows closed and 4 shows open.
	if(m_isOpen == true)
		return (byte) (m_icnIndex + 1);
	else
		return m_icnIndex;
}

public void toggle()
{
	setOpen(!m_isOpen);
}
      
public boolean isEmpty()
{
	return (m_items.size() == 0)?true:false;
}

} /* end class */
