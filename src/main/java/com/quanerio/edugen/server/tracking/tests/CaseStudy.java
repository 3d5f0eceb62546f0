/*
 * Starts a case-study test by reading the quiz list for the current content from a fixed XML file.
 * On message 3006 the nested SAX handler looks for the CaseStudy element whose id attribute equals
 * the content id, gathers the text of its Quizs element and turns the comma-separated hex ids into
 * a list. An empty list raises an alert; otherwise the map cells are cleared and 4030 is sent with
 * the list and test type 4.
 */
package com.quanerio.edugen.server.tracking.tests;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.tracking.KnMap;
import com.quanerio.edugen.server.tracking.TestHandler;
import com.quanerio.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class CaseStudy extends TestHandler {

	private static final String m_filename="media/tracking/CaseStudy.xml";

	public Object processMessage(int _msgID, Hashtable _params) {

		
		if (_msgID == 3006) {
			String eid = m_TestKind.getContentID().toString();
    	InputStream	input;
			try {
				input = m_Tracking.getFile(m_filename);
	      CaseStudy.QuizsXML ms=new CaseStudy.QuizsXML(this);
        Vector q_list=ms.getQuizs(input,eid);
        input=null;
        ms=null;
        // No matching case study, or no valid ids, gives an empty list and an alert instead of a
        // test.
        if(q_list.size()==0) return m_Tracking.sendAlert("SECTION_DONOT_CHECKED");
        KnMap map=m_Tracking.getKnMap();
        map.clearCells();
        m_TestKind.setTestType(4);
        _params.put(MessagesID.PRM_TEST_KIND, m_TestKind);
        _params.put(MessagesID.PRM_QUESTION_ID,q_list);
        m_Tracking.sendMessage(4030,_params);
			} catch (IOException e) {
					// An IOException is logged and no message is sent.
					Log.println(e.getMessage());
					e.printStackTrace();
			};
		}
		return null;
	}

  /**
   * Parses one stream per getQuizs call. Element names are matched by hash code, and m_hcName
   * holds the most recently opened element so that characters knows where its text belongs.
   */
  static class QuizsXML extends DefaultHandler {

    public final int hcExam = "CaseStudy".hashCode();
    public final String ID = "id";
    public final int hcQuizs = "Quizs".hashCode();

    private String m_testID =null;
    private boolean m_find = false;
    private StringBuffer m_QuizsBuffer = null;
    private int m_hcName = 0;
    private final CaseStudy outer;

    QuizsXML(CaseStudy outer) {
    	this.outer=outer;
    }

    Vector getQuizs(InputStream _in,String _testID) {
      m_testID = _testID;
      try {
        XMLReader xml_reader = new SAXParser();
        // External general and parameter entities are not loaded.
        xml_reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
        xml_reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        xml_reader.setContentHandler(this);
        xml_reader.setErrorHandler(this);
        InputSource source = new InputSource(_in);
        xml_reader.parse(source);
      }
      catch (SAXException ex) {
      	// The stop thrown by endElement wraps no exception, so it ends parsing silently; other SAX
      	// errors are logged only when they wrap a cause. Either way the ids gathered so far are
      	// returned.
      	if (ex.getException() != null) Log.printStackTrace(ex.getException());
      }
      catch (IOException io) {
      }
      return parseQuizsString();
    }

    public void startDocument() {
      m_find = false;
    }

    public void startElement(String _namespaceURI, String _localName,
                             String _qName, Attributes _atts) {
      m_hcName = _qName.hashCode();
      if (m_hcName == hcExam &&
          _atts.getValue(ID).equals(m_testID)) {
        m_find = true;
        m_QuizsBuffer = new StringBuffer();
      }
    }

    public void characters (char ch[], int start, int length) {
      if (m_find) {
        if (m_hcName == hcQuizs) {
          m_QuizsBuffer.append(ch, start, length);
        }
      }
    }

    // Stops parsing once the requested case study has been read.
    public void endElement(String namespaceURI, String localName,
                               String qName) throws SAXException {
      // Throwing here ends the parse at the close of the matched case study, so later entries are
      // not read.
      if (qName.hashCode() == hcExam) {
        if (m_find) {
          throw new SAXException("End parsing");
        }

      }
    }

    /**
     * Only the whole text is trimmed, so a token carrying spaces fails to parse and is printed and
     * skipped. The text "0A,1F" gives "a" and "1f", rewritten in lower case without leading zeros.
     */
    private Vector parseQuizsString() {
      Vector ret = new Vector();
      if (m_QuizsBuffer != null) {
        StringTokenizer st = new StringTokenizer(m_QuizsBuffer.toString().trim(), ",");
        while (st.hasMoreTokens()) {
          try {
            long lid = Long.parseLong(st.nextToken(), 16);
            ret.addElement(Long.toHexString(lid));
          }
          catch (NumberFormatException ex) {
            System.out.println(ex.getMessage());
          }
        }
      }
      return ret;
    }
  }



}
