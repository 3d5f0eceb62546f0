/*
 * Per-course data manager. On top of the read and write access of iDataManager and iDataRecorder
 * it adds integer lookups with a default, object parameters, plain and extended delimited lists,
 * the base location of course files, component creation by name and a course XML reader.
 * beforeInitialization and afterInitialization bracket its setup, and close releases it.
 */
package com.quanerio.edugen.server.kernel;

import java.util.Vector;

import org.xml.sax.XMLReader;

public
  interface       iCourseDataManager extends iDataManager, iDataRecorder
{
  public abstract Object getObjectParameter(String objectName);

  public abstract int getInteger(String strSection, String strName, int def);

  public abstract Vector getVector(String section, String name, char delim);
  public abstract Vector getVectorEx(String section, String name, char delim);

  public abstract void setParameter(String objectName, Object obj);
  
  public abstract String getFilesBase();

  public abstract void close();
  
 public abstract Component createComponent(String componentName);
 public abstract void connectToSession(iSession session); 
                         
  public abstract void beforeInitialization();
  public abstract void afterInitialization();

  public abstract XMLReader getXMLReader();
}
