package com.quanerio.edugen.server.kernel;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The output stream of a connection: bytes as they are, and strings written
 * a character to a byte, as the HTTP header lines are.
 */
public class LineOutputStream extends FilterOutputStream
{
	public LineOutputStream(OutputStream out)
	{
		super(out);
	}

	/**
	 * Passes the whole array to the underlying stream in one call. FilterOutputStream's own
	 * version would write it a byte at a time.
	 */
	public void write(byte[] b, int off, int len) throws IOException
	{
		out.write(b, off, len);
	}

	public void write(String s) throws IOException
	{
		// ISO-8859-1 gives exactly one byte per character up to 255. Characters above that come
		// out as '?'.
		write(s.getBytes("ISO-8859-1"));
	}
}
