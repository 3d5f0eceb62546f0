package com.quanerio.edugen.server.reporting.selector;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Loads query description from a document
 *
 */
public class QueryDescriptionLoader extends DefaultHandler {

   /**
    * The reader this loader was constructed with.
    */
   private XMLReader reader = null;

   private QueryDescription _descr = new QueryDescription();
   private DefaultHandler     host_loader = null;

public QueryDescriptionLoader(DefaultHandler aLoader, XMLReader xmlreader) {
    super();
    host_loader = aLoader;
    reader = xmlreader;
}
/**
 * Hands the reader back to the host loader at the end of the select element.
 */
@Override
public void endElement (String uri, String name, String qName) throws SAXException {
    // Control returns to the host only on the closing select, so nested property elements stay
    // with this loader.
    if (qName.equalsIgnoreCase(QueryDescription.t_select)) {
       reader.setContentHandler(host_loader);
       reader.setErrorHandler(host_loader);
    }
}
/**
 * Gets loaded description
 *
 */
public QueryDescription getDescription() {
  return _descr;
}
/**
 * Starts a new description on select and adds properties to it.
 * @param atts org.xml.sax.Attributes
 */
@Override
public void startElement(String uri, String name, String qName, Attributes atts) {

    if (qName.equalsIgnoreCase(QueryDescription.t_select)) {
        // Each select starts a fresh description, so a second select discards properties gathered
        // by the first.
        _descr = new QueryDescription();
        _descr.setIdent(atts.getValue(QueryDescription.t_ident));
        // AMOUNT must be present and numeric; a missing attribute or text such as "ten" throws
        // NumberFormatException.
        _descr.setAmount( new Integer(atts.getValue(QueryDescription.t_amount)).intValue());
    } else
    if (qName.equalsIgnoreCase(QueryDescription.t_property)) {
          // A property element before any select attaches to the initial empty description.
          _descr.addProperty ( atts.getValue(QueryDescription.t_name), atts.getValue(QueryDescription.t_value));
    }
    return;
}
}
