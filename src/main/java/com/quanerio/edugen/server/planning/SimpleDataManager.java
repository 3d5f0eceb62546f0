/*
 * Fills a SimpleData from an XML tree: it reads a comma-separated list of item tag names from
 * TAGS/ITEMS under the node's first child, then stores the ID and TIME of every element in the
 * owning document bearing one of those tags. create must run before parsing, which casts
 * m_planningData to SimpleData.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.TreeCtrlTags;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;


public class SimpleDataManager extends PlanningDataManager implements TreeCtrlTags
{
	private Hashtable m_itemsTags = null;

	public boolean create()
	{
		m_planningData = new SimpleData();
		return true;
	}


	protected void parseXMLDocument(Node node)
	{
		Document document = node.getOwnerDocument();
		NodeList itemsList;
		Node itemNode;
		String tag;

		// Must run first because it fills m_itemsTags, which the loop below enumerates.
		defineStructTags(node.getFirstChild());


		Enumeration e = m_itemsTags.keys();
		while(e.hasMoreElements())
		{
			tag = (String) e.nextElement();
			itemsList = document.getElementsByTagName(tag);

			for(int i = 0; i < itemsList.getLength(); i++)
			{
				itemNode = itemsList.item(i);
				Node n = itemNode.getAttributes().getNamedItem("ID");


				// Elements without ID are skipped, as are those with ID but no TIME.
				if(n != null)
				{
					String idString = n.getFirstChild().getNodeValue();
					GID gid = new GID(idString);

					n = itemNode.getAttributes().getNamedItem("TIME");

					if(n != null)
					{
						// TIME is given in minutes, stored in hours
						String timeString = n.getFirstChild().getNodeValue();
						// For example TIME "90" becomes 1.5.
						double time = Double.valueOf(timeString).doubleValue()/60;
						((SimpleData)m_planningData).add(gid, time);

					}

				}





			}
		}




	}

	protected void defineStructTags(Node node)
	{
		String tag;
		Node tagNode = null;

		tagNode = findChildByName(node, "TAGS");
		if(tagNode == null) return;

		tagNode = findChildByName(tagNode, "ITEMS");
		if(tagNode != null)
		{
			// Tags become keys with empty values, so a repeated tag like A in "A,B,A" yields one
			// entry.
			m_itemsTags = new Hashtable();
			tag = tagNode.getFirstChild().getNodeValue();
			StringTokenizer st = new StringTokenizer(tag, ",");
			while(st.hasMoreTokens()){
				tag = st.nextToken();
				m_itemsTags.put(tag, "");
			}

		}


	}


	/**
	 * Returns the first direct child whose name matches exactly; deeper descendants are not
	 * searched.
	 */
	protected Node findChildByName(Node node, String name)
	{
		Node currNode = null, matchNode = null;
		String currNodeName;

		NodeList list = node.getChildNodes();
		if(list == null) return null;

		int nNodes = list.getLength();
		for(int i = 0; i < nNodes; i++)
		{
			currNode = list.item(i);
			currNodeName = currNode.getNodeName();

			if(currNodeName.compareTo(name) == 0)
			{
				matchNode = currNode;
				break;
			}

		}
		return matchNode;
	}


}
