package com.quanerio.edugen.server.reporting.selector;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Selects objects from the given Hashtable according to the given QueryDescription
 *
 */
public class Selector {

  public static final String DEFAULT_DELIMITER  = "|";

  /**
   * Results of the getter invocations
   *
   */
  private Vector        invocationResults         = new Vector();
  /**
   * Invokes the getter on the host and checks the result against the bounds.
   * @return boolean
   * @param obj java.lang.reflect.Method
   * @param host java.lang.Object
   * @param vbc com.quanerio.edugen.server.reporting.selector.ValueBoundsChecker
   */
  private boolean compare(Method obj, Object host, ValueBoundsChecker vbc) {
    try {
      // Getters take no arguments; a null argument array is treated as an empty one.
      Object value = obj.invoke(host, null);

      // Every value fetched is recorded, including values that fail the bounds check.
      invocationResults.addElement(value);

      if (vbc.compare(value)) {
        return true;
      }
    } catch (java.lang.reflect.InvocationTargetException e) {
        return false;
    } catch (java.lang.IllegalAccessException e) {
        return false;
    }
    return false;
}
  /**
   * Inspects given class and find method name of which equals to "get"+aPropery
   *
   */
  private Method findGetterForProperty(String aPropery, Class c) {
    Method[] m = c.getMethods();

    for (int i = 0; i < m.length; i++) {
      if (m[i].getName().startsWith("get")) {
         // Matching ignores case, so property "Name" finds getName or getNAME; the first match in
         // getMethods order wins.
         if ( m[i].getName().substring(3).equalsIgnoreCase(aPropery) ) {
            System.out.println ("Found getter for: " +aPropery);
            return m[i];
         }
      }
    }
    return null; // Nothing was found
  }
  /**
   * Inspects the objects from Hashtable for method(s) of name
   * "get"+aProperty
   *
   * @param aPropery String method name
   * @param objects java.util.Hashtable of objects to be inspected
   * @return Method the method to be invoked. Null if there is no such method
   */
  private Method findGetterForProperty(String aPropery, Hashtable objects) {
    for (Enumeration en = objects.elements(); en.hasMoreElements();) {
      // Only the first object whose class has a matching getter decides which Method is used.
      Method m = this.findGetterForProperty(aPropery, en.nextElement().getClass() );

      if ( m != null )
        return m;
    }
    return null;
  }
  /**
   * @return java.util.Vector contains the result of invoked methods if any
   */
  public Vector getInvocationResults() {
    return invocationResults;
  }
  /**
   * Selects an objects from the given Hashtable according to the given query description
   *
   * @param query reference to the QueryDescription
   * @param whereFrom from where to select
   */
  public Vector select(QueryDescription query, Hashtable whereFrom) {
    Vector result          = null;
    // Objects are sorted before filtering, so the result keeps the sorted order.
    Vector initialObjects  = Selector.sort(whereFrom);

    if (query == null) {
       // A null query returns every object, sorted.
       return initialObjects;
    } else {
        result = initialObjects;
    }

    for (Enumeration en = query.getAllProperties().elements(); en.hasMoreElements();)  {
        QueryDescription.Property p = (QueryDescription.Property) en.nextElement();
        String property = p.getProperty();
        String value    = p.getValue();

        Method getter   = this.findGetterForProperty(property, whereFrom);

        // Cleared for each property, so after select only the results of the last applied property
        // remain.
        invocationResults.removeAllElements();
        // An unknown property is skipped rather than emptying the result.
        if ( getter == null )
            continue;

        Class returnType = getter.getReturnType();
        if ( returnType == null )
            continue;

        ValueBoundsChecker vbc = new ValueBoundsChecker(value, returnType);
        // Each property narrows the previous result, so properties combine as AND.
        result = select(getter, vbc, result);
    }

     return result;
}
/**
 * Keeps the objects that have the method and whose value fits the bounds.
 * @return java.util.Vector
 * @param method java.lang.reflect.Method
 * @param bounds com.quanerio.edugen.server.reporting.selector.ValueBoundsChecker
 * @param objects java.util.Vector
 */
private Vector select(Method method, ValueBoundsChecker bounds, Vector objects) {
    Vector result = new Vector();

    for (int i = 0; i < objects.size(); i++) {
        Class klass      = objects.elementAt(i).getClass();
        Method[] methods = klass.getMethods();
        for (int j = 0; j < methods.length; j++) {
            // Method equality includes the declaring class, so objects of unrelated classes with a
            // same-named getter are dropped, not compared.
            if (methods[j].equals(method)) {
               if (compare(method, objects.elementAt(i), bounds))
                  result.addElement(objects.elementAt(i));
            }
        }
    }
    return result;
}
 /**
     * Collects the values of the given Hashtable into a Vector
     * and sorts them.
     *
     * @return a sorted vector of the values
     */
    public static Vector sort(Hashtable docs) {
      Vector v = new Vector();

      for (Enumeration en = docs.elements(); en.hasMoreElements(); v.addElement(en.nextElement())) ;

      QuickSort qs = new QuickSort();
      qs.sort(v);

      return v;
    }
}
