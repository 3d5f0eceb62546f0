package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Wraps a table of Integer keys to Integer values and tracks whether it changed since the last
 * write or read. Only the changed flag is guarded by the monitor; the table itself is not.
 */
public class QCouplerDataWrapper implements DataWrapper {
  protected Hashtable m_data;
  private boolean m_changed;
  private static final Integer zero = new Integer(0);
  private Object monitor;

  {
    m_changed = false;
    monitor = new Object();
  }

  public QCouplerDataWrapper() {
    m_data = null;
  }

  public QCouplerDataWrapper(Hashtable data) {
    m_data = data;
  }

  /**
   * The number of the data pairs
   *
   * @return    - the number of data pairs <link DataWrapper#getData>
   *
   * @see #getData()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #addData(int)
   * @see #addData(int,int)
   */
  public int getCount() {
    // Throws if neither the Hashtable constructor nor read has set the table yet.
    return m_data.size();
  }

  /**
   * The Hashtable of the data pairs
   *
   * @return - the Hashtable of the data pairs
   *
   * @see #getCount()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #addData(int)
   * @see #addData(int,int)
   */
  public Object getData() {
    // Returns the live table, so edits through it bypass the changed flag.
    return m_data;
  }

  /**
   * Returned type of the wrapped data
   *
   * @return - the type of the wrapped data
   *
   * @see #getCount()
   * @see #getData()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #addData(int)
   * @see #addData(int,int)
   */
  public int getType() {
    return ID_QuizCoupler;
  }

  /**
   * Writes out of the wrapped data to specified in parameter dataOutputStream
   *
   * @param dataOutputStream
   * @throws IOException
   *
   * @see #getCount()
   * @see #getData()
   * @see #getType()
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #addData(int)
   * @see #addData(int,int)
   */
  public void write(DataOutputStream dataOutputStream) throws IOException {
    // The count written is the whole table size, but pairs whose key or value is not an Integer
    // are skipped. Such an entry leaves the stream shorter than read expects, so read would then
    // consume bytes belonging to the next block.
    dataOutputStream.writeInt(m_data.size());
    for (Enumeration e = m_data.keys(); e.hasMoreElements(); ) {
      Object el = e.nextElement();
      if (el != null && (el instanceof Integer)) {
        dataOutputStream.writeInt(((Integer)el).intValue());
        Object data = m_data.get(el);
        if (data != null && (data instanceof Integer)) {
          dataOutputStream.writeInt(((Integer)data).intValue());
        }
      }
    }
    // Writing counts as saving, so the data is no longer marked changed.
    synchronized (monitor) {
      m_changed = false;
    }
  }

  /**
   * Read the data pairs from DataInputStream
   *
   * @param dataID
   * @param dataVersion
   * @param dataInputStream
   * @throws IOException
   *
   * @see #getCount()
   * @see #getData()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #addData(int)
   * @see #addData(int,int)
   */
  public void read(String dataID, String dataVersion,
                   DataInputStream dataInputStream) throws IOException {
    // Format is a count followed by count pairs of key int and value int. A zero or negative count
    // yields an empty table.
    int m_count = dataInputStream.readInt();
    // Replaces the table instead of merging, so entries added before the read are lost.
    m_data = new Hashtable(m_count);
    while (m_count > 0) {
      int k = dataInputStream.readInt();
      Integer key = new Integer(k);
      int d = dataInputStream.readInt();
      m_data.put(key, new Integer(d));
      m_count--;
    }
    // Freshly loaded data matches the stream, so it is not marked changed.
    synchronized (monitor) {
      m_changed = false;
    }
  }

  /**
   * add new data pair in the Hashtable of the wrapped data
   *
   * @param m_knID - the first parameter key
   * @param data -  the second parameter value
   *
   * @see #getCount()
   * @see #getData()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #addData(int)
   */
  public void addData(int m_knID,int data) {
    // An existing key is overwritten. The pair counts as a change even if the value is the same.
    m_data.put(new Integer(m_knID),new Integer(data));
    synchronized (monitor) {
      m_changed = true;
    }
  }

  /**
   * add new data pair in the Hashtable of the wrapped data
   * with 0 as a second parameter
   *
   * @param m_knID -  the first parameter (the second parameter equal to 0)
   *
   * @see #getCount()
   * @see #getData()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #addData(int,int)
   */
  public void addData(int m_knID) {
    // Shares the one cached zero Integer among all such entries.
    m_data.put(new Integer(m_knID),zero);
    synchronized (monitor) {
      m_changed = true;
    }
  }

  /**
   * Returns the value of the data pair from the Hashtable of wrapped data
   * which has classKnID as a key
   *
   * @param classKnID -  the key of a data pair
   * @return  - the value of the data pair from the Hashtable
   * which has classKnID as a key
   *
   * @see #getCount()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #addData(int,int)
   * @see #addData(int)
   */
  public Object getData(int classKnID) {
    // Returns null when the key is absent.
    return m_data.get(new Integer(classKnID));
  }

  /**
   * Increase by 1 the number of an adopted classKNID
   *
   * @param classKnID -  the first paramete of the selected data pair
   *
   * @see #getCount()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #addData(int,int)
   * @see #addData(int)
   */
  public void increaseSelectNum(int classKnID){
    // The key must already be present, otherwise the unboxing throws NullPointerException. For
    // example, a stored 3 becomes 4.
    Integer key = new Integer(classKnID);
    int data = ((Integer)m_data.get(key)).intValue();
    data++;
    m_data.put(key,new Integer(data));
    synchronized (monitor) {
      m_changed = true;
    }
  }

  public boolean getIsChanged(){
    synchronized (monitor) {
      return m_changed;
    }
  };
  /**
   * The index argument is ignored; the single flag covers the whole table.
   */
  public void setIsChanged(int index, boolean value){
    synchronized (monitor) {
      m_changed = value;
    }
  };
}
