package com.quanerio.edugen.client.testing;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Writes text to a local file: fopen opens it, println and flush write it.
 */
public class write
{
  private PrintWriter m_out = null;

  public void fopen(String in_fileName)
  {
    try
    {
      // An existing file is replaced. A failed open only prints a message and leaves m_out as it
      // was, so with no earlier open, println and flush do nothing.
      m_out = new PrintWriter(new FileWriter(in_fileName));
    }
    catch (IOException e)
    {
      System.out.println("ERROR: can't open " + in_fileName);
    }
  }

  public void println(String in_str)
  {
    if (m_out != null) m_out.println(in_str);
  }

  public void flush()
  {
    if (m_out != null) m_out.flush();
  }
}
