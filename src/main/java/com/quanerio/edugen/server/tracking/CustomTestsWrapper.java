package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 *@specification stored data as follows:
 *	number ( N ) of stored sets (hashtable),
 *	for each stored set:  unique key (GID) following by Custom Test Item data
 *		data contains name of test and list of GIDs (questions in test)
 */

public class CustomTestsWrapper implements DataWrapper 
{
	Hashtable m_data;

	public CustomTestsWrapper()
	{
		m_data = null;
	}

	public CustomTestsWrapper(Hashtable data)
	{
		m_data = data;
	}

	public Object getData() 
	{
		return m_data;
	}

	/**
	 * Type code identifying this wrapper kind.
	 */
	public int getType()
	{
		return ID_CustomTests;
	}

	public void write(DataOutputStream out) throws IOException 
	{
		Object kobj, vobj;
		GID gid;
		CustomTestItem ctest;
		// Same layout as the class comment: count, then GID and item pairs; the count assumes
		// every entry has a GID key and CustomTestItem value.
		out.writeInt( m_data.size() );
		for (Enumeration e = m_data.keys(); e.hasMoreElements();) 
		{
			kobj = e.nextElement();
			if (kobj!=null && kobj instanceof GID) 
			{
				gid = (GID)kobj;
				gid.write(out);

				vobj = m_data.get(kobj);
				if (vobj!=null && vobj instanceof CustomTestItem) 
				{
					ctest = (CustomTestItem)vobj;
					ctest.write(out);
				}
			}
		}
	}

	public void read(String dataID, String dataVersion, DataInputStream in ) throws IOException 
	{
		CustomTestItem ctest;
		GID gid;
		int cntSet = in.readInt();
		// An empty stream still gets a table with room for 10, since later adds are expected.
		if(cntSet == 0)
			m_data = new Hashtable(10);
		else
			m_data = new Hashtable(cntSet);
		
		for(; cntSet>0; cntSet--)
		{
			gid = new GID(); gid.read(in);
			ctest = new CustomTestItem();
			ctest.read(in);
			m_data.put(gid, ctest);
		}
	}
}
