/*
 * Runs a background thread that calls timerAction on each registered listener about every res
 * milliseconds, taking the callbacks' time out of the following sleep. Listeners live in a
 * growable array whose lock they share with the thread. While no listener is registered, the
 * thread waits until addListener or setResolution notifies it. A resolution of zero or less ends
 * the loop.
 */
package com.quanerio.util;

public class zTimer extends Thread {
  private zITimerListener[] client = new zITimerListener[10];
  private int numclients = 0;
  /**
   * Volatile so run sees setResolution changes without holding the array lock.
   */
  private volatile long res = 0; // thread repeat time in milliseconds

  public zTimer() {
    res = 100;
  }

  public zTimer(long _res) {
    res = _res;
  }

  public zTimer(zITimerListener _tl) {
    this(_tl, 100);
  }

  public zTimer(zITimerListener _tl, long _res) {
    res = _res;
    addListener(_tl);
  }

  public final long getResolution() {
    return res;
  }

  public final void setResolution(long _res) {
    res = _res;
    // Wakes a thread waiting on an empty array so it sees res <= 0 and exits.
    if (_res <= 0) {
      synchronized (client) {
        client.notifyAll();
      }
    }
  }

  public void run() {
    for (;;) {
      if (res <= 0) {
        break; // end of thread
      }
      boolean nonempty = false;
      long ts = System.currentTimeMillis();
      synchronized (client) {
        for (int i = 0; i < client.length; i++) {
          if (client[i] != null) {
            client[i].timerAction(this);
            nonempty = true;
          }
        }
        // Waits on the array lock until addListener or setResolution notifies; the wait releases
        // the lock so they can enter.
        if (nonempty == false && res > 0) {
          try {
            client.wait();
          }
          catch (Exception e) {}
        }
      }
      // Example: res 100 and callbacks taking 30 ms give a 70 ms sleep; callbacks over 100 ms skip
      // the sleep.
      long checkres = res - (System.currentTimeMillis() - ts);
      if (checkres > 0) {
        try {
          sleep(checkres);
        }
        catch (InterruptedException e) {}
      }
    }
  }

  public final void addListener(zITimerListener _tl) {
    synchronized (client) {
      // When full, grows by ten slots and copies the existing entries.
      if (numclients == client.length) {
        zITimerListener[] newclient = new zITimerListener[numclients + 10];
        System.arraycopy(client, 0, newclient, 0, numclients);
        client = newclient;
      }
      for (int i = 0; i < client.length; i++) {
        if (client[i] == null) {
          client[i] = _tl;
          numclients++;
          break;
        }
      }
      try {
        client.notify();
      }
      catch (IllegalMonitorStateException e) {}
    }
  }

  public final void removeListener(zITimerListener _tl) {
    synchronized (client) {
      for (int i = 0; i < client.length; i++) {
        // Clears only the first matching slot, so a listener added twice keeps firing.
        if (client[i] == _tl) {
          client[i] = null;
          numclients--;
          break;
        }
      }
    }
  }

}
