/*
 * Applet that shows one panel built by a PanelController whose class name comes from the
 * "PanelController" parameter. init sets up the controller before calling super.init. run, on the
 * loading thread, has the controller create the panel keyed by the applet id and stretches it over
 * the applet. While a loading thread exists, paint draws a centered message instead of the normal
 * content. Button callbacks go to the panel stored through setPanel and do nothing until one is
 * set.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.EdugenApplet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;

public class PanelApplet extends EdugenApplet {
	//--->>> Members
	//--->>> -------
	protected PanelController m_panelController = null;

	protected String m_msg = "Panel applet is loading ...";
	
	protected CustomPanel m_panel = null;

	//--->>> Methods Public
	//--->>> --------------
	public void init() {
		//--->>> Initialize the applet messgae
		String str = getParameter("Message");

		if (str != null) {
			m_msg = str;
		}

		//--->>> Initialize the controls controller
		str = getParameter("PanelController");

		if (str != null) {
			try {
				// The class is created through its no-arg constructor. An object that is not a
				// PanelController is dropped, and any failure leaves the controller null, so run
				// then builds no panel.
				Object o = Class.forName(str).newInstance();

				if (o instanceof PanelController) {
					m_panelController = (PanelController )o;
					m_panelController.setOwner(this);
				}
			} catch (Exception e) {
				System.out.println("PanelApplet:init() "+e);
			}
		}

		super.init();
	}

	public void run() {
		try {
			if (getLoadingThread() == Thread.currentThread()) {
				//--->>> Use absolute positioning
				setLayout(null);

				//--->>> Create controls
				String panelId = getAppletId();

				if (panelId != null && m_panelController != null) {				 
					// The cast throws ClassCastException for a panel that is not a CustomPanel,
					// and the catch below prints it. A null result passes the cast and is skipped.
					Component panel = (CustomPanel) m_panelController.createPanel(panelId, m_panelController);

					if (panel != null) {
						panel.reshape(0, 0, size().width, size().height);
						
						panel.show();
					}
				}
			}

			super.run();
		} catch (Exception e) {
			System.out.println("PanelApplet:run() "+e);
		}
	}

	public PanelController getPanelController() {
		return this.m_panelController;
	}
	
	public void destroy() {
		if (m_panelController != null) {
			m_panelController.clearMemory();
			m_panelController = null;
		}

		removeAll();

		m_panel = null;
		
		super.destroy();
	}

	//--->>> Methods Overriden
	//--->>> ----------------
	public void paint(Graphics g) {
		// A non-null loading thread is taken to mean the applet is still loading.
		if (getLoadingThread() != null) {
			g.setColor(getBackground());
			g.fillRect(0, 0, size().width, size().height);
			g.setColor(Color.black);

			Dimension dim = size();

			// The x position centers the text. For example, an applet width of 300 and a text
			// width of 100 give (300-100)>>>1 = 100, and the baseline sits at half the height.
			g.drawString(
				m_msg
			,	(dim.width
				 - getFontMetrics(getFont()).stringWidth(m_msg)
				) >>> 1
			,	dim.height >>> 1);
		} else {
			super.paint(g);
		}
	}
	
	public void reinit() {
		if (m_panelController != null) {
			m_panelController.reinitFrame(getAppletId());
		}
	}

	public void setPanel(CustomPanel p_panel) {
		m_panel = p_panel;
	}
	
	public void onBtnClick(String p_message, String p_buttonId, String p_info) {
		if (m_panel != null) {
			// p_message must parse as an int, otherwise NumberFormatException reaches the caller.
			m_panel.onBtnClick(
					Integer.parseInt(p_message)
				,	p_buttonId
				,	p_info);
		}
	}
	
	public void onBtnClick1(String p_listId) {
		if (m_panel != null) {
			// Same as onBtnClick but with no button id or info.
			m_panel.onBtnClick(
				Integer.parseInt(p_listId)
			,	null
			,	null);
		}
	}
}
