/*
 * Parses an XML stream with SAX and copies the text of known elements into static fields of
 * ReportHeader (default names, course, level, exam board, plan, AM/PM and month names) and of
 * Report (min and sec). startElement records the tag and clears the text buffer, characters
 * appends each chunk and rewrites the matching field with all text so far, and endElement clears
 * the tag so text between elements is dropped. Because the targets are static, a load changes the
 * values every ReportHeader instance reads.
 */
package com.quanerio.edugen.server.reporting;

import java.io.IOException;
import java.io.InputStream;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;
import org.xml.sax.helpers.XMLReaderFactory;

/**
*  Class for setting some specific strings
*  to certain values freshly read from an XML file
*  used to set-up some particulars in Report-generated HTML files.
*/
public class ReportStringsLoader extends DefaultHandler implements IReportStringsTags
{
  /**
  * The default SAX parser class
  */
  public static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";
  /**
   * Created on the first successful init and reused by later calls.
   */
  private XMLReader reader = null;
  /**
   * Null outside an element, which makes characters ignore whitespace between tags.
   */
  private String currentTag;
  private StringBuffer text = new StringBuffer();

  /**
  * Receives notification of character data.
  */
  public void characters(char ch[], int start, int length) throws SAXException
  {
    if(currentTag == null) return;
    text.append(ch, start, length);

    // Tag names match ignoring case; an element not listed here is parsed but nothing is stored.
    if(currentTag.equalsIgnoreCase("default_first_name"))
    {
      // Chunks are collected until the tag ends, so text the parser splits is kept whole.
      ReportHeader.default_first_name = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("default_last_name"))
    {
      ReportHeader.default_last_name = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("default_course"))
    {
      ReportHeader.default_course = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("default_level"))
    {
      ReportHeader.default_level = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("default_exam_board"))
    {
      ReportHeader.default_exam_board = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("default_plan"))
    {
      ReportHeader.default_plan = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("am"))
    {
      ReportHeader.am = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("pm"))
    {
      ReportHeader.pm = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("jan"))
    {
      ReportHeader.jan = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("feb"))
    {
      ReportHeader.feb = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("mar"))
    {
      ReportHeader.mar = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("apr"))
    {
      ReportHeader.apr = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("may"))
    {
      ReportHeader.may = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("jun"))
    {
      ReportHeader.jun = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("jul"))
    {
      ReportHeader.jul = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("aug"))
    {
      ReportHeader.aug = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("sep"))
    {
      ReportHeader.sep = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("oct"))
    {
      ReportHeader.oct = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("nov"))
    {
      ReportHeader.nov = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("dec"))
    {
      ReportHeader.dec = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("min"))
    {
      // These two values go to Report rather than ReportHeader.
      Report.min = text.toString();
      return;
    }

    if(currentTag.equalsIgnoreCase("sec"))
    {
      Report.sec = text.toString();
      return;
    }
  }

  /**
  * Loads-up the XML-based information
  * from the provided stream
  */
  public void init(InputStream is)
  {
    InputSource inSrc = new InputSource(is);
      try
      {
        if(reader == null)
        {
          // This needs the named Xerces class on the classpath; if it is absent the SAXException
          // is printed below and reader stays null, so a later init tries again.
          reader = XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);
          //external entities are not resolved
          reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
          reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        reader.setContentHandler(this);
        // As its own error handler the DefaultHandler behaviour applies: warnings and recoverable
        // errors are ignored, while a fatal error throws and ends the parse.
        reader.setErrorHandler(this);
        reader.parse(inSrc);
      }catch(SAXException e){
         // Failures are only printed, never passed on; fields set before the failure keep their
         // new values and the rest keep what they had.
         System.out.println(e.toString());
      }
      catch(IOException e)
      {
         System.out.println(e.toString());
      }
  }

  public void startElement(String name, String localName,String qName,Attributes attributes)
  {
    // The qualified name is what characters compares against the known tags.
    currentTag = new String(qName);
    // Clearing here keeps the text of one element from running into the next.
    text.setLength(0);
  }

  public void endElement(String uri, String localName, String qName)
  {
    // A child element's end also lands here, so any parent text after a nested element is not
    // stored.
    currentTag = null;
  }
}
