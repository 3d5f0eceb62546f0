/*
 * Holds a search topic name and a list of Integer link indices, read from a stream as a name, a
 * count and that many ints, or from XML as NAME text plus space-separated numbers in LINKS.
 */
package com.quanerio.edugen.server.search;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Node;

public class Topic
{
  //  shared functions
	public Topic(DataInputStream in) throws IOException
	{
		m_name = in.readUTF();
		int count = in.readInt();
		while (count-- > 0)
		{
			int i = in.readInt();
			m_links.addElement(new Integer(i));
		}
	}

	public Topic(Node node)
	{
		String link = null;
		Node child = node.getFirstChild();
		while (child != null)
		{
			String nodeName = child.getNodeName();
			if ("NAME".equals(nodeName))
			{
				// A NAME element with no text child throws NullPointerException here.
				m_name = child.getFirstChild().getNodeValue();
			}
			if ("LINKS".equals(nodeName))
			{
				Node lk =  child.getFirstChild();
				link = (lk != null) ? lk.getNodeValue():null;
			}
			child = child.getNextSibling();
		}
		if (m_name == null)
			throw new NullPointerException("Error init search key !");
		if (link == null)
			return;

		// For "3 7 12": pos 0 finds a space at 1 and adds 3, pos 2 adds 7, pos 4 finds no space,
		// adds 12 and sets pos to -1, ending the loop; a doubled space yields an empty substring,
		// which makes Integer throw NumberFormatException.
		int pos = 0;
		while (pos >= 0)
		{
			int pos2 = link.indexOf(' ', pos);
			Integer intl = new Integer(link.substring((pos), (pos2 >= 0) ? pos2:link.length()));
			m_links.addElement(intl);
			pos = (pos2 >= 0) ? pos2+1:pos2;
		}
	}

	String m_name = null;
	Vector m_links = new Vector();
}
