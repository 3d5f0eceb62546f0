/*
 * Wraps a string identifier so that it can be hashed, compared, cloned and streamed; each form,
 * Java serialization or a Data stream, writes only that single UTF string.
 */
package com.quanerio.edugen.common;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class GID implements java.io.Serializable, Cloneable
{
    String m_sID;

    /**
     * A String is wrapped in a new GID, an existing GID comes back as the same instance, and null
     * or any other type gives null.
     */
    public static GID create(Object o)
    {
        if(o != null){
            if(o instanceof String)
                return new GID((String)o);
            else if(o instanceof GID)
                return (GID)o;
        }
        return null;
    }


    public GID()
    {
       m_sID= null;
    }

    public GID(String sID)
    {
       m_sID= sID;
    }

    public int hashCode()
    {
        return m_sID.hashCode();
    }

    public boolean equals(Object obj)
    {
        if(this == obj)
            return true;
        // A GID also equals a plain String holding the same text, though String.equals never
        // returns true for a GID.
        return (obj==null || !(obj instanceof GID)) ? m_sID.equals(obj) : m_sID.equals(((GID)obj).m_sID);
    }

    public String toString()
    {
        return m_sID;
    }

    private void writeObject(ObjectOutputStream dout) throws java.io.IOException
    { 
        dout.writeUTF(m_sID);
    }

    private void readObject(ObjectInputStream din) throws java.io.IOException,ClassNotFoundException
    { 
       m_sID= din.readUTF();
    }

    public void write(java.io.DataOutputStream dout) throws java.io.IOException
    { 
        dout.writeUTF(m_sID);
    }

    public void read(java.io.DataInputStream din) throws java.io.IOException
    { 
       m_sID= din.readUTF();
    }

    /**
     * A shallow copy is enough here because the only field is an immutable String.
     */
    public Object clone()
    {
        GID obj= null;
        try {
            obj= (GID)super.clone();
        } catch(Exception e) {
            obj= null;
        }
        return obj;
    }
}
