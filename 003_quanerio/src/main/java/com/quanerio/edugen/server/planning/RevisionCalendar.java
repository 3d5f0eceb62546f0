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
 *    <br><code>Revisioncalendar</code>osztály az EDUGEN - ben.
 */

public class RevisionCalendar implements java.lang.Cloneable
{

    /**
     *    alapertelmezett napi munkaora
     */
    public static double s_DEFAULT_HOURPERDAY = 0.5;

    /**
     *    a mintatervben szereplo napok
     */
    public Vector m_days = new Vector();

    /**
     *    A mintatervben szereplo napok szama
     */
    public int m_totalDays;

    /**
     *    A mintatervben szereplo munkanapok szama
     *    (azon napok szama, ahol m_workHours > 0)
     */
    public int m_workDays;

    /**
     *    Az osszes tan idejebol meg elvegzendo ido (men a tan aktualis datumaig)
     */
    public double m_courseTime;
    public double m_fullCourseTime;

    public boolean m_timeIsOver = false;

    //////  PRIVATE MEMBERS  ///////////////////////////////////////////////////

    private Calendar m_startDate;
    private Calendar m_endDate;
    private Calendar m_currDate;
    private int m_currDay;

    private Locale m_locale;

    /**
     *    Letrehozas az alapertelmezett locale-lal
     */
    public boolean create( double times ) {
        return create( times, Locale.getDefault() );
    }

    /**
     *    Minden napon x munkaora van, kivéve vasarnap
     */
    public boolean create( double times, Locale locale ) {
        double totalTimes = 0.0;
        if( locale == null )
            m_locale = Locale.getDefault();
        else
            m_locale = locale;

        m_courseTime = times;

        Calendar tmp = new GregorianCalendar();

        //
        // a kezdo datum az aktualis nap lesz
        //
        m_startDate = new GregorianCalendar( tmp.get( Calendar.YEAR ), tmp.get( Calendar.MONTH ), tmp.get( Calendar.DAY_OF_MONTH ) );

        //
        // Feltoltjuk a RevisionCalendar - t. Minden nap x munkaora van.
        //
        Day day;
        tmp = (Calendar) m_startDate.clone();
        do {
            if( tmp.get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY ) {
                day = new Day( tmp, 0.0 );
            }else {
                day = new Day( tmp, s_DEFAULT_HOURPERDAY );
                totalTimes += s_DEFAULT_HOURPERDAY;
            }

            m_days.addElement( day );
            tmp.add( Calendar.DAY_OF_MONTH, 1 );
        }while( m_courseTime > totalTimes );
        // The loop leaves tmp one day past the last added day, so it is stepped back to make the
        // end date inclusive.
        tmp.add( Calendar.DAY_OF_MONTH, -1 );
        m_endDate = tmp;

        //
        // Beallitjuk a jelenlegi nap datumat
        //
        m_currDate = (Calendar) m_startDate.clone();

        // Szamolgatunk...
        //
        recalculation();

        return true;
    }

    public Calendar getStartDate() {
        return m_startDate;
    }

    public Calendar getEndDate() {
        return m_endDate;
    }

    public Calendar getCurrentDate() {
        return m_currDate;
    }

    public int getCurrentDayIndex() {
        return m_currDay;
    }

    /**
     * Moves the start of the plan. Only dates between the current date and the end date are
     * accepted; anything else is silently ignored. Days are dropped from the front or prepended,
     * one per date step, so m_days stays in step with the start..end range.
     */
    public void setStartDate( Calendar startDate ) {

        // ha a startDate kesobb, mint az endDate -> kilepunk
        if( startDate.after( m_endDate ) )
            return;

        // ha a startDate koraibb, mint a currDate -> kilepunk
        if( startDate.before( m_currDate ) )
            return;

        // ha a startDate kesobachi datum, mint a jelenlegi startDate
        if( startDate.after( m_startDate ) ) {
            while( startDate.after( m_startDate ) ) {
                m_days.removeElementAt( 0 );
                m_startDate.add( Calendar.DATE, 1 );
            }
        }

        // ha a startDate kisebb, mint a jelenlegi startDate
        else if( startDate.before( m_startDate ) ) {
            Day day;
            while( startDate.before( m_startDate ) ) {
                m_startDate.add( Calendar.DATE, -1 );

                if( m_startDate.get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY )
                    day = new Day( m_startDate, 0.0 );
                else
                    day = new Day( m_startDate, 1.0 );

                m_days.insertElementAt( day, 0 );
            }
        }
        else
            return;

        // Szamolgatunk...
		//
        recalculation();
    }

    /**
     * Mirrors setStartDate at the tail. The end date may not fall before the start date or the
     * current date. Days are removed or appended one per date step.
     */
    public void setEndDate( Calendar endDate ) {
        // ha endDate korabbi, mint a jelenlegi startDate -> kilepunk
        if( m_startDate.after( endDate ) )
            return;

        // ha endDate korabbi, mint a currentdate -> kilepunk
        if( m_currDate.after( endDate ) )
            return;

        // ha endDate korabbi, mint a jelenlegi endDate
        if( endDate.before( m_endDate ) ) {
            while( endDate.before( m_endDate ) ) {
                m_days.removeElementAt( m_days.size() - 1 );
                m_endDate.add( Calendar.DATE, -1 );
            }
        }

        // ha endDate kesobbi, mint a jelenlegi endDate
        else if( endDate.after( m_endDate ) ) {
            Day day;
            while( endDate.after( m_endDate ) ) {
                m_endDate.add( Calendar.DATE, 1 );

                if( m_endDate.get( Calendar.DAY_OF_WEEK ) == Calendar.SUNDAY )
                    day = new Day( m_endDate, 0.0 );
                else
                    day = new Day( m_endDate, 1.0 );
                m_days.addElement( day );
            }
        }

        else
            return;


        // Szamolgatunk...
		//
        recalculation();
    }

    /**
     * Zero, negative or unchanged values are ignored, so no recalculation happens.
     */
    public void setCourseTime( double times ) {
        if( m_courseTime == times || times <= 0 )
            return;

        m_courseTime = times;

        // Szamolgatunk...
		//
        recalculation();
    }

    /**
     * Requires m_days to hold exactly one entry per date from m_startDate to m_endDate inclusive.
     * If it holds fewer, nextElement() throws. Each day is restamped with its date, typed as past
     * (-1) or plan (1), and counted. Only the current day and later days count toward m_totalDays
     * and m_workDays.
     */
    public void recalculation() {

        m_workDays = m_totalDays = 0;
        m_currDay = 0;

        Calendar mirror = (Calendar) m_startDate.clone();
        Enumeration en = m_days.elements();
        Day day;
        for( int i = 0; !mirror.after( m_endDate ); ++i ) {
            day = (Day) en.nextElement();
            day.set( mirror );

            // nap jelenleg a mult sora?
            if( mirror.before( m_currDate ) ) {
                day.m_type = -1;
            }

            // nap jelenleg a TERV sora?
            else if( mirror.equals( m_currDate ) ) {
                day.m_type = 1;
                day.m_current = true;
                if( day.m_workHours > 0 ) m_workDays++;
                m_currDay = i;
                m_totalDays++;
            }

            // nap utan
            else {
                if( day.m_workHours > 0 ) m_workDays++;
                m_totalDays++;
            }

            day.m_dayOfPlan = i;
            mirror.add( Calendar.DATE, 1 );
        }


        // Ha nincs munkanap, az utolso nap lesz munkanap
		//
        if( m_workDays == 0 ) {
            day = (Day) m_days.lastElement();
            m_workDays = 1;
            day.m_workHours = 1.0;
        }


		//
        // Minden munkanapra atlagolva szamitjuk m_workHours erteket, a jelenlegi
        // naptol kezdve.
        //
        double avgWorkHours = m_courseTime / m_workDays;
        // m_currDay + m_totalDays equals m_days.size(), because every day from the current one to
        // the end was counted.
        for( int i = m_currDay; i < (m_currDay + m_totalDays); ++i ) {
            day = (Day) m_days.elementAt( i );
            if( day.m_workHours > 0 )
                day.m_workHours = avgWorkHours;
        }
    }


    public int getTotalDays() {
        return m_totalDays;
    }

    public int getWorkDays() {
        return m_workDays;
    }

    public static int getNumberDaysInMonth( Day day ) {
        return getNumberDaysInMonth( new GregorianCalendar( day.m_year, day.m_monthOfYear, day.m_dayOfMonth ) );
    }

    public static int getNumberDaysInMonth( int year, int month ) {
        return getNumberDaysInMonth( new GregorianCalendar( year, month, 1 ) );
    }

    /**
     * February's length follows GregorianCalendar's leap-year rule for the calendar's own year.
     */
    public static int getNumberDaysInMonth( GregorianCalendar calendar ) {
        switch( calendar.get( Calendar.MONTH ) ) {
            // ha februar
            case Calendar.FEBRUARY:
                if( calendar.isLeapYear( calendar.get( Calendar.YEAR ) ) )
                    return 29;
                else
                    return 28;

                // ha 30 napos
            case Calendar.APRIL:
            case Calendar.JUNE:
            case Calendar.SEPTEMBER:
            case Calendar.NOVEMBER:
                return 30;

                // minden mas 31 napos
            default:
                return 31;
        }
    }

    /**
     *    Visszaad egy honapokbol allo vektort amely honapokban
     *    Day vektor van. Tehat a honap abson a m_days vektorban levo napok.
     */
    public Vector getMonths() {
        Vector ret = new Vector();

        int month = -1;
        int year;
        int startDay;

        Month monthObj = null;
        Day day;

        //
        // A jelenlegi datum elotti napokat is szeretnenk, tehat
        // a RevisionCalendarunk nem m_currDate-tel, hanem m_startDate-val
        // kezdodik!
        //
        if( m_currDate.before( m_startDate ) ) {
            day = new Day();
            day.set( m_currDate );
            day.m_workHours = 0.0;
            day.m_type = 0;
            day.m_current = true;

            month = day.m_monthOfYear;
            year = day.m_year;
            startDay = day.m_dayOfMonth;

            monthObj = new Month( year, month );
            ret.addElement( monthObj );
            monthObj.m_days.addElement( day );

            // Hozzaadjuk a currDay es a startDay kozotti napokat is (0 munkaorával rendelkezo napokként).
            // Csak abban az esetben, ha azonos hónapban vannak!
            //
            day = (Day) m_days.elementAt( 0 );
            if( day.m_monthOfYear == month && day.m_year == year ) {
                // Starts the day after today and stops on the plan's first day of the month, so
                // neither day is added twice.
                Calendar tmp = new GregorianCalendar( year, month, startDay + 1 );
                while( tmp.get( Calendar.DAY_OF_MONTH ) != day.m_dayOfMonth ) {
                    Day emptyDay = new Day( tmp, 0.0 );
                    emptyDay.m_type = 0;
                    monthObj.m_days.addElement( emptyDay );

                    tmp.add( Calendar.DAY_OF_MONTH, 1 );
                }
            }

            // A koztes honapokat is hozzaadjuk, egeszen a start honapig.
            while( day.m_monthOfYear != month || day.m_year != year ) {
                if( month == Calendar.DECEMBER ) {
                    month = Calendar.JANUARY;
                    ++year;
                }else {
                    ++month;
                }

                monthObj = new Month( year, month );
                ret.addElement( monthObj );
            }
        }

        //
        // Vegig megyunk a mintaterv napjain, es szetszedjuk honapokra oket
        //
        for( int i = 0; i < m_days.size(); ++i ) {
            day = (Day) m_days.elementAt( i );

            // A new Month begins whenever the month number changes from the previous day.
            if( day.m_monthOfYear != month ) {
                month = day.m_monthOfYear;

                monthObj = new Month( day.m_year, month );
                ret.addElement( monthObj );
            }

            // Ses at is adjuk a napot a honapnak!?
			//
            if( monthObj != null )
                monthObj.m_days.addElement( day );
        }

        return ret;
    }

    public void setLocale( Locale localeCurr ) {
        m_locale = localeCurr;
    }

    public Locale getLocale() {
        return m_locale;
    }


    //
    // save()
    //
    public void save( DataOutputStream dos ) throws IOException {

        dos.writeDouble( m_courseTime );
        dos.writeDouble( m_fullCourseTime );

        // mivel a savenal mar nem soroljuk az ures napokat, igy a kezdo es utolso napot
        // is el kell tarolnunk
        dos.writeInt( m_startDate.get( Calendar.YEAR ) );
        dos.writeInt( m_startDate.get( Calendar.MONTH ) );
        dos.writeInt( m_startDate.get( Calendar.DAY_OF_MONTH ) );

        dos.writeInt( m_endDate.get( Calendar.YEAR ) );
        dos.writeInt( m_endDate.get( Calendar.MONTH ) );
        dos.writeInt( m_endDate.get( Calendar.DAY_OF_MONTH ) );

        dos.writeInt( m_days.size() );

        Day day;
        for( int i = 0; i < m_days.size(); ++i ) {
            day = (Day) m_days.elementAt( i );

            if( day == null )
                continue;

            dos.writeDouble( day.m_workHours );
        }
    }

    /**
     * Only work hours are stored per day. recalculation() at the end restores each day's date from
     * the start date.
     */
    public void load( DataInputStream dis ) throws IOException {
        m_courseTime = dis.readDouble();
        m_fullCourseTime = dis.readDouble();
        m_startDate = new GregorianCalendar( dis.readInt(), dis.readInt(), dis.readInt() );
        m_endDate = new GregorianCalendar( dis.readInt(), dis.readInt(), dis.readInt() );

        int size = dis.readInt();
        m_days = new Vector( size );
        Day tmp;
        for( int i = size; i > 0; --i ) {
            tmp = new Day();
            tmp.m_workHours = dis.readDouble();
            m_days.addElement( tmp );
        }

        // Hozza kell venni az order utan eltan eltelt napokat
        //
        m_currDate = new GregorianCalendar();
        // Drops the time of day so that date comparisons match the midnight-based start and end
        // dates.
        m_currDate = new GregorianCalendar( m_currDate.get( Calendar.YEAR ), m_currDate.get( Calendar.MONTH ), m_currDate.get( Calendar.DAY_OF_MONTH ) );
        // If today is past the stored end, the plan is extended to today so that recalculation()
        // finds a current day. The time is then marked as over.
        if( m_currDate.after( m_endDate ) ) {
            setEndDate( m_currDate );
            m_timeIsOver = true;
        }

        m_locale = Locale.getDefault();

        recalculation();
    }


    //
    // Cloneable inteface
    //

    /**
     *	Clone this object and return the cloned object
     */
    public Object clone() {
        RevisionCalendar rc = null;

        try {

            rc = (RevisionCalendar) super.clone();

            if( rc.m_days != null ) {
                rc.m_days = new Vector();
                Enumeration e = m_days.elements();
                while( e.hasMoreElements() ) {
                    Day day = (Day) e.nextElement();
                    rc.m_days.addElement( day.clone() );
                }
            }

            if( rc.m_startDate != null ) {
                rc.m_startDate = (Calendar) rc.m_startDate.clone();
            }

            if( rc.m_endDate != null ) {
                rc.m_endDate = (Calendar) rc.m_endDate.clone();
            }

        }catch( CloneNotSupportedException e ) {
            Log.printStackTrace( e );
        }

        return rc;
    }


}
