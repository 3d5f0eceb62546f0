/*
 * Reads and writes a PlanningData object held in a public field, either through Java object
 * serialization or from an XML document parsed with the Xerces DOM parser. Subclasses supply
 * create() and parseXMLDocument(), which turns a DOM tree into planning data. Every read method
 * returns false until m_planningData has been set. The stream-based XML reader strips line-break
 * whitespace text nodes before handing the document to the subclass. Failures are logged: readers
 * return false, and save returns nothing.
 */
package com.quanerio.edugen.server.planning;

import org.apache.xerces.parsers.DOMParser;
import com.quanerio.edugen.common.TreeCtrlTags;
import com.quanerio.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Basic class of planning data manager.
 * This class contains methods for reading and writing planning data
 * and initializing class PlanningData.
 */

public abstract class PlanningDataManager 
       implements TreeCtrlTags
{
   public PlanningData m_planningData = null;
   
   public abstract boolean create();

   protected abstract void parseXMLDocument(Node root);
         
   public void setPlanningData(PlanningData pd)
   {
      m_planningData = pd;
   }
        
   public PlanningData getPlanningData()
   {
      return m_planningData;
   }
        
   public boolean readPlanningData(InputStream inStream) 
   {
      
      if (m_planningData == null)
      {
         Log.println("PlanningDataManager::readPlanningData()" +
            " error: m_planningData == null. Befor reading " +
            "PlanningData mast be method create()");
         return false;
      }
      try 
      {
         // The ObjectInputStream constructor reads the serialization header at once, so an empty
         // or non-serialized stream fails here and is reported as false.
         ObjectInputStream s = 
            new ObjectInputStream(inStream);
         return m_planningData.load(s);
      }
      catch(Exception e) 
      {
         Log.println("PlanningDataManager::readPlanningData()" +
            " error: " + e.getMessage());
         return false;
      }
   }
     
   public void savePlanningData(OutputStream outStream) 
   {
      try
      {
         ObjectOutputStream s =
            new ObjectOutputStream(outStream);
         
         m_planningData.save(s);
         // Flushing pushes buffered serialized bytes into outStream; the stream is left open for
         // the caller.
         s.flush();
      } 
      catch (Exception e) 
      {
         Log.println("ERROR!!! " +
            "PlanningDataManager::savePlanningData() : " + e.getMessage());
      }
   }

   public boolean readDataFromXMLDocument(InputStream inStream) 
   {
      
      if (m_planningData == null)
      {
         Log.println("PlanningDataManager::readDataFromXMLDocument()" +
            " error: m_planningData == null. Befor reading " +
            "xml document mast be method create()");
         return false;
      }
      
      try 
      {
         // Passing a Reader rather than the raw stream means bytes are decoded with the platform
         // default charset.
         InputStreamReader r = new InputStreamReader(inStream);
         
         DOMParser parser = new DOMParser();        
         parser.parse(new InputSource(r));
         Document doc  = parser.getDocument();
         
         // Stripping must happen before parseXMLDocument, so the subclass sees element children
         // without formatting text between them.
         cutEmptyNodes(doc);
         
         parseXMLDocument(doc);
         
         return true;
      }
      catch(Exception e) 
      {
         Log.println("PlanningDataManager::readDataFromXMLDocument()" +
            " error: " + e.getMessage());
         return false;
      }
   }  
    
   /**
    * Takes an already parsed node, so no whitespace stripping is applied here.
    */
   public boolean readDataFromXMLDocument(Node doc) 
   {
      if (m_planningData == null)
      {
         Log.println("PlanningDataManager::readDataFromXMLDocument()" +
            " error: m_planningData == null. Befor reading " +
            "xml document mast be method create()");
         return false;
      }
      
      try
      {  
         parseXMLDocument(doc);
         
         return true;
      }
      catch(Exception e) 
      {
         Log.println("PlanningDataManager::readDataFromXMLDocument()" +
            " error: " + e.getMessage());
         return false;
      }
   }
  
   // removes whitespace text nodes that start with a line break
   protected void cutEmptyNodes(Node item)
   {
      Node temp;
      while(item != null){
        if(item.getNodeName().equals("#text")){
          // Only text that starts with a line break and is otherwise blank is removed: "\n  "
          // goes, but "  \n" stays because it starts with spaces.
          if(item.getNodeValue().startsWith("\n")
             && item.getNodeValue().trim().length() == 0){
            // The next sibling is saved first because a removed node no longer links to its former
            // siblings.
            temp = item.getNextSibling();
            item.getParentNode().removeChild(item);           
            item = temp;
          }else{
            if(item.hasChildNodes())
              cutEmptyNodes(item.getFirstChild());
            item = item.getNextSibling();
          }
        }else{
          // Recursing into the first child and then stepping to each sibling walks the whole
          // subtree below the starting node.
          if(item.hasChildNodes()) cutEmptyNodes(item.getFirstChild());
          item = item.getNextSibling();
        }
      }
   }   
}
