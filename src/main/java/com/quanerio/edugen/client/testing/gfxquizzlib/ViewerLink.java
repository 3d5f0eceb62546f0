/*
 * Shows a Link's drawing in its own frame and lets the user pick a link by pointing. Hovering
 * hit-tests the Link's rectangles and switches the cursor, and releasing over one opens the
 * matching address. Closing the window notifies the Link through closeViewer, and moving it
 * reports an adjusted position to the parent applet.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.util.zUtil;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class ViewerLink extends Frame {
	Link m_obj;

	int m_active;
	/**
	 * Offset of the drawing inside the frame; reshape resets it per platform, and paint and
	 * setMyCursor must apply the same values.
	 */
	int dy = 22;
	int dx =  3;	
	boolean edit = false;
	boolean bText = false;
	
	public ViewerLink(String title, Link obj, int act, int w, int h, int x, int y) {
		super(title);
		setLayout(null);	
		m_obj = obj;
	 	m_active=act;
	}

	public void close() {
		 hide();
		 m_obj = null;
		 dispose();
	}

	public boolean handleEvent(Event evt) {
	 	if(evt.id == Event.WINDOW_DESTROY) {
	 		hide();
		 	m_obj.closeViewer(m_active); 
		 	m_obj = null; 
		 	dispose();
		 	return true;
	 	} else if(evt.id == Event.WINDOW_MOVED) {
 			try {
  		    	// Reports the frame origin shifted back by half the size difference, e.g.
  		    	// dim.width 400 and mWidth 300 give x minus 50.
  		    	m_obj.mGfxQuizz.m_quizz.m_parentApplet.setNewLocationLink((int) (getLocationOnScreen().x-(m_obj.dim.width-m_obj.mWidth)/2.0),
			 	   (int) (getLocationOnScreen().y-(m_obj.dim.height-m_obj.mHeight)/2.0));
	 		} catch (Exception e) {
	 		} catch (NoSuchMethodError e) {
	 		}
			return super.handleEvent(evt);
	 	} else {
		  return super.handleEvent(evt);
	    }
	} 

	public boolean mouseMove(Event _e, int x, int y) {
		setMyCursor(x,y);
		return true;
	}

	public boolean mouseUp(Event _e, int x, int y) {
		if(setMyCursor(x,y)) {
			// Addresses are the ';'-separated parts of strLinkHTML, indexed like the rectangles in
			// vRect.
			Vector v = m_obj.mGfxQuizz.m_quizz.stringToVectorWord(m_obj.strLinkHTML, ";");
			String str = (String) v.elementAt(m_obj.m_ActiveLink);
			if (str != null) {
				m_obj.mGfxQuizz.m_quizz.showDocument(str);
				hide();
			}
		}
		return true;
	}

	public void paint(Graphics g) {
		g.translate(dx,dy);
		m_obj.drawLink(g); 
		if(m_obj.mGfxQuizz.m_quizz.m_IsGrid) 
			 m_obj.drawGrid(g);      
		g.translate(-dx,-dy);
	}
	
	public void reshape(int x, int y, int w, int h) {
		if(zUtil.sysIsMacOS()) {
			dy=0;
			dx=0;	
			super.reshape(x,y,w,h);
		} else if(zUtil.sysIsNetscape()){
			try {
				// probes whether getCursor() is available
				super.getCursor();
				dy = 23;
				dx =  4;		
				// With getCursor present, the frame grows by 6 in width and by 46 (dy plus 23) in
				// height; without it, the offsets drop to zero and the height grows by 42.
				super.reshape(x,y,w+6,h+dy+23);
			} catch (NoSuchMethodError e) {
				dy=0;
				dx=0;	
				super.reshape(x,y,w+6,h+dy+42);
			}
		} else {
			if( m_obj == null ) {
				super.reshape(x,y,w+7,h+43);
			} else if(m_obj.mGfxQuizz.m_quizz.m_parentApplet.m_dirName == null) {
				super.reshape(x,y,w+7,h+43);
			} else {
				super.reshape(x,y,w+7,h+26);
			}
		}		
	}

	/**
	 * Returns true on the first rectangle containing the offset point and records its index. With
	 * no hit it sets m_ActiveLink to -1, but a null vRect returns false without touching it.
	 */
	public boolean setMyCursor(int x, int y) {
		if (m_obj.vRect == null) return false;
	    y -= dy;
	    x -= dx;
		for(int i=0;i<m_obj.vRect.size();i++) {
          Rectangle r = (Rectangle)m_obj.vRect.elementAt(i);
		  if(r.inside(x,y)) {
			  m_obj.m_ActiveLink = i;
			  setCursor(HAND_CURSOR);	
			  return true;        
		  }
		}
		m_obj.m_ActiveLink = -1;
		setCursor(DEFAULT_CURSOR);
		return false;
	}
	
	public void update( Graphics g ) {
		paint(g);
	}  	
 }
