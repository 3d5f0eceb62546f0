package com.quanerio.edugen.server.kernel;

import com.quanerio.util.IntArray;

/**
 * Read-only identity of a course descriptor.
 */
public interface iDataDescriptor
{  
  public abstract String getID(); // ID of data descriptor
  public abstract String getVersion(); // version of data descriptor
  public abstract String getTitle(); // title of descriptor
  public abstract String getMode(); // basic mode for the course
  public abstract String getLanguage(); // language for the descriptor
  public abstract IntArray getVersionFields();  // numeric version fields
}
