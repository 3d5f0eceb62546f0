package com.quanerio.awt;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/****************************************************************************
 *	<B>Custom button engine interface.</B><BR><BR>
 ****************************************************************************/

public interface zIButtonBase extends Cloneable
{

	/**
	 * Parameter names are lowercase, because implementations lowercase the requested name before
	 * comparing it with these.
	 */
	String PAR_FILLCOLOR = "fillcolor";
	String PAR_TOPLEFTCOLOR = "topleftcolor";
	String PAR_BOTTOMRIGHTCOLOR = "bottomrightcolor";
	/**
	 * These keys are declared for image-based bases; the classic base ignores them, and its
	 * getParameter returns null for them.
	 */
	String PAR_IMGDISABLED = "imgdisabled";
	String PAR_IMGNORMAL = "imgnormal";
	String PAR_IMGACTIVE = "imgactive";
	String PAR_IMGPRESSED = "imgpressed";
	String PAR_IMGFRAMES = "imgframes";
	String PAR_IMGINDEX = "imgindex";

	/*************************************************************************
	 *	<B>Clear all parameters to default values.</B><BR><BR>
	 */
	 
	void clearParameters ();
	
	/*************************************************************************
	 *	<B>Clone the object.</B><BR><BR>
	 *
	 *	@return returns an object which can be casted to zIButtonBase
	 */
	
	Object clone ();
	
	/*************************************************************************
	 *	<B>Create image according to parameters.</B><BR><BR>
	 *
 	 *	@param _comp component which is source for image creation
 	 *	@param _w width of image
 	 *	@param _h height of image
 	 *	@return an image created or null value
	 */

	Image createImage (Component _comp, int _w, int _h);
	
	/*************************************************************************
	 *	<B>Draw a button base according to parameters.</B><BR><BR>
	 *
 	 *	@param _gr graphics object where the button base should be drawn
	 *  @param _x x-coordinate of drawing area where the button base should be drawn
	 *  @param _y y-coordinate of drawing area where the button base should be drawn
	 *  @param _w width of drawing area where the button base should be drawn
	 *  @param _h height of drawing area where the button base should be drawn
	 */
	 
	void drawImage (Graphics _gr, int _x, int _y, int _w, int _h);
	
	/*************************************************************************
	 *	<B>Draw a button base according to parameters.</B><BR><BR>
	 *
 	 *	@param _img image where the button base should be drawn
	 */
	 
	void drawImage (Image _img);
	
	/*************************************************************************
	 *	<B>Returns an object value for its parameter.</B><BR><BR>
	 *
	 *	@param _name name of parameter which to obtain information
	 *	@return an information object or null value
	 */
	 
	Object getParameter (Object _name);
	
	/*************************************************************************
	 *	<B>Set an object value as its parameter.</B><BR><BR>
	 *
	 *	@param _name name of parameter which to set
	 *	@param _val object value of parameter which to set
	 */
	 
	void setParameter (Object _name, Object _val);
}
