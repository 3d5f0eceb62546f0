/*
 * Writes a vector of strings as an int count followed by each element via writeUTF, and read
 * rebuilds a new Vector from that same layout.
 */
package com.quanerio.edugen.server.testing;

import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class WrapperVectorCompleted implements DataWrapper
{

  public WrapperVectorCompleted () { m_data = null; }
  public WrapperVectorCompleted (Vector data) { m_data = data; }

  public Object getData () { return m_data; }
  public int getType () { return ID_VectorCompleted; }

  public void write (DataOutputStream out) throws IOException
  {
		int el1 = m_data.size();
    out.writeInt(el1);
		for ( int i = 0; i < el1; i++ )
		{
			// Each element must be a String, and writeUTF throws UTFDataFormatException for one
			// whose encoded form exceeds 65535 bytes.
			String elem = (String)m_data.elementAt(i);
			out.writeUTF(elem);
		}
  }

  public void read (String dataID, String dataVersion, DataInputStream in) throws IOException
  {
    int el1 = in.readInt ();
    m_data = new Vector(1, 1);
    // A count of zero or less leaves an empty vector.
    while (el1-- > 0)
    {
			String elem = in.readUTF();
      m_data.addElement(elem);
    }
  }

  Vector m_data;
}
