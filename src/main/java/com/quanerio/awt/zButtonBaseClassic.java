/*
 * Paints a button background: a rectangle filled with one color, with optional one-pixel edges
 * along the top/left and bottom/right that give a raised or sunken look. Colors are read and
 * written by name through getParameter and setParameter, and clone copies all three. createImage
 * builds an offscreen image of the requested size and hands it to the same drawImage routine used
 * for painting onto any Graphics.
 */
package com.quanerio.awt;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

/** zButtonBaseClassic: relleno de color con bordes opcionales en relieve
 */
public class zButtonBaseClassic implements zIButtonBase
{
	private Color	fillColor=Color.lightGray;
	/**
	 * A null edge color means that edge is not drawn at all.
	 */
	private Color  	topLeftColor=null;
	private Color  	bottomRightColor=null;

	/**
	 * Restores the defaults: light gray fill and no edges.
	 */
	public void clearParameters()
	{
		fillColor=Color.lightGray;
    	topLeftColor=null;
    	bottomRightColor=null;
	}

	public Object clone()
	{
		zButtonBaseClassic out=new zButtonBaseClassic();

		out.fillColor=fillColor;
		out.topLeftColor=topLeftColor;
		out.bottomRightColor=bottomRightColor;

		return out;
	}

    public Image createImage(Component _c, int _width, int _height)
    {
    	Image	out=null;
    	Graphics g=null;

		if ( _c != null && _width > 0 && _height > 0 )
		{
			if ( (out=_c.createImage(_width,_height)) != null )
			{
				// Without a Graphics the image is discarded and null returned, so callers get
				// either a fully painted image or null.
				if ( (g=out.getGraphics()) != null )
				{
					drawImage(g,0,0,_width,_height);
					g.dispose();
				}
				else
					out=null;
			}
		}

		return out;
    }

	public void drawImage(Graphics _g, int _x, int _y, int _w, int _h)
	{
		if ( _g != null )
		{
			if ( _w > 0 && _h > 0 )
			{
				// x2 and y2 are the last pixels inside the box; for example _x=0 and _w=10 give
				// x2=9.
				int	x2=_x+_w-1;
				int	y2=_y+_h-1;

				_g.setColor(fillColor);
				_g.fillRect(_x,_y,_w,_h);

				if ( topLeftColor != null )
				{
					_g.setColor(topLeftColor);
					_g.drawLine(_x,_y,x2,_y);
					_g.drawLine(_x,_y,_x,y2);
				}

				if ( bottomRightColor != null )
				{
					_g.setColor(bottomRightColor);
					// The bottom and right edges start one pixel in, so the corner pixels at
					// (_x,y2) and (x2,_y) keep the top/left color.
					_g.drawLine(_x+1,y2,x2,y2);
					_g.drawLine(x2,_y+1,x2,y2);
				}
			}
		}
	}

    public void drawImage(Image _bg)
    {
		Graphics g=null;

		if ( _bg != null )
		{
			if ( (g=_bg.getGraphics()) != null )
			{
				// getWidth(null) returns -1 while the size is unknown, and the size check in
				// drawImage then skips all painting.
				drawImage(g,0,0,_bg.getWidth(null),_bg.getHeight(null));
				g.dispose();
			}
		}
    }

    public Object getParameter(Object _par)
    {
    	Object		out=null;
    	String		parName="";

    	if ( _par != null )
    	{
    		if ( _par instanceof String )
    		{
    			// Names match case-insensitively; unknown names and non-String keys yield null.
    			parName=((String)_par).toLowerCase();

    			if ( parName.equals("fillcolor") )
    				out=fillColor;
    			else if ( parName.equals("topleftcolor") )
    				out=topLeftColor;
    			else if ( parName.equals("bottomrightcolor") )
    				out=bottomRightColor;
    		}
    	}

		return out;
    }

    public void	setParameter(Object _par, Object _val)
    {
    	String		parName="";
    	Color		parVal=null;

    	if ( _par != null )
    	{
    		if ( _par instanceof String )
    		{
    			parName=((String)_par).toLowerCase();
    			// A value that is not a Color becomes null, which removes an edge but leaves the
    			// fill unchanged, so fillColor never becomes null.
    			if ( _val instanceof Color )
    				parVal=(Color)_val;

    			if ( parName.equals("fillcolor") )
    			{
    				if ( parVal != null )
    					fillColor=parVal;
    			}
    			else if ( parName.equals("topleftcolor") )
    				topLeftColor=parVal;
    			else if ( parName.equals("bottomrightcolor") )
    				bottomRightColor=parVal;
    		}
    	}
    }
}
