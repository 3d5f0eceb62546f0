package com.quanerio.edugen.server.panels;

import java.util.Vector;

/**
 * Interface which is determined for receiving from element built layout of the element and
 * also for some additional information about this element.
 */
public interface iLayout
{
   
    /**
     * This method setting properties of panels
     * @param id ID of element
     */
    public void setId(String id);

    /**
     * Sets the class ID of the element. The value is taken as given.
     */
    public void setClassId(String classId); 

    /**
     * This method setting layout of panels
     */
    public void setLayout(String layout);

    /**
     * This method sets the layouts of buttons which are marked to change of skin
     */
    public void setSkinsLayouts(Vector layouts);

    /**
     * This method sets the link of button to data stream
     */
    public void setTarget(String target);

    /**
     * This method sets the response of the panel
     */
    public void setResponse(String response);

}
