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

/**
 * The zUtil helper class offers static methods for drawing, number formatting,
 * image loading, HTML color parsing and operating system / browser detection.
 */
public final class zUtil
{
	// operating system flags
	/** unknown operating system **/
	public static final int OS_UNKNOWN		= 0;
	/** Windows-based systems **/
	public static final int OS_WINDOWS		= 1;
	/** Windows 3.1 **/
	public static final int OS_WINDOWS_31	= OS_WINDOWS + 1;
	/** Windows 95 **/
	public static final int OS_WINDOWS_95	= OS_WINDOWS + 2;
	/** Windows NT **/
	public static final int OS_WINDOWS_NT	= OS_WINDOWS + 3;
	/** MacOS **/
	public static final int OS_MACOS		= 100;
	/** SunOS **/
	public static final int OS_SUNOS		= 200;
	/** Solaris **/
	public static final int OS_SOLARIS		= OS_SUNOS;
	// determine operating system
	/** static operating system indicator **/
	private static int osFlag				= OS_UNKNOWN;

	// browser flags
	/** unknown browser **/
	public static final int BROWSER_UNKNOWN			= 0;
	/** Microsoft Internet Explorer **/
	public static final int BROWSER_IE				= 1;
	/** Netscape Navigator **/
	public static final int BROWSER_NETSCAPE		= 100;
	/** appletviewer from a Sun or Symantec platform **/
	public static final int BROWSER_APPLETVIEWER	= 200;
	// determine browser
	/** static browser indicator **/
	private static int browserFlag		= BROWSER_UNKNOWN;

	/**
	 * Intialization.
	 */
	static
	{
		// get system properties
		try
		{
			// check operating system
			String osName = System.getProperty("os.name");
			// "Windows" is matched before the specific versions, so an unlisted Windows stays
			// OS_WINDOWS. If reading the properties throws, the catch leaves both flags unknown.
			if(osName.indexOf("Windows") > -1)
			{
				osFlag = OS_WINDOWS;
				if(osName.indexOf("Windows 95") > -1) osFlag = OS_WINDOWS_95;
				else if(osName.indexOf("Windows NT") > -1) osFlag = OS_WINDOWS_NT;
				else if(osName.indexOf("Windows 3.1") > -1) osFlag = OS_WINDOWS_31;
			}
			else if(osName.indexOf("Mac") > -1) osFlag = OS_MACOS;
            else if (osName.indexOf("Sun") > -1) osFlag= OS_SUNOS;
            else if (osName.indexOf("Solaris") > -1) osFlag = OS_SUNOS;

			// check browser / vm vendor
			String javaVendor = System.getProperty("java.vendor");
			// The browser is inferred from the VM vendor string only.
			if(javaVendor.indexOf("Microsoft") > -1) browserFlag = BROWSER_IE;
			else if(javaVendor.indexOf("Netscape") > -1) browserFlag = BROWSER_NETSCAPE;
			else if(	(javaVendor.indexOf("Sun") > -1) ||
						(javaVendor.indexOf("Symantec") > -1)	)
				browserFlag = BROWSER_APPLETVIEWER;
		}
		catch(Throwable t) { /* nothing happens */ }
	}

	/**
	 * Utility class -> not instantiable
	 */
	private zUtil() {}

	/**
	 * Draws the given Image from srcL/srcT to srcR/srcB within the given
	 * Graphics object from dstL/dstT to dstR/dstB, not using an ImageObserver.<br>
	 * Version-independent method for drawing an Image, because Netscape
	 * doesn't implement some of Java 1.1's methods.
	 * @param _gr		The Graphics object to draw into.
	 * @param _img		The Image to draw.
	 * @param _dstL		The left x coordinate in the graphics object.
	 * @param _dstT		The top y coordinate in the graphics object.
	 * @param _dstR		The right x coordinate in the graphics object.
	 * @param _dstB		The bottom y coordinate in the graphics object.
	 * @param _srcL		The left x coordinate in the image.
	 * @param _srcT		The top y coordinate in the image.
	 * @param _srcR		The right x coordinate in the image.
	 * @param _srcB		The bottom y coordinate in the image.
	 */
	public static void drawImage(	Graphics _gr, Image _img,
									int _dstL, int _dstT,
									int _dstR, int _dstB,
									int _srcL, int _srcT,
									int _srcR, int _srcB)
	{
		drawImage(_gr, _img, _dstL, _dstT, _dstR, _dstB, _srcL, _srcT, _srcR, _srcB, null);
	}
	
	/**
	 * Draws the given Image from srcL/srcT to srcR/srcB within the given
	 * Graphics object from dstL/dstT to dstR/dstB, using an ImageObserver.<br>
	 * Version-independent method for drawing an Image, because Netscape
	 * doesn't implement some of Java 1.1's methods.
	 * @param _gr		The Graphics object to draw into.
	 * @param _img		The Image to draw.
	 * @param _dstL		The left x coordinate in the graphics object.
	 * @param _dstT		The top y coordinate in the graphics object.
	 * @param _dstR		The right x coordinate in the graphics object.
	 * @param _dstB		The bottom y coordinate in the graphics object.
	 * @param _srcL		The left x coordinate in the image.
	 * @param _srcT		The top y coordinate in the image.
	 * @param _srcR		The right x coordinate in the image.
	 * @param _srcB		The bottom y coordinate in the image.
	 * @param _io		The ImageObserver which gets notified as the image is
	 * 					drawn.
	 */
	public static void drawImage(	Graphics _gr, Image _img,
									int _dstL, int _dstT,
									int _dstR, int _dstB,
									int _srcL, int _srcT,
									int _srcR, int _srcB,
									ImageObserver _io)
	{
		// 1st try: drawImage with 10 params
		try
		{
			// NoSuchMethodError is caught for VMs that lack the 10-argument drawImage.
			_gr.drawImage(_img, _dstL, _dstT, _dstR, _dstB, _srcL, _srcT, _srcR, _srcB, _io);
		}
		catch(NoSuchMethodError e)
		{
			// 2nd try: drawImage at offset
			int dw = _dstR - _dstL;
			int dh = _dstB - _dstT;
			int sw = _srcR - _srcL;
			int sh = _srcB - _srcT;
			// The copy is clipped and translated to the destination rectangle. The image is then
			// drawn at a negative offset so the source corner lands at 0,0.
			Graphics gr = _gr.create(_dstL, _dstT, dw, dh);
			if((dw == sw) && (dh == sh))
			{
				gr.drawImage(_img, -_srcL, -_srcT, _io);
			}
			else
			{
				// Scale factors from source to destination. A 100-wide destination from a 50-wide
				// source gives kx 2, so the whole image is drawn at double width.
				double kx = (double)dw / (double)sw;
				double ky = (double)dh / (double)sh;
				gr.drawImage(	_img,
								(int)((double)(-_srcL) * kx),
								(int)((double)(-_srcT) * ky),
								(int)((double)_img.getWidth(_io) * kx),
								(int)((double)_img.getHeight(_io) * ky),
								_io);
			}
			gr.dispose();
		}
	}
	
	/**
	 * Version of the drawPolyline() method, since Netscape does not
	 * implement the method in Java 1.1.
	 */
	  public static void drawPolyline(Graphics   in_gr,
	                                  int[]      in_xPoints,
	                                  int[]      in_yPoints,
	                                  int        in_nPoints)
	  {
	    try
	    {
	      //Use the Java 1.1 call if available
	      in_gr.drawPolyline(in_xPoints,in_yPoints,in_nPoints);
	    }
	    catch(NoSuchMethodError e)
	    {
	      //Fall back to drawing the single line segments
	      for(int i=1;i<in_nPoints;i++)
	        in_gr.drawLine(in_xPoints[i-1],in_yPoints[i-1],in_xPoints[i],in_yPoints[i]);
	    }
	  }

	/**
	 * Converts the given double value into a textual representation
	 * with 2 digits precision.<br>
	 * Delimiter character is '.'.
	 * @param _dval		The double value to be converted.
	 * @return			The textual representation of the double value.
	 * @see			java.lang.Double.toString()
	 */
	public static String formatDouble(double _dval)
	{
		return formatDouble(_dval, 2, true);
	}
	
	/**
	 * Converts the given double value into a textual representation
	 * with the given precision.<br>
	 * Delimiter character is '.'.
	 * @param _dval		The double value to be converted.
	 * @param _prec		The number of digits within the fraction part.
	 * @return			The textual representation of the double value.
	 * @see				java.lang.Double.toString()
	 */
	public static String formatDouble(double _dval, int _prec)
	{
		return formatDouble(_dval, _prec, true);
	}

	/**
	 * Converts the given double value into a textual representation
	 * with the given precision.
	 * @param _dval		The double value to be converted.
	 * @param _prec		The number of digits within the fraction part.
	 * @param _dot		The decimal separator. <i>true</i> equals '.'.
	 * @return			The textual representation of the double value.
	 * @see				java.lang.Double.toString()
	 */
	public static String formatDouble(double _dval, int _prec, boolean _dot)
	{
		// normalize _prec
		if(_prec < 0) return null;

		// stage 0 (use Java)
		String ret = null;
		int idx = -1;

		ret = Double.toString(_dval);
		// For scientific notation the mantissa is formatted with half the precision and the
		// exponent text is appended. For example, 1.5E10 at precision 2 gives formatDouble(1.5, 1)
		// followed by "E10".
		if(	(idx = ret.indexOf("E")) > -1 ||
			(idx = ret.indexOf("e")) > -1)
		{
			String dPart = ret.substring(0, idx);
			String ePart = ret.substring(idx, ret.length());
			double dv = Double.valueOf(dPart).doubleValue();
			return formatDouble(dv, _prec >>> 1, _dot) + ePart;
		}

		// stage 1 (manually)
		ret = null;
		String delim = (_dot ? "." : ",");
		long mply = 1;
		long ipart = -1, fpart = -1;
		String ssign = null;
		long sign = 1;

		// mply is 10^_prec; precision 2 gives 100.
		for(int i=0; i<_prec; i++) mply *= 10;
		sign = (_dval < 0 ? -1 : 1); //Integer sign
		
		//Handle the special case where we only want an integer value (no decimal)
		if(_prec == 0)
		{
		  // Rounds half away from zero: 2.5 gives 3 and -2.5 gives -3.
		  ipart = (long)(_dval+(sign/2.0)); //Round remainder to nearest int
		  return Long.toString(ipart);      //Just send back int value
		}
		else
	    {
          ipart = (long)_dval;			//Get the integer part of the number (possibly negative)
          ssign = (_dval < 0 ? "-" : ""); 	//Get the sign of this number
          ipart *= sign;					//Take away the sign impact for rounding (back to positive)
          
          //Fpart + .5sign (for rounding) 
          //  casted to long and mult. by sign (back to positive if necessary) 
          //  then subtract ipart mult by mply (give remainder digits)
          fpart = (long)(	((_dval * mply)+(sign/2.0)))				*sign	
				- (ipart * mply);
        }
        
        //If the fpart length is shorter than the #zeros in mply then pad left
		String fpartStr  = Long.toString(fpart);
		// A string of _prec zeros, for example "00" for precision 2.
		String fpartStr1 = Long.toString(mply).substring(1); 
        		
		// 3.04 gives fpart 4, padded to "04". 3.999 gives fpart 100, which is too long, so "00" is
		// kept and ipart rises to 4, giving "4.00".
		idx = fpartStr1.length() - fpartStr.length();
		if(idx > 0) //More Mply zeros than length means left pad
		  fpartStr = fpartStr1.substring(0,idx) + fpartStr;
		else if(idx<0)
		{
		  //If I ened up with more places than needed, I need to round up (ipart +1)
		  // and lob-off the 1st digit of fpart
		  fpartStr = fpartStr.substring(1);
		  ipart++;
		}
		
        ret = (ssign + ipart + delim + fpartStr);
		return ret;
	}
		
	/**
	 * Converts the given float value into a textual representation
	 * with 2 digits precision.<br>
	 * Delimiter character is '.'.
	 * @param _fval		The float value to be converted.
	 * @return			The textual representation of the float value.
	 * @see			java.lang.Float.toString()
	 */
	public static String formatFloat(float _fval)
	{
		return formatFloat(_fval, 2, true);
	}
	
	/**
	 * Converts the given float value into a textual representation
	 * with the given precision.<br>
	 * Delimiter character is '.'.
	 * @param _fval		The float value to be converted.
	 * @param _prec		The number of digits within the fraction part.
	 * @return			The textual representation of the float value.
	 * @see				java.lang.Float.toString()
	 */
	public static String formatFloat(float _fval, int _prec)
	{
		return formatFloat(_fval, _prec, true);
	}

	/**
	 * Converts the given float value into a textual representation
	 * with the given precision.
	 * @param _fval		The float value to be converted.
	 * @param _prec		The number of digits within the fraction part.
	 * @param _dot		The decimal separator. <i>true</i> equals '.'.
	 * @return			The textual representation of the float value.
	 * @see				java.lang.Float.toString()
	 */
	public static String formatFloat(float _fval, int _prec, boolean _dot)
	{
		// normalize _prec
		if(_prec < 0) return null;

		// stage 0 (use Java)
		String ret = null;
		int idx = -1;

		ret = Float.toString(_fval);
		if(	(idx = ret.indexOf("E")) > -1 ||
			(idx = ret.indexOf("e")) > -1)
		{
			String dPart = ret.substring(0, idx);
			String ePart = ret.substring(idx, ret.length());
			float fv = Float.valueOf(dPart).floatValue();
			return formatFloat(fv, _prec >>> 1, _dot) + ePart;
		}

		// stage 1 (manually)
		ret = null;
		String delim = (_dot ? "." : ",");
		int mply = 1;
		int ipart = -1;
		long fpart = -1;
		String ssign = null;
		int sign = 1;

		// Same steps as formatDouble, using int arithmetic.
		for(int i=0; i<_prec; i++) mply *= 10;
		sign = (_fval < 0 ? -1 : 1); //Integer sign
		
		//Handle the special case where we only want an integer value (no decimal)
		if(_prec == 0)
		{
		  // Rounds half away from zero, as in formatDouble.
		  ipart = (int)(_fval+(sign/2.0f)); //Round remainder to nearest int
		  return Integer.toString(ipart);      //Just send back int value
		}
		else
	    {
          ipart = (int)_fval;			//Get the integer part of the number (possibly negative)
          ssign = (_fval < 0 ? "-" : ""); 	//Get the sign of this number
          ipart *= sign;					//Take away the sign impact for rounding (back to positive)
          
          //Fpart + .5sign (for rounding) 
          //  casted to int and mult. by sign (back to positive if necessary) 
          //  then subtract ipart mult by mply (give remainder digits)
          fpart = (long)(	((_fval * mply)+(sign/2.0f)))				*sign	
				- ((long) ipart * mply);
        }
        
        //If the fpart length is shorter than the #zeros in mply then pad left
		String fpartStr  = Long.toString(fpart);
		String fpartStr1 = Integer.toString(mply).substring(1); 
        		
		idx = fpartStr1.length() - fpartStr.length();
		if(idx > 0) //More Mply zeros than length means left pad
		  fpartStr = fpartStr1.substring(0,idx) + fpartStr;
		else if(idx<0)
		{
		  //If I ened up with more places than needed, I need to round up (ipart +1)
		  // and lob-off the 1st digit of fpart
		  fpartStr = fpartStr.substring(1);
		  ipart++;
		}

      ret = (ssign + ipart + delim + fpartStr);
		return ret;
	}
	
	/**
	 * Crops the given Image.<br><br>
	 * <b>Note:</b><br>
	 * Since the Image is represented as a MemoryImageSource, the animation
	 * properties are lost, e.g. if the source image was an animated GIF, the
	 * resulting image is no longer animated.
	 * @param in_comp		Component which ought to be related to the New Image
	 * @param in_img		Image to be cropped.
	 * @param in_x			X coordinate of crop rectangle for in_img
	 * @param in_y			Y coordinate of crop rectangle for in_img
	 * @param in_w			Width coordinate of crop rectangle for in_img
	 * @param in_h			Height coordinate of crop rectangle for in_img
	 * @return 			Cropped Image.
	 * @see				java.awt.Component#createImage(ImageProducer prod)
	 * @see				java.awt.image.MemoryImageSource
	 * @see				java.awt.Component#createImage()
	 */
	public static Image imageCrop(Component in_comp,
	                              Image     in_img,
	                              int       in_x,
	                              int       in_y,
	                              int       in_w,
	                              int       in_h)
	{
		Image res = null;
		
		try
		{
			// Buffer of in_w*in_h pixels. grabPixels blocks until the grab ends; on interrupt the
			// method returns null.
			int[] pix = new int[in_w*in_h];
			PixelGrabber pg = 	new PixelGrabber(
									in_img, in_x, in_y, in_w, in_h, pix, 0, in_w);
			pg.grabPixels();
			res = in_comp.createImage(new MemoryImageSource(in_w, in_h, pix, 0, in_w));
		}
		catch(InterruptedException e) {}
		return res;
	}
	
	/**
	 * Loads an image from given file.
	 * @param _comp		An AWT component for image loading.
	 * @param _file		The filename.
	 * @return			The loaded image. <i>null</i> if image couldn't be
	 *					loaded.
	 * @see				java.awt.Toolkit#getImage(String filename)
	 * @see				java.awt.Toolkit#getDefaultToolkit()
	 */
	public static Image loadImage(Component _comp, String _file)
	{
		Image ret = null;
		if(_comp == null || _file == null) return ret;

		Toolkit tk = _comp.getToolkit();
		if(tk == null)
		{
			tk = Toolkit.getDefaultToolkit();
			if(tk == null) return null;
		}

		Image img = tk.getImage(_file);
		if(img != null)
		{
			// Blocks until the image is fully loaded. A load error returns null instead of a
			// partial image.
			MediaTracker mt = new MediaTracker(_comp);
			mt.addImage(img, 0);
			try
			{
				mt.waitForID(0);
				if(!mt.isErrorID(0)) ret = img;
			}
			catch(InterruptedException e) {}
		}
		return ret;
	}

	/**
	 * Loads an image from given URL.
	 * @param _comp		An AWT component for image loading.
	 * @param _url		The image URL.
	 * @return			The loaded image. <i>null</i> if image couldn't be
	 *					loaded.
	 * @see				java.awt.Toolkit#getImage(URL filename)
	 * @see				java.awt.Toolkit#getDefaultToolkit()
	 */
	public static Image loadImage(Component _comp, URL _url)
	{
		Image ret = null;
		if(_comp == null || _url == null) return ret;

		Image img = null;
		if(_comp instanceof Applet)
		{
			try
			{
			// Applets load through their own getImage. Any exception there gives null.
			img = ((Applet)_comp).getImage(_url);
			}
			catch( Exception e ) 
			{
				System.out.println("Exception Bad path .......");
				return null;
			}
		}
		else
		{
			Toolkit tk = _comp.getToolkit();
			if(tk == null)
			{
				tk = Toolkit.getDefaultToolkit();
				if(tk == null) return null;
			}
			img = tk.getImage(_url);
		}
		if(img != null)
		{
			MediaTracker mt = new MediaTracker(_comp);
			mt.addImage(img, 0);
			try
			{
				mt.waitForID(0);
				if(!mt.isErrorID(0)) ret = img;
			}
			catch(InterruptedException e) {}
		}
		return ret;
	}
				
	/**
	 * Loads an image from given base URL and relative path.
	 * @param _comp		An AWT component for image loading.
	 * @param _url		The base URL.
	 * @param _path		The relative path of the image.
	 * @return			The loaded image. <i>null</i> if image couldn't be
	 *					loaded.
	 * @see				java.awt.Toolkit#getImage(URL filename)
	 * @see				java.awt.Toolkit#getDefaultToolkit()
	 */
	public static Image loadImage(Component _comp, URL _url, String _path)
	{
		Image ret = null;
		try
		{
			// A relative _path is resolved against _url. A malformed result returns null.
			URL url = new URL(_url, _path);
			ret = loadImage(_comp, url);
		}
		catch( MalformedURLException e ) 
		{
			System.out.println("Exception Bad path .......");
			return null;
		}
		return ret;
	}
	
	/**
	 * Converts a HTML color string with the form "#RRGGBB" into a
	 * java.awt.Color object.
	 * @param _htmlColor	The HTML color string.
	 * @return			The java.awt.Color object.<br>
	 * 					If the given string isn't of the expected form,
	 *					null is returned.
	 * @see				java.awt.Color
	 */
	public static Color parseHTMLColor(String _htmlColor)
	{
		Color ret = null;
		if(	_htmlColor == null ||
			_htmlColor.length() != 7 ||
			_htmlColor.charAt(0) != '#'	)
		{
			return ret;
		}

		// Alpha is fixed to fully opaque.
		int argb = 0xff000000;
		for(int i = 1; i < 7; i++)
		{
			int comp = parseHexChar(_htmlColor.charAt(i));
			if(comp < 0) return null;			
			// Each hex digit is shifted by (6-i)*4 bits: i=1 by 20 down to i=6 by 0. "#FF8000"
			// gives 0xFFFF8000.
			argb |= (comp<<(((7-i)<<2)-4));
		}
		ret = new Color(argb);
		return ret;
	}
	
	/**
	 * Translates a hex character (upper or lower case) into an integral value.
	 * @param _hexChar	The hex character.
	 * @return			The value of the given character.
	 * 					In case of an invalid character -1 is returned.
	 */
	public static int parseHexChar(char _hexChar)
	{
		switch(_hexChar)
		{
			case '0':	return 0;
			case '1':	return 1;
			case '2':	return 2;
			case '3':	return 3;
			case '4':	return 4;
			case '5':	return 5;
			case '6':	return 6;
			case '7':	return 7;
			case '8':	return 8;
			case '9':	return 9;
			case 'A':
			case 'a':	return 10;
			case 'B':
			case 'b':	return 11;
			case 'C':
			case 'c':	return 12;
			case 'D':
			case 'd':	return 13;
			case 'E':
			case 'e':	return 14;
			case 'F':
			case 'f':	return 15;
			default:	return -1;
		}
	}
	
	/**
	 * Gets browser flag for the current used JVM vendor.
	 * @return		identifier for current used browsers (e.g. JavaSoft appletviewer, Netscape, etc.)
	 */
	public static int sysInfoGetBrowser()
	{
		return browserFlag;
	}

	/**
	 * Gets operating system flag for the current used OS.
	 * @return		identifier for current used OS (e.g. Windows, SUN, MacOS, etc.)
	 */
	public static int sysInfoGetOS()
	{
		return osFlag;
	}

	/**
	 * Checks if AppletViewer is used as browser.
	 * @return		true if appletviewer is used as browser
	 */
	public static boolean sysIsAppletViewer()
	{
		return (browserFlag == BROWSER_APPLETVIEWER);
	}
	
	/**
	 * Checks if Microsoft IExplorer is used as browser.
	 * @return		true if Explorer is used as browser
	 */
	public static boolean sysIsIE()
	{
		return (browserFlag == BROWSER_IE);
	}

	/**
	 * Checks if MacOS is used as operating system.
	 * @return		true if MacOS operating system
	 */
	public static boolean sysIsMacOS()
	{
		return (osFlag == OS_MACOS);
	}

	/**
	 * Checks if Netscape Navigator is used as browser.
	 * @return		true if Netscape is used as browser
	 */
	public static boolean sysIsNetscape()
	{
		return (browserFlag == BROWSER_NETSCAPE);
	}

	/**
	 * Checks if Solaris is used as operating system.
	 * @return		true if Solaris operating system
	 */
	public static boolean sysIsSolaris()
	{
		// Solaris and SunOS share one flag value, so both checks give the same answer.
		return sysIsSunOS(); // Solaris is part of SunOS
	}

	/**
	 * Checks if SunOS is used as operating system.
	 * @return		true if SunOS operating system (including Solaris)
	 */
	public static boolean sysIsSunOS()
	{
		return (osFlag == OS_SUNOS);
	}
	
	/**
	 * Checks if any Windows is used as operating system.
	 * @return		true if Windows operating system
	 */
	public static boolean sysIsWindows()
	{
		return (osFlag == OS_WINDOWS || osFlag == OS_WINDOWS_31 || osFlag == OS_WINDOWS_95 || osFlag == OS_WINDOWS_NT);
	}

	/**
	 * Checks if Windows 3.1 is used as operating system.
	 * @return		true if Windows 3.1 operating system
	 */
	public static boolean sysIsWindows31()
	{
		return (osFlag == OS_WINDOWS_31);
	}

	/**
	 * Checks if Windows 95 is used as operating system.
	 * @return		true if Windows 95 operating system
	 */
	public static boolean sysIsWindows95()
	{
		return (osFlag == OS_WINDOWS_95);
	}

	/**
	 * Checks if Windows NT is used as operating system.
	 * @return		true if Windows NT operating system
	 */
	public static boolean sysIsWindowsNT()
	{
		return (osFlag == OS_WINDOWS_NT);
	}
}
