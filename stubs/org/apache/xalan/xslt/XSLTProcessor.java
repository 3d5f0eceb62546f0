/*
 * Stand-in for the Xalan-1 processor (Xalan-1 is served by no registry),
 * with the members the server calls, handed on to JAXP javax.xml.transform
 * of its successor Xalan-J 2. As in Xalan-1, processStylesheet makes the
 * compiled sheet the current one, process with no stylesheet uses the current
 * one, and a parameter value is an XPath expression evaluated at the root of
 * the source ('text' gives a string, commands/command[@id='x'] a node-set).
 */
package org.apache.xalan.xslt;

import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;

import org.apache.xpath.XPathAPI;
import org.apache.xpath.objects.XObject;
import org.xml.sax.SAXException;

public class XSLTProcessor
{
    private static final TransformerFactory s_factory = new org.apache.xalan.processor.TransformerFactoryImpl();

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
        m_params.put(name, expression == null ? "''" : expression);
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
            Source source = xml.getSource();
            if (!m_params.isEmpty()) {
                // the expressions are evaluated on the source tree, which is then transformed
                DOMResult dom = new DOMResult();
                synchronized (s_factory) {
                    s_factory.newTransformer().transform(source, dom);
                }
                source = new DOMSource(dom.getNode());
            }
            for (Enumeration e = m_params.keys(); e.hasMoreElements();) {
                String name = (String) e.nextElement();
                XObject value = XPathAPI.eval(((DOMSource) source).getNode(), (String) m_params.get(name));
                t.setParameter(name, value.getType() == XObject.CLASS_NODESET ? (Object) value.nodelist() : value.object());
            }
            t.transform(source, out.getResult());
        } catch (TransformerException e) {
            throw new SAXException(e);
        }
    }
}
