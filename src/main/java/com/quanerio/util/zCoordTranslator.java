package com.quanerio.util;

/**
 * <p>Title: zCoordTranslator</p>
 * <p>Description: Simple coordinate translator, from x,y from source system 
 * to corresponding x,y into destination system.</p>
 * 
 */

public final class zCoordTranslator
{
    private float   srcX = 0, srcY = 0;
    private float   srcW = 1, srcH = 1;
    private int     dstX = 0, dstY = 0;
    private int     dstW = 100, dstH = 100;
    /**
     * Bottom row of the destination, dstH-1; getY counts from it so source y grows upward.
     */
    private int     dstB =  99;
    private float   scaleX = 100;
    private float   scaleY = 100;

    /**
     * Constructor with default source (0,0),(1, 1) and destination (0,0),(100,100)
     * coordinates.
     */
    public zCoordTranslator()
    {
    }

    /**
     * Sets source coordinates.
     * 
     * @param _x    origin x coordinate
     * @param _y    origin y coordinate
     * @param _w    width
     * @param _h    height
     */
    public synchronized void setSource(float _x, float _y, float _w, float _h)
    {
        if (_w <= 0)
        {
            throw new IllegalArgumentException(
              "Illegal argument _w: " + _w);
        }
        else if (_h <= 0)
        {
            throw new IllegalArgumentException(
              "Illegal argument _h: " + _h);
        }
        srcX = _x;
        srcY = _y;
        srcW = _w;
        srcH = _h;
        calcScaleX();
        calcScaleY();
    }

    /**
     * Sets source origin x coordinate, call getX for get new destination
     * x coordinate.
     * 
     * @param _x    origin x coordinate
     */
    public synchronized void setSourceX(float _x)
    {
        // Origin setters change only the offset; the scales stay as they are.
        srcX = _x;
    }

    /**
     * Returns source origin x coordinate.
     */
    public float getSourceX()
    {
        return srcX;
    }

    /**
     * Sets source origin y coordinate, call getY for get new destination 
     * y coordinate.
     * 
     * @param _y    origin y coordinate
     */
    public synchronized void setSourceY(float _y)
    {
        srcY = _y;
    }

    /**
     * Returns source origin y coordinate.
     */
    public float getSourceY()
    {
        return srcY;
    }

    /**
     * Sets source width, call getX also.
     * 
     * @param _w    source width
     */
    public synchronized void setSourceWidth(float _w)
    {
        if (_w <= 0)
        {
            throw new IllegalArgumentException(
              "Illegal argument _w:" + _w);
        }
        srcW = _w;
        calcScaleX();
    }

    /**
     * Returns source width.
     */
    public float getSourceWidth()
    {
        return srcW;
    }

    /**
     * Sets source height, call getY also.
     * 
     * @param _h    source height
     */
    public synchronized void setSourceHeight(float _h)
    {
        if (_h <= 0)
        {
            throw new IllegalArgumentException(
              "Illegal argument _h:" + _h);
        }
        srcH = _h;
        calcScaleY();
    }

    /**
     * Returns source height.
     */
    public float getSourceHeight()
    {
        return srcH;
    }

    /**
     * Sets destination coordinates.
     * 
     * @param _x    origin x coordinate
     * @param _y    origin y coordinate
     * @param _w    width
     * @param _h    height
     */
    public synchronized void setDestination(int _x, int _y, int _w, int _h)
    {
        if (_w <= 0)
        {
            throw new IllegalArgumentException(
              "Illegal argument _w: " + _w);
        }
        else if (_h <= 0)
        {
            throw new IllegalArgumentException(
              "Illegal argument _h: " + _h);
        }
        dstX = _x;
        dstY = _y;
        dstW = _w;
        dstH = _h;
        // dstB must follow dstH, or getY would flip around a stale bottom row.
        dstB = dstH-1;
        calcScaleX();
        calcScaleY();
    }

    /**
     * Sets left X coordinate of destination window.
     * 
     * @param _x    left x coordinate of destination window.
     */
    public synchronized void setDestinationX(int _x)
    {
        dstX = _x;
    }

    /**
     * Returns left x coordinate of destination window.
     */
    public int getDestinationX()
    {
        return dstX;
    }

    /**
     * Sets top Y coordinate of destination window.
     * 
     * @param _y    top Y coordinate of destination window.
     */
    public synchronized void setDestinationY(int _y)
    {
        dstY = _y;
        // dstB depends only on dstH, so this reset leaves it as it was.
        dstB = dstH-1;
    }

    /**
     * Returns top Y coordinate of destination window.
     */
    public int getDestinationY()
    {
        return dstY;
    }

    /**
     * Sets width of destination window.
     * 
     * @param _w    width of destination window.
     */
    public synchronized void setDestinationWidth(int _w)
    {
        if (_w <= 0)
        {
            throw new IllegalArgumentException(
              "Illegal argument _w: " + _w);
        }
        dstW = _w;
        calcScaleX();
    }

    /**
     * Returns width of destination window.
     */
    public int getDestinationWidth()
    {
        return dstW;
    }

    /**
     * Sets height of destination window.
     * 
     * @param _h    height of destination window.
     */
    public synchronized void setDestinationHeight(int _h)
    {
        if (_h <= 0)
        {
            throw new IllegalArgumentException(
              "Illegal argument _h: " + _h);
        }
        dstH = _h;
        dstB = dstH-1;
        calcScaleY();
    }

    /**
     * Returns height of destination window.
     */
    public int getDestinationHeight()
    {
        return dstH;
    }

    /**
     * Returns new destination x coordinate, using parameter x as input source value.
     * 
     * @param x x source coordinate
     * @return destination x coordinate, corresponding to source x.
     */
    public synchronized int getX(float x)
    {
        // Casting truncates toward zero, so points left of srcX round toward the origin. With
        // source 0..1 and width 100, x=0.257 gives 25.
        return (int) ((x-srcX) * scaleX) + dstX;
    }

    /**
     * Returns new destination y coordinate, using parameter y as input source value.
     * 
     * @param y y source coordinate
     * @return destination y coordinate, corresponding to source y.
     */
    public synchronized int getY(float y)
    {
        // Y is flipped: with defaults y=0 gives 99 and y=1 gives -1, one row above the window.
        return dstB - (int) ((y-srcY) * scaleY) + dstY;
    }

    private void calcScaleX()
    {
        // Source width is kept above zero by the setters, so this never divides by zero.
        scaleX = dstW/srcW;
    }
    
    private void calcScaleY()
    {
        scaleY = dstH/srcH;
    }
    
}
