/*
 * Parses an XML data stream into a tree of Element objects. Each element is built from an
 * ElementTemplate and registered in a shared element table. loadData indexes the templates by
 * reference name and then starts a SAX parse, in which startElement, endElement and characters
 * build the tree. Across these callbacks the handler shares the current element, a depth counter
 * for untemplated tags and the text gathered so far. A tag carrying xlink:href loads that file
 * through the course data manager and parses it recursively with this same handler and state.
 */
package com.quanerio.edugen.server.panels;

import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class DataLoader extends DefaultHandler {
		
	protected iSession        m_session      = null;
	protected Hashtable       m_templates    = null;
	protected Hashtable       m_elements     = null;
	protected Element         m_currElement  = null;
	protected int             m_passIndex    = 0;
	protected String          m_keepString   = null;
					

	public DataLoader(iSession session) {
		super();
		m_session = session;
	}
	

	/**
	 * Returns false without parsing when any argument is null or the template table is empty;
	 * otherwise it returns parseXML's result.
	 */
	public boolean loadData(InputStream inputStream, Hashtable templates, Hashtable elements) throws Exception {

		if (inputStream == null 
		   || elements == null 
		   || templates == null) return false;
		
		//check templates
		int numTemps = templates.size();
		if (numTemps<=0) return false;
		
		m_elements   = elements;		
			
		//load templates
		m_templates = new Hashtable(numTemps);
		Enumeration allTemps = templates.elements();
		ElementTemplate temp;
		String ref;
		// Templates are re-keyed by getRef so the callbacks can find them by raw tag name;
		// templates with a null ref are dropped.
		while (allTemps.hasMoreElements()) {
			temp = (ElementTemplate)allTemps.nextElement();
			if (temp != null) {
				ref = temp.getRef();
				if (ref != null) m_templates.put(ref, temp);
			}
		}
		
		return parseXML(inputStream);
	}


	/**
	 * Any exception from parser setup or parsing is logged and turned into false.
	 */
	protected boolean parseXML(InputStream inputStream) {
	
		try {
			InputSource inSource = new InputSource(inputStream);			
			XMLReader xmlReader  = new SAXParser();
			//do not resolve external entities
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setContentHandler (this);
			xmlReader.setErrorHandler(this);
			xmlReader.parse(inSource);
		} catch (Exception e) {
			Log.println ("DataLoader.loadData() " + e);
			Log.printStackTrace(e);
			return false;
		}
		
		return true;
	}
	
	
	//
	// xml tree parsing methods.
	
	public  void startElement(String namespaceURI, String localName, String rawName, Attributes atts) {

		//check if there is external xml doc
		String ref = atts.getValue("xlink:href");
		
		if (ref == null) {			
			// Only tags without xlink:href reach this branch.
			ElementTemplate temp = (ElementTemplate)m_templates.get(rawName);
		
			if (temp != null) {			
				m_keepString   = ""; //start gathering characters
				//generate id
				String strId = null;
				// The root element takes the template's name as its id, while nested elements get
				// an id generated from the element table.
				if (m_currElement!=null) {
					strId = Element.generateID(m_elements);
				}	else {
					strId = temp.getElementTemplateName();
				}					
				
				try {
					Element element = new Element(temp, strId);
					if (m_currElement != null) {
						// A child is registered only when its parent accepts it.
						if (m_currElement.addElement(element) == true) {
							element.registration(m_elements);
						}
					} else element.registration(m_elements);
					//process attributes
					int    index;
					// Attributes whose local name has no index in the template are ignored.
					for (int i = 0; i < atts.getLength(); i++) {
						String itemName = atts.getLocalName(i);
						index = temp.getAttributeIndexByRef(itemName);
						if (index >= 0) {
							element.setAttributeValue(index, atts.getValue(i));
						}
					}		
	
					// The new element becomes current, and the skip depth restarts at zero beneath
					// it.
					m_currElement = element;
					m_passIndex   = 0;
				} catch (Exception e) {
					Log.println("EXCEPTION! DataLoader.startElement(): " + e);
				}
			}	else if (m_currElement!=null) {
					//skip elements that are not in templates
					m_passIndex++;
			}
			return;
		} else {
			//import external doc
			InputStream inputStream = null;
			try {
				inputStream = m_session.getCourse().getDataManager().getFile(ref, null);
				parseXML(inputStream);
			} catch (Exception e) {
				Log.println("EXCEPTION! DataLoader.startElement(): " + e);
			} finally {
				if (inputStream != null) {
					try {						
						inputStream.close();
					} catch (IOException err) {
					}
				}
			}		
		
			// If the importing tag is itself a template tag, the last child appended becomes
			// current, so that the tag's endElement moves back up to the element that was current
			// before.
			ElementTemplate temp = (ElementTemplate)m_templates.get(rawName);
			if (temp != null) {
				int size = m_currElement.getNumChildren();
				if (size > 0) m_currElement = m_currElement.getChild(size-1);
			}		
			
		}
	}

	
	public void endElement(String namespaceURI, String localName, String rawName) throws SAXException {

		ElementTemplate temp = (ElementTemplate)m_templates.get(rawName);
		
		// Template tags pop to the parent; other tags inside an element undo startElement's skip
		// increment.
		if (temp != null) {  
			m_currElement = m_currElement.getParent();
		} else if (m_currElement!=null){
			//skip elements that are not in templates
			m_passIndex--;
		}
	}


	public void characters(char[] chars, int start, int length) {
	
		// Text is kept only while no untemplated tag is open inside the current element.
		if (m_passIndex == 0 && m_currElement != null) {
			String chunk = String.valueOf(chars, start, length);
			//omit line breaks and indentation around values (the parser starts a chunk at each line break)
			if (chars[start] < 0x20 && chunk.trim().length() == 0) return;
			// Leading whitespace is stripped from the first chunk only, and the value is reset to
			// the running text, so the chunks "  Hello" and " world" give "Hello world".
			m_keepString += m_keepString.length() == 0 ? chunk.replaceFirst("^\\s+", "") : chunk;
			m_currElement.setValue(m_keepString);
		}
	}

	
}
