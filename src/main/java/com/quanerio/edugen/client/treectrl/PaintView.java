/*
 * A canvas that passes each paint call to the listener given at construction; with a null listener
 * it draws nothing.
 */
package com.quanerio.edugen.client.treectrl;

import java.awt.Canvas;
import java.awt.Graphics;

/**
 * Paintable canvas.
 */
public class PaintView extends Canvas
{
	iPaintListener m_paintListener = null;
public PaintView( iPaintListener in_paintListener )
{
	m_paintListener = in_paintListener;
}

public void paint(Graphics g)
{
	if( m_paintListener != null )
		m_paintListener.onPaint(g);
}

/**
 * Calls paint directly, skipping the background clear done by the default AWT update.
 */
public void update(Graphics g)
{
	paint(g);
}

} /* end class */
