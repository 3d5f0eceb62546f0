package com.quanerio.edugen.common;

/**
 * A report as listed in a reports folder of the course tree: its id and name.
 */
public class ReportTreeItem
{
    private String m_id;
    private String m_name;

    /**
     * Both values are stored as given; null is not rejected.
     */
    public ReportTreeItem(String id, String name)
    {
        m_id = id;
        m_name = name;
    }

    public String getID()
    {
        return m_id;
    }

    public String getName()
    {
        return m_name;
    }
}
