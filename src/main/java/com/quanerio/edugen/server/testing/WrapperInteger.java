/*
 * Keeps one Integer as exactly four bytes: write sends its int value and read builds a new Integer
 * from the next int, so both must meet the stream at the same place.
 */
package com.quanerio.edugen.server.testing;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import com.quanerio.edugen.server.kernel.DataWrapper;

/**
 * An Integer of the user's testing data (DataWrapper type 10).
 */
public class WrapperInteger implements DataWrapper
{
  private Integer m_data;
  public WrapperInteger() {}
  public WrapperInteger(Integer data) {m_data = data;}
  public Object getData() {return m_data;}
  public int getType() {return ID_Integer;}
  public void write(DataOutputStream out) throws IOException
  {
    // m_data has to be set, by the constructor or by read, before write calls intValue on it.
    out.writeInt(m_data.intValue());
  }
  public void read(String dataID, String dataVersion, DataInputStream in) throws IOException
  {
    m_data = new Integer(in.readInt());
  }
}
