/*
 * Keeps notes as two parallel vectors, texts and titles, where position i of each belongs to the
 * same note. Both are loaded from the course data manager and stored back after every change under
 * "notestext" and "notestitle". The handlers for creating, listing or deleting, reading or writing
 * a text or title, and reading or setting the index all share m_curNoteIndex, the note being
 * edited. initialize must run before any handler, because every handler uses the vectors.
 */
package com.quanerio.edugen.server.panels;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Processes notes messages sent from clients and accesses notes 
* data for updates, deletions, etc. 
* Notes are kept as lists of texts and titles in the course data manager.
*/

public class NotesController2 extends Component implements MessagesID
{
   /**
    * Must always stay the same length as m_notesTitle; every add and remove below touches both.
    */
   Vector m_notesText;
   Vector m_notesTitle;
   /**
    * -1 means no note is selected.
    */
   int m_curNoteIndex;


   //-----------------------------------------------------------------------
   //
   // Init methods
   //
   //-----------------------------------------------------------------------
   public NotesController2()
   {
      m_curNoteIndex = -1;
   }
   
   public void connectToSession(iSession session)
   {
      super.connectToSession(session);      
      
      session.subscribeToMessage(11009, new CreateNote());
      
      // Get or set the notes index.      
      session.subscribeToMessage(11011, new GetSetNotesIndex());
      
      // Get or save note text and title.
      GetSetNoteText text_handler = new GetSetNoteText();
      session.subscribeToMessage(11004, text_handler);
      // One handler serves both messages; onMsgGetSetNoteText compares messageId with
      // MSG_GETSET_NOTE_TITLE to decide whether a read returns the title or the text.
      session.subscribeToMessage(11010, text_handler);

      // Get the notes titles list or delete notes from it.
      session.subscribeToMessage(11005, new GetSetNotesList());
   }
   
   public void initialize()
   {
      super.initialize();
      
      // Load notes data from the data manager. 
      iCourseDataManager data_manager = m_session.getCourse().getDataManager();
      // A failed load or a failed cast is only logged; the finally block then creates empty
      // vectors for whatever is still null.
      try
      {
         m_notesText = (Vector)data_manager.getObjectParameter("notestext");
         m_notesTitle = (Vector)data_manager.getObjectParameter("notestitle");
      }
      catch(Exception e)
      {
         Log.println("NotesController2.init() -" + e);
      }
      finally
      {
         // Runs whether or not loading failed, so both vectors are non-null once initialize
         // returns.
         if(m_notesText == null) 
         {
            m_notesText = new Vector();
            data_manager.setParameter("notestext", m_notesText);
         }
         if(m_notesTitle == null) 
         {
            m_notesTitle = new Vector();
            data_manager.setParameter("notestitle", m_notesTitle);
         }
      }            
   }              
   
   /**
    * Uses the "index" parameter when present, otherwise the current note. The call is a write if
    * "notetext" or "notetitle" is present, and a read otherwise.
    */
   public Object onMsgGetSetNoteText(int messageId, Hashtable params)
   {  
      String ret = "";
      int index;
      
      String inx = (String)params.get("index");
      if(inx != null)
         index = Integer.parseInt(inx);
      else
         index = m_curNoteIndex;
      
      String note_txt = (String)params.get("notetext");
      String note_ttl = (String)params.get("notetitle");
      if(note_txt != null || note_ttl != null)  // set
      {
         // A write to an existing index changes only the fields given, e.g. only "notetitle" at 2
         // keeps text 2. An index outside the vectors makes setElementAt throw.
         if(index != -1)
         {
            if(note_txt != null)
               m_notesText.setElementAt(note_txt, index);
            if(note_ttl != null)
               m_notesTitle.setElementAt(note_ttl, index);
         }
         else
         {
            // With no current note a new note is appended to both vectors, a missing field as
            // null, which reads later return as "". The new note becomes current, e.g. position 3
            // when three notes already exist.
            m_notesText.addElement(note_txt);
            m_notesTitle.addElement(note_ttl);
            m_curNoteIndex = m_notesText.size()-1;
         }
                     
         // Notes data changed - need save it to data manager.
         iCourseDataManager data_manager = m_session.getCourse().getDataManager();
         data_manager.setParameter("notestext", m_notesText);
         data_manager.setParameter("notestitle", m_notesTitle);
         
         try
         {
            Object obj = PanelManager.replyFileToClient(NotesController2.this, params);
            return obj;
         }
         catch(Exception e)
         {
            // If the file reply fails, an empty string is sent so the client still gets an answer.
            sendStringToClient(params, ret);
            return null;
         }
      }
      else     // get
      {
         // With no note selected a read returns "" instead of indexing with -1.
         if(index == -1)
            ret = "";
         else if(messageId == MSG_GETSET_NOTE_TITLE)
            ret = (String)m_notesTitle.elementAt(index);
         else
            ret = (String)m_notesText.elementAt(index);
                  
         if(ret == null) ret = "";   // It is better than null
      }
               
      if(params == null || params.get("connection") == null)
         return ret;    // return as a string   
      
      sendStringToClient(params, ret);
                     
      return null;
   }


   //-----------------------------------------------------------------------
   //
   // Handlers of messages
   //
   //-----------------------------------------------------------------------
   public class GetSetNotesList implements iMessageHandler
   {  
      // Sends the notes titles list to the client, or deletes the notes
      // whose indices are given in "delete".
   
      public Object processMessage(int messageId, Hashtable params)
      {  
         String delete_indices = (String)params.get("delete");
         if(delete_indices != null)
         {            
            // Indices refer to the list before deletion and must come in ascending order.
            // files_num counts removals already made, so each index is shifted down by that many.
            // For example, "1,3" on five notes removes position 1, then position 2, which was
            // originally 3.
            StringTokenizer tokenizer = new StringTokenizer(delete_indices, ",");
            int files_num = 0;
            // The current index is recomputed on a copy while m_curNoteIndex keeps its old value
            // for the comparisons. For example, current 4 with deletions "1,3" becomes 2, and
            // deleting the current note gives -1.
            int cur_note_indx = m_curNoteIndex;
            while(tokenizer.hasMoreTokens())
            {
               String id_str = tokenizer.nextToken();
               if(id_str != null && id_str.compareTo("") != 0) 
               {         
                  // remove item from lists of titles and data
                  int index = Integer.parseInt(id_str);
                  
                  if(index == m_curNoteIndex)
                     cur_note_indx = -1;
                  else if(index < m_curNoteIndex)
                     --cur_note_indx;
                                       
                  m_notesText.removeElementAt(index-files_num);
                  m_notesTitle.removeElementAt(index-files_num);
                  
                  ++files_num;
               }               
            }
            m_curNoteIndex = cur_note_indx;
               
            // Notes data changed - need save it to data manager.
            iCourseDataManager data_manager = m_session.getCourse().getDataManager();
            data_manager.setParameter("notestext", m_notesText);
            data_manager.setParameter("notestitle", m_notesTitle);
            
            try
            {
               // The extra flag tells the reply whether a current note still exists after the
               // deletion.
               Object obj = PanelManager.replyFileToClient(NotesController2.this, params, 
                                                           m_curNoteIndex != -1);
               return obj;
            }
            catch(Exception e)
            {
               sendStringToClient(params, "");
               return null;
            }
         }       
         else
         {
            // send titles to clients
            PanelManager.sendStringVectorToClient(params, m_notesTitle);                     
            // Titles are sent as the list, so list positions match the indices used for deletion
            // and selection.
            return null; // return value sent as message  
         }
      }
   }

   public class GetSetNoteText implements iMessageHandler
   {
      // Respond to GetSetNoteText to send current note text
      // and to save changed/new note
      public Object processMessage(int messageId, Hashtable params)
      {  
         return onMsgGetSetNoteText(messageId, params);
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
            // Stored without a range check; a bad index only fails when a text or title is read or
            // written.
            m_curNoteIndex = Integer.parseInt(m);
            
            try {
               Object obj = PanelManager.replyFileToClient(NotesController2.this, params);
               return obj;
            }
            catch(Exception e) {}            
         }
         else
            ind_str += m_curNoteIndex;
                  
         sendStringToClient(params, ind_str);
                        
         return null;
      }
   }          

   public class CreateNote implements iMessageHandler
   {   
      public Object processMessage(int messageId, Hashtable params)
      {  
         // reserve place in data
         m_notesText.addElement("");
         // Taken right after the text is appended, so it is the new last position; adding the
         // title next makes both vectors the same length again.
         m_curNoteIndex = m_notesText.size()-1;
         m_notesTitle.addElement("Undefined");
         
         iCourseDataManager dm = m_session.getCourse().getDataManager();
         dm.setParameter("notestext", m_notesText);
         dm.setParameter("notestitle", m_notesTitle);

         try {
            Object obj = PanelManager.replyFileToClient(NotesController2.this, params);
            return obj;
         }
         catch(Exception e) {}            
                  
         // If the file reply fails, the client gets the new note's index as text, e.g. "0" for the
         // first note.
         sendStringToClient(params, ""+m_curNoteIndex);            
         return null;
      }
   }          
}
