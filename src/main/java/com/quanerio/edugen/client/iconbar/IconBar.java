/*
 * Holds an ordered list of button controls, paints them over a background pattern tiled along the
 * top, and turns AWT mouse events into per-control enter, exit, down and up calls. Controls are
 * built from comma-separated descriptions whose first token names the type. They are looked up by
 * command id with a linear search, so the first control with a given id wins. m_CaptureCtrl is the
 * control under the pointer and m_DragCtrl the one being pressed. A control's mouse method returns
 * true when its look has changed, and only then is that single control redrawn through
 * updateControl instead of the whole bar.
 */
package com.quanerio.edugen.client.iconbar;

import com.quanerio.util.zUtil;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;
import java.util.Vector;

public class IconBar extends Canvas implements iIconBar
{
	//----------------------------
	//		Attributes
	//----------------------------

	protected Vector m_CtrlVector;
	protected MControl m_CaptureCtrl;
	protected MControl m_DragCtrl;
	/**
	 * The first radio button of a run of consecutive radio buttons; every radio in the run is
	 * given it as the group head.
	 */
	protected MRadioButton m_RadioGroup;
	/**
	 * Position of the last press on a captured control; -1 until one happens.
	 */
	protected int m_clickX = -1;
	protected int m_clickY = -1;
	protected Image m_pattern;

	//----------------------------
	//		Construction
	//----------------------------

	public IconBar() { m_CtrlVector = new Vector(); }


	//----------------------------------
	//		Operations from iIconBar
	//----------------------------------

	public void addControl(MControl in_ctrl)
	{
		// Any non-radio control ends the current group. For example, Radio, Radio, Push, Radio
		// puts the first two in one group under the first, and the last radio starts a new group.
		m_CtrlVector.addElement(in_ctrl);
		if (in_ctrl instanceof MRadioButton)
		{
			if (m_RadioGroup == null)
				m_RadioGroup = (MRadioButton)in_ctrl;
			((MRadioButton)in_ctrl).SetRadioGroup(m_RadioGroup);
		}
		else if (m_RadioGroup != null)
				m_RadioGroup = null;
	}

	public boolean addControl(String inCtrlInfo, iButtonListener in_listener)
	{
		MControl ctrl = null;
		StringTokenizer tokenizer = new StringTokenizer(inCtrlInfo,",");
		try
		{
			String ctrlType = tokenizer.nextToken();
			// The type is matched case-sensitively. An unknown type or any parse exception returns
			// false, and nothing is added.
			if (ctrlType.compareTo("Push") == 0)  // push button
				ctrl = new MPushButton(tokenizer,in_listener);
			else if (ctrlType.compareTo("Radio") == 0) // radio button
				ctrl = new MRadioButton(tokenizer,in_listener);
			else if (ctrlType.compareTo("Check") == 0) // check button
				ctrl = new MCheckButton(tokenizer,in_listener);
			else
				return false;
		}
		catch (Exception e)
		{
			System.out.println(e);
			return false;
		}
		addControl(ctrl);
		return true;
	}

	public void checkControl(int in_ctrlID, boolean in_check)
	{
		// -1 stands for no control and is ignored.
		if (in_ctrlID != -1)
		{
			MControl ctrl = findCtrlByID(in_ctrlID);
			if (ctrl != null)
			{
				ctrl.SetCheck(in_check);
				updateControl(ctrl);
			}
		}
	}

	public void clearMemory()
	{
		if (m_CtrlVector != null)
		{
			// The list becomes null, so the bar must not be used after this call.
			m_CtrlVector.removeAllElements();
			m_CtrlVector = null;
		}
		m_CaptureCtrl = null;
		m_DragCtrl = null;
		m_RadioGroup = null;
		m_pattern = null;
	}

	public void enableControl(int in_ctrlID, boolean in_flag)
	{
		MControl ctrl = findCtrlByID(in_ctrlID);
		if (ctrl != null)
		{
			ctrl.Enable(in_flag);
			updateControl(ctrl);
		}
	}

	protected MControl findCtrlByID(int in_ctrlID)
	{
		MControl ctrl = null;

		for (int i = 0; i < m_CtrlVector.size(); i++)
		{
			ctrl = (MControl)m_CtrlVector.elementAt(i);
			if (ctrl.GetID() == in_ctrlID)
				return ctrl;
		}
		return null;
	}

	public int getClickX()
	{
		return m_clickX;
	}

	public int getClickY()
	{
		return m_clickY;
	}

	/**
	 * in_id is a list position, not a command id. A position out of range yields -1.
	 */
	public int getCtrlCmdID(int in_id)
	{
		int cmdID = -1;
		try
		{
			MControl ctrl = (MControl)m_CtrlVector.elementAt(in_id);
			cmdID = ctrl.GetID();
		}
		catch (Exception E)
		{}
		return cmdID;
	}

	public int indexOfCtrl(int in_cmdID)
	{
		int index = -1;

		MControl ctrl = findCtrlByID(in_cmdID);
		if (ctrl != null)
			index = m_CtrlVector.indexOf(ctrl);
		return index;
	}

	public boolean hasControl(int in_cmdID)
	{
		return indexOfCtrl(in_cmdID) > -1;
	}

	/**
	 * If controls overlap, the earliest one in the list wins.
	 */
	protected MControl insideControl(int in_x, int in_y)
	{
		MControl ctrl = null;

		for (int i = 0; i < m_CtrlVector.size(); i++)
		{
			ctrl = (MControl)m_CtrlVector.elementAt(i);
			if (ctrl.Inside(in_x,in_y))
				return ctrl;
		}
		return null;
	}

	public boolean isControlCheck(int in_ctrlID)
	{
		MControl ctrl = findCtrlByID(in_ctrlID);
		if (ctrl != null)
			return ctrl.GetCheck();
		return false;
	}

	/**
	 * A press counts only on a control that is already captured by hovering. That control also
	 * becomes the drag control until mouseUp.
	 */
	public boolean mouseDown(Event in_evt, int in_x, int in_y)
	{
		if (m_CaptureCtrl != null)
		{
			m_clickX = in_x;
			m_clickY = in_y;
				
			if (m_CaptureCtrl.MouseDown()) updateControl(m_CaptureCtrl);
			m_DragCtrl = m_CaptureCtrl;
			return true;
		}
		return false;
	}

	/**
	 * Dragging off the pressed control exits it and releases the capture. Dragging back captures
	 * it again and calls MouseDown, so it is redrawn as pressed. The event counts as handled for
	 * as long as a press is tracked.
	 */
	public boolean mouseDrag(Event in_evt, int in_x, int in_y)
	{
		if (m_DragCtrl != null)
		{
			if (!m_DragCtrl.Inside(in_x,in_y)) // outside of the button
			{
				if (m_CaptureCtrl != null)
				{
					if (m_CaptureCtrl.MouseExit()) updateControl(m_CaptureCtrl);
					m_CaptureCtrl = null;
				}
			} 
			else	// inside of the button
			{
				if (m_CaptureCtrl == null)
				{
					m_CaptureCtrl = m_DragCtrl;
					if (m_CaptureCtrl.MouseDown())
						updateControl(m_CaptureCtrl);
				}
			}
			return true;
		}
		return false;
	}

	public boolean mouseEnter(Event in_evt, int in_x, int in_y)
	{
		// A disabled control is not captured, but the event is still reported as handled.
		MControl ctrl = insideControl(in_x,in_y);
		if (ctrl != null)	// the control can be captured
		{
			if (ctrl.getEnable())
			{
				// Expects the bar to have a parent that itself has a parent; the cursor changes
				// only when that grandparent is a Frame.
				Container frame = getParent().getParent();
				if (frame instanceof Frame)
					((Frame)frame).setCursor(Frame.HAND_CURSOR);

				if (ctrl != m_CaptureCtrl) // brand-new control
				{
					if (m_CaptureCtrl != null)
					{
						if (m_CaptureCtrl.MouseExit())	updateControl(m_CaptureCtrl);
					}
					if (ctrl.MouseEnter()) updateControl(ctrl);
					m_CaptureCtrl = ctrl;
				}
			}
			return true;
		}
		else	// the control can't be captured any more
		{
			Container frame = getParent().getParent();
			if (frame instanceof Frame)
				((Frame)frame).setCursor(Frame.DEFAULT_CURSOR);

			if (m_CaptureCtrl != null)
			{
				if (m_CaptureCtrl.MouseExit()) updateControl(m_CaptureCtrl);
				m_CaptureCtrl = null;
			}
		}
		return false;
	}

	public boolean mouseExit(Event in_evt, int in_x, int in_y)
	{
		Container frame = getParent().getParent();
		if (frame instanceof Frame)
			((Frame)frame).setCursor(Frame.DEFAULT_CURSOR);

		// The captured control is exited first. The drag control is exited here only when nothing
		// is captured.
		if (m_CaptureCtrl != null)	// captured control
		{
			if (m_CaptureCtrl.MouseExit()) updateControl(m_CaptureCtrl);
			m_CaptureCtrl = null;
			return true;
		}
		else if (m_DragCtrl != null) // pressed control
		{
			if (m_DragCtrl.MouseExit()) updateControl(m_DragCtrl);
			m_DragCtrl = null;
			return true;
		}
		return false;
	}

	public boolean mouseMove(Event in_evt, int in_x, int in_y)
	{
		if (m_CaptureCtrl != null)	// captured control
		{
			// Staying inside the captured control does no work.
			if (m_CaptureCtrl.Inside(in_x,in_y)) // inside of the button
				return true;
			else	// outside of the button
			{
				if (m_CaptureCtrl.MouseExit()) updateControl(m_CaptureCtrl);
				m_CaptureCtrl = null;
			}
		}
		// Unlike mouseEnter, this makes no getEnable test before capturing.
		MControl ctrl = insideControl(in_x,in_y);
		if (ctrl != null)	// the control can be captured
		{
			if (ctrl.MouseEnter()) updateControl(ctrl);
			m_CaptureCtrl = ctrl;
			return true;
		}
		return false;
	}		

	public boolean mouseUp(Event in_evt, int in_x, int in_y)
	{
		// The press ends wherever the release happens. A release inside keeps the capture, so the
		// button stays in its hover state.
		m_DragCtrl = null;
		if (m_CaptureCtrl != null)	// captured control
		{
			if (m_CaptureCtrl.Inside(in_x,in_y)) // inside of the button
			{
				if (m_CaptureCtrl.MouseUp()) updateControl(m_CaptureCtrl);
			}
			else	// outside of the button
			{
				if (m_CaptureCtrl.MouseExit()) updateControl(m_CaptureCtrl);
				m_CaptureCtrl = null;
			}
			return true;
		}
		return false;
	}

	public void paint(Graphics in_graph)
	{
		if(m_pattern != null)
		{
			// For example, width 200 and a pattern 64 wide give 200/64+1 = 4 copies, covering 0 to
			// 256, with the last one clipped. While the image width is still unknown, getWidth
			// returns -1, the count turns negative and nothing is tiled.
			int nIterations = size().width/m_pattern.getWidth(this) + 1;
			for(int i=0; i<nIterations; i++)
				zUtil.drawImage(	in_graph, m_pattern, 
							   		i*m_pattern.getWidth(this),0,
							   		(i+1)*m_pattern.getWidth(this), m_pattern.getHeight(this),
							   		0,0, m_pattern.getWidth(this), m_pattern.getHeight(this));
				
		}
		// Controls are drawn after the pattern, in list order.
		for (int i = 0; i < m_CtrlVector.size(); i++)
		{
			MControl ctrl = (MControl)m_CtrlVector.elementAt(i);
			ctrl.Draw(in_graph);
		}		
	}

	public void repaint()
	{
		super.repaint();
	}

	public void setBackColor(Color in_backColor)
	{
		setBackground(in_backColor);
	}

	public void setBackgroundImage(Image in_img)
	{
		m_pattern = in_img;
	}

	public void setCtrlImgInfo(int in_ctrlID, int in_left, int in_top, int in_width, int in_height)
	{
		MControl ctrl = findCtrlByID(in_ctrlID);
		if (ctrl == null) return;
		ctrl.SetImgInfo(in_left,in_top,in_width,in_height);
	}

	public void setCtrlState(int in_ctrlID, int in_state)
	{
		MControl ctrl = findCtrlByID(in_ctrlID);
		// Only an MButton has a settable state; other control kinds are ignored.
		if (ctrl != null && ctrl instanceof MButton)
		{
			((MButton)ctrl).setState(in_state);
			updateControl(ctrl);
		}
	}

	/**
	 * Only the controls present now receive the image; controls added later do not.
	 */
	public void setImageToCtrls(Image in_img)
	{
		for (int i = 0; i < m_CtrlVector.size(); i++)
		{
			MControl ctrl = (MControl)m_CtrlVector.elementAt(i);
			ctrl.SetImage(in_img);
		}
	}

	public void setSize(Dimension in_size)
	{
		resize(in_size);
	}

	public void show(boolean in_flag)
	{
		super.show(in_flag);
	}

	public void update(Graphics inGraph)
	{
		paint(inGraph);
	}

	protected void updateControl(MControl in_ctrl)
	{
		// Without a displayable peer, getGraphics gives null and nothing is drawn. The Graphics is
		// disposed after a single control has been drawn.
		Graphics graph = getGraphics();
		if (graph != null)
		{
			in_ctrl.Draw(graph);
			graph.dispose();
			graph = null;
		}
	}
}




//class IconBar
