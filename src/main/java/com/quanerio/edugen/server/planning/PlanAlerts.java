/*
 * Holds the texts of the planning alerts and the IDs that select them. The constructor takes ten
 * consecutive IDs from m_ID, starting at base 5500, and stores them in public static fields. It
 * then sizes m_MSG and fills it with built-in English texts. loadFromInifile can later replace
 * every text with one read from an ini stream, using each alert's current ID as the key.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.server.kernel.Alerts;
import com.quanerio.util.Log;
import com.quanerio.util.iniFileReader;

import java.io.IOException;
import java.io.InputStream;

public class PlanAlerts extends Alerts
{

	/**
	 * These starting values last only until a PlanAlerts is constructed. Because the fields are
	 * static, each construction reassigns them for all code that reads them.
	 */
	public static int TEST_TO_ADJUST         = 5500,
         PLAN_REBUILD             = 5501,
         PLAN_PRECISELY           = 5502,
         EXCEEDING_PLAN           = 5503,
         LAST_SECTION             = 5504,
         TIME_IS_OVER             = 5505,
         NO_TOPICS                = 5506,
         RESULT_LOST              = 5507,
         PLAN_REBUILD2            = 5508,
         PLAN_REBUILD3            = 5509;

	public PlanAlerts()
	{
		// IDs are handed out in call order from base 5500. Reordering these lines changes the
		// number of each alert, and with it the ini key used to load its text.
		TEST_TO_ADJUST   = m_ID.setBase(5500);
		PLAN_REBUILD     = m_ID.getNext();
		PLAN_PRECISELY   = m_ID.getNext();
		EXCEEDING_PLAN   = m_ID.getNext();
		LAST_SECTION     = m_ID.getNext();
		TIME_IS_OVER     = m_ID.getNext();
		NO_TOPICS        = m_ID.getNext();
		RESULT_LOST      = m_ID.getNext();
		PLAN_REBUILD2    = m_ID.getNext();
		PLAN_REBUILD3    = m_ID.getNext();

		// The array is sized only after every ID has been taken, so that m_ID.getSize() covers all
		// ten alerts.
		m_MSG = new String[m_ID.getSize()];
		// The texts contain <BR> tags as line breaks, so whatever displays them must accept that
		// markup.
		setText(TEST_TO_ADJUST,
		        "Your Revision Plan will be rebuilt now.<BR>" +
		        "Would you like to take a Revision test to adjust your plan to your current state better?");
		setText(PLAN_REBUILD,
		        "Your plan has been updated. The results show that you are not keeping up with your plan. " +
		        "You should spend more time each day to prepare successfully for the exam.");
		setText(PLAN_PRECISELY,
		        "Your plan has been updated. Well done! The results show that you are keeping up with your plan.");
		setText(EXCEEDING_PLAN,
		        "Your plan has been updated. Very well done! You are exceeding your plan. " +
		        "You can either slow down or continue and finish this course early.");
		setText(LAST_SECTION,
		        "Congratulations!<BR>" +
		        "You have finished your Revision plan. " +
		        "Take a Revision Test to check your knowledge of the course or create a new Plan to revise material in this course again.");
		setText(TIME_IS_OVER,
		        "The time you allocated for your Revision Plan is finished.<BR>" +
		        "However there are still some sections to revise.  " +
		        "We suggest that you change the 'Examination date' in your plan to a later one and give yourself some more time to complete all sections.");
		setText(NO_TOPICS,
		        "You have not chosen any topics for your plan, you must select at least one topic");
		setText(RESULT_LOST,
		        "Be careful!<BR>" +
		        " Are you sure you want to change your study plan? " +
		        "All preliminary test results will be lost.");
		setText(PLAN_REBUILD2,
		        "You will require too many hours each day to prepare for your exam.  " +
		        "We suggest you change your revision plan.");
		setText(PLAN_REBUILD3,
		        "You will now need more than 24 hours per day to prepare for your exam. " +
		        "As this would be impossible, we suggest you change your revision plan.");
	}

	/**
	 * Each text is looked up in the "alerts" section under its ID written in decimal. For example,
	 * PLAN_REBUILD still holding 5501 is read from key "5501". The IDs must already be assigned,
	 * so call this only after construction.
	 */
	public void loadFromInifile(InputStream aIs)
	{
		final String    SECTION = "alerts",
		                UNDEF   = "*****  UNDEFINED  MESSAGE  *****";

		// A fresh array of ten slots drops all the built-in texts, even those that the stream does
		// not supply again.
		m_MSG = new String[10];
		try
		{
			iniFileReader m_ini = new iniFileReader(aIs);

			// A key missing from the stream yields the UNDEF placeholder rather than null.
			setText(TEST_TO_ADJUST,m_ini.getString(SECTION,Integer.toString(TEST_TO_ADJUST),UNDEF));
			setText(PLAN_REBUILD,m_ini.getString(SECTION,Integer.toString(PLAN_REBUILD),UNDEF));
			setText(PLAN_PRECISELY,m_ini.getString(SECTION,Integer.toString(PLAN_PRECISELY),UNDEF));
			setText(EXCEEDING_PLAN,m_ini.getString(SECTION,Integer.toString(EXCEEDING_PLAN),UNDEF));
			setText(LAST_SECTION,m_ini.getString(SECTION,Integer.toString(LAST_SECTION),UNDEF));
			setText(TIME_IS_OVER,m_ini.getString(SECTION,Integer.toString(TIME_IS_OVER),UNDEF));
			setText(NO_TOPICS,m_ini.getString(SECTION,Integer.toString(NO_TOPICS),UNDEF));
			setText(RESULT_LOST,m_ini.getString(SECTION,Integer.toString(RESULT_LOST),UNDEF));
			setText(PLAN_REBUILD2,m_ini.getString(SECTION,Integer.toString(PLAN_REBUILD2),UNDEF));
			setText(PLAN_REBUILD3,m_ini.getString(SECTION,Integer.toString(PLAN_REBUILD3),UNDEF));
		}
		catch (IOException e)
		{
			// The failure is only logged and not rethrown. Any slots not yet set when reading
			// stopped stay null.
			Log.println("ERROR!!! PlanAlerts.loadFromInifile() Error alerts loading = " + e.getMessage());
			Log.printStackTrace(e);
		}
	}
}
