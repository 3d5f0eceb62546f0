/*
 * Stand-in for the Xalan-1 class of the same name (Xalan-1 is served by no
 * registry): a compiled stylesheet, a JAXP Templates, which threads may share.
 */
package org.apache.xalan.xslt;

import javax.xml.transform.Templates;

/**
 * Only holds the Templates; the Xalan-1 class has process().
 */
public class StylesheetRoot
{
    final Templates m_templates;

    StylesheetRoot(Templates templates)
    {
        m_templates = templates;
    }
}
