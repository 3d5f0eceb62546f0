package com.quanerio.util;

import java.util.Vector;

/**
 * <p>Description: Thread pool based on work queue.</p>
 */

public final class ThreadPool
{
    /**
     * Static counter & protected counter value.
     */
    private static int s_poolCount = 0;
    /**
     * Each pool takes the next id from a shared static counter, used only in thread names; the
     * increment is not synchronized.
     */
    private int m_poolId = s_poolCount++;

    /**
     * Dummy thread as stub of first list.
     */
    private final PooledThread m_LOCK = 
        new PooledThread("pool-" + m_poolId + "/thread-m_LOCK", this, null);
    
    /**
     * First item of this unidirectional list of threads
     */
    private PooledThread m_freeThreads = m_LOCK;

    /**
     * Number of "started" threads in pool
     */
    private int m_threadsNum;

    /**
     * Task queue of tasks, waiting for thread.
     */
    private Vector m_taskQueue = new Vector();

    /**
     * Storage for pooled threads
     */
    private PooledThread[] m_threads;
    
    /**
     * Constructor of empty pool.
     */
    public ThreadPool()
    {
        this(10);
    }
    
    /**
     * Constructor of empty pool with threadsNum count of threads.
     *
     * @param   threadsNum  size of thread pool
     */
    public ThreadPool(int threadsNum)
    {
        // A pool needs at least one slot, since m_threads.length is the hard limit on threads.
        if ( threadsNum < 1 ) throw new IllegalArgumentException(
            "Illegal number of threads: " + threadsNum);
        m_threadsNum = 0;
        m_threads = new PooledThread[threadsNum];
    }
    
    /**
     * Executes Runnable.
     */
    public synchronized void exec(Runnable task)
    {
        PooledThread t = getFree();
        if ( t == null )
        {
            // All slots used and none free: the task waits in the queue until some thread asks
            // getTask.
            if ( m_threadsNum == m_threads.length )
            {
                m_taskQueue.addElement(task);
            }
            else
            {
                t = new PooledThread(
                        "pool-" + m_poolId + "/thread-" + m_threadsNum,
                        this, task);
                // The slot is taken before start so m_threadsNum never counts a thread that is not
                // stored.
                m_threads[m_threadsNum++] = t;
                t.start();
            }
        }
        else
            t.exec(task);
    }
    
    /**
     * Stops all threads in pool.
     */
    public synchronized void stopAll()
    {
        for (int i=0; i < m_threads.length; i++)
        {
            if ( m_threads[i] != null )
            {
                // Slots are nulled and the count reset, so a later exec starts fresh threads with
                // the same names.
                m_threads[i].safeStop();
                m_threads[i] = null;
            }
        }
        m_threadsNum = 0;
        synchronized ( m_LOCK )
        {
            m_freeThreads = m_LOCK;
        }
    }

    /** 
     * Stops all threads when the pool is collected.
     */
    public void finalize()
    {
        stopAll();
    }
    
    /**
     * Returns maximum count of threads in pool
     */
    public int getMaxThreadsNum()
    {
        return m_threads.length;
    }
    
    /**
     * Returns count of alloccated threads in pool
     */
    public int getAllocThreadsNum()
    {
        return m_threadsNum;
    }
    
    /**
     * Returns count of free (sleeping) threads in pool
     */
    public int getFreeThreadsNum()
    {
        PooledThread pt = m_freeThreads;
        int count = 0;
        synchronized ( m_LOCK )
        {
            // The count bound stops the walk even if the list were longer than the started
            // threads.
            while ( (count < m_threadsNum) && (pt != m_LOCK) )
            {
                pt = pt.m_nextFree;
                count++;
            }
        }
        return count;
    }

    /*
     * Returns count of busy threads in pool
     */
    public int getBusyThreadsNum()
    {
        return m_threadsNum - getFreeThreadsNum();
    }

    /*
     * Returns count in queue.
     */
    public int getWaitingTasksNum()
    {
        return m_taskQueue.size();
    }

    /**
     * Returns current task, performed by the current thread, null if pool's 
     * thread is not current.
     * 
     * @return  Runnable task
     */
    public static Runnable getCurrentTask()
    {
        Thread t = Thread.currentThread();
        if ( t instanceof PooledThread )
        {
            return ((PooledThread)t).m_task;
        }
        else
        {
            return null;
        }
    }

    /*
     * Threads could mark themself as free. 
     */
    void markFree(PooledThread t)
    {
        // Unlocked check first; the second check under m_LOCK keeps a thread from being pushed
        // twice, which would loop the list.
        if (t.m_nextFree == null)
        {
            synchronized ( m_LOCK )
            {
                if ( t.m_nextFree == null )
                {
                    // Push onto the list head; a non-null m_nextFree marks a thread as being on
                    // the list.
                    t.m_nextFree = m_freeThreads;
                    m_freeThreads = t;
                }
            }
        }
    }

    /*
     * Returns task to run from queue.
     */
    Runnable getTask() 
    {
        Object taskObj = null;
        // Unlocked size peek avoids locking when the queue is empty; the recheck under the lock
        // decides.
        if ( m_taskQueue.size() > 0  )
        {
            synchronized ( m_taskQueue )
            {
                // A null element is not removed and yields null, so it stays at the head of the
                // queue.
                if ( (m_taskQueue.size() > 0) &&
                     ((taskObj = m_taskQueue.elementAt(0)) != null) )
                {
                    m_taskQueue.removeElementAt(0);
                }
                else
                    taskObj = null;
            }
        }
        return (Runnable)taskObj;
    }

    /*
     * Removes and returns first item from free threads queue.
     */
    private PooledThread getFree()
    {
        PooledThread t = null;
        // Pop from the head; the cleared m_nextFree lets markFree push this thread again later.
        if ( m_freeThreads != m_LOCK )
        {
            synchronized ( m_LOCK )
            {
                if ( m_freeThreads != m_LOCK )
                {
                    t = m_freeThreads;
                    m_freeThreads = t.m_nextFree;
                    t.m_nextFree = null;
                }
            }
        }
        return t;
    }
}
