/*
 * Callback for drawing: implementers receive an AWT Graphics context through onPaint.
 */
package com.quanerio.edugen.client.treectrl;

import java.awt.Graphics;

public interface iPaintListener
{
  public void onPaint(Graphics g);
}
