/*
 * Panel that lays out one Month as a seven-column grid of child panels, with one header per
 * weekday and one DayPanel per date. init clears the panel and derives the cell size from its
 * current size. It then maps each Calendar.DAY_OF_WEEK to a column according to the default
 * locale's first day of week. Days are placed from the Month's Day list, or every date of the
 * month is placed when that list is empty. paint draws grid lines between the cells using the
 * sizes init computed.
 */
package com.quanerio.edugen.client.planning;

import com.quanerio.edugen.server.planning.Day;
import com.quanerio.edugen.server.planning.Month;
import com.quanerio.edugen.server.planning.RevisionCalendar;

import java.awt.Dimension;
import java.awt.Graphics;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;

class CalendarPanel extends java.awt.Panel 
{
	// variables   :
	int m_dx;
	int m_dy;
	int m_maxx;
	int m_maxy;

	/**<pre><code>
	* public CalendarPanel() 
	* </code></pre>
	*/
	public CalendarPanel() {
		setLayout(null);
		setBackground (DayPanel.s_colorNotDay);
	}
	
	/**<pre><code>
	* public void init(Month m) 
	* </code></pre>
	*/
	public void init (Month m)
	{
		this.removeAll();

		Dimension d = size();
		// A panel below this size is left empty, so init has to run after the panel has been
		// reshaped to its final size.
		if (d.width < 78 || d.height < 67)
		{
			return;
		}
		// Each cell gets an equal share after one pixel is reserved per grid line. For the 365x180
		// size AppletCalendar uses, m_dx = 357/7 = 51 and m_dy = (180-8-16)/6 = 26, which gives
		// m_maxx 364 and m_maxy 179.
		m_dx = (d.width-8) / 7;
		m_dy = (d.height-8 - DayOfWeekPanel.s_DayOfWeekPanelHeight) / 6;
		m_maxx = (7) * m_dx + 7;
		m_maxy = (5+1) * m_dy + 7 + DayOfWeekPanel.s_DayOfWeekPanelHeight;

		Calendar calendar = new GregorianCalendar();
		// Indexed 1..7 by Calendar.DAY_OF_WEEK, where 1 is Sunday. Each entry is a column's left
		// edge, col*m_dx + col + 1, which sits one pixel right of a grid line.
		int DayOfWeekX[] = new int[8];
		DayOfWeekX[1] = 1;
		DayOfWeekX[2] = m_dx+2;
		DayOfWeekX[3] = m_dx*2+3;
		DayOfWeekX[4] = m_dx*3+4;
		DayOfWeekX[5] = m_dx*4+5;
		DayOfWeekX[6] = m_dx*5+6;
		DayOfWeekX[7] = m_dx*6+7;
		if (calendar.getFirstDayOfWeek() == calendar.SUNDAY)
		{
			//week starts on Sunday
			System.out.println("getFirstDayOfWeek = SUNDAY");
			DayOfWeekX[1] = 1;
			DayOfWeekX[2] = m_dx+2;
			DayOfWeekX[3] = m_dx*2+3;
			DayOfWeekX[4] = m_dx*3+4;
			DayOfWeekX[5] = m_dx*4+5;
			DayOfWeekX[6] = m_dx*5+6;
			DayOfWeekX[7] = m_dx*6+7;
		}else
		{
			//week starts on Monday, Sunday goes to the last column
			System.out.println("getFirstDayOfWeek = MONDAY");
			DayOfWeekX[2] = 1;
			DayOfWeekX[3] = m_dx+2;
			DayOfWeekX[4] = m_dx*2+3;
			DayOfWeekX[5] = m_dx*3+4;
			DayOfWeekX[6] = m_dx*4+5;
			DayOfWeekX[7] = m_dx*5+6;
			DayOfWeekX[1] = m_dx*6+7;
		}

		DayOfWeekPanel[] DowPanel = new DayOfWeekPanel[8];
		DateFormatSymbols dfs = new DateFormatSymbols();
		// getShortWeekdays is indexed like DAY_OF_WEEK, so daysStr[i] is the header for column
		// DayOfWeekX[i].
		String[] daysStr = dfs.getShortWeekdays();
		for (int i = 1; i < 8; i++) 
		{
			DowPanel[i] = new DayOfWeekPanel();
			DowPanel[i].init();
			DowPanel[i].m_name = daysStr[i];
			this.add(DowPanel[i]);
			DowPanel[i].reshape(DayOfWeekX[i], 1, m_dx, DayOfWeekPanel.s_DayOfWeekPanelHeight);
		}

		if (m.m_days.size()==0)
		{
			//if user didn't set any days to setting list
			Calendar cal = new GregorianCalendar(m.m_year, m.m_monthOfYear, 1);
			// Counting the partial first week as week 1 keeps WEEK_OF_MONTH within 1..6, so rows
			// start at the top. A row's top is m_dy*(w-1)+w+17: with m_dy 26 that gives 18 for
			// week 1 and 45 for week 2, each just below a horizontal line drawn in paint.
			cal.setMinimalDaysInFirstWeek(1);
			// we cycle on the month days
			while(cal.get(Calendar.MONTH) == m.m_monthOfYear)
			{
				DayPanel	dp = new DayPanel();
				this.add(dp);
				dp.reshape(DayOfWeekX[cal.get(Calendar.DAY_OF_WEEK)], 
								m_dy*(cal.get(Calendar.WEEK_OF_MONTH)-1) + cal.get(Calendar.WEEK_OF_MONTH) + 
								DayOfWeekPanel.s_DayOfWeekPanelHeight+1, m_dx, m_dy);
				dp.init(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)), null);				
				
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
			return;
		}

		// Each panel is positioned by the weekday and week number stored in its Day, not by a
		// local calendar. Days of type 0 are not registered with their weekday header, so clicking
		// a header does not toggle them.
		for (int i=0; i<m.m_days.size(); i++)
		{
			Day d2 = (Day)m.m_days.elementAt(i);
			DayPanel	dp = new DayPanel();
			this.add(dp);
			dp.reshape(DayOfWeekX[d2.m_dayOfWeek], 
							m_dy*(d2.m_weekOfMonth-1) + d2.m_weekOfMonth + 
							DayOfWeekPanel.s_DayOfWeekPanelHeight+1, m_dx, m_dy);
			dp.init(Integer.toString(d2.m_dayOfMonth), d2);

			//adds only working and rest day in 'days of week'
			if (d2.m_type != 0) DowPanel[d2.m_dayOfWeek].addDay(dp);
		}

		//adds not set day to the begin and the end of the calendar
		Day d1 = (Day)m.m_days.elementAt(0);
		// Dates from the 1st up to, but not including, the first listed Day get grey placeholder
		// panels. This expects the list to be in date order.
		if (d1.m_dayOfMonth>1)
		{
			Calendar cal = new GregorianCalendar(d1.m_year, d1.m_monthOfYear, 1);
			cal.setMinimalDaysInFirstWeek(1);
			while(cal.get(Calendar.DAY_OF_MONTH) != d1.m_dayOfMonth)
			{
				DayPanel	dp = new DayPanel();
				this.add(dp);
				dp.reshape(DayOfWeekX[cal.get(Calendar.DAY_OF_WEEK)], 
								m_dy*(cal.get(Calendar.WEEK_OF_MONTH)-1) + cal.get(Calendar.WEEK_OF_MONTH) + 
								DayOfWeekPanel.s_DayOfWeekPanelHeight+1, m_dx, m_dy);
				dp.init(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)), null);				
				
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		Day d3 = (Day)m.m_days.elementAt(m.m_days.size()-1);
		int	numberDays	= RevisionCalendar.getNumberDaysInMonth(d3);
		if (d3.m_dayOfMonth<numberDays)
		{
			// Trailing dates are filled by walking backwards from the month's last day until the
			// last listed Day is reached.
			Calendar cal = new GregorianCalendar(d3.m_year, d3.m_monthOfYear, numberDays);
			cal.setMinimalDaysInFirstWeek(1);
			while(cal.get(Calendar.DAY_OF_MONTH) != d3.m_dayOfMonth)
			{
				DayPanel	dp = new DayPanel();
				this.add(dp);
				dp.reshape(DayOfWeekX[cal.get(Calendar.DAY_OF_WEEK)], 
								m_dy*(cal.get(Calendar.WEEK_OF_MONTH)-1) + cal.get(Calendar.WEEK_OF_MONTH) + 
								DayOfWeekPanel.s_DayOfWeekPanelHeight+1, m_dx, m_dy);
				dp.init(Integer.toString(cal.get(Calendar.DAY_OF_MONTH)), null);				

				cal.add(Calendar.DAY_OF_MONTH, -1);
			}
		}
   }
	
	/**<pre><code>
	* public void paint(Graphics g) 
	* </code></pre>
	*/
	public void paint(Graphics g) {
		for (int i=0;i<8;i++)
		{
			// Vertical lines sit at x = i*(m_dx+1), one pixel left of each column edge in
			// DayOfWeekX.
			g.drawLine(i+i*m_dx, 0, i+i*m_dx, m_maxy);
		}
		g.drawLine(0, 0, m_maxx, 0);
		// Horizontal lines start just under the header row and repeat every m_dy+1 pixels down to
		// m_maxy.
		for (int i=DayOfWeekPanel.s_DayOfWeekPanelHeight+1;i<m_maxy+1;i+=m_dy+1)
		{
			g.drawLine(0, i, m_maxx, i);
		}
		
		super.paint(g);
	}
}
