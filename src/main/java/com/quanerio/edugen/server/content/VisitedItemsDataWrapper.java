/*
 * Wraps a Hashtable of visited items, String keys to Boolean values, for the data layer under the
 * type ID_VisitedItems. write emits an int count followed by UTF key and boolean value pairs, and
 * read rebuilds the table from that layout.
 */
package com.quanerio.edugen.server.content;

import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is a wrapper for Hashtable object with the list 
 * of visited items. 
 */

public class VisitedItemsDataWrapper implements DataWrapper {

    private Hashtable m_data;

    public VisitedItemsDataWrapper(){};

    public VisitedItemsDataWrapper(Object data) {
        m_data = (Hashtable)data;
    }

    public Object getData() {
        return m_data;
    }

    public int getType() {
        return ID_VisitedItems;
    }

    /**
     * Write Hashtable (N * < String , Boolean >).
     * @param os DataOutputStream.
     */
    public void write(DataOutputStream os) throws IOException {
        // A null table is written as a bare count of 0.
        if (m_data != null) {
            os.writeInt(m_data.size());
            Enumeration e = m_data.keys();
            Object key, val;
            while (e.hasMoreElements()){
                key = e.nextElement();;
                // Entries whose key is not a String or whose value is not a Boolean are not
                // written.
                if (key != null && (key instanceof String)) {
                    os.writeUTF((String)key);
                    val = m_data.get(key);
                    if (val != null && (val instanceof Boolean)) {
                        os.writeBoolean(((Boolean)val).booleanValue());
                    }
                }
            }
        } else {
            os.writeInt(0);
        }
    }


    /**
     * Read Hashtable (N * < String , Boolean >).
     * @param is DataInputStream.
     */
    public void read(String dataID, String dataVersion, DataInputStream is) throws IOException {
        int size = is.readInt();
        // A count of zero or less leaves m_data as it was, so it stays null after the no-argument
        // constructor.
        if (size <= 0) {
            return;
        }
        // The initial capacity is the stored count, so three pairs give a table sized for three.
        m_data = new Hashtable(size);
        String key;
        boolean val;
        while (size > 0) {
            key = is.readUTF();
            val = is.readBoolean();
            m_data.put(key, new Boolean(val));
            size--;
        }
    }
}
