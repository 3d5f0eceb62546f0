/*
 * Groups the Day objects of one month of one year in a Vector. Serialization writes month, year,
 * then the days vector, and readObject must read them back in exactly that order.
 */
package com.quanerio.edugen.server.planning;

import java.io.IOException;
import java.util.Vector;

/*
 *	Month
 *    a havi napokat visszaado osztaly
 */

public class Month implements java.io.Serializable
{
    public int m_monthOfYear;
    public int m_year;
    /**
     * Starts empty; the constructor sets only year and month.
     */
    public Vector m_days = new Vector();

    public Month( int year, int monthOfYear ) {
        m_year = year;
        m_monthOfYear = monthOfYear;
    }


    //
    // java.io.Serializable interface
    //
    private void writeObject( java.io.ObjectOutputStream out ) throws IOException {
        out.writeInt( m_monthOfYear );
        out.writeInt( m_year );
        out.writeObject( m_days );
    }

    private void readObject( java.io.ObjectInputStream in ) throws ClassNotFoundException, IOException {
        m_monthOfYear = in.readInt();
        m_year = in.readInt();

        m_days = (Vector) in.readObject();
    }

}

/* MONTH OBJECT  - ENDE **/
