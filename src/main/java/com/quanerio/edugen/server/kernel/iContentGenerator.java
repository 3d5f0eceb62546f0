package com.quanerio.edugen.server.kernel;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML/XSLT processing of course files through Xalan.
 */
public
  interface       iContentGenerator
{
public abstract String parse(String stylesheetXML) throws IOException;
public abstract String parse(File file) throws IOException;
public abstract void parse(File file, Writer out) throws IOException;
public abstract void parse(Reader in, Writer out) throws IOException;

/**
 * Applies a stylesheet to a file and returns the output as a string in the given media type and
 * encoding.
 */
public abstract String parseXMLandXSL(String file, String stylesheetXML, String mediaType, String encoding) throws IOException, SAXException;
public abstract void parseXMLandXSL(XSLTInputSource input, String stylesheetXML, Writer out, String mediaType, String encoding) throws IOException, SAXException;  
/**
 * Passes one named stylesheet parameter to the transform.
 */
public abstract void parseXMLandXSL(XSLTInputSource stylesheet, XSLTInputSource xml, XSLTResultTarget output, String param, String value) throws SAXException;

public abstract Document getDocument(String file) throws IOException, SAXException;

public abstract void writeFile(String fileName, Writer out) throws IOException;

public abstract void connectToSession(iSimpleSession session);
}
