package com.quanerio.edugen.client.planning;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Vector;

class DayOfWeekPanel extends java.awt.Panel 
{
	/**
	 * Height of the weekday header row; CalendarPanel uses it in all its row offsets.
	 */
	static int s_DayOfWeekPanelHeight = 16;

	int m_dayOfWeek;
	Vector m_days			= new Vector();
	boolean m_worked		= true;
	String m_name;
	boolean m_active		= false;

	/**<pre><code>
	* public void init()
	* </code></pre>
	*/
	public void init()
	{
		this.setBackground(new Color(255, 255, 255));
	}

	/**<pre><code>
	* public void addDay(DayPanel dp)
	* </code></pre>
	*/
	public void addDay(DayPanel dp)
	{
		// Days with a negative type are excluded, so they are never toggled from the header.
		if (dp.m_day.m_type >= 0) m_days.addElement(dp);
	}

	/**<pre><code>
	* public void paint(Graphics g)
	* </code></pre>
	*/
	public void paint(Graphics g)
	{
		Dimension d = size();

		if (m_worked == false)
			g.setColor(new Color(255, 0, 51));
		
		g.setFont(new Font("SansSerif", Font.BOLD, 14));
		g.drawString(m_name, 6, d.height-4);
		
		super.paint(g);
   }

	/**<pre><code>
	* public boolean mouseEnter(Event evt, int x, int y)
	* </code></pre>
	*/
	public boolean mouseEnter(Event evt, int x, int y)
	{
		// A header with no plan days ignores the mouse.
		if (m_days.size() == 0) return super.mouseEnter(evt, x, y);

		for (int i=0; i<m_days.size(); i++)
		{
			DayPanel dp = (DayPanel)m_days.elementAt(i);
			dp.m_active = true;
			// Only the outer cells keep their top or bottom border, so the highlighted column
			// reads as one frame.
			if (i!=0) dp.m_upLine	= false;
			if (i!=m_days.size()-1) dp.m_downLine	= false;
			dp.repaint();
		}

		return super.mouseEnter(evt, x, y);
	}

	/**<pre><code>
	* public boolean mouseExit(Event evt, int x, int y)
	* </code></pre>
	*/
	public boolean mouseExit(Event evt, int x, int y)
	{
		if (m_days.size() == 0) return super.mouseExit(evt, x, y);
		
		for (int i=0; i<m_days.size(); i++)
		{
			DayPanel dp = (DayPanel)m_days.elementAt(i);
			dp.m_active = false;
			dp.repaint();
		}

		return super.mouseExit(evt, x, y);
	}

	/**<pre><code>
	* public boolean mouseDown(Event evt, int x, int y)
	* </code></pre>
	*/
	public boolean mouseDown(Event evt, int x, int y)
	{
		// m_worked starts as true, so the first click marks every day in the column as rest. Each
		// day sends its own server request.
		if (m_days.size() == 0) return super.mouseDown(evt, x, y);

		if (m_worked == false)
		{
			for (int i=0; i<m_days.size(); i++)
			{
				DayPanel dp = (DayPanel)m_days.elementAt(i);
				dp.setWorking(true);
			}
			m_worked = true;
		}else
		{
			for (int i=0; i<m_days.size(); i++)
			{
				DayPanel dp = (DayPanel)m_days.elementAt(i);
				dp.setWorking(false);
			}
			m_worked = false;
		}
		this.repaint();

		return super.mouseDown(evt, x, y);
	}

}
