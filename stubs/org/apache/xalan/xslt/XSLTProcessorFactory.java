/*
 * Stand-in for the Xalan-1 class of the same name (Xalan-1 is served by no
 * registry): makes a processor that hands on to JAXP javax.xml.transform.
 */
package org.apache.xalan.xslt;

public class XSLTProcessorFactory
{
    public static XSLTProcessor getProcessor()
    {
        return new XSLTProcessor();
    }
}
