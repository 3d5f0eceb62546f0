/*
 * Panel for one calendar date that shows its state by colour and lets the user switch it between
 * working day and rest day through the server. init sets the colour from the Day's type and work
 * hours, and a type of 0 or no Day gives a grey, inert cell. The mouse handlers act only on Days
 * with a non-negative type: hovering draws a blue border, and clicking sends message 5301 through
 * the enclosing applet. The one-byte answer to that message sets the new state and colour. The
 * static sActiveDay is shared by all instances, so only one day keeps the hover border.
 */
package com.quanerio.edugen.client.planning;

import com.quanerio.edugen.server.planning.Day;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.io.InputStream;
import java.util.Hashtable;

class DayPanel extends java.awt.Panel implements iProcessServerAnswer {

	static Color s_colorNotDay				= new Color(191, 191, 191); //grey

	static Color s_colorWorkDay				= new Color(252, 185, 71);
	static Color s_colorRestDay				= new Color(215, 0, 0);
	static Color s_colorWorkDayPassed	     = new Color(0xFF, 0xEB, 0xCC);
	static Color s_colorRestDayPassed	 	= new Color(0xFF, 0xC9, 0xC9);
	
	Day m_day	= null;
	
	// variables 
	String m_dayNumer;
	boolean m_active		= false;
	boolean m_currentDay	= false;
	boolean m_upLine		= true;
	boolean m_downLine		= true;

	//currently highlighted day
	static DayPanel sActiveDay = null;


	/**<pre><code>
	* public void init(String dayNumer, Day day)
	* </code></pre>
	*/
	public void init(String dayNumer, Day day)
	{
		m_dayNumer = dayNumer;
		if (day != null)
		{
			m_day = day;
			// A negative type selects the lighter "passed" colours, and the mouse handlers later
			// ignore such days.
			if (m_day.m_type < 0)
			{
				if (m_day.m_workHours > 0)
					this.setBackground(s_colorWorkDayPassed);
				else
					this.setBackground(s_colorRestDayPassed);
			}else 
			{
				if (m_day.m_workHours > 0)
					this.setBackground(s_colorWorkDay);
				else
					this.setBackground(s_colorRestDay);
			}

			m_currentDay = day.m_current;

			// Type 0 overrides the colour chosen above and drops the Day, so the null checks in
			// the mouse handlers make the cell inert. m_currentDay was copied before this and
			// still applies.
			if (m_day.m_type == 0) 
			{
				this.setBackground(s_colorNotDay);
				m_day = null; 
			}

		}else
		{
			this.setBackground(s_colorNotDay);
		}
	}
	
	/**<pre><code>
	* public void paint(Graphics g)
	* </code></pre>
	*/
	public void paint(Graphics g)
	{
		Dimension d = size();

		if (m_currentDay)
		{
			g.setColor(new Color(48, 186, 51));
			g.fillRect(0, 0, d.width, d.height);
			g.clearRect(4, 4, d.width-8, d.height-8);
		}

		if (m_active)
		{
			g.setColor(new Color(0, 51, 255));
			g.fillRect(0, 0, 2, d.height);
			g.fillRect(d.width-2, 0, 2, d.height);
			if (m_upLine) g.fillRect(0, 0, d.width, 2);
			if (m_downLine) g.fillRect(0, d.height-2, d.width, 2);
		}

		g.setFont(new Font("SansSerif", Font.BOLD, 14));
		g.drawString(m_dayNumer, 6, d.height-6);
		
		super.paint(g);

   }

	/**<pre><code>
	* public boolean mouseEnter(Event evt, int x, int y)
	* </code></pre>
	*/
	public boolean mouseEnter(Event evt, int x, int y)
	{
		if (m_day == null || m_day.m_type < 0) return super.mouseEnter(evt, x, y);

		m_active = true;
		m_upLine = true;
		m_downLine = true;
		this.repaint();

		//if current day another day
		//(we can have situation when all day of week are without border)
		if (sActiveDay != this)
		{
			if (sActiveDay != null) 
			{
				sActiveDay.m_active = false;
				sActiveDay.repaint();
			}
		}
		sActiveDay = this;

		return super.mouseEnter(evt, x, y);
	}

	/**<pre><code>
	* public boolean mouseExit(Event evt, int x, int y)
	* </code></pre>
	*/
	public boolean mouseExit(Event evt, int x, int y)
	{
		if (m_day == null || m_day.m_type < 0) return super.mouseExit(evt, x, y);

		m_active = false;
		this.repaint();

		// The shared reference is cleared only while this panel owns it, so leaving a day that has
		// already been replaced keeps the new one.
		if (sActiveDay == this) sActiveDay = null;

		return super.mouseExit(evt, x, y);
	}

	/**<pre><code>
	* public boolean mouseDown(Event evt, int x, int y)
	* </code></pre>
	*/
	public boolean mouseDown(Event evt, int x, int y)
	{
		if (m_day == null || m_day.m_type < 0) return super.mouseDown(evt, x, y);

		// Requests the opposite of the current state. The colour changes only when the server's
		// answer reaches processServerAnswer, which happens before this repaint.
		if (m_day.m_workHours > 0)
			setWorking(false);
		else
			setWorking(true);
		
		this.repaint();
		return super.mouseDown(evt, x, y);
	}

	/**<pre><code>
	* public void setWorking(boolean b)
	* </code></pre>
	*/
	public void setWorking(boolean b)
	{
		try
		{
			// Expects to sit in a CalendarPanel inside a PLApplet. Any other parent chain throws,
			// the exception is caught below, and nothing is sent.
			PLApplet a = (PLApplet)getParent().getParent();

			Hashtable h = new Hashtable();
			if ( b ) 
				h.put("work", "1");
			else
				h.put("work", "0");
			h.put("day", Integer.toString(m_day.m_dayOfPlan));

			a.sendMessageToServer(5301, h, this);
			
		}catch (Exception e)
		{
			System.out.println("ERROR!!! DayPanel::setWorking() : "+e.getMessage());
		}
   }

	/**<pre><code>
	* public void processServerAnswer(int msgType, InputStream in)
	* </code></pre>
	*/
	public void processServerAnswer(int msgType, InputStream in)
	{
		try
		{
			java.io.DataInputStream	dataInputStream	= new java.io.DataInputStream(in);

			byte setResult = dataInputStream.readByte();
			// Reply byte 1 marks the day as working. Any other value makes it a rest day, whatever
			// was requested.
			if (setResult != 1)
			{
				m_day.m_workHours = 0;
				setBackground(s_colorRestDay);
			}else
			{
				m_day.m_workHours = 1;
				setBackground(s_colorWorkDay);
			}
			this.repaint();
		}catch (Exception e)
			{
				System.out.println("ERROR!!! DayPanel::processServerAnswer() : "+e.getMessage());
				e.printStackTrace();
			}
   }

}
