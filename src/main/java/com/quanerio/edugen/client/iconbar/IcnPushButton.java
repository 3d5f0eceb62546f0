/*
 * An icon bar holding one push button whose position, image name, target and response come from a
 * stream, and whose size is taken from the image once media is loaded. createFromStream must run
 * before initMedia so that the image name and position are set.
 */
package com.quanerio.edugen.client.iconbar;

import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.edugen.client.iIcnButton;

import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.util.StringTokenizer;

public class IcnPushButton extends IconBar implements iEdugenControl, iIcnButton, ImageObserver {

    String m_imgName = null;
    MPushButton m_button = null;

    int m_xPos = 0;
    int m_yPos = 0;

    public IcnPushButton() {
        m_button = new MPushButton();
        super.addControl(m_button);
    }

    public void createFromStream(DataInputStream is) throws Exception {
        // The first field is "x,y"; a missing token throws NoSuchElementException and a non-number
        // throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(is.readUTF(), ",");

        m_xPos = Integer.parseInt(st.nextToken());
        m_yPos = Integer.parseInt(st.nextToken());

        m_imgName = is.readUTF();
        m_button.setTarget(is.readUTF());
        m_button.setResponse(is.readUTF());
    }

    public void setListener(iButtonListener listener) {

        m_button.SetListener(listener);
    }

    public void setImgName(String imgName) {

        m_imgName = imgName;
    }

    public void initMedia(iDataManager dmgr) {

        Image btnImg = dmgr.getImage(m_imgName);
        if (btnImg != null) {

            // the image holds the four button states stacked vertically
            final int BTN_NUM = 4;
            int width = btnImg.getWidth(this);
            // Example: a 40x120 image gives a 40x30 button, one quarter of the height for each of
            // the four states.
            int height = btnImg.getHeight(this) / BTN_NUM;

            m_button.setRect(0, 0, width, height);
            m_button.setButtonFace(new BtnFaceImg(0, 0, width, height));

            super.setImageToCtrls(btnImg);

            // Only reached when the image exists, so a missing image leaves the bar at its earlier
            // bounds.
            reshape(m_xPos, m_yPos, width, height);
        }
    }

    public void setId(int id) {
        if (m_button != null) {
            m_button.SetID(id);
        }
    }

    /**
     * The id lives on the inner button, shared with setId.
     */
    public int getId() {

        return m_button.GetID();
    }

}
