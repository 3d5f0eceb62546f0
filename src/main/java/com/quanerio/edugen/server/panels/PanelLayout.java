package com.quanerio.edugen.server.panels;

import java.util.Vector;

/** 
 * Panel layout descriptor class.  
 */

public class PanelLayout 
{
   String m_id = null;
   String m_class = null;
   
   String m_img = null;
   /**
    * Stored and returned as the same array, not a copy.
    */
   String[] m_data = null;
   
   Vector m_controls = null;
   
   /**
    * Set panel id
    * @param s panel id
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
    * Set image layout
    * @param s image layout  
    */
   public void setImage(String s)
   {
      m_img = s;
   }
   
   public String getImage()
   {
      // Never returns null; an unset image reads as "".
      return (m_img != null) ? m_img : "";
   }

   /**
    * Set controls list
    * @param v
    */
   public void setControls(Vector v)
   {
      m_controls = v;
   }
   
   public Vector getControls()
   {
      // Null until setControls is called.
      return m_controls;
   }

   /**
    * @param data panel data 
    */
   public void setData(String[] data)
   {
      m_data = data;
   }
   
   public String[] getData()
   {
      return m_data;
   }
}
