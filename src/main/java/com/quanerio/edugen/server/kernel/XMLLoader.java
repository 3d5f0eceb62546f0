/*
 * Parses an XML stream into a DOM with the Xerces parser, strips whitespace-only text nodes that
 * begin with a newline, and passes the document's first child to processXML, which subclasses
 * override to read the data into m_Obj. Loading runs either inline through loadFromXML or on a new
 * thread through start. After one load the object, stream and document references are cleared, so
 * each instance serves one load. The static helpers look up child nodes by name.
 */
package com.quanerio.edugen.server.kernel;

import java.io.InputStream;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class XMLLoader implements Runnable {
	protected Object 		m_Obj=null;
	protected InputStream 	m_InputStream=null;

	public void run() {
		loadFromXML();
	}

	public void start() {
		Thread loader=new Thread(this, "XML Loader");
		loader.start();
	}

	public XMLLoader(Object o, InputStream isInput) {
		m_Obj=o;
		m_InputStream = isInput;
	}

	/**
	 * Parse failures are reported through errXMLLoader and not thrown, so a null document is the
	 * only failure signal here.
	 */
	public void loadFromXML() {
		org.w3c.dom.Node nDoc = null;
		nDoc=getDocument();
		if (nDoc!=null) { //make sure that we have no parse errors
			processXML(m_Obj, nDoc.getFirstChild());
		} else {
			errXMLLoader("XMLLoader: can not create XML Document");
		}
		nDoc = null;
		m_Obj=null;
		m_InputStream=null;
	}

	//processXML should be redefined
	public void processXML(Object obj, Node n) {
	}

	public void errXMLLoader(String sErr) {
		iLog.get().println(this, 2, sErr);
	}

	/**
	 * Returns null when parsing fails. The stream is closed on both paths of the inner try, and
	 * cutEmptyNodes does nothing on a null document.
	 */
	Document getDocument() {
		Document doc = null;

		try {
			InputSource source = new InputSource(m_InputStream);
			org.apache.xerces.parsers.DOMParser parser = new org.apache.xerces.parsers.DOMParser();

			try {
				parser.parse(source);
				doc = parser.getDocument();
				m_InputStream.close();
			} catch (Exception error) {
				doc=null;
				m_InputStream.close();
				errXMLLoader("DOMParser Error: "+error);
			}
		} catch (Exception error) {
			errXMLLoader("Error opening input source: "+error);
		}
		//m_InputStream - closed
		cutEmptyNodes(doc);
		return doc;
	}

	/**
	 * Walks the siblings from the given node and recurses into children. The next sibling is saved
	 * before a removal because a removed DOM node no longer links to its old siblings.
	 */
	public void cutEmptyNodes(Node document) {
		Node child = document;
		while (child != null) {

			if (child.getNodeName().equals("#text")
				&& child.getNodeValue().startsWith("\n")
				&& child.getNodeValue().trim().length() == 0) {

				Node nextChild = child.getNextSibling();
				child.getParentNode().removeChild(child);
				child = nextChild;

				continue;
			}

			if (child.hasChildNodes()) {
				cutEmptyNodes(child.getFirstChild());
			}

			child = child.getNextSibling();
		}
	}

	public static Node findChildByName(Node node, String sName) {
		org.w3c.dom.NodeList nl = null;
		nl=node.getChildNodes();
		if (nl==null) return null;
		Node ret=null, child=null;
		int nlen = nl.getLength();
		for (int i=0; i<nlen; i++) {
			child=nl.item(i);
			if (child.getNodeName().compareTo(sName)==0) {
				ret=child;
				break;
			}
		}
		return ret;
	}

	public static Vector findChildsByName(Node node, String sName) {
		org.w3c.dom.NodeList nl = null;
		nl=node.getChildNodes();
		if (nl==null) return null;

		Vector vecAll = new Vector();
		Node child=null;
		int nlen = nl.getLength();
		for (int i=0; i<nlen; i++) {
			child=nl.item(i);
			if (child.getNodeName().compareTo(sName)==0) {
				vecAll.addElement(child);
			}
		}
		return vecAll;
	}

	/**
	 * Returns -1 when no child has that name. The child's first text must parse as a byte: "12"
	 * gives 12, and anything else makes Byte.parseByte throw.
	 */
	public static byte getByteFromXML(String sPropName, Node node) {
		byte b=-1;
		Node ch = findChildByName(node, sPropName);
		if (ch!=null) b=Byte.parseByte(ch.getFirstChild().getNodeValue());
		return b;
	}

}
