package com.quanerio.edugen.common;

import com.quanerio.edugen.server.kernel.iLog;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This class is a base class for building a tree data structure.
 *
 */

public class TreeItem {
	
	/**
	 * Initial capacity for m_Children vector.
	 */
	public static final int CAPACITY = 10;
	
    /* * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * *
     * ID bit manipultion:
     *  56bit   48bit     40bit      32bit      24bit      16bit       8bit
     * |<>   \0.........\0.........\0.........\0.........\0.........\0 content 
     * v        v          v          v          v          v
     * level 0  level 1    level 2    level 3    level 4    level 5     level 6
     *|            |          |          |          |           |         | 
     *----------- position in parent (+ parent own ID)
     *
     * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * * */
    /**
     * value of bit shift for counting unic ID of the items.
     */
    public static final byte LEVELSHIFT = (byte)8;
    
    /**
     * Capacity of id increments. Big shift (first level shift).
     */
    public static final byte BIGSHIFT = (byte)(64 - LEVELSHIFT);
       
   	/**
	 * An unic identifier of an item.
	 */
	protected long m_ID = -1L;
	
	/**
	 * Level in the tree.
	 */
	protected long m_Level = -1L;
	
	/**
	 * Parent item.
	 */
	protected TreeItem m_Parent = null;
	
	/**
	 * Children of the item.
	 */
	protected Vector m_Children = null;

/**
 * This method copies the ID and the level from the given item.
 */
    public void copy(ContentItem ci) {
        m_ID = ci.getID();
        m_Level = ci.getLevel();
    }

    
/**
 * Sets the level and the ID from the position in the parent child vector.
 */
    public void setNavParam() {
        if (m_Parent==null)
        {
            m_Level = 0;
            // The root always carries 1 in the top byte, so a valid ID is never 0 and never -1.
            m_ID = 1L << 56;
        }
        else
        {
        	/* Tree item level is set from the parent item level,
        	 * then id is formed with the parent id. */
            m_Level = m_Parent.getLevel()+1;
        	// The child's 1-based position is placed in the byte for this level and added to the
        	// parent ID. Example: root ID 1<<56, second child at level 1 gets (2<<48) + (1<<56).
        	// Positions above 255 spill into the next byte up, and levels past 7 make the shift
        	// negative.
        	m_ID = ((long)(m_Parent.m_Children.indexOf(this) + 1) << (int)(BIGSHIFT - LEVELSHIFT * m_Level)) + m_Parent.getID();
        }
    }


/**
 * This method creates empty item and level in tree is set to -1.
 */
	public TreeItem() {
		// ID and level stay -1 until copy or setNavParam assigns them.
		m_Children = null;
		m_Parent = null;
	}


/**
 * This method creates empty item and sets the parent.
 * 
 * @param parent Parent item for the object
 */ 
	public TreeItem(TreeItem parent) {
		m_Children = null;
		m_Parent = parent;
	}

/** 
 * This method creates empty item and sets the parent; the position is not used.
 * @param parent Parent item for the object
 * @param pos    Position for the item in the parent child vector. 
 */
	public TreeItem (TreeItem parent, int pos) {
		// pos is ignored; the item is not inserted into the parent.
		m_Children = null;
		m_Parent = parent;
	}

/** 
 * This method returns number of the children in the item.
 * @return Number of children in the item.
 */
	public int size() {
		if (m_Children == null)
			return 0;
		return m_Children.size();
	}

/** 
 * This method returns element of the item by it's index.
 * @param index Index of the element to return.
 * @return element at the index.
 * @exception ArrayIndexOutOfBoundsException Index is out of range(index < 0 || index >= size()). 
 */
	public Object elementAt(int index) {
		if (m_Children == null)
			return null;
		return m_Children.elementAt(index);
	}

/**
 * This method returns index of the element starting search with <i>index</i> position.
 * @param elem Element to be found
 * @param index Position to start search
 * @return The method returns index of the first occurrence of the element in this vector, 
 * searching forwards from index, or returns -1 if the element is not found.
 * The method uses the equals method to test if an element is <i>elem</i>
 */ 
	public int indexOf(TreeItem elem, int index) {
		if (m_Children == null)
			return -1;
		return m_Children.indexOf(elem, index);
	}


/**
 * This method returns index of the element
 * @param elem Element to be found
 * @return The method returns index of the first occurrence of the element in this vector 
 * or -1 if the element is not found.
 * The method uses the equals method to test if an element is <i>elem</i>
 */ 
	public int indexOf(TreeItem elem) {
		if (m_Children == null)
			return -1;
		return m_Children.indexOf(elem);
	}

/**
 * This method returns an enumeration of the elements. Use the Enumeration methods on the returned object to fetch the elements sequentially. 
 * @return an enumeration of the values of this vector.
 */ 
	public Enumeration elements() {
		// Returns an empty enumeration rather than null, so callers can iterate without a check.
		if (m_Children == null)
			return new Vector(1).elements();
		return m_Children.elements();
	}

/**
 * Removes the first occurrence of the element <i>obj</i> from the vector. 
 * If the object is found in the vector, each component in the vector with an index greater or equal to the objects index is shifted downward to have an index one smaller than the value it had previously.
 * The vector's size is also reduced by 1.
 * The method uses the equals method to compare the element to each of the components in the vector.
 * The first component of the vector is index 0.
 * @param obj Element to be removed from the vector
 * @return TRUE if the element was found or FALSE otherwise.
 */ 
	public boolean removeElement(Object obj) {
		if (m_Children == null)
			return false;
		return m_Children.removeElement(obj);
	}

/**
 * Deletes the component at the specified index.
 * Each component in this vector with an index greater or equal to the specified index is shifted downward to have an index one smaller than the element had previously. The size of this vector is decreased by 1.
 * The index must be a value greater than or equal to 0 and less than the current size of the vector.
 * The first component of the vector is index 0.
 * @param index is the index of the object to remove.
 * @exception ArrayIndexOutOfBoundsException is the Index is out of range.
 */ 
	public void removeElementAt(int index) {
		if (m_Children == null)
			return;
		m_Children.removeElementAt(index);
	}

/**
 * Removes all elements from the vector and sets its size to zero.
 */ 
	public void removeAllElements() {
		if (m_Children == null)
			return;
		m_Children.removeAllElements();
	}

/**
 * Tests if the vector has no components.
 * @return true if vector has no components, false otherwise.
 */ 
	public boolean isEmpty() {
		if (m_Children == null)
			return true;
		return m_Children.isEmpty();
	}

/**
 * Inserts the specified object as a component in the vector at the specified index. Each component in the vector with an index greater or equal to the specified index is shifted upward to have an index one greater than the value it had previously.
 * The index must be a value greater than or equal to 0 and less than or equal to the current size of the vector.
 * @param obj insert component object.
 * @param index where to insert the new component. 
 * @exception ArrayIndexOutOfBoundsException is the Index is out of range.
 */ 
	public void insertElementAt(Object obj, int index) {
		if (m_Children == null)
			m_Children = new Vector(CAPACITY);
		m_Children.insertElementAt(obj, index);
	}

/**
 * Sets the component at the specified index of the vector to be the specified object.
 * The previous component at that position is discarded.
 * The index must be a value greater than or equal to 0 and less than the current size of the vector.
 * @param obj what the component is to be set to..
 * @param index Index of the where to set the object. 
 * @exception ArrayIndexOutOfBoundsException is the Index is out of range.
 */ 
	public void setElementAt(Object obj, int index) {
		if (m_Children == null)
			m_Children = new Vector(CAPACITY);
		m_Children.setElementAt(obj, index);
	}

/**
 * This method adds an element to the end of the array. Use the caution when 
 * adding an element to a sorted array (see sort(TreeItem) method). It will 
 * break the sort order of the array.
 * @param tree Item to be added to the end of the array.
 */ 
	public void addElement(TreeItem tree)
	{
		if (m_Children == null)
			m_Children = new Vector(CAPACITY);
		m_Children.addElement(tree);
	}

/**
 * Sets the size of this vector. If the new size is greater than or equal to the current size, new null items are added to the end of the vector. If the new size is less than the current size, all components at index newSize and greater are discarded.
 * @param newSize the number of components this vector is to contain. 
 */ 
	public void setSize(int newSize) 
	{
		// With no vector yet, newSize is also the initial capacity, so a negative size throws
		// here.
		if (m_Children == null)
			m_Children = new Vector(newSize);
		m_Children.setSize(newSize);
	}

/**
 * @return the parent for item
 */
	public TreeItem getParent() {
		return m_Parent;
	}

/**
 * Sets the parent for item
 */
	public void setParent(TreeItem parent) {
		m_Parent = parent;
		if (m_Parent!=null){
			// The item is appended to the parent and is not removed from any earlier parent's
			// children. Calling this twice adds it twice.
			m_Parent.addElement(this);
		}
	}

/**
 * Sets the parent for item and navigation parameters.
 */
	public void setParentWithNav(TreeItem parent) {
		m_Parent = parent;
		if (m_Parent!=null) {
			m_Parent.addElement(this);
			// Must run after addElement, because the ID is taken from this item's index in the
			// parent's children.
			this.setNavParam();
		}
	}

/**
 * Sets the parent for item
 */ 
	public void setLinkToParent(TreeItem parent) {
		// Only the back link changes; the parent's child list is left untouched.
		m_Parent = parent;
	}

/**
 * @return the ID of the item
 */ 
public long getID() {
	return m_ID;
}

/**
 * @return the level of for item
 */ 
public long getLevel() {
	return m_Level;
}

/**
 * This method finds and returns recursively child at properly tree level with desired id.
 */
	public TreeItem getItem(long id){
		// Bits below this shift hold the IDs of deeper levels; clearing them leaves this item's
		// own prefix.
		int shift = (int)(BIGSHIFT - LEVELSHIFT * m_Level);
		if (id == m_ID)
			return this;
		
		// Matches only when id lies inside this item's subtree; otherwise the search stops here
		// with null.
		if ((id >> shift << shift) == m_ID) { 
			/* id corresponds to the parent, so, get id at next level
			 * and shift it LEVELSHIFT times to obtain index of a child.
			 */
			int index = (int)(id << (int)(LEVELSHIFT * (m_Level + 1)) >>> BIGSHIFT);
			// IDs store positions starting at 1, and the vector starts at 0, so 0 here gives -1
			// and falls into the catch below.
			index -= 1; // index of item in m_Children vector (index starts with 1)
			try
			{
				// A null child slot, for example one left by setSize, or an item with no children
				// gives null here.
				TreeItem child = (TreeItem)elementAt(index);
				if (child == null)
					return null;
				return child.getItem(id);
			}
			catch(ArrayIndexOutOfBoundsException e)
			{
				iLog.get().println(this, 2, "getItem(): invalid id=" + Long.toHexString(id));
				return null;
			}
		}
		return null;
	}

 public void applyToAllItem(iToAllItem x) {

     // A return value of -1 from the visitor skips this item's whole subtree; any other value
     // descends into it.
     if (-1 != x.toAllItem(this)) {
        Enumeration it = this.elements();
        while (it.hasMoreElements() ) {
           ((TreeItem)it.nextElement()).applyToAllItem(x);
        };
     }
 }
	
	/**
	 * This method sorts the children of a tree item by their IDs.
	 * @param root Item wuth children that sort should be applied on
	 */
	public static void sort(TreeItem root) {
		int size = root.size();
		if (size <= 1 ) // 0 or 1 element, no sort 
			return;
		
		Vector children = root.m_Children;
		int min;
		TreeItem object1, object2;
		// Selection sort by ID; n*(n-1)/2 comparisons, and equal IDs may change their relative
		// order.
		for (int i = 0 ; i < size-1 ; i++){
			min = i;
			for (int j = i+1; j < size ; j++) {
				object1 = (TreeItem)children.elementAt(min);
				object2 = (TreeItem)children.elementAt(j);
				if (object1.getID() > object2.getID()){
					min = j;
				}
			}
			object1 = (TreeItem)children.elementAt(i);	
			// Swap the smallest remaining item into slot i. When min equals i, both writes store
			// the same object.
			children.setElementAt(children.elementAt(min), i); // i now is a minimum
			children.setElementAt(object1, min);
		}
		root.m_Children = children;
	}
}
