package com.quanerio.util;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * This class gives a convenient way to do some frequently used drawing operations in cross-version manner.
 */
public final class DrawUtil
    {
    private DrawUtil() {}

    /**
     * Draws the specified image inside the specified rectangle.
     * The method returns immediately. If the current data specified in the Image is not completely loaded,
     * it will be drawn in pieces asynchronously and repainted as it becomes available.
     * This cross-version emulation of <code>drawImage</code>.
     *
     * @param   g    Graphics that will be used to do drawing.
     * @param   img  the image to display
     * @param   dx1  x-position of the upper-left corner of the destination rectangle
     * @param   dy1  y-position of the upper-left corner of the destination rectangle
     * @param   dx2  x-position of the lower-right corner of the destination rectangle
     * @param   dy2  y-position of the lower-right corner of the destination rectangle
     * @param   sx1  x-position of the upper-left corner of the source rectangle
     * @param   sy1  y-position of the upper-left corner of the source rectangle
     * @param   sx2  x-position of the lower-right corner of the source rectangle
     * @param   sy2  y-position of the lower-right corner of the source rectangle
     */
    public static void drawImage(
        Graphics g,
        Image img,
        int dx1,
        int dy1,
        int dx2,
        int dy2,
        int sx1,
        int sy1,
        int sx2,
        int sy2 )
        {
        // A null observer means no callbacks as the image loads.
        drawImage( g, img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null );
        }

    /**
     * Draws the specified image inside the specified rectangle.
     * The method returns immediately. If the current data specified in the Image is not completely loaded,
     * it will be drawn in pieces asynchronously and repainted as it becomes available.
     * This cross-version emulation of <code>drawImage</code>.
     *
     * @param   g    Graphics that will be used to do drawing.
     * @param   img  the image to display
     * @param   dx1  x-position of the upper-left corner of the destination rectangle
     * @param   dy1  y-position of the upper-left corner of the destination rectangle
     * @param   dx2  x-position of the lower-right corner of the destination rectangle
     * @param   dy2  y-position of the lower-right corner of the destination rectangle
     * @param   sx1  x-position of the upper-left corner of the source rectangle
     * @param   sy1  y-position of the upper-left corner of the source rectangle
     * @param   sx2  x-position of the lower-right corner of the source rectangle
     * @param   sy2  y-position of the lower-right corner of the source rectangle
     * @param   observer  an ImageOberver object to be notified as more of the image is scaled and converted
     */
    public static void drawImage(
        Graphics g,
        Image img,
        int dx1,
        int dy1,
        int dx2,
        int dy2,
        int sx1,
        int sy1,
        int sx2,
        int sy2,
        ImageObserver observer )
        {
        try
            {
            // Runtimes without this overload throw NoSuchMethodError, which the fallback below
            // catches.
            g.drawImage( img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer );
            }
        catch ( java.lang.NoSuchMethodError e )
            {
            // implement own drawing with clipping and scaling instead.
            // WARNING: this will work correct only in situation, when start of drawing is aligned, and right and bottom ignored.
            int dstWidth = dx2-dx1;
            int dstHeight = dy2-dy1;
            int srcWidth = sx2-sx1;
            int srcHeight = sy2-sy1;

            // The child graphics clips to the destination rectangle and moves its origin to (dx1,
            // dy1).
            Graphics g1 = g.create( dx1, dy1, dstWidth, dstHeight );

            // Equal sizes need only a shift, so the image is drawn offset by the source origin.
            if ( (dstWidth == srcWidth) && (dstHeight == srcHeight) )
                g1.drawImage( img, -sx1, -sy1, observer );
            else
                {
                // A zero source width or height makes the scale infinite or NaN.
                double xScale = dstWidth/(double)srcWidth;
                double yScale = dstHeight/(double)srcHeight;
                // Scales the whole image and shifts it so the source corner lands at the clip
                // origin; if the size is not yet known, getWidth gives -1.
                g1.drawImage( img, (int)(-sx1*xScale), (int)(-sy1*yScale), (int)(img.getWidth( observer )*xScale), (int)(img.getHeight( observer )*yScale), observer );
                }

            // The child graphics is disposed so its native resources are released.
            g1.dispose();
            }
        }

    /**
     * Draws a sequence of connected lines defined by arrays of x and y coordinates.
     * Each pair of (xand y) coordinates defines a point.
     * The figure is not closed if the first point differs from the last point.
     * @param x an array of x points
     * @param y an array of y points
     * @param n a total number of points
     */
    public static void drawPolyline( Graphics g, int [] x, int [] y, int n ) {
        try
            {
            // Needs at least n entries in both arrays.
            g.drawPolyline( x, y, n );
            }
        catch ( java.lang.NoSuchMethodError e )
            {
            // use drawLine instead.
            for ( int i = 1; i < n; i++ )
                {
                g.drawLine( x[i-1], y[i-1], x[i], y[i] );
                }
            }
        }
    }
