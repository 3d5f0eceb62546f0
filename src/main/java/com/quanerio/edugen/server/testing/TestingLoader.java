/*
 * Parses a quiz list XML into the Testing object's m_QuizData table, keyed by lowercased quiz ID
 * with a vector of name, time and type. loadFromXML gets a document from getDocument, then
 * processXML walks the children of the document's first node and calls loadFromXml on each to read
 * its ID, NAME, TIME and TYPE text. These fields persist across children, so a quiz lacking NAME,
 * TIME or TYPE inherits the previous quiz's values or the defaults "Question", "30" and "1".
 * Testing is set to READYSTATE after the walk, or to READYSTATE_ERRINITIALIZED whenever
 * errXMLLoader runs.
 */
package com.quanerio.edugen.server.testing;

import com.quanerio.edugen.server.kernel.XMLLoader;

import java.io.InputStream;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class TestingLoader extends XMLLoader
{
  public TestingLoader(Object obj, InputStream is)
	{
		super(obj, is);
		mTesting = (Testing)obj;
	}

  public void processXML(Object obj, Node start)
  {
    int len;
    NodeList nlist;
    Node node;
		Vector vData;

    nlist = start.getChildNodes();
    if (nlist == null) return;
    len = nlist.getLength();
    for (int i=0; i<len; i++)
    {
      node = nlist.item(i);
      loadFromXml(node);
			// Once any ID has been read, each later child is stored under the last ID seen, even
			// one without its own ID, replacing that entry.
			if ( m_QuizID != null )
			{
				vData = new Vector(1, 1);
				vData.addElement(mName);
				vData.addElement(mTime);
				vData.addElement(mType);
				// Lowercasing makes IDs that differ only in case share one entry, with the later
				// quiz winning.
				mTesting.m_QuizData.put(m_QuizID.toLowerCase(), vData);
			}
    }
		mTesting.setReadyState(Testing.READYSTATE);
  }
  
  public void loadFromXml(Node n)
  {
  	int i, l;
    NodeList nlist;

    nlist = n.getChildNodes();
    if (nlist == null) return;
    l = nlist.getLength();

    for ( i = 0; i < l; i++)
    {
      n = nlist.item(i);

      String nn = n.getNodeName();

      // An element with no text child is skipped and keeps the previous value.
      if (n.getFirstChild() == null) continue;
      if (nn.equals("ID"))    m_QuizID = n.getFirstChild().getNodeValue();
      else
      if (nn.equals("NAME"))  mName = n.getFirstChild().getNodeValue();
      else
      if (nn.equals("TIME"))  mTime = n.getFirstChild().getNodeValue();
      else
      if (nn.equals("TYPE"))  mType = n.getFirstChild().getNodeValue();
    }
  }

  public void loadFromXML()
  {
    Document doc = null;
    Node n;

    // After a parse failure errXMLLoader has already run inside getDocument.
    n = getDocument();
    if (n != null)
    {
      processXML(m_Obj, n.getFirstChild());
    }
    else
      errXMLLoader("XMLLoader: can not create XML Document");
    doc = null;
  }

  Document getDocument()
  {
    Document doc = null;

    try
    {
      InputSource is = new InputSource(m_InputStream);
      // When Testing names an encoding, the parser is told to decode the byte stream with it.
      if ( mTesting.m_encoding!=null )
        is.setEncoding(mTesting.m_encoding);

      DOMParser aparser = new DOMParser();
      // do not resolve external entities
      aparser.setFeature("http://xml.org/sax/features/external-general-entities", false);
      aparser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      try
      {
        aparser.parse(is);
        doc = aparser.getDocument();
        // The stream is closed on both the success and the parse-failure path.
        m_InputStream.close();
      }
      catch (Exception e)
      {
        doc = null;
        m_InputStream.close();
        errXMLLoader("DOMParser Error: " + e);
      }
    }
    catch (Exception e)
    {
      errXMLLoader("Error opening input source: " + e);
    }
    cutEmptyNodes(doc);
    return doc;
  }

  public void errXMLLoader(String s)
  {
    super.errXMLLoader(s);
		// mTesting is assigned only after the super constructor returns, so it can still be null
		// if this runs during that constructor.
		if ( mTesting != null )	mTesting.setReadyState(Testing.READYSTATE_ERRINITIALIZED);
  }

	Testing		mTesting = null;
  String		mName = "Question";
	String		mTime = "30";
	String		mType = "1";
	String		m_QuizID = null;
}
