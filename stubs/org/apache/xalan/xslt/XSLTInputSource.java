/*
 * Stand-in for the Xalan-1 class of the same name (Xalan-1 is served by no
 * registry): an XML or XSL source, handed on to JAXP javax.xml.transform.
 */
package org.apache.xalan.xslt;

import java.io.InputStream;
import java.io.Reader;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

public class XSLTInputSource
{
    private final StreamSource m_source;

    public XSLTInputSource(Reader in)
    {
        m_source = new StreamSource(in);
    }

    public XSLTInputSource(InputStream in)
    {
        m_source = new StreamSource(in);
    }

    Source getSource()
    {
        return m_source;
    }
}
