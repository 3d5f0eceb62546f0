package com.quanerio.util;

/**
 * The timer class is a runnable class that should be used as an object that
 * will provide a periodic signal event to multiple clients who implement the
 * iTimerListener interface.
 */

public final class Timer implements Runnable
{
  //INSTANCE VARIABLES
  private iTimerListener[] m_client     = new iTimerListener[10]; //Client List
  /**
   * Counts non-null slots. After removals, null slots can sit between live entries.
   */
  private int              m_numclients = 0;     //The number of clients
  private volatile long    m_res        = 0;     //The timer Resolution
  private volatile boolean m_bExit      = false; //The exit flag
  private          Thread  m_timerThread= null;  //The internal thread object
  
  //PUBLIC METHODS
  /**
   * Creates a default Timer... resolution of 100ms (1/10th of a second)
   * and no listeners.  User must add listeners via the addListener method before
   * starting.
   */
  public Timer()
  {
    m_res = 100;
  }
  
  /**
   * Creates a Timer with a resolution of in_res, and no clients.
   * @param in_res  The resolution in milliseconds (1000 = 1 second)
   */
  public Timer(long in_res)
  {
    m_res = in_res;
  }
    
  /**
   * Constructs a Timer object and adds in_listener as a client listener 
   * using the default resolution (1/10th second).  Will not
   * start itself automatically.  User must call start() method to initiate.
   * @param in_listener The initial iTimerListener to be added to the client list
   */
  public Timer(iTimerListener in_listener)
  {
    this(in_listener,100); //Include listener, Use default delay
  }
  
  /**
   * Constructs a Timer object and adds in_listener as a client listener 
   * using in_resolution as the resolution.  Will not
   * start itself automatically.  User must call start method to initiate.
   * @param in_listener     The initial iTimerListener to be added to the client list
   * @param in_resolution   The timer resolution in milliseconds (1000 ms = 1 second)
   */
  public Timer(iTimerListener in_listener, long in_resolution)
  {
    //Set resolution then set the listener
    m_res = in_resolution;
    addListener(in_listener);
  }
  
  /**
   * Adds in_listener to the client list.
   * @param in_listener   The iTimerListener object to add to the client list
   */
  public void addListener(iTimerListener in_listener)
  {
    synchronized(m_client)
    {
      //If the list is full, make it bigger
      if(m_numclients==m_client.length)
      {
        // When the array is full it grows by 10 slots, keeping the existing entries at their
        // indices.
        iTimerListener[] newClient = new iTimerListener[m_numclients+10];
        System.arraycopy(m_client,0,newClient,0,m_numclients);
        m_client = newClient;
      }
          
      //Set the object in the lowest null index position, and increment # clients
      for(int i=0;i<m_client.length;i++)
      {
        // The lowest free slot is reused, so slots left by removeListener are filled first.
        if(m_client[i]==null)
        {
          m_client[i] = in_listener;
          m_numclients++;
          break;
        }
      }
      
      //Wake the timer thread if it waits for clients
      try {m_client.notify();} catch (IllegalMonitorStateException e) {}
    }
  }
  
  /**
   * Returns the timer resolution in milliseconds.
   * @return The timer resolution in milliseconds (1000 = 1 second)
   */
  public long getResolution()
  {
    return(m_res);
  }
  
  /**
   * Removes in_listener from the client list.
   * @param in_listener The iTimerListener to remove from the client list
   */
  public void removeListener(iTimerListener in_listener)
  {
    synchronized(m_client)
    {
      for(int i=0;i<m_client.length;i++)
      {
        if(m_client[i]==in_listener)
        {
          m_client[i] = null; //Set this guy to null
          m_numclients--;     //We're one smaller
          break;
        }
      }
    }
  }

  /**
   * Method that runs when Timer is added to a thread.
   * Loop will exit if the Timer stop method is called.
   */
  public void run()
  {
    boolean runit = false; //Set when at least one client was run
    
    // The loop also ends once the resolution is set to zero or less.
    while((!m_bExit) && (m_res>0))
    {
      runit= false;
      long time = System.currentTimeMillis(); //The time at which we started
      
      synchronized(m_client)
      {
        //Execute all the events methods in turn
        
        for(int i=0;(!m_bExit) && (i<m_client.length);i++)
        {
          if(m_client[i] != null)
          {
            m_client[i].timerAction(this); //Run
            runit = true; //We ran at least one action (indicating items in list)
          }
        }
        
        //We won't wait if we are exiting or if a client was present
        if((!m_bExit) && (!runit))
        {
            // With no listeners the thread waits here until addListener calls notify.
            try{m_client.wait();}catch(Exception re){/*Nothing Happens*/}
        }
      } //End synchronized
      
      //Cache the current system time and find the difference
      long timeToSleep = m_res - (System.currentTimeMillis() - time);
      
      //If we are still running and we are still active, fall asleep...
      if((!m_bExit) && (timeToSleep >0))
      {
        try
        {
          // Only the rest of the period is slept. With res 100 and actions taking 30 ms it sleeps
          // 70 ms; if actions take longer than res it does not sleep.
          Thread.sleep(timeToSleep);
        }catch(InterruptedException ie){ }
      }
    }
  }
  
  /**
   * Sets the timer resolution in milliseconds.
   * @param in_res  The timer resolution in milliseconds (1000 = 1 second)
   */
  public void setResolution(long in_res)
  {
    m_res = in_res;
  }
  
  /**
   * Starts the Timer object.  Spawns
   * an internal thread object and shares the same object.  Will not
   * spawn another thread after initially started.
   */
  synchronized public void start()
  {
    // A second call creates no thread. Since m_timerThread is never cleared, the timer does not
    // restart after stop.
    if(m_timerThread==null)
    {
      m_timerThread = new Thread(this);
      m_timerThread.start();
    }
  }
  
  /**
   * Stops the Timer object, making the timer thread leave its loop.
   */
  public void stop()
  {
    // Takes effect at the thread's next flag check, so a sleep in progress still finishes first;
    // a thread waiting for clients is woken.
    m_bExit = true;
    synchronized(m_client)
    {
      m_client.notify();
    }
  }
}
