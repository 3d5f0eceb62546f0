/*
 * Holds one search link with a name, section, page and description, built either from four UTF
 * strings read from a binary stream or from the child elements of an XML node. In the XML path
 * each field comes from the first text child of a SECTION, PAGE, NAME or DESC element, and a
 * repeated element overwrites the earlier value.
 */
package com.quanerio.edugen.server.search;

import java.io.DataInputStream;
import java.io.IOException;

import org.w3c.dom.Node;

public class Link
{
  //  shared functions
	public Link(DataInputStream in) throws IOException
	{
		// The stream must supply name, section, page and description in exactly this order.
		m_name = in.readUTF();
		m_section = in.readUTF();
		m_page = in.readUTF();
		m_desc = in.readUTF();
	}

	public Link(Node node)
	{
		Node child = node.getFirstChild();
		while (child != null)
		{
			String nodeName = child.getNodeName();
			if ("SECTION".equals(nodeName))
			{
				Node sect = child.getFirstChild();
				m_section = (sect != null) ? sect.getNodeValue():"";
			}
			if ("PAGE".equals(nodeName))
			{
				// Like SECTION, an empty PAGE element gives an empty string.
				Node page = child.getFirstChild();
				m_page = (page != null) ? page.getNodeValue():"";
			}
			if ("NAME".equals(nodeName))
			{
				Node name = child.getFirstChild();
				// An empty NAME leaves m_name null, while an empty DESC keeps the default empty
				// string.
				if (name != null)	m_name = name.getNodeValue();
			}
			if ("DESC".equals(nodeName))
			{
				Node desc = child.getFirstChild();
				if (desc != null)	m_desc = desc.getNodeValue();
			}
			child = child.getNextSibling();
		}
		// Either a SECTION or a PAGE element is enough, even an empty one, e.g. a node with only
		// PAGE leaves m_section null and still succeeds.
		if (m_section == null && m_page == null)
			throw new NullPointerException("Error init search link !");
	}

	public String getPage()
	{
		return m_page;
	}

	public String getName()
	{
		return m_name;
	}

	public String getDesc()
	{
		return m_desc;
	}

	public String m_section = null;
	public String m_page = null;
	public String m_name = null;
	public String m_desc = "";
}
