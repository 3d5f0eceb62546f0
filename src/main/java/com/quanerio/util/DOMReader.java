package com.quanerio.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/** 
 * DOMReader of XML documents.
 * 
 */
public class DOMReader {
    /**
     * Each reader holds one input source, so readDocument parses that one stream or reader.
     */
    InputSource m_source = null;
    DOMParser   m_parser = new DOMParser();
    /**
     * Creates new DOMReader.
     * 
     * @param in_stream source InputStream 
     */
    public DOMReader(InputStream in_stream)
    {
        m_source = new InputSource(in_stream);
    }
    /**
     * Creates new DOMReader.
     * 
     * @param in_reader source Reader 
     */
    public DOMReader(Reader in_reader)
    {
        m_source = new InputSource(in_reader);
    }
    /**
     * Creates the DOM document.
     * 
     * @return the DOM document
     */
    public Document readDocument() throws SAXException, IOException
    {   
        m_parser.parse(m_source);
        Document    doc = m_parser.getDocument();        
        // Cleaning starts at the Document node itself and then walks down through its children.
        cutEmptyNodes(doc);
        return doc;
    }
    /**
     * Cut empty nodes from the input document.
     * 
     * @param in_node The DOM node
     */
    void cutEmptyNodes(Node in_node) {
        // Walks a sibling chain and recurses into children. Any text node whose value starts with
        // a newline and holds only whitespace is removed.
        Node child = in_node;
        while (child != null)
        {
            if (child.getNodeName().equals("#text") && 
                child.getNodeValue().startsWith("\n") &&
                child.getNodeValue().trim().length() == 0) 
            {
                // The next sibling is taken before the removal, because a removed node no longer
                // links to its old siblings.
                Node    next = child.getNextSibling();
                child.getParentNode().removeChild(child);
                child = next;
                continue;
            }
            if (child.hasChildNodes())
            {
                cutEmptyNodes(child.getFirstChild());    
            }
            child = child.getNextSibling();
        }
    }
    
}
