/*
 * Contract for turning XML into output text. The parse methods take markup from a string, file or
 * reader and return or write the result. The parseXMLandXSL methods apply an XSLT stylesheet
 * through the classic Xalan input-source and result-target types, passing one named stylesheet
 * parameter. getDocument yields a DOM tree for a file, and writeFile copies a named file to a
 * writer.
 */
package com.quanerio.edugen.server.kernel;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;

import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public
  interface       iContentGenerator
{
public abstract String parse(String xmlString) throws IOException;
public abstract String parse(File file) throws IOException;
public abstract void parse(File file, Writer out) throws IOException;
public abstract void parse(Reader in, Writer out) throws IOException;

/**
 * Applies the named stylesheet to an XML file, with one stylesheet parameter, and returns the
 * output as a string.
 */
public abstract String parseXMLandXSL(String xmlFile, String xslName, String paramName, String paramValue) throws IOException, SAXException;
public abstract void parseXMLandXSL(XSLTInputSource input, String xslName, Writer out, String paramName, String paramValue) throws IOException, SAXException;  
public abstract void parseXMLandXSL(XSLTInputSource xml, XSLTInputSource stylesheet, XSLTResultTarget output, String param, String value) throws SAXException;

public abstract Document getDocument(String file) throws IOException, SAXException;

public abstract void writeFile(String fileName, Writer out) throws IOException;

public abstract void connectToSession(iSimpleSession session);
}
