/*
 * Keeps a table from GID keys to KnData records and reads or writes it as a count followed by key
 * and record pairs. The last key looked up and its record are cached in m_CurrentKey and
 * m_CurrentData, and get, the update methods and setIsChanged share that cache. A dirty flag,
 * guarded by monitor, is raised by most mutators and cleared by write and read. The no-argument
 * constructor leaves the table null, so read or the table constructor must come before any other
 * call.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class CCouplerDataWrapper implements DataWrapper 
{
	/**
	 * Keys are GID and values KnData; the table is used in place, not copied.
	 */
	protected Hashtable m_data = null;

	protected KnData m_CurrentData = null;
	/**
	 * A null key means nothing is cached, so the next lookup goes to the table.
	 */
	protected GID m_CurrentKey = null;

	
	/**
	 * Read and written only inside synchronized blocks on monitor; the table and cache themselves
	 * are not guarded.
	 */
	private boolean m_changed = false;
	private Object monitor = new Object(); 


	public CCouplerDataWrapper()
	{
		m_data = null;
	}

	public CCouplerDataWrapper(Hashtable data)
	{
		m_data = data;
	}

	public int	getCount()
	{
		return m_data.size();
	}

	public Object getData() 
	{
		return m_data;
	}

	public int getType()
	{
		return ID_ContentCoupler;
	}

	public void write(DataOutputStream out) throws IOException 
	{
		Object kobj, vobj;
		GID gid;
		KnData data;
		// The count is the full table size, then each GID is followed by its KnData, in the order
		// read expects.
		out.writeInt( m_data.size() );
		for (Enumeration e = m_data.keys(); e.hasMoreElements();) 
		{
			kobj = e.nextElement();
			if (kobj!=null && kobj instanceof GID) 
			{
				gid = (GID)kobj;
				gid.write(out);

				vobj = m_data.get(kobj);
				if (vobj!=null && vobj instanceof KnData) 
				{
					data = (KnData)vobj;
					data.write(out);
				}
			}
		}
		// The flag is cleared only after every pair has been written, so a failed write leaves the
		// data marked as changed.
		synchronized (monitor)
		{
			m_changed = false;
		}
	}

	public void read(String dataID, String dataVersion, DataInputStream in) throws IOException 
	{
		KnData data;
		GID gid;
		int count;

		count = in.readInt();
		m_data = new Hashtable( count );
		// The table is replaced, so the cached key is reset to stop get returning a record from
		// the old table.
		m_CurrentKey = null;

		// Version "0.00" streams hold the older KnData layout handled by read101; any other
		// version string uses read.
		if( dataVersion.equalsIgnoreCase( "0.00" ) )
		{
			for( ; count>0; count--)
			{
				gid = new GID(); gid.read(in);

				data = new KnData();
				data.read101(in);
				
				m_data.put(gid, data);
			}
		}
		else
		{
			for( ; count>0; count--)
			{
				gid = new GID(); gid.read(in);
				data = new KnData();
				data.read(in);
				m_data.put(gid, data);
			}
		}
		synchronized (monitor)
		{
			m_changed = false;
		}

	}

	public boolean exist( GID key )
	{
		return m_data.containsKey(key);
	}

	public void add(GID key, KnData data)
	{
		m_data.put(key, data);
		// put may replace the record cached for this key, so the cache is dropped to force a fresh
		// lookup.
		m_CurrentKey = null;
		synchronized (monitor)
		{
			m_changed = true;
		}
	}

	public KnData get(GID key)
	{
		// Caches the last looked-up key and entry so repeated calls for the same key skip the
		// table lookup; add clears the cache so entries it replaces are looked up again.
		if(m_CurrentKey==null || !m_CurrentKey.equals(key))
		{
			m_CurrentKey = key;
			m_CurrentData = (KnData)m_data.get(key);
		}
		return m_CurrentData;
	}

	public int updateKnow(GID key, float k, float kn)
	{
		if(m_CurrentKey==null || !m_CurrentKey.equals(key))
		{
				m_CurrentKey = key;
				m_CurrentData = (KnData)m_data.get(key);
		}
		// The cached record is changed in place, so a later get for the same key sees the new
		// totals.
		KnData data = m_CurrentData;
		// Each call counts one more quiz and adds to the totals; two calls with k of 0.5 and 0.25
		// raise m_Know by 0.75.
		data.m_CurrNumQuizs++;
		data.m_Know += k;
		data.m_KnowNorm += kn;
		synchronized (monitor)
		{
			m_changed = true;
		}
		return 0;
	}

	public int updateKnowFromItem(GID key, float k, float kn, boolean queried)
	{
		if(m_CurrentKey==null || !m_CurrentKey.equals(key))
		{
				m_CurrentKey = key;
				m_CurrentData = (KnData)m_data.get(key);
		}

		KnData data = m_CurrentData;
		int rv1 = 0;

		// The queried path leaves the dirty flag as it is; the other path raises it only when
		// KnData returns a nonzero result.
		if(queried)
			rv1 = data.updateKnowFromItem(k, kn);
		else
		{
			rv1 = data.updateKnowFromItemAt0(k, kn);
			if(rv1 != 0)
				synchronized (monitor)
				{
					m_changed = true;
				}
		}

		return rv1;
	}

	public void clearActiveLinks()
	{
		// Every record is reset, and the flag is raised even when the table is empty.
		for ( Enumeration e = m_data.elements() ; e.hasMoreElements();) 
		{
			KnData kdata = ((KnData)e.nextElement());
			kdata.setActiveLink(false);
		}
		synchronized (monitor)
		{
			m_changed = true;
		}
	}

	public boolean getActiveLink(Object key)
	{
		KnData data = (KnData)m_data.get(key);
		return data.getActiveLink();
	}

	public void setActiveLink(Object key, boolean activeLink)
	{
		Object value = m_data.get(key);

		// Unknown keys are ignored and do not raise the flag.
		if(value != null)
		{
			KnData dataValue = ((KnData)value);
			dataValue.setActiveLink(activeLink);
			synchronized (monitor)
			{
				m_changed = true;
			}
		}
	}

	public void setNumAnswers(Object key, int numa)
	{
		KnData kd = (KnData)m_data.get(key);
		kd.m_NumAnswers = numa;
		// m_ExcMark is static and so shared by every KnData; both operands are cast to float, so
		// numa 3 over 4 quizzes gives 0.75, not 0.
		KnData.m_ExcMark = (float)numa / (float)kd.m_NumQuizs;
	}

	public int getNumAnswers(Object key)
	{
		KnData kd = (KnData)m_data.get(key);
		return kd.m_NumAnswers;
	}

	public Hashtable getItemsDone(boolean status)
	{
		GID key;
		KnData data;
		Hashtable rv = new Hashtable();

		for (Enumeration e = m_data.keys(); e.hasMoreElements();) 
		{
			key = (GID)e.nextElement();
			data = (KnData)m_data.get(key);
			// Only records whose done flag equals status are returned, each mapped to a Boolean
			// holding status.
			if(data.m_isDone == status)
			{
				rv.put( key, new Boolean(status) );
			}
		}
		return rv;
	}

	public void clearAll()
	{
		for (Enumeration e = m_data.elements(); e.hasMoreElements();)
		{
			Object obj = e.nextElement();
			// Values that are not KnData are skipped.
			if ( obj instanceof KnData )
			{
				( (KnData) obj ).clear();
			}
		}
		synchronized (monitor)
		{
			m_changed = true;
		}
	}

	public boolean getIsChanged()
	{
		synchronized (monitor)
		{
			return m_changed;
		}
	}

	/**
	 * Besides setting the flag, this moves the cached key and reloads the cached data for that key.
	 */
	public void setIsChanged( GID key, boolean changed )
	{
		m_CurrentKey = key;
		m_CurrentData = (KnData)m_data.get(key);
		synchronized (monitor)
		{
			m_changed = changed;
		}
	}

}
