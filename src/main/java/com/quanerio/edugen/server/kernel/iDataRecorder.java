/*
 * Write side of ini-style data: set or remove a key within a section.
 */
package com.quanerio.edugen.server.kernel;

public interface iDataRecorder
{
  public abstract void setParameter(String secName, String keyName, String value);
  public abstract void removeParameter(String section, String name);
}
