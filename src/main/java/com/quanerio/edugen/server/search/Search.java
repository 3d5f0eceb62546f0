/*
 * Provides keyword search over a course's index for one session and renders the result as HTML.
 * init loads the key, link and topic tables once per course, from XML or binary data, and caches
 * them in the course static data manager. connectToSession registers handlers by message id. The
 * main handler matches the keyword exactly, builds the report into m_result, and asks message 7006
 * to render find.htm. Other handlers return that result, the last keyword, the what/where choices
 * and plan state. UpdatePlan fills m_planItems, which getLinkInfo uses to drop links outside the
 * plan when where is "V2".
 */
package com.quanerio.edugen.server.search;

import com.quanerio.edugen.common.ItemNavigationInfo;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iCourseStaticDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.util.DOMReader;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Node;

public class Search extends Component implements MessagesID
{  
 
   /**
    * Overwritten by init from the course parameter search/cyrillic: it stays true only when that
    * parameter is 1.
    */
   boolean isCyrillicMode = true; 
    
   public  Search()
   {
      // Base URL for every generated link; read from the kernel parameter server_root, with
      // "netget" as the default.
      m_strServlet = iAppDataManager.get().getParameter("kernel","server_root","netget");    
   }
   
   public void connectToSession(iSession s)
   {
      super.connectToSession(s);
      // A single SearchHandler instance serves both 8000 and 6002, so either message runs
      // makeSearch. Links built by generateKeysForReport also point back at 8000.
      SearchHandler sh = new SearchHandler();
      s.subscribeToMessage(8000, sh);
      s.subscribeToMessage(6002, sh);
      s.subscribeToMessage(8001, new SearchResult());
      s.subscribeToMessage(8002, new SearchKeyword());
      s.subscribeToMessage(8003, new GetAllKeys());
      s.subscribeToMessage(8004, new GetWhat());
      s.subscribeToMessage(8005, new GetWhere());
      s.subscribeToMessage(8006, new GetPlan());
      
      // One UpdatePlan instance is shared by 5409 and 5403, so both messages rebuild the same
      // m_planItems.
      UpdatePlan up = new UpdatePlan();
      s.subscribeToMessage(5409, up);
      s.subscribeToMessage(5403, up);
        
   }
   
   public void initialize()
   {
     super.initialize();
      // init dereferences m_session, so initialize needs a session that is already connected.
      this.init();  
   } 
   
   public String generateKeysForReport(Vector v)
   {
      // Each key becomes a bold link that re-runs the search (msg=8000) for that key's name. The
      // name is concatenated into the URL and the text as it stands.
      String result = "";
      String strSid = m_session.getUserProfile().getNick();
      Enumeration el = v.elements();
      while(el.hasMoreElements())
      {
         Key k = (Key)el.nextElement();
         result += "<b><a href=\""+m_strServlet+"?sid="+strSid
                   +"&msg=8000&keyword=";
         result += k.m_name + "\">";
         result += k.m_name+"</a></b><br>\r\n";
      }
    
      return result;
   }
   //calculates the intersection of v1 & v2
   //if v2 is null, returns v1
   public Vector unification(Vector v1, Vector v2)
   {
      
      // Keeps the elements of v1 that v2 also contains (compared with equals), in v1's order, and
      // keeps duplicates from v1. For example, v1 [3,5,7] and v2 [7,3] give [3,7].
      if(v2!=null)
      {
         Vector v3 = new Vector();
         Object obj;
         Enumeration el = v1.elements();
         while(el.hasMoreElements())
         {
            if(v2.indexOf(obj=el.nextElement())>=0)
               v3.addElement(obj);
         }
         v1 = v3;
      }
      return v1;
   }
   
   public String generateTermsForReport(Key key)
   {   
       
      // Emits each index once, in three passes over definitions, meanings and concepts. The label
      // names the pass that emitted it plus any later lists that also hold it. An index in both
      // definitions and concepts prints "Definition, Concept." in the first pass and is skipped in
      // the third.
      String result = "";
      Integer i;
      // Counts only links that getLinkInfo actually rendered. If it stays 0, including for a null
      // key, the "no items" paragraph replaces the whole output.
      int counter = 0;
      if(key!=null)
      {            
         Vector vProcessedItems = new Vector();
         Enumeration el = key.m_definitions.elements();
         while(el.hasMoreElements())
         {
            i = (Integer)el.nextElement();
            // vProcessedItems is shared by all three passes, which is what keeps a later pass from
            // repeating an index.
            if(vProcessedItems.indexOf(i)<0)
            {
               vProcessedItems.addElement(i);
               String linkInfo = getLinkInfo(i) ;
               if( linkInfo != null )
               {
                  result += linkInfo;
                  counter++;
                  if( isCyrillicMode ) {
                  result += "<br><SPAN CLASS=\"text\">Определение";
                  
                  if(key.m_meanings.indexOf(i)>=0)
                     result += ", Значение";
                  
                  if(key.m_concepts.indexOf(i)>=0)
                     result += ", Концепция";

                  result += ".</SPAN></p>\r\n";
                  }
                  else
                  {
                  result += "<br><SPAN CLASS=\"text\">Definition";
                  
                  if(key.m_meanings.indexOf(i)>=0)
                     result += ", Meaning";
                  
                  if(key.m_concepts.indexOf(i)>=0)
                     result += ", Concept";

                  result += ".</SPAN></p>\r\n";
                  }
               }
            }
         }
         el = key.m_meanings.elements();
         while(el.hasMoreElements())
         {
            i = (Integer)el.nextElement();
            if(vProcessedItems.indexOf(i)<0)
            {
               vProcessedItems.addElement(i);
               String linkInfo = getLinkInfo(i) ;
               if( linkInfo != null ) 
               {
                  result += linkInfo;
                  counter++;
                  if( isCyrillicMode ) {
                  result += "<br><SPAN CLASS=\"text\">Значение";                  
                  if(key.m_concepts.indexOf(i)>=0)
                     result += ", Концепция";
                  result += ".</SPAN></p>\r\n";
                  }
                  else
                  {
                  result += "<br><SPAN CLASS=\"text\">Meaning";                  
                  if(key.m_concepts.indexOf(i)>=0)
                     result += ", Concept";
                  result += ".</SPAN></p>\r\n";
                  }
               }
            }
         }
         el = key.m_concepts.elements();
         while(el.hasMoreElements())
         {
            i = (Integer)el.nextElement();
            if(vProcessedItems.indexOf(i)<0)
            {
               vProcessedItems.addElement(i);
               String linkInfo = getLinkInfo(i) ;
               if( linkInfo != null )
               {
                  result += linkInfo;
                  counter++;
                  if( isCyrillicMode ) {
                  result += "<br><SPAN CLASS=\"text\">Концепция.</SPAN></p>\r\n";
                  }
                  else
                  {
                  result += "<br><SPAN CLASS=\"text\">Concept.</SPAN></p>\r\n";
                  }
               }
            }
         }
      }
      
      // The nested if without braces binds to the outer if: zero rendered items gives the
      // localized "no items" paragraph, and otherwise the accumulated HTML is returned.
      if(counter == 0)
         if( isCyrillicMode ) {
         return "<P CLASS=\"text1\">Элементов не найдено</P>";
         } 
         else {
         return "<P CLASS=\"text1\">No items found</P>";      
         }
      else
         return result;
   }
   
   public Key getTerms(Vector keys)
   {
      // Returns the first key in vector order that has any definition, meaning or concept, or null
      // when none does. Only that one key's terms reach the report.
      Enumeration el = keys.elements();
      Key key, result = null;
      while(el.hasMoreElements())
      {
         key = (Key)el.nextElement();
         if(key.m_definitions.size()>0 || key.m_meanings.size()>0 || key.m_concepts.size()>0)
         {
            result = key;
            break;
         }
      }
      
      return result;
   }
   
   public Vector getLinks(Vector keys)
   {
      // Unions the m_links lists of all keys, keeping first-seen order and dropping repeats.
      // Indices are compared with equals.
      Vector result = new Vector(); 
      Enumeration el = keys.elements();
      Enumeration el1;
      while(el.hasMoreElements())
      {
         el1 = ((Key)el.nextElement()).m_links.elements();
         Integer obj;
         while(el1.hasMoreElements())
         {
            obj = (Integer)el1.nextElement();
            if(result.indexOf(obj)<0)
               result.addElement(obj);
         }
      }
   
      return result;
   }   
   
   //returns a string with formated links
   public String generateLinksForReport(Vector vLinks)
   {
      String result = "";
      Enumeration el = vLinks.elements();
      int counter = 0;
      while(el.hasMoreElements())
      {
         // Each entry is unboxed and passed as an index into m_links. Entries rejected by the plan
         // filter are skipped and not counted.
         String linkInfo = getLinkInfo( (Integer)el.nextElement() );
         if( linkInfo != null )
         {
            result += linkInfo; 
            counter++;
            result += "</p>\r\n";
         }
      }
      if(counter == 0)
         if( isCyrillicMode ) {
         return "<P CLASS=\"text1\">Элементов не найдено</P>";
         }
         else {
         return "<P CLASS=\"text1\">No items found</P>";
         }
      else
         return result;
   }

   //returns the html for one link, or null when it is not in the plan while searching the plan
   public String getLinkInfo(int index)
   {
      // index is a position in m_links, so the key and topic lists must hold positions in the
      // order the links were loaded; an out-of-range value throws.
      String result = null;
      Link link = (Link)m_links.elementAt(index);
      // When the search scope is "V2", only links whose page is a key in m_planItems are rendered.
      // Any other scope renders every link, and the URL's topfolder switches between plan and
      // content to match.
      if(!"V2".equals(m_where) || m_planItems.get(link.m_page)!=null)
      {
         String strSid = m_session.getUserProfile().getNick();
         result = "<P CLASS=\"text1\"><a href="+m_strServlet+"?sid="+strSid
                  +"&msg=7000&type=xml&msgid=105&framesetid=0&fileid="+link.m_section
                  +"&pageid="+link.m_page+"&topfolder="+("V2".equals(m_where)?"plan":"content")
                  +" target=\"_self\">";
         // An unnamed link is shown as "Link " plus its index. The description line is added only
         // when non-empty, so m_desc must not be null.
         if(link.m_name==null)
            result += "Link "+index;
         else
            result += link.m_name;
         result += "</a>\r\n";
         if(link.m_desc.length()>0)
            result += "<br>"+link.m_desc;
      }
      return result;
   }

   //returns a string with formated topics
   public String generateTopicsForReport(Vector vTopics)
   {
      String result = "";
      Enumeration el = vTopics.elements();      
      int counter = 0;
      while(el.hasMoreElements())
      {
         // Topic entries are resolved through getLinkInfo too, so they are also indices into
         // m_links, not into m_topics.
         String linkInfo = getLinkInfo( (Integer)el.nextElement() );
         if( linkInfo != null )
         {
            result += linkInfo ;
            counter++;
            result += "</p>\r\n";
         }            
      }
      if( counter == 0 )
         if( isCyrillicMode ) {     
         return "<P CLASS=\"text1\">Элементов не найдено</P>";
         }
         else {     
         return "<P CLASS=\"text1\">No items found</P>";
         }
      else
         return result ;
   }

   public Vector getTopics(Vector keys) {
      // Same union as getLinks, but over each key's m_topics lists.
      Vector result = new Vector(); 
      Enumeration el = keys.elements();
      Enumeration el1;
      while(el.hasMoreElements())
      {
         el1 = ((Key)el.nextElement()).m_topics.elements();
         Integer obj;
         while(el1.hasMoreElements())
         {
            obj = (Integer)el1.nextElement();
            if(result.indexOf(obj)<0)
               result.addElement(obj);
         }
      }

      return result;
   } 
   
     
   
   public String generateReport( Vector vResultItems, Vector filterItems, boolean generateKeyWords, boolean generateTopics ) {
      // Sections are added in the order key terms, topics, index links. An empty result vector
      // yields only the "no match" paragraph.
      String result = "<p>\r\n";

      if( vResultItems.size()==0 ) {
         if( isCyrillicMode ) 
         result += "<P CLASS=\"summaryB1\">Нет соответсвующих !</P>"+"\r\n";
         else          
         result += "<P CLASS=\"summaryB1\">No match !</P>"+"\r\n";         
      }
      else {
      
         // With search/no_terms set to "1", the key-terms section lists filtered links instead of
         // term definitions, and the separate index-links section is suppressed.
         boolean noTerms = "1".equals( m_session.getCourse().getDataManager().getParameter("search","no_terms","0") );
         if( generateKeyWords ) {
            if( isCyrillicMode )
            result += "<P CLASS=\"summaryB1\">Ключевые слова:</p>\r\n";                      
            else
            result += "<P CLASS=\"summaryB1\">Key Terms:</p>\r\n";            
            // filterItems narrows the links and topics through unification. The term-definition
            // branch ignores it and uses only the first key with terms.
            if( noTerms )
               result += generateLinksForReport( unification( getLinks(vResultItems), 
                  filterItems == null ? null : getLinks(filterItems)) );
            else
               result += generateTermsForReport( getTerms(vResultItems) );
         }
         if( generateTopics ) {
            if( isCyrillicMode )
            result += "<P CLASS=\"summaryB1\">Заголовки:</p>\r\n";                     
            else
            result += "<P CLASS=\"summaryB1\">Topics:</p>\r\n";            
            result += generateTopicsForReport( unification(getTopics(vResultItems), 
               filterItems == null ? null : getTopics( filterItems)) );
         }
         // Index links appear only when show_links (default "1") is on, both sections were
         // requested, and terms are shown as definitions.
         if( "1".equals( m_session.getCourse().getDataManager().getParameter("search","show_links","1") ) &&     
            generateKeyWords && generateTopics && !noTerms ) {
            if( isCyrillicMode )
            result += "<P CLASS=\"summaryB1\">Ссылки на индекс:</p>\r\n";                     
            else
            result += "<P CLASS=\"summaryB1\">Index links:</p>\r\n";            
            result += generateLinksForReport( unification(getLinks(vResultItems),
               filterItems == null ? null : getLinks( filterItems)) );
         }
      }
      return result;
   }

   private String removeGarbageSymbols(String s)
   {
      String result = s;
      int index = -1;
      // Removes every double quote by splicing around it, so a"b"c becomes abc.
      while((index=result.indexOf("\""))>-1)
      {
         result = result.substring(0,index)+result.substring(index+1); 
      }
         
      return result;
   }
   
   public void getKeys(DataOutputStream dos)
   {
      try{
         // Wire format: an int count, then per key a UTF name and a short flag. Bit 1 means the
         // key has topics and bit 2 means it has any term list. A key with topics and meanings is
         // sent as 3.
         dos.writeInt(m_keys.size());
         Enumeration el = m_keys.elements();
         while(el.hasMoreElements())
         {
            Key key = (Key)el.nextElement();
            short instructions = 0;
            if(key.m_topics.size()>0)
               instructions++;
            if(key.m_definitions.size()>0 || key.m_meanings.size()>0 || key.m_concepts.size()>0)
               instructions += 2;
            dos.writeUTF(key.m_name);
            dos.writeShort(instructions);
         }            
      }
      catch(IOException e)
      {
         // An IOException stops the output part way. It is only logged, so the client may receive
         // a truncated list.
         Log.println("ERROR: Can't send keywords list !");
      }
   }
   
   public class SearchHandler implements iMessageHandler
   {
      public Object processMessage(int msgType, Hashtable msgParams)
      {
         try 
         {
           // Errors are logged and swallowed, and the handler always returns null; the page is
           // rendered inside makeSearch itself.
           makeSearch(msgType, msgParams);
         } 
         catch (Exception e) 
         {
            Log.print(e);
         }

         return null;
      }
   }
   
   class SearchResult implements iMessageHandler
   {
      public Object processMessage(int messageId, Hashtable parameters)
      {
         // Returns the HTML of the most recent search, or an empty string before any search has
         // run.
         return m_result; 
      }
   }
   
   class SearchKeyword implements iMessageHandler
   {
      public Object processMessage(int messageId, Hashtable parameters)
      {
         // The value is stored by makeSearch through setParameter; quotes are stripped before it
         // is returned.
         String kw = (String)m_session.getCourse().getDataManager().getObjectParameter("last_search_key");
         if(kw==null)
            kw = "";
         return removeGarbageSymbols(kw);
      }
   }
   
   class GetAllKeys implements iMessageHandler
   {
      public Object processMessage(int messageId, Hashtable parameters)
      {
         // The caller must put the live connection under "connection"; a missing entry causes a
         // NullPointerException here.
         iConnection conn = (iConnection)parameters.get("connection");
         
         try
         {
            // The header declares text/html with length -1, but the body that follows is the
            // binary list written by getKeys.
            conn.writeHttpHeaderForFile("text/html", -1, false);
            
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            getKeys(dos);
         }
         catch(IOException e)
         {
            Log.println("ERROR: Can't send keywords list !");
         }
         return null; 
      }
   }

   class GetWhat implements iMessageHandler
   {
      public Object processMessage(int messageId, Hashtable parameters)
      {
          // Holds the last "what" value sent with a search, "V1" until one arrives.
          return m_what;
      }
   }

    class GetWhere implements iMessageHandler
    {
        public Object processMessage(int messageId, Hashtable parameters)
        {
            // Holds the last "where" value sent with a search, "V1" until one arrives.
            return m_where;
        }
    }

    class UpdatePlan implements iMessageHandler
    {
        /**
         * Reused across calls to carry the item id to message 7008, and cleared at the end of each
         * call.
         */
        Hashtable item_info_params = new Hashtable();

        public Object processMessage(int messageId, Hashtable parameters)
        {
            // Clearing happens before the null check, so a null parameter table still empties the
            // plan.
            m_planItems.clear();
            if(parameters==null)
                return null;
            // Every key of the parameters is treated as an item id. Its page id, from message
            // 7008, becomes a plan key; if no info comes back, the item id's string is used
            // instead. Only key presence matters, since the stored value is just this handler.
            Enumeration en = parameters.keys();
            Object o;
            ItemNavigationInfo iinfo;
            while(en.hasMoreElements())
            {
                try{
                    o = en.nextElement();
                    item_info_params.put(PRM_ITEM_ID, o);
                    iinfo = (ItemNavigationInfo)sendMessage(7008, item_info_params);
                    m_planItems.put(iinfo==null?o.toString():iinfo.m_pageID, this);
                }catch(Exception e)
                {
                    // A failure on one item is logged and the loop continues with the rest.
                    Log.println("Can't get item info from plan !");
                    Log.print(e);
                }
            }
            item_info_params.clear();
            return null;
        }
    }

   class GetPlan implements iMessageHandler
   {
      public Object processMessage(int messageId, Hashtable p)
      {
         // Reports "1" when message 5999 returns anything non-null for the same parameters, and
         // "0" otherwise.
         return sendMessage(5999, p)==null?"0":"1";
      }
   }

   
   public String toCyrillic(String src)
   {
        // '+' becomes a space first. Then each char above 0xBF is shifted by 0x410-0xC0, so 0xC0
        // becomes 0x410 and 0xFF becomes 0x44F. A shifted char is at least 0x410, so only an
        // untouched 0xB8 can match the second test and become 0x451.
        String s = src.replace( '+', ' ' );
        char array[] = new char[ s.length() ];
        s.getChars(0, s.length(), array, 0 );        
        for( int i = 0; i < array.length; i++ )
        {
           if( array[i] > 0xBF )
           {
             array[i] = (char)( (array[i]+0x410)-0xC0 );
           }
           if( array[i]==0xB8)
           {
             array[i] = (char)(0x0451);     
           }

          
        }
        return new String(array); 
    }      

   public  Object makeSearch(int msgType, Hashtable msgParams)
   {

      // Taken before generateResultKeys replaces m_result_keys, so it still holds the previous
      // search's keys. It is kept as a filter only for "V3", narrowing the new results to the old
      // ones.
      Vector vResultKeys = m_result_keys;
      try
      {  
        String keyword = (String)msgParams.get("keyword");
        if(keyword==null)
           m_result = "";
        else
        {
            // The keyword arrives URL-decoded, one char per byte; the Cyrillic conversion maps
            // those bytes (cp1251) to Cyrillic chars.
            if( isCyrillicMode ) keyword = toCyrillic ( keyword );        
                
            // "V2" drops the topics section and "V3" drops the terms section; any other value
            // keeps both.
            boolean bTerms = true;
            boolean bTopics = true;
            String what = (String)msgParams.get("what");
            if( what!=null )
           {
                m_what = what;
                if("V2".equals(what))
                   bTopics = false;
                if("V3".equals(what))
                   bTerms= false;
           }
            boolean bFromPlan = false;
            boolean bInBook = false;
             String where = (String)msgParams.get("where");
             if(where!=null)
             {
                // m_what and m_where change only when the request supplies them, so omitted values
                // carry over from the previous search.
                m_where = where;
                if("V2".equals(where))  //2->current
                   bFromPlan = true;
                if("V3".equals(where))  //3->results
                   bInBook = true;
            }
             
           // Any scope other than "V3" searches without a filter.
           if((!bInBook))
              vResultKeys = null;
 
           // Records the converted keyword, so SearchKeyword later returns the Cyrillic form when
           // that mode is on.
           m_session.getCourse().getDataManager().setParameter("last_search_key",keyword);
           
           if( isCyrillicMode )
            m_result = "<P CLASS=\"found\">Результат поиска:</P>\r\n";
           else
            m_result = "<P CLASS=\"found\">Items found:</P>\r\n";    

           generateResultKeys(keyword, bTerms, bTopics);
                      
         
         m_result += generateReport(m_result_keys, vResultKeys ,bTerms, bTopics);
         
        }      
                  
         
       
      // Runs even for a null keyword, so the page is rendered with an empty result. The caller's
      // table is modified in place before being passed on.
      msgParams.put("file","/media/find/find.htm");
      sendMessage(7006,msgParams);

      }
      catch(Exception e)
      {
         Log.print(e);
      }
      return null;
   }
   
   public void generateResultKeys(String keyword, boolean bTerms, boolean bTopics)
   {
      // Matching is exact and case-sensitive on the whole name. A key with the right name is kept
      // only if it has links while terms are requested, or topics while topics are requested.
      m_result_keys = new Vector();   
      Enumeration el = m_keys.elements();
      while(el.hasMoreElements())
      {
         Key k = (Key)el.nextElement();
         if(k.m_name.equals(keyword) && (((k.m_links.size()>0) && bTerms) || (k.m_topics.size()>0 && bTopics)))
            m_result_keys.addElement(k);
      }
      
   }
   
   public void init() {
      iCourseStaticDataManager csdm = m_session.getCourse().getStaticDataManager();
      // The tables are cached per course in the static data manager, so later sessions of the same
      // course reuse them without loading again.
      m_keys = (Vector)csdm.getParameter("search_keys");
      m_links = (Vector)csdm.getParameter("search_links");
      m_topics = (Vector)csdm.getParameter("search_topics");
      
      if( m_session.getCourse().getDataManager().getInteger("search", "cyrillic", 0)==1) 
         isCyrillicMode = true;
      else
         isCyrillicMode = false;
      
      // Only m_keys is tested; when it is absent, all three tables are rebuilt and stored
      // together.
      if(m_keys==null)
      {
         m_keys = new Vector();
         m_links = new Vector();
         m_topics = new Vector();
                  
         initFromFiles();
         
         // Stored even if loading failed part way, since initFromFiles only logs its errors.
         csdm.setParameter("search_keys", m_keys);
         csdm.setParameter("search_links", m_links);
         csdm.setParameter("search_topics", m_topics);
      }
   }
   
   protected void initFromFiles() 
   {
      try {
      // search/loadfromdata chooses the source: 0 reads the XML files and 1 reads the binary .dat
      // files. Any other value loads nothing and leaves the tables empty.
      int loadFrom = m_session.getCourse().getDataManager().getInteger(
           "search", 
           "loadfromdata", 
           0);
      if (loadFrom == 0) {
        // The document's first child is passed as the container, and the loaders walk its
        // children.
        loadKeys(
          new DOMReader(new InputStreamReader( 
            m_session.getCourse().getDataManager().getFile("media/search/index.xml"))).readDocument().getFirstChild());
        loadLinks(
          new DOMReader(new InputStreamReader( 
            m_session.getCourse().getDataManager().getFile("media/search/links.xml"))).readDocument().getFirstChild());
        loadTopics(
          new DOMReader(new InputStreamReader(
           m_session.getCourse().getDataManager().getFile("media/search/topics.xml"))).readDocument().getFirstChild());
      } else if (loadFrom == 1) {
         loadKeys(m_session.getCourse().getDataManager().getFile("media/search/index.dat"));
         loadLinks(m_session.getCourse().getDataManager().getFile("media/search/links.dat"));
         loadTopics(m_session.getCourse().getDataManager().getFile("media/search/topics.dat"));

      }
      } catch (Exception e) {
        // Any failure, such as a missing file or a parse error, is logged, and the tables keep
        // whatever was added before it.
        Log.println("Search cannot find necessary data.");
        Log.printStackTrace(e);
      }
   }

   protected void loadKeys(Node node) 
   {
     // Only KEY children become keys; other node types and names are skipped.
     Node n = node.getFirstChild();
     while (n != null) 
     {
       if ("KEY".equals(n.getNodeName())) {
         Key k = new Key(n);
         m_keys.addElement(k);
       }
       n = n.getNextSibling();
     }
   }
   
   protected void loadTopics(Node node) 
   {
     Node n = node.getFirstChild();
     while (n != null) 
     {
       // Only TOPIC children are added; order follows the document.
       if ("TOPIC".equals(n.getNodeName())) {
         Topic t = new Topic(n);
         m_topics.addElement(t);
       }
       n = n.getNextSibling();
     }
  }

  protected void loadLinks(Node node) 
  {
    Node n = node.getFirstChild();
    while (n != null) 
    {
      // Links are appended in document order. That position is the index that key and topic lists
      // use to refer to a link.
      if ("LINK".equals(n.getNodeName())) 
      {
        Link l = new Link(n);
        m_links.addElement(l);
      }
      n = n.getNextSibling();
    }
  }
   
   
   
   public void loadKeys(InputStream is) throws IOException
   {      
      DataInputStream dis = new DataInputStream(is);
      // Binary layout: an int count, then that many records read by the Key constructor. The
      // stream is closed afterwards only when no exception occurs.
      int size = dis.readInt();
      for( int i = 0; i < size; i++ )
         m_keys.addElement(new Key(dis));
      dis.close();
   }

   protected void loadLinks(InputStream is) throws IOException
   {
      DataInputStream dis = new DataInputStream(is);
      // Same count-then-records layout, and link order again defines the indices used elsewhere.
      int size = dis.readInt();
      for(int i = 0; i < size; i++)
         m_links.addElement(new Link(dis));
      dis.close(); 
   }

   protected void loadTopics(InputStream is) throws IOException
   {
      DataInputStream dis = new DataInputStream(is);
      // Same count-then-records layout for topics, which are added in stream order.
      int size = dis.readInt();
      for(int i = 0; i < size; i++)
         m_topics.addElement(new Topic(dis));
      dis.close(); 
   }
   
   
   /**
    * Set by init from the course cache or from loading, and shared by every session of the course.
    */
   public Vector m_keys = null;
   public Vector m_links = null;
   public Vector m_topics = null;  
    
   /**
    * Keys matched by the latest search; the next "V3" search uses them as its filter.
    */
   public Vector m_result_keys = new Vector();
   /**
    * HTML of the latest search, returned by SearchResult.
    */
   public String m_result = "";
   public String m_what = "V1";
   public String m_where = "V1";
   protected String m_strServlet = null;  

   /**
    * Page ids of the current plan, used as a set; getLinkInfo checks only key presence.
    */
   public Hashtable m_planItems = new Hashtable();

} // Search
