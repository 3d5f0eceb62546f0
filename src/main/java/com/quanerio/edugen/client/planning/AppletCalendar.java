/*
 * Applet that shows a revision calendar one month at a time. init asks the server for the calendar
 * with message 5203. sendMessageToServer hands the reply to processServerAnswer before returning,
 * so m_months is already filled when init checks it. A month chooser lists those months and a
 * CalendarPanel draws the first one. Choosing another month in action rebuilds the panel from the
 * same list.
 */
package com.quanerio.edugen.client.planning;

import com.quanerio.edugen.server.planning.Month;
import com.quanerio.edugen.server.planning.RevisionCalendar;
import com.quanerio.util.zUtil;

import java.awt.Choice;
import java.awt.Event;
import java.io.InputStream;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Vector;

public class AppletCalendar extends PLApplet implements iProcessServerAnswer {

	// variables     :
	Calendar m_startDate;
	Calendar m_endDate;
	/**
	 * Stays null when the request or the loading of the reply fails, and init then builds neither
	 * the chooser nor the calendar.
	 */
	Vector m_months = null;

	// components    :
	private Choice m_monthChoice;
	private CalendarPanel m_calendarPanel;

	/**<pre><code>
	* public void init()
	* </code></pre>
	*/
	public void init ()
	{
		super.init();
		setLayout(null);

		setBackground(zUtil.parseHTMLColor(getParameter("bgColor")));

		// Runs synchronously: processServerAnswer has already parsed the reply by the time this
		// call returns.
		this.sendMessageToServer(5203, null, this);

	   if (m_months == null) return;

		this.initMonthChooser();
		m_calendarPanel = new CalendarPanel();
		this.add (m_calendarPanel);
		m_calendarPanel.reshape(10, 40, 365, 180);

		m_calendarPanel.init((Month)m_months.elementAt(0));
   }

	/**<pre><code>
	* private void initMonthChooser()
	* </code></pre>
	*/
	private void initMonthChooser()
	{
		DateFormatSymbols dfs = new DateFormatSymbols();
		String[] monthsStr = dfs.getMonths();
		m_monthChoice = new Choice();
		for (int i=0; i<m_months.size(); i++)
		{
			Month m = (Month)m_months.elementAt(i);
			// m_monthOfYear indexes getMonths() from 0, as Calendar.MONTH does, so each label is
			// the locale's month name, a comma and the year.
			String str = String.valueOf(monthsStr[m.m_monthOfYear])+", "+m.m_year;
			m_monthChoice.addItem(str);
		}
		this.add(m_monthChoice);
		m_monthChoice.reshape(80, 10, 200, 20);
   }

	/**<pre><code>
	* public boolean action(Event evt, Object obj)
	* </code></pre>
	*/
	public boolean action(Event evt, Object obj)
	{
		if ( (evt.target instanceof Choice) )
		{
			if (evt.target == m_monthChoice)
			{
				// Chooser items were added in list order, so the selected index is also the index
				// into m_months.
				m_calendarPanel.init((Month)m_months.elementAt(m_monthChoice.getSelectedIndex()));
			}

		}
		return super.action(evt, obj);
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

			RevisionCalendar rc = new RevisionCalendar();
			rc.load(dataInputStream);
			m_months = rc.getMonths();

			}catch (Exception e)
			{
				System.out.println("ERROR!!! AppletCalendar::processServerAnswer() : "+e.getMessage());
			}
   }
}
