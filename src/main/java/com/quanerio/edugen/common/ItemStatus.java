/*
 * Records a learner's result for one content item: state flag, mark, answer, total and report id.
 * It has two encodings with the same field order, Java serialization and a Data stream form, and
 * each reader must follow its writer exactly.
 */
package com.quanerio.edugen.common;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ItemStatus implements java.io.Serializable
{
    /**
     * The Data stream form can only carry a GID here, while Java serialization accepts any
     * serializable object.
     */
    public Object m_ContentID;
    public boolean m_STATE;
    public int m_mark;
    public int m_ANSWER;
    public int m_TOTAL;
    public int m_ReportID;

    public ItemStatus(Object contentID, boolean state, int mark)
    {
        m_ContentID= contentID;
        m_STATE= state;
        m_mark= mark;
    }

    /**
     * Both shorter constructors start with state false and mark 0; answer, total and report id
     * keep their int default of 0.
     */
    public ItemStatus() 
    {
        this(null, false, 0);
    }

    public ItemStatus(Object contentID) 
    {
        this(contentID, false, 0);
    }

    public Object getContentID()
    {
        return m_ContentID;
    }

    public boolean getState()
    {
        return m_STATE;
    }

    public void setState(boolean state)
    {
        m_STATE= state;
    }

    public void setReportID(int id)
    {
        m_ReportID= id;
    }

    public int getMark() 
    {
        return m_mark;
    }

    public void setMark(int mark)
    {
        m_mark= mark;
    }

    public void setAnswer(int answer)
    {
        m_ANSWER= answer;
    }

    public int getAnswer() 
    {
        return m_ANSWER;
    }

    public void setTotal(int total)
    {
        m_TOTAL= total;
    }

    public int getTotal()
    {
        return m_TOTAL;
    }

    public int getReportID() 
    {
        return m_ReportID;
    }

    private void writeObject(ObjectOutputStream dout) throws java.io.IOException
    { 
        // writeObject stores the id as a full object, so this form does not depend on the id's
        // type.
        dout.writeObject(m_ContentID);
        dout.writeBoolean(m_STATE);
        dout.writeInt(m_mark);
        dout.writeInt(m_ANSWER);
        dout.writeInt(m_TOTAL);
        dout.writeInt(m_ReportID);
    }

    private void readObject(ObjectInputStream din) throws java.io.IOException,ClassNotFoundException
    { 
        m_ContentID= din.readObject();
        m_STATE= din.readBoolean();
        m_mark= din.readInt();
        m_ANSWER= din.readInt();
        m_TOTAL= din.readInt();
        m_ReportID= din.readInt();
    }

    public void write(java.io.DataOutputStream dout) throws java.io.IOException
    { 
        ((GID)m_ContentID).write(dout);
        dout.writeBoolean(m_STATE);
        dout.writeInt(m_mark);
        dout.writeInt(m_ANSWER);
        dout.writeInt(m_TOTAL);
        dout.writeInt(m_ReportID);
    }

    public void read(java.io.DataInputStream din) throws java.io.IOException
    { 
        // Always rebuilds the id as a GID, whatever type it had before write was called.
        GID gid= new GID();
        gid.read(din);
        m_ContentID= gid;
        m_STATE= din.readBoolean();
        m_mark= din.readInt();
        m_ANSWER= din.readInt();
        m_TOTAL= din.readInt();
        m_ReportID= din.readInt();
    }
}
