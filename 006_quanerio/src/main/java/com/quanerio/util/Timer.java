package com.quanerio.util;

/**
 * Timer is a class with generate timer messages for its clients.
 * This class allows the user to do some periodic action in each
 * specified  period of time.
 * To do such  periodic action  clients  of Timer class implement
 * iTimerListener iterface, and add their instances using addListener 
 * method.
 */

public final class Timer implements Runnable
{
    private volatile long           m_res;
    private volatile boolean        m_bExit;
    
    private iTimerListener[]           m_client;
    private int                     m_numclients;
    private Thread                  m_timerThread;

    /**
     * Constructs a new Timer with resolution 100mls.
     */
    public Timer()
    {
        m_client = new iTimerListener[10];
        m_numclients = 0;
        m_timerThread = null;
        m_bExit = false;
        m_res = 100;
    }

    /**
     * Constructs a new Timer with resolution res in mils.
     */
    public Timer( long res )
    {
        this();
        m_res = res;
    }

    /**
     * Constructs a new Timer with resolution 100mls.
     * Adds client in client list.
     */
    public Timer( iTimerListener client )
    {
        this( client, 100 );
    }

    /**
     * Constructs a new Timer with resolution res in mils.
     * Adds client in client list.
     */
    public Timer( iTimerListener client, long res )
    {
        this();
        m_res = res;
        addListener( client );
    }

    /**
     * Returns Timer's resolution in mils.
     */
    public long getResolution()
    {
        return m_res;
    }
    
    /**
     * Sets Timer's resolution in mils.
     */
    public void setResolution(long res)
    {
        m_res = res;
    }

    /**
     * Starts the Timer's work.
     */
    public synchronized void start()
    {
        if ( m_timerThread != null )
        {
            return;
        }
        m_timerThread = new Thread(this);
        m_timerThread.start();
    }

    /**
     * Stops the Timer's work.
     */
    public void stop()
    {
        m_bExit = true;
        synchronized ( m_client )
        {
            m_client.notifyAll();
        }
    }

    /**
     * The main loop of the Timer.
     */
    public void run()
    {
        long sleep_time = 0;
        boolean timer_listnr = false;

        while ( true )
        {
            // A resolution of zero or less ends the loop, as stop does.
            if ( m_bExit || (m_res <= 0) ) break;
            timer_listnr = false;
            long current_time = System.currentTimeMillis();
            // Listeners are called while holding the array's monitor, so addListener and
            // removeListener block until a round ends.
            synchronized ( m_client )
            {
                // Scans every slot, since removeListener leaves holes rather than compacting.
                for ( int i = 0; (!m_bExit) && (i < m_client.length); i++ )
                {
                    if (m_client[i] != null)
                    {
                        m_client[i].timerAction(this);
                        timer_listnr = true;
                    }
                }
                // With no listeners the thread waits until addListener or stop notifies.
                if ( (!m_bExit) && (!timer_listnr) )
                {
                    try
                    {
                        m_client.wait();
                    }
                    catch (Exception e) {}
                }
            }
            // Sleeps only the rest of the period: with m_res 100 and 30 ms spent in listeners it
            // sleeps 70; overlong rounds run back to back.
            sleep_time = m_res - 
                (System.currentTimeMillis() - current_time);
            if ( (!m_bExit) && (sleep_time > 0) )
            {
                try
                {
                    Thread.sleep(sleep_time);
                }
                catch (InterruptedException exc){}
            }
        }
    }
    
    /**
     * Adds client's listener to the listeners list.
     */
    public void addListener( iTimerListener client )
    {
        // This locks the current array; when it grows, m_client is replaced, so later calls lock
        // the new array while run may hold the old one.
        synchronized ( m_client )
        {
            if ( m_numclients == m_client.length )    
            {
                // Grows by 10 slots; the copy keeps slot positions.
                iTimerListener[] new_list = new iTimerListener[m_numclients + 10];
                System.arraycopy(m_client, 0, new_list, 0, m_numclients);
                m_client = new_list;
            }
            // Fills the first hole, so order of calls follows slot order, not order of adding.
            for (int i=0; i < m_client.length; i++)
            { 
                if (m_client[i] == null)
                {
                    m_client[i] = client;
                    m_numclients++;
                    break;
                }
            }
            try{
                m_client.notify();
            }
            catch( IllegalMonitorStateException err )
            {
            }
        }
    }

    /**
     * Removes client's listener from the listeners list.
     */
    public void removeListener( iTimerListener client )
    {
        synchronized ( m_client )
        {
            // Only the first matching slot is cleared; a listener added twice stays once.
            for (int i=0; i < m_client.length; i++)
            { 
                if (m_client[i] == client)
                {
                    m_client[i] = null;
                    m_numclients--;
                    break;
                }
            }
        }
    }

}
