package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.common.iToAllItem;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Collects moved tree items and propagates their done or undone status to the tests that follow
 * them or sit under them.
 */
public class HandleMovingItems implements iToAllItem
{
	protected KnContentCoupler m_ContentCoupler = null;
	protected Hashtable m_MovedItems = null;
	protected Hashtable m_MoveTestsToBeDone = null;
	protected Hashtable m_MovedTests = null;
	boolean m_NewState = false;

	public HandleMovingItems(KnContentCoupler couplerObj)
	{
		m_ContentCoupler = couplerObj;
	}

	/**
	 *	return hashtable with:
	 *		key - GID of moved ContentCouplerItem
	 *		value - Boolean set to done/undone
	 */
	public Hashtable getMovedItems()
	{
		Hashtable rv = new Hashtable();

		if(m_MovedItems != null)
		{
			for( Enumeration e = m_MovedItems.keys() ; e.hasMoreElements();) 
			{
				ContentCouplerItem cci = (ContentCouplerItem)e.nextElement();
				Object value = m_MovedItems.get(cci);

				rv.put(cci.getContentID(), value); 
			}
			return rv;
		}
		else
			return rv;
	}

	/**
	 *	return hashtable with:
	 *		key - GID of moved test ( GID of contentitem assigned to movated TreeItem)
	 *		value - number of substracted score items
	 */
	public Hashtable getMovedTestsToBeDone()
	{
		Hashtable rv = new Hashtable();
		if(m_MoveTestsToBeDone != null)
		{
			for( Enumeration e = m_MoveTestsToBeDone.keys() ; e.hasMoreElements();) 
			{
				ContentCouplerItem cci = (ContentCouplerItem)e.nextElement();
				Object value = m_MoveTestsToBeDone.get(cci);

				rv.put(cci.getContentID(), value); 
			}
			return rv;
		}
		else
			return rv;
	}

	public void clear()
	{
		if(m_MovedItems != null)
		{
			m_MovedItems.clear();
		}
	}

	public void add(Object item, boolean value)
	{
		if(m_MovedItems == null)
			m_MovedItems = new Hashtable();

		// Re-adding with the same value removes and re-inserts; a conflicting value is reported
		// but then overwritten by the new one.
		Object existingValue =  m_MovedItems.get(item);
		if(existingValue != null)
		{
			try
			{	
				boolean curValue = ((Boolean)existingValue).booleanValue();
				if(value != curValue)
				{
					System.out.println("In MovedItems item with id=" +
					   item.toString()+" already exist");
				}
				else
				{
					m_MovedItems.remove(item);
				}
			}
			catch(ClassCastException ex)
			{
				System.out.println("In MovedItems item with id=" +
				   item.toString()+" have invalid type value");
			}

		}
		m_MovedItems.put(item, new Boolean(value));
	}

	public void delete(Object item)
	{
		if(m_MovedItems != null)
		{
			m_MovedItems.remove(item);
		}
	}

	/**
	 *@specification go through list of all moved TreeItems ( ContentCouplerItem ) and :
	 *	- check if first next object is leaf with Test content - mark test as moved or clear flag as moved depended to status
	 *	- for all childrens with Test content recreate entry in MovedTests
	 *	- copy members from MovedTests into MovedItems
	 */
	public void handle()
	{
		TreeItem item = null;
		Object key = null;

		if(m_MovedItems == null)
			return;

		// Rebuilt on every call, so getMovedTestsToBeDone reflects only the latest handle run.
		m_MoveTestsToBeDone = new Hashtable();
		m_MovedTests = new Hashtable();
		for(Enumeration e = m_MovedItems.keys(); e.hasMoreElements(); )
		{
			key = e.nextElement();	
			Object val = m_MovedItems.get(key);
			if( val == null || !(val instanceof java.lang.Boolean))
			{
				System.out.println("Tracking:Invalid item in MovedItems");
				continue;
			}
			boolean value = ((Boolean)val).booleanValue();
			if( key != null && key instanceof TreeItem)
				item = (TreeItem)key;
			else 
				continue;
					
			checkForBelow(item, value);
			checkForChilds(item, value);
		}
		
		if(!m_MovedTests.isEmpty())
		{
			for(Enumeration e = m_MovedTests.keys(); e.hasMoreElements(); )
			{
				key = e.nextElement();	
				// Test items are added after the key enumeration ends, so the table is not
				// modified while it is being enumerated.
				add(key, ((Boolean)m_MovedTests.get(key)).booleanValue());
			}
		}
		m_MovedTests.clear();
		m_MovedTests = null;
	}

	private void checkForBelow(TreeItem item, boolean status)
	{
		int index = 0;
		KnTestItem testItem = null;

		// The item must have a parent; a root item makes this throw.
		TreeItem parent = item.getParent();
		index = parent.indexOf(item);
		// Only the first test item after the moved item is considered, whatever its status.
		for( int i = index + 1; i<parent.size(); i++ )
		{
			Object object = parent.elementAt(i);

			if(object == null)
				continue;

			if( object instanceof KnTestItem)
			{
				testItem = ((KnTestItem)object);
				GID key1 = testItem.getContentID();

				boolean status2 = m_ContentCoupler.getTestDone(key1);

				if(status2 != status) //not same status
				{
					m_ContentCoupler.setTestDone(key1, status);
					m_MovedTests.put(object, new Boolean(status));
					// Records the opposite of the change: marking done stores -1, undoing stores
					// 1.
					int inc = status?1:-1;
					m_MoveTestsToBeDone.put(object, new Integer(-inc) );
				}
				break; //exit from loop 
			}
		}
	}

	private void checkForChilds(TreeItem item, boolean status)
	{
		// Stored in a field because toAllItem receives only the item.
		m_NewState = status;
		item.applyToAllItem(this);
	}

	/**
	 *	interface to item.applyToAll - test item state against m_NewState member and
	 *		set it if necessary
	 */
	public int toAllItem(Object item)
	{
		if(item instanceof KnTestItem)
		{
			KnTestItem testItem = (KnTestItem)item;
			GID key1 = testItem.getContentID();

			boolean status2 = m_ContentCoupler.getTestDone(key1);

			if(status2 != m_NewState) //not same status
			{
				m_ContentCoupler.setTestDone(key1, m_NewState);
				int inc = m_NewState?1:-1;
				// Child tests are counted here but, unlike the following test, not put into
				// m_MovedTests, so they are not added to the moved items.
				m_MoveTestsToBeDone.put(item, new Integer(-inc) );
			}
		}
		return 0;
	}

		
}
