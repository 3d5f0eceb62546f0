package com.quanerio.util;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageObserver;
import java.awt.image.MemoryImageSource;
import java.awt.image.PixelGrabber;
import java.net.MalformedURLException;
import java.net.URL;

public final class zUtil {
    // Supported operating systems
    public static final int OS_UNKNOWN      = 0;
    public static final int OS_WINDOWS      = 1;
    
    public static final int OS_WINDOWS_31   = 2;
    public static final int OS_WINDOWS_95   = 3;
    public static final int OS_WINDOWS_NT   = 4;
    
    public static final int OS_MACOS        = 100;
    
    public static final int OS_SUNOS        = 200;
    public static final int OS_SOLARIS      = OS_SUNOS;
    
    // Supported browsers
    public static final int BROWSER_UNKNOWN = 0;
    public static final int BROWSER_IE      = 1;
    public static final int BROWSER_NETSCAPE= 100;
    public static final int BROWSER_APPLETVIEWER =200;
    /**
     * |os|  Identifies the current operating system.
     */
    private static int osFlag;
    
    /**
     * Identifies the browser (Java vendor) the code runs in.
     */
    private static int browserFlag;
    
    /**
     * We look at the system properties to figure out what platform we are on.
     */
    static {
        osFlag = OS_UNKNOWN;
        browserFlag = BROWSER_UNKNOWN;
        
        try {
            String sysOS = System.getProperty("os.name");
            // ---------------------------------------------------------
            //  Let's deal with the OS.
            // ---------------------------------------------------------
            if (sysOS.indexOf("Windows")>-1) {
                osFlag = OS_WINDOWS;
                
                if (sysOS.indexOf("Windows 95")>-1) {
                    osFlag = OS_WINDOWS_95;
                } else if (sysOS.indexOf("Windows NT")>-1) {
                    osFlag = OS_WINDOWS_NT;
                } else if (sysOS.indexOf("Windows 3.1")>-1) {
                    osFlag = OS_WINDOWS_31;
                }
            
            } else if (sysOS.indexOf("Mac")>-1) {
                osFlag = OS_MACOS;
            } else if (sysOS.indexOf("Sun")>-1) {
                osFlag = OS_SUNOS;
            } else if (sysOS.indexOf("Solaris")>-1) {
                osFlag = OS_SOLARIS;
            }
            
            // ---------------------------------------------------------
            //  Now check for the browser we are running in.
            // ---------------------------------------------------------
            String browser = System.getProperty("java.vendor");
            if (browser.indexOf("Microsoft")>-1) { // Microsoft Internet Explorer
                browserFlag = BROWSER_IE;
            } else if (browser.indexOf("Netscape")>-1) { // Netscape Communicator
                browserFlag = BROWSER_NETSCAPE;
            } else if (browser.indexOf("Sun") >-1 || browser.indexOf("Symantec")>-1) { // AppletViewer
                browserFlag = BROWSER_APPLETVIEWER;
            }
        } catch (Throwable e) {
            // No system info defaults to unknown
        }
    }
    
    /**
     * This method is private so that it can't be instantiated.
     * We hide the constructor.
     */
    private zUtil() {
    }
    
	/**
	 * Return the hex value of the input character, or -1 if the character is invalid.
	 */
	public static int parseHexChar(char ch) {
		switch (ch) {
		default : return -1;
		case '0': return 0;
		case '1': return 1;
		case '2': return 2;
		case '3': return 3;
		case '4': return 4;
		case '5': return 5;
		case '6': return 6;
		case '7': return 7;
		case '8': return 8;
		case '9': return 9;
		case 'a':
		case 'A': return 10;
		case 'b':
		case 'B': return 11;
		case 'c':
		case 'C': return 12;
		case 'd':
		case 'D': return 13;
		case 'e':
		case 'E': return 14;
		case 'f':
		case 'F': return 15;
		}
	}

	/**
	 * Parse HTML RGB hex color string from input.
	 */
	public static Color parseHTMLColor(String rgbString) {
		Color rgbColor = null;
		int rgb;

		// RGB value must be '#' + 6 hexidecimal digits
		if ((rgbString != null) && (rgbString.length() == 7) && rgbString.charAt(0) == '#') {
			// Alpha channel defaults to 255
			rgb = (int)0xFF000000;
			// Get remaining RGB values
			for (int i = 1; i < 7; i++) {
				int rgbByte = parseHexChar(rgbString.charAt(i));
				// One bad digit rejects the whole string rather than returning a partial color.
				if (rgbByte < 0) return null;
				// Each hex digit fills a 4-bit slot from the top down: i=1 shifts by 20 (red high
				// nibble), i=6 shifts by 0, so "#FF8000" gives 0xFFFF8000.
				rgb |= rgbByte << (((7 - i) << 2) - 4);
			}
			// Return color
			rgbColor = new Color(rgb);
		}

		return rgbColor;
	}

	/**
	 * Load an image from a URL and ensure its completely loaded.
	 */
	public static Image loadImage(Component c, URL url) {
		Image image = null;

		if (c != null && url != null) {
			Toolkit tk = null;

			if (c instanceof Applet) {
				try {
					// Applets load through their own getImage; other components use their toolkit.
					image = ((Applet)c).getImage(url);
				}
				catch (Exception e) {
					System.out.println("Exception "+"Bad path .......");
					return null;
				}
			}
			else {
				// Get default toolkit
				tk = c.getToolkit();
				if (tk == null) {
					tk = Toolkit.getDefaultToolkit();
					if (tk == null) return null;
				}

				// Load image
				image = tk.getImage(url);
			}

			// Wait until image is loaded
			if (image != null) {
				MediaTracker tracker = new MediaTracker(c);
				tracker.addImage(image, 0);
				boolean bOK=false;
				try {
					// Blocks the caller until the image finishes or fails; an interrupt leaves bOK
					// false, so the result is null.
					tracker.waitForID(0);
					if (tracker.isErrorID(0))
						bOK = false;
					else
						bOK = true;
				} catch(InterruptedException e) { }
				if (bOK==false)
				{
					image = null;
				}
			}
		}

		return image;
	}


	/**
	 * Load an image from a URL and ensure its completely loaded.
	 */
	public static Image loadImage(Component c, URL url, String relPath) {
		URL fullURL=null;
		try
		{
			fullURL=new URL(url, relPath);
		}
		catch(MalformedURLException e)
		{
			System.out.println("Exception "+"Bad path .......");
			return null;
		}
		return loadImage(c, fullURL);
	}

	/**
	 * Load an image from a absolute path and ensure its completely loaded.
	 */
	public static Image loadImage(Component c, String absPath) {
		Image image = null;

		if (c != null && absPath != null) {
			Toolkit tk = null;
			// Get default toolkit
            tk = c.getToolkit();
            if (tk == null) {
                tk = Toolkit.getDefaultToolkit();
                if (tk == null) return null;
            }

			// Load image
            image = tk.getImage(absPath);

			// Wait until image is loaded
			if (image != null) {
				MediaTracker tracker = new MediaTracker(c);
				tracker.addImage(image, 0);
				boolean bOK=false;
				try {
					tracker.waitForID(0);
					if (tracker.isErrorID(0))
						bOK = false;
					else
						bOK = true;
				} catch(InterruptedException e) { }
				if (bOK==false)
				{
					image = null;
				}
			}
		}

		return image;
	}


	public static String formatFloat(float number)
	{
		return formatFloat(number, 2, true);
	}
	
	public static String formatFloat(float number, int decimalPlaces)
	{
		return formatFloat(number, decimalPlaces, true);
	}
	
	/**
	 * Return float formatted to a specific number of decimal places.
	 */
    public static String formatFloat(float number, int decimalPlaces, boolean usePeriod)
    {
       if ( decimalPlaces < 0 ) {
          return null;
       }

       String strNum = null, strFinal;
       int iExpPos = -1;

       strNum = Float.toString(number);

       // check for exponential format
       if ( (iExpPos = strNum.indexOf("E")) > -1 || (iExpPos = strNum.indexOf("e")) > - 1) {
          String strExponent = strNum.substring(iExpPos, strNum.length());
          String strMantisse = strNum.substring(0, iExpPos);
          float fMantisse = Float.valueOf(strMantisse).floatValue();

          // The mantissa is formatted with half the requested places (3 becomes 1, 2 becomes 1, 1
          // becomes 0) and the exponent text is appended unchanged, e.g. "1.5E10".
          return formatFloat(fMantisse, decimalPlaces >>> 1, usePeriod) + strExponent;
       }
       
       String delimeter=null;
       if (usePeriod == true)
       {
       		delimeter=".";
       }
       else
       {
		delimeter=",";
       }

       int numDigits = 1;
       for (int count = 0; count < decimalPlaces; count++) {
           // int overflows beyond 9 places, so large place counts give wrong digits.
           numDigits *= 10;
       }

       int sign = ((number < 0.0f) ? -1 : 1);

       if (decimalPlaces == 0)
       {
            // Only the decimalPlaces==0 path uses Integer.toString on the rounded value; the cast
            // saturates for values beyond the int range.
            String strtmp = Integer.toString((int)(number + sign*1.0f/2.0f) );
            return strtmp;
       }

       //--- Compute integer part
       int intpart = (int)number;
       // The sign is prefixed separately because intpartAcc is always non-negative, so -0.5 with 2
       // places still prints "-0.50".
       String ssgn = number<0 ? "-" : "";
       int intpartAcc = intpart*sign;
		
	   //--- Compute fractional part
	   int fracpart = ((int)(number*numDigits + sign*1.0f/2.0f)*sign - intpartAcc*numDigits);
	   if (fracpart < 0) fracpart = -fracpart;
	   
	   strNum = Integer.toString(fracpart);

	   // Strips the leading 1 of the power of ten, leaving a string of zeros as long as the place
	   // count, e.g. 100 gives "00".
	   String strDigits = Integer.toString(numDigits).substring(1);

       // add leading zeros
       int iZeros = strDigits.length()-strNum.length();
       if ( iZeros > 0 ) {
          strNum = new String(strDigits.substring(0, iZeros)) + strNum;
       }
       else 
       if ( iZeros < 0 ) {
          strNum = strNum.substring(1);
          intpartAcc += 1;
       }

       strFinal = ssgn +intpartAcc + delimeter + strNum;
       return strFinal;
    }

	
	/**
	 * Return double formatted to a specific number of decimal places.
	 */
	 public static String formatDouble(double number)
	 {
	 	// The single-argument form goes through the double path with two places, so precision
	 	// is that of double.
	 	return formatDouble(number, 2, true);
	 }

	/**
	 * Return double formatted to a specific number of decimal places.
   */
	public static String formatDouble(double number, int decimalPlaces)
	{	
		return formatDouble(number, decimalPlaces, true);
	}
	
	public static String formatDouble(double number, int decimalPlaces, boolean usePeriod)
    {
       if ( decimalPlaces < 0 ) {
          return null;
       }

       String strNum = null, strFinal;
       int iExpPos = -1;

       strNum = Double.toString(number);

       // check for exponential format
       if ( (iExpPos = strNum.indexOf("E")) > -1 || (iExpPos = strNum.indexOf("e")) > - 1) {
          String strExponent = strNum.substring(iExpPos, strNum.length());
          String strMantisse = strNum.substring(0, iExpPos);
          double fMantisse = Double.valueOf(strMantisse).doubleValue();

          return formatDouble(fMantisse, decimalPlaces >>> 1, usePeriod) +strExponent;
       }

	      String delimeter=null;
	       if (usePeriod == true)
       {
       		delimeter=".";
       }
       else
       {
		delimeter=",";
       }

       // long arithmetic so that larger numbers still fit
       long numDigits = 1L;
       for (int count = 0; count < decimalPlaces; count++) {
           numDigits *= 10L;
       }
       long sign = ((number < 0.0) ? -1L : 1L);

       if ( (decimalPlaces == 0) )
       {
           String strtmp = Long.toString((long)(number + sign*1.0d/2.0d) );
           return strtmp;
       }

       //--- Compute integer part
       long intpart = (long)number;
       String ssgn = number < 0 ? "-" : "";
       long intpartAcc = intpart * sign;

       //--- Compute fractional part
       long fracpart = (long)(number * numDigits + sign*1.0d/2.0d)*sign - intpartAcc * numDigits;
       if (fracpart < 0) fracpart = -fracpart;



       strNum = Long.toString(fracpart);

       String strDigits = Long.toString(numDigits).substring(1);

       // add leading zeros
       int iZeros = strDigits.length()-strNum.length();
       if ( iZeros > 0 ) {
          strNum = new String(strDigits.substring(0, iZeros)) + strNum;
       }
       else 
       if ( iZeros < 0 ) {
          // Carry case as in the float version: "100" becomes "00" and the integer part grows by
          // one.
          strNum = strNum.substring(1);
          intpartAcc += 1;
       }

       strFinal = ssgn +intpartAcc + delimeter + strNum;
       return strFinal;
    }

	//------------------------------------------
	// Returns the operating system this code is 
	// running under
	//------------------------------------------
	
	public static int sysInfoGetOS() {
        return osFlag;
    }
    
	public static boolean sysIsWindows() {
        return (osFlag == OS_WINDOWS || osFlag == OS_WINDOWS_31 || osFlag == OS_WINDOWS_95 || osFlag == OS_WINDOWS_NT);
    }

    public static boolean sysIsWindows31() {
        return (osFlag == OS_WINDOWS_31);
    }

    public static boolean sysIsWindows95() {
        return (osFlag == OS_WINDOWS_95);
    }

    public static boolean sysIsWindowsNT() {
    	return (osFlag == OS_WINDOWS_NT);
    }

    public static boolean sysIsMacOS() {
        return (osFlag == OS_MACOS);
    }

    public static boolean sysIsSunOS() {
        return (osFlag == OS_SUNOS);
    }

    public static boolean sysIsSolaris() {
    	return (osFlag == OS_SOLARIS);
    }

	//-----------------------------------------
	// Returns the name of the browser in which 
	// this code runs
	//-----------------------------------------
	public static int sysInfoGetBrowser() {
        return browserFlag;
    }
	
    public static boolean sysIsIE() {
    	return (browserFlag == BROWSER_IE);
    }

    public static boolean sysIsNetscape() {
     	return (browserFlag == BROWSER_NETSCAPE);
    }

    public static boolean sysIsAppletViewer() {
     	return (browserFlag == BROWSER_APPLETVIEWER);
    }

	public static void drawImage(Graphics g, Image img, int dx1, int dy1, int dx2, int dy2, 
			int sx1, int sy1, int sx2, int sy2) {
		drawImage(g, img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, null);
	}

	public static void drawImage(Graphics g, Image img, int dx1, int dy1, int dx2, int dy2, 
			int sx1, int sy1, int sx2, int sy2, ImageObserver observer) {
		// We have this function so that we can support drawImage operation on java versions earlier than 1.2
		// Graphics.drawImage(Image, int, int, int, int, int, int, int, int, ImageObserver)
		try {
			g.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
		}
		catch (NoSuchMethodError e) {
			int dw = dx2 - dx1;
			int dh = dy2 - dy1;
			int sw = sx2 - sx1;
			int sh = sy2 - sy1;
			
			// Create a portion of the graphics
			Graphics g1 = g.create(dx1, dy1, dw, dh);
			
			if (dw == sw && dh == sh) {
				// No scaling is necessary
				g1.drawImage(img, - sx1, - sy1, observer);
			}
			else {
				// Scaling is necessary
				double scaleX = ((double)dw) / sw;
				double scaleY = ((double)dh) / sh;
				// The full image is scaled and shifted by the scaled source origin; sw or sh of
				// zero gives infinite scale.
				g1.drawImage(img, (int)(- sx1 * scaleX), (int)(- sy1 * scaleY), (int)(img.getWidth(observer) * scaleX), (int)(img.getHeight(observer) * scaleY), observer);
			}
			g1.dispose();
		}
	}

	public static void drawPolyline(Graphics g, int[] xPoints, int[] yPoints, int nPoints) {
		// We have this function so that we can support drawPolyline operation on java versions earlier than 1.2
		// Graphics.drawPolyline(int[], int[], int)
		try {
			g.drawPolyline(xPoints, yPoints, nPoints);
		}
		catch (NoSuchMethodError e) {
			// Draws nPoints-1 segments; fewer than two points draws nothing.
			for (int i = 1; i < nPoints; i ++)
				g.drawLine(xPoints[i-1], yPoints[i-1], xPoints[i], yPoints[i]);
		}
	}

	/**
	 * Image cropping.
	 */
	public static Image imageCrop(Component cmpt, Image img, int x, int y, int width, int height) {
		Image croppedImg = null;
		
		try {
			// Create a temporary buffer which is a copy from the image
			int[] pixels = new int[width * height];
			PixelGrabber pixelgrabber = new PixelGrabber(img, x, y, width, height, pixels, 0, width);
			pixelgrabber.grabPixels();
			
			// Create a new instance from the magedata we require
			croppedImg = cmpt.createImage(new MemoryImageSource(width, height, pixels, 0, width));
		}
		catch (InterruptedException e) {
			croppedImg = null;
		}
		return croppedImg;
	}

}
