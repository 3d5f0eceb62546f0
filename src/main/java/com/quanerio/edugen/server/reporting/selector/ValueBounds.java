package com.quanerio.edugen.server.reporting.selector;

/**
 * Hold lower and upper values
 *
 */
public class ValueBounds {
  private Object lower = null;
  private Object upper = null;

  /**
   * Constructs new ValueBounds
   *
   * @param lower lower value
   * @param anUpper upper value
   */
  public ValueBounds(Object lower, Object anUpper) {
      super();
      this.upper = anUpper;
      this.lower = lower;
  }
  /**
   * If candidate falls in bounds, then returns <CODE>true</CODE>
   * Otherwise, returns <CODE>false</CODE>
   *
   * @param candidate object under consideration
   * @return true if candidate falls in range; Otherwise, false
   */
  public boolean compare(Object candidate) {
      // A getter that returns null gives no value to fall in bounds.
      if (candidate == null) return false;
      // The Comparable here is this package's interface, not java.lang.Comparable; standard
      // wrappers such as Integer are ordered by the java.lang.Comparable branch below.
      if (candidate.getClass().equals(upper.getClass()) && candidate instanceof Comparable) {
          // Bounds are inclusive: a range 3-7 accepts 3 and 7.
          return (((Comparable)candidate).compareTo(upper) <= 0) && (((Comparable)candidate).compareTo(lower) >= 0);
      } else if (candidate.getClass().equals(upper.getClass()) && upper.getClass().isInstance(lower)
              && candidate instanceof java.lang.Comparable) {
          return (((java.lang.Comparable)candidate).compareTo(upper) <= 0) && (((java.lang.Comparable)candidate).compareTo(lower) >= 0);
      }  else {
            // Without ordering only exact matches pass, which holds only when lower equals upper;
            // a real range then matches nothing.
            return candidate.equals(upper) && candidate.equals(lower);
      }
  }
}
