/*
 * Serializes a dictionary from GID keys to vectors of strings for the DataWrapper mechanism, and
 * rebuilds it as a new Hashtable when reading. After an int entry count, each entry is written as
 * its element count, the GID, then each string with writeUTF, and read consumes exactly that
 * order.
 */
package com.quanerio.edugen.server.testing;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class WrapperHashtableCompleted implements DataWrapper
{

  public WrapperHashtableCompleted () { m_data = null; }
  public WrapperHashtableCompleted (Dictionary data) { m_data = data; }

  public Object getData () { return m_data; }
  public int getType () { return ID_HashtableCompleted; }

  public void write (DataOutputStream out) throws IOException
  {
// format
//	out.writeInt(number vector)
// for each written vector
//	out.writeInt(count elements in vector);
//	gid.write(out);
//	for each element in vector
//		out.writeUTF(elem);
    out.writeInt(m_data.size());
    for ( Enumeration e = m_data.keys(); e.hasMoreElements(); )
    {
      Object key = e.nextElement();
      // Only GID keys with a non-null value are written; each value must be a Vector whose
      // elements are Strings, or the casts fail.
      if ( key == null || !(key instanceof GID) )  continue;
      Vector vData = (Vector)m_data.get(key);
      if ( vData == null )  continue;
      out.writeInt(vData.size());
      ((GID)key).write(out);
			for ( int i = 0; i < vData.size(); i++ )
			{
				out.writeUTF((String)vData.elementAt(i));
			}
    }
  }

  public void read (String dataID, String dataVersion, DataInputStream in) throws IOException
  {
    // read replaces m_data entirely; a count of zero gives an empty Hashtable, and each entry's
    // element count is read before its GID, matching write.
    int count = in.readInt();
    m_data = new Hashtable();
    while (count > 0)
    {
			int el3  = in.readInt();
      GID gid = new GID();
			gid.read(in);
      Vector vData  = new Vector(1, 1);
			for ( int i = 0; i < el3; i++ )
			{
				String elem = in.readUTF();
				vData.addElement(elem);
			}
      m_data.put(gid, vData);
			count--;
		}
  }

  Dictionary m_data;
}
