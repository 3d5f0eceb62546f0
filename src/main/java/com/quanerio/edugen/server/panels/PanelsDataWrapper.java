/*
 * Writes a Hashtable of Element objects to a binary stream and reads it back. The format is an int
 * count followed by each element in the encoding Element itself writes. read rebuilds the table
 * keyed by each element's getID.
 */
package com.quanerio.edugen.server.panels;

import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PanelsDataWrapper implements DataWrapper
{
	private Hashtable m_elements;
    // constructors
	public PanelsDataWrapper() {}
	public PanelsDataWrapper(Hashtable elements) {m_elements=elements;}
	// public methods
    public Object getData() {return m_elements;}
    // type id of the elements package wrapper
    public int getType() {return ID_Panels;}
    public void write(DataOutputStream os) throws IOException
	{
		// A wrapper built with no table writes a count of 0, which read treats as empty.
		if (m_elements!=null)
		{
			os.writeInt(m_elements.size());
			for (Enumeration elements=m_elements.elements();elements.hasMoreElements();)
			{
				Element element=(Element)elements.nextElement();
				if (element!=null)
					element.writeElement(os);
			}
		}
		else os.writeInt(0);
	}
    public void read(String dataID,String dataVersion,DataInputStream is) throws IOException
	{
		int count=is.readInt();
		// A count of zero or less leaves m_elements unchanged, which stays null for a wrapper made
		// with the default constructor.
		if (count<=0)
			return;
		m_elements=new Hashtable(count);
		while (count>0)
		{
			Element element=Element.readElement(is);
			// Elements that share an ID collapse to the last one read, so the table can end up
			// smaller than count.
			m_elements.put(element.getID(),element);
			count--;
		}
	}
}
