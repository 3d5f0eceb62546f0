package com.quanerio.edugen.client.treectrl;

import com.quanerio.edugen.common.TreeItemFlags;
import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * <code>TreeItemAssistant</code> draws <code>TreeItem</code> in the
 * TreeCtrl window according to item parameters and using predifined
 * internal parameters.
 * <br>This class has all physical appearence, requirements and
 * properties of the tree items such as item height, icon size,
 * fonts, colors etc.
 *
 * @see TreeFolder
 * @see TreeItem
 */
public class TreeItemAssistant
    implements iTreeItemAssistant, TreeItemFlags
{
    /**
     * Normal font object.
     */
    protected Font m_font = null;

    /**
     * Font object for tooltip window.
     */
    protected Font m_tooltipFont = null;

    /**
     * Bolded font for scpecific item.
     */
    protected Font m_boldFont = null;

    /**
     * Font metrics description for the font object.
     */
    protected FontMetrics m_fontMetrics = null;

    /**
     * Value for maximum ascent size for the font.
     */
    protected int m_maxFontAscent = 0;

    /**
     * Value for maximum descent size for the font.
     */
    protected int m_maxFontDescent = 0;

    /**
     * Font height
     */
    protected int m_fontHeight = 0;

    /**
     * Image object which is used as item's icon pattern.
     */
    protected Image m_icons = null;

    /**
     * Icon's width and height.
     */
    protected Dimension m_iconDim = null;

    /**
     * Indicate whether logical connection lines should be drawn.
     */
    protected boolean m_drawConnectors = true;

    /**
     * Y-position for vertical line.
     */
    protected int m_connectVertTop = 0;

    /**
     * Y-position for vertical line.
     */
    protected int m_connectVertBottom = 0;

    /**
     * X-position for hierarchical connection line.
     */
    protected int m_connectLeft = 0;

    /**
     * X-position for the icon.
     */
    protected int m_iconLeft = 0;

    /**
     * X-position for checkbox.
     */
    protected int m_checkboxLeft = 0;

    /**
     * X-position for text, it depends on icons width.
     */
    protected int m_textLeft = 0;

    /**
     * Clipping rectangle.
     */
    protected Rectangle m_clipRect = null;

    /**
     * Width of the painting area.
     */
    protected int m_paintWidth = 0;

    /**
     * Height of the painting area.
     */
    protected int m_paintHeight = 0;

    /**
     * Y-position for the top of the current tree item.
     */
    protected int m_itemTop = 0;

    /**
     * Current item's height.
     */
    protected int m_itemHeight = 0;

    /**
     * Scroll shift for X-axis.
     */
    protected int m_scrlShift = 0;

    /**
     * Pointer to the parent folder.
     */
    protected TreeFolder m_curParent = null;

    /**
     * Pointer to the current drawing item.
     */
    protected TreeItem m_curItem = null;

    /**
     * State of the drawing item.
     * <br><i>1</i> - normal state.
     * <br>2 - selected state.
     * <br>3 - mouse hover state.
     */
    protected byte m_itemState = 1;

    /**
     * Graphics context the current item is drawn into.
     */
    protected Graphics m_graphics = null;

    /**
     * Color to draw normal items.
     */
    protected Color m_normalTextColor = null;

    /**
     * Color to draw visited items.
     */
    protected Color m_visitedTextColor = null;

    /**
     * Color to draw selected item.
     */
    protected Color m_selectTextColor = null;

    /**
     * Color fore selected item's background.
     */
    protected Color m_selectBackColor = null;

    /**
     * Color to draw hovered item.
     */
    protected Color m_highLightedColor = null;

    /**
     * Color for tooltip text.
     */
    protected Color m_tootipTextColor = null;
    

    /**
     * Buffer for keeping text words.
     */
    protected StringBuffer m_textBuffer1 = new StringBuffer(64);


    /**
     * Buffer for contructing text lines.
     */
    protected StringBuffer m_textBuffer2 = new StringBuffer(64);

    /**
     * Char array using for making text lines.
     */
    protected char[] m_charArray = new char[64];


    /**
     * Current number of formated text lines.
     */
    protected int m_linesNumber = 0;

    /**
     * Vector of text lines.
     */
    protected Vector m_textLines = new Vector(10, 10);

    /**
     * Flag indicating whether tooltip is needed.
     */
    protected boolean m_needTooltip = false;

    /**
     * Top coordinate of the tooltip window.
     */
    protected int m_tooltipTop = 0;

    /**
     * Height of tooltip window.
     */
    protected int m_tooltipHeight = 0;

    /**
     * Text for display as tooltip window content.
     */
    protected String m_tooltipText = null;

    /**
     * Backgroun color of tooltip window.
     */
    protected Color m_tooltipColor = null;

    /**
     * Number of pixels for branch offset.
     */
    protected int m_branchStep = 20;

    /**
     * Indicates that highest level folders should be bolded in the window.
     */
    protected boolean m_boldTopFolders = false;

    /**
     * Table of the different colors which can be used to draw
     * item's text.
     * @see TreeItem#setVColorIdx
     * @see TreeItem#setColorIdx
     */
    protected static Color[] m_colorTable = null;

    /**
     * @return Table of the different colors.
     */
    public static final Color[] getColorTable()
    {
        // The table is static, so every assistant shares the one most recently passed to
        // setTreeLook.
        return m_colorTable;
    }

    /**
     * Fixed width for the opener box for folders.
     */
    final static int FOLDER_SWITCHER_SIZE = 9;

    /**
     * Fixed width for the checkbox for interactive items.
     */
    final static int CHECKBOX_SIZE = 9;

    /**
     * Fixed width for branching tab.
     */
    final static int BRANCH_STEP = 20;

    /**
     * Small shift from left border of the paint area.
     */
    final static int TREE_OFFSET = 3;

    /**
     * Also used as the gap between the checkbox and the text, and added to the icon width in
     * getItemWidth.
     */
    final static int GAP_BETWEEN_ICON_AND_TEXT = 5;

    /**
     * Length of the horizontal connector line before the icon.
     */
    final static int CONNECTOR_HOR = 12;

    /**
     * Constructor.
     */
    public TreeItemAssistant()
    {
    }

    /**
     * @return left edge of the given item.
     * @param item Item for specifying left edge.
     * @see TreeFolder#getDeep
     */
    public int getItemLeftEdge( TreeItem item )
    {
        // Indent grows by m_branchStep per parent depth and moves left with the horizontal scroll.
        // Example: depth 2, step 20, shift 5 gives 3 - 5 + 40 = 38. The parent must be a
        // TreeFolder, or the cast fails.
        return TREE_OFFSET - m_scrlShift + ((TreeFolder)item.getParent())
            .getDeep() * m_branchStep;
    }

    /**
     * Removes tooltip window area.
     * @param graphics A graphics context to work with.
     * @param wndContents An image having an off screen copy of
     * the window.
     */
    public void hideTooltip(Graphics graphics, Image wndContents)
    {
        // Copies the same rectangle from the off-screen image back to the window, one pixel taller
        // than the tooltip so its bottom row is covered too.
        zUtil.drawImage(graphics, wndContents,
            0, m_tooltipTop,
            m_paintWidth, m_tooltipTop + m_tooltipHeight + 1,
            0, m_tooltipTop, m_paintWidth,
            m_tooltipTop + m_tooltipHeight + 1);
    }

    // Draws the given item into the given Graphics instance.
    public synchronized void drawItem(
        TreeItem item,
        Graphics graphics,
        int itemTop, byte itemState)
    {
        // Only computed when the parent changes; otherwise the offsets from the previous item of
        // the same folder are reused.
        int itemLeft = 0;

        // The current item, graphics and state are kept in fields that drawConnectors, drawText
        // and drawIcon read, which is why the method is synchronized.
        m_graphics = graphics;
        m_itemTop = itemTop;
        m_curItem = item;
        m_itemState = itemState;

        // Set the proper font for current item.
        if ( m_boldTopFolders == true )
        {
            // Bold applies only to folders whose parent has depth 0.
            if ( ((TreeFolder)item.getParent()).getDeep() == 0 &&
                item instanceof TreeFolder )
            {
                m_graphics.setFont(m_boldFont);
            }
            else
            {
                m_graphics.setFont(m_font);
            }
        }
        else
        {
            m_graphics.setFont(m_font);
        }

        // If the folder is changed.
        if (m_curParent != item.getParent())
        {
            // Start new folder, so we calculate all shifts for
            // subitems.
            itemLeft = getItemLeftEdge( item );
            // With connectors the icon sits CONNECTOR_HOR pixels right of the connector line;
            // without them m_connectLeft keeps its old value but is not read.
            if (m_drawConnectors )
            {
                m_connectLeft = itemLeft;
                m_iconLeft = m_connectLeft + CONNECTOR_HOR;
            }
            else
            {
                m_iconLeft = itemLeft;
            }

            // The checkbox position is computed here, but this class never draws a checkbox. All
            // siblings share this layout, taken from the first item drawn in the folder.
            if ( m_curItem.getInteractive() )
            {
                m_checkboxLeft = m_iconLeft + m_iconDim.width +
                    GAP_BETWEEN_ICON_AND_TEXT;
                m_textLeft = m_checkboxLeft + CHECKBOX_SIZE +
                    GAP_BETWEEN_ICON_AND_TEXT;
            }
            else
                m_textLeft = m_iconLeft + ( m_curItem.getIcnIndex() >= 0 ?
                m_iconDim.width : 0 ) + GAP_BETWEEN_ICON_AND_TEXT;

            // The current item parent becomes current parent.
            m_curParent = (TreeFolder)item.getParent();
        }

        // Draws the tree structure for all items.
        if (m_drawConnectors)
        {
            // Connectors are drawn before the text and the icon, so those paint over the dotted
            // lines.
            drawConnectors();
        }

        // Draws the item's text.
        drawText();

        // Draws the item's icon or its text replacement.
        drawIcon();
    }

    // Gets the first word in the text string.
    int getWord(String text, int fromIdx, StringBuffer word)
    {
    // Returns the index of the blank that ends the word, or -1 when the word runs to the end of
    // text. Blanks are spaces and tabs (9). Empty text returns 0 with an empty word, and
    // formatText stops on that empty word.
    int idx = fromIdx;

        word.setLength(0);
        if (text.length() == 0)
            return 0;

        // Leading blanks are skipped because a blank only ends a word once the word has
        // characters.
        while (idx < text.length())
        {
            if (text.charAt(idx) != ' ' && text.charAt(idx) != 9)
                word.append(text.charAt(idx));
            else if (word.length() > 0)
                return idx;
            idx++;
        }
        return -1;
    }

    public void setScrlShift(int value)
    {
        m_scrlShift = value;
    }

    // Draws icon for the current vector item.
    void drawIcon()
    {
        int iconImageLeft = 0;
        int iconRight = 0;
        int iconTop = 0;

        if (m_icons != null)
        {
            if (m_curItem.getIcnIndex() >= 0)
            {
                // Draw icons.
                iconImageLeft = m_curItem.getIcnIndex() * m_iconDim.width;
                iconRight = iconImageLeft + m_iconDim.width;
                // Centers the icon vertically; the abs makes an icon taller than the item shift
                // down instead of up.
                iconTop = m_itemTop + Math.abs((m_itemHeight -
                    m_iconDim.height) / 2);
                // Icons sit side by side in one strip, so index n is cut from x = n * icon width.
                // Example: index 3, width 16 gives source x 48 to 64.
                zUtil.drawImage(m_graphics, m_icons, m_iconLeft, iconTop,
                    m_iconLeft + m_iconDim.width, iconTop + m_iconDim.height,
                    iconImageLeft, 0, iconRight, m_iconDim.height);
            }
        }
        else
        {
        String strSwitch;

            if( m_curItem instanceof TreeFolder )
                if( ( ( TreeFolder )m_curItem ).getOpen() )
                    strSwitch = "--";
                else
                    strSwitch = "+-";
            else
                strSwitch = " -";

            // Without an icon image, a text marker is drawn on the same baseline as the item text.
            iconTop = m_itemTop + ( m_itemHeight + m_fontHeight ) / 2 - 
                m_maxFontDescent;
            m_graphics.setColor(m_normalTextColor);
            m_graphics.drawString(strSwitch, m_iconLeft, iconTop);
        }
    }

    // Indicate whether the mouse cursor inside item icon.
    public boolean mouseInsideImage( int x, int y, TreeItem item )
    {
    int left = getItemLeftEdge( item );
    int right = left + m_iconDim.width;

        // Only the x range is tested, from the item's left edge to one icon width past it; the y
        // position is ignored.
        if ( x >= left && x <= right )
            return true;

        return false;
    }

    /**
     * Set object's state to start drawing new tree.
     */
    public void beginDraw()
    {
        // Reset the current parent, so the item offsets are
        // recalculated for the first drawn item.
        m_curParent = null;
    }

    /**
     * Set/unset high level folder's name boldness.
     * @param value <i>true</i> to set boldness, <i>false</i> - otherwise.
     */
    public void setBoldTopFolders(boolean value)
    {
        m_boldTopFolders = value;
        // The bold font is only built if a font already exists, so this must be called after
        // setTreeLook or m_boldFont stays null.
        if(m_boldTopFolders && (m_font != null) )
            m_boldFont = new Font(m_font.getName(), Font.BOLD, m_font.getSize());
    }

    /**
     * @return Item's name pixel width for the given item.
     * @param item An item to use.
     */
    public int getItemWidth(TreeItem item)
    {
    int width;

        // Icon width is always counted, even for items drawn without an icon.
        width = m_iconDim.width + GAP_BETWEEN_ICON_AND_TEXT + 
            m_fontMetrics.stringWidth(item.getName());

        return width;
    }

    /**
     * Sets tree's look.
     * @throws Exception with error message if any.
     */
    public void setTreeLook( TreeLook look ) throws Exception
    {
        // Create font object.
        if ((m_font = look.m_font) == null)
            throw new Exception("TreeItemAssistant constructor: null font.");

        // Metrics come from the look, not from the font, so they must describe m_font for widths
        // and baselines to match.
        if ((m_fontMetrics = look.m_fontMetrics) == null)
            throw new Exception("TreeItemAssistant constructor: null font " +
                "metrics.");

        // Initialize font metrics values.
        m_maxFontAscent = m_fontMetrics.getMaxAscent();
        m_maxFontDescent = m_fontMetrics.getMaxDescent();
        m_fontHeight = m_fontMetrics.getHeight();

        m_icons = look.m_image;
        if ((m_iconDim = look.m_iconDim) == null)
            throw new Exception("TreeItemAssistant constructor: " +
                "null icons dimension.");

        // Only zero is rejected; a negative height passes.
        if ((m_itemHeight = look.m_itemHeight) == 0)
            throw new Exception("TreeItemAssistant constructor: undefined item " +
                "height.");

        // Decide here if we want to allow the lines to be drawn.
        m_drawConnectors = look.m_drawConnectors;

        // Odd icon heights make the top half one pixel longer. Example: height 15 gives 8 and 7.
        m_connectVertTop = ( m_iconDim.height / 2 ) + 1;
        m_connectVertBottom = ( m_iconDim.height / 2 );

        // Get drawing text color.
        if (( m_normalTextColor = look.m_normalTextColor ) == null)
            m_normalTextColor = Color.black;
        // Get drawing text color of visited items.
        if ((m_visitedTextColor = look.m_visitedTextColor) == null)
            m_visitedTextColor = m_normalTextColor;
        // Get color to draw selected item.
        if ((m_selectTextColor = look.m_selectTextColor) == null)
            m_selectTextColor = Color.white;
        if ((m_selectBackColor = look.m_selectBackColor) == null)
            m_selectBackColor = Color.blue;
        // Get color to draw hovered item.
        if ((m_highLightedColor = look.m_highLightedColor) == null)
            m_highLightedColor = Color.red;
        // Get tooltip window text color.
        if ((m_tootipTextColor = look.m_tootipTextColor) == null)
            m_tootipTextColor = Color.black;
        // Get background color for tooltip window.
        if ((m_tooltipColor = look.m_tootipBackColor) == null)
            m_tooltipColor = Color.gray;

        // Initialize the vector of possible text lines.
        if (m_textLines.isEmpty() == true)
        {
            // Fills the vector up to its capacity of 10 with reusable line buffers, once only.
            for (int idx = 0; idx < m_textLines.capacity(); idx++)
                m_textLines.addElement(new StringBuffer(64));
        }

        // Tooltip font coinsides with regular font.
        m_tooltipFont = m_font;
        m_branchStep = look.m_branchStep;
        m_colorTable = look.m_colorTable;
    }

    /**
     * @return Items height in pixels.
     */
    public int getItemHeight()
    {
        return m_itemHeight;
    }

    /**
     * Set painting size.
     * @param width Width of the painting area.
     * @param height Height of the painting area.
     */
    public void setPaintSize(int width, int height)
    {
        m_paintWidth = width;
        m_paintHeight = height;
    }

    /**
     * @return <i>true</i> if tooltip should be draw,
     * <i>false</i> - otherwise.
     */
    public boolean needTooltip()
    {
        return m_needTooltip;
    }

    /**
     * Draws a tooltip window.
     */
    public void drawTooltip(Graphics graphics)
    {
    StringBuffer textLine;
    int lineHeight = 0;
    int baseLine = 0;

        // Set tooltip text font.
        graphics.setFont(m_tooltipFont);
        // Parse tooltip text, try to fill window with it.
        formatText(m_tooltipText);
        // Nothing is drawn when the text had no words.
        if (m_linesNumber == 0)
            return;

        // Define line height and whole window height by all lines
        // it contains.
        lineHeight = graphics.getFontMetrics().getHeight();
        // m_tooltipTop still holds the hovered item's top, set in drawText, on entry.
        m_tooltipHeight = m_linesNumber * lineHeight;

        // Draw background tooltip window.
        graphics.setColor(m_tooltipColor);

        // The tooltip goes above the item; if that would cross y = 0 it goes below the item
        // instead. The top is changed in place, so hideTooltip must use the value set here.
        if (m_tooltipTop - m_tooltipHeight < 0)
            m_tooltipTop += m_itemHeight;
        else
            m_tooltipTop -= m_tooltipHeight;

        graphics.fillRect(0, m_tooltipTop, m_paintWidth, m_tooltipHeight);

        // Draw the window contents.
        if (m_tootipTextColor == null)
            graphics.setColor(Color.black);
        else
            graphics.setColor(m_tootipTextColor);

    // Calculate base line for the first string to be drawn on.
        baseLine = m_tooltipTop + lineHeight - graphics.getFontMetrics()
            .getMaxDescent();
        // Each line is copied into m_charArray before drawing; formatText sizes it to hold every line.
        for (int lineIdx = 0; lineIdx < m_linesNumber; lineIdx++)
        {
            textLine = (StringBuffer)m_textLines.elementAt(lineIdx);
            textLine.getChars(0, textLine.length(), m_charArray, 0);
            graphics.drawChars(m_charArray, 0, textLine.length(), 2,
                baseLine);
            baseLine += lineHeight;
        }
    }

    /**
     * Detects whether the mouse cursor inside item's text.
     * @param x X-coordinate of the mouse cursor.
     * @param y Y-coordinate of the mouse cursor.
     * @param item Item the is trying to be enclosed.
     * @return <i>true</i> if mouse cursor inside the item,
     * <i>false</i> - otherwise.
     */
    public boolean mouseInsideItem(int x, int y, TreeItem item)
    {
    int itemLeft = getItemLeftEdge(item);
    int itemRight = itemLeft + getItemWidth(item);

        // Only the x range is tested; the y position is ignored.
        if ((x >= itemLeft) && (x <= itemRight))
            return true;

        return false;
    }

    /**
     * @return Width of the current letter.
     * @see FontMetrics#charWidth
     */
    public int getLetterWidth(int letter)
    {
        return m_fontMetrics.charWidth(letter);
    }

    void drawConnectors()
    {
    int centerY = 0;
    int centerX = 0;

        // Draw the connecting lines.
        if (!(m_curItem instanceof TreeFolder))
        {
            // Middle of the item vertically.
            centerY = m_itemTop + (m_itemHeight / 2);
            // Item begins from the left.
            centerX = m_connectLeft;
            // Draw horizontal dotted line to the item's icon.
            for (int idx = 0; idx < CONNECTOR_HOR / 2; idx ++)
            {
                // Draw dark point.
                m_graphics.setColor(Color.darkGray);
                // Each step draws a dark pixel and then a white one, giving a dotted line. Six
                // steps cover the 12 pixels of CONNECTOR_HOR.
                m_graphics.drawLine(centerX, centerY, centerX + 1, 
                    centerY);

                // Draw white point.
                m_graphics.setColor(Color.white);
                m_graphics.drawLine(centerX + 1, centerY, centerX + 2, 
                    centerY);

                // Shift to the next point.
                centerX += 2;
            }

            // Item begins from the left.
            centerX = m_connectLeft;
            // Item begins from the top.
            centerY = m_itemTop;
            // Draw vertical dotted line crossing all lines as parent folder.
            for (int idx = 0; idx < m_itemHeight; idx++)
            {
                // Draw dark point.
                m_graphics.setColor(Color.darkGray);
                // Each step moves 2 pixels over m_itemHeight steps, so the line runs twice the
                // item height, past the item's bottom.
                m_graphics.drawLine(centerX, centerY, centerX, centerY + 1);
                // Draw white point.
                m_graphics.setColor(Color.white);
                m_graphics.drawLine(centerX, centerY + 1, centerX,
                    centerY + 2);
                // Shift to the next point.
                centerY += 2;
            }

        }
        else
        {
            // Center the folder switcher square through item's heiht.
            centerX = m_connectLeft - FOLDER_SWITCHER_SIZE / 2;
            // The box is centered on m_connectLeft. Example: item height 20 gives centerY = top +
            // 5.
            centerY = m_itemTop + (m_itemHeight - FOLDER_SWITCHER_SIZE) / 2;

            // Begin drawing folders opener.
            // Draw rectangle.
            m_graphics.setColor(Color.darkGray);
            m_graphics.drawLine(centerX, centerY, centerX +
                FOLDER_SWITCHER_SIZE, centerY);
            m_graphics.drawLine(centerX + FOLDER_SWITCHER_SIZE, centerY,
                centerX + FOLDER_SWITCHER_SIZE, centerY + FOLDER_SWITCHER_SIZE);
            m_graphics.drawLine(centerX, centerY + FOLDER_SWITCHER_SIZE,
                centerX + FOLDER_SWITCHER_SIZE,
                centerY + FOLDER_SWITCHER_SIZE);
            // drawLine includes both ends, so the box spans 10 pixels, FOLDER_SWITCHER_SIZE + 1.
            m_graphics.drawLine(centerX, centerY, centerX,
                centerY + FOLDER_SWITCHER_SIZE);

            // Draw horizontal cross.
            centerY = m_itemTop + (m_itemHeight / 2);
            // This stroke keeps a 2-pixel margin inside the box.
            m_graphics.drawLine(centerX + 2, centerY,
                centerX + FOLDER_SWITCHER_SIZE - 2, centerY);

            // If folder is not open - draw vertical cross.
            if (((TreeFolder)m_curItem).getOpen() == false)
                m_graphics.drawLine(m_connectLeft, centerY - 6,
                    m_connectLeft, centerY - 6 + FOLDER_SWITCHER_SIZE - 2);
        }

        // Draws all lines from parent folders as they
        // lie under current item.
        // Save current parent node as we do not want to
        // modify the parent item!
        TreeItem parent = (TreeFolder)( m_curItem.getParent() );
        // Walks up the ancestors. Each one that is not the last child of its own parent keeps a
        // vertical line at its indent level running through this row.
        centerX = m_connectLeft;

        // Draw as long as parent exists.
        while( parent != null )
        {
            // The root has no parent and gets no column.
            if( parent.getParent() != null )
            {
                // Shift x-coordinate in order to draw parent's lines.
                centerX -= m_branchStep;

                // If this parent is not last item of its parent.
                if( ( (TreeFolder)parent.getParent() ).getLastItem() != parent )
                {
                    centerY = m_itemTop;
                    // Draw all vertical lines.
                    for(int idx=0; idx < m_itemHeight; idx++)
                    {
                        // Draw line.
                        m_graphics.setColor(Color.darkGray);
                        // Draw first dirty point.
                        m_graphics.drawLine(centerX, centerY, centerX,
                            centerY + 1);
                        // Draw second - white point.
                        m_graphics.setColor(Color.white);

                        m_graphics.drawLine(centerX, centerY + 1, centerX,
                           centerY + 2);
                        // Shift vertical connector.
                        centerY += 2;
                    }
                }
            }

            // Go up to the next parent.
            parent = (TreeFolder)parent.getParent();
        }
    }

    // Draws a text for the current vector item.
    void drawText()
    {
    // xText is the text width in the current font, and it is also the width of the selection fill.
    int xText = m_graphics.getFontMetrics().stringWidth(m_curItem.getName());
    // Puts the text baseline so the font height is centered in the item.
    int yText = m_itemTop + (m_itemHeight + m_fontHeight) / 2 - m_maxFontDescent;
    int colorIdx;

        // Selected item.
        if (m_itemState == 2)
        {
            // Fill background for selected items.
            m_graphics.setColor(m_selectBackColor);
            // Only the text area is filled, not the icon.
            m_graphics.fillRect(m_textLeft, yText - m_maxFontAscent, xText,
                m_fontHeight);
            m_graphics.setColor(m_selectTextColor);
        }
        // Check if mouse cursor hovered this item.
        else if (m_itemState == 3)
        {
            // A tooltip is needed when the text doesn't fit into the
            // paint area.
            if ((xText + m_textLeft <= m_paintWidth) && (m_textLeft >= 0))
                m_needTooltip = false;
            else
            {
                // Only the hovered item sets the tooltip, and it stays set until another hover
                // fits.
                m_needTooltip = true;
                m_tooltipTop = m_itemTop;
                m_tooltipText = m_curItem.getName();
            }

            m_graphics.setColor(m_highLightedColor);
        }
        else if (m_curItem.isVisited() == false)
        {
            // Set not visited item's text drawing color.
            colorIdx = m_curItem.getColorIdx();
            // Color indexes come from the item and are not range-checked against the table size.
            if (m_colorTable != null && colorIdx >= 0)
                m_graphics.setColor(m_colorTable[colorIdx]);
            else
                m_graphics.setColor(m_normalTextColor);
        }
        else
        {
            // Set visited item's text drawing color.
            colorIdx = m_curItem.getVColorIdx();
            if (m_colorTable != null && colorIdx >= 0)
                m_graphics.setColor(m_colorTable[colorIdx]);
            else
                m_graphics.setColor(m_visitedTextColor);
        }

        // Draw the item's text.
        m_graphics.drawString(m_curItem.getName(), m_textLeft, yText);
    }

    // Text formatter for tooltip window.
    void formatText(String text)
    {
    // Lines are wrapped to the paint width minus 2 pixels, the tooltip's left margin.
    int nextWordIdx = 0, prevWordIdx = 0, lastLineIdx = 0;
    // Measures with the current item graphics, not the tooltip graphics passed to drawTooltip.
    FontMetrics fontMetrics = m_graphics.getFontMetrics();
    StringBuffer textBuffer = null;

        m_linesNumber = 0;
        m_textBuffer1.setLength(0);
        m_textBuffer2.setLength(0);

        while (true)
        {
            nextWordIdx = getWord(text, prevWordIdx, m_textBuffer1);
            // An empty word means only blanks remain.
            if (m_textBuffer1.length() == 0)
                return;

            // Put the current line, a space and the new word together.
            lastLineIdx = m_textBuffer2.length();
            if (m_charArray.length < lastLineIdx + 1 + m_textBuffer1.length())
                m_charArray = new char[lastLineIdx + 1 + m_textBuffer1.length()];
            // Builds the candidate line, the current line plus a space plus the word, in
            // m_charArray, which is enlarged first when it is too short.
            if (lastLineIdx > 0)
                m_textBuffer2.getChars(0, lastLineIdx, m_charArray, 0);
            if (lastLineIdx > 0)
                m_charArray[lastLineIdx++] = ' ';

            m_textBuffer1.getChars(0, m_textBuffer1.length(), m_charArray,
                lastLineIdx);
            lastLineIdx += m_textBuffer1.length();

            // If string has been filled to the right border of
            // the tooltip window.
            if ((fontMetrics.charsWidth(m_charArray, 0,
                lastLineIdx) + 2) > m_paintWidth)
            {
                // If it overflows, the line built so far is stored and the word starts a new line.
                // A single word wider than the window still becomes its own line.
                lastLineIdx = m_textBuffer2.length();
                if (lastLineIdx > 0)
                {
                    m_textBuffer2.getChars(0, m_textBuffer2.length(),
                        m_charArray, 0);
                    try
                    {
                        // Line buffers are reused; the vector grows when more lines are needed
                        // than it holds.
                        textBuffer = (StringBuffer)m_textLines.elementAt(
                            m_linesNumber);
                    }
                    catch (ArrayIndexOutOfBoundsException exc)
                    {
                        textBuffer = new StringBuffer(64);
                        m_textLines.addElement(textBuffer);
                    }
                    textBuffer.setLength(0);
                    textBuffer.append(m_charArray, 0,
                        m_textBuffer2.length());
                    m_linesNumber++;
                }

                // Set buffer to zero lenth and initialize it with
                // the last read string.
                // Need to save current word into the temp buffer.
                m_textBuffer1.getChars(0, m_textBuffer1.length(),
                    m_charArray, 0);
                m_textBuffer2.setLength(0);
                m_textBuffer2.append(m_charArray, 0,
                    m_textBuffer1.length());
            }
            else
            {
                // Need to save current word into the temp buffer.
                m_textBuffer1.getChars(0, m_textBuffer1.length(),
                    m_charArray, 0);
                // Append read word with space if buffer already
                // contains some string.
                if (m_textBuffer2.length() > 0)
                    m_textBuffer2.append(' ');
                m_textBuffer2.append(m_charArray, 0,
                    m_textBuffer1.length());
            }

            // If end of text achieved - exit from the loop and fill
            // current vector item with the last string.
            if (nextWordIdx == -1)
            {
                // let's add this line to the storage vector.
                m_textBuffer2.getChars(0, m_textBuffer2.length(),
                    m_charArray, 0);
                // The last line is always stored, even when it came from the overflow branch.
                try
                {
                    textBuffer = (StringBuffer)m_textLines.elementAt(
                        m_linesNumber);
                }
                catch(ArrayIndexOutOfBoundsException exc)
                {
                    textBuffer = new StringBuffer(64);
                    m_textLines.addElement(textBuffer);
                }
                textBuffer.setLength(0);
                textBuffer.append(m_charArray, 0, m_textBuffer2.length());
                m_linesNumber++;
                return;
            }

            // Set next read position.
            prevWordIdx = nextWordIdx;
        }
    }
}
