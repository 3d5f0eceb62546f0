/*
 * A scrollable list made of an EdugenList inside a clipping panel, moved by two AWT scrollbars.
 * Scrolling works by shifting the list to negative coordinates within the clip panel; scrollbar
 * values count steps of one "W" width horizontally and one line height vertically, both recomputed
 * when the font changes. refresh recomputes the content size, which scrollbars show, their ranges
 * and the bounds of the list and clip panel, and it runs after each resize, font change, media
 * load and item add or delete. Most other list methods delegate straight to the inner list.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Scrollbar;
import java.io.DataInputStream;
import java.util.StringTokenizer;

public class EdugenScrollList extends Panel implements iEdugenControl {

    /**
     * Pixels by which the list is shifted up and left inside the clip panel, added to any scroll
     * offset.
     */
    private static final int sCustomListOffset = zUtil.sysIsMacOS() ? 1 : 2;

    protected EdugenList m_list = null;
    protected Panel m_listPanel = new Panel();

    protected Scrollbar m_vScrollBar = new Scrollbar(Scrollbar.VERTICAL);
    protected Scrollbar m_hScrollBar = new Scrollbar(Scrollbar.HORIZONTAL);

    /**
     * Current scroll position in pixels; the scrollbars hold it divided by the step.
     */
    protected Point m_offset = new Point(0, 0);

    protected int m_scrollBarWidth = 14;
    protected int m_hScrollStep = 5;
    protected int m_vScrollStep = 5;

    public EdugenScrollList() throws Exception {

        setLayout(null);

        add(m_vScrollBar);
        add(m_hScrollBar);
        m_list = new EdugenList();
        m_list.disable(); // just to disable processing event, but not ableing
        m_list.move(-sCustomListOffset, -sCustomListOffset);
        m_listPanel.setLayout(null);
        m_listPanel.add(m_list);
        add(m_listPanel);

        //std font 
        m_hScrollStep = getFontMetrics(m_list.getFont()).stringWidth("W");
        // Example: a font 17 pixels high gives a vertical step of 16 on macOS and 17 elsewhere.
        m_vScrollStep = getFontMetrics(m_list.getFont()).getHeight() + (zUtil.sysIsMacOS() ? -1 : 0);
    }

    /**
     * Afterwards the list, clip panel and scrollbars are null, so a later call that uses them
     * throws NullPointerException.
     */
    public void clearMemory() {
        if (m_listPanel != null) {
            m_listPanel.removeAll();
        }
        removeAll();
        m_list = null;
        m_listPanel = null;
        m_vScrollBar = null;
        m_hScrollBar = null;
    }


    public void setListMsg(String initListMsg) {

        m_list.setListMsg(initListMsg);
    }

    public void createFromStream(DataInputStream is) throws Exception {

        StringTokenizer st = new StringTokenizer(is.readUTF(), ",");
        int xc = Integer.parseInt(st.nextToken());
        int yc = Integer.parseInt(st.nextToken());
        int wd = Integer.parseInt(st.nextToken());
        int ht = Integer.parseInt(st.nextToken());

        reshape(xc, yc, wd, ht);

        // Stream order: "x,y,width,height", the list message, then "name,style,size" for the font.
        m_list.setListMsg(is.readUTF());

        //font
        st = new StringTokenizer(is.readUTF(), ",");
        String fname = st.nextToken();
        String fstyle = st.nextToken();
        String fszie = st.nextToken();
        // Any style other than "plain" or "bold" becomes italic.
        setFont(new Font(fname,
                ("plain".equals(fstyle)) ? Font.PLAIN :
                ("bold".equals(fstyle)) ? Font.BOLD : Font.ITALIC,
                Integer.parseInt(fszie)));
    }

    /**
     * Items are loaded first so refresh sizes the scrollbars for the new content.
     */
    public void initMedia(iDataManager dmgr) {

        m_list.initMedia(dmgr);
        refresh();
    }

    public void setId(int id) {

        m_list.setId(id);
    }

    public int getId() {

        return m_list.getId();
    }

    public boolean isEmpty() {

        return m_list.isEmpty();
    }

    /**
     * Takes effect on the next refresh, not at once.
     */
    public void SetScrollBarWidth(int scrollBarWidth) {

        m_scrollBarWidth = scrollBarWidth;
    }

    public int getSelectedIndex() {

        return m_list.getSelectedIndex();
    }

    public String getSelectedItem() {

        return m_list.getSelectedItem();
    }

    public void clear() {

        m_list.clear();
    }

    /**
     * Overridden so every resize recomputes the scrollbars and clip area.
     */
    public void reshape(int xc, int yc, int wd, int ht) {

        super.reshape(xc, yc, wd, ht);
        refresh();
    }

    /**
     * Only the inner list is disabled; the scrollbars stay active.
     */
    public void disable() {

        m_list.disable();
    }

    public void enable() {

        m_list.enable();
    }

    public boolean handleEvent(Event e) {

        if (e.target == m_vScrollBar) {

            // The scrollbar value counts steps; example: value 3 with a 16-pixel step moves the
            // list up 48 pixels plus the fixed offset.
            m_offset.y = m_vScrollBar.getValue() * m_vScrollStep;
            m_list.move(-m_offset.x - sCustomListOffset, -m_offset.y - sCustomListOffset);
            return true;
        }

        if (e.target == m_hScrollBar) {

            m_offset.x = m_hScrollBar.getValue() * m_hScrollStep;
            m_list.move(-m_offset.x - sCustomListOffset, -m_offset.y - sCustomListOffset);
            return true;
        }
        return super.handleEvent(e);
    }

    public void addItem(String item) {

        m_list.addItem(item);
        refresh();
    }

    public void addItem(String item, int index) {

        m_list.addItem(item, index);
        refresh();
    }

    public void delItem(int index) {

        m_list.delItem(index);
        refresh();
    }

    public int[] getSelectedIndexes() {

        return m_list.getSelectedIndexes();
    }

    public void select(int index) {

        m_list.select(index);
    }

    public int countItems() {

        return m_list.countItems();
    }

    public String getItem(int index) {

        return m_list.getItem(index);
    }

    /**
     * Content size is the widest item text plus one horizontal step by one line per item plus half
     * a line; example: 3 items 16 high, widest 80, step 10 gives 90 by 56.
     */
    public Dimension preferredSize() {

        int nItems = m_list.countItems();
        FontMetrics fm = getFontMetrics(m_list.getFont());
        int ht = fm.getHeight();

        Dimension dm = new Dimension(0, 0);
        for (int i = 0; i < nItems; i++) {

            String item = m_list.getItem(i);
            int wd = fm.stringWidth(item);
            if (wd > dm.width) {

                dm.width = wd;
            }

            dm.height += ht;
        }

        dm.width += m_hScrollStep;
        dm.height += (ht >>> 1);
        return dm;
    }

    /**
     * Uses the list, both scrollbars and the clip panel, so it cannot run after clearMemory.
     */
    protected void refresh() {

        Dimension panelSize = size();
        Dimension clientSize = new Dimension(panelSize);
        Dimension contentSize = preferredSize();

        // Each scrollbar takes m_scrollBarWidth - 2 pixels, and adding one may make the other
        // needed; example: a 200x100 panel, width 14, content 250x95: the horizontal bar cuts
        // client height to 88, then 95 > 88 adds the vertical bar, leaving a 188x88 client.
        if (contentSize.width > clientSize.width) {

            // if horizontal scrollbar is needed, height of client is decreased
            clientSize.height -= m_scrollBarWidth - 2;
            if (contentSize.height > clientSize.height) {

                clientSize.width -= m_scrollBarWidth - 2;
            }

        } else if (contentSize.height > clientSize.height) {

            // if vertical scrollbar is needed, width of client is decreased
            clientSize.width -= m_scrollBarWidth - 2;
            if (contentSize.width > clientSize.width) {

                clientSize.height -= m_scrollBarWidth - 2;
            }
        }

        // Content is padded up to the client size, so equality below means that axis needs no
        // scrolling.
        if (contentSize.width < clientSize.width) {

            contentSize.width = clientSize.width;
        }

        if (contentSize.height < clientSize.height) {

            contentSize.height = clientSize.height;
        }

        if (contentSize.width == clientSize.width) {

            m_hScrollBar.hide();
            m_vScrollBar.reshape(panelSize.width - m_scrollBarWidth, 0, m_scrollBarWidth, panelSize.height);
        } else {

            m_hScrollBar.show();
            m_vScrollBar.reshape(panelSize.width - m_scrollBarWidth, 0, m_scrollBarWidth, panelSize.height - m_scrollBarWidth);
        }

        if (contentSize.height == clientSize.height) {

            m_vScrollBar.hide();
            m_hScrollBar.reshape(0, panelSize.height - m_scrollBarWidth, panelSize.width, m_scrollBarWidth);
        } else {

            m_vScrollBar.show();
            m_hScrollBar.reshape(0, panelSize.height - m_scrollBarWidth, panelSize.width - m_scrollBarWidth, m_scrollBarWidth);
        }

        // Correction for hScroll step, we need to avoid the scrolling
        // of the last column
        // The statements below is like mapping to the int value
        int maxX = ((contentSize.width - clientSize.width) / m_hScrollStep + 1) * m_hScrollStep;
        // With the cap computed above, example: content 250, client 188, step 10 gives (62 / 10 +
        // 1) * 10 = 70 pixels; with no overflow the cap is one step.
        if (maxX < m_offset.x) {

            m_offset.x = maxX;
        }

        int maxY = ((contentSize.height - clientSize.height) / m_vScrollStep + 1) * m_vScrollStep;
        if (maxY < m_offset.y) {

            m_offset.y = maxY;
        }

        // The maximum counts steps and the visible amount is 1; with maxX 70 and step 10 the
        // values run 0 to 7, reaching exactly 70 pixels.
        m_hScrollBar.setValues(m_offset.x / m_hScrollStep, 1, 0, maxX / m_hScrollStep + 1);
        m_vScrollBar.setValues(m_offset.y / m_vScrollStep, 1, 0, maxY / m_vScrollStep + 1);

        // The list is sized beyond the padded content by twice the fixed offset plus 50 pixels, so
        // it is larger than the clip area.
        m_list.reshape(
                -m_offset.x - sCustomListOffset,
                -m_offset.y - sCustomListOffset,
                contentSize.width + (sCustomListOffset << 1) + 50,
                contentSize.height + (sCustomListOffset << 1) + 50);

        // The one-pixel inset keeps the border drawn in paint visible around the clip area.
        m_listPanel.reshape(1, 1, clientSize.width - 2, clientSize.height - 2);
    }

    /**
     * The given colour goes to the list; the panel itself stays light grey behind the scrollbars.
     */
    public void setBackground(Color color) {

        m_list.setBackground(color);
        super.setBackground(Color.lightGray);
    }

    public void paint(Graphics g) {

        g.setColor(java.awt.Color.black);
        Dimension ds = size();
        g.drawRect(0, 0, ds.width - 1, ds.height - 1);

        super.paint(g);
    }

    /**
     * The font goes to the inner list; the steps are recomputed from it and refresh lays the
     * control out again.
     */
    public synchronized void setFont(Font font) {

        m_list.setFont(font);
        m_hScrollStep = getFontMetrics(font).stringWidth("W");
        m_vScrollStep = getFontMetrics(font).getHeight() + (zUtil.sysIsMacOS() ? -1 : 0);
        refresh();
    }

    public void setMultipleSelections(boolean multiple) {

        m_list.setMultipleSelections(multiple);
    }

    public void deselect(int index) {

        m_list.deselect(index);
    }
}
