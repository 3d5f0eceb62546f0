/*
 * Applet that hosts a date-selection panel whose kind the server chooses. init sends message 5021,
 * and the byte in its reply builds either a DatesPanelNew or a DatesPanelChange that fills the
 * applet. Optional text1 to text6 parameters then override the panel's texts, the panel builds its
 * date choosers, and message 5022 fetches the values those controls start with. Each step relies
 * on the earlier reply having been handled, which holds because sendMessageToServer calls
 * processServerAnswer before returning.
 */
package com.quanerio.edugen.client.planning;

import com.quanerio.edugen.client.planning.dateschooser.DatesPanel;
import com.quanerio.edugen.client.planning.dateschooser.DatesPanelChange;
import com.quanerio.edugen.client.planning.dateschooser.DatesPanelNew;
import com.quanerio.util.zUtil;

import java.awt.Choice;
import java.awt.Dimension;
import java.io.InputStream;

public class AppletDates extends PLApplet implements iProcessServerAnswer {

	// variables     :
	private DatesPanel m_panel		= null;
	private double m_hourCourse;
	private double m_hourPerWeek;
	private double m_hourPerDay;

	//components:
	private Choice m_startDay;
	private Choice m_startMonth;
	private Choice m_startYear;
	private Choice m_endDay;
	private Choice m_endMonth;
	private Choice m_endYear;

	/**<pre><code>
	* public void init()
	* </code></pre>
	*/
	public void init ()
	{
		super.init();
		setLayout(null);

		setBackground(zUtil.parseHTMLColor(getParameter("bgColor")));

		this.sendMessageToServer(5021, null, this);

		// m_panel is created while the 5021 reply is handled, so these overrides must come after
		// that request.
		String str;
		if ( (str = getParameter("text1")) != null) m_panel.mText1 = str;
		if ( (str = getParameter("text2")) != null) m_panel.mText2 = str;
		if ( (str = getParameter("text3")) != null) m_panel.mText3 = str;
		if ( (str = getParameter("text4")) != null) m_panel.mText4 = str;
		if ( (str = getParameter("text5")) != null) m_panel.mText5 = str;
		if ( (str = getParameter("text6")) != null) m_panel.mText6 = str;

		m_panel.initDatesChoosers(this);

		this.sendMessageToServer(5022, null, this);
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

			if (msgType == 5021)
			{
				byte b = dataInputStream.readByte();

				if (b == 1)
					m_panel = new DatesPanelNew();
				else
					m_panel = new DatesPanelChange();

				this.add(m_panel);
				Dimension d = size();
				m_panel.reshape(0, 0, d.width, d.height);
			}
			else
			{
				// Any message other than 5021, here the 5022 reply, is passed to the existing
				// panel to fill its controls.
				m_panel.setControlsValue(dataInputStream);
			}

		}catch (Exception e)
			{
				System.out.println("ERROR!!! AppletDates::processServerAnswer() : "+e);
				e.printStackTrace();
			}
   }

}
