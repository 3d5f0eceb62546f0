/*
 * Runs the server-side knowledge tracking for one session: it builds a content coupler, a
 * knowledge map, a quiz coupler and a test controller from course parameters, loads their static
 * data, and then reacts to session messages through inner handler classes. Loading goes through
 * loadStaticData, which reuses objects cached in the course's static data manager or reads a .bin
 * or XML file, blocking on the ready state while XML loads are pending. The handlers share the
 * outer fields, above all m_SelectItems, which PrepareTest fills and TestAnswer and ReportClose
 * later read, so a test must be prepared before its answers or report are handled. Results go back
 * as a handler's return value, as entries put into the incoming params table, or as new messages
 * sent through sendMessage.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.ItemStatus;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.PageReadInfo;
import com.quanerio.edugen.common.QuizAnswer;
import com.quanerio.edugen.common.TestKind;
import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.DataRecCard;
import com.quanerio.edugen.server.kernel.DataWrapper;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iCourseStaticDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.util.IntArray;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Component to processing of the tracking tests.
 */
public class Tracking extends Component implements iTracking, ReadyStateID {
    
    /* For tests */
    public  final int 		SIMPLE_TEST = 1;
    public  final int 		PRELIMINARY_TEST = 2;
    public  final int		REVISION_TEST = 3;
    public  final Long 		ID_REVISION_TEST = new Long(0);

    /* Knowledge map */
    public  KnMap 			m_Map = null;
    
    /* Pointer on content coupler */
    protected KnContentCoupler 	m_ContentCoupler = null;
    
    /* Questions */
    protected KnQuizCoupler 	m_QuizCoupler = null;

    /* Course data manager */
    protected iCourseDataManager m_cdm = null;

    /**
     * Load state shared with the XML loading path; setReadyState changes it under the object lock
     * and wakes a waiter, while loadStaticData also writes it directly. Every message handler
     * below except GetTracking returns null at once when it equals READYSTATE_ERRINITIALIZED.
     */
    protected int 		m_ReadyState = READYSTATE_UNINITIALIZED;

    /**
     * Count of XML loads started by loadStaticData and not yet finished; checkLoadFromXML
     * decrements it and moves the state to LOADED when it reaches zero.
     */
    protected int 		m_numXML = 0;

    /* Critical level number. By default is 2 */
    protected int 		m_LevelDone = -1;

    /* Number of preliminary quizs */
    protected int 		m_NumPrelimQuizs = -1;
    /* Number of revision quizs */
    protected int 		m_NumRevisionQuizs = -1;
    /* Nember of custom quizs */
    protected int 		m_NumCustomQuizs = -1;
 
    /* Test have non-tricky types */
    protected boolean 		m_bSimpleTypes = false;

    /* Selected items */
    protected Vector 		m_SelectItems = null;

    /**
     * hashtable mapping GIDs to the item data.
     */
    private   Hashtable 	m_gIDs = null;

    /* Index is number quizs, value is triggers level */
    protected Hashtable 	m_TriggerLevel = null;

    /**
     * Largest level key in m_TriggerLevel, set by loadTriggerLevel; tuningItem scales any quiz
     * count at or above it by the trigger stored for this key.
     */
    protected int 		m_MaxDigit = -1;
    
    /**
     * Created in connectToSession and used by PrepareTest, ReportClose and PlanCreatedOrRestore,
     * so it must exist before any test or plan message arrives.
     */
    protected SaveTracking      m_SaveTracking = null;
    protected BuildCustomTest   m_CustomTests = null;

    /** true then content corresponds test quizs behavior. */
    protected boolean 		m_bTestQuizsBehavior = false;  

    /**
     * a controller of tests (calculate tests results, doing tests and so on)
     */
    protected TrTestController  m_TestController = null;
    
    /**
     * When true, a page-read message also marks content done from that page and broadcasts the
     * resulting moves; set from the HaveReadToDone parameter.
     */
    protected boolean           bHaveReadToDone = false;
    
    /**
     * Name of a mask file read by TestResultInfo to narrow the map cells it reports; null leaves
     * every cell in range.
     */
    protected String            m_strMapMask = null;
    
    public Tracking() {
	// Created here, before connectToSession, because that method subscribes this same instance to
	// several message ids.
	m_CustomTests = new BuildCustomTest(this);
	setMinMaxDataVersion("1.01.00", "1.03.01");
    }
    
    
    /**
     * Get string value of parameter 'tracking_alerts('alerts')' <BR>
     */
    public void connectToSession(iSession session) {
	super.connectToSession(session);
	
	// alerts descriptor
	String descr = iAppDataManager.get().getParameter("tracking", "tracking_alerts");
	// The alert descriptor comes from the application-wide data manager, unlike the class names
	// below, which are course parameters.
	setAlertDescriptor(descr);

	// Each collaborator class is named by a course parameter in the tracking section and falls
	// back to a default class in this package; it is loaded by reflection and needs a no-argument
	// constructor. All four creations share one try, so the first failure is only logged and
	// leaves that field and every later one in the block null.
	try {
	    // test controller
	    String strTestControllerClass = m_session.getCourse().getDataManager().getParameter("tracking", "test_controller");
	    if (strTestControllerClass == null) strTestControllerClass = com.quanerio.edugen.server.tracking.TrTestController.class.getName();
	    Class classTestController = Class.forName(strTestControllerClass);
	    m_TestController = (TrTestController) classTestController.newInstance();
	    m_TestController.init(this);
	    IntArray ndv = DataRecCard.getVersionFieldsFrom( getDataVersion() );                       // new data version
	    IntArray dv_1_03_00 = DataRecCard.getVersionFieldsFrom( "1.03.00" );       // specific version 1.03
	    m_TestController.setOldMode( DataRecCard.less_equal( ndv, dv_1_03_00) );
 	    m_TestController.connectToSession(session);
	    
	    m_strMapMask = m_session.getCourse().getDataManager().getParameter("tracking","mapmask");
 
	    // Coupler
	    String strCouplerClass = m_session.getCourse().getDataManager().getParameter("tracking","ContentCouplerClass");
	    if( strCouplerClass == null ) strCouplerClass = "com.quanerio.edugen.server.tracking.KnContentCoupler";
	    Class classCoupler = Class.forName( strCouplerClass );
	    m_ContentCoupler = (KnContentCoupler)classCoupler.newInstance();
	    
	    // Map
	    String strMapClass = m_session.getCourse().getDataManager().getParameter("tracking","MapClass");
	    if( strMapClass == null ) strMapClass = "com.quanerio.edugen.server.tracking.KnMap";
	    Class classMap = Class.forName( strMapClass );
	    m_Map = (KnMap)classMap.newInstance();
	
	    // Question coupler
	    String strQuizCouplerClass = m_session.getCourse().getDataManager().getParameter("tracking","QuizCouplerClass");
	    if( strQuizCouplerClass == null ) strQuizCouplerClass = "com.quanerio.edugen.server.tracking.KnQuizCoupler";
	    Class classQuizCoupler = Class.forName( strQuizCouplerClass );
	    m_QuizCoupler = (KnQuizCoupler)classQuizCoupler.newInstance();
	} catch( Exception e ) {
	    Log.println( "Tracking.connectToSession():error creating class instance " + e );
	}
	
	// Handlers are registered by message id; five ids all go to the one m_CustomTests instance,
	// which must therefore tell them apart itself.
	m_session.subscribeToMessage(3023, new GetTracking());
 	m_session.subscribeToMessage(3009, new PageRead());
	m_session.subscribeToMessage(3016, new GetPageReadInfo());
	m_session.subscribeToMessage(3029, new TestResultInfo());
	
	m_session.subscribeToMessage(3019, m_CustomTests);
	m_session.subscribeToMessage(3020, m_CustomTests);
	m_session.subscribeToMessage(3021, m_CustomTests);
	m_session.subscribeToMessage(3100, m_CustomTests);
	m_session.subscribeToMessage(3034, m_CustomTests);

	// One instance serves both plan ids and tells them apart by msgID inside processMessage.
	PlanCreatedOrRestore pcor = new PlanCreatedOrRestore();
	m_session.subscribeToMessage(5403, pcor);
	m_session.subscribeToMessage(5409, pcor);
 	m_session.subscribeToMessage(5666, new PlanDelete());
	m_SaveTracking = new SaveTracking(this);
 	m_session.subscribeToMessage(3022, m_SaveTracking);	
 
	m_session.subscribeToMessage(1500, new SetPrefs());
	m_session.subscribeToMessage(1601, new SetSecCount());
	  
	m_session.subscribeToMessage(3004, new ClearKnowledge());
  
	// Preparation, answers and report close of a test all arrive through this one id;
	// OldTestPassing dispatches on an IN_MSGID entry in params.
	m_session.subscribeToMessage(3099, new OldTestPassing());
	
	
	
	// Set classes for serialization
	try {
	    // Registers the wrapper class used to serialize each tracking data kind. All six share one
	    // try, so a missing class skips the registrations after it, and the printed message names
	    // CCouplerDataWrapper whichever class was missing.
	    m_session.setClassForID(DataWrapper.ID_ContentCoupler, Class.forName("com.quanerio.edugen.server.tracking.CCouplerDataWrapper"), this);
	    m_session.setClassForID(DataWrapper.ID_KnMap, Class.forName("com.quanerio.edugen.server.tracking.KnMapDataWrapper"), this);
	    m_session.setClassForID(DataWrapper.ID_QuizCoupler, Class.forName("com.quanerio.edugen.server.tracking.QCouplerDataWrapper"), this);
	    m_session.setClassForID(DataWrapper.ID_TestItems, Class.forName("com.quanerio.edugen.server.tracking.TestItemsWrapper"), this);
	    m_session.setClassForID(DataWrapper.ID_PagesRead, Class.forName("com.quanerio.edugen.server.tracking.PagesReadWrapper"), this);
 	    m_session.setClassForID(DataWrapper.ID_CustomTests, Class.forName("com.quanerio.edugen.server.tracking.CustomTestsWrapper"), this);   
	} catch( ClassNotFoundException e ) {
	    System.out.println( "Tracking: not found class CCouplerDataWrapper" );
	}

	
    }
     
    
    /**
     * This methods blocks the thread if the ReadyState doesn't
     * match the provided state.
     * @param state the ready state to wit for.
     */
    public synchronized void checkReadyState( int state ) {
	// This blocks until the state equals the target, or returns on -1 (a load failed).
	while( m_ReadyState != state ) {
	    // An error state ends the wait at once, so callers must check m_ReadyState afterwards, as
	    // loadStaticData does.
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) {
		System.out.println("Tracking: READYSTATE_ERRINITIALIZED");
		return;
	    }
	    
	    try {
		// Releases the lock while waiting; setReadyState takes it and calls notify. An interrupt
		// is swallowed and the loop re-checks the state.
		wait();
	    } catch( InterruptedException e ) {
	    }
	}
    }

    
    public synchronized void setReadyState(int readystate) {
	m_ReadyState = readystate;
	
	// notify wakes a single waiting thread, which re-checks the state in its loop before
	// returning.
	notify();
    }

    
    public void checkLoadFromXML() {
	// Each finished XML load lowers the pending count; with two loads pending the first call sets
	// LOADING and the second, reaching zero, sets LOADED and releases checkReadyState.
	m_numXML--;
	if( m_numXML == 0 ) setReadyState(READYSTATE_LOADED);
	else setReadyState(READYSTATE_LOADING);
    }

    
    /** 
     * Initialize modules
     */
    public void initialize() {
	// A second call after a successful load only logs and raises the REPEAT_INIT alert, leaving
	// all loaded data untouched.
	if( m_ReadyState == READYSTATE_LOADED ) {
	    Log.println( "Tracking: repeat initialization" );

	    sendAlert( "REPEAT_INIT" );
	    return;
	}
	super.initialize();

	// Get access to static data
	iCourseStaticDataManager sdm = m_session.getCourse().getStaticDataManager();
	// Without a course data manager initialization stops here, leaving subcomponents uninitialised
	// and no static data loaded.
	m_cdm = m_session.getCourse().getDataManager();
	if( m_cdm == null ) {
	    Log.println( "Tracking can't continue without CourceDataManager" );
	    return;
	}

	// Boolean parameters here read 'no' in any case or '0' as false and anything else as true; the
	// default '0' makes the setting off when the parameter is absent.
	String strTmp = m_cdm.getParameter( "tracking","integration","0");
	if( strTmp.equalsIgnoreCase("no") || strTmp.equals("0") ) { // Compatibility
	    m_ContentCoupler.setIntergation(false);
	} else {
	    m_ContentCoupler.setIntergation(true);
	}
	
	// Read level of knowledge
	strTmp = m_cdm.getParameter( "tracking","levelDone", "2");
   	// A non-numeric value falls back to the same value the parameter default supplies, so a value
   	// such as 'two' still yields 2.
   	try {
	    m_LevelDone = Integer.parseInt(strTmp);	
	} catch(java.lang.NumberFormatException e) {
	    m_LevelDone = 2;
	}
 	
	strTmp = m_cdm.getParameter( "tracking","HaveReadToDone", "0");
	if( strTmp.equalsIgnoreCase("no") || strTmp.equals("0") ) { // Compatibility
	    bHaveReadToDone = false;
	} else {
	    bHaveReadToDone = true;
	}
	
   	// Read number of questions
	strTmp = m_cdm.getParameter( "tracking","numPreliminaryQuizs", "3");
   	// Quiz counts for preliminary, revision and custom tests each default to 3, both when absent
   	// and when not a number.
   	try {
	    m_NumPrelimQuizs = Integer.parseInt(strTmp);	
	} catch(java.lang.NumberFormatException e) {
	    m_NumPrelimQuizs = 3;
	}
	
	strTmp = m_cdm.getParameter( "tracking","numRevisionQuizs", "3");
   	try {
	    m_NumRevisionQuizs = Integer.parseInt(strTmp);	
	} catch(java.lang.NumberFormatException e) {
	    m_NumRevisionQuizs = 3;
	}
	
	strTmp = m_cdm.getParameter( "tracking","numCustomQuizs", "3");
   	try {
	    m_NumCustomQuizs = Integer.parseInt(strTmp);	
	} catch(java.lang.NumberFormatException e) {
	    m_NumCustomQuizs = 3;
	}
	
	// Read simple types
	strTmp = m_cdm.getParameter( "tracking","simpleTypesQuizs", "0");
	if( strTmp.equalsIgnoreCase("no") || strTmp.equals("0") ) { // Compatibility
	    m_bSimpleTypes = false;
	} else {
	    m_bSimpleTypes = true;
	}
	
	// Tests quizs behaviour
	if( "test".equalsIgnoreCase( m_session.getState().getBehavior() ) ) {
	    // Test behavior makes PrepareTest replace its selection steps with a single copy step and
	    // a very large quiz count.
	    m_bTestQuizsBehavior = true;
	} else {
	    m_bTestQuizsBehavior = false;
	}
	//--------

	m_CustomTests.setDefaultCustomTestName(m_cdm.getParameter("tracking", "defaultTestName", "Untitled Custom Test "));
	m_TestController.setRevTestName(m_cdm.getParameter("tracking", "RevTestName", "Revision Test"));
	m_TestController.setPrelimTestName(m_cdm.getParameter("tracking", "PrelimTestName", "Preliminary Test"));
	// The content coupler is told whether a data version is set at all, not which one.
	m_ContentCoupler.setNewVersionType(getDataVersion() != null);

	// Subcomponents receive this component before their static data is loaded, so their load code
	// can call back into it.
	m_ContentCoupler.init(this);
	m_Map.init(this);
	m_QuizCoupler.init(this);
	m_CustomTests.init(m_session.getCourse().getContent().getFullContentFolder());
	

	// The GID table lives in the course's static data manager under TrGID and is shared by every
	// session of the course. The first session creates it and assigns it to m_gIDs before the
	// content coupler loads, so setItemData calls made during that load fill it, then publishes
	// it; later sessions reuse the published table and still call loadStaticData, which then takes
	// its cached path.
	m_gIDs = (Hashtable)sdm.getParameter("TrGID");
	if(m_gIDs == null) {
	    m_gIDs = new Hashtable();
	    loadStaticData(m_ContentCoupler);
	    sdm.setParameter("TrGID", m_gIDs);
	} else {
	    loadStaticData(m_ContentCoupler);
	}
	
	loadStaticData(m_Map);
	loadStaticData(m_QuizCoupler);
	
	// Runs after all three loads because it reads the map, the quiz coupler and the content
	// coupler's test data.
	initWorkArrays();   

	// Flush modules rollbackable data 
	m_ContentCoupler.flush();
	m_Map.flush();
	m_QuizCoupler.flush();
	
	// Load trigger level
	loadTriggerLevel();
    }


    /** 
     * Load data of a subcomponent to static area.
     * @param sc  subcomponent
     */
    protected void loadStaticData(iSubcomponent sc ) {
	// Resolves a subcomponent's data in three steps: an object already cached in the static data
	// manager under the subcomponent's name, else a binary .bin file, else the XML file. Only the
	// file paths store the result back into the cache, so one load serves later sessions of the
	// course.
	InputStream is = null;
	DataInputStream dis = null;
	DataWrapper dw = null;
	String strSDMFile = null;
	Hashtable XMLByGID = new Hashtable(10);
	
	iCourseStaticDataManager sdm = m_session.getCourse().getStaticDataManager();    
	// Try to get object
	Object curobj = sdm.getParameter( sc.getNameForStaticManager() );
	
	if( curobj == null ) {
	    // Wasn't present in static data manager
	    // We attempt to open file
	    try {		
		// The .bin name comes from its own parameter; when that is empty it is the XML file name
		// with .bin appended, so an XML name X gives X.bin.
		strSDMFile = m_cdm.getParameter( "tracking", sc.getBINFileParameter(), "");
		if( strSDMFile.equals("") ) {
		    strSDMFile = m_cdm.getParameter( "tracking", sc.getXMLFileParameter(), sc.getDefaultNameXMLFile() );
		    strSDMFile = strSDMFile + ".bin";
		}
	
		is = m_cdm.getFile( strSDMFile );
		// A missing .bin file falls back to the XML file; if that is missing too the failure is
		// only logged and nothing is loaded.
		if( is == null ) {
		    // Trying to load the XML file
		    strSDMFile = m_cdm.getParameter( "tracking", sc.getXMLFileParameter(), sc.getDefaultNameXMLFile() );
		    is = m_cdm.getFile( strSDMFile );
	    
	    
		    if( is == null ) {
			Log.println( "Can't open file " + strSDMFile + "for tracking subcomponent" );
		    } else {
			// XML loading counts as pending: the counter is raised and the state set to LOADING
			// before load starts, so the wait below has something to wait for.
			m_numXML++;
			m_ReadyState = READYSTATE_LOADING;
			sc.load( is );
		    }
		} else {
		    // loading of the data from .bin
		    dis = new DataInputStream( is );
		    // Binary data is read in this thread through a DataInputStream wrapping the opened
		    // stream.
		    sc.loadData( dis );
		}
	    } catch(IOException e ) { 
		// Try to find the XML file 
		try {
		    // An IOException on the binary path, from opening or reading, retries with the XML
		    // file in the same way as above.
		    strSDMFile = m_cdm.getParameter( "tracking", sc.getXMLFileParameter(), sc.getDefaultNameXMLFile() );
		    is = m_cdm.getFile( strSDMFile );
	    
		    if( is == null ) {
			Log.println( "Can't open file " + strSDMFile + "for tracking subcomponent" );
		    } else {
			m_numXML++;
			m_ReadyState = READYSTATE_LOADING;
			sc.load( is );
		    }
		} catch(IOException ex ) { 
		    Log.println( "Can't open file " + strSDMFile + "for tracking subcomponent" );
		}
		//---------------
	    }
	    
	    // With XML loads pending the thread blocks until the state becomes LOADED or
	    // ERRINITIALIZED; with none pending the state is set to LOADED directly.
	    if( m_numXML > 0 ) checkReadyState( READYSTATE_LOADED );
	    else    m_ReadyState = READYSTATE_LOADED;
	    

	    // After a failed load nothing is cached, so a later session tries the files again.
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return;
	    
	    sdm.setParameter( sc.getNameForStaticManager(), sc.getStaticData() );
	} else {	    
	   // Cached path: the subcomponent adopts the shared object and no file is read.
	   sc.setStaticData( curobj );  
	}
	
    }

    
    /**
     * Loads the triggers information.
     */
    private void loadTriggerLevel() {
	// Builds the table from quiz count (level) to the answer count that tuningItem passes on, plus
	// m_MaxDigit; both are cached in the static data manager and reused by later sessions.
	Vector v = null;
	iCourseStaticDataManager sdm = m_session.getCourse().getStaticDataManager();
	Integer i_m_MaxDigit = (Integer)sdm.getParameter("TrMaxDigit");
	m_TriggerLevel = (Hashtable)sdm.getParameter("TrTriggerLevel");
	if( m_TriggerLevel == null ) {
	    m_MaxDigit = 0;
	    m_TriggerLevel = new Hashtable(20);
	    // Entries come as a ';'-separated list of level:trigger pairs, e.g. '3:2;5:4' gives 3 to 2
	    // and 5 to 4 with m_MaxDigit 5; an entry without a colon is skipped.
	    v = m_session.getCourse().getDataManager().getVector( "tracking", "triggerlevel", ';');
	    
	    if( v != null ) {
		for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
		    try {
			String strTmp = (String)e.nextElement();
			        
			StringTokenizer st = new StringTokenizer( strTmp, ":" );
			if( st.hasMoreTokens() == true) {
			    String level = st.nextToken();
			    if( st.hasMoreTokens() == true) {
				String trigger = st.nextToken();
				Integer l = new Integer(level);
				Integer i = new Integer(trigger);
				// m_MaxDigit tracks the largest level seen so far, starting from 0.
				if( l.intValue() > m_MaxDigit  ) m_MaxDigit = l;
				m_TriggerLevel.put( l, i );
				
			    }
			}
		    } catch(ClassCastException ex) {
		    	// nothing
		    }
		}
	    } else {
		// Without the parameter a default table for levels 1 to 7 is used, needing 5 answers at
		// levels 6 and 7 and fewer below.
		m_TriggerLevel.put( new Integer(7), new Integer(5));
		m_TriggerLevel.put( new Integer(6), new Integer(5));
		m_TriggerLevel.put( new Integer(5), new Integer(4));
		m_TriggerLevel.put( new Integer(4), new Integer(3));
		m_TriggerLevel.put( new Integer(3), new Integer(2));
		m_TriggerLevel.put( new Integer(2), new Integer(1));
		m_TriggerLevel.put( new Integer(1), new Integer(1));
		m_MaxDigit = 7;
	    }

	    // Cached so the next session reads both values through the else branch instead of parsing
	    // again.
	    sdm.setParameter( "TrMaxDigit", new Integer(m_MaxDigit));
	    sdm.setParameter( "TrTriggerLevel", m_TriggerLevel );
	} else
	    m_MaxDigit = i_m_MaxDigit.intValue();
    }
    
    /**
     * Initialize quiz coupler
     */
    public void initWorkArrays() {
	// The map's item ids and weights are prepared first because the quiz coupler's per-cell limits
	// are set from the map right after.
	m_Map.prepareItemsIDandWt();
	m_QuizCoupler.setMinMaxForMapCells(m_Map);
	
	// Collects the key of each test data entry whose done flag is false, each mapped to the same
	// Integer 1, and sends them in one message with test type custom.
	Hashtable vItems = new Hashtable();
	Integer iTmp = new Integer(1);
	Hashtable ht = m_ContentCoupler.m_TestVarData.getTestData();
	for( Enumeration e = ht.keys(); e.hasMoreElements(); ) {
	    Object key = e.nextElement();
	    if( ((TestData)ht.get(key)).done == false )
		vItems.put( key, iTmp );
	}
	
	Hashtable ht_param = new Hashtable(10);
	ht_param.put( MessagesID.PRM_TESTS_DONE, vItems );
	ht_param.put( MessagesID.PRM_TEST_TYPE, "custom" );
	
	sendMessage( 3005, ht_param );
    }
    
    
    /**
     * Saves associated item data to gIDs hashtable.
     * @param id  gID to associate the data with.
     * @param ob the data to associate with the id.
     */
    public GID setItemData(Object id, Object ob) {
	// GID.create turns the raw id into the key that getItemData and the handlers look items up by;
	// the created gid is returned whether or not the data was stored.
	GID gid = GID.create( id );
	try {
	    m_gIDs.put(gid, ob);
	} catch(ClassCastException e) {
	    // Nothing
	} catch(NullPointerException e) {
	    // A null table is created on demand; with a table present, a null gid or value makes
	    // Hashtable.put throw, which is caught, so nothing is stored in that case.
	    if( m_gIDs == null ){
		m_gIDs = new Hashtable();
		
		if( gid != null && ob != null ) m_gIDs.put(gid, ob);
	    }
	}
	
	return gid;
    }
    

    public Object getItemData(Object ID) {
	// Lookup uses the key's equals and hashCode, so callers pass the GIDs under which items were
	// stored; a null id or a missing table yields null through the caught exception.
	try {
	    return m_gIDs.get(ID);
	} catch(NullPointerException e) {
	}
	return null;
    }

    /**
     * Current state of the module.
     */
    public int getReadyState() {
	return m_ReadyState;
    }
    
    
    public KnQuizCoupler getQuizCoupler() {
	return m_QuizCoupler;
    }
    

    public KnMap getKnMap() {
	return m_Map;
    }

    
    public KnContentCoupler getContentCoupler() {
	return m_ContentCoupler;
    }
    

    public Object get(String id) {
	return m_cdm.getObjectParameter(id);
    }


    public void set(String id, DataWrapper value) {
	m_cdm.setParameter(id,value);
    }

    
    public InputStream getFile(String url) throws java.io.IOException {
	return m_cdm.getFile(url);
    }

    
    /**
     * Understands what if about opening and open file
     * getting from course dataManager url = parameter(section,descriptorName,default);
     * @param descriptorName name of descriptor
     * @param defaultValue Default value
     */
    public InputStream getFileByParameter(String descriptorName, String defaultValue) throws IOException {
	// The named tracking parameter gives the file name, falling back to defaultValue; a null name
	// returns null without opening anything.
	String value = m_cdm.getParameter("tracking", descriptorName, defaultValue );
	
	if( value != null ) {
	    return m_cdm.getFile( value );
	}
	
	return null;
    }
    

    public int getLevelDone() {
	return m_LevelDone;
    }
    
    
    public ContentItem getFullContent() {
	return m_session.getCourse().getContent().getFullContentFolder();
    }
    
    /**
     * Checks whether the item has active pages
     */
    private boolean getActivePages(TreeItem item, TestKind s_test_kind) {
	// Test kinds of type 0, or with hint 3 or 4, count every item as active without looking at
	// links.
	if( s_test_kind != null && (s_test_kind.getTestType() == 0 
			    || s_test_kind.getTestTypeHint() == 3
			    || s_test_kind.getTestTypeHint() == 4) ) {
	    return true;
	}
	
	// A null item also counts as active.
	if( item == null ) return true;
	// A page at the done level has no pages below it: its own link tells.
	if( item.size() == 0 && item instanceof KnContentItem ) return m_ContentCoupler.isActive((KnContentItem)item);
	
	TreeItem tmp_item = null;
	// Only direct children are checked: true as soon as one KnContentItem child is active;
	// children of other types are ignored, and a node with no active child gives false.
	for( int i = 0; i < item.size(); i++ ) {
	    tmp_item = (TreeItem)item.elementAt(i);
	    if( tmp_item instanceof KnContentItem && m_ContentCoupler.isActive((KnContentItem)tmp_item) == true ){
		return true;
	    }
	}
	
	return false;
    }    
    
    
    /**
     * Changes in the user profile value of the report {from open pages}.  
     */
    protected void changeGlobalPagesReadInfo(PageReadInfo infoPageRead) {
	// Stores two percentages in the user profile under keys prefixed by the course name, one from
	// the FC page counts and one from the RP page counts, each computed by getPercent.
	String section = m_session.getCourse().getName();
	int r_old = 0;
 	r_old = getPercent( infoPageRead.m_AllPagesFC, infoPageRead.m_PagesReadFC );
	m_session.getUserProfile().setParameter( section + ".report_ORPF", Integer.toString(r_old) );	

	r_old = getPercent( infoPageRead.m_AllPagesRP, infoPageRead.m_PagesReadRP );
	m_session.getUserProfile().setParameter( section + ".report_ORPR", Integer.toString(r_old) );
    }
    
    
    /**
     * Percent of read pages, limited to 0..100.  
     * @param all_pages
     * @param read_pages
     */
    protected int getPercent(int all_pages, int read_pages) {
	// Integer percentage rounded down; zero pages give 0 and more read than total gives 100.
	// Example: 30 of 40 read gives 3000/40 = 75, and 2 of 3 gives 66.
	int report = 0;
	
	if( all_pages == 0 ) return report;
 
	if( read_pages > all_pages ) return 100;
	
	report = (read_pages*100) / all_pages;
	if( report > 100 ) report = 100;
	if( report < 0 ) report = 0;

	return report;
    }
    
    
    /**
     * Stores the item's quiz count and an answer count derived from m_TriggerLevel, so
     * loadTriggerLevel must have run. Counts at or above m_MaxDigit scale linearly from the top
     * entry: with the default table and num 10 that is 10*5/7 = 7 by integer division. Smaller
     * counts use their own entry, e.g. 3 gives 2, and a count missing from the table uses the same
     * linear formula.
     */
    public void tuningItem(KnContentItem item, int num) {
	int numAnswers = 0;
	Integer i_num = null;
	
	m_ContentCoupler.setTestNumQuizs(item.getContentID(), num);	
	
	if( num >= m_MaxDigit ) {
	    numAnswers = (num * ((Integer)m_TriggerLevel.get(new Integer(m_MaxDigit))).intValue()) / m_MaxDigit;
	} else {
	    i_num = (Integer)m_TriggerLevel.get( new Integer(num) );
	    if( i_num != null ) {
		numAnswers = i_num.intValue();
	    } else {
		numAnswers = (num * ((Integer)m_TriggerLevel.get(new Integer(m_MaxDigit))).intValue()) / m_MaxDigit;
	    }
	}

	m_ContentCoupler.setNumAnswers(item.getContentID(),numAnswers);
    }
 
    /**
     * @param vContentID  Vector of GIDs
     * @return Vector of GIDs sorted by number of item in it's tree
     */
    public Vector sort( Vector vContentID ) {
	// Collects the items behind the given ids into a scratch TreeItem so TreeItem.sort can order
	// them, then reads their content ids back in that order.
	Object idItem = null;
	TreeItem content = new TreeItem();
	for( Enumeration e = vContentID.elements(); e.hasMoreElements(); ) {
	    try {
		idItem = e.nextElement();
		// A NullPointerException or ClassCastException from one id drops that id and the loop
		// continues with the next.
		content.addElement( (TreeItem)getItemData(idItem) );
 	    } catch(java.lang.NullPointerException ex) {
	    } catch(ClassCastException ex) {
	    }
	}
	TreeItem.sort(content);
	Vector vSortedItems = new Vector();
	
	// Each sorted element is read as a ContentCouplerItem to obtain its content id for the result.
	for( Enumeration e = content.elements(); e.hasMoreElements(); ){
	    vSortedItems.addElement( ((ContentCouplerItem)e.nextElement()).getContentID() );
	}
	idItem = null;
	return vSortedItems;
    }
    
    
    public String getMapMaskFileName() {
	return m_strMapMask;
    }
   
    
    /**
     * Returns the stored SecCount setting as a string; when none is stored it writes and returns
     * '1'.
     */
    class SetSecCount implements iMessageHandler {
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	    String strSecCount = (String)m_cdm.getObjectParameter("SecCount");
	    if( strSecCount == null ) {
		strSecCount = "1";
		m_cdm.setParameter( "SecCount", strSecCount );
	    }
	    
	    return strSecCount;
	}
    }
 
    
    /**
     * Set preferences for TESTS. <BR>
     */
    class SetPrefs implements iMessageHandler {
	/**
	 * Saves the seccount entry of params as the SecCount setting; a missing or non-string value is
	 * only logged. PrepareTest's getSecCount later turns this value into a selection size.
	 */
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
  	    Object secobj = params.get("seccount");
	    if( secobj != null && secobj instanceof String) {
		String strSecCount = (String)secobj;
		m_cdm.setParameter( "SecCount", strSecCount );
	    } else {
		Log.println("SetPrefs() no param 'seccount'.");
	    }
	    
	    return null;
	}
    }

    
    /**
     * changes state of plan back to state "before chosen plan"
     */
    class PlanDelete implements iMessageHandler {
	/**
	 * Clears all active links, turns the revision-plan state off and refreshes the read-page
	 * percentages so the profile matches the emptied plan.
	 */
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	    m_ContentCoupler.clearActiveLinks();
	    m_ContentCoupler.setStateRevPlan(false);
	    changeGlobalPagesReadInfo(m_ContentCoupler.fillPagesReadInfo());
	    
	    return null;
	}
    }


    /**
     * Applies a plan whose item ids are the keys of params. Id 5403 compares the done items before
     * and after the change and sends the resulting moves; 5409 only sets the links and requests
     * the revision test. Both end with the revision-plan state on and refreshed percentages.
     */
    class PlanCreatedOrRestore implements iMessageHandler {
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	    if (params == null) {                                                                            
	        Log.println("Tracking::NewPlanCreatedOrRestore(): param null");                                                
	        return null;                                                                                     
	    }
	    Vector v_old_items = null;
	    if( msgID == 5403 ) {
	    	// The items done at the done level are captured before the links change, so
	    	// handleDiffItemsWithLevel can compare the old set with the new state.
	    	v_old_items = m_ContentCoupler.getItemsDoneWithLevel(m_LevelDone, true);
		m_ContentCoupler.setActiveLink(params.keys());            
		
		// The revision test request is sent only when no revision plan was active before this
		// message; the flag is set to true at the end of the handler.
		if( m_ContentCoupler.getStateRevPlan() == false ) {
		    Hashtable ht = new Hashtable(10);
	    	    ht.put( MessagesID.PRM_TEST_ID, ID_REVISION_TEST);
	    	    ht.put( MessagesID.PRM_TEST_TYPE, "revision" );
	    	    sendMessage( 2035, ht );
		}

		m_ContentCoupler.handleDiffItemsWithLevel(v_old_items, m_LevelDone);

		v_old_items.removeAllElements();
		v_old_items = null;
		
		// Item moves and tests that became due are each sent only when non-empty.
		Hashtable movingItems = m_ContentCoupler.getMovingItems();
		if( movingItems != null && movingItems.isEmpty() == false ) {   
		    sendMessage(2019, movingItems);
		}
		
		Hashtable movingTests = m_ContentCoupler.getMovingTestsToBeDone();
	    	if( movingTests != null && movingTests.isEmpty() == false ) {   
		    Hashtable htParams = new Hashtable(10);
		    htParams.put( MessagesID.PRM_TESTS_DONE, movingTests );
		    	
		    sendMessage( 3005, htParams );
		}
				
		// SaveTracking is cleared only after the new plan has been fully applied and its moves
		// sent.
		m_SaveTracking.clear();
				
	    } else if ( msgID == 5409 ) {
		// Restore path: the links are set and the revision test requested unconditionally, with no
		// comparison of old and new items.
		m_ContentCoupler.setActiveLink(params.keys());

		Hashtable ht = new Hashtable(10);
	    	ht.put( MessagesID.PRM_TEST_ID, ID_REVISION_TEST);
	    	ht.put( MessagesID.PRM_TEST_TYPE, "revision" );
	    	sendMessage( 2035, ht );
	    	ht.remove( MessagesID.PRM_TEST_ID );
	    }

	    
	    m_ContentCoupler.setStateRevPlan(true);
	    changeGlobalPagesReadInfo(m_ContentCoupler.fillPagesReadInfo());
	    
	    return null;
	}
    }
    
 
    /**
     * Answers by writing the page statistics and the set of read pages into the caller's params
     * table; the return value is null.
     */
    class GetPageReadInfo implements iMessageHandler {
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	    params.put( MessagesID.PRM_PAGE_STAT, m_ContentCoupler.fillPagesReadInfo() );
	    params.put( MessagesID.PRM_PAGES_READ, m_ContentCoupler.getHaveReadPages() );
	    
	    return null;
	}
    }
    
    
    class PageRead implements iMessageHandler {
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	    Object objID = params.get(MessagesID.PRM_PAGE_ID);
	    
	    if( objID == null ) {
		Log.println("Tracking::PageRead(): not exist param PRM_PAGE_ID in message MSG_PAGE_READ.");
		return null;
	    }
	    // The page id must be a GID; anything else is logged and ignored without changing state.
	    if( (objID instanceof GID) == false){
		Log.println("Tracking::PageRead(): invalid type param PRM_PAGE_ID in message MSG_PAGE_READ.");
		return null;
	    }
	    
	    // The page is recorded as read in every accepted case; the done marking below runs only
	    // when HaveReadToDone is enabled.
	    m_ContentCoupler.addHaveReadPage( (GID)objID );
	    if( bHaveReadToDone ) {
		KnContentItem item = (KnContentItem)getItemData(objID);
	        
		// prepareMovingItems runs before setDoneFromPage and handleMovingItems after it, so the
		// moves caused by the status change can be collected and sent below.
		m_ContentCoupler.prepareMovingItems();
	        
		m_ContentCoupler.setDoneFromPage(item);
		m_ContentCoupler.handleMovingItems();
	    
		// Write all tracking by changing status
		m_ContentCoupler.flush();
		m_Map.flush();
	        
		Hashtable movingItems = m_ContentCoupler.getMovingItems();
		if(movingItems != null) {
		    if( movingItems.isEmpty() == false ) {
			sendMessage(2019, movingItems);
		    }
		} else Log.println("ReportClose: movingIems == null");
	    }
	    
	    // Percentages are refreshed after every accepted page, whether or not it changed any done
	    // state.
	    changeGlobalPagesReadInfo(m_ContentCoupler.fillPagesReadInfo());    

	    return null;
	}
    }


    /**
     * Writes the knowledge map result for the current test into params: a status per map cell, the
     * cell names, and an overall status. With a non-empty sectionName the per-cell statuses are
     * replaced by one status for the whole section.
     */
    class TestResultInfo implements iMessageHandler {
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	   
	    ItemStatus itsTmp = null;
	    Object content_id = null;
	   
	    Vector vItems = new Vector(); // Get vector for items of the test 
	    Vector vNames = new Vector();
	    
	    String strSectionName = (String)params.get("sectionName" );
 	    GID gidSectionName = null;
 	    if( strSectionName != null ) gidSectionName = new GID(strSectionName);
 	    else gidSectionName = new GID("");
	    // A test of one section (the random test's pageid) gives the section once; tests of areas give each cell.
	    boolean oneSection = strSectionName != null && strSectionName.length() > 0;
 
	    // Sums over the cells in range: know0_sum of each cell's getKnow1, knowNorm0_sum of
	    // getKnowNorm1, knowR_sum of getKnowR, and numQuizs of current quiz counts.
	    float know0_sum = 0f;
	    float knowNorm0_sum = 0f;
 	    float knowR_sum = 0f;
	    int	  numQuizs = 0;
 
	    // By default cells 0 to getNumCells()-1 are covered; a mask narrows this to its start and
	    // end, e.g. start 4 and end 9 scan cells 4 to 9.
	    int position = 0, n_cells = m_Map.getNumCells();
	    // The mask is built by reflection on KnMapMask. getMethod matches on the runtime classes
	    // of the arguments, so createMask must be declared with exactly those parameter types. Any
	    // failure, including a stream that is not a BufferedInputStream, prints the stack trace
	    // and keeps whatever position and n_cells held at that point.
	    if( m_strMapMask != null ) try {
	    	Integer iSize = new Integer( getKnMap().getNumCells() );
		BufferedInputStream bis = (BufferedInputStream) getFile( m_strMapMask );

		// create KnMapMask instance
		Class classKnMapMask = Class.forName("com.quanerio.edugen.server.tracking.KnMapMask");
		Object objKnMapMask = classKnMapMask.newInstance();

		// call createMask(bis, contentId, iSize)
		String param_strTestContentID = m_TestController.getTestKind().getContentID().toString();
		Object[] params_call = new Object[3];
		params_call[0] = bis;
		params_call[1] = param_strTestContentID;
		params_call[2] = iSize;

		Class[] params_class = new Class[3];
		params_class[0] = bis.getClass();
		params_class[1] = param_strTestContentID.getClass();
		params_class[2] = iSize.getClass();
		
		Method method_createMask = classKnMapMask.getMethod("createMask", params_class);
		method_createMask.invoke(objKnMapMask, params_call);

		// call getStart
		Method method_getStart = classKnMapMask.getMethod("getStart", null);
		Integer i_start = (Integer) method_getStart.invoke(objKnMapMask, null);
		position = i_start.intValue();

		// call getEnd
		Method method_getEnd = classKnMapMask.getMethod("getEnd", null);
		Integer i_end = (Integer) method_getEnd.invoke(objKnMapMask, null);
		// getEnd is inclusive, hence the +1 to get the loop's exclusive bound.
		n_cells = i_end.intValue() + 1;
		iSize = null;
		bis = null;
		classKnMapMask = null;
		objKnMapMask = null;
		params_class = null;
		params_call = null;
		method_createMask = method_getStart = method_getEnd = null;
		i_start = i_end = null;
	    } catch( Exception e ) {
		e.printStackTrace();
	    }
            
	    for( position = position; position < n_cells; position++) { 
		KnMapData md = m_Map.getCellData(position);
		
		itsTmp = new ItemStatus();
 		itsTmp.setMark( md.getMark() );
 		itsTmp.m_TOTAL = md.getCurrNumQuizs();
 		numQuizs += itsTmp.m_TOTAL;
		itsTmp.m_ANSWER = (int)md.getKnow1();
		know0_sum += md.getKnow1();
 		knowNorm0_sum += md.getKnowNorm1();     
 		knowR_sum += md.getKnowR();	    
 		itsTmp.m_ContentID = gidSectionName;
 		vNames.addElement(m_Map.getCell(position).getName());
 
		// Every cell adds its name to vNames, but its status enters vItems only in the per-cell
		// case.
		if( !oneSection ) vItems.addElement( itsTmp );
	    }
	    // the section's result over its cells
	    if( oneSection ) {
		// Section status: mark from the summed knowledge over all quizzes; e.g. cells with know
		// 2.0 of 3 and 1.5 of 2 give know0_sum 3.5, numQuizs 5 and m_ANSWER 3 after truncation.
		itsTmp = new ItemStatus( gidSectionName );
		itsTmp.setMark( KnData.getMark( know0_sum, numQuizs ) );
		itsTmp.m_TOTAL = numQuizs;
		itsTmp.m_ANSWER = (int)know0_sum;
		vItems.addElement( itsTmp );
	    }
 
	    params.put( MessagesID.PRM_ITEMS_OF_TEST, vItems );
	    params.put( MessagesID.PRM_ITEMS_NAME, vNames );
	    vNames = null;
	    vItems = null;
	    
	    ItemStatus its = new ItemStatus();
	    TestKind testKind = (TestKind)params.get(MessagesID.PRM_TEST_KIND);
	    
	    // Type 5 tests score by the ratio of knowR to normalized knowledge, e.g. knowR_sum 3 and
	    // knowNorm0_sum 4 give an answer of 75; other tests mark from the raw sums as above.
	    if( testKind != null && testKind.getTestType() == 5) {
		its.setMark( KnData.getMark( knowR_sum , knowNorm0_sum ) );
	        its.setAnswer( (int)((knowR_sum / knowNorm0_sum) * 100.f) );
	    } else its.setMark( KnData.getMark( know0_sum, numQuizs ) );
	    
	    
	    params.put( MessagesID.PRM_TOTAL_ITEM_OF_TEST, its );
	    itsTmp = null;
	    its = null;	
	    
	    return null;
	}
	    
    }
    
    
    class ClearKnowledge implements iMessageHandler {
	
	Hashtable vItemsFromDone = null;
	
	public Object processMessage( int msgID, Hashtable params ) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	    // The done items are collected before everything is cleared, so that the 2019 message can
	    // move them out of the Done folder (false).
	    vItemsFromDone = m_ContentCoupler.getItemsDone(true);
	    // Only values are replaced while enumerating the keys, so the Hashtable's key set stays
	    // the same during the loop.
	    for( Enumeration e = vItemsFromDone.keys(); e.hasMoreElements(); ) {
		vItemsFromDone.put( e.nextElement(), Boolean.FALSE );
	    }
	    m_ContentCoupler.clearAll();
	    m_Map.clearCells();

	    sendMessage(2019, vItemsFromDone);	    
	    vItemsFromDone = null;
	    return null;
	}
    }
   
    
    /**
     * Returns the outer component itself, so other components can reach it through this message
     * id.
     */
    class GetTracking implements iMessageHandler {
	public Object processMessage(int msgID, Hashtable params) {
	    return Tracking.this;
	}
    }

    
    /**
     * Applies the item states from a test report: updates each known item, clears the move marks
     * PrepareTest set, processes the moves, persists them and broadcasts them. Expects
     * m_SelectItems to have been set by PrepareTest; it is enumerated and then set to null.
     */
    class ReportClose implements iMessageHandler {
	boolean m_NewState = false;
	
	Hashtable m_MovedTests = null;
	
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	    // Get list of the  Answer
	    Object objTmp = params.get(MessagesID.PRM_ITEMS_OF_TEST);
	    
	    // Both the status vector and the test kind are required; without either the handler logs
	    // and returns before changing any state.
	    if( objTmp == null || (objTmp instanceof Vector) == false ) {
		Log.println("Tracking::ReportClose(): not exist param PRM_ITEMS_OF_TEST in message MSG_REPORT_CLOSE.");
		return null;
	    }
	    ItemStatus itstatus = null;
	    
	    Vector listAnswer = (Vector)objTmp;
	
	    // Get test kind
	    Object objTmpTypeTest = params.get(MessagesID.PRM_TEST_KIND);
	    if( objTmpTypeTest == null || (objTmpTypeTest instanceof TestKind) == false ) {
		Log.println("Tracking::ReportClose(): not exist param PRM_TEST_KIND in message MSG_REPORT_CLOSE.");
		return null;
	    }
	    //--------------

	    TestKind stName = (TestKind)objTmpTypeTest;
	    
	    // Update state of the tested items
	    for( Enumeration e = listAnswer.elements(); e.hasMoreElements(); ) {
		try {
		    itstatus = (ItemStatus) e.nextElement();
		    Object id = itstatus.getContentID();
		    Object objItem = getItemData(id);
		    // Statuses whose content id has no KnContentItem are ignored; a non-ItemStatus element
		    // is reported on stderr and skipped.
		    if( objItem != null && (objItem instanceof KnContentItem) ) {
			KnContentItem item = (KnContentItem)objItem;

			boolean newState = itstatus.getState();
			m_ContentCoupler.updateLd(item, newState );
			
			id = null;
			objItem = item = null;
		    }		
		} catch( ClassCastException cce ) {
		    System.err.println("Invalid type item in vector in REPORT_CLOSE message");
		}
	    }
	    // Clears the move mark that PrepareTest set on every selected item.
	    for( Enumeration e = m_SelectItems.elements(); e.hasMoreElements();) {
		((KnContentItem)e.nextElement()).setMove(false);
	    }
	    m_SelectItems = null;   // for garbage collector
	    
	    // Handle moved items
	    m_ContentCoupler.handleMovingItems();
	    
	    // Write all tracking by changing status
	    m_ContentCoupler.flush();
	    m_Map.flush();
	    
	    Hashtable movingItems = m_ContentCoupler.getMovingItems();
	    if(movingItems != null) {
		if( movingItems.isEmpty() == false ) {
		    sendMessage(2019, movingItems);
		}
	    } else Log.println("ReportClose: movingIems == null");

	    // The incoming params table itself is reused for the 3005 message, after the tests to be
	    // done are added to it.
	    Hashtable movingTests = m_ContentCoupler.getMovingTestsToBeDone();
	    if( movingTests != null && movingTests.isEmpty() == false ) {
		params.put( MessagesID.PRM_TESTS_DONE, movingTests );
		sendMessage( 3005, params );
	    }	
	    //----------
	    
	    if( stName.getTestType() == 1 ) {
		// Type 1 tests save the moves and then send the pages not yet done, again through params;
		// type 2 with hint 5 only forwards params as message 5002.
		m_SaveTracking.saveMoveItems(movingItems, movingTests);
		movingItems = null;
		
		// Send list of pages for free test
		Hashtable htFreeTest = m_ContentCoupler.getPagesNotDone();
		params.put( MessagesID.PRM_PAGES_WEAK, htFreeTest );
		sendMessage( 5407, params );
		htFreeTest = null;
	    } else if( stName.getTestType() == 2 && stName.getTestTypeHint() == 5 ) {  
		sendMessage( 5002, params );
	    }
	    
	    itstatus = null;
	    
	    return null;
	}
    }
    
    
    /**
     * Turns a finished test into result statuses and sends them as message 9000 in the same params
     * table. Mode 1 skips answer processing and reports the selected items' current state; type 5
     * forwards params unchanged; otherwise each answer first updates the quiz coupler, then
     * statuses are built.
     */
    class TestAnswer implements iMessageHandler {
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	   // Get test kind
	    Object objTmpTypeTest = params.get(MessagesID.PRM_TEST_KIND);
	    if( objTmpTypeTest == null || (objTmpTypeTest instanceof TestKind) == false ) {
		Log.println("Tracking::TestAnswer(): not exist param PRM_TEST_TYPE in message MSG_FINISH_TEST.");
		return null;
	    }
	    TestKind test_kind = (TestKind)objTmpTypeTest;
	    //---------
	    if( test_kind.getTestMode() == 1 ) {
		// Needs m_SelectItems from PrepareTest; the summary is computed while PRM_ANSWERS is still
		// present, and that entry is removed only afterwards, before sending.
		Vector vItemsStatus = makeItemsStatus( m_SelectItems.elements(), test_kind);
		params.put( MessagesID.PRM_ITEMS_OF_TEST, vItemsStatus );
		params.put( MessagesID.PRM_TOTAL_ITEM_OF_TEST, summaryItemsStatus(params) );
	
		params.remove( MessagesID.PRM_ANSWERS );
		sendMessage( 9000, params );	
		
		return null;
	    }
	    
	    if( test_kind.getTestType() == 5) { // mode HTML FCI
		sendMessage( 9000, params );	
		return null;
	    }
	    
	    
	    // Get list of the  Answer
	    Object objTmp = params.get(MessagesID.PRM_ANSWERS);
	    
	    if( objTmp == null ) {
		Log.println("Tracking::TestAnswer(): not exist param PRM_ANSWERS in message MSG_FINISH_TEST.");
		return null;
	    }
	    
	    Vector listAnswer = null;
	    // A cast failure here means PRM_ANSWERS was not a Vector; the handler logs and stops
	    // before touching any state.
	    try {
		listAnswer = (Vector)objTmp;
	    } catch(ClassCastException e) {
		Log.println("Tracking::TestAnswer(): invalid type param PRM_ANSWERS in message MSG_FINISH_TEST.");
		return null;
	    }
	    
	    // Called before the answers are applied; ReportClose later calls handleMovingItems on the
	    // same coupler.
	    m_ContentCoupler.prepareMovingItems();
	    
	    // Elements that are not a QuizAnswer are reported and skipped; the rest are applied in
	    // list order.
	    for( Enumeration e = listAnswer.elements(); e.hasMoreElements(); ) {
		try {
		    QuizAnswer qa = (QuizAnswer)e.nextElement();
		    m_QuizCoupler.update( qa.getQuizID(), qa.getAnswer());
		} catch( ClassCastException cce ) {
		    System.out.println("Tracking: Hashtable in_params is Bad");
		}
	    }
	    
	    Enumeration eSelectItems = m_SelectItems.elements();
	    // With mark_to_all set to '1', type 3 tests give every item the overall state and mark
	    // instead of its own.
	    boolean markOnNuggets = ("1".equals(m_session.getCourse().getDataManager().getParameter("tracking","mark_to_all"))); 

	    if( test_kind.getTestType() == 3 && markOnNuggets ) {
		Vector listStatus = makeItemsStatus( eSelectItems, test_kind );
		ItemStatus its = summaryItemsStatus(params);
		params.put( MessagesID.PRM_TOTAL_ITEM_OF_TEST, its );
		makeSameStatus( listStatus.elements(), its );
		params.put( MessagesID.PRM_ITEMS_OF_TEST, listStatus );
		params.remove( MessagesID.PRM_ANSWERS );
		sendMessage( 9000, params );
	    } else {
		Vector listStatus = makeItemsStatus( eSelectItems, test_kind );
		params.put( MessagesID.PRM_ITEMS_OF_TEST, listStatus );
		params.put( MessagesID.PRM_TOTAL_ITEM_OF_TEST, summaryItemsStatus(params) );
		params.remove( MessagesID.PRM_ANSWERS );
		sendMessage( 9000, params );
	    }
	    
	    listAnswer = null;
	    
	    return null;
	}
	
	
	/**
	 * Overall status from all answers: their m_Answer values are summed and KnData turns sum and
	 * count into mark and done state, e.g. answers 1, 0 and 1 give sum 2 over a count of 3. With
	 * no answer vector a default ItemStatus is returned.
	 */
	private ItemStatus summaryItemsStatus( Hashtable params ) {
	    float fState = 0f;
	    int count = 0;
	    ItemStatus its = new ItemStatus();
	    Vector vAnswer = (Vector)params.get(MessagesID.PRM_ANSWERS);
	    
	    if( vAnswer == null ) return its;
	    
	    for( Enumeration e = vAnswer.elements(); e.hasMoreElements(); ) {
		fState = fState + ((QuizAnswer)e.nextElement()).m_Answer;
		count++;
	    }
	    
	    its.setMark( KnData.getMark( fState, count ));
	    its.setState( KnData.isDone( fState, count ) );
	    
	    return its;
	}
	
	
	/**
	 * Builds a status for each selected item that getActivePages accepts, taking done state, mark,
	 * quiz count and truncated knowledge from the content coupler's KnData. Elements may be GIDs,
	 * looked up through getItemData, or items themselves; cast failures are skipped.
	 */
	private Vector makeItemsStatus(Enumeration e, TestKind typeTest) {
	    Vector vItemsStatusTest = new Vector();
	    KnContentItem item = null;
	    
	    Object obj = null;
	    ItemStatus its = null;
	    while( e.hasMoreElements() ){
		try {
		    obj = e.nextElement();
		    if( obj instanceof GID ) {
			item = (KnContentItem)getItemData(obj);
		    } else if( obj instanceof KnContentItem ) {
			item = (KnContentItem)obj;
		    }
		    if( item != null && getActivePages(item, typeTest) == true ) {
 			its = new ItemStatus( item.getContentID());
			
			KnData kd = m_ContentCoupler.getKnData(item.getContentID()); 
			
			its.setState( kd.m_isDone );
			its.setMark( kd.getMark() );
			its.m_TOTAL  = kd.m_NumQuizs;
			its.m_ANSWER = (int)kd.getKnow1();
			vItemsStatusTest.addElement(its);
		    }
		    obj = null;
		} catch(ClassCastException cse) {
		}
	    }
	    return vItemsStatusTest;
	}
	
	/**
	 * Copies the overall state and mark onto each ItemStatus in the enumeration, leaving each
	 * item's total and answer counts as they were.
	 */
	private void makeSameStatus(Enumeration e, ItemStatus its) {
	    
	    Object obj = null;
	    ItemStatus currIts = null;
	    while( e.hasMoreElements() ){
		try {
		    obj = e.nextElement();
		    if( obj instanceof ItemStatus ) {
			currIts = (ItemStatus)obj;
			currIts.setState( its.getState() );
			currIts.setMark( its.getMark() );
		    }
		    obj = null;
		} catch(ClassCastException cse) {
		}
	    }
	}
    }
    
    
    /**
     * Selects items and question steps for the controller's current test kind, marks the items as
     * moving, asks TestPrepare for question indexes and sends the quiz ids as message 4030 in
     * params. Without a current test kind it only forwards params as message 4005.
     */
    class PrepareTest implements iMessageHandler {
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	    // Ask controller about it
	    TestKind testKind = m_TestController.getTestKind();
	    if( testKind == null ) {
		sendMessage( 4005, params );
		return null;
	    }
	    
	    // An optional test mode string overrides the kind's mode and is removed from params, which
	    // from here on carry the kind itself for later handlers.
	    Object test_mode_obj = params.get(MessagesID.PRM_TEST_MODE_STR);
	    if( test_mode_obj != null && test_mode_obj instanceof String ) {
		String s_test_mode = (String)test_mode_obj;
		testKind.setTestMode( Integer.parseInt(s_test_mode) );
	    }
	    params.remove(MessagesID.PRM_TEST_MODE_STR);
	   
	    
	    params.put( MessagesID.PRM_TEST_KIND, testKind );
	    // What type of test now
 
	    Integer[] combo = null;
	    int numQuizs = 0;
	    
	    // Default selection steps, used unless a case below replaces them.
	    Integer[] typesForTestCutOff = {TestPrepare.ACTIVE_LINKS, TestPrepare.HISTORY, TestPrepare.TYPE_QUIZS, TestPrepare.RANDOM};
	    combo = typesForTestCutOff;
	    switch( testKind.getTestType() ) {
		case 0:
		    GID objCustomTest = null;
		
		    objCustomTest = testKind.getContentID();
		    
		    // Custom tests take their item ids from m_CustomTests; an unknown custom test ends the
		    // handler with no reply, and the step list omits ACTIVE_LINKS.
		    Vector vItems = m_CustomTests.getItemsID( objCustomTest );
		    
		    if( vItems == null ) return null;
		    m_SelectItems = getItemsForCustomTest( vItems.elements() );
		    numQuizs = m_NumCustomQuizs;
		    
		    combo = new Integer[3];
		    combo[0] = TestPrepare.HISTORY;
		    combo[1] = TestPrepare.TYPE_QUIZS;
		    combo[2] = TestPrepare.RANDOM;
		
		break;
		
		case 1:
		    // Items come back from message 5404 as the keys of a Hashtable; tracking is saved
		    // before the links change, and the selection is then the items at the done level.
		    Object objItemsList = sendMessage(5404, params);
		    
		    if( objItemsList == null || ((objItemsList instanceof Hashtable) == false) ) {
			Log.println("Tracking::PrepareTest(): not exist param PRM_TEST_ITEMS in message MSG_GET_ITEMS_FOR_TEST.");
			return null;
		    }
		    
		    // TODO trace the states for moving items
		    m_SaveTracking.save();
		    m_ContentCoupler.setActiveLink(((Hashtable)objItemsList).keys());
		    m_SelectItems = m_ContentCoupler.getItemsLevel(m_LevelDone);
		   
		    numQuizs = m_NumPrelimQuizs;
		    combo = typesForTestCutOff;
		    break;
		
		case 2:
		{
		    // With RevisionAsPrelim set to '1', type 2 tests are prepared exactly like type 1.
		    if( "1".equalsIgnoreCase(m_cdm.getParameter("tracking", "RevisionAsPrelim")) ) {
		    Object objItemsList2 = sendMessage(5404, params);
		    
		    if( objItemsList2 == null || ((objItemsList2 instanceof Hashtable) == false) ) {
			Log.println("Tracking::PrepareTest(): not exist param PRM_TEST_ITEMS in message MSG_GET_ITEMS_FOR_TEST.");
			return null;
		    }
		    
		    // TODO trace the states for moving items
		    m_SaveTracking.save();
		    m_ContentCoupler.setActiveLink(((Hashtable)objItemsList2).keys());
		    m_SelectItems = m_ContentCoupler.getItemsLevel(m_LevelDone);
		   
		    numQuizs = m_NumPrelimQuizs;
		    combo = typesForTestCutOff;
		    break;
		    } else {
			// Otherwise the items are the keys of the course's doneTable, filtered to those with
			// active pages.
			objItemsList = m_cdm.getObjectParameter("doneTable");
		  
			if( objItemsList == null || ((objItemsList instanceof Hashtable) == false) ) {
			    Log.println("Tracking::PrepareTest(): not exist table Done");
			    sendAlert("DONE_IS_EMPTY");
			    return null;
			}
		
			Object objEnum = ((Hashtable)objItemsList).keys();
		    
			m_SelectItems = getItemsForRevTest((Enumeration)objEnum, testKind);
		    
			if( m_SelectItems.size() == 0 ) {
			    // An empty selection sends 5002 if the course has not started, otherwise raises
			    // the DONE_IS_EMPTY alert; either result is returned directly.
			    if( m_session.getCourse().m_started == false) {
				return sendMessage( 5002, params );
			    } else {
			    	return sendAlert("DONE_IS_EMPTY");
			    }
			}
		    
			// A SecCount of '2' to '5' caps the selection at 5, 10, 20 or 30 random items; '1' or
			// no value keeps all.
			int iSecCount = getSecCount();
			if( iSecCount > 0 ) m_SelectItems = getRandomSelectionItems( m_SelectItems, iSecCount );
		
			objEnum = null;
			objItemsList = null;
	   	    
			numQuizs = m_NumPrelimQuizs;
			combo = typesForTestCutOff;
		    }
		}
		break;
		
		case 3:
		    TreeItem targetItem = null;
		    Object objtargetItem = null;
		    objtargetItem = testKind.getContentID();
		   
		    if( objtargetItem != null ) {
			Object objItemData = getItemData( objtargetItem );
			if( objItemData != null && (objItemData instanceof TreeItem) )
			    targetItem = (TreeItem)objItemData;
		    }
		    
		    // Type 3 needs a content id whose item is a KnTestItem; otherwise the
		    // INVALID_ID_FOR_TEST alert is raised and the handler stops. The quiz count then comes
		    // from the test item itself.
		    if( targetItem == null || (targetItem instanceof KnTestItem == false )) {
			sendAlert("INVALID_ID_FOR_TEST");
			// Invalid GID of item for test
			
			Log.println( "Invalid ID test item:" + objtargetItem);
			return null;
		    }
		    
		    m_SelectItems = getItemsForTest( targetItem );
		    numQuizs = ((KnTestItem)targetItem).getNumNeedQuizs();
		   
		    targetItem = null;
		
		    // Hint 1 keeps the full default step list; other hints drop ACTIVE_LINKS.
		    if(testKind.getTestTypeHint() == 1) {
			combo = typesForTestCutOff;
		    } else {
			combo = new Integer[3];
			combo[0] = TestPrepare.HISTORY;
			combo[1] = TestPrepare.TYPE_QUIZS;
			combo[2] = TestPrepare.RANDOM;
		    }
		break;
	    }
	    
	    // Simple types put SIMPLE_TYPE in front of whichever steps were chosen, so the three
	    // custom steps become four.
	    if( m_bSimpleTypes && combo != null ) {
		Integer[] tmpcombo = new Integer[combo.length+1];
		tmpcombo[0] = TestPrepare.SIMPLE_TYPE;
		for( int i = 0; i < combo.length; i++) {
		    tmpcombo[i+1] = combo[i];
		}
		combo = tmpcombo;
		tmpcombo = null;
	    }
	    //------
	    
	    if( m_bTestQuizsBehavior ) {
		// Test behavior replaces all steps, SIMPLE_TYPE included, with COPY_TYPE and asks for 9999
		// questions, overriding the per-type count.
		combo = new Integer[1];
		combo[0] = TestPrepare.COPY_TYPE;
		numQuizs = 9999;
	    }
	    	    
	    // Move marks of items exciting questions
	    Enumeration e = m_SelectItems.elements();
	    // Every selected item is marked as moving; ReportClose clears these marks when the test
	    // closes.
	    KnContentItem item = null;
	    while( e.hasMoreElements() ) {
		((KnContentItem)e.nextElement()).setMove(true);
	    }
	    
	    // Test preparing
	    Vector vIdQuestions = null;
	    try {
		TestPrepare tp = new TestPrepare(Tracking.this);
		// TestPrepare returns indexes into the quiz coupler; an empty result raises an alert whose
		// name depends on whether the test type is 1.
		vIdQuestions = tp.makeTest( m_SelectItems.elements(), combo, numQuizs );
		
		tp = null;
		item = null;
		combo = null;
		if( vIdQuestions.size() <= 0 ) {
		    Log.println("Not questions for test");
		    if( testKind.getTestType() == 1 )
			return sendAlert("HAVE_NOT_QUESTIONS_FOR_PRELIMINARY");
		    else return sendAlert("HAVE_NOT_QUESTIONS");
		}
		
		// Indexes are turned into quiz ids and recorded as selected before the 4030 message goes
		// out.
		Object quiz = getQuizsIDForTesting( vIdQuestions );
		params.put( MessagesID.PRM_QUESTION_ID, quiz);
		quiz = null;
		
		sendMessage(4030,params);
	    } 	catch( ClassCastException cce ) {
		System.out.println("Tracking: Bad ID for Test");
	    }
	    
	    vIdQuestions = null;
	    
	    return null;
	}
	
	/**
	 * Items covered by a test item. When its level is at most m_LevelDone, these are the
	 * KnContentItem siblings before it, nearest first, stopping at the first sibling of another
	 * type; otherwise only its parent, if that is a KnContentItem. Example: children A, B, T, C of
	 * one parent with T the test give B then A.
	 */
	private Vector getItemsForTest(TreeItem testItem) {
	    TreeItem parentItem = testItem.getParent();
	    int testPos = parentItem.indexOf(testItem);
	   
	    KnContentItem item = null;
	    Vector resultItems = new Vector();
	
	    if( testItem.getLevel() <= m_LevelDone ) {
		for( int i = testPos - 1; i >=0; i-- ) {
		    try {
		    	item = (KnContentItem)parentItem.elementAt( i );
		    	resultItems.addElement(item);
		    } catch( ClassCastException cse ) {
		    	break;
		    }
		}
	    } else	{
		testItem = testItem.getParent();
		    
		if( testItem != null && testItem instanceof KnContentItem) resultItems.addElement(testItem);
	    }  
	    
	    item = null;
	    parentItem = null;
	
	    return resultItems;
	}   
	
	
	private Vector getItemsForRevTest(Enumeration idItems, TestKind test_kind) {
	    KnContentItem item = null;
	    Vector resultItems = new Vector();

	    Object id = null;
	    
	    while( idItems.hasMoreElements() ) {
		id = idItems.nextElement();
		// Null ids, ids without data and data that is not a KnContentItem are skipped; the rest
		// are kept only if getActivePages accepts them for this test kind.
		if( id == null ) continue;
		
		id = getItemData(id);
		
		if( id != null && (id instanceof KnContentItem) ) { // ID is right
		    item = (KnContentItem)id;
		    if( getActivePages(item, test_kind) == true && item != null ) {
		    	resultItems.addElement(item);
		    }
		}
	    }
	    
	    id = null;
	    item = null;
	
	    return resultItems;
	}

	
	/**
	 * Maps each id to its item data and drops ids with none; no activity filter is applied here.
	 */
	private Vector getItemsForCustomTest(Enumeration idItems) {
	    Vector resultItems = new Vector();
	    Object selitem_obj = null;
	    long select_item_id = 0;
	    
	    Object objItem = null;
	    while( idItems.hasMoreElements() ) {
		objItem = idItems.nextElement();
		objItem = getItemData(objItem);
		if( objItem != null )
		    resultItems.addElement(objItem);
	    }

	    objItem = null;
	    
	    return  resultItems;
	}
	
	
	/**
	 * Converts each question index to its quiz id and records the index as selected; non-Integer
	 * entries are skipped. The quiz coupler is flushed once, after the loop.
	 */
	public Vector getQuizsIDForTesting( Vector vectorIndexes ) {
	    Vector 	quizsID = new Vector();
	    Object      obj;
	    
	    for( Enumeration e = vectorIndexes.elements(); e.hasMoreElements(); ) {
		try {
		    int num = ((Integer)e.nextElement()).intValue();
		    quizsID.addElement(m_QuizCoupler.getQuizID( num ));
		    m_QuizCoupler.addQuizSelectNum(num);
		    obj = null;
		} catch( ClassCastException cse ) {
		    // Nothing do
		}
	    }
	    m_QuizCoupler.flush();
	    return quizsID;
	}

    
	private int getSecCount() {
	    String strSecCount = (String)m_cdm.getObjectParameter("SecCount");
	    if( strSecCount != null ) {
		// Maps the stored SecCount setting to a selection size: '5' to 30, '4' to 20, '3' to 10,
		// '2' to 5; '1', any other value or none gives -1, which the caller treats as no limit.
		if(strSecCount.equals("5")) return 30;
		else if(strSecCount.equals("4")) return 20;
		else if(strSecCount.equals("3")) return 10;
		else if(strSecCount.equals("2")) return 5;
		else if(strSecCount.equals("1")) return -1;
		strSecCount = null;
	    } else return -1;
	    
	    return -1;
	}
	
	private Vector getRandomSelectionItems(Vector vItems, int nRetMin) {
	    int size = vItems.size();
	    // Returns the input unchanged when it holds no more than the requested count. Otherwise
	    // picks nRetMin items at random positions, removing each pick from vItems so no item is
	    // taken twice; the caller's vector is therefore shortened.
	    if( size <= nRetMin ) return vItems;
		
	    Random numRandom = new Random();
	        
	    Vector vRetSelection = new Vector();
	    int tmpVar = 0;
	    for( int i = 0; i < nRetMin; i++) {
		// nextFloat is below 1, so the index stays within 0 to size-1; e.g. with size 10 the value
		// stays below 9.1 and truncates to at most 9.
		tmpVar = (int)(numRandom.nextFloat() * ((size - 1)) + 0.1f);
		vRetSelection.addElement(vItems.elementAt(tmpVar));
		vItems.removeElementAt(tmpVar);
		size--;
	    }
	    
	    numRandom = null;
	    
	    return vRetSelection;
	}
    }

    
    /**
     * Single entry point for the test cycle, routing by the IN_MSGID entry of params: 3006 to
     * PrepareTest, 4036 to TestAnswer, 9002 and 9053 to ReportClose. Any other or missing value
     * returns null.
     */
    class OldTestPassing implements iMessageHandler {
	
	PrepareTest prepare = null;
	TestAnswer answer = null;
	ReportClose report = null;
	
	/**
	 * The three handlers are created once and reused; they share the outer fields, such as
	 * m_SelectItems, which carries the selection from preparation to answers and report.
	 */
	OldTestPassing() {
	    prepare = new PrepareTest();
	    answer = new TestAnswer();
	    report = new ReportClose();
	}
	
	public Object processMessage(int msgID, Hashtable params) {
	    if( m_ReadyState == READYSTATE_ERRINITIALIZED) return null;
	    
	    Object obj = params.get( "IN_MSGID");
	    Integer iIN_MSGID = null;
	    if( obj != null && obj instanceof Integer ) {
	        iIN_MSGID = (Integer)obj;
	    } else {
	    	return null;
	    }
	    
	    switch( iIN_MSGID.intValue() ) {
	    	case 3006:
	    	    return prepare.processMessage( msgID, params );
	    	case 4036:
	    	    return answer.processMessage( msgID, params );
	    	case 9002:
	    	case 9053:
	            // With RevisionAsPrelim set to '1', pending moving items are cleared before the
	            // report is processed.
	            if( "1".equalsIgnoreCase(m_cdm.getParameter("tracking", "RevisionAsPrelim")) ) {
		    	m_ContentCoupler.getMovingItems().clear();
		    }
	    	    return report.processMessage( msgID, params );
	    }
	    
	    obj = null;
	    iIN_MSGID = null;
	    
	    return null;
	}
    }
}
