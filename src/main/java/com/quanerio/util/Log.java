package com.quanerio.util;

import java.io.IOException;
import java.util.Date;

/**
 * Represents the static log class.
 * 
 */
public final class Log
{
    /**
     * Default Log Name.
     */
    private static final String DEF_LOGNAME  = "log.txt";

    /**
     * Current log output, if opened.
     */
    private static LogOutput    s_logOut      = null;

    /**
     * Are we logging to log file?
     */
    private static boolean      s_logToFile   = false;

    /**
     * Are we sending log output to System.out?
     */
    private static boolean      s_logToStdOut = true;

    /**
     * The static synchronization object.
     */
    private static Object       s_LOCK        = new Object();

    /**
     * Key to log.
     */
    private static String       s_key         = null;

    /**
     * The string with some additional notes.
     */
    private static String       s_header      = "";

    /**
     * Private ctor. Prohibits instantiation of this class.
     */
    private Log()
    {
    }

    /**
     * Sets the header string.
     */
    public static void setHeader(String in_header)
    {
        if (in_header != null)
        {
            s_header = in_header;
        }
    }

    /**
     * Sets log to file flag.
     */
    public static void setLogToFile(boolean in_flag)
    {
        s_logToFile = in_flag;
    }

    /**
     * @return log to file flag.
     */
    public static boolean getLogToFile()
    {
        return s_logToFile;
    }

    /**
     * Sets log to stdout flag.
     */
    public static void setLogToStdOut(boolean in_flag)
    {
        s_logToStdOut = in_flag;
    }

    /**
     * @return log to stdout flag.
     */
    public static boolean getLogToStdOut()
    {
        return s_logToStdOut;
    }

    /**
     * Opens the log.
     * 
     * @exception IOException
     *                if file can not be opened for writing.
     */
    public static void open() throws IOException
    {
        open(DEF_LOGNAME);
    }

    /**
     * @return true, if the log file is opened.
     */
    public static boolean isOpened()
    {
        return s_logOut != null;
    }

    /**
     * Opens the log.
     * 
     * @exception IOException
     *                if file can not be opened for writing.
     */
    public static void open(String in_path) throws IOException
    {
        // Only the first open creates the file. Later calls keep the existing output, even when
        // they give another path.
        if (s_logOut == null)
        {
            s_logOut = new LogOutput(false, in_path);
        }
    }

    /**
     * Returns key value.
     */
    public static String getKey()
    {
        return s_key;
    }

    /**
     * Sets key value.
     */
    public static void setKey(String in_key)
    {
        s_key = in_key;
        // This is printed under the new key, so it always passes the key check and announces
        // itself.
        println(in_key, "LOG KEY \"" + in_key + "\" IS ON!");
    }

    /**
     * Prints string to log.
     * 
     * @param in_out
     *            the string to be printed
     */
    public static void print(String in_out)
    {
        print(null, in_out);
    }

    /**
     * Prints string line to log.
     * 
     * @param in_out
     *            the string to be printed
     */
    public static void println(String in_out)
    {
        println(null, in_out);
    }

    /**
     * If in_key equals to current key then prints string to log.
     * 
     * @param in_key
     *            the key for given message.
     * @param in_out
     *            the string to be printed to log.
     */
    public static void print(String in_key, String in_out)
    {
        // A message is printed when both keys are null or both are equal strings. Messages without
        // a key are therefore shown only while no key is set.
        if (in_key == s_key || (in_key != null && in_key.equals(s_key)))
        {
            printImpl(in_out);
        }
    }

    /**
     * If in_key equals to current key then prints string line to log.
     * 
     * @param in_key
     *            the key for given message.
     * @param in_out
     *            the string to be printed to log.
     */
    public static void println(String in_key, String in_out)
    {
        // A message is printed when both keys are null or both are equal strings. Messages without
        // a key are therefore shown only while no key is set.
        if (in_key == s_key || (in_key != null && in_key.equals(s_key)))
        {
            printlnImpl(in_out);
        }
    }

    private static void printImpl(String in_out)
    {
        // Holding the lock keeps the file and stdout writes of one message from interleaving with
        // those of other threads.
        synchronized (s_LOCK)
        {
            if (s_logToFile && s_logOut != null)
            {
                s_logOut.print(in_out);
            }
            if (s_logToStdOut)
            {
                System.out.print(in_out);
            }
        }
    }

    private static void printlnImpl(String in_out)
    {
        synchronized (s_LOCK)
        {
            // Whole lines go to the file when it is active and open. Otherwise they go to stdout,
            // whatever the stdout flag says.
            if (s_logToFile && s_logOut != null)
            {
                s_logOut.println(in_out);
            }
            else
            {
                System.out.println(in_out);
            }
        }
    }

    /**
     * Prints header string with some basic info.
     */
    public static void printHeader()
    {
        // The lock is held for the whole header, so its lines stay together. The nested calls take
        // the same lock again, which is allowed because Java locks are reentrant.
        synchronized (s_LOCK)
        {
            printlnImpl("######################################################################");
            printlnImpl("Copyright (C) 1999 Example Software Ltd. All Rights Reserved.");
            printlnImpl(s_header + " -- debug log.");
            printlnImpl("Printed: " + new Date());
            printlnImpl("System properties:");
            printProperty("java.version");
            printProperty("java.vendor");
            printProperty("java.vendor.url");
            printProperty("java.home");
            printProperty("java.class.version");
            printProperty("java.class.path");
            printProperty("os.name");
            printProperty("os.arch");
            printProperty("os.version");
            printMemory();
            printThreads();
            printlnImpl("######################################################################");
        }
    }

    /**
     * Prints the state of system memory to log.
     */
    public static void printMemory()
    {
        synchronized (s_LOCK)
        {
            Runtime rt = Runtime.getRuntime();
            printlnImpl("Total Memory:\t" + rt.totalMemory() + " bytes.");
            printlnImpl("Free Memory:\t" + rt.freeMemory() + " bytes.");
            printlnImpl("Used Memory:\t" + (rt.totalMemory() - rt.freeMemory())
                    + " bytes.");
        }
    }

    /**
     * Prints the state of running threads to log.
     */
    public static void printThreads()
    {
        synchronized (s_LOCK)
        {
            // Thread.enumerate fills at most 256 slots and silently skips any further threads.
            Thread[] threads = new Thread[256];
            int count = Thread.enumerate(threads);
            printlnImpl("Threads:\t" + count);
            for (int i = 0; i < count; ++i)
            {
                printlnImpl("\tThread #" + i + ":\t" + threads[i]);
            }
        }
    }

    /**
     * Prints stack trace of the given throwable to log.
     */
    public static void print(Throwable io_t)
    {
        printStackTrace(io_t);
    }

    /**
     * Prints stack trace of the given throwable to log.
     */
    public static void printStackTrace(Throwable io_t)
    {
        // Stack traces are suppressed while the key is "stats".
        if (!"stats".equals(s_key))
        {
            synchronized (s_LOCK)
            {
                printlnImpl("!!!!!!!!! EXCEPTION !!!!!!!!!!");
                if (s_logToFile && s_logOut != null)
                {
                    io_t.printStackTrace(s_logOut.getOutput());
                }
                if (s_logToStdOut)
                {
                    io_t.printStackTrace(System.out);
                }
                printMemory();
                printlnImpl("Current thread: " + Thread.currentThread());
                printlnImpl("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
            }
        }
    }

    /**
     * Prints system property to log.
     */
    private static void printProperty(String in_name)
    {
        // Property lines are suppressed while the key is "stats".
        if (!"stats".equals(s_key))
        {
            printlnImpl(in_name + '\t' + System.getProperty(in_name));
        }
    }

}
