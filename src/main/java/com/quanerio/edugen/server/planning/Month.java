/*
 * Groups the days of one month of a plan by year and month. Custom serialization writes month,
 * year and then the days vector, and readObject must read them back in that same order.
 */
package com.quanerio.edugen.server.planning;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Vector;

public class Month implements Serializable
{
    public int m_monthOfYear;
    public int m_year;
    public Vector m_days = new Vector();


    public Month(int year, int month)
    {
        m_year = year;
        m_monthOfYear = month;
    }

    //serialization 
    private void writeObject(ObjectOutputStream out) throws IOException
    {
        out.writeInt(m_monthOfYear);
        out.writeInt(m_year);
        out.writeObject(m_days);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        m_monthOfYear = in.readInt();
        m_year = in.readInt();
        m_days = (Vector)in.readObject();
    }

}
