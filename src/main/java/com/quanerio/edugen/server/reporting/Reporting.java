/*
 * Handles the reporting messages a session sends: it builds test reports and course summaries as
 * XML, turns them into HTML through XSL stylesheets and the session's content generator, and keeps
 * the latest result in m_HTMLString, which the 9072 handler returns. createReport sets the shared
 * current-report state (m_currentReport, m_reportID, m_testKind), which the click, customize and
 * show-last handlers later read. Every stored report lives in m_reports, which is saved under the
 * "reports" data parameter. Per-folder display counts live in m_reportsFolders, saved under
 * "report_folders", and updateUI uses them to build the report tree. connectToSession must run
 * before initialize, because initialize reads m_session.
 */
package com.quanerio.edugen.server.reporting;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.PageReadInfo;
import com.quanerio.edugen.common.ReportTreeItem;
import com.quanerio.edugen.common.TestKind;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.DataWrapper;
import com.quanerio.edugen.server.kernel.ReportData;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.reporting.selector.QueryDescription;
import com.quanerio.edugen.server.reporting.selector.Selector;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.xml.sax.SAXException;

// Менеджер отчетов
public class Reporting extends Component implements MessagesID {
	// Текущий отчет
	protected Report m_currentReport = null;
	// Отчет о результатах обучения
	private ReportSummary m_summary = new ReportSummary();
	// Текст HTML, описывающий текущий отчет
	private String m_HTMLString = null;
	/**
	 * Set by createReport; t_handleClick and customizeEnd read it for PRM_TEST_KIND and the
	 * content ID, so they need createReport to have run first.
	 */
	private TestKind m_testKind = null;
	/**
	 * Key under which the current report is stored in m_reports; it falls back to "test" when the
	 * message carries no completed ID.
	 */
	private String m_reportID = null;
	/**
	 * Becomes true in initialize when the Date_Format behaviour parameter is "USA" in any letter
	 * case; each newly created report receives it.
	 */
	protected boolean m_americanDate = false;
	/**
	 * Becomes 1 in initialize when the history behaviour parameter is "DATE"; it is passed to
	 * setName for every new report.
	 */
	protected int m_namesFlag = 0;
	// Hashtable всех отчетов (по ID).
	private Hashtable m_reports = new Hashtable();
	// Hashtable шаблонов (по типу)
	private Hashtable m_reportsFormats = new Hashtable();
	// Опции для работы с отчетами
	private Hashtable m_reportsFolders = new Hashtable();

	public static final int OK_ACCEPT = 0;
	public static final int TO_REVISE = 1;
	public static final int TO_DONE = 2;
	// Идентификаторы страниц, выбираемые по номеру в ShowPage
	Vector m_pagesID = new Vector();

	/**
	 * Приватный метод для генерации HTML по XSL
	 */
	private String _createHTML(String xsl, String xml) {
		// Collects the transformation output; the stylesheet goes to the content generator as the
		// string xsl, not as a stream.
		StringWriter stringWriter = new StringWriter();
		try {
			// Используем ContentGenerator
			m_session.getContentGenerator().parseXMLandXSL(
				// входной XML
				new XSLTInputSource(new StringReader(xml)),
				xsl,
				stringWriter,
				null,
				null);
		} catch (Exception ex) {
			System.out.println(ex.toString());
			// On any failure the untransformed input is returned instead of null, so the next
			// stage in createHTML still gets text to work on.
			return xml;
		}
		return stringWriter.toString();
	}

	/**
	 * Обобщающий отчет
	 * @param msg int
	 * @param params Hashtable
	 */
	protected void _createSummaryReport(int msg, Hashtable params) {
		// The summary is rebuilt in place. After message 3016 is sent with the same table,
		// PRM_PAGE_STAT and PRM_PAGES_READ are read back from it, so they must be present by then.
		m_summary.create(m_session, params);
		sendMessage(3016, params);
		PageReadInfo pageReadInfo = (PageReadInfo) params.get(MessagesID.PRM_PAGE_STAT);
		m_summary.setPages(pageReadInfo);
		m_summary.setReports(m_reports);
		// Ссылки на прочитанные страницы с их названиями
		Vector readPagesbyId = (Vector) params.get(MessagesID.PRM_PAGES_READ);
		// Turns each read page's GID into a ReportLink that carries the item name from the course
		// content and the GID's string form.
		Vector readPagesbyName = new Vector();
		for (int i = 0; i < readPagesbyId.size(); i++) {
			String name = m_session.getCourse().getContent().getItemName((GID) readPagesbyId.elementAt(i));
			ReportLink rl = new ReportLink();
			rl.setName(name);
			rl.setPage(readPagesbyId.elementAt(i).toString());
			readPagesbyName.addElement(rl);
		}
		m_summary.setReadPages(readPagesbyName);
	}

	/**
	 * connect to Session
	 * @param theSession
	 */
	public void connectToSession(iSession theSession) {
		// m_session is assigned before any subscription, because every handler registered below
		// reaches the session through this field.
		super.connectToSession(theSession);
		m_session = theSession;
		m_session.subscribeToMessage(9000, new CreateReport());
		m_session.subscribeToMessage(9005, new ShowReport());
		// Показ отчета по ссылке
		m_session.subscribeToMessage(9066, new ShowLink());
		// Показ страницы по ее номеру
		m_session.subscribeToMessage(9067, new ShowPage());
		m_session.subscribeToMessage(4057, new ShowLastReport());

		// One handler instance serves three IDs; createSummaryReport tells them apart by msg.
		PrepareSummaryTestReport PrepareSummaryTestReport = new PrepareSummaryTestReport();
		m_session.subscribeToMessage(9022, PrepareSummaryTestReport);
		m_session.subscribeToMessage(9006, PrepareSummaryTestReport);
		m_session.subscribeToMessage(9007, PrepareSummaryTestReport);

		ButtonClickHandler ButtonClickHandler = new ButtonClickHandler();
		m_session.subscribeToMessage(9023, ButtonClickHandler);
		m_session.subscribeToMessage(9024, ButtonClickHandler);
		m_session.subscribeToMessage(9025, ButtonClickHandler);
		m_session.subscribeToMessage(1500, new SetPreferences());

		GetPreferences GetPreferences = new GetPreferences();
		m_session.subscribeToMessage(9071, GetPreferences);
		m_session.subscribeToMessage(9072, new GetHTML());
		// CustomStage sends 9061 to customizeBegin; 9069 and 9062 both go to customizeEnd.
		m_session.subscribeToMessage(9061, new CustomStage());
		m_session.subscribeToMessage(9069, new CustomStage());
		m_session.subscribeToMessage(9062, new CustomStage());
		m_session.subscribeToMessage(1604, GetPreferences);
		m_session.subscribeToMessage(1605, GetPreferences);
		m_session.subscribeToMessage(1620, GetPreferences);
		m_session.subscribeToMessage(1621, GetPreferences);
		m_session.subscribeToMessage(1622, GetPreferences);
		m_session.subscribeToMessage(1623, GetPreferences);
		m_session.subscribeToMessage(9064, new UpdateCourseParameters());

		// we need to set classes for tracking object unwrapping

		try {
			// Registers the wrapper classes that unwrap the saved reports and folder preferences
			// for their data IDs, with this component as owner; a missing class is only logged.
			m_session.setClassForID(
				DataWrapper.ID_Reporting,
				Class.forName("com.quanerio.edugen.server.reporting.ReportingDataWrapper"),
				this);
		} catch (ClassNotFoundException cnfe) {
			System.out.println("Tracking: not found class ReportingDataWrapper");
		}

		try {
			m_session.setClassForID(
				DataWrapper.ID_ReportingPrefs,
				Class.forName("com.quanerio.edugen.server.reporting.ReportingPrefsWrapper"),
				this);
		} catch (ClassNotFoundException cnfe) {
			System.out.println("Tracking: not found class ReportingPrefsWrapper");
		}
	}

	/**
	 * Приватный метод для создания HTML отчета на основе XSL и XML
	 */
	private String createHTML(ReportDescription rd, String xml, int processingInstruction) {

		// Index processingInstruction picks the stage: 0 for creating or showing, 1 for customize.
		// Example: with one XSL entry and stage 1, 1 > 0 holds, so the raw XML goes straight to
		// processHTML.
		if (rd == null || rd.getXSL() == null || rd.getXSL().length == 0 || processingInstruction > (rd.getXSL().length - 1)) {
			// Если шаблон не указан
			return processHTML(xml);
		} else {
			// The content stylesheet runs first; its output then goes through the layout
			// stylesheet of the same index, when one exists.
			String xsl = _createHTML(rd.getXSL()[processingInstruction], xml);

			if (rd.getLayoutXSL() == null || rd.getLayoutXSL().length == 0 || processingInstruction > (rd.getLayoutXSL().length - 1)) {
				// Если шаблон компоновки не указан
				return processHTML(xsl);
			} else {
				return processHTML(_createHTML(rd.getLayoutXSL()[processingInstruction], xsl));
			}
		}
	}

	// Создание отчета о прохождении обычного теста и промежуточного отчета

	/**
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object createReport(int msg, Hashtable params) {
		// PRM_REPORT_DATA and PRM_TEST_KIND must be in params, because both are dereferenced
		// without a null check.
		ReportData reportData = (ReportData) params.get(MessagesID.PRM_REPORT_DATA);
		int reportMode = reportData.getMode();
		m_testKind = (TestKind) params.get(MessagesID.PRM_TEST_KIND);
		m_reportID = (String) params.get(MessagesID.PRM_ID_COMPLITED);
		if (m_reportID == null) {
			// showReport and t_handleClick treat the "test" ID specially and clear its questions.
			m_reportID = new String("test");
		}
		// Formats are keyed by test type as an Integer. With no match, rd stays null: the
		// ReportHeader class is used and the XML is rendered with no stylesheet.
		ReportDescription rd = (ReportDescription) m_reportsFormats.get(new Integer(m_testKind.getTestType()));

		String className = null;
		Object ob = null;
		if (rd == null) {
			className = new String("com.quanerio.edugen.server.reporting.ReportHeader");
		} else {
			className = rd.getReportClass();
		}
		try {
			// The class is created by reflection; any failure, including a bad cast, falls back to
			// a plain Report.
			m_currentReport = (Report) Class.forName(className).newInstance();
		} catch (Exception e) {
			m_currentReport = new Report();
		}
		m_currentReport.create(m_session, params);
		m_currentReport.setAmericanDate(m_americanDate);
		m_currentReport.setType(m_testKind.getTestType());
		m_currentReport.setReportID(m_reportID);
		// Связываем результаты
		// с соответствующими вопросами
		if (reportData.getQuestionLinks() != null) {
			m_currentReport.setQuestions(reportData.getQuestionLinks());
		}

		if (m_reportID != null) {
			try {
				// Example: "a@b@7@q" has its last '@' at 5 and the one before at 3, so
				// substring(4,5) gives 7. With a single '@', as in "x@5", the search returns -1,
				// the substring is "x", parsing fails, and the number becomes 0.
				int i = m_reportID.lastIndexOf("@");
				if (i != -1) {
					// The report number is the part between the last two "@" (mode@test@number@question).
					m_currentReport.setNumber(Integer.parseInt(m_reportID.substring(m_reportID.lastIndexOf("@", i - 1) + 1, i)));
				}
			} catch (NumberFormatException nfe) {
				m_currentReport.setNumber(0);
			}
		}
		m_currentReport.setName(m_testKind.getName(), m_namesFlag);

		// Mode 0 marks a test report (true) and 1 a non-test report (false); any other value
		// leaves the report's own default. ButtonClickHandler later chooses its path by this flag.
		if (reportMode == 0) {
			m_currentReport.setMode(true);
		} else if (reportMode == 1) {
			m_currentReport.setMode(false);
		}

		m_currentReport.setHint(m_testKind.getTestTypeHint());

		// A newly created report is wrapped with <new>1</new> and rendered at stage 0.
		m_HTMLString =
			createHTML(rd, writeXML(m_currentReport.writeXML().toString(), true), 0);
		// rd may be null when no format matches the test type; the template is then not set.
		if (rd != null) {
			// The same template is given both as the file to load and as the frameset for message
			// 7014.
			params.put("file", rd.getTemplate());
			params.put(MessagesID.PRM_FRAMESET, rd.getTemplate());
		}
		return sendMessage(7014, params);
	}

	/**
	 * Приватный метод для создания HTML обобщающего отчета
	 * @param xml String
	 */
	private String createSummaryHTML(String xml) {
		// The summary always uses this fixed stylesheet from the course data. If it cannot be
		// read, null is returned and becomes m_HTMLString.
		String xslFileName = "media/reporting/summary.xsl";
		InputStream xslInputStream;
		try {
			xslInputStream = m_session.getCourse().getDataManager().getFile(xslFileName);
		} catch (IOException ioe) {
			return null;
		}

		StringWriter stringWriter = new StringWriter();
		try {
			// Unlike _createHTML, this passes the stylesheet as a stream and catches only
			// SAXException.
			m_session.getContentGenerator().parseXMLandXSL(
				//  конвертим входящий XML
				new XSLTInputSource(new StringReader(xml)),
				new XSLTInputSource(xslInputStream),
				//  поток вывода
				new XSLTResultTarget(stringWriter),
				null,
				null);
		} catch (SAXException ex) {
			System.out.println(ex.toString());
			return null;
		}

		return processHTML(stringWriter.toString());
	}

	/**
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object createSummaryReport(int msg, Hashtable params) {
		// The <summary> value depends on the message. Example: 9006 gives <summary>1</summary>,
		// 9007 gives 2, and 9022 or any other ID gives 3.
		_createSummaryReport(msg, params);
		StringBuffer stringBuffer = m_summary.writeXML();
		if (msg == 9006) {
			m_HTMLString = createSummaryHTML(writeXML(stringBuffer.toString(), 1));
		} else if (msg == 9007) {
			m_HTMLString = createSummaryHTML(writeXML(stringBuffer.toString(), 2));
		} else {
			m_HTMLString = createSummaryHTML(writeXML(stringBuffer.toString(), 3));
		}

		// Summaries always load the fixed template, with PRM_GETFILE_MSG set to 300.
		params.put("file", "media/reporting/template.htm");
		params.put(PRM_GETFILE_MSG, new Integer(300));
		// Если задан фрейм, отчет загружается во фрейм
		if (params.get("frameset") != null) {
			params.put(PRM_GETFILE_MSG, new Integer(300));
			return sendMessage(7014, params);
		}
		return sendMessage(7007, params);
	}

	/**
	 * Начальный этап настройки отчета
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object customizeBegin(int msg, Hashtable params) {
		// With no report created yet, there is nothing to customize and null is returned.
		if (m_currentReport == null) {
			return null;
		}
		ReportDescription rd = (ReportDescription) m_reportsFormats.get(new Integer(m_currentReport.getType()));
		// Stage 1 uses the second XSL entry of the format; with fewer entries, createHTML falls
		// back to the untransformed XML.
		m_HTMLString = createHTML(rd, writeXML(m_currentReport.writeXML().toString(), true), 1);
		if (rd != null) {
			params.put("file", rd.getTemplate());
		}
		params.put(PRM_GETFILE_MSG, new Integer(300));
		return sendMessage(7007, params);
	}

	/**
	 * Завершающий этап настройки отчета
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object customizeEnd(int msg, Hashtable params) {
		if (m_currentReport == null) {
			return null;
		}
		// For 9065 the report is stored without the click being passed on to it; every other
		// message is given to handleClick first.
		if (msg != 9065) {
			m_currentReport.handleClick(msg, params);
		}
		// The whole table is saved again through a new wrapper each time, so the stored data
		// always reflects every report, and the tree is refreshed afterwards.
		m_reports.put(m_reportID, m_currentReport);
		ReportingDataWrapper rdw = new ReportingDataWrapper(m_reports);
		m_session.getCourse().getDataManager().setParameter("reports", rdw);
		params.put(PRM_TEST_ID, m_testKind.getContentID());
		params.put(PRM_TEST_KIND, m_testKind);
		updateUI(params);
		return sendMessage(9002, params);
	}

	/**
	 * Получение параметров PREFERENCES/QUERY
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object getPreferences(int msg, Hashtable params) {
		// A QUERY entry takes priority over the message ID. The folder's amount comes back as a
		// decimal string, or "0" when no folder has that name.
		if (((String) params.get("QUERY")) != null) {
			QueryDescription qd = (QueryDescription) m_reportsFolders.get(params.get("QUERY"));
			if (qd != null) {
				return ((new Integer(qd.getAmount())).toString());
			}
			return "0";
		} else {
			String query = null;
			// Each preference message maps to one folder name. Example: 1620 reads the amount of
			// "r_exam_time".
			switch (msg) {
				case 1604 :
					query = new String("r_tst_prct");
					break;
				case 1622 :
					query = new String("r_random_prct");
					break;
				case 1620 :
					query = new String("r_exam_time");
					break;
				case 1621 :
					query = new String("r_adaptive_time");
					break;
				case 1605 :
					query = new String("r_tst_time");
					break;
				case 1623 :
					query = new String("r_objective_prct");
					break;
				default :
					break;
			}
			QueryDescription qd = (QueryDescription) m_reportsFolders.get(query);
			if (qd != null) {
				return ((new Integer(qd.getAmount())).toString());
			} else {
				return "0";
			}
		}
	}

	/**
	 * Запрашивает Vector ссылок на вопросы отчета
	 * @param reportID Object
	 */
	protected Vector getQuestionLinks(Object reportID) {
		// A fresh table carries the request for message 4054, and the links are read back from
		// PRM_VECTOR_LINKS; anything that is not a Vector gives null.
		Hashtable params = new Hashtable();
		params.put(PRM_REPORT_ID, reportID);
		sendMessage(4054, params);
		Object links = params.get(PRM_VECTOR_LINKS);
		if (links instanceof Vector) {
			return (Vector) links;
		} else {
			return null;
		}
	}

	/**
	 * Возвращаем описание отчета по типу Reporting.m_reportsFormats
	 * @param type int
	 */
	protected Hashtable getReportDescription(int type) {
		return (Hashtable) m_reportsFormats.get(new Integer(type));
	}

	/**
	 * Выдает m_reports
	 */
	public Hashtable getReports() {
		// The live table is returned, so a caller's changes go straight into the stored reports.
		return m_reports;
	}

	/**
	 * Инициализация
	 */
	public void initialize() {
		// If the descriptions file cannot be read, the error is only printed and m_reportsFormats
		// keeps its earlier value.
		super.initialize();
		ReportDescriptionLoader rdl = new ReportDescriptionLoader();
		try {
			String reportsioFile = m_session.getCourse().getDataManager().getParameter("report", "reports_ims_xml");
			rdl.init(m_session.getCourse().getDataManager().getFile(reportsioFile));
			m_reportsFormats = (Hashtable) rdl.getDescriptions().clone();
		} catch (IOException e) {
			System.out.println(e.toString());
		}
		ReportStringsLoader rsl = new ReportStringsLoader();
		try {
			String stringsioFile = m_session.getCourse().getDataManager().getParameter("report", "strings_xml");
			rsl.init(m_session.getCourse().getDataManager().getFile(stringsioFile));
		} catch (IOException e) {
			System.out.println(e.toString());
		}

		// Restores the saved reports; when none were saved, an empty table is used.
		m_reports = (Hashtable) m_session.getCourse().getDataManager().getObjectParameter("reports");
		if (m_reports == null) {
			m_reports = new Hashtable();
		}
		// The folder defaults come from the loader. Saved amounts then replace them only for keys
		// in both tables; saved keys unknown to the loader are ignored.
		m_reportsFolders = (Hashtable) rdl.getFolders().clone();
		Hashtable post = (Hashtable) m_session.getCourse().getDataManager().getObjectParameter("report_folders");
		Enumeration en = m_reportsFolders.keys();
		if (post != null) {
			while (en.hasMoreElements()) {
				Object o = en.nextElement();
				QueryDescription qd = (QueryDescription) post.get(o);
				if (qd != null) {
					QueryDescription qcd = (QueryDescription) m_reportsFolders.get(o);
					qcd.setAmount(qd.getAmount());
				}
			}
		}
		// The initial report tree is built into a fresh table and sent as 2040.
		Hashtable postUI = new Hashtable();
		updateUI(postUI);
		m_session.sendMessage(2040, postUI);
		String dateFormat = m_session.getCourse().getDataManager().getParameter("behavior", "Date_Format", "");
		if (dateFormat != null && dateFormat.equalsIgnoreCase("USA")) {
			m_americanDate = true;
		}
		String conversion = m_session.getCourse().getDataManager().getParameter("behavior", "history");
		if (conversion != null && conversion.equalsIgnoreCase("DATE")) {
			m_namesFlag = 1;
		}
	}

	/**
	 * Обработка нажатия кнопки отчета, когда отчет не в режиме теста
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object p_handleClick(int msg, Hashtable params) {
		// In non-test mode the click is not passed to the report: it is only stored, saved and
		// announced with 9042.
		params.put(PRM_REPORT_ID, m_reportID);
		params.put(PRM_REPORT_NAME, m_currentReport.getName());
		m_reports.put(m_reportID, m_currentReport);
		ReportingDataWrapper rdw = new ReportingDataWrapper(m_reports);
		m_session.getCourse().getDataManager().setParameter("reports", rdw);
		updateUI(params);
		return sendMessage(9042, params);
	}

	/**
	 * Разбирает неотрицательное целое; при ошибке возвращает 0
	 */
	private int parseString(String prefs) {
		// Example: "12" gives 12, while "-3", "abc" and null all give 0.
		int result = 0;
		if (prefs != null)
			try {
				result = Integer.parseInt(prefs);
				if (result < 0) {
					result = 0;
				}
			} catch (NumberFormatException e) {
			}
		return result;
	}

	/**
	 * Обрабатывает HTML текст через ContentGenerator
	 * @param input String
	 */
	private String processHTML(String input) {
		try {
			// On IOException the trace is logged and null is returned, and callers store that null
			// in m_HTMLString.
			return m_session.getContentGenerator().parse(input);
		} catch (IOException e) {
			Log.printStackTrace(e);
		}
		return null;
	}

	/**
	 * Устанавливает количество отображаемых отчетов по папкам
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object setPreferences(int msg, Hashtable params) {
		// Each request key sets one folder: ttrcount sets r_tst_time, tprcount r_tst_prct,
		// vircount r_exam_time, objcount r_objective_prct, catcount r_adaptive_time and rancount
		// r_random_prct.
		String attri;
		boolean flag = false;
		attri = (String) params.get("ttrcount");
		if (attri != null) {
			QueryDescription qd = (QueryDescription) m_reportsFolders.get("r_tst_time");
			qd.setAmount(parseString(attri));
			flag = true;
		}

		attri = (String) params.get("tprcount");
		if (attri != null) {
			QueryDescription qcd = (QueryDescription) m_reportsFolders.get("r_tst_prct");
			qcd.setAmount(parseString(attri));
			flag = true;
		}
		attri = (String) params.get("vircount");
		if (attri != null) {
			QueryDescription qcd = (QueryDescription) m_reportsFolders.get("r_exam_time");
			qcd.setAmount(parseString(attri));
			flag = true;
		}
		attri = (String) params.get("objcount");
		if (attri != null) {
			QueryDescription qcd = (QueryDescription) m_reportsFolders.get("r_objective_prct");
			qcd.setAmount(parseString(attri));
			flag = true;
		}
		attri = (String) params.get("catcount");
		if (attri != null) {
			QueryDescription qcd = (QueryDescription) m_reportsFolders.get("r_adaptive_time");
			qcd.setAmount(parseString(attri));
			flag = true;
		}
		attri = (String) params.get("rancount");
		if (attri != null) {
			QueryDescription qcd = (QueryDescription) m_reportsFolders.get("r_random_prct");
			qcd.setAmount(parseString(attri));
			flag = true;
		}
		// The folders are saved and 2040 is sent only when at least one key was present; otherwise
		// the result is null.
		if (flag) {
			ReportingPrefsWrapper rpw = new ReportingPrefsWrapper(m_reportsFolders);
			m_session.getCourse().getDataManager().setParameter("report_folders", rpw);
			updateUI(params);
			return m_session.sendMessage(2040, params);
		} else {
			return null;
		}
	}

	/**
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object setPreferences2(int msg, Hashtable params) {
		// Each folder's value is read from params under the folder's own ident. Negative values
		// become 0, non-numeric values leave the folder unchanged, and the folders are always
		// saved and 2040 sent.
		Enumeration en = m_reportsFolders.keys();
		while (en.hasMoreElements()) {
			Object o = en.nextElement();
			QueryDescription qcd = (QueryDescription) m_reportsFolders.get(o);
			if (qcd != null) {
				String attri = (String) params.get(qcd.getIdent());
				if (attri != null) {
					try {
						int value = Integer.parseInt(attri);
						if (value < 0) {
							value = 0;
						}
						qcd.setAmount(new Integer(value));
					} catch (NumberFormatException e) {
					}
				}
			}
		}

		ReportingPrefsWrapper rpw = new ReportingPrefsWrapper(m_reportsFolders);
		m_session.getCourse().getDataManager().setParameter("report_folders", rpw);
		updateUI(params);
		return m_session.sendMessage(2040, params);
	}

	/**
	 * Показывает последний созданный отчет
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object showLastReport(int msg, Hashtable params) {
		// Renders the current report again as new (<new>1</new>) at stage 0, but sends 7007 with
		// PRM_GETFILE_MSG 300 instead of 7014.
		if (m_currentReport == null) {
			return null;
		}
		ReportDescription rd = (ReportDescription) m_reportsFormats.get(new Integer(m_currentReport.getType()));
		m_HTMLString = createHTML(rd, writeXML(m_currentReport.writeXML().toString(), true), 0);
		if (rd != null) {
			params.put("file", rd.getTemplate());
		}
		params.put(PRM_GETFILE_MSG, new Integer(300));
		return sendMessage(7007, params);
	}

	/**
	 * Show specific report
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object showReport(int msg, Hashtable params) {
		// The content item is selected before the lookup, so it changes even when no report has
		// this ID and null is returned.
		String id = (String) params.get(PRM_REPORT_ID);
		m_session.getCourse().getContent().setSelectedItem(id);
		Report r = (Report) m_reports.get(id);
		if (r == null) {
			return null;
		}
		// Stored reports get fresh question links through getQuestionLinks; the "test" report has
		// its questions cleared.
		if (!id.equals("test")) {
			r.setQuestions(getQuestionLinks(id), true);
		} else {
			r.emptyQuestions();
		}
		ReportDescription rd = (ReportDescription) m_reportsFormats.get(new Integer(r.getType()));
		// Stored reports are rendered with <new>0</new>.
		m_HTMLString = createHTML(rd, writeXML(r.writeXML().toString(), false), 0);
		if (rd != null) {
			params.put("file", rd.getTemplate());
		}
		return sendMessage(7007, params);
	}

	/**
	 * Основной метод, посвященный одинаковым действиям, которые происходят
	 * при нажатии одной из 3 кнопок у отчета
	 * @param msg int
	 * @param params Hashtable
	 */
	protected Object t_handleClick(int msg, Hashtable params) {
		// Test-mode path: the report handles the click itself before it is stored. A "test" report
		// drops its questions first, so the saved copy carries none.
		params.put(PRM_REPORT_ID, m_reportID);
		params.put(PRM_REPORT_NAME, m_currentReport.getName());
		params.put(PRM_TEST_KIND, m_testKind);
		m_currentReport.handleClick(msg, params);
		if (m_reportID.equals("test")) {
			m_currentReport.emptyQuestions();
		}

		m_reports.put(m_reportID, m_currentReport);
		ReportingDataWrapper rdw = new ReportingDataWrapper(m_reports);
		m_session.getCourse().getDataManager().setParameter("reports", rdw);
		params.put(PRM_TEST_ID, m_testKind.getContentID());
		updateUI(params);
		// в зависимости от типа отчета посылаем следующее сообщение
		if (m_currentReport.getType() == 1) {
			return sendMessage(9053, params);
		} else {
			return sendMessage(9002, params);
		}
	}

	/**
	 * Формирует UI
	 * @param params Hashtable
	 */
	protected void updateUI(Hashtable params) {
		// For each folder whose amount is zero or more, the Selector picks reports from m_reports
		// and the first min(amount, found) become tree items. Example: amount 3 with 5 matches
		// gives 3 items; amount 0 gives an empty vector; a negative amount leaves the folder out.
		Hashtable reports = new Hashtable();
		Enumeration en = m_reportsFolders.keys();
		while (en.hasMoreElements()) {
			Object o = en.nextElement();
			QueryDescription qd = (QueryDescription) m_reportsFolders.get(o);
			if (qd != null) {
				int amount = qd.getAmount();
				if (amount >= 0) {
					Selector s = new Selector();
					Vector rs = s.select(qd, m_reports);
					Vector reps = new Vector();
					for (int i = 0; i < Math.min(amount, rs.size()); i++) {
						reps.addElement(new ReportTreeItem(
							((Report) rs.elementAt(i)).getReportID(),
							((Report) rs.elementAt(i)).getName()));
					}
					reports.put(qd.getIdent(), reps);
				}
			}
		}
		params.put(MessagesID.PRM_REPORTS_HASHTABLE, reports);
	}

	/**
	 * Writes XML document
	 * @param xml String
	 * @param sc int
	 */
	protected String writeXML(String xml, int sc) {
		// Example: writeXML("<x/>", 2) gives "<report><summary>2</summary><x/></report>".
		StringBuffer sb = new StringBuffer();
		sb.append("<report>");
		sb.append("<summary>" + (new Integer(sc)).toString() + "</summary>");
		sb.append(xml);
		sb.append("</report>");

		return sb.toString();
	}

	/**
	 * Writes XML document
	 * @param xml String
	 * @param flag boolean
	 */
	protected String writeXML(String xml, boolean flag) {
		// Example: writeXML("<x/>", true) gives "<report><x/><new>1</new></report>"; the flag is
		// added after the body.
		StringBuffer sb = new StringBuffer();
		sb.append("<report>");

		sb.append(xml);
		if (flag)
			sb.append("<new>1</new>");
		else
			sb.append("<new>0</new>");
		sb.append("</report>");

		return sb.toString();
	}

	/**
	 * Внутренний класс - обработчик сообщений 9071, 1604, 1605,
	 * 1620, 1621, 1622, 1623
	 */
	class GetPreferences implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			// Passes msg through, because getPreferences picks the folder by message ID.
			return getPreferences(msg, params);
		}
	}
	/**
	 * Внутренний класс - обработчик сообщения 1500
	 */
	class SetPreferences implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			return setPreferences(msg, params);
		}
	}
	/**
	 * Внутренний класс - обработчик сообщения 9067
	 */
	class ShowPage implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			// A null pid also makes new Integer throw NumberFormatException, and a negative pid
			// makes elementAt throw, so both end at 9007.
			String s_pid = (String) params.get("pid");
			try {
				Integer pid = new Integer(s_pid);
				Object o_pid;
				// A non-numeric pid or one outside m_pagesID falls through to the summary message.
				o_pid = m_pagesID.elementAt(pid.intValue());
				params.put(PRM_ITEM_ID, o_pid);
				return sendMessage(7009, params);
			} catch (NumberFormatException nfe) {
			} catch (ArrayIndexOutOfBoundsException aioobe) {
			}
			return sendMessage(9007, params);
		}
	}
	/**
	 * Внутренний класс - обработчик сообщения 9066
	 */
	class ShowLink implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			String temp = (String) params.get("rid");
			// The "rid" value is copied into PRM_REPORT_ID, and the request is sent again as 9005,
			// which reaches showReport through the session.
			params.put(PRM_REPORT_ID, temp);
			return sendMessage(9005, params);
		}
	}
	/**
	 * Внутренний класс - обработчик сообщений 9061, 9069, 9062
	 */
	class CustomStage implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			if (msg == 9061) {
				return customizeBegin(msg, params);
			} else {
				return customizeEnd(msg, params);
			}
		}
	}
	/**
	 * Внутренний класс - обработчик сообщений 9023, 9024, 9025
	 */
	class ButtonClickHandler implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			// Clicks that arrive before any report has been created are ignored.
			if (m_currentReport == null) {
				return null;
			}
			// Reports created with mode 0 take the test path, and those created with mode 1 take
			// the plain path.
			if (m_currentReport.getMode()) { // is test
				return t_handleClick(msg, params);
			} else {
				return p_handleClick(msg, params);
			}
		}
	}
	/**
	 * Внутренний класс - обработчик сообщений 9022, 9006 и 9007
	 */
	class PrepareSummaryTestReport implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			return createSummaryReport(msg, params);
		}
	}
	/**
	 * Внутренний класс - обработчик сообщения 4057
	 */
	class ShowLastReport implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			return showLastReport(msg, params);
		}
	}
	/**
	 * Внутренний класс - обработчик сообщения 9005
	 */
	class ShowReport implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			return showReport(msg, params);
		}
	}
	/**
	 * Внутренний класс - обработчик сообщения 9000
	 */
	class CreateReport implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			return createReport(msg, params);
		}
	}
	/**
	 * Внутренний класс - обработчик сообщения 9072
	 */
	class GetHTML implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			// Returns whatever HTML was rendered last by creation, showing, customizing or a
			// summary; this may be null.
			return m_HTMLString;
		}
	}
	/**
	 * Внутренний класс - обработчик сообщения 9064
	 */
	class UpdateCourseParameters implements iMessageHandler {
		public Object processMessage(int msg, Hashtable params) {
			// Each score goes into the user profile under the course name. Example: course
			// "Algebra" stores the timed-test score as "Algebra.report_OTTS".
			String course_name = m_session.getCourse().getName();
			Hashtable h = new Hashtable();
			// The empty table h relies on the 3016 handling inside _createSummaryReport to fill in
			// the page entries it reads back.
			_createSummaryReport(msg, h);
			m_summary.writeXML();
			m_session.getUserProfile().setParameter(course_name + ".report_OTTS", (new Integer(m_summary.getTimedTestsScore())).toString());
			m_session.getUserProfile().setParameter(course_name + ".report_OPTS", (new Integer(m_summary.getPracticeTestsScore())).toString());
			m_session.getUserProfile().setParameter(course_name + ".report_ORPR", (new Integer(m_summary.getRPagesScore())).toString());
			m_session.getUserProfile().setParameter(course_name + ".report_ORPF", (new Integer(m_summary.getAPagesScore())).toString());
			return null;
		}
	}
}
