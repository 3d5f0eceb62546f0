package com.quanerio.edugen.client.planning.dateschooser;

import com.quanerio.edugen.client.planning.AppletDates;
import com.quanerio.edugen.server.planning.RevisionCalendar;

import java.awt.Choice;
import java.awt.Event;
import java.awt.TextField;
import java.io.DataInputStream;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

//Class used when the user change the info for an existing course plan
public class DatesPanelChange extends DatesPanel  {

	//Start date elements
	private TextField m_startDay;
	/**
	 * Start date fields are read only here; only the examination date can be changed.
	 */
	private TextField m_startMonth;
	private TextField m_startYear;
	
	//Examination date elements
	private Choice m_endDay;
	private Choice m_endMonth;
	private Choice m_endYear;
	
	//This method add to the panel additional elements
	//it initialize only the important dates popups
	public void initDatesChoosers(AppletDates applet) {
		
		super.initDatesChoosers(applet);
		
		
		// getMonths returns 13 entries, the last one empty for calendars with 12 months, so empty
		// names are skipped and item index k matches the month number 0 to 11.
		String monthNames[] = new DateFormatSymbols().getMonths();
	
		m_startDay = new TextField();
		m_gbc.gridx        = m_StartDayX;
		m_gbc.gridy        = 2;
		m_gbc.gridwidth    = 1;
		add (m_startDay, m_gbc);
		// Disabled because the start date of an existing plan is shown only.
		m_startDay.enable(false);
		
		m_startMonth = new TextField();
		m_gbc.gridx        = m_StartMonthX;
		m_gbc.gridy        = 2;
		m_gbc.gridwidth    = 2;
		add (m_startMonth, m_gbc);
		m_startMonth.enable(false);
		
		m_startYear = new TextField();
		m_gbc.gridx        = 6;
		m_gbc.gridy        = 2;
		m_gbc.gridwidth    = 1;
		add (m_startYear, m_gbc);
		m_startYear.enable(false);
		
		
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
	   				
		for (int k = 0; k < monthNames.length; ++k) {
			if(!monthNames[k].equals("")) {
	  	  	  
				m_endMonth.addItem(monthNames[k]);
			}
		}
			
		// Offers the current year and the next two, e.g. 2024, 2025, 2026.
		int startYear = (new GregorianCalendar ()).get (Calendar.YEAR);
			
		for (int k = 0; k < 3; ++k) {
	  	  	String strYear = Integer.toString (startYear);
				
	  	  	m_endYear.addItem (strYear);
	  	  	++startYear;
		}
	}

	//when the user selects info in the panel except the important dates
	//the server send to the client the info, but this info should be
	//only loaded to the course plan in the server archive not in the client 
	public void setControlsValue(DataInputStream in) {
		
		// Reads after the base class's three doubles: start year, month, day, then end year,
		// month, day, as ints.
		super.setControlsValue(in);
		
		try {
			int year;
			int month;
			int day;
			int daysInMonth;
			
			year = in.readInt();
			m_startYear.setText(Integer.toString(year));
			
			month = in.readInt();
			// Month arrives as a 0-based index and is turned into its name through m_endMonth's
			// item list, which has to be filled first.
			m_startMonth.setText(m_endMonth.getItem(month));
			
			
			day = in.readInt();
			m_startDay.setText(Integer.toString(day));
					
			year = in.readInt();
			// If the year is not one of the three offered, select leaves the choice unchanged.
			m_endYear.select(Integer.toString(year));
			
			month = in.readInt();
			m_endMonth.select(month);
			
			
			day = in.readInt();
			// Day items are rebuilt for the length of the selected month, so item index is day -
			// 1.
			daysInMonth = RevisionCalendar.getNumberDaysInMonth(year, month);
			
			try {
				m_endDay.removeAll();
			}
			catch (NoSuchMethodError e) {  //Choice.removeAll() is not available, recreate the pop up
				// Fallback for runtimes without removeAll: the pop up is replaced at the same grid
				// cell.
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
			
			// Lays out again so a recreated pop up gets its position.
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
  	
		if (evt.target instanceof Choice) {
		if (evt.target == m_endDay ||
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
	 * Sends the examination date as message 5023; month is the 0-based index, day and year are
	 * item text.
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
