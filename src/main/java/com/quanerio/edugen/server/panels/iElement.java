package com.quanerio.edugen.server.panels;

/**
 * Interface for getting values of attributes of elements and also for getting ID of element
 */
public interface iElement
{

    /**
     * Returns value of attribute.
     * @param nPreviewMode preview mode of the document with filling element. 
     * @return value of attribute 
     */
    public String getAttributeValue(int nPreviewMode);

    /**
     * Returns ID of element
     * @return id of element
     */
    public String getID();

}
