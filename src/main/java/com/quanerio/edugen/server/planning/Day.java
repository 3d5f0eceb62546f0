/*
 * Holds one calendar day of a plan: its date fields copied from a Calendar plus the hours of work
 * assigned to it. Custom serialization writes only the work hours, so after deserialization the
 * date fields read 0 and m_type and m_current hold 0 and false, because field initializers of a
 * Serializable class do not run when it is read back. clone gives an independent copy because
 * every field is a primitive.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.server.kernel.iLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Calendar;

public class Day implements Serializable, Cloneable
{
    public int m_dayOfMonth;
    public int m_monthOfYear;
    public int m_year;
    public int m_weekOfMonth;
    public int m_dayOfWeek;
    public int m_dayOfPlan;

    public double m_workHours = 0;
    /**
     * Set to 1 again by the Calendar constructor and by set().
     */
    public int m_type = 1;
    public boolean m_current = false;

    public Day()
    {}

    public Day(Calendar c, double workHours)
    {
        m_dayOfMonth = c.get(c.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so January is stored as 0.
        m_monthOfYear = c.get(c.MONTH);
        m_year = c.get(c.YEAR);

        // Calendar.DAY_OF_WEEK runs from Sunday as 1 to Saturday as 7.
        m_dayOfWeek = c.get(c.DAY_OF_WEEK);
        m_weekOfMonth = weekOfMonth(c);

        m_workHours = workHours;
        m_type = 1;
    }

    // The calendar panel draws a month's first days in row 1, whatever the locale's first week.
    static int weekOfMonth(Calendar c)
    {
        // Cloning keeps the caller's Calendar settings unchanged; with a minimum of one day the
        // first partial week counts as week 1, so a month that starts on a Saturday has its 1st in
        // week 1 instead of possibly week 0.
        Calendar w = (Calendar)c.clone();
        w.setMinimalDaysInFirstWeek(1);
        return w.get(Calendar.WEEK_OF_MONTH);
    }

     public void set(Calendar c)
     {
        m_dayOfMonth = c.get(c.DAY_OF_MONTH);
        m_monthOfYear = c.get(c.MONTH);
        m_year = c.get(c.YEAR);

        m_dayOfWeek = c.get(c.DAY_OF_WEEK);
        m_weekOfMonth = weekOfMonth(c);

        // Work hours are kept; only the date fields and type are reset.
        m_type = 1;
    }

    public void setWorkHours(double workHours)
    {
        m_workHours = workHours;
    }

    public double getWorkHours()
    {
        return m_workHours;
    }

   //serialization 
    private void writeObject(ObjectOutputStream o) throws IOException
    {
        o.writeDouble(m_workHours);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        m_workHours = in.readDouble();
	}

    public Object clone()
    {
        Day newDay = null;
        try{
            // A shallow copy is enough here because all fields are primitives.
            newDay = (Day)super.clone();

        }
        catch (CloneNotSupportedException e){
            // Day implements Cloneable, so this branch is not reached in practice; had it been,
            // null would be returned.
            iLog log = iLog.get();
            log.println(this, 2, "clone() : CloneNotSupported : "+e.getMessage());
        }
        return newDay;
    }

}
