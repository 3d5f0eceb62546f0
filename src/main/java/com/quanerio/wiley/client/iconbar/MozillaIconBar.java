/*
 * Makes a pressed icon bar control capture the mouse until release, so the release goes to that
 * control even off its bounds. Whenever a control callback returns true, updateControl is called
 * for it. Both handlers always return true.
 */
package com.quanerio.wiley.client.iconbar;

import com.quanerio.edugen.client.iconbar.IconBar;
import com.quanerio.edugen.client.iconbar.MControl;
import com.quanerio.edugen.client.iconbar.iIconBar;

import java.awt.Event;

public class MozillaIconBar extends IconBar implements iIconBar {

  public boolean mouseDown(Event evt, int x, int y) {
    // A new capture starts only when none is active, so a second press during a capture keeps the
    // first control.
    if (m_CaptureCtrl == null) {
      MControl ctrl = insideControl(x, y);
      // A disabled control under the pointer swallows the press without being captured.
      if (ctrl != null && !ctrl.getEnable())
        return true;
      m_CaptureCtrl = ctrl;
    }
    if (m_CaptureCtrl != null) {
      m_clickX = x;
      m_clickY = y;
      if (m_CaptureCtrl.MouseDown()) {
        updateControl(m_CaptureCtrl);
      }
      return true;
    }
    return true;
  }

  public boolean mouseUp(Event evt, int x, int y) {
    if (m_CaptureCtrl != null) {
      // A release outside the captured control ends it with MouseExit instead of MouseUp.
      if (m_CaptureCtrl.Inside(x, y)) {
        if (m_CaptureCtrl.MouseUp()) {
          updateControl(m_CaptureCtrl);
        }
      }
      else {
        if (m_CaptureCtrl.MouseExit()) {
          updateControl(m_CaptureCtrl);
        }
      }
      // Capture is cleared on every release, so the next press hit-tests again.
      m_CaptureCtrl = null;
      return true;
    }
    return true;
  }

}
