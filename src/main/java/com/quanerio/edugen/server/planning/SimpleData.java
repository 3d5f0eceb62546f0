/*
 * Stores planning times per GID in a Hashtable; save writes just that table and load swaps in the
 * table read back.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.common.GID;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;



public class SimpleData extends PlanningData
{
	public Hashtable m_times = new Hashtable();

	public void add(GID id, double time)
	{
		Double val = new Double(time);
		m_times.put(id, val);
	}

	/**
	 * Not saved or loaded, so it keeps its initial value after load.
	 */
	public int m_planningLayer = 1;
	
	public void save(ObjectOutputStream out)
		throws IOException
	{		
		out.writeObject(m_times);	
	}
	
	public boolean load(ObjectInputStream in)
		throws	ClassNotFoundException, IOException
	{
		m_times = (Hashtable) in.readObject();			
		return true;
	}

}
