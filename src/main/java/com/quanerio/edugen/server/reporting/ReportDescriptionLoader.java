/*
 * Parses report descriptor XML with SAX and builds one ReportDescription per REPORT element,
 * collected by type in getDescriptions, plus folder descriptions collected by identifier in
 * getFolders. init starts the parse. startElement chooses which element's text to track,
 * characters accumulates that text into the current description, and endElement stores finished
 * XSL arrays and descriptions. Inside a FOLDER element the parse events go to a
 * QueryDescriptionLoader sharing the same reader. Both result tables keep growing across init
 * calls.
 */
package com.quanerio.edugen.server.reporting;

import com.quanerio.edugen.server.reporting.selector.QueryDescriptionLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * <p>Title: EduGen</p>
 *
 * <p>Description: Loads report descriptions from XML-files.</p>
 */
public class ReportDescriptionLoader extends DefaultHandler implements IReportDescriptionTags
{
   /** Name of a SAX-compatible XML parser. */
   public static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

   private XMLReader reader = null;
   private QueryDescriptionLoader queryDescriptionLoader = null;

   /**
    * The description under construction. It is set at REPORT start and cleared at REPORT end, so
    * CLASS, TYPE, TEMPLATE_HTML and NAME text outside a REPORT is ignored.
    */
   private ReportDescription _descr = null;
   /**
    * Keyed by Integer type; a later REPORT with the same type replaces the earlier one.
    */
   private Hashtable formats_buffer = new Hashtable();
   private Hashtable folders_buffer = new Hashtable();

   private Vector summary_buffer = new Vector();
   /**
    * The element whose text is tracked. A null value, as after any end tag, makes characters
    * ignore text.
    */
   private String currentTag;
   /**
    * XSL names collected for the current DATA_XSL or LAYOUT_XSL block, cleared when either block
    * starts.
    */
   private Vector strings = new Vector();
   /**
    * Text of the current element, reset at every start tag.
    */
   private StringBuffer text = new StringBuffer();

   public ReportDescriptionLoader()
   {
      super();
   }

   /**
    * Character chunks of a tracked tag are collected until the tag closes, so text the parser
    * splits into several chunks is kept whole.
    */
   public void characters(char[] ch, int start, int length) throws org.xml.sax.SAXException
   {
      if (currentTag == null)
      {
         return;
      }
      // Each chunk re-sets the field from the whole accumulated text, so the last call leaves the
      // full value.
      if (currentTag.equals(CLASS))
      {
         if (_descr != null)
         {
            text.append(ch, start, length);
            _descr.setReportClass(text.toString());
         }
      }
      else
      if (currentTag.equals(TYPE))
      {
         if (_descr != null)
         {
            text.append(ch, start, length);
            if (text.toString().trim().length() > 0)
            {
               // The type is set only once the trimmed text is non-empty; text that is not an
               // integer makes parseInt throw NumberFormatException.
               _descr.setType(Integer.parseInt(text.toString().trim()));
            }
         }
      }
      else
      if (currentTag.equals(XSL))
      {
         // An empty buffer marks the first chunk of a new XSL element, so a slot is added; later
         // chunks overwrite that last slot with the longer text. An XSL element with no text adds
         // no entry.
         if (text.length() == 0)
         {
            strings.addElement("");
         }
         text.append(ch, start, length);
         strings.setElementAt(text.toString(), strings.size() - 1);
      }
      else
      if (currentTag.equals(TEMPLATE_HTML))
      {
         if (_descr != null)
         {
            text.append(ch, start, length);
            _descr.setTemplate(text.toString());
         }
      }
      else
      if (currentTag.equals(NAME))
      {
         if (_descr != null)
         {
            text.append(ch, start, length);
            _descr.setName(text.toString());
         }
      }
   }

   public void endElement(String uri, String localName, String qName) throws SAXException
   {
      // Any end tag stops text tracking.
      currentTag = null;
      if (qName.equals(REPORT))
      {
         // Files the description under its type; a REPORT without a TYPE element is filed under 0.
         formats_buffer.put(new Integer(_descr.getType()), _descr);
         _descr = null;
      }
      else
      if (qName.equals(DATA_XSL))
      {
         if (_descr != null)
         {
            // Copies the collected names in document order, so two XSL children give a two-element
            // array.
            String[] xslFiles = new String[strings.size()];
            for (int i = 0; i < xslFiles.length; i++)
            {
               xslFiles[i] = (String)strings.elementAt(i);
            }
            _descr.setXSL(xslFiles);
         }
      }
      else
      if (qName.equals(LAYOUT_XSL))
      {
         if (_descr != null)
         {
            String[] xslFiles = new String[strings.size()];
            for (int i = 0; i < xslFiles.length; i++)
            {
               xslFiles[i] = (String)strings.elementAt(i);
            }
            _descr.setLayoutXSL(xslFiles);
         }
      }
      else
      if (qName.equals(FOLDER))
      {
         // Runs when this handler receives the FOLDER end tag, and files the description built by
         // the query loader under its identifier.
         getFolders().put(queryDescriptionLoader.
                          getDescription().getIdent(),
                          queryDescriptionLoader.getDescription());
      }
   }

   public Hashtable getDescriptions()
   {
      return formats_buffer;
   }

   public Hashtable getFolders()
   {
      return folders_buffer;
   }

   /**
    * The reader is created once and reused, with external entity resolution switched off, and a
    * new query loader is made for each call. Parse and I/O errors are printed to standard output
    * and not rethrown, so the tables may hold only what was read before the error.
    */
   public void init(InputStream in)
   {
      InputSource source = new InputSource(in);
      try
      {
         if (reader == null)
         {
            reader = XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         }
         reader.setContentHandler(this);
         reader.setErrorHandler(this);

         queryDescriptionLoader = new QueryDescriptionLoader(this, reader);

         reader.parse(source);
      }
      catch (SAXException ex)
      {
         System.out.println(ex.toString());
      }
      catch (IOException ex)
      {
         System.out.println(ex.toString());
      }
   }

   public void startElement(String uri, String localName, String qName, Attributes attributes)
   {
      // Clearing here gives each element fresh text, and characters relies on that to detect the
      // start of a new XSL name.
      text.setLength(0);
      if (qName.equals(REPORT))
      {
         _descr = new ReportDescription();
      }
      else
      if (qName.equals(CLASS))
      {
         currentTag = new String(CLASS);
      }
      else
      if (qName.equals(FOLDER))
      {
         // The folder's content is parsed by the query description loader
         reader.setContentHandler(queryDescriptionLoader);
         reader.setErrorHandler(queryDescriptionLoader);
      }
      else
      if (qName.equals(TYPE))
      {
         currentTag = new String(TYPE);
      }
      else
      if (qName.equals(XSL))
      {
         currentTag = new String(XSL);
      }
      else
      if (qName.equals(DATA_XSL))
      {
         strings.removeAllElements();
      }
      else
      if (qName.equals(LAYOUT_XSL))
      {
         strings.removeAllElements();
      }
      else
      if (qName.equals(TEMPLATE_HTML))
      {
         currentTag = new String(TEMPLATE_HTML);
      }
      else
      if (qName.equals(NAME))
      {
         currentTag = new String(NAME);
      }
   }
}
