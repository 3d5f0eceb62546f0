/*
 * Extends the XML document contract with a header writer that also takes an XML encoding string.
 */
package com.quanerio.edugen.server.kernel;

import java.io.IOException;
import java.io.Writer;

public interface iXMLDocument2 extends iXMLDocument
{
	public void writeHeader(String strXMLEncoding,Writer writer) throws IOException;
}
