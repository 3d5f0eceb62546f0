package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Maps GID keys to TestData values with a one-entry lookup cache and a changed flag. Only the flag
 * is guarded by the monitor.
 */
public class TestItemsWrapper implements DataWrapper {
  Hashtable m_data;
  protected TestData m_CurrentData = null;
  protected GID m_CurrentKey = null;
  private boolean m_changed;
  private Object monitor;
  {
    m_changed = false;
    monitor = new Object();
  };

  public TestItemsWrapper() {
    m_data = null;
  }

  public TestItemsWrapper(Hashtable data) {
    m_data = data;
  }

  /**
   * The Hashtable of the data pairs
   *
   * @return - the Hashtable of the data pairs
   *
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #add(com.quanerio.edugen.common.GID,com.quanerio.edugen.server.tracking.TestData)
   */
  public Object getData() {
    // Returns the live table; edits through it bypass the flag and the cache.
    return m_data;
  }

  /**
   * Returned type of the wrapped data
   *
   * @return - the type of the wrapped data
   *
   * @see #getData()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #add(com.quanerio.edugen.common.GID,com.quanerio.edugen.server.tracking.TestData)
   */
  public int getType() {
    return ID_TestItems;
  }

  /**
   * Writes out of the wrapped data to specified in parameter dataOutputStream
   *
   * @param dataOutputStream
   * @throws IOException
   *
   * @see #getData()
   * @see #getType()
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #add(com.quanerio.edugen.common.GID,com.quanerio.edugen.server.tracking.TestData)
   */
  public void write(DataOutputStream dataOutputStream) throws IOException {
    // The size counts every entry, but entries that are not GID to TestData are skipped, which
    // would desync read. A GID whose value is the wrong type writes a key with no value.
    dataOutputStream.writeInt(m_data.size());
    for (Enumeration e = m_data.keys(); e.hasMoreElements(); ) {
      Object el = e.nextElement();
      if (el != null && (el instanceof GID)) {
        ( (GID) el).write(dataOutputStream);
        Object td = m_data.get(el);
        if (td != null && (td instanceof TestData)) {
          ( (TestData) td).write(dataOutputStream);
        }
      }
    }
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
   * @see #getData()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #add(com.quanerio.edugen.common.GID,com.quanerio.edugen.server.tracking.TestData)
   */
  public void read(String dataID, String dataVersion,
                   DataInputStream dataInputStream) throws IOException {
    int m_counter = dataInputStream.readInt();
    // An empty stream still gets an initial capacity of 10, because it is expected to be filled
    // later.
    if (m_counter == 0) {
      m_data = new Hashtable(10);
    }
    else {
      // Replaces the table; the lookup cache is cleared below so that a following getDone or
      // setDone does not use the old entry.
      m_data = new Hashtable(m_counter);
    }
    m_CurrentKey = null;
    m_CurrentData = null;

    GID gid;
    while (m_counter > 0) {
      gid = new GID();
      gid.read(dataInputStream);
      TestData testdata = new TestData();
      testdata.read(dataInputStream);
      m_data.put(gid, testdata);
      m_counter--;
    }
    synchronized (monitor) {
      m_changed = false;
    }
  }

  /**
   * Adds new data pair in the Hashtable of the wrapped data
   *
   * @param gid -  the first parameter
   * @param testdata -  the second parameter
   *
   * @see #getData()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   */
  public void add(GID gid,TestData testdata) {
    m_data.put(gid,testdata);
    m_CurrentKey = null;
    synchronized (monitor) {
      m_changed = true;
    }
  }

  /**
   * Returns true when the gid exist in the Hashtable of the wrapped data or
   * false otherwise
   *
   * @param gid
   * @return boolean
   *
   * @see #getData()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #add(com.quanerio.edugen.common.GID,com.quanerio.edugen.server.tracking.TestData)
   * @see #getDone(com.quanerio.edugen.common.GID)
   * @see #getTestData()
   */
  public boolean exist(GID gid){
      return m_data.containsKey(gid);
    }

  /**
   * Returns flag (done) of data pair which have gid as a key
   *
   * @param gid
   * @return boolean - flag in the data pair
   * which have gid as a key
   *
   * @see #getData()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #add(com.quanerio.edugen.common.GID,com.quanerio.edugen.server.tracking.TestData)
   * @see #exist(com.quanerio.edugen.common.GID)
   * @see #getTestData()
   */
  public boolean getDone(GID gid) {
    // Caches the last looked-up GID to skip repeated hashing. A GID that is not in the table
    // throws NullPointerException here.
    if (m_CurrentKey == null || !m_CurrentKey.equals(gid)) {
      m_CurrentKey = gid;
      m_CurrentData = (TestData) m_data.get(m_CurrentKey);
    }
    return m_CurrentData.done;
  }

  /**
   * update flag (done) in data pair which have gid as a key
   *
   * @param done - new value of flag (done)
   * @param gid
   *
   * @see #getData()
   * @see #getType()
   * @see #write(java.io.DataOutputStream)
   * @see #read(java.lang.String,java.lang.String,java.io.DataInputStream)
   * @see #add(com.quanerio.edugen.common.GID,com.quanerio.edugen.server.tracking.TestData)
   * @see #exist(com.quanerio.edugen.common.GID)
   * @see #getDone(com.quanerio.edugen.common.GID)
   * @see #getTestData()
   */
  public void setDone(GID gid,boolean done) {
    // Shares the cache with getDone and mutates the stored TestData in place, so no put is needed.
    if (m_CurrentKey == null || !m_CurrentKey.equals(gid)) {
      m_CurrentKey = gid;
      m_CurrentData = (TestData) m_data.get(m_CurrentKey);
    }
    m_CurrentData.done = done;
    synchronized (monitor) {
      m_changed = true;
    }
  }

  public boolean getIsChanged(){
    synchronized (monitor) {
      return m_changed;
    }
  };
  public void setIsChanged(boolean value){
    synchronized (monitor) {
      m_changed = value;
    }
  };
  /**
   * Same live table as getData.
   */
  public Hashtable getTestData(){
    return m_data;
  };

}
