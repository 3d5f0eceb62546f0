/*
 * Serializes a Vector of Strings as an int count followed by each element as a UTF string, and
 * read reverses that format.
 */
package com.quanerio.edugen.server.kernel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class VectorWithStringsDataWrapper implements DataWrapper {

  private Vector m_data;

  public VectorWithStringsDataWrapper() {

  }

  public VectorWithStringsDataWrapper(Object a_data) {
    m_data =  (Vector) a_data;
  }

  public Object getData() {
    return m_data;
  }

  public int getType() {
    return ID_VectorWithStrings;
  }

  public void write(DataOutputStream a_dso) throws IOException {
    // Elements must be Strings or the cast throws ClassCastException. A null vector is written as
    // count 0.
    if (m_data != null) {
      a_dso.writeInt(m_data.size());
      for(int i = 0; i < m_data.size(); i++) {
        a_dso.writeUTF((String)m_data.elementAt(i));
      }
    }
    else
      a_dso.writeInt(0);
  }

  public void read(String dataID, String dataVersion, DataInputStream is) throws IOException {
    int size = is.readInt();
    // A count of zero or less leaves m_data unchanged, so both a null vector and an empty vector
    // read back as null on a new instance.
    if (size <= 0) return;

    m_data = new Vector(size);

    while (size > 0) {
      String strItem = is.readUTF();
      m_data.addElement(strItem);
      size--;
    }
  }

}
