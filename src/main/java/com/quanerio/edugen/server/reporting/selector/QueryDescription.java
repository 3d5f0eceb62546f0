package com.quanerio.edugen.server.reporting.selector;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * This class contains description of a query
 *
 */
public class QueryDescription {
    /**
     * Set from the IDENT attribute when a select element is loaded; null until then.
     */
    private String                QUERY           = null;

    public class Property {
      private String property = null;
      private String value    = null;

      Property(String aProperty, String aValue) {
        super();
        property = aProperty;
        value    = aValue;
      }

      public String getProperty() { return property; }
      public String getValue() { return value; }
    }

    /**
     * Properties keep insertion order, and Selector applies them as successive filters in that
     * order.
     */
    private Vector selection_sequence = new Vector();
    private int AMOUNT = 0;

public QueryDescription() {}
/**
 * Does not copy anything from the given description.
 */
public QueryDescription(QueryDescription source) {
}
/**
 * Adds a property with the value it is selected by.
 * @param aProperty java.lang.String
 * @param aValue java.lang.String
 */
public void addProperty(String aProperty, String aValue) {
    // Duplicates are kept, so the same property given twice filters the result twice.
    selection_sequence.addElement( new Property(aProperty, aValue) );
}
/**
 * Return all containing properties
 */
public Vector getAllProperties () {
  // Returns the live vector, not a copy, so callers that modify it change this description.
  return selection_sequence;
}
/**
 * @return int
 */
public int getAmount() { return AMOUNT;}
/**
 * @return java.lang.String
 */
public String getIdent() { return QUERY; }
/**
 * Reads the amount from the stream.
 * @param input java.io.DataInputStream
 */
public void read(DataInputStream input) throws java.io.IOException {
    // Only the amount is read; ident and properties are not part of the stream format, so read
    // must pair with write.
    AMOUNT = input.readInt();
}
/**
 * Removes all properties.
 */
public void removeAllProperties() {
    selection_sequence.removeAllElements();
}
/**
 * @param newAmount int
 */
public void setAmount(int newAmount) { AMOUNT = newAmount;}
/**
 * @param newQuery java.lang.String
 */
public void setIdent(String newQuery) { QUERY = newQuery; }
/**
 * Writes the amount to the stream.
 * @param output java.io.DataOutputStream
 */
public void write(DataOutputStream output) throws java.io.IOException {
    output.writeInt(AMOUNT);
}

   /**
    * Element and attribute names used by QueryDescriptionLoader; element names are matched
    * ignoring case.
    */
   public static final String t_select   = "select";
   public static final String t_property = "PROPERTY";
   public static final String t_name     = "NAME";
   public static final String t_value    = "VALUE";
   public static final String t_ident    = "IDENT";
   public static final String t_amount   = "AMOUNT";

}
