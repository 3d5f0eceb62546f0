/*
 * Holds one calendar day of a plan: date fields copied from a Calendar, its index in the plan, its
 * work hours, a type flag and a current-day flag. The constructor and set() fill the date fields
 * the same way and mark the day as a plan day (type 1). clone() gives an independent copy because
 * every field is a primitive.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.server.kernel.iLog;

import java.io.IOException;
import java.util.Calendar;

public class Day implements java.io.Serializable, Cloneable
{
    /**
     * Uses Calendar's day constants, where SUNDAY is 1 and SATURDAY is 7.
     */
    public int m_dayOfWeek;
    public int m_dayOfMonth;
    public int m_weekOfMonth;
    /**
     * Zero-based as Calendar.MONTH gives it, so January is 0.
     */
    public int m_monthOfYear;
    public int m_year;

    // mintaterv szerinti sorszama
    public int m_dayOfPlan;

    // munkaora ebben az adott napon
    public double m_workHours = 0.0;

    // 1: tervbeli nap, -1: elmult nap, 0: a terv kezdete elotti nap
    public int m_type = 1;

    public boolean m_current = false;

    public Day() {
    }

    public Day( Calendar calendar, double workHours ) {
        m_dayOfMonth = calendar.get( Calendar.DAY_OF_MONTH );
        m_monthOfYear = calendar.get( Calendar.MONTH );
        m_year = calendar.get( Calendar.YEAR );
        m_dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
        m_weekOfMonth = calendar.get( Calendar.WEEK_OF_MONTH );
        m_workHours = workHours;
        m_type = 1;
    }

    /**
     * Overwrites only the date fields and the type; work hours, plan index and current flag keep
     * their values.
     */
    public void set( Calendar calendar ) {
        m_dayOfMonth = calendar.get( Calendar.DAY_OF_MONTH );
        m_monthOfYear = calendar.get( Calendar.MONTH );
        m_year = calendar.get( Calendar.YEAR );
        m_dayOfWeek = calendar.get( Calendar.DAY_OF_WEEK );
        m_weekOfMonth = calendar.get( Calendar.WEEK_OF_MONTH );
        m_type = 1;
    }

    public void setWorkHours( double workHours ) {
        m_workHours = workHours;
    }

    public double getWorkHours() {
        return m_workHours;
    }


    //
    // java.io.Serializable interface
    //
    private void writeObject( java.io.ObjectOutputStream out ) throws IOException {
        out.defaultWriteObject();
    }

    private void readObject( java.io.ObjectInputStream in ) throws ClassNotFoundException, IOException {
        in.defaultReadObject();
    }

    /**
     *	Clone this object and return the cloned object
     */
    public Object clone() {
        Day day = null;
        try {

            day = (Day) super.clone();
        }catch( CloneNotSupportedException e ) {

            // On failure the error is logged and null is returned, so callers get null, not an
            // exception.
            iLog.get().println( this, 2, "clone() : CloneNotSupported : " + e.getMessage() );
        }

        return day;
    }

}

/* DAY OBJECT  - ENDE **/
