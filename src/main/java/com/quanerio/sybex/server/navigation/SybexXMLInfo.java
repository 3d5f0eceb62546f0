/*
 * Holds the query text from an xml item's Q tag and serializes it, writing a null query as an
 * empty string and reading an empty string back as null.
 */
package com.quanerio.sybex.server.navigation;

import com.quanerio.edugen.server.navigation.XMLInfo;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class SybexXMLInfo extends XMLInfo
{

    public String m_query;

    public SybexXMLInfo()
    {
        m_query = null;
    }

    public void writeSelf(DataOutputStream output)
        throws Exception
    {
        // writeUTF cannot take null, so null is written as an empty string.
        output.writeUTF(m_query != null ? m_query : "");
    }

    public void readSelf(DataInputStream input)
        throws Exception
    {
        m_query = input.readUTF();
        if(m_query.equals(""))
            m_query = null;
    }
}
