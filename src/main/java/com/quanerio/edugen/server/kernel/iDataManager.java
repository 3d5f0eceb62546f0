/*
 * Read access shared by data managers: opening files as streams, with or without a fileInfo array,
 * and reading ini-style sections, keys and delimited lists. iAppDataManager serves the ini part
 * from its edugen.ini reader.
 */
package com.quanerio.edugen.server.kernel;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public interface iDataManager
{
  public abstract InputStream getFile(String fileName, Object [] fileInfo) throws IOException;
  public abstract InputStream getFile(String fileName) throws IOException; 
  
  public abstract Enumeration getNamesFromSection(String secName);
  public abstract boolean isIniFileSection(String secName);
  public abstract String getParameter(String secName, String keyName);
  public abstract String getParameter(String secName, String keyName, String defValue);
  public abstract Vector getVector(String secName, String keyName, char delim);
}
