package com.quanerio.edugen.server.panels;

/**
 * FrameLayout holds information of how a frame is organised. Here we just
 * keep the information in setters and getters.
 */
public class FrameLayout {

	/**
	 * Package-private fields with simple accessors. Width and height are strings, defaulting to
	 * 300 and 200.
	 */
	String m_id = null;							// frame id
	String m_title = null;					    // title
	String m_background = null;			        // background color
	/**
	 * Holds only the most recently set panel id. Setting it again replaces the old one.
	 */
	String m_panelID = null;					// current panelling in this frame (most recent)
	String m_msg = null;						// message to set as a status line
	String m_width = "300";                     // width of the frame
	String m_height = "200";                    // height of the frame

	/**
	 * Set the identifier.
	 */
	public void setId(String newID)
	{
		m_id = newID;
	}

	/**
	 * Get the identifier.
	 */
	public String getId()
	{
		return m_id;
	}

	/**
	 * Set the panel identifier.
	 */    
	public void setPanelId(String newID)
	{
		m_panelID = newID;
	}

	/**
	 * Get the panel identifier.
	 */
	public String getPanelId()
	{
		return m_panelID;
	}

	/**
	 * Simple set accessor for title text.
	 */
	public void setTitle(String text)
	{
		m_title = text;
	}

	/**
	 * Simple get accessor for title text.
	 */
	public String getTitle()
	{
		return m_title;
	}

	/**
	 * Simple set accessor for background color.
	 */
	public void setBackground(String bg)
	{
		m_background = bg;
	}

	/**
	 * Simple get accessor for background color.
	 */
	public String getBackground()
	{
		return m_background;
	}
    
	/**
	 * Simple set accessor for message. This may also be put to the status
	 * line of the frame.
	 */
	public void setMsg(String s)
	{
		m_msg = s;
	}

	/**
	 * Simple get accessor for message. This may also be put to the status
	 * line of the frame.
	 */
	public String getMsg()
	{
		return m_msg;
	}

    /**
     * get the width.
     */
	public String getWidth()
    {
        return m_width;
    }

    /**
     * get the height.
     */
	public String getHeight()
    {
        return m_height;
    }

    /**
     * set the width.
     */
	public void setWidth(String w)
    {
        m_width = w;
    }

    /**
     * set the height.
     */
	public void setHeight(String h)
    {
        m_height = h;
    }
}
