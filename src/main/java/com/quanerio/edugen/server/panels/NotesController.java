package com.quanerio.edugen.server.panels;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Processes notes messages sent from clients and accesses notes 
* data for updates, deletions, etc. 
* Notes are kept per page id in the course data manager.
*/

public class NotesController extends Component implements MessagesID
{
   /**
    * Set in connectToSession.
    */
   iContent m_content = null;    // CM - to get the tree content.

   // Notes data. 
   Vector m_notes = null;
   /**
    * Maps a page id to its note text; it has an entry for each id in m_notes.
    */
   Hashtable m_notesText = null;
   
   // It is set if the note of the currently opened page is removed.
   // Then the string "true" is returned. Otherwise - "false".
   boolean m_updateNote = false;
   
   /**
    * Position in m_notes of the note chosen by the client; -1 until an index is given.
    */
   int m_curNoteIndex = -1;


   //-----------------------------------------------------------------------
   //
   // Init methods
   //
   //-----------------------------------------------------------------------
   public void connectToSession(iSession session)
   {
      super.connectToSession(session);      
      
      // toggle note
      session.subscribeToMessage(11001, new ToggleNote());
            
      // get HTML script of the note icon for the current page
      session.subscribeToMessage(11002, new GenerateScriptForNoteIcon());   
      
      // tells whether the note of the current page was removed
      session.subscribeToMessage(11003, new UpdateNote());
      
      // Get or save the note text of the current page.
      session.subscribeToMessage(11004, new GetSetNoteText());

      // Get the notes list or delete notes from it.
      session.subscribeToMessage(11005, new GetSetNotesList());
   
      // Load the document of the selected note.
      session.subscribeToMessage(11006, new LoadDocWithNote());

      session.subscribeToMessage(11008, new HasNote());

      // Get or set the notes index.      
      session.subscribeToMessage(11011, new GetSetNotesIndex());
      
         
      m_content = session.getCourse().getContent();
   }
   
   public void initialize()
   {
      super.initialize();
      
      // Load notes data from the data manager. 
      iCourseDataManager data_manager = m_session.getCourse().getDataManager();
      // A failed or empty load is replaced with new containers, which are stored back so later
      // saves find the same objects.
      try
      {
         m_notes = (Vector)data_manager.getObjectParameter("notes");
         m_notesText = (Hashtable)data_manager.getObjectParameter("notestext");
      }
      catch(Exception e)
      {
         Log.println("NotesManager::init() -" + e.getMessage());
      }
      finally
      {
         if(m_notes == null) 
         {
            m_notes = new Vector();
            data_manager.setParameter("notes", m_notes);
         }
         if(m_notesText == null) 
         {
            m_notesText = new Hashtable();
            data_manager.setParameter("notestext", m_notesText);
         }
      }            
   }              
   
   // Return index in m_notes of the note which is associated to currently opened
   // page.  
   int getNoteIndexForCurDocument()
   {
      int ret = -1;
      
      // Message 2069 returns the id of the displayed page. The lookup uses equals, so the id must
      // match the stored id by value.
      Object cur_id = sendMessage(2069, null);   // id of the displayed page
      if(cur_id != null) 
         ret = m_notes.indexOf(cur_id);
      
      return ret;
   }
   

   //-----------------------------------------------------------------------
   //
   // Handlers of messages
   //
   //-----------------------------------------------------------------------
   public class GetSetNotesList implements iMessageHandler
   {  
      // Sends the notes list to the client, or deletes the notes
      // whose indices are given in "delete".
   
      public Object processMessage(int messageId, Hashtable params)
      {  
         String ret = "";
        
         String delete_indices = (String)params.get("delete");
         if(delete_indices != null)
         {            
            m_updateNote = false;
            // Id of the displayed page, used to tell whether its note is among those deleted.
            Object id = sendMessage(2069, params);
            
            StringTokenizer tokenizer = new StringTokenizer(delete_indices, ",");
            int files_num = 0;
            while(tokenizer.hasMoreTokens())
            {
               String id_str = tokenizer.nextToken();
               
               if(id_str != null && id_str.compareTo("") != 0) 
               {         
                  int index = Integer.parseInt(id_str);
                  
                  // Each removal shifts later elements down by one. The offset assumes the indices
                  // are ascending: "1,3" removes positions 1 and then 2, the original 3. Unsorted
                  // input removes the wrong notes.
                  Object item_id_rem = m_notes.elementAt(index-files_num);
                  if(item_id_rem.equals(id))
                     m_updateNote = true;
                  
                  m_notes.removeElementAt(index-files_num);
                  m_notesText.remove(item_id_rem);
                  
                  ++files_num;
               }
               
               // Saved after each token, so the stored lists are already updated when a later
               // token throws.
               iCourseDataManager data_manager = m_session.getCourse().getDataManager();
               data_manager.setParameter("notes", m_notes);
               data_manager.setParameter("notestext", m_notesText);
            }
            
            try {
               Object obj = PanelManager.replyFileToClient(NotesController.this, params);
               return obj;
            }
            catch(Exception e) {
                  // This reply is used only when the file reply fails. "true" means the open page
                  // lost its note.
                  ret = m_updateNote ? "true" : "false";
               if(params != null && params.get("connection") != null)
               {
                  sendStringToClient(params, ret);
                  return null;
               }
            }                        
         }       
         else
         {
            Hashtable table = new Hashtable();
            
            Vector dates = new Vector();
            for(int i = 0; i < m_notes.size(); i++)
            {
               // One table is reused for every note, with "pageid" overwritten each time.
               table.put("full", "true");
               table.put("pageid", m_notes.elementAt(i));
               // Each list entry is the text returned by message 2020 for that page, not the note
               // text.
               dates.addElement((String)sendMessage(2020, table));
            }
            
            // send the list to clients
            PanelManager.sendStringVectorToClient(params, dates);                     
            return null; // return value sent as message  
         }
         return ret; 
      }
   }

   public class GetSetNoteText implements iMessageHandler
   {
      // Respond to GetSetNoteText to send current note text
      // and to save changed/new note
      public Object processMessage(int messageId, Hashtable params)
      {  
         Object id = null;
         String ret = null;

         String note_txt = (String)params.get("notetext");
         if(note_txt != null)
         {
            // The text is saved for the displayed page only if that page already has a note.
            // Otherwise it is only logged.
            id = sendMessage(2069, params);
            if(id != null)
            {
               if(m_notes.indexOf(id) >= 0)
               {  
                  m_notesText.put(id, note_txt);
                  
                  // Notes data changed - need save it to data manager.
                  iCourseDataManager data_manager = m_session.getCourse().getDataManager();
                  data_manager.setParameter("notestext", m_notesText);
               }
               else
                  Log.println("NotesManager.GetSetNoteText(): item with id='" + id
                     + "' - was not found");
            }
            else
               Log.println("NotesManager.GetSetNoteText(): selected item id = null");
            
            try
            {
               Object obj = PanelManager.replyFileToClient(NotesController.this, params);
               return obj;
            }
            catch(Exception e)
            {
               Log.println("NotesController.GetSetNoteText() " + e.getMessage());
               // If the file reply fails, the saved text is echoed back.
               ret = note_txt;
            }
         }
         else
         {
            int index = getNoteIndexForCurDocument();            
            if(index >= 0)
            {
               id = m_notes.elementAt(index);
               if(id != null)
                  ret = (String)m_notesText.get(id);
            }
            else
               Log.println("NotesManager.GetSetNoteText(): there is no note for document");  
         }
         
         // A note with no text entry reads as "".
         if(ret == null) ret = "";   // It is better than null
                  
         if(params == null || params.get("connection") == null)
            return ret; // return as a string
         
         sendStringToClient(params, ret);

         return null;
      }
   }


   public class GenerateScriptForNoteIcon implements iMessageHandler
   {
      // Create HTML script to display in Document page in corner icon for notes.
      public Object processMessage(int messageId, Hashtable params)
      {  
         int index = getNoteIndexForCurDocument();
         
         if( index != -1 )
         {
            // The link passes the note's index in m_notes to the client-side editor.
            String ret = "<a href=\"javascript:callNoteEditor('" + index + "')\">"; 
            ret += "<img src=\"" + iAppDataManager.get().getParameter("kernel", "server_root");
            ret += "?sid=" + m_session.getUserProfile().getNick();
            ret += "&msg=" + Integer.toString(3) + "&file=";
            ret +=  "media/content/main/graphics/owner/note.gif\" border=\"0\"></a>";
            return ret;
         }
         
         return "";
      }         
   } 
   
   public class HasNote implements iMessageHandler
   {
      // Return value "true" if there is a note associated with the document 
      // opened in main frame and false - otherwise.
      public Object processMessage(int messageId, Hashtable params)
      {  
         String ret;
         
         if(getNoteIndexForCurDocument() >= 0) ret = "true"; 
         else ret = "false";
                  
         // Throws NullPointerException if params is null, unlike the other handlers.
         if(params.get("connection") == null)
            return ret;    // return as a string   
         
         sendStringToClient(params, ret);
                        
         return null;
      }   
   }
   
      
   public class UpdateNote implements iMessageHandler
   {
      // It is set if the note of the currently opened page was removed.
      // Then the string "true" is returned. Otherwise - "false".
      public Object processMessage(int messageId, Hashtable params)
      {  
         // Not reset here; the flag keeps its value until the next deletion.
         return String.valueOf(m_updateNote);
      }   
   }
   
   public class LoadDocWithNote implements iMessageHandler
   {   
      public Object processMessage(int messageId, Hashtable params)
      {
         String inx = (String)params.get("index");
         if(inx != null)
            m_curNoteIndex = Integer.parseInt(inx);
         
         // page id of the note
         Object id = m_notes.elementAt(m_curNoteIndex);            
         if(id != null)
         {
            params.put("treeid", "content");
            params.put("pageid", id);
            params.put("sync", "1");
         }
         // Sent even when id is null, with the params unchanged.
         return sendMessage(7000, params);
      }      
   } 
 
   public class ToggleNote implements iMessageHandler
   {   
      public Object processMessage(int messageId, Hashtable params)
      {            
         // The string "null" means no page is displayed, "false" means a note was just created,
         // and "true" means one already existed. The call never removes a note.
         String ret = "null";
         
         Object id = sendMessage(2069, params);   // id of the displayed page
                  
         if(id != null)
         {
            // The check and the add are one step, so the same page cannot be added twice by
            // concurrent toggles.
            synchronized(m_notes)
            {
               int index = m_notes.indexOf(id);
               if(index == -1)    // not exists - create new note
               {
                  ret = "false";
                  m_notes.addElement(id);
                  m_notesText.put(id, "");
                  
                  // Notes data changed - need save it to data manager.
                  iCourseDataManager data_manager = m_session.getCourse().getDataManager();
                  data_manager.setParameter("notes", m_notes);
                  data_manager.setParameter("notestext", m_notesText);
               }
               else
                  ret = "true";
            }
         }
                  
         if(params == null || params.get("connection") == null)
            return ret; // return as a string
         
         sendStringToClient(params, ret);
         
         return null;
      }
   }   
   
   
   public class GetSetNotesIndex implements iMessageHandler
   {   
      public Object processMessage(int messageId, Hashtable params)
      {  
         String ind_str = "";
         String m = (String)params.get("index");
         
         if(m != null)
         {
            // Stored without checking it against the size of m_notes.
            m_curNoteIndex = Integer.parseInt(m);
            
            try {
               Object obj = PanelManager.replyFileToClient(NotesController.this, params);
               return obj;
            }
            catch(Exception e) {}            
         }
         else
            ind_str += getNoteIndexForCurDocument();
                  
         sendStringToClient(params, ind_str);
                        
         return null;
      }
   }          
}
