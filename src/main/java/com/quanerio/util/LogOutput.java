/*
 * Writes log text to a file through a PrintStream over a 256-byte buffered FileOutputStream that
 * each constructor opens at once. The shorter constructors pass append false and the default file
 * name on to the three-argument one. print and println forward to that stream, and close or
 * finalize releases it.
 */
package com.quanerio.util;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Represents a log output to a file. By default the log file is replaced
 * after opening.
 */
public class LogOutput
{
    /**
     * Default Log Name.
     */
    private static final String DEF_LOGNAME = "log.txt";

    /**
     * Current output stream.
     */
    private PrintStream         m_logOut;

    public LogOutput() throws IOException
    {
        this(false, DEF_LOGNAME);
    }

    public LogOutput(boolean in_append) throws IOException
    {
        this(in_append, DEF_LOGNAME);
    }

    public LogOutput(boolean in_append, String in_path) throws IOException
    {
        // With in_append false, an existing file is truncated. The stream does not flush itself,
        // so text can wait in the buffer until it fills or the stream is closed.
        m_logOut = new PrintStream(new BufferedOutputStream(
                new FileOutputStream(in_path, in_append), 256));
    }

    public PrintStream getOutput()
    {
        return m_logOut;
    }

    public void print(String in_str)
    {
        m_logOut.print(in_str);
    }

    public void println(String in_str)
    {
        m_logOut.println(in_str);
    }

    public void close() throws IOException
    {
        // Clearing the field turns a second close, such as the one from finalize, into a no-op.
        if (m_logOut != null)
        {
            m_logOut.close();
            m_logOut = null;
        }
    }

    public void finalize()
    {
        try
        {
            close();
        }
        catch (IOException io_e)
        {
        }
    }
}
