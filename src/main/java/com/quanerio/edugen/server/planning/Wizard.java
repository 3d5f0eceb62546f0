package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iCourseStaticDataManager;
import com.quanerio.edugen.server.kernel.iDataManager;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.util.Log;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Processes all messages that come from the wizard.
 */
public class Wizard implements MessagesID
{
	/** Reference to the Session object for this user. */
	protected iSession m_session = null;
	
	/** Stores all of the plans parameters. */
	protected Plan m_plan = null;
	
	/** The names of all of the pages. */
	protected String m_startFile;
	protected String m_nameFile;
	protected String m_levelFile;
	protected String m_typeFile;
	protected String m_customFile;
	protected String m_timingFile;
	protected String m_timeFile;
	protected String m_calendarFile;
	protected String m_finishFile;
	
	/** An object to store information from the session, so that we can restore it if the calendar editor is canceled. */
	protected RevisionCalendar m_tmpCalendar = null;
	
	/** The Planning object this is a part of. */
	protected Planning m_planning;
	
	/**
	 * This method initializes the wizard.
	 * @param in_session The session reference
	 * @param in_existingPlan The existing plan object to use for editing purposes. May be null for making a new plan.
	 * @param message a Hashtable that holds the details of the message from the client (it may hold some parameters)
	 * @param planning the planning object that calls me
	 * @return False if there is no data for planning, true otherwise.
	 * @throws IllegalArgumentException if the given Session is bad.
	 */
	public boolean init(iSession in_session, Plan in_existingPlan, Hashtable message, Planning planning)
	throws IllegalArgumentException
	{
		// Bad session.
		if (in_session == null)
			throw new IllegalArgumentException("Illegal argument: in_session = null");
		
		// The planning object is stored before anything that can throw, because start and the step
		// handlers send their alerts through it.
		m_planning = planning;
		
		m_session = in_session;
		iDataManager idm = in_session.getCourse().getDataManager();
		
		// Get a new PlanningData object. It's possible that this may be restored.
		if (in_existingPlan == null)
		{
			// Create a new plan for editing.
			m_plan = new Plan();
			
			// Get the course root content.
			iContent rootContent = (iContent)m_session.sendMessage(2023, null);
			
			// Get or set the static PlanningCourseData object.
			iCourseStaticDataManager csdm = m_session.getCourse().getStaticDataManager();
			PlanningCourseData courseData = (PlanningCourseData)csdm.getParameter("PlanningCourseData");
			
			if (courseData == null)
			{
				try // to set the static object.
				{
					// The class name comes from course configuration, so it must name a
					// PlanningCourseData subclass with a public no-argument constructor. If
					// loading or init fails, the error is only logged and courseData stays null,
					// and that null is passed to the plan.
					courseData = (PlanningCourseData) Class.forName(
						idm.getParameter("planning", "course_data_class",
								"com.quanerio.edugen.server.planning.PlanningCourseData"))
					.newInstance();
					courseData.init(m_session);
					// The instance is cached in the course-wide static data, so every later wizard
					// for this course reuses it instead of building it again.
					csdm.setParameter("PlanningCourseData", courseData);
				}
				catch (Exception e)
				{
					Log.printStackTrace(e);
				}
			}
			
			// Init the plan object.
			m_plan.init(courseData, rootContent.getFullContentFolder(), message);
		}
		else
		{
			// Copy the provided existing plan.
			m_plan = (Plan)in_existingPlan.clone();
		}
		
		m_startFile = idm.getParameter("planning", "page_start", "media/planning/start.htm");
		m_nameFile = idm.getParameter("planning", "page_name", "media/planning/name.htm");
		m_levelFile = idm.getParameter("planning", "page_level", "media/planning/level.htm");
		m_typeFile = idm.getParameter("planning", "page_type", "media/planning/type.htm");
		m_customFile = idm.getParameter("planning", "page_custom", "media/planning/custom.htm");
		m_timingFile = idm.getParameter("planning", "page_timing", "media/planning/timing.htm");
		m_timeFile = idm.getParameter("planning", "page_time", "media/planning/time.htm");
		m_calendarFile = idm.getParameter("planning", "page_calendar", "media/planning/calendar.htm");
		m_finishFile = idm.getParameter("planning", "page_finish", "media/planning/finish.htm");
		
//		if there is no data for planning -> to abort
		if(m_plan.getCourseData().getTimes().isEmpty()) return false;
		
		return true;
	}
	
	/** This method looks at the message ID and routes it. */
	public Object messageHandler(int msgId, Hashtable msgParam)
	{
		switch (msgId)
		{
		case 5101: return this.nameProcessing(msgParam);
		case 5102: return this.levelProcessing(msgParam);
		case 5103: return this.typeProcessing(msgParam);
		case 5104: return this.timingProcessing(msgParam);
		case 5105: return this.timeProcessing(msgParam);
		case 5107: return this.customProcessing(msgParam);
		case 5108: return this.buildCustomPage(msgParam);
		case 5112: return this.back(msgParam);
		case 5407: return this.endPreliminaryTest(msgParam);
		case 5115: return gotoCalendar(msgParam);
		default: return this.gotoPage(msgParam, m_startFile);
		}
	}
	
	/** This starts the wizard, or alerts the user if there is no data for planning. */
	public Object start(Hashtable msgParam) 
	{
//		check if there is a data for the planning
		if(m_plan.getCourseData().getTimes().isEmpty())	{
//			make an alert to tell user that there is no data for planning
			return m_planning.sendAlert("NO_PLANNING_DATA");
		} else
			return this.gotoPage(msgParam, m_startFile);
	}
	
	/**
	 * This method is invoked when the Wizard should finish.
	 * @return Always true.
	 */
	public boolean finish()
	{
		return true;
	}
	
	/** Tells the plan if there is timing or not. */
	public void setTiming(boolean timing)
	{
		if (m_plan != null)
			m_plan.setTiming(timing);
	}
	
	/**
	 * This method is used to change pages in the wizard.
	 * @param msgParam The parameter is sent by reference so that it can be easily modified and re-used.
	 * @param filename The new filename.
	 */
	protected final Object gotoPage(Hashtable msgParam, String filename)
	{
		// The caller's table is changed in place. The "file" entry is left in it after the call.
		msgParam.put("file", filename);
		return m_session.sendMessage(7007, msgParam);
	}
	
	// Accessors.
	/**Return a plan associated with wizard*/
	public final Plan getPlan()
	{
		return m_plan;
	}
	
	/**
	 * This is used when using wizard to edit an existing plan.
	 * @param stepNum The number of the page to start on.
	 * @return The correct GOTO message.
	 */
	public Object gotoStep(Hashtable msgParam, int stepNum)
	{
		String fileName;
		
		switch (stepNum)
		{
		case 1: fileName = m_nameFile; break;
		case 2: fileName = m_levelFile; break;
		case 3: fileName = m_typeFile; break;
		case 4: fileName = m_timingFile; break;
		case 6: fileName = m_finishFile; break;
		
		case 5:
		{
			// Step 5 shows the time page only when timing is on. Otherwise it falls back to the
			// timing page.
			if (m_plan.isTiming() == true)
				fileName = m_timeFile;
			else
				fileName = m_timingFile;
			break;
		}
		
		default: fileName = m_startFile;
		}
		
		return gotoPage(msgParam, fileName);
	}
	
	/** This goes back one step in the wizard, taking into account the current plan type. */
	protected Object back(Hashtable msgParam)
	{
		int step = 0;
		
		// Get the current step number.
		try
		{
			// A missing or non-numeric "step" leaves step at 0, which falls through to the start
			// page.
			step = Integer.parseInt((String)msgParam.get("step"));
		}
		catch (Exception e) { }
		
		String newPageFile;
		
		switch (step)
		{
		case 2:
		{
			newPageFile = m_nameFile;
			break;
		}
		case 3:
		{
			try
			{
				// don't show 'level' step if it is absent in xml
				m_session.getCourse().getDataManager().getFile(m_levelFile).close();
				newPageFile = m_levelFile;
			}
			catch(Exception e) {
				newPageFile = m_nameFile;
			}
			break;
		}
		case 4:
		{
			if (m_plan.getType() == Plan.T_CUSTOM)
				newPageFile = m_customFile;
			else if (m_plan.getType() == Plan.T_WEAKAREAS) {
				// alert the user that the test result will be lost
				return m_planning.sendAlert("RESULT_LOST");
			}
			else
				newPageFile = m_typeFile;
			break;
		}
		case 5:
		{
			newPageFile = m_timingFile;
			break;
		}
		case 6:
		{
			// Going back from the finish page skips the time page when timing is off, which
			// mirrors the forward route in timingProcessing.
			if (m_plan.isTiming() == true)
				newPageFile = m_timeFile;
			else
				newPageFile = m_timingFile;
			break;
		}
		default:
			newPageFile = m_startFile;
		}
		
		// Return to the new page.
		return this.gotoPage(msgParam, newPageFile);
	}
	
	/** This moves from the start page to the name page. */
	protected Object startProcessing(Hashtable msgParam)
	{
		return this.gotoPage(msgParam, m_nameFile);
	}
	
	/** This stores the plan name. */
	protected Object nameProcessing(Hashtable msgParam)
	{
		m_plan.setName((String)msgParam.get("PlanName"));

		// don't show 'level' step if it is absent in xml
		iDataManager idm = m_session.getCourse().getDataManager();
		
		try {
			// The same existence test decides the forward route: name to level when the level page
			// exists, otherwise straight from name to type.
			idm.getFile(m_levelFile).close();
			// if succeeded, then file exists
			return gotoPage(msgParam, m_levelFile);
		} catch(Exception e) {
			// if failed, then level page is absent
			return gotoPage(msgParam, m_typeFile);
		}
	}
	
	/** This stores the level. */
	protected Object levelProcessing(Hashtable msgParam)
	{
		// level
		try
		{
			String level = (String)msgParam.get("Level");
			// Level and exam board are parsed on their own, so a bad value for one is logged and
			// skipped without blocking the other or the move to the type page.
			m_plan.setLevel(Integer.parseInt(level));
		}
		catch (Exception e)
		{
			Log.println("WARNING!!! Wizard::levelProcessing() invalid level");
		}
		
		// examboard
		try
		{
			String examboard = (String)msgParam.get("ExamBoard");
			m_plan.setExamboard(Integer.parseInt(examboard));
		}
		catch (Exception e)
		{
			Log.println("WARNING!!! Wizard::levelProcessing() invalid examboard");
		}
		
		return gotoPage(msgParam, m_typeFile);
	}
	
	/** This processes the incoming message from the plan type page. */
	protected Object typeProcessing(Hashtable msgParam)
	{
		String type = "";
		
		try
		{
			// The cast cannot fail for a String value, but a missing "StudyPlan" key gives null,
			// and then equalsIgnoreCase below throws a NullPointerException.
			type = (String)msgParam.get("StudyPlan");
		}
		catch (Exception e)
		{
			Log.println("WARNING! planning.WizardStep3::processMessage() - plan type not defined. Exception=" + e.getMessage());
		}
		
		// The content set is refreshed before the type is chosen, so each branch starts from the
		// current course content.
		m_plan.updateContentSet();
		
		// Check the plan and return the correct GOTO message.
		if (type.equalsIgnoreCase("WeakAreas"))
		{
			m_plan.m_type = Plan.T_WEAKAREAS;
			// Weak-areas plans start the preliminary test instead of changing page. The wizard
			// picks up again in endPreliminaryTest, which goes to the timing page.
			msgParam.put(MessagesID.PRM_TEST_ENTRY, new Integer(7));
			return m_session.sendMessage(3011, msgParam);
		}
		else if (type.equalsIgnoreCase("Custom"))
		{
			m_plan.m_type = Plan.T_CUSTOM;
			return this.gotoPage(msgParam, m_customFile);
		}
		else
		{
			// Any value other than "WeakAreas" or "Custom" is treated as a sequential plan.
			m_plan.m_type = Plan.T_SEQUENTIAL;
			return this.gotoPage(msgParam, m_timingFile);
		}
	}
	
	/** This processes the incoming message from the timing page. */
	protected Object timingProcessing(Hashtable msgParam)
	{
		String timing = "";
		
		try
		{
			timing = (String)msgParam.get("Timing");
		}
		catch (Exception e)
		{
			Log.println("WARNING! Wizard::timingProcessing() - timing not defined. Exception=" + e.getMessage());
		}
		
		// Only "No", in any case, turns timing off. Any other value, including an empty one, turns
		// it on, while a missing key gives null and throws below.
		if (timing.equalsIgnoreCase("No"))
		{
			m_plan.setTiming(false);
			return this.gotoPage(msgParam, m_finishFile);
		}
		else
		{
			m_plan.setTiming(true);
			// The locale is set and the section array rebuilt before the time page is shown, so
			// that page reflects the session locale and the current sections.
			m_plan.getCalendar().setLocale(m_session.getLocale());
			m_plan.updateSectionArray();
			return this.gotoPage(msgParam, m_timeFile);
		}
	}
	
	/**
	 * Check hours per day field. If it is greater then:
	 * 24 -> return an alert to resubmit other value.
	 * 4  -> return an alert to admit obtained value or resubmit other one.
	 * otherwise -> continue to FinishPage
	 */
	protected Object timeProcessing(Hashtable msgParam)
	{
		if(m_plan.getCalendar() != null) {
			// Integer division happens here when both fields are integral, so any fraction of an
			// hour is dropped before the comparison. If m_workDays is zero, integer fields throw
			// ArithmeticException, while floating fields give infinity and trigger the
			// greater-than-24 alert.
			double hoursPerDay = m_plan.getCalendar().m_courseTime / m_plan.getCalendar().m_workDays;
			
			// The 24 check comes before the 4 check, so a value over 24 gets only the hard alert
			// and never the softer one.
			if(hoursPerDay > 24) return m_planning.sendAlert("HOUR_PER_DAY_GREATER_24");
			if(hoursPerDay > 4) return m_planning.sendAlert("HOUR_PER_DAY_GREATER_4");
		}
		
		return this.gotoPage(msgParam, m_finishFile);
	}
	
	/** This goes to the calendar page. */
	protected Object gotoCalendar(Hashtable msgParam)
	{
		// Make a copy of the original calendar.
		m_tmpCalendar = (RevisionCalendar)m_plan.getCalendar().clone();
		
		// Change the page.
		return this.gotoPage(msgParam, m_calendarFile);
	}
	
	/** This handles any cancelled calendar instances. */
	protected Object cancelCalendar(Hashtable msgParam)
	{
		// Restore the original calendar.
		if (m_tmpCalendar != null)
			m_plan.setCalendar(m_tmpCalendar);
		
		return this.gotoPage(msgParam, m_timeFile);
	}
	
	/** This handles the incoming message from the custom plan page. */
	protected Object customProcessing(Hashtable msgParam)
	{
		String idList = (String)msgParam.get("sections");
		
		// Set the id list in the plan.
		if (m_plan.setSectionList(idList) == false)
			return m_planning.sendAlert("NO_TOPICS_IN_CUSTOM_PLAN");
		else
			return this.gotoPage(msgParam, m_timingFile);
	}
	
	/** This handles the end of the preliminary test. */
	protected Object endPreliminaryTest(Hashtable msgParam)
	{
		Hashtable tmpTbl = (Hashtable)msgParam.get(MessagesID.PRM_PAGES_WEAK);
		
		if (tmpTbl != null)
			m_plan.setContentSet((Hashtable)tmpTbl.clone());
		
		return this.gotoPage(msgParam, m_timingFile);
	}
	
	/** This generates the HTML code for the custom plan page. */
	protected Object buildCustomPage(Hashtable msgParam)
	{
		String buff = "";
		
		try
		{
			// Build a page for each item.
			Hashtable sectionList = m_plan.getSectionList();
			// The three vectors are read in parallel by index. If they differ in length or any is
			// missing, the exception ends the loop and a partial page is returned.
			Vector names = (Vector)sectionList.get("names");
			Vector ids = (Vector)sectionList.get("ids");
			Vector checks = (Vector)sectionList.get("check");
			
			for (int i = 0; i < names.size(); ++i)
			{
				// The string is built by repeated concatenation, so each item copies everything
				// built so far.
				buff += this.buildOneItem((String)names.elementAt(i), (Integer)ids.elementAt(i), (String)checks.elementAt(i));
			}
		}
		catch (Exception e)
		{
			Log.println("WARNING! Wizard.buildCustomPage() - Exception=" + e.getMessage());
		}
		
		return buff;
	}
	
	/**
	 * This generates the HTML code for one section.
	 * @param name The name of the custom section.
	 * @param id The id of the section.
	 * @param isChecked The checkbox attribute text put in when this section has been chosen by the user.
	 */
	private String buildOneItem(String name, Integer id, String isChecked)
	{
		m_session.getCourse().getName();
		m_session.getUserProfile().getNick();
		String handlerPath = (String)m_session.sendMessage(11, null);
		
		// The id appears both in the checkbox name as "s<id>" and as its value. The invertCheck
		// link must use the same "s" prefix to toggle the right box.
		String stringId = id.toString();
		
		String result = "<TABLE CELLPADDING='0' CELLSPACING='0' BORDER='0' WIDTH='560'>" +
		"<TR><TD ALIGN='LEFT' HEIGHT='9' COLSPAN='2'>" +
		"<img src='"+ handlerPath +"?sid=global&msg=300" +
		"&file=media/graphics/pixel.gif' width='1' height='9' border='0'>" +
		"</TD></TR><TR><TD ALIGN='LEFT' VALIGN='TOP' WIDTH='10'>" +
		"<INPUT TYPE='CHECKBOX'  NAME='s"+ stringId +"' "+ isChecked +
		" VALUE='"+ stringId +"'></TD>" +
		"<TD ALIGN='LEFT' VALIGN='TOP' CLASS='summary'><a HREF='javascript:invertCheck(\"s"+ stringId +"\");' CLASS='linkez'>"+
		"<span CLASS='summary'>"+ name +"</span></a></TD>"+
		"</TR><TR>" +
		"<TD COLSPAN='2' CLASS='bgcolor3' height='1'>" +
		"<img src='"+ handlerPath +"?sid=global&msg=300&file=media/graphics/pixel.gif' width='1' height='1' border='0'>" +
		"</TD></TR></TABLE>";
		
		return result;
	}
}
