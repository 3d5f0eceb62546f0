package com.quanerio.edugen.server.search;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import org.w3c.dom.Node;

/**
 * A search key: a name and the Integer indexes it leads to, links and topics
 * (into links and topics), and the links where it is defined, explained or
 * used as a concept; for Sybex also the links of its figures and exercises.
 * XML: KEY with NAME and space-separated LINKS, TOPICS, DEFINITIONS, MEANINGS,
 * CONCEPTS, FIGURES, EXERCISES. Binary: the name, then each list in that
 * order as an int count and its ints; FIGURES and EXERCISES in the Sybex form only.
 */
public class Key
{
	/**
	 * Reads the standard layout; FIGURES and EXERCISES are not read and stay empty.
	 */
	public Key(DataInputStream in) throws IOException
	{
		this(in, false);
	}

	public Key(DataInputStream in, boolean sybex) throws IOException
	{
		// The binary layout is exactly this read order. The stream has no flag for the Sybex form,
		// so the sybex argument must match how the file was written.
		m_name = in.readUTF();
		read(in, m_links);
		read(in, m_topics);
		read(in, m_definitions);
		read(in, m_meanings);
		read(in, m_concepts);
		if (sybex)
		{
			read(in, m_figures);
			read(in, m_exercises);
		}
	}

	public Key(Node node)
	{
		// Unknown elements and text between elements are skipped. A repeated list element adds to
		// the same vector, while a repeated NAME replaces the earlier one.
		for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling())
		{
			String nodeName = child.getNodeName();
			// Only the first child is read as the value, and an empty element gives null, which
			// parse treats as an empty list.
			Node text = child.getFirstChild();
			String value = (text != null) ? text.getNodeValue() : null;
			if ("NAME".equals(nodeName))
				m_name = value;
			else if ("LINKS".equals(nodeName))
				parse(value, m_links);
			else if ("TOPICS".equals(nodeName))
				parse(value, m_topics);
			else if ("DEFINITIONS".equals(nodeName))
				parse(value, m_definitions);
			else if ("MEANINGS".equals(nodeName))
				parse(value, m_meanings);
			else if ("CONCEPTS".equals(nodeName))
				parse(value, m_concepts);
			else if ("FIGURES".equals(nodeName))
				parse(value, m_figures);
			else if ("EXERCISES".equals(nodeName))
				parse(value, m_exercises);
		}
		// NAME is required, so a key whose NAME is missing or empty fails here.
		if (m_name == null)
			throw new NullPointerException("Error init search key !");
	}

	private static void read(DataInputStream in, Vector v) throws IOException
	{
		// A count of zero or less reads no further ints.
		for (int count = in.readInt(); count > 0; count--)
			v.addElement(new Integer(in.readInt()));
	}

	private static void parse(String list, Vector v)
	{
		if (list == null)
			return;
		java.util.StringTokenizer st = new java.util.StringTokenizer(list);
		while (st.hasMoreTokens())
			v.addElement(new Integer(st.nextToken()));
	}

	public String m_name = null;
	public Vector m_links = new Vector();
	public Vector m_topics = new Vector();
	public Vector m_definitions = new Vector();
	public Vector m_meanings = new Vector();
	public Vector m_concepts = new Vector();
	public Vector m_figures = new Vector();
	public Vector m_exercises = new Vector();
}
