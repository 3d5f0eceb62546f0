package com.quanerio.edugen.common;

/**
 * Where a content item leads: the id of the page it opens.
 */
public class ItemNavigationInfo
{
    /**
     * Null until assigned; no constructor sets it.
     */
    public String m_pageID;
}
