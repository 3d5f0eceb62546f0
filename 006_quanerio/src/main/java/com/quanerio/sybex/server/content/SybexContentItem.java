package com.quanerio.sybex.server.content;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.server.navigation.XMLInfo;
import com.quanerio.sybex.server.navigation.SybexXMLInfo;

public class SybexContentItem extends ContentItem {

    public SybexContentItem()
    {
    }

    public SybexContentItem(ContentItem item)
    {
        super(item);
    }

    /**
     * Items built through this class carry a SybexXMLInfo, so a stored query can travel with them.
     */
    protected XMLInfo createXmlInfo()
    {
        return new SybexXMLInfo();
    }

    protected ContentItem createInstance(ContentItem parent)
    {
        return new SybexContentItem(parent);
    }
}
