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
  private XMLReader reader = null;
  private String currentTag;

  /**
  * Receives notification of character data.
  */
  public void characters(char ch[], int start, int length) throws SAXException
  {
    if(currentTag == null) return;

    if(currentTag.equalsIgnoreCase("default_first_name"))
    {
      // Only the chars in start to start plus length belong to this event, so the substring keeps
      // just that part of the buffer.
      ReportHeader.default_first_name = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("default_last_name"))
    {
      ReportHeader.default_last_name = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("default_course"))
    {
      ReportHeader.default_course = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("default_level"))
    {
      ReportHeader.default_level = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("default_exam_board"))
    {
      ReportHeader.default_exam_board = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("default_plan"))
    {
      ReportHeader.default_plan = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("am"))
    {
      ReportHeader.am = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("pm"))
    {
      ReportHeader.pm = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("jan"))
    {
      ReportHeader.jan = new String(ch).substring(start, start + length);
      currentTag = null;return;
    }

    if(currentTag.equalsIgnoreCase("feb"))
    {
      ReportHeader.feb = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("mar"))
    {
      ReportHeader.mar = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("apr"))
    {
      ReportHeader.apr = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("may"))
    {
      ReportHeader.may = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("jun"))
    {
      ReportHeader.jun = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("jul"))
    {
      ReportHeader.jul = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("aug"))
    {
      ReportHeader.aug = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("sep"))
    {
      ReportHeader.sep = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("oct"))
    {
      ReportHeader.oct = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("nov"))
    {
      ReportHeader.nov = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("dec"))
    {
      ReportHeader.dec = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("min"))
    {
      // The min and sec texts go to Report, not ReportHeader, though they are loaded from the same
      // file.
      Report.min = new String(ch).substring(start, start + length);
      currentTag = null; return;
    }

    if(currentTag.equalsIgnoreCase("sec"))
    {
      Report.sec = new String(ch).substring(start, start + length);
      currentTag = null; return;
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
          reader = XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);
          //external entities are not resolved
          reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
          reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        }
        reader.setContentHandler(this);
        reader.setErrorHandler(this);
        reader.parse(inSrc);
      }catch(SAXException e){
         System.out.println(e.toString());
      }
      catch(IOException e)
      {
         System.out.println(e.toString());
      }
  }

  /**
   * Every start tag replaces the current tag, so text is matched to the most recently opened
   * element.
   */
  public void startElement(String name, String localName,String qName,Attributes attributes)
  {
    currentTag = new String(qName);
  }
}
