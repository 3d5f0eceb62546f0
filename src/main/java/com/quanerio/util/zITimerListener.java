package com.quanerio.util;

/**
 * A listener of zTimer: timerAction is called at each tick of the timer.
 * @see com.quanerio.util.zTimer
 */
public interface zITimerListener
{
  /**
   * in_source is the zTimer whose pass is making the call.
   */
  public void timerAction(zTimer in_source);
}
