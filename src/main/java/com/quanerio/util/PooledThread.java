package com.quanerio.util;

/**
 * Represents a pooled thread that executes its own callable "task" and can be
 * reused.
 */
final class PooledThread extends Thread
{
    /**
     * This "thread" "owner".
     */
    private ThreadPool         m_pool;

    /**
     * This "thread" currently executing task.
     */
    Runnable m_task;

    /**
     * This "thread" is alive flag.
     */
    private volatile boolean   m_isAlive   = true;

    /**
     * Next free thread in free list.
     */
    PooledThread m_nextFree;

    /**
     * Creates new pool item within given ThreadPool.
     * 
     * @param io_pool
     *            the owner of this pooled "thread".
     */
    PooledThread(String name, ThreadPool io_pool, Runnable m_task)
    {
        super(name);
        m_pool = io_pool;
        this.m_task = m_task;
    }

    /**
     * Executes given task. Wake this "thread" up.
     * 
     * @param in_task
     *            The task to execute.
     */
    synchronized void exec(Runnable in_task)
    {
        // Setting the task and calling notify under the same monitor means a thread waiting in run
        // sees the task as soon as it wakes.
        this.m_task = in_task;
        notify();
    }

    /**
     * Stops this "thread".
     */
    public synchronized void safeStop()
    {
        // The loop checks this flag between tasks, so a running task always finishes first; an
        // idle thread is woken to see it.
        m_isAlive = false;
        notify();
    }

    // thread body
    public void run()
    {
        Runnable task = m_task;

        while (m_isAlive)
        {
            if (m_isAlive && task != null)
            {
                try
                {
                    task.run();
                }
                catch (Exception io_e)
                {
                    // Exceptions are logged and the thread stays in service. Errors are not caught
                    // and end the thread.
                    Log
                            .println("!!! Exception while executing the task: "
                                    + io_e);
                }
                finally
                {
                    // m_task is cleared only if it still holds the finished task, so a task handed
                    // over by exec in the meantime is kept. The second check under the lock is
                    // needed because exec can change m_task between the two checks.
                    if (task == m_task)
                    {
                        synchronized (this)
                        {
                            if (task == m_task)
                            {
                                m_task = null;
                            }
                        }
                    }
                    task = null;
                }
            }
            if (m_isAlive)
            {
                synchronized (this)
                {
                    // A task set directly by exec takes precedence over pulling work from the pool
                    // queue.
                    if (m_isAlive && m_task != null)
                    {
                        task = m_task;
                    }
                    else if (m_isAlive)
                    {
                        task = m_pool.getTask();
                        m_task = task;
                        if (m_isAlive && task == null)
                        {
                            // The thread registers as free and waits, holding its own monitor
                            // throughout, so an exec call cannot slip in between and have its
                            // notify lost. A task that the pool queued before the mark is taken
                            // first.
                            m_pool.markFree(this);
                            task = m_pool.getTask();
                            m_task = task;

                            if (task == null)
                            try
                            {
                                // An interrupt just ends the wait, and the loop checks the alive
                                // flag and the task again.
                                wait();
                            }
                            catch (InterruptedException io_e)
                            {
                            }
                        }
                    }
                }
            }
        }
    }
}
