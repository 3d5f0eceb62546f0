/*
 * Declares four platform routines whose code comes from a native library loaded when the class is
 * first initialized.
 */
package com.quanerio.grammar.util;

public class NativeUtils {
  public NativeUtils() {
  }

//------------------------------------------------------------------------------
  // Native methods
//------------------------------------------------------------------------------
  public native String GetApplicationPath(String aDocument);
  public native void LaunchApplication(String aCommand);
  public native String GetTemporaryFileName();
  public native boolean CopyFile(String aSrcFile, String aDstFile,
                                 boolean aFailIfExists);
//------------------------------------------------------------------------------
  // static
//------------------------------------------------------------------------------
  static {
    try {
      System.loadLibrary("native");
    }
    catch (Exception e) {
      System.out.println("Error: native code not loaded");
    }
  }

}
