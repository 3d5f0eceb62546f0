/*
 * Base class for panels whose background pattern and child controls are described in a stream.
 * createFromStream records the listener, reads the pattern name, then creates each control by
 * class name, lets it read its own fields, adds it as a child and, for icon buttons, makes this
 * panel their listener. initControls must follow, passing the data manager: it asks every direct
 * child control to load its media and then fetches the pattern image, which paint tiles over the
 * panel. The button callbacks that take a target and response drop them and forward to overridable
 * handlers that do nothing here.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.EdugenApplet;
import com.quanerio.edugen.client.iCustomPanel;
import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.edugen.client.iIcnButton;
import com.quanerio.edugen.client.iPanelController;
import com.quanerio.edugen.client.iconbar.iButtonListener;
import com.quanerio.util.DrawUtil;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;

public abstract class CustomPanel extends Panel implements iCustomPanel, iButtonListener, ImageObserver {

    protected String m_id = null;
    protected String m_patternName = null;

    protected Image m_pattern = null;
    protected Object m_listener = null;
    protected iDataManager m_dataManager = null;

    public CustomPanel() {

    }

    public CustomPanel(Object listener) {

        setListener(listener);

    }

    /**
     * When the listener is a controller whose owner is a PanelApplet, this panel registers itself
     * with that applet; other listeners are only stored.
     */
    public void setListener(Object listener) {

        m_listener = listener;

        if (m_listener instanceof iPanelController) {

            EdugenApplet owner = ((iPanelController) m_listener).getOwner();
            if (owner instanceof PanelApplet) {

                ((PanelApplet) owner).setPanel(this);


            }
        }
    }

    public void setPatternName(String patternName) {

        m_patternName = patternName;
    }


    /**
     * Subclasses override the shorter forms; target and response are discarded here.
     */
    public void onBtnClick(int btnId, String target, String response) {

        onBtnClick(btnId);
    }

    public void onBtnCheck(int btnId, boolean checked, String target, String response) {

        onBtnCheck(btnId, checked);
    }

    public void onRadioCheck(int btnId, int checkId, String target, String response) {

        onRadioCheck(btnId, checkId);
    }

    public void onBtnClick(int btnId) {

    }

    public void onBtnCheck(int btnId, boolean checked) {

    }

    public void onRadioCheck(int btnId, int checkId) {

    }

    public void reinit() {

    }

    public void createFromStream(DataInputStream is, Object listener) throws Exception {

        setListener(listener);
        setLayout(null);

        m_patternName = is.readUTF();

        // The control count is a decimal string; zero or a negative value adds no controls.
        int ctrlNum = Integer.parseInt(is.readUTF());
        if (ctrlNum > 0) {
            for (int i = 0; i < ctrlNum; i++) {

                String ctrlClass = is.readUTF();
                // Loaded without initialising, so a class that fails either check below is
                // rejected before its static initialiser runs.
                Class cls = Class.forName(ctrlClass, false, CustomPanel.class.getClassLoader());

                if (!iEdugenControl.class.isAssignableFrom(cls)) {

                    throw new Exception("class " + ctrlClass + " not implements iEdugenControl interface");
                }
                if (!java.awt.Component.class.isAssignableFrom(cls)) {

                    throw new Exception("class " + ctrlClass + " is not instanse of java.awt.Component");
                }

                // Needs a public no-argument constructor; each control then reads its id string
                // and its own fields, so the stream order per control is class name, id, control
                // data.
                Object obj = cls.newInstance();

                if (obj instanceof iEdugenControl) {

                    String ctrlId = is.readUTF();
                    iEdugenControl ctrl = (iEdugenControl) obj;
                    ctrl.setId(Integer.parseInt(ctrlId));
                    ctrl.createFromStream(is);

                    if (obj instanceof java.awt.Component) {

                        java.awt.Component cmp = (java.awt.Component) obj;
                        add(cmp);
                        cmp.show();

                        // Icon buttons report clicks back to this panel through the
                        // iButtonListener callbacks.
                        if (obj instanceof iIcnButton) {

                            ((iIcnButton) obj).setListener(this);
                        }

                    } else {
                        throw new Exception("class " + ctrlClass + " is not instanse of java.awt.Component");
                    }
                } else {

                    throw new Exception("class " + ctrlClass + " not implements iEdugenControl interface");
                }
            }

        }
    }


    /**
     * Only direct children are visited; controls nested inside other containers are reached only
     * if their parent control passes the call on.
     */
    public void initControls(iDataManager dmgr) {

        m_dataManager = dmgr;

        Component[] cmps = getComponents();

        for (int i = 0; i < cmps.length; i++) {

            if (cmps[i] instanceof iEdugenControl) {

                ((iEdugenControl) cmps[i]).initMedia(m_dataManager);
            }
        }
        initSelf();
    }



    /**
     * Uses m_dataManager, so it must run after initControls stores it; a null or empty pattern
     * name leaves the background plain.
     */
    protected void initSelf() {

        if (m_patternName != null && !"".equals(m_patternName)) {

            m_pattern = m_dataManager.getImage(m_patternName);
        }
    }

    public void paint(Graphics g) {
        super.paint(g);

        // tile the background pattern over the whole panel
        if (m_pattern != null) {
            int widthImg = m_pattern.getWidth(this);
            int heightImg = m_pattern.getHeight(this);

            // One extra tile per axis covers the partial remainder; example: a panel 250 wide and
            // an image 100 wide give 3 columns at x 0, 100 and 200.
            int xSize = size().width / widthImg + 1;
            int ySize = size().height / heightImg + 1;

            for (int i = 0; i < ySize; i++) {
                for (int j = 0; j < xSize; j++) {

                    DrawUtil.drawImage(g, m_pattern, j * widthImg, i * heightImg, widthImg + j * widthImg, heightImg + i * heightImg, 0, 0, widthImg, heightImg);
                }
            }

        }
    }


	public void clearMemory(){}

}
