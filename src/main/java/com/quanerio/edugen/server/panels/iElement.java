package com.quanerio.edugen.server.panels;

/**
 * Interface for getting values of attributes of elements and also for getting ID of element
 */
public interface iElement
{

    /**
     * Returns value of attribute.
     * @param index index of the attribute in the element's template. 
     * @return value of attribute 
     */
    public String getAttributeValue(int index);

    /**
     * Returns ID of element
     * @return id of element
     */
    public String getID();

}
