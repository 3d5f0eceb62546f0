package com.quanerio.edugen.server.panels;

import java.util.Vector;

/**
 * Plain holder of one layout element's settings; every field starts as null.
 */
public class ControlLayout implements iLayout {

	String	m_id = null;
	String	m_class = null;
	String	m_data[] = null;
	Vector	m_skinsLayouts = null;	
	String	m_target = null;	
	String	m_response = null;
	
	/** Default constructor doing nothing */
	public ControlLayout() {

	}

	/** Set the identifier of this layout */
	public void setId(String id) {
		m_id = id;
	}

	/** Get the identifier of this layout */
	public String getId(){
		return m_id;
	}

	/** Set the class of this layout */
	public void setClassId(String classId) {
		m_class = classId;
	}

	/** Get the class of this layout */
	public String getClassId(){
		return m_class;
	}

	/** Set single layout to be assigned to this layout*/
	public void setLayout(String layout) {
		// Replaces any earlier list of skins layouts with a one-element list.
		m_skinsLayouts = new Vector();
		m_skinsLayouts.addElement(layout);
	}

	/** Get single layout assigned to this layout*/
	public String getLayout() {
		// Reads the first entry even when setSkinsLayouts supplied several; an empty Vector throws
		// NoSuchElementException.
		if (m_skinsLayouts != null) return (String)m_skinsLayouts.firstElement();
		
		return null;
	}
		
	/** Set data (initial or dynamic) to be used for updating the layout*/
	public void setData(String[] data) {
		m_data = data;
	}

	/** Get data (initial or dynamic) to be used for updating the layout*/
	public String[] getData() {
		// Returns the stored array itself, so changes by the caller are seen here.
		return m_data;
	}

	/** Set all layouts to be assigned to this layout*/
	public void setSkinsLayouts(Vector val) {
		m_skinsLayouts = val;
	}

	/** Get all layouts to be assigned to this layout*/
	public Vector getSkinsLayouts(){
		return m_skinsLayouts;
	}
	
	/** Set events to be send to the server */
	public void setTarget(String target){
		m_target = target;
	}
	
	/** Get name of W3C event to be send to the server*/
	public String getTarget(){
		return m_target;
	}

	/** Set response parameter value for the current layout element*/
	public void setResponse(String response){
		m_response = response;
	}

	/** Get response parameter value for the current layout element*/
	public String getResponse(){
		return m_response;
	}

}
