/*
 * Registers four tracking alert codes, drawn in order from the inherited m_ID counter starting at
 * base 3500, and gives each an HTML-formatted message.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.server.kernel.Alerts;

public class TrackAlerts extends Alerts {
	
	/**
	 * All four codes stay 0 until a TrackAlerts is constructed, and each construction assigns them
	 * again.
	 */
	public static int DONE_IS_EMPTY = 0;
	public static int SECTION_DONOT_CHECKED = 0;
	public static int HAVE_NOT_QUESTIONS = 0;
	public static int INVALID_ID_FOR_TEST = 0;
	
	public TrackAlerts() {
		DONE_IS_EMPTY = m_ID.setBase(3500);
		SECTION_DONOT_CHECKED = m_ID.getNext();
		HAVE_NOT_QUESTIONS = m_ID.getNext();
		INVALID_ID_FOR_TEST = m_ID.getNext();
		// The array is sized only after every code has been drawn, so the setText calls below have
		// a slot for each code.
		m_MSG = new String[m_ID.getSize()];
		setText(DONE_IS_EMPTY, "Sorry,<BR> your Done folder is empty. Revision tests use only the topics that you have sent to your Done folder.");
		setText(SECTION_DONOT_CHECKED, "Sorry,<BR> a Custom test can not be created. You have not yet selected any topics for the test. Please add topics to your custom test.");
		setText(HAVE_NOT_QUESTIONS, "Sorry,<BR> there are no questions available for the test.");
		setText(INVALID_ID_FOR_TEST, "Sorry,<BR> Invalid ID for the test.");
	}
}
