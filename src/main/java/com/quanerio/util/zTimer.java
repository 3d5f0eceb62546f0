package com.quanerio.util;

/**
 * <p>零-库 - 定时器类</p>
 *
 * <P>
 * 与<code>java.util.Timer</code>不同，该类以另一种方式处理计时器事件：
 * - 在一个单一的线程能够处理多个计时器
 * - 任何一个<code>zITimerListener</code>实现能够被定时器调用
 * </P>
 *
 */

public class zTimer extends Thread {

    /**
     * 定时器监听事件表.
     */
    private zITimerListener client[] = new zITimerListener[10];

    /**
     * 监听表的锁对象.
     */
    private final Object lock = new Object();


    /**
     * 在监听表中的监听器数量
     */
    private int numclients;


    /**
     * 精度
     */
    private volatile long res;


    /**
     * 构造默认的定时器.
     */
    public zTimer() {
        res = 100;
    }


    /**
     * 构造指定精度的定时器.
     *
     */
    public zTimer(long _res) {
        res = _res;
    }


    /**
     * 构造一个绑定指定的事件监听器的定时器，以默认的精度(100ms).
     *
     */
    public zTimer(zITimerListener _listener) {
        this(_listener, 100);
    }


    /**
     * 构造一个绑定指定监听和指定精度的定时器
     *
     */
    public zTimer(zITimerListener _listener, long _resolution) {
        res = _resolution;
        addListener(_listener);
    }


    /**
     * 添加一个定时器事件监听器到监听事件表中.
     *
     */
    public final void addListener(zITimerListener _listener) {
        // The table is guarded by a separate lock object, so replacing the array on growth does
        // not change the monitor that other threads hold.
        synchronized (lock) {

            // 监听表已满时扩容
            if (numclients == client.length) {
                // The table grows by ten slots at a time, so growing from 10 to 20 copies the 10
                // existing entries.
                zITimerListener newClient[] =
                        new zITimerListener[numclients + 10];
                System.arraycopy(client, 0, newClient, 0, numclients);
                client = newClient;
            }

            // 添加到第一个空位
            for (int i = 0; i < client.length; i++) {
                // Removed listeners leave null holes, so the scan reuses the first hole and the
                // same listener can be added twice.
                if (client[i] == null) {
                    client[i] = _listener;
                    numclients++;
                    break;
                }
            }

            // 重新唤醒运行中的线程
            try {
                lock.notify();
            } catch (IllegalMonitorStateException e) {}
        }
    }


    /**
     * 返回定时器精度.
     */
    public final long getResolution() {
        return res;
    }


    /**
     * 删除指定的事件监听.
     *
     */
    public final void removeListener(zITimerListener _listener) {
        synchronized (lock) {
            for (int i = 0; i < client.length; i++) {
                // Matching uses identity and removes only the first occurrence of a listener that
                // was added twice.
                if (client[i] == _listener) {
                    client[i] = null;
                    numclients--;
                    break;
                }
            }
        }
    }


    /**
    * <code>Runnable</code> 主循环.
    */
    public void run() {
        boolean runit = false;

        // The loop ends once the resolution is set to zero or below, so setResolution(0) stops
        // the thread (as does an interrupt while idle); it then exits after finishing the current pass.
        while (res > 0) {
            runit = false;
            long  time    = System.currentTimeMillis();
            synchronized (lock) {

                // 通知监听表中的所有客户
                for (int i = 0; i < client.length; i++) {
                    if (client[i] != null) {
                        // Listeners run while the lock on the listener table is held, so a
                        // listener that adds or removes itself from this thread re-enters the same
                        // monitor, and other threads calling addListener or removeListener block
                        // until the pass ends.
                        client[i].timerAction(this);
                        runit = true;
                    }
                }

                // 等待通知如果是处于空闲状态
                if (!runit && res > 0) {
                    try {
                        // With no listeners the thread parks here until addListener or
                        // setResolution calls notify; removeListener does not notify.
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    } catch (Exception e) {}  // SecurityException, IllegalMonitorStateException
                }
            }

            // Sleep for specified timeout
            long timeToSleep = res - (System.currentTimeMillis() - time);
            if (timeToSleep > 0) {
                try {
                    Thread.sleep(timeToSleep);
                } catch (InterruptedException e) {}
            }
        }
    }


    /**
     * 设置定时器精度.
     * @param _res 定时器精度（毫秒）
     */
    public final void setResolution(long _res) {
        res = _res;
        synchronized (lock) {
            lock.notify();
        }
    }
}
