/*
 * Applet whose save() passes the call to the hosted panel only when that panel is a
 * ShowEditorPanel.
 */
package com.quanerio.edugen.client.shows;

import com.quanerio.edugen.client.panels.PanelApplet;

public class ShowEditorApplet extends PanelApplet
{
  public ShowEditorApplet()
  {
  }

  public void save()
  {
    if (m_panel != null && m_panel instanceof ShowEditorPanel)
      ((ShowEditorPanel)m_panel).save();
  }
}
