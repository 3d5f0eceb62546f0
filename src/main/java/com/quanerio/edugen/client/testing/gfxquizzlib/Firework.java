package com.quanerio.edugen.client.testing.gfxquizzlib;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;

/**
 * The animated "correct" picture: the image opens out from its centre, a
 * step every AnimationSpeed milliseconds, and then stays.
 */
public class Firework extends Canvas implements Runnable {
	public int AnimationSpeed = 40;
	private static final int STEPS = 10;
	private Image m_img;
	private int m_step = 0;
	private Thread m_thread;

	/**
	 * The graphics of the caller's window are not kept; the component paints itself.
	 */
	public Firework(Image img, Graphics g) {
		m_img = img;
		m_thread = new Thread(this);
		m_thread.start();
	}

	public void run() {
		try {
			// The loop ends after STEPS repaints, once clear nulls the image, or when an interrupt
			// cuts a sleep short.
			while (m_step < STEPS && m_img != null) {
				Thread.sleep(AnimationSpeed);
				m_step++;
				repaint();
			}
		} catch (InterruptedException e) {
		}
	}

	public void paint(Graphics g) {
		if (m_img == null) return;
		// The size grows with m_step. At step 5 of 10, a 200x100 image is drawn at 100x50, centred
		// in the component.
		int w = m_img.getWidth(this) * m_step / STEPS;
		int h = m_img.getHeight(this) * m_step / STEPS;
		g.drawImage(m_img, (size().width - w) / 2, (size().height - h) / 2, w, h, this);
	}

	public void clear() {
		m_img = null;
		if (m_thread != null) m_thread.interrupt();
		m_thread = null;
	}
}
