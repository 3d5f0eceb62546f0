/*
 * Lists the stored users and deletes one by name; either call can fail with an I/O error.
 */
package com.quanerio.edugen.server.kernel;

public
  interface       iAppDataManager2
{
  public abstract java.util.Vector getUsersList() throws java.io.IOException;
  
  public abstract void deleteUser(String userName) throws java.io.IOException;
}
