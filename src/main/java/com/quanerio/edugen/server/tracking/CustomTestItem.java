/*
 * Holds a test name and a list of question GIDs, and stores them two ways. Java serialization
 * writes the name and the whole Vector, while write and read use a data stream with the name, a
 * count and then each GID.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 *
 *	Used by CustomTestsWrapper
 */

class CustomTestItem implements Serializable
{
	String nameTest = null;
	/**
	 * Holds GID entries; the data-stream form writes only elements that are GIDs.
	 */
	Vector items = null;

	private void writeObject(java.io.ObjectOutputStream out) throws IOException 
	{
		out.writeUTF(nameTest);
		out.writeObject(items);
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException 
	{
		nameTest = in.readUTF();
		items =  (Vector)in.readObject();
	}

	void write(DataOutputStream out) throws IOException
	{
		Object obj;
		GID gid;
		out.writeUTF(nameTest);
		// The count is written first so that read can size the Vector and know how many GIDs
		// follow.
		out.writeInt(items.size());
		for (Enumeration e = items.elements(); e.hasMoreElements();) 
		{
			obj = e.nextElement();
			if (obj!=null && obj instanceof GID) 
			{
				gid = (GID)obj;
				gid.write(out);
			}
		}
	}

	void read(DataInputStream in) throws IOException
	{
		GID gid;
		nameTest = in.readUTF();
		int cnt = in.readInt();
		items = new Vector(cnt);
		for(; cnt>0; cnt--)
		{
			gid = new GID(); 
			gid.read(in);
			items.addElement(gid);
		}
	}
		
}
