package com.quanerio.util;

/**
 * Represents a transformation of world coordinate to screen
 * coordinate.
 */
public final class CoordTranslator
{

    /**
     * X-coordinate of source rectangle.
     */
    private float       m_srcX                  = 0.0f;

    /**
     * Y-coordinate of source rectangle.
     */
    private float       m_srcY                  = 0.0f;

    /**
     * Width of source rectangle.
     */
    private float       m_srcW                  = 1.0f;

    /**
     * Height of source rectangle.
     */
    private float       m_srcH                  = 1.0f;

    /**
     * X-coordinate of destination rectangle.
     */
    private int         m_dstX                  = 0;

    /**
     * Y-coordinate of destination rectangle.
     */
    private int         m_dstY                  = 0;

    /**
     * Width of destination rectangle.
     */
    private int         m_dstW                  = 100;

    /**
     * Height of destination rectangle.
     */
    private int         m_dstH                  = 100;

    /**
     * Bottom (inverted) Y coordinate.
     */
    private int         m_dstB                  = m_dstH - 1;

    /**
     * The scale coeficient along X.
     */
    private float       m_scaleX                = m_dstW / m_srcW;

    /**
     * The scale coeficient along Y.
     */
    private float       m_scaleY                = m_dstH / m_srcH;

    /**
     * Ctor.
     */
    public CoordTranslator()
    {
    }

    /**
     * Sets the source rectangle.
     */
    public synchronized void setSource(float in_x, float in_y, float in_w,
            float in_h)
    {
        // Width and height must be positive, because they become divisors of the scale factors.
        if (in_w <= 0)
        {
            throw new IllegalArgumentException(
                    "Illegal argument in_w: " + in_w);
        }
        if (in_h <= 0)
        {
            throw new IllegalArgumentException(
                    "Illegal argument in_h: " + in_h);
        }
        // All four fields are set before the scales are recomputed, so both scales use the new
        // width and height.
        m_srcX = in_x;
        m_srcY = in_y;
        m_srcW = in_w;
        m_srcH = in_h;
        calcScaleX();
        calcScaleY();
    }

    /**
     * Sets X coordinate of source rectangle.
     */
    public synchronized void setSourceX(float in_x)
    {
        m_srcX = in_x;
    }

    /**
     * @return X coordinate of source rectangle.
     */
    public float getSourceX()
    {
        return m_srcX;
    }

    /**
     * Sets Y coordinate of source rectangle.
     */
    public synchronized void setSourceY(float in_y)
    {
        m_srcY = in_y;
    }

    /**
     * @return Y coordinate of source rectangle.
     */
    public float getSourceY()
    {
        return m_srcY;
    }

    /**
     * Sets the width of the source rectangle.
     * 
     * @exception IllegalArgumentException if in_w is <= 0.
     */
    public synchronized void setSourceWidth(float in_w)
    {
        // A zero width would make the X scale infinite, so only positive widths are accepted.
        if (in_w <= 0)
        {
            throw new IllegalArgumentException("Illegal argument in_w:" + in_w);
        }
        // The X scale depends on this width, so it is recomputed right after.
        m_srcW = in_w;
        calcScaleX();
    }

    /**
     * @return width of the source rectangle.
     */
    public float getSourceWidth()
    {
        return m_srcW;
    }

    /**
     * Sets the height of the source rectangle.
     * 
     * @exception IllegalArgumentException if in_h is <= 0.
     */
    public synchronized void setSourceHeight(float in_h)
    {
        // A zero height would make the Y scale infinite, so only positive heights are accepted.
        if (in_h <= 0)
        {
            throw new IllegalArgumentException("Illegal argument in_h:" + in_h);
        }
        m_srcH = in_h;
        calcScaleY();
    }

    /**
     * @return height of the source rectangle.
     */
    public float getSourceHeight()
    {
        return m_srcH;
    }

    /**
     * Sets the destination rectangle.
     */
    public synchronized void setDestination(int in_x, int in_y, int in_w,
            int in_h)
    {
        // Width and height must be positive: the width and height feed the scales, and the height
        // also feeds the inverted bottom row.
        if (in_w <= 0)
        {
            throw new IllegalArgumentException(
                    "Illegal argument in_w: " + in_w);
        }
        if (in_h <= 0)
        {
            throw new IllegalArgumentException(
                    "Illegal argument in_h: " + in_h);
        }
        m_dstX = in_x;
        m_dstY = in_y;
        m_dstW = in_w;
        m_dstH = in_h;
        // The bottom row is the last pixel row of the destination, counted from the destination Y.
        // With a height of 100 it is 99.
        m_dstB = m_dstH - 1;
        calcScaleX();
        calcScaleY();
    }

    /**
     * Sets X coordinate of destination rectangle.
     */
    public synchronized void setDestinationX(int in_x)
    {
        m_dstX = in_x;
    }

    /**
     * @return X coordinate of destination rectangle.
     */
    public int getDestinationX()
    {
        return m_dstX;
    }

    /**
     * Sets Y coordinate of destination rectangle.
     */
    public synchronized void setDestinationY(int in_y)
    {
        // The bottom row depends only on the height, so setting it here leaves it unchanged.
        m_dstY = in_y;
        m_dstB = m_dstH - 1;
    }

    /**
     * @return Y coordinate of destination rectangle.
     */
    public int getDestinationY()
    {
        return m_dstY;
    }

    /**
     * Sets the width of destination rectangle.
     * 
     * @exception IllegalArgumentException if in_w is <= 0.
     */
    public synchronized void setDestinationWidth(int in_w)
    {
        if (in_w <= 0)
        {
            throw new IllegalArgumentException(
                    "Illegal argument in_w: " + in_w);
        }
        m_dstW = in_w;
        calcScaleX();
    }

    /**
     * @return width of the destination rectangle.
     */
    public int getDestinationWidth()
    {
        return m_dstW;
    }

    /**
     * Sets the height of destination rectangle.
     * 
     * @exception IllegalArgumentException if in_h is <= 0.
     */
    public synchronized void setDestinationHeight(int in_h)
    {
        if (in_h <= 0)
        {
            throw new IllegalArgumentException(
                    "Illegal argument in_h: " + in_h);
        }
        // The bottom row and the Y scale both follow the height, so both are refreshed.
        m_dstH = in_h;
        m_dstB = m_dstH - 1;
        calcScaleY();
    }

    /**
     * @return height of the destination rectangle.
     */
    public int getDestinationHeight()
    {
        return m_dstH;
    }

    /**
     * Transforms X world coordinate into screen coordinate.
     * 
     * @return corresponding screen coordinate
     */
    public synchronized int getX(float in)
    {
        // The cast truncates toward zero. With source X 0, width 10 and destination width 100,
        // input 2.5 maps to 25 plus the destination X, and -0.05 maps to 0 rather than -1.
        return ((int) ((in - m_srcX) * m_scaleX)) + m_dstX;
    }

    /**
     * Transforms Y world coordinate into screen coordinate.
     * 
     * @return corresponding screen coordinate
     */
    public synchronized int getY(float in)
    {
        // Y is flipped so that world Y grows upward. With source Y 0, height 10 and destination
        // height 100, world 0 maps to 99 and world 9.9 maps to 0, each plus the destination Y.
        return m_dstB - ((int) ((in - m_srcY) * m_scaleY)) + m_dstY;
    }

    /**
     * Recaculate the scaling coeficient along X.
     */
    private void calcScaleX()
    {
        // Called after any change to the source or destination width, so the scale always matches
        // the current rectangles.
        m_scaleX = m_dstW / m_srcW;
    }

    /**
     * Recaculate the scaling coeficient along Y.
     */
    private void calcScaleY()
    {
        // Called after any change to the source or destination height, so the scale always matches
        // the current rectangles.
        m_scaleY = m_dstH / m_srcH;
    }
}
