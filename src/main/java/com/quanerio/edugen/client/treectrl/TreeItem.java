package com.quanerio.edugen.client.treectrl;

import com.quanerio.edugen.common.TreeItemFlags;

/**
 * ATTENTION!!!:
 * Don't remove any item from folders directly:
 * TreeFolder.removeItem() method updates links to it in parent folder.<p>
 * Don't change parent folder directly.<p>
 * Use only appropriate folder methods.
 */
public class TreeItem implements TreeItemFlags
{
	// state
	protected TreeItem m_parent       = null; // parent folder

	protected int	   m_localID      = 0;	         // Item's ID inside of it's parent folder
	protected int	   m_treeID		   = -1;	         // Unique TreeCtrl class ID

	protected String	m_name         = null;	      // item's name
	protected String	m_serviceString = null;

	/**
	 * Bits 0-1 hold the open/closed state and bit 2 marks the item as visited.
	 */
	protected byte	   m_state     = 1;		// item's state: open/close, visited/not visited
	protected byte	   m_icnIndex  = 0;		      // item's icon index

	protected boolean	m_interactive   = false;	   // true if this item is "interactive"

	// Information for presenting
	protected int	   m_colorIdx    = -1;	         // Color of item's string

	protected int	   m_vColorIdx   = -1;	         // Color for vertical lines concerning this item
                                        		      
public TreeItem()
{
}

/**
 * Plain items have no children; TreeFolder overrides these for its own children.
 */
protected TreeItem getAfter(TreeItem in_item)
{
	return null;
}

protected TreeItem getBefore(TreeItem in_item)
{
	return null;
}

public void setName(String in_name)
{
	// Throws on a null name; surrounding whitespace is stripped.
	m_name = in_name.trim();
}

public String getName()
{
	return m_name;
}

public void setTreeID(int in_treeID)
{
	m_treeID = in_treeID;
}

public int getTreeID()
{
	return m_treeID;
}

/**
 * Returns item's ID inside of its parent folder.
 */
public int getLocalID()
{		
	return m_localID;
}

/**
 * If you call any item's parent's method from the item,
 * it is just you responsibility to know an ID of it.<p>
 * DO NOT CALL THIS METHOD OUTSIDE OF TreeFolder'S
 * METHODS IF YOU ARE NOT SURE.<p>
 * ID is set automatically when adding item into TreeFolder.
 */
public void setLocalID(int in_localID)
{
	m_localID = in_localID;
}

public void setParent(TreeItem in_item)
{
	m_parent = in_item;
}

public TreeItem getParent()
{
	return m_parent;
}

/**
 * Returns next item inside of the parent folder.
 */
public TreeItem getNextItem()
{
	// Throws NullPointerException on an item that has no parent.
	return m_parent.getAfter(this);
}

/**
 * Returns previous item inside of the parent folder.
 */
public TreeItem getPrevItem()
{
	return m_parent.getBefore(this);
}

public boolean getInteractive()
{
	return m_interactive;
}

public void setInteractive(boolean in_interactive)
{
	m_interactive = in_interactive;	
}

public void setState(byte state)
{
	// keep the visited bit (4)
	m_state = (byte)((m_state & 4) | state);
}

public byte getState()
{
	// The visited bit is hidden from the returned state.
	return (byte)(m_state & 3);
}

public void setVisited()
{
	m_state = (byte)(m_state | 4);
}

public boolean isVisited()
{
	if( (m_state & 4) != 4)
		return false;

	return true;
}

/**
 * returns item's index inside of icons it group
 */
public byte getIcnIndex()
{
	return m_icnIndex;
}

/**
 * Sets item's index inside of icons image group for icon.
 */
public void setIcnIndex(byte in_icnIndex)
{
	m_icnIndex = in_icnIndex;
}

public void setColorIdx(int in_idx)
{
	m_colorIdx = in_idx;
}

public int getColorIdx()
{
	// A negative index means "not set" and uses the parent's value, so colors pass down the tree.
	if(m_parent != null && m_colorIdx < 0)
		return m_parent.getColorIdx();
	
	return m_colorIdx;
}

public void setVColorIdx(int in_ldx)
{
	m_vColorIdx = in_ldx;
}

public int getVColorIdx()
{
	if(m_parent != null && m_vColorIdx < 0)
		return m_parent.getVColorIdx();
	
	return m_vColorIdx;
}

public TreeItem getSameLevelItem(TreeItem in_item)
{
	// Recursive looking up our or next below level ancestor;
	
	if(m_parent == in_item.m_parent)	// if it is our folder then
		return in_item;			// return it as result
		
	if(in_item.m_parent == null)
		return null;
		
	// else look at ancestor
	return getSameLevelItem(in_item.m_parent);
}
	
public void setServiceString(String in_SS)
{
	m_serviceString = in_SS;
}

public String getServiceString()
{
	return m_serviceString;
}

} /* end class */
