/*
 * A top-level window whose size, title, background, loading message and panel id are read from a
 * stream, after which createPanel builds the panel on a background thread. While that thread runs,
 * paint shows the loading message centred. The thread asks the controller for the panel, adds it
 * to fill the area inside the insets, and then clears the thread field so that normal painting
 * resumes. Closing the window stops any unfinished loading and calls clearMemory on the panel.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.iCustomPanel;
import com.quanerio.util.ColorUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.io.DataInputStream;

public class CustomFrame extends Frame implements Runnable {

    iCustomPanel m_panel = null;

    protected Thread m_loadingThread = null;
    PanelController m_panelController = null;
    String m_msg = "Panel applet is loading ...";
    String m_panelID = null;

    /**
     * Only a PanelController listener is kept; any other object leaves the frame unable to load a
     * panel.
     */
    public CustomFrame(Object listener) {

        if (listener instanceof PanelController) {

            m_panelController = (PanelController) listener;
        }
    }

    public void createPanel() {
        m_loadingThread = new Thread(this);
        m_loadingThread.start();
    }

    public void run() {

        // Does the work only on the thread started by createPanel, not when run() is called
        // directly.
        if (m_loadingThread == Thread.currentThread()) {

            setLayout(null);

            if (m_panelID != null && m_panelController != null) {
                try {
                    // The cast throws ClassCastException if the controller returns a Panel that is
                    // not a CustomPanel; the catch below prints it.
                    CustomPanel panel = (CustomPanel) m_panelController.createPanel(m_panelID, m_panelController);
                    if (panel != null) {

                        if (panel instanceof iCustomPanel) {

                            setPanel((iCustomPanel) panel);
                        }
                        add(panel);
                        Insets ins = insets();
                        Dimension dms = size();
                        panel.reshape(ins.left, ins.top, dms.width - ins.left - ins.right, dms.height - ins.top - ins.bottom);
                        panel.show();
                    }
                } catch (Exception e) {
                    System.out.println("CustomFrame:run() " + e);
                }
            }
            // Clearing this ends the loading-message mode in paint and tells dispose there is no
            // thread to stop.
            m_loadingThread = null;
        }

    }

    public void setPanel(iCustomPanel panel) {

        m_panel = panel;
    }

    public void createFromStream(DataInputStream is) throws Exception {

        setLayout(null);

        // Stream order: width, height, title, background colour (empty keeps the default), loading
        // message, panel id.
        reshape(0, 0, Integer.parseInt(is.readUTF()), Integer.parseInt(is.readUTF()));
        setResizable(false);
        setTitle(is.readUTF());
        String colorCode = is.readUTF();
        if (!"".equals(colorCode)) {
            setBackground(ColorUtil.parseHTMLColor(colorCode));
        }
        m_msg = is.readUTF();
        m_panelID = is.readUTF();
    }

    public boolean handleEvent(Event e) {

        switch (e.id) {
            case Event.WINDOW_DESTROY:
                {
                    dispose();
                    return true;
                }
        }
        return false;
    }

    public void dispose() {

        if (m_loadingThread != null) {
            m_loadingThread.stop();
            m_loadingThread = null;
        }

        if (m_panel != null) {
            m_panel.clearMemory();
        }

        super.dispose();
    }

    public void reinit() {
        if (m_panel != null) {
            m_panel.reinit();
        }

    }

    public void paint(Graphics g) {

        if (m_loadingThread != null) {

            g.setColor(getBackground());
            g.fillRect(0, 0, size().width, size().height);
            g.setColor(Color.black);
            Dimension dms = size();
            // Example: width 300 and text width 100 give x = 100; the baseline sits at half the
            // height.
            g.drawString(m_msg, ((dms.width - getFontMetrics(getFont()).stringWidth(m_msg)) >>> 1), dms.height >>> 1);
        } else {
            super.paint(g);
        }
    }

}
