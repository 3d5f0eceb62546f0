package com.quanerio.edugen.server.panels;

import java.util.Vector;

/** 
 * Icons bar layout descriptor   
 */

public class IconbarLayout 
{
   String m_id = null;
   /**
    * Stored as given; null until setButtons is called.
    */
   Vector m_buttons = null;
   
   /**
    * Set icons bar id
    * @param s bar id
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
    * Set buttons list
    * @param v
    */
   public void setButtons(Vector v)
   {
      m_buttons = v;
   }
   
   public Vector getButtons()
   {
      return m_buttons;
   }
}
