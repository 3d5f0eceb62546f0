package com.quanerio.edugen.server.panels;

import java.util.Vector;

/** 
 * Icon button layout descriptor.  
 */

public class IcnbarButtonLayout implements iLayout
{
   String m_id = null;
   String m_class = null;
   String m_target = null;
   String m_response = null;
   
   /**
    * The first element is the default layout; the rest are per skin.
    */
   Vector m_skinsLayouts = null;
   
   /**
    * Set id
    * @param s - id
    */
   public void setId(String s)
   {
      m_id = s;
   }
   
   public String getId()
   {
      return m_id;
   }

   /**
    * Set class id
    * @param class_id
    */
   public void setClassId(String class_id)
   {
      m_class = class_id;
   }
   
   public String getClassId()
   {
      return m_class;
   }

   /**
    * Set only the default layout 
    * @param s
    */
   public void setLayout(String s)
   {
      // Replaces any skin list with a one-element list holding only the default.
      m_skinsLayouts = new Vector();
      m_skinsLayouts.addElement(s);
   }
   
   /**
    * Get default skin layout.
    */
   public String getLayout()
   {
      // Throws NoSuchElementException if a list of skins was set but is empty.
      if (m_skinsLayouts != null)
         return (String) m_skinsLayouts.firstElement();
      else
         return null;
   }
      
   /**
    * Set skins layouts list, where first element is the default one. 
    */
   public void setSkinsLayouts(Vector v)
   {
      // The vector is stored as given; its first element becomes the default for getLayout.
      m_skinsLayouts = v;
   }   
   
   public Vector getSkinsLayouts()
   {
      return m_skinsLayouts;
   }
      
   /**
    * Set button target window
    * @param target
    */
   public void setTarget(String target)
   {
      m_target = target;
   }
   
   public String getTarget()
   {
      return m_target;
   }

   /** 
    * Set function which is performed when button pushed   
    * @param response
    */
   public void setResponse(String response)
   {
      m_response = response;
   }
   
   public String getResponse()
   {
      return m_response;
   }   
}
