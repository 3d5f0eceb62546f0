/*
 * Content tree node that adds a test type and an XML info object to the base content item; the
 * tree loader sets both while parsing, and the navigation reads them back when it loads an item.
 */
package com.quanerio.sybex.server.content;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.server.navigation.XMLInfo;
import com.quanerio.sybex.server.navigation.SybexXMLInfo;

public class SybexContentItem extends ContentItem {

    public SybexContentItem()
    {
    }

    /**
     * Test type of a test item: 10 marks a case study (SybexTreeLoader).
     */
    protected int m_testType = 0;
    protected XMLInfo m_xmlInfo = null;

    public SybexContentItem(ContentItem item)
    {
        super(item);
    }

    public void setTestType(int type)
    {
        m_testType = type;
    }

    public int getTestType()
    {
        return m_testType;
    }

    public void setXMLInfo(XMLInfo xmlInfo)
    {
        m_xmlInfo = xmlInfo;
    }

    public XMLInfo getXMLInfo()
    {
        return m_xmlInfo;
    }

    /**
     * Casts the source to SybexContentItem, so a plain ContentItem throws ClassCastException; the
     * XML info reference is shared with the source rather than duplicated.
     */
    public void copy(ContentItem item)
    {
        super.copy(item);
        m_testType = ((SybexContentItem)item).getTestType();
        m_xmlInfo = ((SybexContentItem)item).getXMLInfo();
    }

    protected XMLInfo createXmlInfo()
    {
        return new SybexXMLInfo();
    }

    /**
     * Returns this subclass, so factory-built nodes carry the test type and XML info fields.
     */
    public ContentItem createInstance(ContentItem parent)
    {
        return new SybexContentItem(parent);
    }
}
