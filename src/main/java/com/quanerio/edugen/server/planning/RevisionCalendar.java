package com.quanerio.edugen.server.planning;

import com.quanerio.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.Vector;

/**
 * Class RevisionCalendar is used for saving plan`s data.
 * Attention! This class used java.util.Calendar abstract class.
 */

public class RevisionCalendar implements Cloneable
{
	public static double s_DEFAULT_HOURPERDAY = .5;
	private Calendar m_startDate;
	private Calendar m_endDate;
	private Calendar m_currDate;
	private int 	 m_currDay;
	public Vector 	 m_days = new Vector();
	public int 		 m_totalDays;
	public int 		 m_workDays;
	
	public double	 m_courseTime;
	public double 	 m_fullCourseTime;

	public boolean		m_timeIsOver = false;
	private Locale   m_locale;
	

	public boolean create( double iCourseTime)
	{
		return create( iCourseTime, java.util.Locale.getDefault());
	}
	
	public boolean create( double iCourseTime, Locale iLocale)
	{
		if( iLocale == null){
			m_locale = java.util.Locale.getDefault();
		}else{
			m_locale = iLocale;
		}
		
		m_courseTime = iCourseTime;

		Calendar nowDate = new java.util.GregorianCalendar();
        // The time of day is dropped so that day-level comparisons with equals, before and after
        // work on whole dates.
        m_startDate = new java.util.GregorianCalendar( nowDate.get(Calendar.YEAR), nowDate.get(Calendar.MONTH), nowDate.get(Calendar.DAY_OF_MONTH));

        Calendar currDate = (Calendar)m_startDate.clone();

		Day day;
		double summHours = 0.;
		// Adds days until the non-Sunday hours cover the course time. With 0.5 hours per day and 3
		// hours of course time, 6 work days are needed, plus any Sundays in between. At least one
		// day is always added.
		do{
			if( currDate.get( Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){// sunday - holiday
				day = new Day(currDate, 0.);
			} else {
				day = new Day(currDate, s_DEFAULT_HOURPERDAY);
				summHours += s_DEFAULT_HOURPERDAY;
			}
			m_days.addElement(day);
			
			currDate.add( Calendar.DAY_OF_MONTH, 1);
		}while( m_courseTime > summHours);
		// The loop leaves currDate one day past the last added day.
		currDate.add(Calendar.DAY_OF_MONTH, -1);
		m_endDate = currDate;
		m_currDate = (Calendar)m_startDate.clone();

		recalculation();
		return true;
	}

	// This method returns inner m_startDate object.
	
	public Calendar getStartDate()
	{
		return m_startDate;
	}

	// This method returns inner m_endDate object.
	
	public Calendar getEndDate()
	{
		return m_endDate;
	}
	
	// This method returns inner m_currDate object.
	
	public Calendar getCurrentDate()
	{
		return m_currDate;
	}

	public int getCurrentDayIndex()
	{
		return m_currDay;
	}
	
	public void setStartDate( Calendar iStartDate)
	{
		// The start date cannot move past the end date or before the current date.
		if( iStartDate.after(m_endDate)){
			return;
		}
		
		if( iStartDate.before(m_currDate)){
			return;
		}else{
			// we need to recalculate plan
		}
		
		// checking days count and setting new workFlag parameters
		if( iStartDate.after(m_startDate)){
			// remove the days from the start of plan
			while( iStartDate.after(m_startDate)){
				m_days.removeElementAt(0);
				m_startDate.add(Calendar.DAY_OF_MONTH, 1);
			}
		}else if( iStartDate.before(m_startDate)){
			// add the days to the start of plan
			while( iStartDate.before(m_startDate)){
				m_startDate.add(Calendar.DAY_OF_MONTH, -1);
				Day day;
				if( m_startDate.get( Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){// sunday - holiday
					day = new Day(m_startDate, 0.);
				} else {
					// Days added here get 1 hour, which only marks them as work days.
					// recalculation replaces this with the shared per-day value.
					day = new Day(m_startDate, 1.);
				}
				m_days.insertElementAt(day, 0);
			}
		}else{
			return;
		}
		recalculation();
	}
	
	// Method for setting end date
	
	public void setEndDate( Calendar iEndDate)
	{
		if( m_startDate.after(iEndDate)){
			return;
		}
		
		if( m_currDate.after(iEndDate)){
			return;
		}else{
			// we need to recalculate plan
		}
		
		// checking days count and setting new workFlag parameters
		if( iEndDate.before(m_endDate)){
			// remove the days from the end of plan
			while( iEndDate.before(m_endDate)){
				m_days.removeElementAt( m_days.size() - 1);
				m_endDate.add( Calendar.DAY_OF_MONTH, -1);
			}
		}else if( iEndDate.after(m_endDate)){
			// add the days to the end of plan
			while( iEndDate.after(m_endDate)){
				m_endDate.add(Calendar.DAY_OF_MONTH, 1);
				Day day;
				if( m_endDate.get( Calendar.DAY_OF_WEEK) == Calendar.SUNDAY){// sunday - holiday
					day = new Day(m_endDate, 0.);
				} else {
					day = new Day(m_endDate, 1.);
				}
				m_days.addElement(day);
			}
		}else{
			return;
		}
		recalculation();
	}

	// Method for setting new course time (i.e. working hours).
	
	public void setCourseTime( double iCourseTime)
	{
		if( m_courseTime == iCourseTime){
			return;
		}else if( iCourseTime <= 0.){
			return;
		}
		
		m_courseTime = iCourseTime;
		
		recalculation();
	}
	
	/**
	 * m_days must hold exactly one Day for each date from the start date to the end date, or
	 * nextElement fails.
	 */
	public void recalculation(){
		m_workDays = 0;
		m_totalDays = 0;
		m_currDay = 0;
		double workHourPerDay;
        Calendar calendar = (Calendar)m_startDate.clone();
		// create new time table
		Enumeration iterator = m_days.elements();
		int dayNumber = 0;
        while (!calendar.after(m_endDate))
        {
            Day day = (Day)iterator.nextElement();
			day.set(calendar);
			// Past days keep their old hours and are not counted in m_totalDays.
			if (calendar.before(m_currDate))
			{
				// past
				day.m_type = -1;
			}
			else if (calendar.equals(m_currDate))
			{
				// present
				day.m_type = 1;
				day.m_current = true;
				if (day.m_workHours>0)
					m_workDays++;
				m_currDay = dayNumber;
				m_totalDays++;
			}
			else
			{
				// future
				if (day.m_workHours>0)
					m_workDays++;
				m_totalDays++;
			}
			day.m_dayOfPlan = dayNumber;
			dayNumber++;
            //next day
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

		// if all days are holidays
        if (m_workDays==0)
        {
        	Day lastDay = (Day)m_days.lastElement();
        	m_workDays = 1;
        	lastDay.m_workHours = 1.;
        }
        
        // now let`s calculate work hours per day
        workHourPerDay = m_courseTime/(double)m_workDays;
        // m_totalDays counts from the current day onward. If the current date is before the plan
        // start, m_currDay is 0.
        for( int i=m_currDay; i<m_currDay+m_totalDays; i++){
        	Day day = (Day)m_days.elementAt(i);
        	if( day.m_workHours > 0){
        		day.m_workHours = workHourPerDay;
        	}
        }
	}
	
	// obtain total days count
	
	public int getTotalDays()
	{
		return m_totalDays;
	}

	// obtain work days count
	
	public int getWorkDays()
	{
		return m_workDays;
	}


	// Static method returns number of days in a month
	
	public static int getNumberDaysInMonth(Day day)
	{
		return getNumberDaysInMonth(new GregorianCalendar(day.m_year, day.m_monthOfYear, day.m_dayOfMonth));
	}

	// Static method returns number of days in a month
	
	public static int getNumberDaysInMonth(int year, int month)
	{
		return getNumberDaysInMonth(new GregorianCalendar(year, month, 1));
	}

	// Static method returns number of days in a month
		
	public static int getNumberDaysInMonth(GregorianCalendar calendar)
	{
		switch (calendar.get(Calendar.MONTH))
		{
		case Calendar.JANUARY:
		case Calendar.MARCH:
		case Calendar.MAY:
		case Calendar.JULY:
		case Calendar.AUGUST:
		case Calendar.OCTOBER:
		case Calendar.DECEMBER:
			return 31;
		case Calendar.FEBRUARY:
			boolean leap = calendar.isLeapYear(calendar.get(Calendar.YEAR));
			if (leap)
			{
				return 29;
			}
			else
			{
				return 28;
			}
		default:
			return 30;
		}
	}

	// Method for getting calendar for plan
	
	public Vector/*<Month>*/ getMonths()
	{
		Vector calendarVector = new Vector();
		Month month = null;
		Day day;
		int monthOfYear = -1;
		// current date lies before the start of the plan
		if( m_currDate.before( m_startDate)){
			//create new day of plan
			day = new Day( m_currDate, 0.);
			day.m_type = 0;
			day.m_current = true;
			//insert new day of plan to calendar
			monthOfYear = day.m_monthOfYear;
			int currYear = day.m_year;
			int currDay = day.m_dayOfMonth;
			month = new Month( currYear, monthOfYear);
			calendarVector.addElement( month);
			month.m_days.addElement( day);
			// let`s define how much inactive days we have
			Day dayOfPlan = (Day) m_days.elementAt(0);
			// find end day of current month
			if( dayOfPlan.m_monthOfYear == monthOfYear && dayOfPlan.m_year == currYear){
				Calendar tempCalendar = new java.util.GregorianCalendar( currYear, monthOfYear, currDay + 1);
				while( tempCalendar.get(Calendar.DAY_OF_MONTH) != dayOfPlan.m_dayOfMonth){
					//create new day of plan
					Day tempDay = new Day( tempCalendar, 0);
					tempDay.m_type = 0;
					//insert new day of plan to calendar
					month.m_days.addElement( tempDay);
					// let`s have a next day
					tempCalendar.add( Calendar.DAY_OF_MONTH, 1);
				}
			}
			// add all months up to the first day of plan
			while( dayOfPlan.m_monthOfYear != monthOfYear || dayOfPlan.m_year != currYear){
				if( monthOfYear == Calendar.DECEMBER){
					monthOfYear = Calendar.JANUARY;
					currYear++;
				}else{
					monthOfYear++;
				}
				month = new Month( currYear, monthOfYear);
				calendarVector.addElement( month);
			}
		}
		// insert all days bewteen
		for( int i = 0; i < m_days.size(); i++){
			Day dayOfPlan =  (Day) m_days.elementAt(i);
			// if it is time for a new month
			if( dayOfPlan.m_monthOfYear != monthOfYear){
				month = new Month( dayOfPlan.m_year, dayOfPlan.m_monthOfYear);
				calendarVector.addElement( month);
				monthOfYear = dayOfPlan.m_monthOfYear;
			}
			if( month != null){
				month.m_days.addElement( dayOfPlan);
			}
		}
		
		return calendarVector;
	}

	public void setLocale( Locale iLocale)
	{
		m_locale = iLocale;
	}
	
	public Locale getLocale()
	{
		return m_locale;
	}
	
	/**
	 * The field order here must match load exactly. Dates are written without the time of day, and
	 * only hours are written for each day.
	 */
	public void save(DataOutputStream stream) throws IOException
	{
		// courseTime
		stream.writeDouble(m_courseTime);
		// full courseTime
		stream.writeDouble(m_fullCourseTime);

		// days

		stream.writeInt(m_startDate.get(Calendar.YEAR));
		stream.writeInt(m_startDate.get(Calendar.MONTH));
		stream.writeInt(m_startDate.get(Calendar.DAY_OF_MONTH));

		stream.writeInt(m_endDate.get(Calendar.YEAR));
		stream.writeInt(m_endDate.get(Calendar.MONTH));
		stream.writeInt(m_endDate.get(Calendar.DAY_OF_MONTH));

		stream.writeInt(m_days.size());
		for  (int i=0; i<m_days.size(); i++){
			Day day = (Day)m_days.elementAt(i);
			if (day != null){
				stream.writeDouble(day.m_workHours);
			}
		}
	}

	public void load(DataInputStream stream) throws IOException
	{
		// courseTime
		m_courseTime = stream.readDouble();
		// full courseTime
		m_fullCourseTime = stream.readDouble();

		// days
		m_startDate = new java.util.GregorianCalendar(stream.readInt(), stream.readInt(), stream.readInt());
		m_endDate = new java.util.GregorianCalendar(stream.readInt(), stream.readInt(), stream.readInt());

		// work hours of each day
		int size = stream.readInt();
		m_days = new Vector(size);
		while (size > 0)
		{
			// Dates are not restored for each day. recalculation assigns them again from the start
			// date.
			Day day = new Day();
			day.m_workHours = stream.readDouble();
			m_days.addElement(day);
			size--;
		}
	    
		//set current date
		m_currDate = new java.util.GregorianCalendar();
		m_currDate = new java.util.GregorianCalendar( m_currDate.get(Calendar.YEAR), m_currDate.get(Calendar.MONTH), m_currDate.get(Calendar.DAY_OF_MONTH));

		// check current day in plan and if it is beyond endDate
		if( m_currDate.after( m_endDate)){
			// let`s prolong the plan
			setEndDate( m_currDate);
			m_timeIsOver = true;
		}
		m_locale = java.util.Locale.getDefault();
		
		recalculation();
	}
	
	/**
	 * Copies the days and the start and end dates in depth. m_currDate and m_locale are still
	 * shared with the original.
	 */
	public Object clone()
	{
		RevisionCalendar revisionCalendar = null;
		try{
			revisionCalendar = (RevisionCalendar)super.clone();
			if( revisionCalendar.m_days != null){
				revisionCalendar.m_days = new Vector();
				for( Enumeration e = m_days.elements(); e.hasMoreElements(); ){
					Day day = (Day)e.nextElement();
					revisionCalendar.m_days.addElement( day.clone());
				}
			}
			if( revisionCalendar.m_startDate != null){
				revisionCalendar.m_startDate = (Calendar)revisionCalendar.m_startDate.clone();
			}
			if( revisionCalendar.m_endDate != null){
				revisionCalendar.m_endDate = (Calendar)revisionCalendar.m_endDate.clone();
			}
		}catch( CloneNotSupportedException e){
			Log.printStackTrace( e);
		}
		return revisionCalendar;
	}

	
}
