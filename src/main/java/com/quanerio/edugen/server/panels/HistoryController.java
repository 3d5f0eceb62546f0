/*
 * Registers three message handlers on the session and answers them from the "history" tree of the
 * course content. One handler lists the names of the tree's children or deletes some of them.
 * Another loads the child at an index by forwarding its path to message 7009, and the third reads
 * or writes the current index. All three share m_historyIndex: deletion resets it, loading reads
 * it when no "index" is given, and the index handler sets or reports it. connectToSession must run
 * before any handler, since it fills m_content.
 */
package com.quanerio.edugen.server.panels;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Serves the History tree: sends its content to the client, deletes History items
* and loads documents from History.
* It keeps "m_historyIndex" to remember the index of the currently opened History item.
*/

public class HistoryController extends Component
{   
   iContent m_content = null;   // CM - to get History tree content.                     
   /**
    * Position of the opened item among the history root's children; -1 until one is chosen or
    * after the list is emptied.
    */
   int m_historyIndex = -1;

   
   //-----------------------------------------------------------------------
   //
   // Init methods and override methods
   //
   //-----------------------------------------------------------------------
   public void connectToSession(iSession session)
   {
      super.connectToSession(session);
      
      // Message 13000 either lists or deletes, depending on whether the request carries a "delete"
      // parameter.
      session.subscribeToMessage(13000, new GetSetHistoryList());
      session.subscribeToMessage(13001, new LoadDocFromHistory());
      
      // Gets or sets the History index.      
      session.subscribeToMessage(13007, new GetSetHistoryIndex());
      
      // History Controller works with content.
      m_content = session.getCourse().getContent();
   }

	public void initialize()
   {
      super.initialize();
	}	
	
	/**
	 * Takes the child at history_item_index directly under the history root and turns it into a
	 * path relative to that root. It then marks the caller's params as a synchronous history-tree
	 * load and returns whatever the 7009 handler returns. The index must be a valid child
	 * position.
	 */
	Object loadHistoryItem(int history_item_index, Hashtable params)
   {
      ContentItem root = m_content.getTreeRoot("history");   
      
      ContentItem item = (ContentItem)root.elementAt(history_item_index);
      String item_path = ContentItem.makeItemPath(item, root);
      
      // These keys are written into the caller's table, so the caller sees them after the call.
      params.put("treeid", "history");
      params.put("path", item_path);
      params.put("sync", "1");
      
      return sendMessage(7009, params);
   }

   //-----------------------------------------------------------------------
   //
   // Handlers of messages
   //
   //-----------------------------------------------------------------------
   public class GetSetHistoryList implements iMessageHandler
   {  
      // Sends the names of all History tree items to the client,
      // or deletes the History items whose indices are given in "delete".
      public Object processMessage(int messageId, Hashtable params)
      {  
         String tree_content = "";
                  
         ContentItem root = null;
         
         root = m_content.getTreeRoot("history");   
               
         // When there is no history root, nothing is listed or deleted and the handler falls
         // through to the empty-string reply.
         if(root != null)  // history exists             
         {
            String delete_ids = (String)params.get("delete");
            if(delete_ids == null)   // set tree content
            {
               Hashtable param_list = new Hashtable();
               
               // collect the item names
               Vector list = new Vector();
               // Names are collected in child order, so position i in the sent list is the index
               // that delete and load expect.
               for(int i = 0; i < root.size(); i++)
               {
                  ContentItem item = (ContentItem)root.elementAt(i);
                  String item_name = m_content.getItemName(item, false);
                  
                  list.addElement(item_name);
               }
               
               // send reference list to client
               PanelManager.sendStringVectorToClient(params, list);
               
               return null;   // user info message was sent by PanelManager
            }
            else         
            {
               Vector item_ids = new Vector();

               // "delete" is a comma-separated list of child indices, e.g. "0,2" yields Integers 0
               // and 2. A non-numeric token makes parseInt throw, and nothing here catches it.
               StringTokenizer tokenizer = new StringTokenizer(delete_ids, ",");
               while(tokenizer.hasMoreTokens())
               {
                  String id_str = tokenizer.nextToken();
                  
                  if(id_str != null && id_str.compareTo("") != 0) 
                  {         
                     int id = Integer.parseInt(id_str);
                     
                     item_ids.addElement(new Integer(id));    
                  }
               }
               
               if(m_content != null) 
               {   
                  // The indices are handed over unchanged, so how they are applied is up to the
                  // content manager.
                  m_content.deleteHistoryItems(item_ids);
                  
                  // Reset history index after list deletion.
                  root = m_content.getTreeRoot("history");
                  // After deletion the index points at the last remaining child, e.g. 3 left gives
                  // 2, none left gives -1.
                  if(root.size() == 0) 
                     m_historyIndex = -1;
                  else
                     m_historyIndex = root.size()-1;
                  
               }

               // If the file reply throws, the exception is dropped and the empty string below is
               // sent instead.
               try {
                  Object obj = PanelManager.replyFileToClient(HistoryController.this, params);
                  return obj;
               }
               catch(Exception e) {}            
            }
         }
                  
         // Without a "connection" the reply goes back to the caller as a return value instead of
         // being sent.
         if(params == null || params.get("connection") == null)
            return tree_content; // return as a string
         
         sendStringToClient(params, tree_content);
                        
         return null;
      }
   }  
   
   public class LoadDocFromHistory implements iMessageHandler
   {  
      public Object processMessage(int messageId, Hashtable params)
      {  
         Object ret = null;
         
         String inx = (String)params.get("index");
         // A given "index" replaces the stored one and stays for later calls; without it the last
         // stored index is reloaded.
         if(inx != null) m_historyIndex = Integer.parseInt(inx);
                        
         ret = loadHistoryItem(m_historyIndex, params);
         
         return ret;
      }
   }  
      
   public class GetSetHistoryIndex implements iMessageHandler
   {  
      public Object processMessage(int messageId, Hashtable params)
      {        
         String ind_str = "";
         String m = (String)params.get("index");
         
         if(m != null)
         {
            // The index is stored without a range check; it is only used when an item is loaded.
            m_historyIndex = Integer.parseInt(m);
            
            try {
               Object obj = PanelManager.replyFileToClient(HistoryController.this, params);
               return obj;
            }
            catch(Exception e) {}            
         }
         else
         {
            // Read path: reports the stored index as decimal text, e.g. "-1" when nothing is
            // selected.
            ind_str = Integer.toString(m_historyIndex);
                  
            if(params.get("connection") == null)
               return ind_str; // return as a string
         }
         
         sendStringToClient(params, ind_str);
                        
         return null;
      }
   }     

}
