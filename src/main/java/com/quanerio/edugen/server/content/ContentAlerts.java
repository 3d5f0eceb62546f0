/*
 * Registers four content alert IDs, numbered from base 2500, and their message texts in the tables
 * inherited from Alerts.
 */
package com.quanerio.edugen.server.content;

import com.quanerio.edugen.server.kernel.Alerts;

public class ContentAlerts extends Alerts {


	public static int TEST_ISNOT_FINISHED;
	public static int THEREISNOT_ITEM_IN_PLAN;
	public static int TEST_BLOCKED;
	public static int ANOTHER_COURSE;
	

	public ContentAlerts()
	{
		super();
		// The first ID comes from setBase(2500) and each later one from getNext, so the order of
		// these lines fixes the numbering; the static IDs are reassigned on every construction.
		TEST_ISNOT_FINISHED = m_ID.setBase(2500);
		THEREISNOT_ITEM_IN_PLAN = m_ID.getNext();
		TEST_BLOCKED = m_ID.getNext();
		ANOTHER_COURSE = m_ID.getNext();
		// The message array is sized only after all IDs are allocated, so this must follow the
		// getNext calls and come before any setText call.
		m_MSG = new String[m_ID.getSize()];

		setText(TEST_ISNOT_FINISHED,"You have not completed the Practice test! Do you wish to continue the test and save the results?");
		setText(THEREISNOT_ITEM_IN_PLAN,"Sorry, your Study Plan doesn't contain this page.");
		setText(TEST_BLOCKED,"Sorry,<BR> selecting other topics from the Content List is not "
			+ "possible until the timed test is finished. Please return to the test and "
			+ "complete it or click the 'Finish' button.");		
		setText(ANOTHER_COURSE,"This is a bookmark/favorite from another course. Please select that course.");

}
}
