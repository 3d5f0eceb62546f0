package com.quanerio.edugen.client.testing;

import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

/**
 * Separate frame that shows a question picture at full size (the zoom of a
 * question). Its size is set by the caller through reshape.
 */
public class Viewer extends Frame {
	Image m_img;
	QuizzApplet m_applet;
	int m_active;

	/**
	 * w, h and pos are not used here; the frame size is set through reshape.
	 */
	public Viewer(String title, Image img, QuizzApplet applet, int act, int w, int h, int pos) {
		super(title);
		m_img = img;
		m_applet = applet;
		m_active = act;
	}

	/**
	 * The image is cleared before dispose, so a repaint that arrives late draws nothing.
	 */
	public void close() {
		hide();
		m_img = null;
		dispose();
	}

	public boolean handleEvent(Event evt) {
		if (evt.id == Event.WINDOW_DESTROY) {
			// The applet closes it and forgets it, so the question no longer holds a closed viewer.
			m_applet.closeViewer(m_active);
			return true;
		}
		return super.handleEvent(evt);
	}

	public void paint(Graphics g) {
		// The picture is drawn inside the insets so the title bar and border do not cover its top
		// and left edges. After close the null image is skipped.
		if (m_img != null)
			g.drawImage(m_img, getInsets().left, getInsets().top, this);
	}
}
