/*
 * Decides whether a message ID may pass, using lists of blocked and nonblocked ID ranges that
 * matter only while the blocked flag is set. Without a course the rules are fixed in code and
 * blocking is on. initForCourse replaces them with ranges read from the course's kernel data and
 * turns blocking off. The flag is read and written under the object's monitor.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.MessagesID;

import java.util.Enumeration;
import java.util.Vector;

/**
 *
 * <p>Title: </p>
 * Checks messages in regarding to predefined rules.
 * Standard ranges:
 * <ul>
 * <li>2000-9999: Blocked when initialized without a course</li>
 * </ul>
 *
 * <p>Description: </p>
 * Blocker initialized in different modes:
 * <ul>
 * <li>initForCourse().</li>
 * <li>initWithoutCourse().</li>
 * </ul>
 *
 */

public class cBlocker extends Component implements MessagesID {
	protected boolean m_bBlocked;
	protected Vector /*BlockerRanges*/ m_rangesBlocked;
	protected Vector /*BlockerRanges*/ m_rangesNonblocked;

	public cBlocker(iSession session) {
		super(session);
		m_bBlocked=true;
		m_rangesBlocked = new Vector();
		m_rangesNonblocked = new Vector();
		initWithoutCourse();
	}

	/**
	 * Example: 6500 and 5113 fall in nonblocked ranges and pass. 3000 falls only in 2000-9999 and
	 * is refused. 1500 matches nothing and passes.
	 */
	public void initWithoutCourse() {
		m_rangesBlocked.removeAllElements();
		m_rangesNonblocked.removeAllElements();
		addBlockedRange(2000, 9999);
		addNonblockedRange(6000, 6999);
		addNonblockedRange(5113, 5113);

		setBlocked(true);
	}

	/**
	 * Requires a session with a course. Both lists are cleared first so ranges never pile up
	 * across calls, and a missing key leaves its list empty.
	 */
	public void initForCourse() {
		m_rangesBlocked.removeAllElements();
		m_rangesNonblocked.removeAllElements();
		Vector v = null;

		//Initialize blocked ranges
		Log.println("BLOCKER: Add blocked ranges. ");
		v = m_session.getCourse().getDataManager().getVectorEx("kernel",
				"blocked", ',');
		if (v != null) {
			addFromVector(v, m_rangesBlocked);
		}
		//Initialize nonblocked ranges
		Log.println("BLOCKER: Add nonblocked ranges. ");
		v = m_session.getCourse().getDataManager().getVectorEx("kernel",
				"nonblocked", ',');
		if (v != null) {
			addFromVector(v, m_rangesNonblocked);
		}

		setBlocked(false);
	}

	/**
	 * Each string is either one number, where "5113" gives 5113-5113, or a pair split at the first
	 * dash, where "6000-6999" gives 6000 and 6999. A non-numeric part makes Integer.parseInt
	 * throw.
	 */
	protected void addFromVector(Vector v, Vector r) {
		int i1, i2, ndx;
		String sValue;
		for (Enumeration e = v.elements(); e.hasMoreElements(); ) {
			sValue = (String) e.nextElement();
			ndx = sValue.indexOf('-');
			if (ndx < 0) {
				i1 = i2 = Integer.parseInt(sValue);
			} else {
				i1 = Integer.parseInt(sValue.substring(0, ndx));
				i2 = Integer.parseInt(sValue.substring(ndx + 1));
			}
			r.addElement(new BlockerRange(i1, i2));
			Log.println("BLOCKER: Add range: " + i1 + "-" + i2);
		}
	}

	protected void addBlockedRange(int nMin, int nMax) {
		m_rangesBlocked.addElement(new BlockerRange(nMin, nMax));
		Log.println("BLOCKER: Add blocked range: " + nMin + "-" + nMax);
	}

	protected void addNonblockedRange(int nMin, int nMax) {
		m_rangesNonblocked.addElement(new BlockerRange(nMin, nMax));
		Log.println("BLOCKER: Add nonblocked range: " + nMin + "-" + nMax);
	}

	public synchronized void setBlocked(boolean b) {
		m_bBlocked = b;
		Log.println("BLOCKER: Set status: " + m_bBlocked);
	}

	public synchronized boolean getBlocked() {
		return m_bBlocked;
	}

	/**
	 * Return true, if the message is allowed
	 */

	public boolean checkMessage(int nIDFrom) {
		// Nonblocked ranges are checked before blocked ones, so an exception inside a blocked span
		// wins. An ID that matches neither list is allowed.
		if (getBlocked()) {
			for (Enumeration e = m_rangesNonblocked.elements();
				 e.hasMoreElements(); ) {
				if (((BlockerRange) e.nextElement()).check(nIDFrom)) {
					return true;
				}
			}
			for (Enumeration e2 = m_rangesBlocked.elements();
				 e2.hasMoreElements(); ) {
				if (((BlockerRange) e2.nextElement()).check(nIDFrom)) {
					return false;
				}
			}
			return true;
		} else {
			return true;
		}
	}
}
