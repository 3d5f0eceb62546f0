/*
 * Contract for the object that creates frames and panels by string id on behalf of an owner
 * applet, tracks which frames are open by id, and passes responses to named targets.
 */
package com.quanerio.edugen.client;

import java.awt.Frame;
import java.awt.Panel;

public interface iPanelController {
   
   // Edugen frame unique identificators, which describes all type of frame, which can be created at runtime
   public static final String NOTE_EDITOR_FRAME_ID = "noteeditor";
   public static final String NOTES_LIST_FRAME_ID = "noteslist";
   public static final String BOOKMARKS_LIST_FRAME_ID = "bookmarks";
   public static final String HISTORY_LIST_FRAME_ID = "history";

   public void setOwner(EdugenApplet  owner);
   public EdugenApplet getOwner();

   /**
    * The listener is passed on untyped; CustomPanel.setListener checks whether it is a controller.
    */
   public Frame createFrame(String frameId, Object listener);
   public Panel createPanel(String panelID, Object listener);
   
   public void closeFrame(String frameId);
   public boolean isFrameOpened(String frameId);

   public void clearMemory();

   public void doResponse(String target, String response);
   public void doResponse(String target, String response, String request);
}
