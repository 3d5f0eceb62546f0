/*
 * Loads AWT images from URLs or file names and crops regions out of images. Each loader blocks on
 * a MediaTracker until the image finishes, then returns it. It returns null on a load error, on
 * interruption, on a null component or source, or when no Toolkit is available. The URL-plus-name
 * overload resolves the name against the base URL and then uses the URL loader.
 */
package com.quanerio.util;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class is the collection of useful image utils.
 *
 */
public final class ImageUtil
{
    private ImageUtil() {}

    public static Image loadImage( Component comp, URL baseURL )
    {
        Image image = null;

        if ( comp != null && baseURL != null )
        {
            Image img = null;

            // Applets fetch through Applet.getImage, so their documented URL handling applies.
            // Other components use their Toolkit.
            if ( comp instanceof Applet )
            {
                try
                {
                    img = ((Applet)comp).getImage( baseURL );
                }
                catch ( Exception ex )
                {
                    System.out.println("Exception Bad path .......");

                    return null;
                }
            }
            else
            {
                Toolkit tk = comp.getToolkit();

                // getToolkit can return null for a component with no peer, so the default toolkit
                // is tried before giving up.
                if ( tk == null )
                {
                    tk = Toolkit.getDefaultToolkit();

                    if ( tk == null )
                    {
                        return null;
                    }
                }

                img = tk.getImage( baseURL );
            }

            if ( img != null )
            {
                // getImage only starts loading. Registering under id 0 and waiting lets the method
                // return a fully loaded image, or null if the tracker reports an error.
                MediaTracker tracker = new MediaTracker( comp );

                tracker.addImage( img, 0 );

                try
                {
                    tracker.waitForID( 0 );

                    if ( !tracker.isErrorID( 0 ) ) {
                        image = img;
                    }
                }
                catch( InterruptedException ex )
                {
                }
            }
        }

        return image;
    }

    public static Image loadImage( Component comp, URL baseURL, String img )
    {
        URL imguRL = null;
        try
        {
            // A relative name such as "icons/a.gif" is resolved against baseURL. A
            // MalformedURLException is printed and yields null.
            imguRL = new URL( baseURL, img );
        }
        catch ( MalformedURLException ex )
        {
            System.out.println("Exception Bad path .......");
            return null;
        }

        return loadImage( comp, imguRL );
    }

    /**
     * Same wait-and-check sequence as the URL loader, but the Toolkit treats name as a file name
     * or path.
     */
    public static Image loadImage( Component comp, String name )
    {

        Image image = null;

        if ( comp != null && name != null )
        {
            Toolkit tk = comp.getToolkit();

            if ( tk == null )
            {
                tk = Toolkit.getDefaultToolkit();

                if ( tk == null )
                {
                    return null;
                }
            }

            Image img = tk.getImage( name );

            if ( img != null )
            {
                MediaTracker tracker = new MediaTracker( comp );

                tracker.addImage( img, 0 );

                try
                {
                    tracker.waitForID( 0 );

                    if ( !tracker.isErrorID( 0 ) )
                    {
                        image = img;
                    }
                }
                catch( InterruptedException ex )
                {
                }
            }
        }

        return image;
    }

    /**
     * The pixel buffer holds wdth*heght ints, with scan width wdth; for a 10x4 region, the pixel
     * at column c, row r lands at index r*10+c. A new image is built from that copy. Interruption
     * during grabPixels returns null.
     */
    public static Image imageCrop( Component comp, Image img, int x, int y, int wdth, int heght )
    {
        Image cImage=null;

        try
        {
            int pixels[] = new int[ wdth * heght ];

            PixelGrabber pg = new PixelGrabber( img, x, y, wdth, heght, pixels, 0, wdth );

            pg.grabPixels();

            cImage = comp.createImage( new MemoryImageSource( wdth, heght, pixels, 0, wdth ) );
        }
        catch( InterruptedException e )
        {
        }

        return cImage;
    }
}
