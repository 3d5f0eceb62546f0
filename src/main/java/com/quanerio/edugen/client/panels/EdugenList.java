/*
 * A single-selection list that fills its items from a server data stream and shows a disabled
 * blank row when it has no real items. The m_empty flag marks that the only item is that blank
 * placeholder: addItem removes it once a real item arrives, and delItem or initMedia put it back
 * when the count reaches zero.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iEdugenControl;

import java.awt.Color;
import java.awt.Font;
import java.awt.List;
import java.io.DataInputStream;
import java.io.EOFException;
import java.util.StringTokenizer;

public class EdugenList extends List implements iEdugenControl {

    String m_initListMsg = null;
    int m_id = -1;
    boolean m_empty = false;

    public EdugenList() throws Exception {

        setBackground(Color.white);
        setFont(new Font("Arial", Font.PLAIN, 14));
        setMultipleSelections(false);
        disable();
    }

    public void createFromStream(DataInputStream is) throws Exception {

        StringTokenizer st = new StringTokenizer(is.readUTF(), ",");
        int xc = Integer.parseInt(st.nextToken());
        int yc = Integer.parseInt(st.nextToken());
        int wd = Integer.parseInt(st.nextToken());
        int ht = Integer.parseInt(st.nextToken());

        reshape(xc, yc, wd, ht);
        m_initListMsg = is.readUTF();
    }

    public void setListMsg(String initListMsg) {

        m_initListMsg = initListMsg;
    }

    public void initMedia(iDataManager dmgr) {

        DataInputStream dis = null;

        // When the placeholder is present it is left for addItem to remove, so the flag stays in
        // step with the contents.
        if (!m_empty) {
            // prevent from unnecessary deleting
            clear();
        }

        try {
            // Items are read as UTF strings until the stream ends; empty strings are skipped and
            // EOFException ends the loop normally.
            dis = dmgr.getData("&msg=" + m_initListMsg);
            String item = null;
            while (true) {
                item = dis.readUTF();
                if ("".equals(item)) {
                    continue;
                }

                addItem(item);
            }
        } catch (EOFException e) {
            // ignore                      
        } catch (Exception e) {

            System.out.println("EdugenList:initMedia " + e);

        } finally {

            if (dis != null) {

                try {
                    dis.close();

                } catch (Exception e) {

                    System.out.println("EdugenList:initMedia:finally" + e);
                }
            }
        }

        // Also reached after a read failure, so a failed load that emptied the list still ends
        // with the placeholder.
        if (countItems() == 0) {

            disable();
            super.addItem("");
            m_empty = true;

        }
    }

    public void setId(int id) {

        m_id = id;
    }

    public int getId() {

        return m_id;
    }

    public void addItem(String item) {

        super.addItem(item);
        enable();

        if (m_empty) {
            m_empty = false;
            // The placeholder is at index 0 and the new item was appended after it, so removing
            // index 0 leaves only the new item; one item remains, so delItem does not add the
            // placeholder back.
            delItem(0);
        }
    }

    public void delItem(int index) {

        super.delItem(index);

        if (countItems() == 0) {

            disable();
            super.addItem("");
            m_empty = true;
        }
    }

    public boolean isEmpty() {

        return m_empty;
    }
}
