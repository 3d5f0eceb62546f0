package com.quanerio.edugen.server.reporting.selector;

import java.lang.reflect.Constructor;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Checks values against bounds given as comma separated values
 * and dash separated ranges.
 */
public class ValueBoundsChecker {

    private String source              = null;
    private Class  clazz               = null;

    public static final String COMMA_DELIMITER = ",";
    public static final String DASH_DELIMITER  = "-";
    private Vector _valuesBounds        = new Vector();
    /**
     * Every bound value is built through a public constructor taking one String.
     */
    private static final Class[] _stringConstructor = new Class[] {java.lang.String.class};
    /**
     * Contains the list of standard wrapper classes
     *
     */
    private static final Class[] _argtypes = new Class[] {Integer.class, Float.class, Double.class, Short.class,  Long.class, String.class, Boolean.class};
    /**
     * Contains the list of standard wrapper classes mapped to int, float, double etc.
     *
     */
    private static final Class[] _argtypes2 = new Class[] {Integer.TYPE, Float.TYPE, Double.TYPE, Short.TYPE, Long.TYPE, String.class, Boolean.TYPE};
/**
 * Indicates if the given {java.lang.Class} is present to the lists
 * of supported types
 *
 * @param klass {@link java.lang.Class}
 * @return <code>true</code> if class presents in _argtypes or _argtypes2
 *         <code>false</code> otherwise
 */
private boolean isSupported(Class klass) {
   for (int i = 0; i < _argtypes.length; i++) {
      if ( klass.equals(_argtypes[i]) || klass.equals(_argtypes2[i]) ) {
         return true;
      }
   }
   return false;
}
/**
 * @param aString java.lang.String
 * @param aClass java.lang.Class
 */
public ValueBoundsChecker(String aString, Class aClass) {
    super();
    // Throws NullPointerException when no value string is given.
    this.source = new String(aString);
    this.clazz    = aClass;
    this.make();
}
/**
 * Returns true if the value falls in any of the bounds.
 * @return boolean
 * @param aValue java.lang.Object
 */
public boolean compare(Object aValue) {
   // Bounds combine as OR: "1,5-9" accepts 1 or any value from 5 through 9.
   for ( int i = 0; i < _valuesBounds.size(); i++ ){
      if ( ((ValueBounds) _valuesBounds.elementAt(i)).compare(aValue))
         return true;
   }
   return false;
}
/**
 * Builds the ValuesBounds vector from the source string
 */
private void make() {
  StringTokenizer comma_tokens = new StringTokenizer(source, ValueBoundsChecker.COMMA_DELIMITER);
  while ( comma_tokens.hasMoreTokens() ) {
    String a_range = comma_tokens.nextToken();
    // Because the dash splits ranges, a negative number such as "-5" yields one token "5", and
    // "-5-3" a range 5 to 3.
    StringTokenizer dash_tokens = new StringTokenizer( a_range, ValueBoundsChecker.DASH_DELIMITER );
    Object upper = null;
    Object lower = null;
    Constructor c = null;

    // Tokens with more than one dash, such as "1-2-3", are ignored.
    if ( dash_tokens.countTokens() > 2 )
       continue;

    try {
       // Primitive getter types are mapped to wrappers first, since int itself has no constructor.
       c = wrapperClass(clazz).getConstructor(_stringConstructor);
    } catch (NoSuchMethodException e) {
        continue;
    }

        if ( dash_tokens.countTokens() == 2 ) {
            try {
                    // A token the constructor rejects, such as "x" for Integer, drops the whole
                    // range silently.
                    lower = c.newInstance( new Object[] { dash_tokens.nextToken() } );
                    upper = c.newInstance( new Object[] { dash_tokens.nextToken() } );

                    ValueBounds vb = new ValueBounds(lower, upper);

               _valuesBounds.addElement(vb);
            } catch (Exception exc) {
            }
               continue;
        }

        if ( dash_tokens.countTokens() == 1 ) {
            try {
                    lower = c.newInstance( new Object[] { dash_tokens.nextToken() } );
                    // A single value becomes a range whose lower and upper bound are the same
                    // object.
                    ValueBounds vb = new ValueBounds(lower, lower);

               _valuesBounds.addElement(vb);
            } catch (Exception exc) {
            }

        }
   }
}
/**
 * Returns a wrapper type class for the given class
 *
 */
private static Class wrapperClass(Class aClass) {
        for (int i = 0; i < _argtypes.length; i++) {
            // Types not in the table, including String and wrappers already, are returned
            // unchanged.
            if (aClass.equals(_argtypes2[i])) {
                return _argtypes[i];
            }
        }
    return aClass;
}

}
