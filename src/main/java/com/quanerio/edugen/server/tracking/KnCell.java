/*
 * Holds a named cell with a list of content item IDs and a running range of question indexes.
 * Loading, from XML or a data stream, passes knowledge data on to a KnMapData, and update sends
 * the same know values to the content coupler for every stored ID.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.util.LongArray;

import java.io.DataInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KnCell
{
	protected String m_Name = null;
	protected int m_QIndexMax = -1;
	/**
	 * These start values make the first setMinMax call set both bounds to its argument.
	 */
	protected int m_QIndexMin = 1000000;
	protected LongArray m_ItemsID = null;


	public KnCell()
	{
		m_ItemsID = new LongArray();
	}

	public void adjustArrays()
	{
		m_ItemsID.adjust();
	}


	public KnCell checkCellForTest(TreeItem testItem)
	{
		// Returns null if any stored ID is greater than the test item's ID, otherwise this cell;
		// with IDs 3 and 7, a test ID of 5 gives null and 9 gives this cell. An empty list also
		// gives this cell.
		KnCell rv = this;
		long nextContentID = testItem.getID();
		for(int i=0; i<m_ItemsID.getSize(); i++)
		{
			if(m_ItemsID.getElement(i)>nextContentID)
			{
				rv = null;
				break;
			}
			rv = this;
		}
		
		return rv;
	}

	public void setMinMax(int q)
	{
		if(q>m_QIndexMax)
			m_QIndexMax = q;
		if(q<m_QIndexMin)
			m_QIndexMin = q;
	}

	public void addItemsID(long itid)
	{
		m_ItemsID.addElement(itid);
	}

	public void loadFromXml(Node nodeObj, KnMapData md)
	{
		if(nodeObj == null || md == null) return;

		NodeList nl = nodeObj.getChildNodes();
		if(nl == null) return;

		int cnt = nl.getLength();
		for(int j=0; j<cnt; j++)
		{
			Node node = nl.item(j);
			String nodeName = node.getNodeName();
			if(nodeName.equals("NAME"))
			{
				Node cn = node.getFirstChild();
				m_Name = cn.getNodeValue();
			}
			else if(nodeName.equals("CIDARRAY"))
			{
				// CIDARRAY elements are ignored
			}
			else if(nodeName.equals("KNDATA"))
			{
				md.loadFromXml(node);
			}
		}
	}

	public void loadData(DataInputStream in, KnMapData md)
	{
		try
		{
			// A read error is printed and the method returns, leaving whatever fields were already
			// set.
			m_Name = in.readUTF();

			float markData = in.readFloat();
			md.setMarkData(markData);

		}	
		catch (Exception e)
		{
			System.out.println("KnMap: "+e);
			e.printStackTrace(System.err);
		}
	}

	public int getQIndexMin(){return m_QIndexMin;}

	public int getQIndexMax(){return m_QIndexMax;}

	public String getName(){return m_Name;}

	public void update(KnContentCoupler cc, iTracking tr, int uplID, float know, float knowNorm)
	{
		long key;
		for(int i=0; i<m_ItemsID.getSize(); i++)
		{
			key = m_ItemsID.getElement(i);
			cc.updateLkm(key, uplID, know, knowNorm);
		}
	}
}
