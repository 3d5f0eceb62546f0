/*
 * Keeps a Vector of GID values and serializes it as a count followed by each GID's own encoding.
 * read replaces the vector with what the stream holds, and add appends to it. The default
 * constructor leaves the vector null, so read or the Vector constructor must run before write or
 * add.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

public class PagesReadWrapper implements DataWrapper
{

	//////////////////////////////////////////////////////////////////////////
	//	Fields
	//////////////////////////////////////////////////////////////////////////

	Vector m_data;

	//////////////////////////////////////////////////////////////////////////
	//	Constructors
	//////////////////////////////////////////////////////////////////////////

	public PagesReadWrapper()
	{
		m_data = null;
	}

	public PagesReadWrapper(Vector data)
	{
		m_data = data;
	}



	//////////////////////////////////////////////////////////////////////////
	//	Public Methods
	//////////////////////////////////////////////////////////////////////////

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
		return ID_PagesRead;
	}

	public void write(DataOutputStream dos) throws IOException
	{
		dos.writeInt(m_data.size());
		Enumeration elem = m_data.elements();
		Object temp;
		while (elem.hasMoreElements())
		{
  		temp = elem.nextElement();
			// Only GID elements are encoded, while the count written above is the full vector
			// size.
			if (temp != null && temp instanceof GID)
				(( GID )temp).write(dos);
		}
	}

	public void read(String dataID, String dataVersion, DataInputStream dis)
		throws IOException
	{
		int count = dis.readInt();
		// A zero count still gets a vector with capacity 10, ready for later add calls.
		if (count == 0)
			m_data = new Vector(10);
		else
			m_data = new Vector(count);
		
		for (; count > 0; count--)
		{
			GID g = new GID();
			g.read(dis);
			m_data.addElement(g);
		}
	}

	/**
	 * Adds a GID object to the m_data
	 */
	public void add(GID value)
	{
		m_data.addElement(value);
	}
}
