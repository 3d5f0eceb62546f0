/*
 * Takes a snapshot of the tracking state so that it can be rolled back once. save writes three
 * DataWrappers into one byte array: the content coupler's m_VarData and m_TestVarData, then
 * getKnMap()'s m_VarData. saveMoveItems keeps the two tables of pending moves. The first
 * processMessage call after save runs restore, whatever the message. restore reads the three
 * wrappers back in the same order, then sends the pending moves with their flags inverted and
 * their counts negated. clear drops the snapshot without restoring.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iTracking;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class SaveTracking implements iMessageHandler {
  protected iTracking m_Tracking;
  protected byte[] m_SaveVarData;
  protected boolean m_TrSavedForPrelim;
  protected Hashtable m_SaveMovedID;
  protected Hashtable m_SavedMoveTestsToBeDone;

    { //member  initialization
    m_Tracking = null;
    m_SaveVarData = null;
    m_SaveMovedID = null;
    m_SavedMoveTestsToBeDone = null;
    m_TrSavedForPrelim = false;
  }

  SaveTracking(iTracking tr) {
    m_Tracking = tr;
  }

  /**
   * The three writes must stay in the same order as the reads in restore, since each wrapper
   * writes only a count and its entries with no marker between them.
   */
  public void save() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    DataOutputStream dos = new DataOutputStream(baos);
    try {
      m_Tracking.getContentCoupler().m_VarData.write(dos);
      m_Tracking.getContentCoupler().m_TestVarData.write(dos);
      m_Tracking.getKnMap().m_VarData.write(dos);
    }
    catch (IOException ioe) {}
    m_SaveVarData = baos.toByteArray();
    // Arms the one-shot restore in processMessage.
    m_TrSavedForPrelim = true;
  }

  /**
   * Only the references are kept, and restore later rewrites the values of these same tables in
   * place.
   */
  public void saveMoveItems(Hashtable SaveMovedID,
                            Hashtable SavedMoveTestsToBeDone) {
    m_SaveMovedID = SaveMovedID;
    m_SavedMoveTestsToBeDone = SavedMoveTestsToBeDone;
  }

  public void clear(){
    m_TrSavedForPrelim = false;
    m_SaveVarData = null;
    m_SaveMovedID = null;
    m_SavedMoveTestsToBeDone = null;
  }

  /**
   * msgID and param are ignored, and the flag is cleared so later messages do nothing until the
   * next save.
   */
  public Object processMessage(int msgID, Hashtable param) {
    if (m_TrSavedForPrelim) {
      restore();
      m_TrSavedForPrelim = false;
    }
    return null;
  }

  protected void restore() {
    Object key = null, value = null;
    ByteArrayInputStream bais = new ByteArrayInputStream(m_SaveVarData);
    DataInputStream dis = new DataInputStream(bais);
    try {
      m_Tracking.getContentCoupler().m_VarData.read("", "", dis);
      m_Tracking.getContentCoupler().m_TestVarData.read("", "", dis);
      m_Tracking.getKnMap().m_VarData.read("", "", dis);
    }
    catch (IOException ioe) {}
    m_SaveVarData = null;
    // Each Boolean value is inverted, so true becomes false, before the table is sent with id
    // 2019; values that are not Boolean pass through unchanged.
    if (m_SaveMovedID != null && !m_SaveMovedID.isEmpty()) {
      for (Enumeration e = m_SaveMovedID.keys(); e.hasMoreElements(); ) {
        key = e.nextElement();
        value = m_SaveMovedID.get(key);
        if (value != null && value instanceof Boolean) {
          boolean flag = ( (Boolean) value).booleanValue();
          m_SaveMovedID.put(key, new Boolean(!flag));
        }
      }
      m_Tracking.sendMessage(2019, m_SaveMovedID);
      m_SaveMovedID = null;
    }
    if (m_SavedMoveTestsToBeDone != null && !m_SavedMoveTestsToBeDone.isEmpty()) {
      int n;
      for (Enumeration e = m_SavedMoveTestsToBeDone.keys(); e.hasMoreElements(); ) {
        key = e.nextElement();
        // Each count is negated, e.g. 2 becomes -2, and the table is sent with id 3005 under
        // PRM_TESTS_DONE; a value that is not an Integer throws ClassCastException here.
        n = - ( (Integer) m_SavedMoveTestsToBeDone.get(key)).intValue();
        m_SavedMoveTestsToBeDone.put(key, new Integer(n));
      }
      Hashtable tParam = new Hashtable(3);
      tParam.put(MessagesID.PRM_TESTS_DONE, m_SavedMoveTestsToBeDone);
      m_Tracking.sendMessage(3005, tParam);
      m_SavedMoveTestsToBeDone = null;

    }
  }

}
