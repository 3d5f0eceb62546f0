/*
 * Loads key=value lines grouped under [section] headers into a Hashtable of per-section
 * Hashtables, then serves typed lookups that fall back to caller-supplied defaults. Each section
 * table also holds a Vector under the key "*names*" that records parameter names in the order they
 * were read or set, which getNamesFromSection and println walk. setParameter and removeParameter
 * edit the same tables after loading, so later lookups see the changes at once. getSections
 * returns the live field itself.
 */
package com.quanerio.util;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * iniFileReader allows to read parameters from .ini file.
 */

public class iniFileReader
{

    /**
     * Maps a section name to a Hashtable of parameter name to String value, plus the "*names*"
     * Vector.
     */
    protected Hashtable m_sections;
    
    /**
     * Reads init file
     */
    public iniFileReader( String filename )
    {
        m_sections = new Hashtable();
        // A failed open or read is only logged, and the reader keeps whatever sections were parsed
        // before the failure, possibly none.
        try
        {
            init(new FileReader(filename));
        }
        catch (IOException err)
        {
            Log.println("INIT: Can't read from " + filename);
        }
    }

    /**
     * Reads init file from the given input stream
     */
    public iniFileReader( InputStream in ) throws IOException
    {
        m_sections = new Hashtable();
        // Unlike the file-name constructor, this one lets an IOException reach the caller.
        init( new InputStreamReader(in) );
    }
    
    public iniFileReader()
    {
        m_sections = new Hashtable();
    }

    protected void init( Reader re ) throws IOException
    {
        LineNumberReader lnr = new LineNumberReader(re);
        String line;
        String sectionName = null;
        Hashtable section = null;
        while ( (line = lnr.readLine()) != null )
        {
            // A comment needs ';' in the very first column, so a line with leading spaces before
            // the ';' is treated as an ordinary line.
            if (line.startsWith(";")) continue;
            int eqIdx = line.indexOf("=");
            if ( line.length() > 0 && line.charAt(0) == '[' )
            {
                // Drops the first and last characters whatever they are, so "[net]" gives "net".
                // Entries before any header are skipped because sectionName is still null.
                sectionName = line.substring(1,line.length()-1);
                section = null;
                continue;
            }
            else
            if (  (eqIdx > 0) && 
                  (sectionName != null) &&
                  ((section != null) ||
                   ((section = (Hashtable)m_sections.get(sectionName)) != null) ||
                   (m_sections.put(
                                    sectionName, section = new Hashtable() ) == null)) )
            {
                // Reached only when '=' is not the first character and a header was seen. The
                // condition finds the section or puts a new one, because put returns null after a
                // failed get. The line is split at the first '=' with no trimming, so "a = 1"
                // stores key "a " and value " 1".
                String name = line.substring(0,eqIdx);
                section.put( name, line.substring(eqIdx+1,line.length()) );
                // A repeated key overwrites its value, but its name is appended to "*names*"
                // again.
                Vector v = (Vector)section.get("*names*");
                if ( v == null ) section.put("*names*",v = new Vector());
                v.addElement(name);
            }
        }
        lnr.close();
    }
    
    protected String getParameter( String section, String parameter )
    {
        String retval = null;
        Hashtable sec = (Hashtable)m_sections.get(section);
        if (sec != null)
        {
            retval = (String)sec.get(parameter);
        }
        return retval;
    }

    public String getString( String section, String parameter, String anyDefault )
    {
        String retStr = getParameter(section, parameter);
        return (retStr == null)?anyDefault:retStr;
    }

    public int getInteger( String section, String parameter, int anyDefault )
    {
        String retStr = getParameter(section, parameter);
        // A value that is present but not numeric throws NumberFormatException instead of
        // returning the default.
        return (retStr == null)?anyDefault:(new Integer(retStr)).intValue();
    }

    public double getDouble( String section, String parameter, double anyDefault )
    {
        String retStr = getParameter(section, parameter);
        return (retStr==null)?anyDefault:(new Double(retStr)).doubleValue();
    }

    public Vector getVector( String section, String parameter, char separator )
    {
        String retStr = getParameter(section,parameter);
        if (retStr != null)
        {
            Vector retVector = new Vector();
            int index = 0;
            int newindex;
            String substr;
            do {
               // Empty pieces are kept: "a,,b" with ',' yields "a", "", "b". A trailing separator
               // adds a final empty string.
               newindex = retStr.indexOf( separator, index );  
                substr = retStr.substring( index, (newindex>=0)?newindex:retStr.length() );
                retVector.addElement( substr );
                if ( newindex >= 0 ) index = newindex + 1;
                else index = newindex;
            } while ( index >= 0 );
            return retVector;
        }
        return null;
    }
    
    public boolean isSection(String sectionName)
    {
        Object o = m_sections.get(sectionName);
        return (o != null);
    }
    
    public Enumeration getNamesFromSection(String sectionName)
    {
        Hashtable section = (Hashtable)m_sections.get(sectionName);
        // Returns null for an unknown section. Names may repeat if a key was read or set more than
        // once.
        return (section == null)?null:((Vector)section.get("*names*")).elements();
    }
    
    public void setParameter(String sectionName, String name, String value)
    {
        Hashtable section = (Hashtable)m_sections.get(sectionName);
        if ( section == null )
        {
            section = new Hashtable();
            section.put("*names*",new Vector());
            m_sections.put(sectionName, section);
        }
        section.put(name, value);
        Vector v = (Vector)section.get("*names*");
        // Appends the name even when it is already listed, as init does.
        v.addElement(name);
    }

    public void removeParameter(String sectionName, String name)
    {
        Hashtable section = (Hashtable)m_sections.get(sectionName);
        if ( section == null ) return;
        Vector v = (Vector)section.get("*names*");
        // Removes only the first listed occurrence of the name.
        v.removeElement(name);
        section.remove(name);
    }

    public Hashtable getSections()
    {
        return m_sections;
    }
    
    public void println()
    {
        // Sections print in Hashtable key order, not in file order.
        Enumeration keys = m_sections.keys();
        while (keys.hasMoreElements())
        {
            String sectName = keys.nextElement().toString();
            Hashtable s = (Hashtable)m_sections.get(sectName);
            Vector v = (Vector)s.get("*names*");
            System.out.println("["+sectName+"] = " + v.toString() );
        }
    }

}
