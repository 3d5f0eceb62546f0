/*
 * Holds one string and writes or reads it on data streams as a length-prefixed modified UTF-8
 * record.
 */
package com.quanerio.edugen.server.kernel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class StringDataWrapper implements DataWrapper
{
  private Object m_data;
  public StringDataWrapper() {}
  public StringDataWrapper(String data) {m_data = data;}
  public Object getData() {return m_data;}
  public int getType() {return ID_STRING;}
  public void write(DataOutputStream out) throws IOException
  {
    out.writeUTF((String)m_data);
  }
  public void read(String dataID, String dataVersion, DataInputStream in) throws IOException
  {
    // The ID and version are not consulted; any stored string is read back the same way.
    m_data = in.readUTF();
  }
}
