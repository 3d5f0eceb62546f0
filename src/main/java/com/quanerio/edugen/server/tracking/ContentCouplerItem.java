/*
 * Tree node that also carries the GID of the content it stands for, set and read through a plain
 * accessor pair.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.TreeItem;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ContentCouplerItem extends TreeItem implements Serializable, Cloneable
{
	
	protected GID m_ContentID = null;

	public void setContentID(GID contID)
	{
		m_ContentID = contID;
	}

	public GID getContentID()
	{
		return m_ContentID;
	}

	/**
	 * These empty private hooks replace default serialization for this class's own fields, so
	 * m_ContentID is neither written nor read by object streams.
	 */
	private void writeObject(java.io.ObjectOutputStream out) throws IOException
	{
	}

	private void readObject(java.io.ObjectInputStream in) throws IOException, ClassNotFoundException
	{
	}

}
