package com.quanerio.edugen.client.treectrl;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Image;

/**
 * <code>TreeLook</code> is a bunch of tree look properties.
 */
public class TreeLook
{
    /**
     * Fields are public, filled in by the caller and read by TreeItemAssistant.setTreeLook.
     */
    public TreeLook()
    {
    }

    /**
     * Font to use when painting tree.
     */
    public Font m_font  = null;

    /**
     * Pattern to cut icons from.
     */
    public Image m_image = null;

    /**
     * Pattern's width.
     */
    public int m_patternWidth = 0;

    /**
     * Pattern's height.
     */
    public int m_patternHeight = 0;

    /**
     * Icon size in the pattern.
     */
    public Dimension m_iconDim = null;

    /**
     * Height of the tree item.
     */
    public int m_itemHeight = 0;

    /**
     * Indicate whether connectors should be shown.
     */
    public boolean m_drawConnectors = false;

    /**
     * Color to draw normal items.
     */
    public Color m_normalTextColor = null;

    /**
     * Color to draw visited items.
     */
    public Color m_visitedTextColor = null;

    /**
     * Color to draw selected item.
     */
    public Color m_selectTextColor = null;

    /**
     * Color fore selected item's background.
     */
    public Color m_selectBackColor = null;

    /**
     * Color to draw hovered item.
     */
    public Color m_highLightedColor = null;

    /**
     * Color for tooltip text.
     */
    public Color m_tootipTextColor = null;

    /**
     * Background color of tooltip window.
     */
    public Color m_tootipBackColor = null;

    /**
     * <code>FontMetrics</code> object which describe the font.
     * @see java.awt.FontMetrics
     */
    public FontMetrics m_fontMetrics = null;

    /**
     * Branch step value. In pixels. Default is 20.
     */
    public int m_branchStep = 20;

    /**
     * Table of the colors used for coloring texts.
     */
    public Color[] m_colorTable = null;
}
