/*
 * Static AWT helpers that parse "#RRGGBB" colour strings, load images and wait until they have
 * arrived, format float and double values with a fixed number of decimals, report the host OS and
 * Java vendor, and draw or crop images. parseHTMLColor builds on parseHexChar. The three-argument
 * loadImage resolves a path and hands the URL to the two-argument URL loader. The shorter
 * formatFloat and formatDouble overloads pass defaults to their three-argument forms. OS and
 * vendor flags are set once in the static initializer and only read by the sysIs/sysInfo methods;
 * the private constructor means the class is used only through its static members.
 */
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

// ---------------------------------------------------------------------------
public final class zUtil
{
// ---------------------------------------------------------------------------
// Constructor.
// ---------------------------------------------------------------------------
	private zUtil()
	{
	// No work.
	}
	        
// ---------------------------------------------------------------------------
	public static int parseHexChar(char _hexChar) 
	{
	    // Maps one hex digit in either case to 0..15; any other character yields -1, which callers
	    // use as the reject signal.
	    switch (_hexChar) 
	    {
		case '0':
			return 0;
		case '1':
			return 1;
		case '2':
			return 2;
		case '3':
			return 3;
		case '4':
			return 4;
		case '5':
			return 5;
		case '6':
			return 6;
		case '7':
			return 7;
		case '8':
			return 8;
		case '9':
			return 9;
		case 'A':
		case 'a':
			return 10;
		case 'B':
		case 'b':
			return 11;
		case 'C':
		case 'c':
			return 12;
		case 'D':
		case 'd':
			return 13;
		case 'E':
		case 'e':
			return 14;
		case 'F':
		case 'f':
			return 15;
	    default:
			return -1;
	    }
	}

// ---------------------------------------------------------------------------
	public static Color parseHTMLColor(String _htmlColor)
	{
		Color ret = null;
		if (_htmlColor != null) 
		{
		    // Only the exact form '#' plus six hex digits is accepted; null input, other lengths,
		    // a missing '#' or a bad digit all give null.
		    if ((_htmlColor.length() == 7) && (_htmlColor.charAt(0) == '#')) 
		    {
				// The top byte starts as 0xff and the six digits fill the low 24 bits.
				int argb = 0xff000000;
				for (int i = 1; i < 7; i++) 
				{
					int comp = parseHexChar(_htmlColor.charAt(i));
					if (comp < 0) 
						return null;
					// The shift for position i is ((7 - i) * 4) - 4, so i=1 gives 20 and i=6 gives
					// 0; "#1A2B3C" builds 0xFF1A2B3C.
					argb |= (comp << (((7 - i) << 2) - 4));
		    	} 
		    	ret = new Color(argb);
		    }
		}
		return ret;
	}

// ---------------------------------------------------------------------------
	public static Image loadImage(Component _comp, URL _url)
	{
		Image ret = null;
		if (_comp != null && _url != null) 
		{
		    Image img = null;
		    // An Applet loads through its own getImage; any exception there prints a message and
		    // returns null.
		    if (_comp instanceof Applet) 
		    {
				// Applet provides getImage feature by itself.
				try 
				{
			    	img = ((Applet) _comp).getImage(_url);
		    	} 
		    	catch (Exception _ex) 
		    	{
					System.out.println("Exception Bad path .......");
					return null;
		    }
		    } 
		    else 
		    {
				// Other components use their own toolkit, or the default toolkit when the
				// component returns none.
				Toolkit tk = _comp.getToolkit();
				if (tk == null) 
				{
			    	tk = Toolkit.getDefaultToolkit();
			    	if (tk == null) 
				return null;
				}
				img = tk.getImage(_url);
		    }
		    if (img != null) 
		    { // Wait for image to arrive:
		    	// waitForID blocks the caller until the image has loaded or failed, so a non-null
		    	// result is fully loaded.
		    	MediaTracker mt = new MediaTracker(_comp);
				mt.addImage(img, 0);
				try 
				{
			    	mt.waitForID(0);
			    	// A load error leaves the result null; an interruption also falls through with
			    	// null.
			    	if (!mt.isErrorID(0)) 
			    		ret = img;
				} 
				catch (InterruptedException _ex) 
				{
				}
		    }
		}
		return ret;
	}
	
// ---------------------------------------------------------------------------
	public static Image loadImage(Component _comp, URL _url, String _path)
	{
		Image ret = null;
		try
		{
			// _path is resolved against _url like a relative link, so base ".../app/" with
			// "img/a.gif" gives ".../app/img/a.gif"; a malformed result prints a message and
			// returns null.
			URL url = new URL(_url, _path);
			ret = loadImage(_comp, url);
		}
		catch (MalformedURLException _ex)
		{
			System.out.println("Exception Bad path .......");
			return null;
		}
		return ret;
	}
	
// ---------------------------------------------------------------------------
	public static Image loadImage(Component _comp, String _file)
	{
		Image ret = null;
		if (_comp != null && _file != null) 
		{
		    Toolkit tk = _comp.getToolkit();
		    if (tk == null) 
		    {
				tk = Toolkit.getDefaultToolkit();
				if (tk == null) 
			    	return null;
		    }
		    // The string is passed to the toolkit's getImage(String) rather than treated as a URL;
		    // loading waits exactly as in the URL variant.
		    Image img = tk.getImage(_file);
		    if (img != null) 
		    { // Wait for image to arrive:
				MediaTracker mt = new MediaTracker(_comp);
				mt.addImage(img, 0);
				try 
				{
			    	mt.waitForID(0);
			    	if (!mt.isErrorID(0)) 
				    	ret = img;
				} 
				catch (InterruptedException _ex) 
				{
			    }
		    }
		}
		return ret;
	}

// ---------------------------------------------------------------------------
	public static String formatFloat(float _fval)
	{
		// Defaults to two decimals with '.' as the separator.
		return formatFloat(_fval, 2, true);
	}
        
// ---------------------------------------------------------------------------
	public static String formatFloat(float _fval, int _prec)
	{
		return formatFloat(_fval, _prec, true);
	}
        
// ---------------------------------------------------------------------------
	public static String formatFloat(float _fval, int _prec, boolean _dot)
	{
		// A negative precision returns null instead of a string.
		if (_prec < 0) 
			return null;
			
		String ret = null;
		int idx = -1;  
		ret = Float.toString(_fval);
		// Float.toString switches to exponent notation for very large or small magnitudes, so the
		// mantissa and exponent are split apart.
		if ((idx = ret.indexOf("E")) > -1 || 
			(idx = ret.indexOf("e")) > -1)
		{
			String dPart = ret.substring(0, idx), ePart = ret.substring(idx, ret.length());
			float fv = Float.valueOf(dPart).floatValue();
			// The mantissa gets half the requested precision; with _prec 4, "1.2345E10" formats
			// "1.2345" at 2 decimals to "1.23" and appends "E10".
			return formatFloat(fv, _prec >>> 1, _dot) + ePart;
		}
		ret = null;
		
		String delim = (_dot)? ".": ",";
		int mply = 1; 
		// mply is 10 to the power _prec, for example 100 when _prec is 2.
		for (int i = 0; i < _prec; i++) 
			mply *= 10;
		int sign = (_fval < 0)? -1: 1;
		if (_prec == 0)
		{
			// Adding ±0.5 before truncating rounds halves away from zero, so -2.5 gives -3 and 2.5
			// gives 3.
			int ipart = (int) (_fval + (sign * 1 / 2.F));
			return Integer.toString(ipart);
		}    
            
		int ipart = (int) _fval;
		// The minus sign is kept apart because ipart becomes the absolute integer part and is 0
		// for values such as -0.5, which still prints "-0.50".
		String ssign = (_fval < 0)? "-": "";
		ipart *= sign;
		// For -3.14159 with _prec 2: ipart becomes 3, (long)(-314.159 - 0.5) is -314, times -1 is
		// 314, minus 300 leaves fpart 14, giving "-3.14".
		long fpart = ((long) (_fval*mply + (sign * 1 / 2.F)))*sign - (long) ipart*mply;
		if (fpart < 0) 
		    fpart = -fpart;
		String fpartStr = Long.toString(fpart);
		String fpartStr1 = Integer.toString(mply).substring(1);
		// The digits of fpart are compared with _prec, the length of "100"[1..] = "00" for _prec
		// 2; shorter digits get leading zeros, so 1.05 yields fpart 5 and "05".
		idx = fpartStr1.length() - fpartStr.length();
		if (idx > 0)
		    fpartStr = fpartStr1.substring(0, idx) + fpartStr;
		else if (idx < 0)
		{
		    // A fraction that rounded up to mply is a carry: 1.999 at 2 decimals gives fpart 100,
		    // trimmed to "00" with ipart raised to 2, printing "2.00".
		    fpartStr = fpartStr.substring(1);
		    ipart++;
		} 
		ret = ssign + ipart + delim + fpartStr;
			return ret;
	}
        
// ---------------------------------------------------------------------------
	public static String formatDouble(double _dval)
	{
		return formatDouble(_dval, 2, true);
	}
        
// ---------------------------------------------------------------------------
	public static String formatDouble(double _dval, int _prec)
	{
		return formatDouble(_dval, _prec, true);
	}
        
// ---------------------------------------------------------------------------
	public static String formatDouble(double _dval, int _prec, boolean _dot)
	{
		if (_prec < 0) 
			return null;
		
		String ret = null;
		int idx = -1;  
		// Mirrors the float version in double precision, with a long multiplier and long integer
		// part.
		ret = Double.toString(_dval);
		if ((idx = ret.indexOf("E")) > -1 || 
			(idx = ret.indexOf("e")) > -1)
		{
			String dPart = ret.substring(0, idx), ePart = ret.substring(idx, ret.length());
			double dv = Double.valueOf(dPart).doubleValue();
			// As in formatFloat, the mantissa is formatted at half the precision before the
			// exponent suffix is appended.
			return formatDouble(dv, _prec >>> 1, _dot) + ePart;
		}
		ret = null;
		
		String delim = (_dot)? ".": ",";
		long mply = 1L; 
		for (int i = 0; i < _prec; i++) 
			mply *= 10;
		long sign = (_dval < 0)? -1L: 1L;
		if (_prec == 0)
		{
			long ipart = (long) (_dval + (sign * 1 / 2.));
			return Long.toString(ipart);
		}	        

		long ipart = (long) _dval;
		String ssign = (_dval < 0)? "-": "";
		ipart *= sign;
		// Same rounding as the float version: for -3.14159 at 2 decimals, -314 times -1 minus 300
		// gives fpart 14.
		long fpart = ((long) (_dval*mply + (sign * 1 / 2.)))*sign - ipart*mply;
		if (fpart < 0) 
		    fpart = -fpart;
		String fpartStr = Long.toString(fpart);
		String fpartStr1 = Long.toString(mply).substring(1);
		idx = fpartStr1.length() - fpartStr.length();
		if (idx > 0)
			fpartStr = fpartStr1.substring(0, idx) + fpartStr;
		else if (idx < 0)
		{
			// Carry case: a fraction that rounds up to mply drops its leading digit and adds one
			// to the integer part.
			fpartStr = fpartStr.substring(1);
			ipart++;
		}	
		ret = ssign + ipart + delim + fpartStr;
		return ret;
	}
			       
/*============================================================================
		|*|
		| OS and Browser info:
		|*|
*/
	public final static int OS_UNKNOWN		= 0; // Use this flag for lookups!
	public final static int OS_WINDOWS		= 1; // Use this flag for lookups!
	public final static int OS_WINDOWS_31	= 2; // Use this flag for exact refs.
	public final static int OS_WINDOWS_95	= 3; // Use this flag for exact refs.
	public final static int OS_WINDOWS_NT	= 4; // Use this flag for exact refs.
	/**
	 * Values are grouped by family: Windows codes 1 to 4, Mac 100, Sun 200.
	 */
	public final static int OS_MACOS		= 100; // Use this flag for lookups!
	public final static int OS_SUNOS		= 200; // Use this flag for lookups!
	/**
	 * OS_SOLARIS shares OS_SUNOS's value, so sysIsSolaris and sysIsSunOS always give the same
	 * answer.
	 */
	public final static int OS_SOLARIS		= OS_SUNOS; // Use this flag for lookups!
		
	/**
	 * Set once by the static initializer and left at OS_UNKNOWN when no name matches or detection
	 * throws.
	 */
	private static int osFlag = OS_UNKNOWN;

	public final static int BROWSER_UNKNOWN			= 0; // Use this flag for lookups!
	public final static int BROWSER_IE				= 1; // Use this flag for lookups!
	public final static int BROWSER_NETSCAPE		= 100; // Use this flag for lookups!
	public final static int BROWSER_APPLETVIEWER	= 200; // Use this flag for lookups!

	/**
	 * Derived from the java.vendor property, i.e. the JVM vendor, not from the browser itself.
	 */
	private static int browserFlag = BROWSER_UNKNOWN;
	
static 
{
	// Any Throwable, such as a null property causing a NullPointerException, leaves the flags not
	// yet set at their unknown defaults; since the OS runs first, a failure there also leaves the
	// browser unknown.
	try 
	{	
		String osName = System.getProperty("os.name");
		if (osName.indexOf("Windows") > -1) 
		{
			osFlag = OS_WINDOWS;
			// The generic Windows flag is set first and then refined when a specific version
			// string is present.
			if (osName.indexOf("Windows 95") > -1)
				osFlag = OS_WINDOWS_95;
			else if (osName.indexOf("Windows NT") > -1)
				osFlag = OS_WINDOWS_NT;
			else if (osName.indexOf("Windows 3.1") > -1)
				osFlag = OS_WINDOWS_31;
		} 
		else if (osName.indexOf("Mac") > -1) 
			osFlag = OS_MACOS;
		else if (osName.indexOf("Sun") > -1) 
			osFlag = OS_SUNOS;
		else if (osName.indexOf("Solaris") > -1) 
			osFlag = OS_SUNOS;
			
		String javaVendor = System.getProperty("java.vendor");    
			// "Microsoft" maps to IE, "Netscape" to Netscape, and "Sun" or "Symantec" to the
			// applet viewer; other vendors stay unknown.
			if (javaVendor.indexOf("Microsoft") > -1)
		browserFlag = BROWSER_IE;
		else if (javaVendor.indexOf("Netscape") > -1)
		browserFlag = BROWSER_NETSCAPE;
		else if (javaVendor.indexOf("Sun") > -1 ||
				 javaVendor.indexOf("Symantec") > -1)
		browserFlag = BROWSER_APPLETVIEWER;
    } 
    catch (Throwable _t) 
    {
    }
}

// ---------------------------------------------------------------------------
	public static int sysInfoGetOS()
	{
		return osFlag;
	}

// ---------------------------------------------------------------------------
	public static boolean sysIsWindows()
	{
		// True for the generic Windows flag and each of the three specific versions.
		return  (osFlag == OS_WINDOWS)  || (osFlag == OS_WINDOWS_31) ||
				(osFlag == OS_WINDOWS_95) || (osFlag == OS_WINDOWS_NT);
	}
	
// ---------------------------------------------------------------------------
	public static boolean sysIsWindows31()
	{
		return (osFlag == OS_WINDOWS_31);
	}
	
// ---------------------------------------------------------------------------
	public static boolean sysIsWindows95()
	{
		return (osFlag == OS_WINDOWS_95);
	}
	
// ---------------------------------------------------------------------------
	public static boolean sysIsWindowsNT()
	{
		return (osFlag == OS_WINDOWS_NT);
	}
	
// ---------------------------------------------------------------------------
	public static boolean sysIsMacOS()
	{
		return (osFlag == OS_MACOS);
	}
	
// ---------------------------------------------------------------------------
	public static boolean sysIsSunOS()
	{
		return (osFlag == OS_SUNOS);
	}
	
// ---------------------------------------------------------------------------
	public static boolean sysIsSolaris()
	{
		return (osFlag == OS_SOLARIS);
	}
	
// ---------------------------------------------------------------------------
	public static int sysInfoGetBrowser()
	{
		return browserFlag;
	}

// ---------------------------------------------------------------------------
	public static boolean sysIsIE()
	{
		return (browserFlag == BROWSER_IE);
	}

// ---------------------------------------------------------------------------
	public static boolean sysIsNetscape()
	{
		return (browserFlag == BROWSER_NETSCAPE);
	}

// ---------------------------------------------------------------------------
	public static boolean sysIsAppletViewer()
	{
		return (browserFlag == BROWSER_APPLETVIEWER);
	}

	
// ---------------------------------------------------------------------------
	public static void drawImage(Graphics _gr, Image _img, 
								 int _dstL, int _dstT, int _dstR, int _dstB, // destination rectangle
								 int _srcL, int _srcT, int _srcR, int _srcB) // source rectangle
	{
		drawImage(_gr, _img, _dstL, _dstT, _dstR, _dstB, _srcL, _srcT, _srcR, _srcB, null);
	}
	
// ---------------------------------------------------------------------------
	public static void drawImage(Graphics _gr, Image _img, 
								 int _dstL, int _dstT, int _dstR, int _dstB, // destination rectangle
								 int _srcL, int _srcT, int _srcR, int _srcB, // source rectangle
								 ImageObserver _io                           // observer
								)
	{ // Falls back to manual clipping and scaling if the scaled drawImage is missing.
		try 
		{
			// The right and bottom arguments are corner coordinates, not sizes, as in the Graphics
			// ten-argument drawImage.
			_gr.drawImage(_img, _dstL, _dstT, _dstR, _dstB, _srcL, _srcT, _srcR, _srcB, _io);
		} 
		catch (NoSuchMethodError _err) 
		{
			int dw = _dstR - _dstL, dh = _dstB - _dstT;  
			int sw = _srcR - _srcL, sh = _srcB - _srcT;
			// The child Graphics is translated to the destination's top-left corner and clipped to
			// its size, so drawing outside the rectangle is cut off.
			Graphics gr = _gr.create(_dstL, _dstT, dw, dh);
			if (dw == sw && dh == sh) 
			{
		    	// Same size: the whole image is shifted by minus the source corner so the source
		    	// rectangle lands at the clipped origin.
		    	gr.drawImage(_img, -_srcL, -_srcT, _io);
			} 
			else 
			{ // Scale it:
				// With destination 0,0,100,50 and source 10,10,60,35, kx and ky are both 2, so the
				// whole image is drawn at (-20,-20) at twice its size.
				double kx = ((double) dw)/sw, ky = ((double) dh)/sh;
				gr.drawImage(_img, (int) (-_srcL*kx), (int) (-_srcT*ky), (int) (_img.getWidth(_io)*kx), (int) (_img.getHeight(_io)*ky), _io);
			}
		// Releases the child Graphics created for the fallback.
		gr.dispose();
		}
	}

// ---------------------------------------------------------------------------
	public static void drawPolyline(Graphics in_gr, int[] in_xPoints, int[] in_yPoints, int in_nPoints) 
	{
		try 
		{
			in_gr.drawPolyline(in_xPoints, in_yPoints, in_nPoints);
		} 
		catch (NoSuchMethodError _err) 
		{ // Fall back to drawing the segments one by one.
			// Draws nPoints - 1 segments without closing the shape; fewer than two points draw
			// nothing.
			for (int i = 1; i < in_nPoints; i++) 
				in_gr.drawLine(in_xPoints[i-1], in_yPoints[i-1], in_xPoints[i], in_yPoints[i]);
		}
	}

// ---------------------------------------------------------------------------
	public static Image imageCrop(Component in_comp, Image in_img, int in_x, int in_y, int in_w, int in_h) 
	{
		Image res = null;             
		try
		{
			// Holds in_w * in_h pixels, one int per pixel, in row order with scan width in_w.
			int[] pix = new int [in_w * in_h];                 
			PixelGrabber pg = new PixelGrabber(in_img, in_x, in_y, in_w, in_h, pix, 0, in_w);
			// grabPixels blocks until the region has been copied into pix.
			pg.grabPixels();                      
			// The copied pixels become a new image through the component, independent of the
			// source image.
			res = in_comp.createImage(new MemoryImageSource(in_w, in_h, pix, 0, in_w));
		}
		catch(InterruptedException e) {}
		// Null when the grab was interrupted.
		return res;
	}
}
