package com.quanerio.edugen.client.planning.dateschooser;

import com.quanerio.edugen.client.planning.AppletDates;
import com.quanerio.edugen.server.planning.RevisionCalendar;

import java.awt.Choice;
import java.awt.Event;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

//Class used when the user select a new course and supply 
//info for the course plan
public class DatesPanelNew extends DatesPanel {

	//Start date elements
	private Choice m_startDay;
	/**
	 * Unlike DatesPanelChange, both start and examination dates can be edited.
	 */
	private Choice m_startMonth;
	private Choice m_startYear;
	
	//Examination date elements
	private Choice m_endDay;
	private Choice m_endMonth;
	private Choice m_endYear;
	
	//This method add to the panel additional elements
	//and fill the date pop ups
	public void initDatesChoosers(AppletDates applet) {
		
		super.initDatesChoosers(applet);
		
		
		String monthNames[] = new DateFormatSymbols().getMonths();
	
	
		m_startDay = new Choice();
		m_gbc.gridx        = m_StartDayX;
		m_gbc.gridy        = 2;
		m_gbc.gridwidth    = 1;
		add (m_startDay, m_gbc);
		
		m_startMonth = new Choice();
		m_gbc.gridx        = m_StartMonthX;
		m_gbc.gridy        = 2;
		m_gbc.gridwidth    = 2;
		add (m_startMonth, m_gbc);
		
		m_startYear = new Choice();
		m_gbc.gridx        = 6;
		m_gbc.gridy        = 2;
		m_gbc.gridwidth    = 1;
		add (m_startYear, m_gbc);
		
		
		m_endDay = new Choice();
		m_gbc.gridx        = m_StartDayX;
		m_gbc.gridy        = 3;
		m_gbc.gridwidth    = 1;
		add (m_endDay, m_gbc);
		
		m_endMonth = new Choice();
		m_gbc.gridx        = m_StartMonthX;
		m_gbc.gridy        = 3;
		m_gbc.gridwidth    = 2;
		add (m_endMonth, m_gbc);
		   	
	
	   	m_endYear = new Choice();
	   	m_gbc.gridx     		= 6;
		m_gbc.gridy     		= 3;
		m_gbc.gridwidth 		= 1;
		add(m_endYear, m_gbc);
	   	
		// Skips the empty 13th entry of getMonths so the item index equals the 0-based month.
		for (int k = 0; k < monthNames.length; ++k) {
			if(!monthNames[k].equals("")) {
	  	  	  
				m_startMonth.addItem(monthNames[k]);
				m_endMonth.addItem(monthNames[k]);
	  		}
		}
			

		// Both year pop ups offer the current year and the next two.
		int startYear = (new GregorianCalendar ()).get (Calendar.YEAR);
			
		for (int k = 0; k < 3; ++k) {
	  	  	String strYear = Integer.toString (startYear);
	  	  	
	  	  	m_startYear.addItem (strYear);
	  	  	m_endYear.addItem (strYear);
	  	  	++startYear;
		}
	}
	
	//when the user selects info in the panel 
	//the server send to the client related info
	public void setControlsValue(DataInputStream in) {
		
		// Stream order after the base doubles: start year, month, day, then end year, month, day
		// as ints; both blocks must be read in this order.
		super.setControlsValue(in);
		
		try {
			int year;
			int month;
			int day;
			int daysInMonth;
			
			year = in.readInt();
			m_startYear.select(Integer.toString(year));
			
			month = in.readInt();
			m_startMonth.select(month);
			
			day = in.readInt();
			// Day list length comes from the received year and month, e.g. 29 for a February in a
			// leap year, so day 29 selects index 28.
			daysInMonth = RevisionCalendar.getNumberDaysInMonth(year, month);
			
			
			try {
				m_startDay.removeAll();
			}
			catch (NoSuchMethodError e) {  //Choice.removeAll() is not available, recreate the pop up
				// Fallback when Choice.removeAll is missing: the pop up is removed and recreated
				// in the same cell.
				remove(m_startDay);
				
				m_startDay = new Choice();
				m_gbc.gridx        = m_StartDayX;
				m_gbc.gridy        = 2;
				m_gbc.gridwidth    = 1;
				add (m_startDay, m_gbc);
				
			}
			
			for (int k = 1; k <= daysInMonth; ++k) {
	  	  	
				m_startDay.addItem (Integer.toString (k));
			}
			
			m_startDay.select (day - 1);
			
			year = in.readInt();
			m_endYear.select(Integer.toString(year));
			
			month = in.readInt();
			m_endMonth.select(month);
			
			day = in.readInt();
			daysInMonth = RevisionCalendar.getNumberDaysInMonth(year, month);
			
			try {
				m_endDay.removeAll();
			}
			catch (NoSuchMethodError e) {  //Choice.removeAll() is not available, recreate the pop up
				remove(m_endDay);
				
				m_endDay = new Choice();
				m_gbc.gridx        = m_StartDayX;
				m_gbc.gridy        = 3;
				m_gbc.gridwidth    = 1;
				add (m_endDay, m_gbc);
			}
				
			for (int k = 1; k <= daysInMonth; ++k) {
	  	  	
				m_endDay.addItem (Integer.toString (k));
			}
					
			m_endDay.select (day - 1);
			
			// Needed so any recreated day pop ups are placed before the repaint in update.
			m_gridBagLayout.layoutContainer(this);
	
		}
		catch (IOException e) {
			System.out.println("ERROR!!! Can't load course information");
			
			e.printStackTrace();
		}
		update();
	}
  	
    //User have selected the date
    public boolean action (Event evt, Object arg) {
    	
    	// Returning true marks the event as handled; other events return false and pass on to the
    	// parent.
    	if (evt.target instanceof Choice) {
			if (evt.target == m_startDay ||
				evt.target == m_startMonth ||
				evt.target == m_startYear) {
			
			//starting date is selected
			setStartDate();
			return true;
			}
			else if (evt.target == m_endDay ||
					 evt.target == m_endMonth ||
					 evt.target == m_endYear) {
	    	
	    	//important date is selected
	     	setEndDate();
	     	return true;
			}
    	}
    	
		return false;
	}
	/**
	 * Sends the start date as message 5022 with month as a 0-based index; the server reply is
	 * expected to refresh the panel through setControlsValue.
	 */
	void setStartDate() {

        //prepare data to be send to server
        //id of applet is not included because it is send automaticaly by sendMessageToServer
        Hashtable datesTable = new Hashtable();

        datesTable.put("year", m_startYear.getSelectedItem());
        datesTable.put("month", Integer.toString(m_startMonth.getSelectedIndex()));
        datesTable.put("day", m_startDay.getSelectedItem());
        
        m_applet.sendMessageToServer(5022, datesTable, m_applet);

	}

	
	/**
	 * Examination date uses message 5023, the same format as the start date.
	 */
	void setEndDate() {
	
	//prepare data to be send to server
	//id of applet is not included because it is send automaticaly by sendMessageToServer
	Hashtable datesTable = new Hashtable();
	
	
	datesTable.put("year", m_endYear.getSelectedItem());
	datesTable.put("month", Integer.toString(m_endMonth.getSelectedIndex()));
	datesTable.put("day", m_endDay.getSelectedItem());
	
	m_applet.sendMessageToServer(5023, datesTable, m_applet);
	
	}
}
