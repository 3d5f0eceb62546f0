/*
 * A label placed from an "x,y,width,height" stream field and given its text from the next field;
 * it loads no media and keeps its id itself.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iEdugenControl;

import java.awt.Label;
import java.io.DataInputStream;
import java.util.StringTokenizer;

public class EdugenLabel extends Label implements iEdugenControl {

    /**
     * Stays -1 until setId is called, as CustomPanel.createFromStream does.
     */
    int m_id = -1;

    public EdugenLabel() throws Exception {

    }

    public void createFromStream(DataInputStream is) throws Exception {

        StringTokenizer st = new StringTokenizer(is.readUTF(), ",");

        int xc = Integer.parseInt(st.nextToken());
        int yc = Integer.parseInt(st.nextToken());
        int wd = Integer.parseInt(st.nextToken());
        int ht = Integer.parseInt(st.nextToken());

        reshape(xc, yc, wd, ht);
        setText(is.readUTF());
    }

    public void initMedia(iDataManager dmgr) {

    }

    public void setId(int id) {

        m_id = id;
    }

    public int getId() {

        return m_id;
    }
}
