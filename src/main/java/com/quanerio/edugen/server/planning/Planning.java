/*
 * Runs revision planning for one session: it answers numbered session messages either itself or
 * through small inner handler objects registered in connectToSession. It keeps three pieces of
 * state that the handlers share: the stored plan (m_plan), a Wizard that exists only while a plan
 * is being created or changed, and a table of tests marked done. While a wizard exists, most
 * handlers read the wizard's plan instead of m_plan. When the wizard finishes, its plan becomes
 * m_plan, its folder is built into the content tree, and it is saved to course data and the user
 * profile. Replies are returned as objects or strings, or written as binary data to the request's
 * connection.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.DataWrapper;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iCourseStaticDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.util.StringUtil;

import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 *
 * The main component of Revision Planning
 *
 */

public class Planning extends Component implements MessagesID, iMessageHandler
{
	/** current revision plan
	 */
	protected Plan m_plan = null;
	/**
	 * The wizard - temporary object, is used only during creating revision plan
	 */
	protected Wizard m_wizard = null;

	/**
	 * Reference to content, some common methods are called from it
	 */
	protected iContent m_Content = null;

	/** The table of tests passed by user (contains test IDs)
	 */
	protected Hashtable m_doneTable = null;

	/** It is used to decide whether revision plan rebuilding needs.
	 */
	boolean m_monday = false;

	/** If set, dates are shown as month/day/year, otherwise as day/month/year.
	 */
	boolean m_americanDate = false;

	/**
	 * Path of the plan main page, read in initialize with the default "media/planning/plan.htm";
	 * it stays null if initialize returns early.
	 */
	protected String mPlanPage;

	 /**
	  * Registers a handler for each message ID. Handlers that share an instance, such as
	  * GetPlanInfo and SetDates, tell their messages apart by the message number they receive.
	  */
	 public void connectToSession(iSession session)
	 {
	 	super.connectToSession(session);
		//come here for change current plan
		session.subscribeToMessage(5555, new ChangeCurrentPlan());
		//come here for return the main page of revision plan interface
		session.subscribeToMessage(5666, this);
		// Messages 6003, 5003 and 5666 are answered by processMessage of this component.
		session.subscribeToMessage(6003, this);
		session.subscribeToMessage(5003, this);
		//come here for move items between folders of plan
		session.subscribeToMessage(2019, new MoveItems());
		//come here for return reference to plan
		session.subscribeToMessage(5999, new GetPlan());
		//Common functions from above part, which is working with plan, including name of plan, type of plan,
		//level, exam board, time-to-learn, exam date and so on
		GetPlanInfo getPlanInfo = new GetPlanInfo();
		session.subscribeToMessage(5014,	getPlanInfo);
		session.subscribeToMessage(5015,	getPlanInfo);
		session.subscribeToMessage(5016,		getPlanInfo);
		session.subscribeToMessage(5017,		getPlanInfo);
		session.subscribeToMessage(5011, 	getPlanInfo);
		session.subscribeToMessage(5019, 	getPlanInfo);
		session.subscribeToMessage(5012, 		getPlanInfo);
		session.subscribeToMessage(5013, 	getPlanInfo);
		session.subscribeToMessage(5018, 	getPlanInfo);
		session.subscribeToMessage(5020, 	getPlanInfo);
		session.subscribeToMessage(5010, 	getPlanInfo);
		//come here for return info for elapsed time in revision test page
		session.subscribeToMessage(5401, new GetPageTime());
		//come here for wizard messages handling
		WizardMessageHandler wizardMessageHandler = new WizardMessageHandler();
		session.subscribeToMessage(5101, wizardMessageHandler);
		session.subscribeToMessage(5102, 	wizardMessageHandler);
		session.subscribeToMessage(5103, 	wizardMessageHandler);
		session.subscribeToMessage(5104, 	wizardMessageHandler);
		session.subscribeToMessage(5105, 	wizardMessageHandler);
		session.subscribeToMessage(5106, 	wizardMessageHandler);
		session.subscribeToMessage(5111, 		wizardMessageHandler);
		session.subscribeToMessage(5112, 		wizardMessageHandler);
		session.subscribeToMessage(5407,   	wizardMessageHandler);
		session.subscribeToMessage(5107, 	wizardMessageHandler);
		session.subscribeToMessage(5108,wizardMessageHandler);
		session.subscribeToMessage(5151,   wizardMessageHandler);
		session.subscribeToMessage(5115,   wizardMessageHandler);
		//come here for getting revision plan content set
		session.subscribeToMessage(5404, new GetPageTable());
		// Two separate GetLevelsExamNames instances are used; they keep no state, so each behaves
		// the same.
		session.subscribeToMessage(5201, new GetLevelsExamNames());
		session.subscribeToMessage(5202,     new GetLevelsExamNames());
		SetDates startDate = new SetDates();
		session.subscribeToMessage(5021, startDate);
		session.subscribeToMessage(5022,      startDate);
		session.subscribeToMessage(5023,        startDate);
		session.subscribeToMessage(5203,         new GetMonths());
		session.subscribeToMessage(5301,     new SetDayworking());
		session.subscribeToMessage(5001, new TestMonday());
		session.subscribeToMessage(5408, new BeginRevisionTest() );
		//come here for rebuilding current plan
		session.subscribeToMessage(5002, new RebuildPlan());
		//get plan alert descriptor
		setAlertDescriptor(session.getCourse().getDataManager().getParameter("planning", "alerts"));
		// Links the plan and done wrapper IDs to their wrapper classes and to this component; a
		// ClassNotFoundException is swallowed, so a missing class just skips the registration.
		try
		{
			m_session.setClassForID(
				DataWrapper.ID_Plan,
				Class.forName("com.quanerio.edugen.server.planning.PlanDataWrapper"),
				this);
			m_session.setClassForID(
				DataWrapper.ID_Done,
				Class.forName("com.quanerio.edugen.server.planning.DoneDataWrapper"),
				this);
		}
		catch (ClassNotFoundException exc)
		{
		}
	 }

	 /**
	  * Finding current plan in storage,check whether it needs rebuilding
	  */

	 public void initialize()
	 {
	 	super.initialize();
	 	//the constructor of planning requires available content
		m_Content = (iContent) sendMessage(2023, new Hashtable());
		if (m_Content == null)
		{
			Log.println("planning::init() FATAL ERROR!!! Can't init Revision planning without content.");
			// Returning here leaves m_doneTable and m_plan null and mPlanPage unset, so later
			// handlers that use them can fail.
			return;
		}
		//try to get doneTable from storage
		iCourseDataManager dataManager = m_session.getCourse().getDataManager();
		m_doneTable = (Hashtable)dataManager.getObjectParameter("doneTable");
		if (m_doneTable == null )
		{
			//create doneTable
			m_doneTable = new Hashtable();
			// A new empty table is saved wrapped right away, so the stored entry and this field
			// refer to the same Hashtable.
			dataManager.setParameter("doneTable", new DoneDataWrapper(m_doneTable));
		}
		mPlanPage = dataManager.getParameter("planning", "page_plan", "media/planning/plan.htm");
		//try to get plan from storage
		m_plan = (Plan)dataManager.getObjectParameter("plan");
		if( m_plan != null)
		{
			iCourseStaticDataManager sDataManager = m_session.getCourse().getStaticDataManager();
			PlanningCourseData planningCourseData =
				(PlanningCourseData)sDataManager.getParameter("PlanningCourseData");
			// Course data is created once and cached in the static data manager under
			// "PlanningCourseData"; the class name comes from the "planning/course_data_class"
			// parameter. If creation fails, the exception is logged and null is still passed to
			// m_plan.init below.
			if (planningCourseData == null)
			{
				try
				{
					planningCourseData = (PlanningCourseData)Class.forName(
							dataManager.getParameter("planning", "course_data_class",
							"com.quanerio.edugen.server.planning.PlanningCourseData")
					).newInstance();
					planningCourseData.init(m_session);
					sDataManager.setParameter("PlanningCourseData", planningCourseData);
				}
				catch(Exception exc)
				{
					Log.printStackTrace(exc);
				}
			}

			m_plan.init(planningCourseData, m_Content.getFullContentFolder(), m_doneTable);
			// The loaded plan's content set is sent out as message 5409 before checking whether a
			// rebuild is due.
			sendMessage(5409, m_plan.getContentSet());
			m_monday = m_plan.testMonday();
			// When a rebuild is due, the old folder is not restored and the plan is not saved
			// again; the rebuild comes later, through TestMonday and RebuildPlan.
			if (m_monday == false)//don't load any revision plan if it must be rebuild
			{
				m_Content.setRevisionPlanFolder(m_plan.restorePlanFolder());
				m_session.getCourse().getDataManager().setParameter("plan", new PlanDataWrapper(m_plan));
			}

		}
		String dateFormat = dataManager.getParameter("behavior", "Date_Format", "");
		// Only the value "USA", in any letter case, switches dates to month-first; any other value
		// keeps day-first.
		if( dateFormat.equalsIgnoreCase("USA") ) m_americanDate = true;
	 }

	public Object processMessage(int message, Hashtable args)
	{
		// 6003 and 5003 show the plan page, and 5666 deletes the plan; any other message yields
		// null.
		switch (message)
		{
			case 6003:
				return showPlanPage(args);
			case 5003:
				return showPlanPage2(args);
			case 5666: return deletePlan(args);
		}
		return null;
	}

	/**
	 * Removes the plan folder from the content tree, stores a wrapper around null as the plan, and
	 * blanks the profile keys. Each key is prefixed with the course name: for a course named
	 * "Maths", the level key is "Maths.level".
	 */
	public Object deletePlan(Hashtable args)
	{
		m_Content.deleteRevisionPlanFolder();
		m_plan = null;
		m_session.getCourse().getDataManager().setParameter("plan", new PlanDataWrapper(m_plan));
		String sPref = m_session.getCourse().getName();
		m_session.getUserProfile().setParameter(sPref + ".revision_plan", "");
		m_session.getUserProfile().setParameter(sPref + ".level", "");
		m_session.getUserProfile().setParameter(sPref +  ".exam_board", "");
		m_session.getUserProfile().setParameter(sPref +  ".hours_to_learn", "");
		m_session.getUserProfile().setParameter(sPref +  ".exam_date", "");
		return sendAlert("PLAN_DELETED");
	}


	/**
	 * Get the html file with the main page of revision planning. If such does not exist, then start the wizard.
	 */

	public Object showPlanPage(Hashtable args)
	{
		// Without a plan, the wizard starts whatever createWizard returns; showPlanPage2 instead
		// checks that result.
		if(m_plan == null)
		{
			createWizard();
			return  m_wizard.start(args);
		}
		args.put("file", mPlanPage);
		return sendMessage(7007, args);
	}


	public Object showPlanPage2(Hashtable args)
	{
		if (m_plan == null)
		{
			// If the wizard cannot be initialised, the content frameset file named by the
			// "navigation/ContentFrameset" parameter is served through message 7014 instead.
			if (createWizard())
				return  m_wizard.start(args);
			else
			{
				args.put("file", m_session.getCourse().getDataManager().getParameter("navigation","ContentFrameset"));
				return sendMessage(7014, args);
			}
		}
		args.put("file", mPlanPage);
		return sendMessage(7007, args);
	}

	/** Initialize wizard with revision plan and DONE table
	 */
	protected boolean createWizard()
	{
		// Replaces any existing wizard. The current plan (possibly null) and the done table are
		// passed in, and the boolean result of Wizard.init is returned.
		m_wizard = new Wizard();
		return m_wizard.init(m_session, m_plan, m_doneTable, this);
	}


	protected Object wizardCancel(Hashtable args)
	{
		// A "Calendar" argument cancels only the wizard's calendar step and keeps the wizard
		// alive.
		if (args.containsKey("Calendar"))
			return m_wizard.cancelCalendar(args);
		else
		{
			try
			{
				// If the wizard's plan is the weak-areas type, message 3022 is sent first. Any
				// exception here, such as a null plan, is ignored so that the wizard is still
				// dropped.
				if (m_wizard.getPlan().getType() == Plan.T_WEAKAREAS)
				{
					sendMessage(3022, null);
				}
			}
			catch(Exception exc)
			{

			}

			// m_plan is left unchanged, so cancelling keeps the previous plan.
			m_wizard = null;
			return sendMessage(2044, args);
		}
	}

	protected Object wizardFinish(Hashtable args)
	{
		// finish() runs before getPlan() so the wizard's final state is the one taken as the plan.
		m_wizard.finish();
		//take the wizard's plan as the new plan
		m_plan = m_wizard.getPlan();
		// The wizard is cleared before messages 5011 to 5015 are sent, so GetPlanInfo reads the
		// new m_plan rather than the wizard's plan.
		m_wizard = null;
		m_Content.setRevisionPlanFolder(m_plan.buildPlanFolder());
		m_session.getCourse().getDataManager().setParameter("plan", new PlanDataWrapper(m_plan));
		sendMessage(5403, m_plan.getContentSet());
		String sPref = m_session.getCourse().getName();
		m_session.getUserProfile().setParameter(sPref + ".revision_plan", sendMessage(5011, null));
		m_session.getUserProfile().setParameter(sPref + ".level", sendMessage(5012, null));
		m_session.getUserProfile().setParameter(sPref + ".exam_board", sendMessage(5013, null));
		m_session.getUserProfile().setParameter(sPref + ".exam_date", sendMessage(5015, null));
		String sTime = "";
		try
		{
			// The cast truncates the hours, so a course time of 37.8 is stored as "37". If the
			// calendar lookup throws, an empty string is stored.
			sTime = Integer.toString((int)m_plan.getCalendar().m_courseTime);
		}
		catch(Exception exc){}
		m_session.getUserProfile().setParameter(sPref + ".hours_to_learn", sTime);

		return sendMessage(2044, args);

	}

	/**
	 * Builds HTML option tags from the wizard plan's level list (5201) or exam-board list (5202),
	 * marking the current choice as selected. Without a wizard it returns an empty string.
	 */
	class GetLevelsExamNames implements iMessageHandler{
		public Object processMessage(int message, Hashtable args)
		{
			String result = "";
			if( m_wizard == null)
				return result;
			String sValue = "";
			int nSelected = 0;
			Vector v = new Vector();

			switch(message)
			{
				case 5201:
				{
					v = m_wizard.getPlan().getCourseData().getLevelsList();
					nSelected = m_wizard.getPlan().getLevel();
				}
				break;

				case 5202:
				{
					v = m_wizard.getPlan().getCourseData().getExamboardsList();
					// The exam board index is shifted by one before being matched to a list
					// position: a stored value of -1 selects the first entry, and 2 selects the
					// fourth.
					nSelected = m_wizard.getPlan().getExamboard() + 1;
				}
				break;
			}
			for(int i = 0; i < v.size(); i++ )
			{
				if( i == nSelected )
					result += "<option selected>" + v.elementAt(i) + "</option>";
				else
					result += "<option>" + v.elementAt(i) + "</option>";
			}
			return result;

		}
	}

	/**
	 * Toggles one calendar day, given by its index in "day", between one working hour and none. It
	 * replies with one byte telling whether that day is now a working day.
	 */
	class SetDayworking implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {

			if( m_wizard.getPlan() == null) return null;
			RevisionCalendar cal = m_wizard.getPlan().getCalendar();
			if( cal == null) return null;
			try
			{
				String sWork = (String) args.get("work");
				int nDay = Integer.parseInt((String) args.get("day"));
				int nOut = 0;
				// Only the exact text "1" (case-insensitive) for "work" marks the day as working;
				// anything else asks to clear it.
				if( sWork.equalsIgnoreCase("1")) nOut = 1;

				if( nOut == 1)
				{
					((Day)cal.m_days.elementAt(nDay)).m_workHours = 1.;
					cal.recalculation();
				}
				else //See if the last day=1
				{
					// The last remaining working day cannot be cleared: the calendar is left alone
					// and 1 is sent back, so the client sees the day still working.
					if( nOut == 0 && cal.m_workDays == 1)
						nOut = 1;
					else
					{
						((Day)cal.m_days.elementAt(nDay)).m_workHours = 0.;
						cal.recalculation();
					}
				}
				iConnection conn = (iConnection) args.get("connection");
				conn.writeHttpHeaderForFile("application/x-edugen");
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				if( nOut == 1) out.writeByte(1);
				else out.writeByte(0);
				out.flush();

			}
			catch(Exception exc)
			{
				// If an exception is thrown before the reply byte is written, no reply is sent at
				// all.
				Log.println("ERROR!!! planning.SetDates::processMessage() : " + exc.getMessage());
				return null;
			}

			return null;
		}
	}
	/**
	 * Streams the wizard plan's whole calendar to the client through RevisionCalendar.save.
	 */
	class GetMonths implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {

			if( m_wizard.getPlan() == null || m_wizard.getPlan().getCalendar() == null) return null;
			try
			{
				iConnection conn = (iConnection) args.get("connection");
				conn.writeHttpHeaderForFile("application/x-edugen");
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				m_wizard.getPlan().getCalendar().save(out);
				out.flush();
			}
			catch(Exception exc)
			{
				Log.println("ERROR!!! planning.SetDates::processMessage() : " + exc.getMessage());
				return null;
			}

			return null;
		}
	}
	/**
	 * Sets the start (5022) or end (5023) date of the wizard plan's calendar, then replies. 5021
	 * changes no date and only reports whether a stored plan exists.
	 */
	class SetDates implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {

			try
			{
				String sYear = (String) args.get("year");
				String sMonth = (String) args.get("month");
				String sDay = (String) args.get("day");
				// The month is passed to GregorianCalendar unchanged, and that class counts months
				// from zero, so the client must send 0 for January. Missing or bad numbers throw
				// into the empty catch below, and the reply is still written.
				GregorianCalendar cal = new GregorianCalendar(Integer.parseInt(sYear), Integer.parseInt(sMonth), Integer.parseInt(sDay));
				switch(message)
				{
					case 5022:
					{
						m_wizard.getPlan().getCalendar().setStartDate(cal);
					}
					break;
					case 5023:
					{
						m_wizard.getPlan().getCalendar().setEndDate(cal);
					}
					break;
				}
			}
			catch(Exception exc){}
			try
			{
				iConnection conn = (iConnection) args.get("connection");
				conn.writeHttpHeaderForFile("application/x-edugen");
				DataOutputStream out = new DataOutputStream(conn.getOutputStream());
				RevisionCalendar cal = m_wizard.getPlan().getCalendar();
				switch(message)
				{
					case 5021:
					{
						// Writes 1 when no stored plan exists yet, otherwise 0.
						if( m_plan == null) out.writeByte(1);
						else out.writeByte(0);
					}
					break;
					default:
					{
						// Reply layout: three doubles (full course time, hours per week, hours per
						// working day), then start year, month and day, then end year, month and
						// day, with months counted from zero.
						out.writeDouble(cal.m_fullCourseTime);
						// If m_totalDays is an int, (days + 6) / 7 rounds the week count up: 10
						// days gives 16 / 7 = 2 weeks, so 20 hours of course time becomes 10 per
						// week.
						out.writeDouble(cal.m_courseTime/((cal.m_totalDays + 6)/7));
						out.writeDouble(cal.m_courseTime/cal.m_workDays);
						out.writeInt(cal.getStartDate().get(GregorianCalendar.YEAR));
						out.writeInt(cal.getStartDate().get(GregorianCalendar.MONTH));
						out.writeInt(cal.getStartDate().get(GregorianCalendar.DAY_OF_MONTH));
						out.writeInt(cal.getEndDate().get(GregorianCalendar.YEAR));
						out.writeInt(cal.getEndDate().get(GregorianCalendar.MONTH));
						out.writeInt(cal.getEndDate().get(GregorianCalendar.DAY_OF_MONTH));
					}
				}
				out.flush();
			}
			catch(Exception exc)
			{
				Log.println("ERROR!!! planning.SetDates::processMessage() : " + exc.getMessage());
				return null;
			}

			return null;
		}
	}
	//Returns content set of revision plan
	class GetPageTable implements iMessageHandler{
		/**
		 * While the wizard is active, its plan's content set is recomputed before it is returned;
		 * otherwise the stored plan's set is returned as is, or null if there is no plan.
		 */
		public Object processMessage(int message, Hashtable args) {
			if( m_wizard != null )
			{
				m_wizard.getPlan().updateContentSet();
				return m_wizard.getPlan().getContentSet();
			}
			else if( m_plan == null )
				return null;
			return m_plan.getContentSet();
		}
	}
	class BeginRevisionTest implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {
			// Marks the test entry with the value 8 and forwards the request to message 3011.
			args.put(PRM_TEST_ENTRY, new Integer(8));
			return sendMessage(3011, args);
		}
	}

	//Returns Elapsed time
	class GetPageTime implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {
			// Always answers with an empty string.
			return "";
		}
	}

	//wizard handler for different messages
	class WizardMessageHandler implements iMessageHandler{
		/**
		 * Routes 5111 to cancel, 5151 to finish, and every other wizard message to the wizard
		 * itself.
		 */
		public Object processMessage(int message, Hashtable args) {
			if (m_wizard != null)
			{
				if (message == 5111)
				{
					return wizardCancel(args);
				}
				else if (message == 5151)
				{
					return wizardFinish(args);
				}
				else return m_wizard.messageHandler(message, args);
			}

			// With no wizard active, any wizard message just serves the plan page through message
			// 7014.
			args.put("file", mPlanPage);
			args.put(PRM_GETFILE_MSG, new Integer(300));
			return sendMessage(7014, args);
		}
	}

	/**
	 * Rebuilds the stored plan's folder and saves the plan. It then picks an alert by comparing
	 * the plan's m_lastHPD before and after the rebuild, using a 5% tolerance band.
	 */
	class RebuildPlan implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {
			if( m_plan != null)
			{
				double m_PrevHPD = m_plan.m_lastHPD;
				m_Content.setRevisionPlanFolder(m_plan.buildPlanFolder());
				m_session.getCourse().getDataManager().setParameter("plan", new PlanDataWrapper(m_plan));
				// The rebuild is done, so TestMonday will not start another one in this session.
				m_monday = false;
				// When the calendar reports that time is over, the new exam date is written to the
				// profile and only the TIME_IS_OVER alert is returned.
				if( m_plan.getCalendar().m_timeIsOver == true)
				{
					String sPref = m_session.getCourse().getName();
					m_session.getUserProfile().setParameter(sPref + ".exam_date", sendMessage(5015, null));
					return sendAlert("TIME_IS_OVER");
				}

				// Worked example with a previous value of 2.0: 2.2 is above 2.1 and gives
				// PLAN_REBUILD; 1.9 × 1.05 = 1.995 is below 2.0 and gives EXCEEDING_PLAN; 2.05
				// falls inside the band and gives PLAN_PRECISELY.
				if( m_plan.m_lastHPD > m_PrevHPD*1.05 )//It is an extensive way of `if (HPD increases)`
					return sendAlert("PLAN_REBUILD");
				else if( m_plan.m_lastHPD*1.05 < m_PrevHPD )//It is an extensive way of `if (HPD decreases)`
					return sendAlert("EXCEEDING_PLAN");
				else
					return sendAlert("PLAN_PRECISELY");
			}
			args.put("file", mPlanPage);
			args.put(PRM_GETFILE_MSG, new Integer(300));
			return sendMessage(7014, args);
		}
	}

	class TestMonday implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {
			// When a rebuild is due and no tests are marked done, the plan is rebuilt at once
			// through message 5002; otherwise the user is asked to adjust with the TEST_TO_ADJUST
			// alert. When no rebuild is due it returns null.
			if( m_monday == true )
			{
				Log.println("Monday - rebuild plan");
				if(m_doneTable.isEmpty() == true)
					return sendMessage(5002, args);
				else
					return sendAlert("TEST_TO_ADJUST");
			}
			return null;
		}
	}
	class  ChangeCurrentPlan implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {
			// A fresh wizard is always created here, even when one already exists.
			createWizard();
			int step = 0;
			try{
				// A missing or non-numeric "step" is logged and leaves the step at 0.
				step = Integer.parseInt((String)args.get("step"));
			}
			catch(Exception exc){
				Log.println("WARNING! planning.ChangeCurrentPlan::processMessage() - Bad message parameter. Exception = " + exc.getMessage());
			}
			//if there is not plan go to start
			if (m_plan == null) step = 0;
			return m_wizard.gotoStep(args, step);
		}
	}
	/**
	 * Answers one plan field as a string, taken from the wizard's plan if a wizard exists, or else
	 * from the stored plan. It returns an empty string when there is no plan.
	 */
	class GetPlanInfo implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {
			String sValue = "";
			Plan plan = null;

			if( m_wizard != null) plan = m_wizard.getPlan();
			else plan = m_plan;

			if( plan == null) return sValue;
			try
			{
				switch(message)
				{
					case 5012:
					{
						sValue = plan.getLevelName();
					}
					break;
					case 5013:
					{
						sValue = plan.getExamboardName();
					}
					break;
					case 5014:
					{
						// The start date comes from the first calendar day. m_monthOfYear is shown
						// plus one, in day/month/year order, or month/day/year when m_americanDate
						// is set.
						Day day = (Day)plan.getCalendar().m_days.firstElement();
						if( m_americanDate )
							sValue = Integer.toString(day.m_monthOfYear + 1) + "/" + Integer.toString(day.m_dayOfMonth) + "/" + Integer.toString(day.m_year);
						else
							sValue = Integer.toString(day.m_dayOfMonth) + "/" + Integer.toString(day.m_monthOfYear + 1) + "/" + Integer.toString(day.m_year);
					}
					break;
					case 5015:
					{
						// The end date comes from the last calendar day. An empty day list throws
						// into the catch below, and an empty string is returned.
						Day day = (Day)plan.getCalendar().m_days.lastElement();
						if( m_americanDate )
							sValue = Integer.toString(day.m_monthOfYear + 1) + "/" + Integer.toString(day.m_dayOfMonth) + "/" + Integer.toString(day.m_year);
						else
							sValue = Integer.toString(day.m_dayOfMonth) + "/" + Integer.toString(day.m_monthOfYear + 1) + "/" + Integer.toString(day.m_year);
					}
					break;
					case 5016:
					{
						// Hours per week use the same rounded-up week count as SetDates, formatted
						// to two decimals.
						sValue = StringUtil.formatDouble(plan.getCalendar().m_courseTime/((plan.getCalendar().m_totalDays + 6)/7), 2);
					}
					break;
					case 5017:
					{
						sValue = StringUtil.formatDouble(plan.getCalendar().m_courseTime/plan.getCalendar().m_workDays, 2);
					}
					break;
					case 5010:
					{
						sValue = plan.getName();
					}
					break;
					case 5011:
					{
						sValue = plan.getTypeName();
					}
					break;
					case 5018:
					{
						sValue = plan.getTimingName();
					}
					break;
					case 5020:
					{
						sValue = "Yes";
						if( plan.isTiming() == false )
							sValue = "No";
					}
					break;
					case 5019:
					{
						sValue = "Sequential";
						if( plan.m_type == Plan.T_WEAKAREAS ) sValue = "WeakAreas";
						else if( plan.m_type == Plan.T_CUSTOM ) sValue = "Custom";
					}
					break;
					default:
						// Unexpected message numbers yield "***" and a logged warning.
						sValue = "***";
						Log.println("WARNING! planning.GetPlanInfo::processMessage - unknown message =" + Integer.toString(message));
						break;
				}
			}

		 	catch(Exception exc){
				Log.println("WARNING! planning.GetPlanInfo::processMessage() - Message = " + Integer.toString(message) + ", Exception=" + exc.getMessage());
			}
			return sValue;
		}
	}

	class MoveItems implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {
			// Each argument holding an Integer or Boolean is a request to move the item whose ID
			// is its key. A positive Integer or true moves the item to done, and a negative
			// Integer or false moves it back. Zero and values of other types are ignored.
			Enumeration keys = args.keys();
			while (keys.hasMoreElements()){
				Object key = keys.nextElement();
				Object arg = args.get(key);
				if (arg instanceof Integer){
					Integer number = (Integer)args.get(key);
					if (number.intValue() > 0) {
						moveItemToDone(key);
					}
					else {
						if (number.intValue() < 0)
							moveItemFromDone(key);
					}
				}
				else {
					if (arg instanceof Boolean){
						boolean doMove = ((Boolean)arg).booleanValue();

						if (doMove) moveItemToDone(key);
						else moveItemFromDone(key);
					}
				}
			}
			// After the moves, the plan and this-week folders are opened and the done and
			// this-week folders are sorted. Then the content tree is refreshed, with any exception
			// ignored.
			try
			{
				if( m_plan != null)
				{
					m_plan.m_planFolder.setOpen(true);
					m_plan.m_thisWeekFolder.setOpen(true);
					TreeItem.sort(m_plan.m_doneFolder);
					TreeItem.sort(m_plan.m_thisWeekFolder);
				}
				m_Content.updateTree();
			}
			catch (Exception exc){}

			// The done table is saved after every call, even when no item moved.
			m_session.getCourse().getDataManager().setParameter("doneTable", new DoneDataWrapper(m_doneTable));
			return null;
		}
		/**
		 * Moves an item from the plan folder to the done folder. The ID is recorded in the done
		 * table even if the move fails or the ID is a Long and no move is tried.
		 */
		private void moveItemToDone(Object id){
			try{
				ContentItem test = null;
				if( id instanceof Long)
				{
					System.out.println("Invalid type id:Long");
				}
				else
					moveItem(m_plan.m_planFolder, m_plan.m_doneFolder, id);
			}
			catch(Exception exc){
				Log.println("WARNING! planning.MoveItems::moveItemToDone() - item not found, Exception=" + exc.getMessage());
			}
			if( m_doneTable != null ) m_doneTable.put(id, new Integer(0));
		}
		/**
		 * Returns an item from the done folder to the this-week folder, not the plan folder. The
		 * ID is removed from the done table whether or not the move succeeds.
		 */
		private void moveItemFromDone(Object id){
			try{

				ContentItem test = null;
				if(  id instanceof Long)
				{
					System.out.println("Invalid type id:Long");
				}
				else
				{
					moveItem(m_plan.m_doneFolder, m_plan.m_thisWeekFolder, id);
				}
			}
			catch(Exception exc){
				Log.println("WARNING! planning.MoveItems::moveItemFromDone() - item not found, Exception=" + exc.getMessage());
			}
			if( m_doneTable != null )
				m_doneTable.remove(id);
		}
		/**
		 * Returns true without changes if the item is already in the target. It returns false if
		 * the item is not found in the source; otherwise it closes the item, detaches it and
		 * inserts it at the front of the target.
		 */
		private boolean moveItem(ContentItem src, ContentItem target, Object id)
		{
			ContentItem result = null;
			result = m_Content.findItemByID(target, id);
			if( result != null ) return true;
			result = m_Content.findItemByID(src, id);
			if( result == null) return false;
			result.setOpen(false);
			((ContentItem)result.getParent()).removeElement(result);
			result.setLinkToParent(target);
			target.insertElementAt(result, 0);
			return true;
		}
	}

	class GetPlan implements iMessageHandler{
		public Object processMessage(int message, Hashtable args) {
			// Returns the stored plan, or null when none exists; any wizard plan is ignored.
			return m_plan;
		}
	}
}
