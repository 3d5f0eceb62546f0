/*
 * Stand-in for the Xalan-1 class of the same name (Xalan-1 is served by no
 * registry): the writer a transformation writes to, handed on to JAXP.
 */
package org.apache.xalan.xslt;

import java.io.Writer;

import javax.xml.transform.Result;
import javax.xml.transform.stream.StreamResult;

public class XSLTResultTarget
{
    private final StreamResult m_result;

    public XSLTResultTarget(Writer out)
    {
        m_result = new StreamResult(out);
    }

    Result getResult()
    {
        return m_result;
    }
}
