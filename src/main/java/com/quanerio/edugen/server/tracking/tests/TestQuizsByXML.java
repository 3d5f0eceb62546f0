/*
 * Finds the quiz ids for the current test in an exams XML file and passes them to tracking. On
 * message 3006, processMessage reads the file through m_Tracking. A new QuizsXML handler finds the
 * exam element whose id equals the content id and collects the comma-separated hex ids from its
 * quizs text. It may then cut the list to the exam's num by random choice. The list goes out with
 * message 4030, and message 4036 later forwards results as 3029 and 9000.
 */
package com.quanerio.edugen.server.tracking.tests;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.tracking.TestHandler;
import com.quanerio.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class TestQuizsByXML extends TestHandler {
  private static final String m_filename = "media/tracking/exams.xml";
  static class QuizsXML extends DefaultHandler {
    public final int hcExam = "exam".hashCode(),
        hcQuizs = "quizs".hashCode();
    public final String ID = "id",
        NUM = "num";
    private final TestQuizsByXML owner;
    QuizsXML(TestQuizsByXML owner) {
      super();
      this.owner = owner;
      m_testID = null;
      m_find = false;
      m_QuizsBuffer = null;
      m_hcName = 0;
      m_nQuizsNum = -1;
    }

    Vector getQuizs(InputStream aStream, String testID) {
      m_testID = testID;
      try {
        XMLReader parser = new SAXParser();
        // Both external entity features are off, so the parser does not fetch entities declared
        // outside the exams file.
        parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        parser.setContentHandler(this);
        parser.setErrorHandler(this);
        parser.parse(new InputSource(aStream));
      }
      catch (SAXException ex) {
        if (ex.getException() != null) {
          Log.printStackTrace(ex.getException());
        }
      }
      catch (IOException ex) {}
      return parseQuizsString();
    }

    private String m_testID;
    private boolean m_find;
    private StringBuffer m_QuizsBuffer;
    private int m_hcName;
    private int m_nQuizsNum;

//------------------------------------------------------------------------------
// Document Handler -----
//------------------------------------------------------------------------------
    /* Receive notification of the beginning of a document. */
    public void startDocument() {
      m_find = false;
    }

    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) {
      m_hcName = qName.hashCode();
      // Collection starts only at the exam whose id equals the requested test id, with a fresh
      // buffer.
      if ( (m_hcName == hcExam) && (attributes.getValue(ID).equals(m_testID))) {
        String numStr = attributes.getValue(NUM);
        // A missing num also makes parseInt throw, so missing and non-numeric values both end as
        // -1, meaning no limit.
        try {
          m_nQuizsNum = Integer.parseInt(numStr);
        }
        catch (NumberFormatException e) {
          m_nQuizsNum = -1;
        }
        m_find = true;
        m_QuizsBuffer = new StringBuffer();
      }
    }

    public void characters(char[] chars, int start, int length) {
      // Text is kept only while the latest start tag is quizs inside the matched exam; SAX may
      // split it into chunks, so they are appended.
      if (m_find && (m_hcName == hcQuizs)) {
        m_QuizsBuffer.append(chars, start, length);
      }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      // Closing the matched exam ends the parse at once, so later exams are never read.
      if ( (qName.hashCode() == hcExam) && m_find) {
        throw new SAXException("End parsing");
      }
    }

//------------------------------------------------------------------------------
// helper methods
//------------------------------------------------------------------------------
    private Vector parseQuizsString() {
      Vector res = new Vector(); // Vector of String-s
      if (m_QuizsBuffer != null) {
        // Each token is read as hex and written back in lower case without leading zeros, e.g.
        // "0A,1F" gives "a" and "1f"; a token that fails, such as one with a space after the
        // comma, is printed and skipped.
        StringTokenizer st = new StringTokenizer(m_QuizsBuffer.toString().trim(), ",");
        while (st.hasMoreTokens()) {
          try {
            long l = Long.parseLong(st.nextToken(), 16);
            res.addElement(Long.toHexString(l));
          }
          catch (NumberFormatException e) {
            System.out.println(e.getMessage()); // skip num
          }
        }
      }
      // If no exam matched, num is unusable, or num is not below the id count, every id is
      // returned in file order.
      if (m_nQuizsNum == -1 || m_nQuizsNum >= res.size()) {
        return res;
      }
      Random rand = new Random();
      Vector res1 = new Vector();
      // Each id is taken with chance num/size, e.g. 0.3 for 3 of 10, keeping file order.
      float prob = m_nQuizsNum / (float) res.size();
      boolean probSelect = true;
      for (int i = 0; i < res.size(); i++) {
        if (probSelect) {
          if (rand.nextFloat() < prob) {
            res1.addElement(res.elementAt(i));
            if (res1.size() == m_nQuizsNum) {
              break;
            }
          }
          // Once the ids still needed equal the ids left, the rest are taken outright; with 10 ids
          // and num 3 and one pick after index 7, indexes 8 and 9 are added, so the result has
          // exactly num ids.
          if (m_nQuizsNum - res1.size() == res.size() - i - 1) {
            probSelect = false;
          }
        }
        else {
          res1.addElement(res.elementAt(i));
        }
      }
      return res1;
    }
  } // XML
// ===================
// END XML
// ===================

  public TestQuizsByXML() {
  }

  public Object processMessage(int aMsgID, Hashtable messageData) {
    // An empty list returns the SECTION_DONOT_CHECKED alert instead of starting a test.
    if (aMsgID == 3006) {
//Get the tests ID from content obj
      String testID = m_TestKind.getContentID().toString();
      {
        try {
          InputStream inputStream = m_Tracking.getFile(m_filename);
          Vector res = new QuizsXML(this).getQuizs(inputStream, testID);
          inputStream = null;
          if (res.size() == 0) {
            return m_Tracking.sendAlert("SECTION_DONOT_CHECKED");
          }
          m_Tracking.getKnMap().clearCells();
//Create list of quizes
          {
            m_TestKind.setTestType(8);
            messageData.put(MessagesID.PRM_TEST_KIND, m_TestKind);
            messageData.put(MessagesID.PRM_QUESTION_ID, res);
            m_Tracking.sendMessage(4030, messageData);
          }
        }
        catch (IOException ex) {
          Log.println(ex.getMessage());
          ex.printStackTrace();
        }
      }
    }
    else if (aMsgID == 4036) {
      // defaultUpdate fills the table first, then the same table goes out as 3029 and then 9000.
      defaultUpdate(messageData);
      m_Tracking.sendMessage(3029, messageData);
      m_Tracking.sendMessage(9000, messageData);
    }
    return null;
  }
}
