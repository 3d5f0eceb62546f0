package com.quanerio.edugen.server.reporting.selector;

/**
 * Comparison interface for classes
 *
 */
public interface Comparable {
  /**
   * Returns 0 if this object is identical to other object, an integer
   *  bigger than 0 if this object is bigger than other object. Otherwise,
   *	 an integer smaller than 0 will be returned.
   *
   * @return int 0 - for ==; an int bigger than 0 if this object is bigger
   *             than other, an int smaller than 0 otherwise
   * @param object java.lang.Object
   */
  public int compareTo(Object object);
}
