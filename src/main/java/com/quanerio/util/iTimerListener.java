package com.quanerio.util;

/**
 * The iTimerListener interface defines a functional interface with a single
 * timerAction method defined.
 * @see com.quanerio.util.Timer
 */
 
public interface iTimerListener
{
  //Functional interface
  
  /**
   * The timerAction method is called when a timer event occurs.
   * @param in_source The timer source object responsible for the (re)action
   */
  public void timerAction(Timer in_source);
}
