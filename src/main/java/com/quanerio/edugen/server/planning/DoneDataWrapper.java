/*
 * Wraps a Hashtable as a DataWrapper of type ID_Done. Writing and reading go through
 * PlanDataWrapper's GID-hashtable save and load helpers, and read replaces whatever table was held
 * before.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public class DoneDataWrapper implements DataWrapper
{
	Hashtable	m_done;

	/**
	 * Leaves the table null until read fills it or the other constructor supplies one.
	 */
	public DoneDataWrapper()
	{
		m_done	= null;
	}

	public DoneDataWrapper(Hashtable aDone)
	{
		m_done	= aDone;
	}

	public Object getData()
	{
		return m_done;
	}

	public int getType()
	{
		return ID_Done;
	}

	public void write(DataOutputStream outputStream) throws IOException
	{
		PlanDataWrapper.saveGIDHashtable(m_done,outputStream);
	}

	public void read(String dataID,String dataVersion,DataInputStream inputStream) throws IOException
	{
		m_done	= PlanDataWrapper.loadGIDHashtable(inputStream);
	}
}
