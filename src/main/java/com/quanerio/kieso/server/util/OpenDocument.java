/*
 * Opens course documents and helper programs on the server machine in answer to messages 9600,
 * 9610 and 9611. 9611 starts the bundled tutor. 9600 and 9610 resolve the message's file entry
 * against the current course and refuse any path with a .. segment. 9600 opens the file with the
 * system's handler, off macOS through a temporary copy that finalize deletes. 9610 passes the file
 * to rasmol. These branches reply with a blank HTML page.
 */
package com.quanerio.kieso.server.util;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.grammar.util.NativeUtils;
import com.quanerio.util.Log;
import com.quanerio.util.MacUtils;
import com.quanerio.util.zUtil;

import java.io.File;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class OpenDocument extends Component implements MessagesID, iMessageHandler {
  private NativeUtils m_Native = null;
  private Vector m_TempDocFileNames = new Vector();
  public void connectToSession(iSession aSession)
  {
    super.connectToSession(aSession);
    m_session.subscribeToMessage(9600, this);
    m_session.subscribeToMessage(9610, this);
    m_session.subscribeToMessage(9611, this);
    // The native helper exists only off macOS; only the non-macOS branch of 9600 calls it.
    if(!zUtil.sysIsMacOS()) {
      m_Native = new NativeUtils();
    }
  }
//------------------------------------------------------------------------------
// Message handling
//------------------------------------------------------------------------------
  public Object processMessage(int aMsgID, Hashtable aMessage) {
    if(aMsgID == 9611) {
      try {
        Runtime aRT = Runtime.getRuntime();
        String[] aStrs = new String[1];
        if(zUtil.sysIsMacOS()) {
          aStrs[0] =  "Mac IR Tutor/IRTutor";
        } else {
          aStrs[0] =  "PC_IR_Tutor/Ir_tutor.exe";
        }
        // exec with an array runs the program directly, without a shell, resolving the relative
        // path against the working directory.
        Process aProcess = aRT.exec(aStrs);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
      sendBlankHTMLToClient(aMessage);
      return null;
    }
    String aHRef = (String)aMessage.get("file");
    // An href with a .. segment is refused before the course lookup and answered with the blank
    // page.
    if (aHRef != null && hasParentSegment(aHRef)) {
      Log.println("Document path not opened: " + aHRef);
      sendBlankHTMLToClient(aMessage);
      return null;
    }
    String aCourseName = m_session.getCourse().getName();
    File aFile = iAppDataManager.get().getFile(aCourseName, aHRef);
    String aPath = aFile.getAbsolutePath();
    Log.println("Opening document: " + aPath);
    if (aMsgID == 9600) {
      if (zUtil.sysIsMacOS()) {
        MacUtils.openDocument(aPath);
      } else {
        try
        {
          String aAppPath = m_Native.GetApplicationPath(aPath);
          String aTempFileName = m_Native.GetTemporaryFileName();
          // The application opens a temporary copy rather than the course file; the copy's name is
          // recorded for deletion.
          boolean aResult = m_Native.CopyFile(aPath, aTempFileName, false);

          m_TempDocFileNames.addElement(aTempFileName);
          Log.println("Debug: aAppPath = " + aAppPath);
          Log.println("Debug: aTempFileName = " + aTempFileName);
          Runtime aRT = Runtime.getRuntime();
          Process aProcess = null;
          // Separate array elements keep spaces in either path intact.
          String[] aStrs = {aAppPath, aTempFileName};
          aProcess = aRT.exec(aStrs);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }// if
    else if(aMsgID == 9610) {
      try
      {
        Runtime aRT = Runtime.getRuntime();
        Process aProcess = null;
        String[] aStrs = { "rasmol/rasmol", aPath };
        aProcess = aRT.exec(aStrs);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    sendBlankHTMLToClient(aMessage);
    return null;
  }
  private static boolean hasParentSegment(String aHRef) {
    // Splits on slash and backslash and trims each part, so "a/ ../b" is caught while "a..b/c" is
    // not.
    StringTokenizer aTokens = new StringTokenizer(aHRef, "/\\");
    while (aTokens.hasMoreTokens()) {
      if ("..".equals(aTokens.nextToken().trim())) {
        return true;
      }
    }
    return false;
  }
  //============================================================================
  // finalize() // clean up all temp files
  //============================================================================
  protected void finalize() {
    // Deletes each recorded copy that still exists; runs only if the collector finalizes this
    // object.
    Enumeration anEnum = m_TempDocFileNames.elements();
    while(anEnum.hasMoreElements()) {
      String aPath = (String)anEnum.nextElement();
      File aFile = new File(aPath);
      if(aFile.exists()) {
        boolean aResult = aFile.delete();
      }
    }
  }
}
