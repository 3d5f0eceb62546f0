/*
 * Carries a message ID with named parameters kept in a Hashtable, so parameter names and values
 * must be non-null.
 */
package com.quanerio.edugen.server.content;

import java.util.Hashtable;

public class TreeMessage
{

	int m_msgID;
	Hashtable m_params;



	public TreeMessage( int msgID)
	{
		m_msgID = -1;
		m_params = new Hashtable();
		m_msgID = msgID;
	}

	public void addParam(String param, Object value)
	{
		m_params.put(param,value);
	}






	public int getMsgID()
	{
		return m_msgID;
	}



	public Object getParam(String param)
	{
		return m_params.get(param);
	}

	/**
	 * Returns the live table itself, so a caller's changes alter this message.
	 */
	public Hashtable getParams()
	{
		return m_params;

	}
}
