package com.quanerio.edugen.client.treectrl;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Draws tree items and answers layout and hit questions for the control.
 */
public interface iTreeItemAssistant
{
    // Return the left edge of the given item.
    public int getItemLeftEdge( TreeItem item );

    // Restore the area covered by the tooltip window.
    public void hideTooltip(Graphics gr, Image imgTmp);

    // Draws a specific item.
    // itemTop - item vertical position to start drawing from, in pixels.
    // itemState -item drawing state:
    //  1 - normal state
    //  2 - selected
    //  3 - hovered
    // item - item to draw
    public void drawItem(TreeItem item, Graphics graphics, int itemTop, byte itemState);

    // Set the horizontal scroll shift in pixels.
    void setScrlShift(int scrlShift);

    // Indicate whether the mouse cursor inside item icon.
    boolean mouseInsideImage(int x, int y, TreeItem item);

    // Set object's state to start drawing new tree.
    void beginDraw();

    // Draw highest folder names in bold font.
    void setBoldTopFolders(boolean bold);

    /**
     * Width of the icon, gap and name, in pixels.
     */
    int getItemWidth(TreeItem item);

    // Set tree look.
    void setTreeLook(TreeLook look) throws Exception;

    // Return item height in pixels.
    int getItemHeight();

    /**
     * Size of the paint area, used for wrapping and tooltip width.
     */
    public void setPaintSize(int wdt_possible, int hgh_possible);

    /**
     * Set true by drawing a hovered item whose text does not fit.
     */
    public boolean needTooltip();

    // Draw tooltip window string.
    public void drawTooltip(Graphics gr);

    /**
     * Tests only the x range of the item's icon and text.
     */
    public boolean mouseInsideItem(int px, int py, TreeItem item);

    /**
     * Width of one character in the tree font.
     */
    public int getLetterWidth(int ch);
}
