/*
 * Declares a paged XML document: init takes a session and a Hashtable, and the header and
 * individual pages are written to a Writer, with pages chosen by number or by string ID.
 */
package com.quanerio.edugen.server.kernel;

import java.io.IOException;
import java.io.Writer;
import java.util.Hashtable;

public interface iXMLDocument
{
    public void init(iSession session, Hashtable table) throws Exception;
    public void writeHeader(Writer writer) throws IOException;
    public void writePage(int pageNumber, Writer writer) throws IOException;
    public void writePage(String strPageID, Writer writer) throws IOException;
    /**
     * Returns the number of pages as an int.
     */
    public int getPagesCount();
}
