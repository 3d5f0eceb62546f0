/*
 * Looks up the quiz ids for the current test in exams_ran.xml and trims them in one of two ways.
 * If the matched exam has rnd="1", num ids are picked by chance in file order. Otherwise num ids
 * are taken in turn from a static position that persists between calls, so repeated lookups walk
 * through the list. The parser also stores the exam's pageid in the owner's m_strSection, which
 * message 4036 reports as sectionName. Message 3006 sends the list with test type 3.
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

public class TestRndQuizsByXML extends TestHandler {
  private static final String m_filename = "media/tracking/exams_ran.xml";
  /**
   * Round-robin start index shared by every instance and every test id, so a lookup for one exam
   * moves the start for the next.
   */
  private static int s_nCurrQuizNum = 0;

  static class QuizsXML extends DefaultHandler {
    public final int hcExam = "exam".hashCode(),
        hcQuizs = "quizs".hashCode();
    public final String ID = "id",
        NUM = "num",
        SEC = "pageid",
        RND = "rnd";
    /**
     * Used only to store the matched exam's pageid.
     */
    private final TestRndQuizsByXML owner;
    QuizsXML(TestRndQuizsByXML owner) {
      super();
      this.owner = owner;
      m_testID = null;
      m_find = false;
      m_QuizsBuffer = null;
      m_hcName = 0;
      m_nNum = 0;
      m_isRnd = false;
    }

    Vector getQuizs(InputStream aStream, String testID) {
      m_testID = testID;
      try {
        XMLReader parser = new SAXParser();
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
    private int m_nNum;
    private boolean m_isRnd;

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
      if ( (m_hcName == hcExam) && (attributes.getValue(ID).equals(m_testID))) {
        try {
          // num is parsed first; if it is missing or not a number, parseInt throws before pageid
          // and rnd are read, so m_nNum stays 0 (no limit), m_strSection keeps its earlier value
          // and random mode stays off.
          m_nNum = Integer.parseInt(attributes.getValue(NUM));
          owner.m_strSection = attributes.getValue(SEC);

          String str = attributes.getValue(RND);
          // Only the exact value "1" turns on random choice; any other value or none keeps
          // round-robin.
          if ("1".equals(str)) {
            m_isRnd = true;
          }
        }
        catch (NumberFormatException e) {
          System.out.println(e.getMessage());
        }
        m_find = true;
        m_QuizsBuffer = new StringBuffer();
      }
    }

    public void characters(char[] chars, int start, int length) {
      if (m_find && (m_hcName == hcQuizs)) {
        m_QuizsBuffer.append(chars, start, length);
      }
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
      // Stops the parse when the matched exam closes; getQuizs catches this without logging.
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
      // A num of 0, or one not below the id count, returns every id.
      if (m_nNum == 0 || m_nNum >= res.size()) {
        return res;
      }
      // Each id is taken with chance num/size until the ids still needed equal the ids left, after
      // which the rest are all taken, giving exactly num ids in file order.
      if (m_isRnd) {
        Random rand = new Random();
        Vector res1 = new Vector();
        float prob = m_nNum / (float) res.size();
        boolean probSelect = true;
        for (int i = 0; i < res.size(); i++) {
          if (probSelect) {
            if (rand.nextFloat() < prob) {
              res1.addElement(res.elementAt(i));
              if (res1.size() == m_nNum) {
                break;
              }
            }
            if (m_nNum - res1.size() == res.size() - i - 1) {
              probSelect = false;
            }
          }
          else {
            res1.addElement(res.elementAt(i));
          }
        }
        return res1;
      }
      else {
        Vector res1 = new Vector();
        for (int i = 0; i < m_nNum; i++) {
          // The wrap is checked before each pick; e.g. 5 ids, num 2, index 4 gives ids 4 and 0 and
          // leaves the index at 1.
          if (s_nCurrQuizNum >= res.size()) {
            s_nCurrQuizNum = 0;
          }
          res1.addElement(res.elementAt(s_nCurrQuizNum++));
        }
        return res1;
      }
    }
  } // XML
// ===================
// END XML
// ===================

  // '0' - is not default value, if user does not select
  // any section than the variable is empty
  private String m_strSection = new String("");
  public TestRndQuizsByXML() {
  }

  public Object processMessage(int aMsgID, Hashtable messageData) {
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
          Vector res1 = res;
          m_Tracking.getKnMap().clearCells();
//Create list of quizes
          {
            m_TestKind.setTestType(3);
            messageData.put(MessagesID.PRM_TEST_KIND, m_TestKind);
            messageData.put(MessagesID.PRM_QUESTION_ID, res1);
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
      defaultUpdate(messageData);
      // The section captured by this handler's last successful parse; it stays the empty default
      // if none set it.
      messageData.put("sectionName", m_strSection);
      m_Tracking.sendMessage(3029, messageData);
      m_Tracking.sendMessage(9000, messageData);
    }
    return null;
  }
}
