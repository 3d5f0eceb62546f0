package com.quanerio.edugen.common;

/**
 * Counts of course pages and of pages read: over the full course (FC) and
 * over the revision plan (RP).
 */
public class PageReadInfo
{
    /**
     * All counts start at 0, so a read/all ratio divides by zero until they are set.
     */
    public int m_AllPagesRP = 0;
    public int m_AllPagesFC = 0;
    public int m_PagesReadRP = 0;
    public int m_PagesReadFC = 0;
}
