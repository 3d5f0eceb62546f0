/*
 * Holds per-cell knowledge-map data as a Hashtable from Integer cell index to KnMapData, and
 * serializes it as a count followed by index/record pairs. A changed flag shows whether the table
 * differs from what was last written or read: addData, update and clearCell set it, write and read
 * reset it, and every access to it goes through a private monitor. The default constructor leaves
 * the table null, so read or the Hashtable constructor must run before any other method.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class KnMapDataWrapper implements DataWrapper
{

	//////////////////////////////////////////////////////////////////////////
	protected Hashtable m_data;
	/**
	 * Changed flag, read and written only inside synchronized(monitor) blocks.
	 */
	private boolean m_changed = false;
	private Object monitor = new Object();


	//////////////////////////////////////////////////////////////////////////
	//	Constructors
	//////////////////////////////////////////////////////////////////////////

	public KnMapDataWrapper()
	{
		m_data = null;
	}

	public KnMapDataWrapper(Hashtable data)
	{
		m_data = data;
	}


	//////////////////////////////////////////////////////////////////////////
	//	Public Methods
	//////////////////////////////////////////////////////////////////////////

	public int getCount()
	{
		return m_data.size();
	}


	/**
	 * Returns the m_data.
	 */
	public Object getData()
	{
		return m_data;
	}

	/**
	 * Returns the type.
	 */
	public int getType()
	{
		return ID_KnMap;
	}

	public void write(DataOutputStream dos) throws IOException
	{
		// The entry count goes first so read knows how many pairs follow; each pair is the int key
		// and then the record's own encoding.
		dos.writeInt(m_data.size());
		Enumeration elem = m_data.keys();
		Object temp;
		while (elem.hasMoreElements())
		{
			temp = elem.nextElement();
			if (temp != null && temp instanceof Integer)
			{
				dos.writeInt(((Integer) temp).intValue());
				temp = m_data.get(temp);
				if (temp != null && temp instanceof KnMapData)
					((KnMapData) temp).write(dos);
			}
		}
		synchronized(monitor)
		{
			m_changed = false;
		}
	}

	/**
	 * dataVersion must not be null. Streams marked "0.00" (any case) are decoded with
	 * KnMapData.read101 and every other version with KnMapData.read; the previous table is
	 * replaced.
	 */
	public void read(String dataID, String dataVersion, DataInputStream dis)
		throws IOException
	{
		int count = dis.readInt();
		m_data = new Hashtable(count);
		Integer temp;
		if (dataVersion.equalsIgnoreCase("0.00"))
			for (; count > 0; count--)
			{
				temp = new Integer(dis.readInt());
				KnMapData kmdata = new KnMapData();
				kmdata.read101(dis);
				m_data.put(temp, kmdata);
			}
		else
			for (; count > 0; count--)
			{
				temp = new Integer(dis.readInt());
				KnMapData kmdata = new KnMapData();
				kmdata.read(dis);
				m_data.put(temp, kmdata);
			}
		synchronized(monitor)
		{
			m_changed = false;
		}
	}

	/**
	 * Hashtable rejects null values, so a null data argument throws NullPointerException; an
	 * existing entry at the same index is replaced.
	 */
	public void addData(int index, KnMapData data)
	{
		m_data.put(new Integer(index), data);
		synchronized(monitor)
		{
			m_changed = true;
		}
	}

	public Object getData(int index)
	{
		return m_data.get(new Integer(index));
	}

	public Object getData(Integer index)
	{
		return m_data.get(index);
	}

	/**
	 * Only an existing KnMapData entry is updated and marks the wrapper changed; a missing index
	 * is ignored.
	 */
	public void update(int index, float know, float unknow)
	{
		Object temp = m_data.get(new Integer(index));
		if (temp instanceof KnMapData)
		{
			((KnMapData) temp).updateKnow(know, unknow);
			synchronized(monitor)
			{
				m_changed = true;
			}
		}
	}

	public boolean getIsChanged()
	{
		synchronized(monitor)
		{
			return (m_changed);
		}
	}

	/**
	 * index is not used; the flag covers the whole wrapper.
	 */
	public void setIsChanged(int index, boolean changed)
	{
		synchronized(monitor)
		{
			m_changed = changed;
		}
	}

	/**
	 * Resets every record in place but, unlike clearCell, leaves the changed flag as it is.
	 */
	public void clear()
	{
		Enumeration elem = m_data.elements();
		Object temp;
		while (elem.hasMoreElements())
		{
			temp = elem.nextElement();
			if (temp != null && temp instanceof KnMapData)
				((KnMapData) temp).clear();
		}
	}

	public void clearCell(int index)
	{
		Object temp = m_data.get(new Integer(index));
		if (temp instanceof KnMapData)
		{
			((KnMapData) temp).clear();
			synchronized(monitor)
			{
				m_changed = true;
			}
		}
	}
}
