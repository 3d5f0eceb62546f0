/*
 * Holds alert texts addressed by ids counted from a settable base. EnumID tracks the base and the
 * highest issued id, and maps an id to its slot in m_MSG.
 */
package com.quanerio.edugen.server.kernel;

public class Alerts
{
	protected EnumID m_ID = new EnumID();

	protected String [] m_MSG = null;

	public class EnumID
	{
		int	m_idBase = 0;
		int	m_id = 0;

		public int getNext() {
			m_id++;
			return m_id;
		}

		public int getLast() {
			return m_id;
		}

		public int getSize() {
			// Base 100 and last 102 give size 3, and getIndex(101) gives slot 1.
			return m_id - m_idBase + 1;
		}

		public int getIndex ( int id) {
			return id - m_idBase;
		}

		public int getBase() {
			return m_idBase;
		}

		public int setBase(int id) {
			m_idBase = id;
			m_id = id;
			return m_id;
		}
	}

	public String getText (int id) {
		return m_MSG[m_ID.getIndex(id)];
	}

	public void setText (int id, String value) {
		m_MSG[m_ID.getIndex(id)] = value;
	}

	public int getBase() {
		return m_ID.getBase();
	}

	public int getLast() {
		return m_ID.getLast();
	}
}
