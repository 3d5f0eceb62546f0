/*
 * Stand-in for the Xalan-1 processor (Xalan-1 is served by no registry),
 * with the members the server calls, handed on to JAXP javax.xml.transform.
 * As in Xalan-1, processStylesheet makes the compiled sheet the current one,
 * process with no stylesheet uses the current one, and a parameter value is
 * an expression: a quoted string gives the string without its quotes.
 */
package org.apache.xalan.xslt;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;

import org.xml.sax.SAXException;

public class XSLTProcessor
{
    private static final TransformerFactory s_factory = TransformerFactory.newInstance();

    private StylesheetRoot m_stylesheet = null;
    private final Hashtable m_params = new Hashtable();

    public StylesheetRoot processStylesheet(XSLTInputSource xsl) throws SAXException
    {
        try {
            synchronized (s_factory) {
                m_stylesheet = new StylesheetRoot(s_factory.newTemplates(xsl.getSource()));
            }
            return m_stylesheet;
        } catch (TransformerException e) {
            throw new SAXException(e);
        }
    }

    public void setStylesheet(StylesheetRoot stylesheet)
    {
        m_stylesheet = stylesheet;
    }

    public void setStylesheetParam(String name, String expression)
    {
        String value = expression == null ? "" : expression;
        if (value.length() > 1 && (value.charAt(0) == '\'' || value.charAt(0) == '"')
                && value.charAt(value.length() - 1) == value.charAt(0))
            value = value.substring(1, value.length() - 1);
        m_params.put(name, value);
    }

    public void process(XSLTInputSource xml, XSLTInputSource xsl, XSLTResultTarget out) throws SAXException
    {
        try {
            Transformer t;
            if (xsl != null) {
                synchronized (s_factory) {
                    t = s_factory.newTransformer(xsl.getSource());
                }
            } else if (m_stylesheet != null) {
                t = m_stylesheet.m_templates.newTransformer();
            } else {
                throw new SAXException("No stylesheet");
            }
            for (Enumeration e = m_params.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                t.setParameter(name, m_params.get(name));
            }
            t.transform(xml.getSource(), out.getResult());
        } catch (TransformerException e) {
            throw new SAXException(e);
        }
    }
}
