/*
 * Finds the quiz list for one case study ID in an XML document and returns it as a Vector of
 * strings. parseFor builds a DOM from the stream, then processXML walks it from the document's
 * first child, descending into SET elements, until it reaches the CaseStudy whose ID matches, and
 * splits the text of that CaseStudy's Quizs child on commas. The SAX handler methods do the same
 * search in stream form, sharing the fields m_csID, m_find, m_hcName and m_Quizs. On a fresh
 * instance with no matching ID, the result stays null.
 */
package com.quanerio.edugen.server.tracking;

import com.ibm.xml.framework.XMLParser;
import com.ibm.xml.parsers.DOMParser;
import com.ibm.xml.parsers.NonValidatingDOMParser;
import com.quanerio.util.Log;

import java.io.InputStream;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** Works as a DocumentHandler in the SAX XML Parser and returns a Vector of Quizs found in
  * for a given CaseStudy ID
  */
public class CaseStudy extends HandlerBase {

  /**
   * The SAX handlers compare element names by hash code against these precomputed values.
   */
  public final static int	hcCaseStudy =	"CaseStudy".hashCode();
  public final static int	hcQuizs =	"Quizs".hashCode();
  private String m_csID = null;

  private String m_filename="CaseStudy.xml"; // default

  private int m_hcName = 0;
  private boolean m_find = false;


  private StringBuffer m_QuizsBuffer = null;

  private Vector m_Quizs = null; // return

  public Vector parseFor(String CaseStudyID, InputStream is) {
    m_csID = CaseStudyID;
    try {
      DOMParser parser = new DOMParser();
      ((XMLParser) parser).parse(new InputSource(is));
      is.close();

      Node node = ((NonValidatingDOMParser) parser).getDocument().getFirstChild();
      processXML(node);

    } catch (SAXException saxe) {
       if (saxe.getException()!=null)
          Log.printStackTrace(saxe.getException());
       throw new RuntimeException("UNABLE TO PARSE CASE STUDY: " + saxe.getMessage());
    } catch (Exception e) {
      // Any other failure, such as an I/O error or a missing text node in the DOM walk, is
      // reported with this message naming m_filename.
      throw new RuntimeException("UNABLE TO INITIALIZE PARSE CASE STUDY FROM " + m_filename);
    }
    return m_Quizs; 
  }



//********************************************************************
// Document handlers
//********************************************************************

  public void startDocument(){
    m_find = false;
  }
  public void startElement(String aName, AttributeList attrs){
    m_hcName = aName.hashCode();
    if (m_hcName == hcCaseStudy) {
      // analyze attributes
      String t_ID = attrs.getValue("ID");
      // Exact match here, while the DOM path compares IDs ignoring case.
      if (t_ID.equals(m_csID)) {
        m_find = true;
      }
    } else if (m_hcName == hcQuizs  &&  m_find) {
      m_QuizsBuffer = new StringBuffer();
    }
   }

  public void characters(char[] ch, int start, int length) {
    if(m_find && m_hcName == hcQuizs) {
      m_QuizsBuffer.append(ch, start, length);
    }
  }

  public void endElement(String name) throws SAXException{
    // This local shadows the field, so the field still holds the last started element's hash for
    // characters().
    int m_hcName = name.hashCode();
    if (m_hcName== hcCaseStudy  &&  m_find) {
      m_find=false;
      m_Quizs = parseQuizsString(m_QuizsBuffer.toString().trim());
      // Stops the parse as soon as the matching CaseStudy closes, once the result has been stored.
      throw new SAXException("End parsing");
    }
  }

  private Vector parseQuizsString(String parseStr)
  {
    Vector result = new Vector();
    // Tokens are kept untrimmed and empty ones are skipped, so "12, 7,,9" gives "12", " 7", "9".
    StringTokenizer st = new StringTokenizer(parseStr, ",");
    while (st.hasMoreTokens()) {
      try {
        result.addElement(st.nextToken());
      } catch (NumberFormatException e) {
        System.out.println(e.getMessage());
      }
    }
    return result;
  }

//********************************************************************
// DOM handlers
//********************************************************************

  public void processXML(Node node) {

    NodeList nlist = node.getChildNodes();
    if (nlist == null) return;
    Node child;
    for (int i=0; i<nlist.getLength(); i++) {
      child = nlist.item(i);
      String nodeName = child.getNodeName();
      if (nodeName.equals("SET")) {
        processXML(child);
      } else if (nodeName.equals("CaseStudy")) {
        NamedNodeMap attributes = child.getAttributes();
        if (attributes == null) continue; // no attributes!!!
        Node attr = attributes.getNamedItem("ID");
        if (attr != null) {
          // Find !!!
          if (attr.getNodeValue().equalsIgnoreCase(m_csID)) {
            m_find = true;
            // m_find is set only around the recursion, so Quizs elements outside the matching
            // CaseStudy are ignored.
            processXML(child);
            m_find = false;
            // Stops at the first matching CaseStudy; later siblings are not examined.
            break;
          }
        }
      } else if (nodeName.equals("Quizs")  &&  m_find) {
        String otherStr = child.getFirstChild().getNodeValue().trim();
        m_Quizs = parseQuizsString(otherStr);
      }
    }
  }

}
