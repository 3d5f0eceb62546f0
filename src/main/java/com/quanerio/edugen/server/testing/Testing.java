/*
 * Testing subscribes one handler per numbered session message and keeps a single active Test,
 * whose state lives in two Vectors: vTEST holds mode, time, active page, name, question IDs,
 * picture set and test type, and BIG holds vTEST followed by one answer string per question.
 * Client messages move the active page and write answer strings into BIG. stopTest scores those
 * answers and, for most test types, serializes the record as semicolon fields, a pipe, then
 * pipe-terminated answers into m_compTable for folder 0 or 1. The Test(String) constructor parses
 * that text back, so completed tests can be reopened and linked by GIDs of the form
 * folder@testID@number@questionIndex. initialize needs m_session from connectToSession and loads
 * course settings, quiz bank, profile values and both folders in that order.
 */
package com.quanerio.edugen.server.testing;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.QuizAnswer;
import com.quanerio.edugen.common.TestKind;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.DataWrapper;
import com.quanerio.edugen.server.kernel.ReportData;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iCourseDataManager2;
import com.quanerio.edugen.server.kernel.iCourseStaticDataManager;
import com.quanerio.edugen.server.kernel.iDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

// Server-side testing component: builds tests, records answers and keeps the completed tests per folder.

public class Testing extends Component implements MessagesID {

  public Vector m_vIDQuestions     = new Vector(1,1);
  //==============================
  public static final int READYSTATE = 999;
  /**
   * Ready state that loadFromFilesXML records when loading the XML quiz bank fails;
   * checkReadyState returns as soon as it sees this value instead of waiting on.
   */
  public static final int READYSTATE_ERRINITIALIZED   =-1;
  /**
   * Picture set index, read from and saved to the user profile under NUM_SET_PICT; getNewSetPict
   * indexes COUNT_PICT at this value and the next, so it must stay within 0 to 2.
   */
  private int    NUM_SET           = 1;
  /**
   * Bounds table for getNewSetPict: entries n and n+1 give the range a picture set number is drawn
   * from.
   */
  private static final int COUNT_PICT[]        = {-1,4,9,14};
  /**
   * The one test being taken or reviewed; createTest and StartQuestionCompleted replace it, and
   * handlers such as RefreshTest, SetStrTest and AnswerCatTest read it directly, assuming one of
   * those ran first.
   */
  public  Test             mActiveTest;
  /**
   * Per folder (0 and 1, the value of a running test's mFlagTimed), a map from test content ID to
   * a Vector of serialized completed-test strings in the order they were stored, so the test
   * numbered n is element n-1.
   */
  public  Dictionary[]     m_compTable         = new Dictionary[2];
  /**
   * Quiz bank: lowercased question ID mapped to a Vector of fields, read here as name at 0, time
   * at 1, question type at 2, and width and height at 3 and 4.
   */
  public  Hashtable        m_QuizData          = new Hashtable();
  /**
   * Sum of per-question times from the last getVectorNames call with loadTime true; every call
   * resets it to 0, so initTest reads it right after such a call.
   */
  private int              m_TotalTimeTest     = 0;
  /**
   * How many of the most recent completed tests each folder shows; index 0 comes from
   * count_show_timed, index 1 from count_show_practice, otherwise from the profile or
   * m_DefaultCount.
   */
  public  int[]            m_CountShow         = {3,5};
  /**
   * Number of digits a long question ID is zero-padded to before its quiz bank lookup.
   */
  private int              m_FiguresID_Page    = 3;
  /**
   * Multiplier applied to the summed question times to get a new test's time.
   */
  private double           m_KoafTime          = 1;
  private String           m_DefNameQuestion   = "Question";
  private int              m_DefTimeQuestion   = 30;
  /**
   * Time multipliers by question type group, read from delay.tst: index 0 multi_choice, 1
   * text_entry, 2 drag_drop, 3 text_drop, 4 hot_spot; getVectorNames picks one by type number.
   */
  private double[]          m_KoafTimeType      = {1,1,1,1,1};
  /**
   * Display names of completed tests per folder, oldest first; only the last m_CountShow[folder]
   * of them are listed.
   */
  public  Vector[]         m_VectorCompleted   = new Vector[2];
  /**
   * Parallel to m_VectorCompleted: for each completed test, the GID of its last question, from
   * which getGIDS rebuilds all of that test's question GIDs.
   */
  public  Vector[]         m_VectorCompletedGIDS   = new Vector[2];
  //=======================
  private int               m_User_Dx   = 0;
  /**
   * Stored in the profile as DY_LINK; together with m_User_Dx it is sent by GetLocationLink and
   * set by SetNewLocationLink.
   */
  private int               m_User_Dy   = 0;
  
  /**
   * Current question page size; set from a quiz bank entry or by SetNewSizeApplet, and reported by
   * GetNewSizeApplet.
   */
  public  int               m_Width     = 600;
  public  int               m_Height    = 442;
  /**
   * Defaults from the testing width and height settings; a zero width or height in a quiz bank
   * entry falls back to these.
   */
  public  int               m_DefaultWidth  = 600;
  public  int               m_DefaultHeight = 442;


  /**
   * Folder sizes used when neither the course settings nor the profile give a count.
   */
  private int[]            m_DefaultCount = {10,10};
  /**
   * Shared by StartQuestion and AddQuestionsToTest to serve q500.htm instead of q500n.htm on every
   * sixth request that has no user_agent.
   */
  public  int               m_CountQuestion= 0;
  /**
   * HTML fragment for the report link, or a non-breaking space entity when there is none; served
   * by GetLinkToReports and GetLocationLink.
   */
  public  String            m_strLinkReport   = "";
  //=======================
  
  protected DataInputStream m_dataStream       = null;
  /**
   * Question names of the test last scored by stopTest.
   */
  protected Vector          m_vNames           = null;
  /**
   * GIDs built for the latest test listed by loadFolderComplited or filed by stopTest.
   */
  protected Vector          m_vGIDs            = null;
  protected Vector          m_vResults         = null;
  /**
   * Folder@testID@number of the test last filed by stopTest.
   */
  protected String          m_LinkLastTest     = "";
  protected boolean         m_NotCloseReport   = false;
  protected boolean         m_americanDate     = false;
  protected boolean         m_Is_long_ID       = true;
  /**
   * Naming mode for completed tests from behavior/history: DATE appends a timestamp, any other
   * value a sequence number.
   */
  protected String          m_history          = "COUNT";
  /**
   * Stored as a String under SHOW_RESPONCE in the profile; read by GetResponce and SetResponce,
   * changed by SetPrefs.
   */
  protected String          m_showResponce     = "1";
  /**
   * Free string the client stores with SetStringTest and reads with GetStringTest; initTest resets
   * it to 0.
   */
  protected String          mStringTest        = "0";
  /**
   * Gate for SetStrTest and SetStrTestShort: createTest, StartQuestion and AddQuestionsToTest
   * clear it, and only GetLocationLink sets it true again, so page and answer updates are dropped
   * between a page being served and its link request.
   */
  protected boolean         mIsTrue            = true;
  /**
   * Changed only through setReadyState here and waited on by checkReadyState.
   */
  protected int             m_ReadyState       = 0;
  public  String            m_encoding         = null;
  /**
   * Quiz bank file; a name containing .xml selects the XML loader.
   */
  protected String          m_fileQuizbank     = "bank/quizbank.tst";
  /**
   * Page served by StartQuestionCompleted unless the question has its own size.
   */
  protected String          m_fileCompleted    = "media/testing/q500n.htm";
  protected int             MaxCountTry        = 3;
  protected String          m_BackToReport     = "Back to report";
  protected String          m_ShowReport       = "Show report";
 
  
  //===========================================================================================================
  public void connectToSession(iSession session) {
    // Runs before the subscriptions below, which all go through m_session.
    super.connectToSession(session);
    // Each handler is an inner class working on this object's fields, so all of them share the one
    // active test and the folder data.
    m_session.subscribeToMessage(4005,   new  RefreshTest());
    m_session.subscribeToMessage(4030,   new  CreateTest());
    m_session.subscribeToMessage(4012,   new  StopTest());
    m_session.subscribeToMessage(4019,   new  GetStrTest());
    m_session.subscribeToMessage(4020,   new  SetStrTest());
    m_session.subscribeToMessage(4050,   new  SetStrTestShort());
    m_session.subscribeToMessage(4022,   new  StartQuestion());
    m_session.subscribeToMessage(4040,   new  StartQuestionCompleted());
    m_session.subscribeToMessage(4073,   new  StartQuestionLastTest());
    m_session.subscribeToMessage(1602,   new  GetCPTCount());
    m_session.subscribeToMessage(1603,   new  GetCTTCount());
    m_session.subscribeToMessage(1606,   new  GetIconCount());
    m_session.subscribeToMessage(1500,   new  SetPrefs());
    m_session.subscribeToMessage(4051,   new  GetLocationLink());
    m_session.subscribeToMessage(4052,   new  SetNewLocationLink());
    m_session.subscribeToMessage(4068,   new  SetResponce());
    m_session.subscribeToMessage(4067,   new  GetResponce());
    m_session.subscribeToMessage(4058,   new  SetNewSizeApplet());
    m_session.subscribeToMessage(4059,   new  GetNewSizeApplet());
    m_session.subscribeToMessage(4071,   new  GetScript());

    m_session.subscribeToMessage(4054,   new  GetLinksToQuestions());
    m_session.subscribeToMessage(4055,   new  ShowReports());
    m_session.subscribeToMessage(4056,   new  GetLinkToReports());

    

    m_session.subscribeToMessage(3027,   new  AddQuestionsToTest());
    m_session.subscribeToMessage(4065,   new  AnswerCatTest());
    //================================================================================================
    m_session.subscribeToMessage(4069,   new  GetStringTest());
    m_session.subscribeToMessage(4070,   new  SetStringTest());

    try {
     // Wrapper classes are registered by DataWrapper ID and loaded by name; if one is missing, the
     // exception is logged and the registrations after it in this block are skipped.
     m_session.setClassForID(DataWrapper.ID_Integer,    Class.forName("com.quanerio.edugen.server.testing.WrapperInteger"),           this);
     m_session.setClassForID(DataWrapper.ID_HashtableCompleted,    Class.forName("com.quanerio.edugen.server.testing.WrapperHashtableCompleted"),     this);
     m_session.setClassForID(DataWrapper.ID_VectorCompleted,    Class.forName("com.quanerio.edugen.server.testing.WrapperVectorCompleted"),        this);
    }catch(ClassNotFoundException _ex) {Log.println("Testing: _ex = "+_ex);}
  }
  //==========================================================================================================
  public void initialize() {
    super.initialize();
    // Course settings come first since they set the quiz bank file name, ID padding and naming
    // mode used later; the quiz bank must be loaded before the folders because loadFolderComplited
    // looks up question names in m_QuizData.
    loadDataFromCourseIni();
    loadDataFromFiles();
    loadDataFromUserProfile();
    //===============
    loadFolderComplited(0);
    loadFolderComplited(1);
  }
  //=======================================================================================================
  public void loadDataFromFiles() {
    InputStream in  = null;
    Hashtable   hs  = new Hashtable();

    // Files are fetched by sending message 4002 with PRM_GET_TESTING_FILE and a name; a null reply
    // means the file is absent and the defaults stay.
    hs.put("param", MessagesID.PRM_GET_TESTING_FILE);
    hs.put("name", "delay.tst");
    in = (InputStream)m_session.sendMessage(4002,hs);
    if (in!= null) {
      // getObjectParameters reads from m_dataStream, so it is set before the call; the stream is
      // closed right after parsing.
      m_dataStream     = new DataInputStream(in);
      Hashtable   hs2;
      hs2 = getObjectParameters();
      try {in.close();}catch(Exception ex){}
      in = null;
      // Each key's first value is parsed as a double; a missing key leaves that multiplier at 1,
      // and a non-numeric value throws NumberFormatException.
      Vector values = (Vector)hs2.get("multi_choice");
      if (values != null) {
        String str = (String)values.elementAt(0);
        if (str != null) m_KoafTimeType[0] = (new Double(str)).doubleValue();
      }
      values =  (Vector)hs2.get("text_entry");
      if (values != null) {
        String str = (String)values.elementAt(0);
        if (str != null) m_KoafTimeType[1] = (new Double(str)).doubleValue();
      }
      values=   (Vector)hs2.get("drag_drop");
      if (values != null) {
        String str = (String)values.elementAt(0);
        if (str != null) m_KoafTimeType[2] = (new Double(str)).doubleValue();
      }
      values =  (Vector)hs2.get("text_drop");
      if (values != null) {
        String str = (String)values.elementAt(0);
        if (str != null) m_KoafTimeType[3] = (new Double(str)).doubleValue();
      }
      values=   (Vector)hs2.get("hot_spot");
      if (values != null) {
        String str = (String)values.elementAt(0);
        if (str != null) m_KoafTimeType[4] = (new Double(str)).doubleValue();
      }
    }

    iCourseStaticDataManager sdm = m_session.getCourse().getStaticDataManager();
    // The parsed quiz bank is cached under testing_data in the course static data manager; when it
    // is found there, no file is read.
    m_QuizData  = (Hashtable)sdm.getParameter("testing_data");

    if (m_QuizData == null) {
        m_QuizData  = new Hashtable();
        // A name containing .xml is handed to the XML loader, and this thread then blocks in
        // checkReadyState until that load reports ready or failed.
        if (m_fileQuizbank.indexOf(".xml")>-1) {
          loadFromFilesXML();
          checkReadyState(READYSTATE);
        }else {

          hs.put("param", MessagesID.PRM_GET_TESTING_FILE);
          hs.put("name", m_fileQuizbank);
          in = (InputStream)m_session.sendMessage(4002,hs);

          if (in!= null) {
            m_dataStream     = new DataInputStream(in);
            String newkey   = "";
            String  str0    = "";
            String  fileStr = "";
            // First attempt: the whole bank as one writeUTF string (two-byte length then modified
            // UTF-8), split into lines on CR and LF so blank lines vanish; each key=value line
            // gives a trimmed, lowercased key and its value split on semicolons, and lines without
            // '=' are skipped.
            try {
              m_dataStream = null;
              m_dataStream = new DataInputStream(in);
              fileStr      = m_dataStream.readUTF();
              StringTokenizer stToken = new StringTokenizer(fileStr,"\r\n");
              int countLine = stToken.countTokens();
              for (int i=0;i<countLine;i++)  {
                 str0 = stToken.nextToken();
                 int indEqual = str0.indexOf("=");
                 if (indEqual>-1) {
                   String key = str0.substring(0,indEqual);
                   String val = "";
                   if (str0.length()>indEqual+1)  val = str0.substring(indEqual+1).trim();
                   Vector vStr = stringToVectorWord(val,";");
                   newkey = key.trim();
                   m_QuizData.put(newkey.toLowerCase(), vStr);
                 }
              }
              m_dataStream = null;
            }catch(Exception ex){
              in = (InputStream)m_session.sendMessage(4002,hs);
              m_dataStream = new DataInputStream(in);
              m_QuizData   = getObjectParameters();
            }
            try{in.close();}catch(Exception ex){}
            in  = null;
          }else {
            // With no reply for the bank file, the XML loader is tried and this thread waits for
            // its result.
            Log.println("Testing: loadFromFiles NO file: quizbank.tst use file: quizbank.xml");
            m_QuizData = new Hashtable();
            loadFromFilesXML();
            checkReadyState(READYSTATE);
          }
        }
        // Stored even when empty, so a later load with the same static data manager does not read
        // the files again.
        sdm.setParameter("testing_data", m_QuizData);
    }
  }
  //==================================================================
  
  public synchronized void checkReadyState(int state) {
      // Blocks on this object's monitor until m_ReadyState equals state; READYSTATE_ERRINITIALIZED
      // ends the wait early, and an interrupt is swallowed so the loop keeps waiting.
      while (m_ReadyState != state) {
          if(m_ReadyState == READYSTATE_ERRINITIALIZED) {
            Log.println("Testing: " + "READYSTATE_ERRINITIALIZED");
            return;
          }
          try {
              wait();
          } catch (InterruptedException ex) {}
      }
  }

  public synchronized void setReadyState(int state) {
      m_ReadyState = state;
      // notify wakes a single waiter, which then rechecks its condition in the loop.
      notify();
  }

  //=======================================================================================================
  public void loadDataFromCourseIni() {
    iDataManager dm = m_session.getCourse().getDataManager();
    // Numeric settings are trimmed and parsed; a non-numeric value throws NumberFormatException
    // out of initialize.
    m_KoafTime        = Double.valueOf(dm.getParameter("testing","time","1.0").trim()).doubleValue();
    m_DefNameQuestion = dm.getParameter("testing","default_name_question","Question");
    m_DefTimeQuestion = Integer.parseInt(dm.getParameter("testing","default_time_question","30").trim());
    m_FiguresID_Page  = Integer.parseInt(dm.getParameter("testing","count_figures_id_pages","3").trim());
    m_DefaultWidth    = Integer.parseInt(dm.getParameter("testing","width","600").trim());
    m_DefaultHeight   = Integer.parseInt(dm.getParameter("testing","height","442").trim());

    // Only the value USA, in any case, switches getStringDate to month-first dates with a 12-hour
    // clock.
    if (dm.getParameter("behavior","Date_Format","").equalsIgnoreCase("USA"))  {
      m_americanDate= true;
    }
    m_history = m_session.getCourse().getDataManager().getParameter("behavior","history","COUNT");

    // Optional settings: when absent, the field keeps its initializer.
    String enc = dm.getParameter("testing","encoding");
    if (enc!= null) m_encoding = enc;
    String sr = dm.getParameter("behavior","show_report");
    if (sr!= null) m_ShowReport = sr;

    sr = dm.getParameter("behavior","back_report");
    if (sr!= null) m_BackToReport = sr;

    sr = dm.getParameter("testing","quizbank");
    if (sr!= null) m_fileQuizbank=sr;

    sr = dm.getParameter("testing","completed");
    if (sr!= null) m_fileCompleted=sr;

    sr = dm.getParameter("testing","is_long_id");
    // Any value other than no or false, in any case, keeps zero-padding of question IDs on.
    if (sr!= null && (sr.equalsIgnoreCase("no") || sr.equalsIgnoreCase("false")) ) m_Is_long_ID=false;
  }
  //==================================================================================================
  public void loadDataFromUserProfile() {
    iCourseDataManager dm = m_session.getCourse().getDataManager();
    //==
    Object num =  dm.getObjectParameter("SHOW_RESPONCE");
    if (num == null) {
        m_showResponce = dm.getParameter("testing","show_responce","1");
        dm.setParameter("SHOW_RESPONCE",    m_showResponce);
    }else {
      m_showResponce = (String)num;
    }

    num =  dm.getObjectParameter("NUM_SET_PICT");
    if (num == null) {
        NUM_SET = 1;
        dm.setParameter("NUM_SET_PICT",    new WrapperInteger(new Integer(NUM_SET)));
    }else {
      NUM_SET = ((Integer)num).intValue();
    }

    num = dm.getObjectParameter("DX_LINK");
    if (num == null) {
        m_User_Dx = 0;
        dm.setParameter("DX_LINK",    new WrapperInteger(new Integer(m_User_Dx)));
    }else {
      m_User_Dx = ((Integer)num).intValue();
    }

    num = dm.getObjectParameter("DY_LINK");
    if (num == null) {
        m_User_Dy = 0;
        dm.setParameter("DY_LINK",    new WrapperInteger(new Integer(m_User_Dy)));
    }else {
      m_User_Dy = ((Integer)num).intValue();
    }
  }
  //=========================================================
  public void loadFolderComplited(int type) {
    iCourseDataManager dm = m_session.getCourse().getDataManager();
    Object num = null;
    String str = null;
    //=========
    if (type == 0) {
      str = dm.getParameter("testing","count_show_timed");
    }else {
      str = dm.getParameter("testing","count_show_practice");
    }
    if (str != null) {
      m_CountShow[type] = Integer.parseInt(str.trim());
    }else {
      num =  dm.getObjectParameter("compVectorCount"+type);
      if (num == null) {
        m_CountShow[type] = m_DefaultCount[type];
        WrapperInteger counWr = new WrapperInteger(new Integer(m_CountShow[type]));
        dm.setParameter("compVectorCount"+type, counWr);
      }else {
        m_CountShow[type] = ((Integer)num).intValue();
      }
    }
    //==============================================
    if (!(dm instanceof com.quanerio.edugen.server.kernel.iCourseDataManager2)) {
      m_compTable[type] = (Hashtable)dm.getObjectParameter("compTable"+type);
      if (m_compTable[type] == null) {
        m_compTable[type] = new Hashtable();
        WrapperHashtableCompleted wrHash = new WrapperHashtableCompleted(m_compTable[type]);
        dm.setParameter("compTable"+type,   wrHash);
      }
    }else {
      m_compTable[type] = ((iCourseDataManager2)dm).getFileMappedDictionary("compTable"+type);
    }
    //============================================
    m_VectorCompleted[type] = (Vector)dm.getObjectParameter("compVector"+type);
    if (m_VectorCompleted[type] == null) {
        m_VectorCompleted[type] = new Vector(1,1);

          WrapperVectorCompleted wrVec = new WrapperVectorCompleted(m_VectorCompleted[type]);
          dm.setParameter("compVector"+type, wrVec);
    }
    //============================================
    m_VectorCompletedGIDS[type] = (Vector)dm.getObjectParameter("compVectorGIDS"+type);
    if (m_VectorCompletedGIDS[type] == null) {
        m_VectorCompletedGIDS[type] = new Vector(1,1);

          WrapperVectorCompleted wrVecGIDS = new WrapperVectorCompleted(m_VectorCompletedGIDS[type]);
          dm.setParameter("compVectorGIDS"+type, wrVecGIDS);
    }
    //=====================================
    if (m_CountShow[type] < 1) return ;
    //===================================================
    Hashtable ExistTests = new Hashtable();
    // Collects the display names of the last m_CountShow[type] completed tests; with 12 completed
    // and a count of 10, that is indices 2 to 11.
    for (int i=Math.max(m_VectorCompleted[type].size()-m_CountShow[type],0);i<m_VectorCompleted[type].size();i++)  {
              ExistTests.put((String)m_VectorCompleted[type].elementAt(i), "+");
    }
    Vector vAddTests = new Vector(1,1);
    Enumeration en = m_compTable[type].keys();
    while (en.hasMoreElements()) {
        Object iditem = en.nextElement();
        Vector vec = (Vector)m_compTable[type].get(iditem);
        // Each stored string is parsed back into a Test, and its number in the folder is its
        // position plus one; only tests whose display name is among the recent ones are listed.
        for (int j=0;j<vec.size();j++) {
              
              Test test= new Test((String)vec.elementAt(j));
              test.mID_TEST = iditem;
              Vector vNames = getVectorNames(test.vIDQuestions,false);
              Hashtable hs3 = new Hashtable();
              hs3.put(PRM_TEST_ID,iditem);
              hs3.put(PRM_COUNT_TEST_IN_TYPE,  new Integer(j+1));
              hs3.put("names", vNames);
              hs3.put(PRM_TEST_TYPE, new Integer(type));
              // The stored name encodes spaces, colons and semicolons as '_', '{' and '}', since
              // ';' separates the record's fields; this restores the readable form.
              test.Correct_name = test.mStrNameTest.replace('_',' ');
              test.Correct_name = test.Correct_name.replace('{', ':');
              test.Correct_name = test.Correct_name.replace('}', ';');
              hs3.put(PRM_TEST_NAME,test.Correct_name);

              // question GID: type@testID@testNumber@questionIndex
              m_vGIDs = new Vector(1,1);
              // One GID per question name with k from 0, so a three-question test numbered 2 with
              // ID X in folder 1 gets 1@X@2@0 through 1@X@2@2.
              for (int k=0;k<vNames.size();k++) {
                      str    = "";
                      String str3 = str+type+"@"+iditem+"@"+(j+1)+"@"+k;
                      m_vGIDs.addElement(str3);
              }
              hs3.put(PRM_QUESTIONS_GID,m_vGIDs);

              // Names are matched rather than positions, so an older test whose display name
              // equals a recent one is listed as well.
              if (ExistTests.get(test.Correct_name) != null) vAddTests.addElement(hs3);
        }
    }
          // bubble sort by test ID in content order
          iContent cont = m_session.getCourse().getContent();
          // r shrinks by one per pass since the largest item has moved to the end; a pass without
          // a swap ends the sort early, and cont.compare decides the order of two test IDs.
          int r = vAddTests.size();
          while(--r >=0)  {
            boolean flag = false;
            for (int s=0;s<r;s++)  {
              Hashtable first = (Hashtable)vAddTests.elementAt(s);
              Hashtable second = (Hashtable)vAddTests.elementAt(s+1);
              if (cont.compare(first.get(PRM_TEST_ID), second.get(PRM_TEST_ID)) > 0) {
                flag = true;
                Object tempItem = first;
                vAddTests.setElementAt(second, s);
                vAddTests.setElementAt(tempItem, s+1);
              }
            }
            if (!flag) break;
          }
    Hashtable hsAddTests = new Hashtable();
    hsAddTests.put(PRM_VECTOR_ADD_TESTS,  vAddTests);
    // Message 2015 carries the list under PRM_VECTOR_ADD_TESTS; stopTest and SetPrefs send the
    // same message for additions and deletions.
    m_session.sendMessage(2015,hsAddTests);
  }
  //========================================================================================================================
  public void loadFromFilesXML() {
    InputStream isr = null;
    Hashtable   hs2 = new Hashtable();
    hs2.put("param", MessagesID.PRM_GET_TESTING_FILE);
    hs2.put("name", m_fileQuizbank);
    isr = (InputStream)m_session.sendMessage(4002,hs2);
    // A missing file records the failed state first, so the caller's checkReadyState returns at
    // once instead of waiting.
    if (isr == null)  {setReadyState(READYSTATE_ERRINITIALIZED); return;}

    if (isr != null) {
      TestingLoader tester = null;
      try {
        // TestingLoader is created with this object and the stream and then started; an exception
        // while creating or starting it is logged and records the failed state.
        tester = new TestingLoader(this,isr);
        tester.start();
      }catch(Exception _ex) {
        Log.println("Testing: "+_ex);
        _ex.printStackTrace(System.err);
        setReadyState(READYSTATE_ERRINITIALIZED);
      }
      hs2 = null;
    }
  }
  //========================================================================================================================
  public Vector getVectorNames(Vector vIDQuestions,boolean loadTime) {
    // Builds one display name per question ID in order; with loadTime true it also sums each
    // question's time, scaled by its type group, into m_TotalTimeTest.
    Vector vNames       = new Vector(1,1);
    m_TotalTimeTest   = 0;
    for(int i=0;i<vIDQuestions.size();i++) {
         String newQuestID = "";
         int i2=0;
         String strID = (String)vIDQuestions.elementAt(i);
         // Long IDs are padded: the characters before the first letter are counted and zeros
         // prepended up to m_FiguresID_Page, so with 3, 12a becomes 012a and 5b becomes 005b,
         // while an ID already that long is left as is.
         if (m_Is_long_ID) {
           for (;i2<strID.length();i2++)  {
                   if (Character.isLetter(strID.charAt(i2))) break;
           }
           for (int j=0;j<m_FiguresID_Page-i2;j++)  newQuestID+=0;//  "000"
         }
         newQuestID+=strID.toLowerCase();
         // Keys in m_QuizData are lowercase, hence the lowercased ID.
         Vector dataquest = (Vector)m_QuizData.get(newQuestID);
         if (dataquest != null) {
                 vNames.addElement((String)dataquest.elementAt(0));
                 if (loadTime) {
                   // A time of 10 and a type of 1 stand when that field is missing or not a
                   // number; the failure is logged.
                   int time = 10;
                   try{time = Integer.parseInt(((String)dataquest.elementAt(1)).trim());}
                   catch(Exception _ex) {Log.println("TESTING: quizbank ID:"+newQuestID+" Name:"+(String)dataquest.elementAt(0)+"   time:"+(String)dataquest.elementAt(1)+"   "+_ex);}
                   int typeQuest = 1;
                   try{typeQuest = Integer.parseInt(((String)dataquest.elementAt(2)).trim());}
                   catch(Exception _ex) {Log.println("TESTING: quizbank ID:"+newQuestID+" Name:"+(String)dataquest.elementAt(0)+"   type:"+(String)dataquest.elementAt(1)+"   "+_ex);}
                   int KoefType  = 1;
                   // Type numbers pick a multiplier: below 11 index 0, 11 to 20 index 1, 21 to 24
                   // index 2, 25 to 30 index 3, and 31 or more index 4. Time 20 of type 15 with
                   // multiplier 1.5 adds 30; the product is truncated to int.
                   if (typeQuest<11)  KoefType = (int)(time*m_KoafTimeType[0]);
                   else
                   if (typeQuest<21)  KoefType = (int)(time*m_KoafTimeType[1]);
                   else
                   if (typeQuest<25)  KoefType = (int)(time*m_KoafTimeType[2]);
                   else
                   if (typeQuest<31)  KoefType = (int)(time*m_KoafTimeType[3]);
                   else               KoefType = (int)(time*m_KoafTimeType[4]);
                   m_TotalTimeTest += KoefType;
                 }
         }else {
                 // An unknown ID is named after m_DefNameQuestion and its 1-based position, such
                 // as Question 3, and adds m_DefTimeQuestion when timing.
                 vNames.addElement(m_DefNameQuestion +" "+(i+1));
                 if (loadTime) m_TotalTimeTest += m_DefTimeQuestion;
         }
    }
    return vNames;
  }
  //===============================================
  public Object createTest(int aMsg,Hashtable parameters)  {

    // Both PRM_TEST_KIND and PRM_QUESTION_ID are required; without either the call is logged and
    // returns null, leaving the previous test in place.
    Object objectTemp = parameters.get(PRM_TEST_KIND);
    if (objectTemp == null) {
      Log.println("Testing::CreateTest(): not exist param PRM_TEST_KIND in message MSG_CREATE_TEST.");
      return null;
    }
    TestKind tKind = (TestKind)objectTemp;

    objectTemp = parameters.get(PRM_QUESTION_ID);
    if (objectTemp == null) {
      Log.println("Testing::CreateTest(): not exist param PRM_QUESTION_ID in message MSG_CREATE_TEST.");
      return null;
    }
    Vector   vIDQuestions_Temp    = (Vector)objectTemp;
    if(mActiveTest!=null)mActiveTest=null;

    // The Test constructor builds the record and notifies the session; for mode 0 the session is
    // blocked here and unblocked again in stopTest.
    mActiveTest = new Test(vIDQuestions_Temp,tKind);
    if (mActiveTest.mFlagTimed == 0) m_session.setBlocked(true);

    // Starting a test resets the page counter and sets the report link to an empty non-breaking
    // space.
    m_CountQuestion = 0;
    parameters.put("file", "media/testing/q500.htm");
    m_strLinkReport = "&#160;";
    // Type 1 and type hint 5 go through message 7014, type 5 through 7006, all three with
    // PRM_GETFILE_MSG 3; any other test goes to 7006 without it.
    if (tKind.getTestType() == 1) {
      parameters.put(MessagesID.PRM_GETFILE_MSG, new Integer(3));
      sendMessage(7014,parameters);

    }else if (tKind.getTestTypeHint() == 5) {
      parameters.put(MessagesID.PRM_GETFILE_MSG, new Integer(3));
      sendMessage(7014,parameters);

    }else if (tKind.getTestType() == 5) {
      parameters.put(MessagesID.PRM_GETFILE_MSG, new Integer(3));
      sendMessage(7006,parameters);

    }else {
      sendMessage(7006,parameters);
    }

    // Message 4023 reports state 0 at page 0, and its reply is this method's result.
    Hashtable hsParam = new Hashtable();
    hsParam.put("state", "0");
    hsParam.put("active","0");
    mIsTrue = false;
    return m_session.sendMessage(4023,hsParam);
  }
  //===============================================
  public Object StartQuestion(int aMsg,Hashtable parameters)  {

    // PRM_ACTIVE_QUESTION must be an Integer: the 0-based question index, stored as text in
    // vTEST[2].
    Object objectTemp = parameters.get(PRM_ACTIVE_QUESTION);
    if (objectTemp == null) {
      Log.println("Testing::StartQuestion(): not exist param PRM_ACTIVE_QUESTION in message MSG_CREATE_TEST.");
      return null;
    }

    String sAQ  =((Integer)objectTemp).toString();
    mActiveTest.vTEST.setElementAt(sAQ,2);
    // BIG[0] is set to vTEST again so that BIG always leads with the current header.
    mActiveTest.BIG.setElementAt(mActiveTest.vTEST, 0);
    

    String str = "media/testing/q500n.htm";
    // Without user_agent, the counter runs up to 5 while serving q500n.htm, and the sixth request
    // resets it and serves q500.htm; requests with user_agent leave the counter alone.
    if (parameters.get("user_agent") == null) {
        if (m_CountQuestion > 4){
              m_CountQuestion = 0;
              str = "media/testing/q500.htm";
        }else {
              m_CountQuestion++;
        }
    }

    try {
      int Dx = 600, Dy = 442;
      // Question IDs start at vTEST index 5, so question i is looked up at i+5; fields 3 and 4 of
      // its quiz bank entry give width and height.
      Vector v =(Vector)m_QuizData.get((String)mActiveTest.vTEST.elementAt(Integer.parseInt(sAQ)+5));
      if (v != null) {
        Dx  = Integer.parseInt(((String)v.elementAt(3)).trim());
        Dy  = Integer.parseInt(((String)v.elementAt(4)).trim());
        // A nonzero size selects q500v.htm and the zero side takes its default, so width 0 and
        // height 500 give the default width by 500; missing or non-numeric fields land in the
        // empty catch and keep the earlier page.
        if (Dx != 0 || Dy != 0) {
          if (Dx != 0) {m_Width  = Dx;} else {m_Width  = m_DefaultWidth;}
          if (Dy != 0) {m_Height = Dy;} else {m_Height = m_DefaultHeight;}
          str = "media/testing/q500v.htm";
        }
      }
    }catch(Exception _ex){}

    parameters.put("file", str);
    mIsTrue = false;
    return sendMessage(7006,parameters);
  }
  //=====================================================================================================
  public Object stopTest(int aMsg,Hashtable parameters) {

    // Scores every question: an answer string counts only when it splits on ';' into at least two
    // fields, whose first is a flag; a flag of 0 or more counts as answered and is added to the
    // correct count, and only 1 marks the answer correct.
    Vector vAnswer = new Vector(1,1);
    m_vResults     = new Vector(1,1);
    m_vNames       = getVectorNames(mActiveTest.vIDQuestions,false);
    Vector vr = new Vector(1,1);
    int countAnswer      = 0;
    int countCorrectItem = 0;
    int countTestItem    = mActiveTest.BIG.size()-1;
    // Example: answers 1;a, 0;b, -1;c and an empty string give 2 answered, 1 correct, and results
    // 1, 0, -1, -1.
    for (int i=0;i<countTestItem;i++) {
      String sQID = (String)mActiveTest.vIDQuestions.elementAt(i);
      int TestAnswer = 0;
      Vector vItem = stringToVectorWord((String)mActiveTest.BIG.elementAt(i+1),";");
      String strResults = "-1";
      if (vItem.size()>1)  {
        strResults  = (String)vItem.elementAt(0);
        int flag = Integer.parseInt(strResults);
        if (flag>-1) {
          countAnswer++;
          countCorrectItem += flag;
        }
        if ( flag == 1) TestAnswer = 1;
        else            TestAnswer = 0;
      }
      m_vResults.addElement(strResults);
      vAnswer.addElement(new QuizAnswer(sQID,TestAnswer));
      Vector vr1 = new Vector(1,1);
      vr1.addElement((String)m_vNames.elementAt(i));
      vr1.addElement(""+TestAnswer);
      vr.addElement(vr1);
    }
    //=========
    ReportData rd = new ReportData(mActiveTest.mFlagTimed,countAnswer,countTestItem,countCorrectItem,mActiveTest.mInitTime,
                                    Integer.parseInt((String)mActiveTest.vTEST.elementAt(1)),vr);
    // The report above uses the time field currently in vTEST[1], which SetStrTestShort and
    // AnswerCatTest overwrite with the client's strtime.
    parameters.put(MessagesID.PRM_TEST_ID,mActiveTest.mID_TEST);
    parameters.put(MessagesID.PRM_TEST_CONTENT_ID,mActiveTest.mID_TEST);
    parameters.put(MessagesID.PRM_TEST_NAME,mActiveTest.mStrNameTest);
    parameters.put(MessagesID.PRM_REPORT_DATA,rd);
    parameters.put(MessagesID.PRM_TEST_KIND,mActiveTest.m_testKind);
    parameters.put(MessagesID.PRM_ANSWERS,vAnswer);
    //=====
    int   testType = mActiveTest.m_testKind.getTestType();

    // Type 4 tests are reported through messages 4061 and 9000, and are neither filed nor marked
    // stopped.
    if (testType == 4) {
      if (mActiveTest.mFlagTimed == 0)  m_session.setBlocked(false);
      parameters.put("file", "media/report/rep_c_st.htm");
      sendMessage(4061,parameters);
      return sendMessage(9000,parameters);
    }

    //======
    if (mActiveTest.mFlagTimed < 2) {
      mActiveTest.vTEST.setElementAt("2",0);
      if (mActiveTest.m_testKind.getTestType() != 1) {
            Vector v = null;
            if (m_compTable[mActiveTest.mFlagTimed].get(mActiveTest.mID_TEST) == null) {
                  v  = new Vector(1,1);
            }else {
                  v = (Vector)m_compTable[mActiveTest.mFlagTimed].get(mActiveTest.mID_TEST);
            }
            String newTestName   = "";
            String prevTestName  = (String)mActiveTest.vTEST.elementAt(4);
            // A stored name gets __ and a timestamp in DATE mode, otherwise _ and the test's
            // number in its folder, so Quiz_A with two earlier tests becomes Quiz_A_3.
            if (m_history.equalsIgnoreCase("DATE")) {
              newTestName = prevTestName + "__"+ getStringDate(parameters);
            }else {
              newTestName = prevTestName + "_"+ Integer.toString(v.size()+1);
            }

            mActiveTest.mStrNameTest = newTestName;
            mActiveTest.vTEST.setElementAt(mActiveTest.mStrNameTest,4);

            // Serialized form parsed later by Test(String): each vTEST field followed by ';', then
            // '|', then each answer followed by '|'.
            String str = "";
            for (int i=0;i<mActiveTest.vTEST.size();i++) {
              str+=(String)mActiveTest.vTEST.elementAt(i)+";";
            }
            mActiveTest.BIG.setElementAt(mActiveTest.vTEST, 0);
            str+="|";
            for (int i=1;i<mActiveTest.BIG.size();i++) {
                    str+=(String)mActiveTest.BIG.elementAt(i)+"|";
            }
            // The new string's number in the folder is v.size() after this append, which
            // PRM_COUNT_TEST_IN_TYPE, the GIDs and m_LinkLastTest all use.
            v.addElement(str);
            m_compTable[mActiveTest.mFlagTimed].put(mActiveTest.mID_TEST, v);
              iCourseDataManager dm = m_session.getCourse().getDataManager();
              // Only the Hashtable form is stored again through a wrapper; the file-mapped
              // dictionary is not rewritten here.
              if (!(dm instanceof com.quanerio.edugen.server.kernel.iCourseDataManager2)) {
                WrapperHashtableCompleted wrHash = new WrapperHashtableCompleted(m_compTable[mActiveTest.mFlagTimed]);
                dm.setParameter("compTable"+mActiveTest.mFlagTimed, wrHash);
              }
            parameters.put(MessagesID.PRM_COUNT_TEST_IN_TYPE,  new Integer(v.size()));
            Hashtable hHash = new Hashtable();
            hHash.put(MessagesID.PRM_TEST_CONTENT_ID,mActiveTest.mID_TEST);
            hHash.put(PRM_TEST_ID,mActiveTest.mID_TEST);
            hHash.put(PRM_COUNT_TEST_IN_TYPE,  new Integer(v.size()));
            hHash.put(PRM_TEST_TYPE, new Integer(mActiveTest.mFlagTimed));
            String testName = mActiveTest.mStrNameTest.replace('_',' ');
            testName = testName.replace('{', ':');
            testName = testName.replace('}', ';');
            hHash.put(PRM_TEST_NAME,testName);
            hHash.put("names",m_vNames);
            m_vGIDs = new Vector(1,1);
            String str2 = "";
            // str2 ends as the last question's GID; it goes out as PRM_ID_COMPLITED and is kept in
            // m_VectorCompletedGIDS so getGIDS can rebuild the full list.
            for (int j=0;j<m_vNames.size();j++) {
                    str = "";
                    String str3 = str+mActiveTest.mFlagTimed+"@"+mActiveTest.mID_TEST+"@"+v.size()+"@";
                    str2 = str3+j;
                    m_vGIDs.addElement(str2);
            }
            hHash.put(PRM_QUESTIONS_GID,m_vGIDs);
            parameters.put(MessagesID.PRM_ID_COMPLITED,  str2);
            m_LinkLastTest = ""+mActiveTest.mFlagTimed+"@"+mActiveTest.mID_TEST+"@"+v.size();
            Hashtable hsAddTests = new Hashtable();
            Vector vAddTests = new Vector(1,1);
            vAddTests.addElement(hHash);
            hsAddTests.put(PRM_VECTOR_ADD_TESTS,  vAddTests);
            // Name and last GID are appended together so that index i refers to the same test in
            // both vectors.
            m_VectorCompleted[mActiveTest.mFlagTimed].addElement(testName);
            m_VectorCompletedGIDS[mActiveTest.mFlagTimed].addElement(str2);

            WrapperVectorCompleted wrVec = new WrapperVectorCompleted(m_VectorCompleted[mActiveTest.mFlagTimed]);
            dm.setParameter("compVector"+mActiveTest.mFlagTimed, wrVec);
            // Each stop adds one name, so at most one test leaves the shown window: with a count
            // of 10 and 11 names, indDel is 0, the entry that just dropped out.
            if (m_VectorCompleted[mActiveTest.mFlagTimed].size() > m_CountShow[mActiveTest.mFlagTimed]) {
              int indDel = (m_VectorCompleted[mActiveTest.mFlagTimed].size() - m_CountShow[mActiveTest.mFlagTimed])-1;
              Hashtable hsDel = new Hashtable();
              hsDel.put(PRM_TEST_TYPE, new Integer(mActiveTest.mFlagTimed));
              hsDel.put(PRM_TEST_NAME,(String)m_VectorCompleted[mActiveTest.mFlagTimed].elementAt(indDel));
              Vector vGids = getGIDS(mActiveTest.mFlagTimed,indDel);
              hsDel.put(PRM_QUESTIONS_GID,vGids);
              Vector vDelTest = new Vector(1,1);
              vDelTest.addElement(hsDel);
              hsAddTests.put(PRM_VECTOR_DEL_TESTS,  vDelTest);
            }
            // With a folder count of 0 nothing is listed, so no message is sent.
            if (m_CountShow[mActiveTest.mFlagTimed] > 0){
                m_session.sendMessage(2015,hsAddTests);
            }
      }
    }
    if (mActiveTest.mFlagTimed == 0)  m_session.setBlocked(false);

    // Marking the test stopped comes last, after the mode was used as the folder index above.
    mActiveTest.mFlagTimed = 2;
    return sendMessage(4036,parameters);
  }
  //===============================================
  public String getStringDate(Hashtable HS)   {
    // Starts from the current local time, then replaces each part given in HS as day, month, year,
    // hour and minutes; unparsable values are ignored. month is taken as 0-based, as Calendar
    // returns it, hence the +1.
    String strDate = "";
    String strampm = " AM";
    Calendar calendar = new GregorianCalendar();
    int date    = calendar.get(Calendar.DATE);
    int month   = calendar.get(Calendar.MONTH)+1;
    int year    = calendar.get(Calendar.YEAR);
    int hour    = calendar.get(Calendar.HOUR_OF_DAY);
    int minutes = calendar.get(Calendar.MINUTE);
    String str = (String)HS.get("day");
    if (str!= null) {
      try{
        date = Integer.parseInt(str);
      }catch(Exception _ex){}
    }
    str = (String)HS.get("month");
    if (str!= null) {
      try{
       month = Integer.parseInt(str);
       month+=1;
      }catch(Exception _ex){}
    }
    str = (String)HS.get("year");
    if (str!= null) {
      try{
        year = Integer.parseInt(str);
      }catch(Exception _ex){}
    }
    str = (String)HS.get("hour");
    if (str!= null) {
      try{
        hour = Integer.parseInt(str);
      }catch(Exception _ex){}
    }
    str = (String)HS.get("minutes");
    if (str!= null) {
      try{
        minutes = Integer.parseInt(str);
      }catch(Exception _ex){}
    }
    // Minutes are padded to two digits.
    String minutesS = Integer.toString(minutes);
    if ((minutesS.length()) == 1) {
      minutesS = "0"+minutesS;
    }
    // 12-hour form: hour 0 shows as 12 AM, 12 as 12 PM and 13 as 1 PM, so 13:05 renders as 1:05
    // PM.
    if (m_americanDate) {
      //====
      if (hour >= 12)  strampm = " PM";
      if (hour > 12) {
        hour-=12;
      }else if (hour==0) {
        hour=12;
      }
      //=====
      strDate = ""+month+"."+date+"."+year+"_"+Integer.toString(hour)+":"+minutesS+strampm;

    }else {
      // Day first with a 24-hour clock, and '_' between date and time.
      strDate = ""+date+"."+month+"."+year+"_"+Integer.toString(hour)+":"+minutesS;
    }
    return strDate;
  }
  //===============================================
  public Vector getGIDS(int type,int index)   {
    // Rebuilds the GIDs of a completed test from its stored last GID: 0@X@3@4 gives the prefix
    // 0@X@3@ and five GIDs ending in 0 to 4.
    Vector vGd = new Vector(1,1);
    String s  = (String)m_VectorCompletedGIDS[type].elementAt(index);
    String s1 = s.substring(0,s.lastIndexOf("@")+1);
    int cnt = Integer.parseInt(s.substring(s.lastIndexOf("@")+1));
    for (int k=0;k<=cnt;k++)  {
      vGd.addElement(s1+k);
    }
    return vGd;
  }
  //===============================================
  // a trailing separator does not add an empty element
  public Vector stringToVectorWord(String str,String sep)   {
   // Splits on each occurrence of sep; start moves one character past it, so sep must be a single
   // character. A leading or doubled separator yields empty elements, and an empty string yields
   // one empty element.
   Vector vi = new Vector(1,1);
   int len = str.length();
   int start = 0;
   int end   = 0;
   do {
     end = str.indexOf(sep,start);
     if (end <= -1) {
       vi.addElement(str.substring(start,len));
       return vi;
     }
     vi.addElement(str.substring(start,end));
     start = end+1;
   } while (start < len);
   return vi;
 }
  //=======================================
 public Hashtable getObjectParameters() {
  // Reads key=value lines from m_dataStream until readString returns null; the key is trimmed and
  // lowercased, the value split on ';', lines without '=' are dropped, and a repeated key keeps
  // its last value. m_dataStream must be set before the call.
  Hashtable hs = new Hashtable();
  while(true) {
    String str0 = readString();
    if (str0 == null) {
      return hs;
    }
    int indEqual = str0.indexOf("=");
    if (indEqual>-1) {
      String key = str0.substring(0,indEqual);
      String val = "";
      if (str0.length()>indEqual+1)  val = str0.substring(indEqual+1).trim();
      Vector vStr = stringToVectorWord(val,";");
      hs.put(key.trim().toLowerCase(), vStr);
    }
  }
 }
 
 public int getNewSetPict(int NUM_SET) {
  int A = 0;
  // Draws an integer from COUNT_PICT[n] to COUNT_PICT[n+1] and clamps it to start one above the
  // lower bound; for n 1 that is 4 to 9 clamped to 5 to 9, so 5 is twice as likely. Above
  // COUNT_PICT[2], which only n 2 reaches, about 30 percent of results become COUNT_PICT[3]. The
  // parameter shadows the field.
  A = (int)(Math.random()*(COUNT_PICT[NUM_SET+1]-COUNT_PICT[NUM_SET]+1)+COUNT_PICT[NUM_SET]);
  if (A>COUNT_PICT[NUM_SET+1]) A=COUNT_PICT[NUM_SET+1];
  if (A<COUNT_PICT[NUM_SET]+1) A=COUNT_PICT[NUM_SET]+1;
  if (A>COUNT_PICT[2] && Math.random()>0.7) A=COUNT_PICT[3];
  return A;
 }
 
 private String readString() {
    String str = null;
    try {
      while(true) {
        // Lines are trimmed, and blank ones and those starting with '/' are skipped; null marks
        // the end of the stream, and a read error is logged.
        str = m_dataStream.readLine();
        if (str == null) return str;
        str = str.trim();
        if (str.length() == 0)
          continue;
        if (str.substring(0,1).equals("/"))
          continue;
        break;
      }
    }catch(IOException _exception) {
       Log.println("Error reading file");
    }
    return str;
 }

 //========================================================================================================================
  //========================================================================================================================
  public class Test {
    
    /**
     * For a new test this is the Vector passed to the constructor itself, so IDs added by
     * addQuezzToTest also appear in the caller's Vector.
     */
    public  Vector           vIDQuestions     = new Vector(1,1);
    
    //==============================
    public int    mCountPages   = 0;
    /**
     * Total time of the test, also the initial value of vTEST[1].
     */
    public int    mInitTime     = 0;
    public int    mActivePage   = 0;
    /**
     * Folder index: 0 or 1 while running and 2 once stopped; the stored string keeps it in
     * vTEST[0].
     */
    public int    mFlagTimed    = 0;
    public Object mID_TEST      = null;
    public String mStrNameTest  = " ";
    public String Correct_name  = " ";

    /**
     * Header fields: 0 mode, 1 time, 2 active page, 3 a fixed 3, 4 encoded name, then one ID per
     * question from index 5, then the picture set and the test type.
     */
    public Vector vTEST    = new Vector(1,1);
    /**
     * BIG[0] is vTEST and BIG[i+1] the answer string of question i, empty until answered.
     */
    public Vector BIG      = new Vector(1,1);
    public TestKind m_testKind = null;
    
    public Test(Vector Q,TestKind tk)  {
      m_testKind = tk;
      vIDQuestions = Q;
      // Modes above 1 are logged and reduced to 1, so a running test always indexes folder 0 or 1.
      mFlagTimed = m_testKind.getTestMode();
      //===========
      if (mFlagTimed > 1) {
          Log.println("TESTING :   mFlagTimed_Old="+mFlagTimed);
          mFlagTimed = 1;
          Log.println("TESTING :   mFlagTimed_New="+mFlagTimed);
      }
      //===========
      mID_TEST    = m_testKind.getContentID();

      String str = m_testKind.getName();
      if (str == null) str = "TEST";
      
      Correct_name =str;
      // The stored name avoids ' ', ':' and ';' so it can sit in the ';'-separated header;
      // Correct_name keeps the readable form.
      String ws = str.replace(' ','_');
      ws=ws.replace(':','{');
      ws=ws.replace(';','}');
      mStrNameTest = ws;
      initTest();
    }

    public void addQuezzToTest(Vector questionIDs) {
      for (int i=0;i<questionIDs.size();i++) {
        vIDQuestions.addElement(questionIDs.elementAt(i));
        // New IDs go after the existing ones, at index mCountPages+5+i, ahead of the trailing
        // picture set and type fields; each gets an empty answer slot in BIG.
        vTEST.insertElementAt(((String)questionIDs.elementAt(i)).toLowerCase(), mCountPages+5+i);
        BIG.addElement("");
      }
      // Each addition advances the active page by one and writes it to vTEST[2].
      mActivePage++;
      vTEST.setElementAt(""+mActivePage,2);
      BIG.setElementAt(vTEST, 0);
      mCountPages+=questionIDs.size();
      // The refreshed name list for all questions goes to the session with message 4021.
      Vector A = getVectorNames(vIDQuestions,false);
      Hashtable hsParam = new Hashtable();
      hsParam.put("state", "0");
      hsParam.put("active", "0");
      hsParam.put("names", A);
      m_session.sendMessage(4021,hsParam);
      hsParam = null;
      A      = null;
    }

    public Test(String str)  {
      // Parses the form written by stopTest and GetStrTest: '|' separates the header from the
      // answers, and ';' separates header fields. The question count is the number of answer
      // slots; mID_TEST and m_testKind stay null, so callers such as loadFolderComplited set the
      // ID themselves.
      BIG = stringToVectorWord(str,"|");
      vTEST   = stringToVectorWord((String)BIG.elementAt(0),";");
      mFlagTimed    =Integer.parseInt((String)vTEST.elementAt(0));
      mInitTime     =Integer.parseInt((String)vTEST.elementAt(1));
      mActivePage   =Integer.parseInt((String)vTEST.elementAt(2));
      mStrNameTest  =(String)vTEST.elementAt(4);
      Correct_name  = mStrNameTest.replace('_',' ');
      Correct_name = Correct_name.replace('{', ':');
      Correct_name = Correct_name.replace('}', ';');
      mCountPages   = BIG.size()-1;
      vIDQuestions  = new Vector(1,1);
      for(int i=5;i<mCountPages+5;i++) {
        vIDQuestions.addElement((String)vTEST.elementAt(i));
      }
    }

    public void initTest() {
      // Starting a test resets the shared client string.
      mStringTest   = "0";
      int newSetPICT = getNewSetPict(NUM_SET);
      mCountPages  = vIDQuestions.size();
      Vector vNames =null;
      // Type 5 tests take their time from time_cat_test, default 200, instead of the question sum;
      // otherwise two questions of 20 and 30 with multiplier 1.5 give 75.
      if (m_testKind.getTestType() != 5) {
        vNames       = getVectorNames(vIDQuestions, true);
        mInitTime    = (int)(m_TotalTimeTest * m_KoafTime);
      }else {
        vNames       = getVectorNames(vIDQuestions, false);
        mInitTime    = 200;
        String strTime = m_session.getCourse().getDataManager().getParameter("testing","time_cat_test","200");
        try{mInitTime= Integer.parseInt(strTime);}catch(Exception _EX){Log.print(_EX);}
      }
      vTEST    = new Vector(1,1);
      BIG      = new Vector(1,1);
      String str = ""+mFlagTimed;
      vTEST.addElement(str);
      str = ""+mInitTime;
      vTEST.addElement(str);
      vTEST.addElement("0");
      vTEST.addElement("3");
      vTEST.addElement(mStrNameTest);


      for(int i=0;i<mCountPages;i++) {
        vTEST.addElement(((String)vIDQuestions.elementAt(i)).toLowerCase());
      }

      str = ""+newSetPICT;
      vTEST.addElement(str);
      str = ""+m_testKind.getTestType();
      vTEST.addElement(str);


      BIG.addElement(vTEST);
      for(int i=0;i<mCountPages;i++) {
        BIG.addElement("");
      }

      Hashtable hsParam = new Hashtable();

      hsParam.put("state", "0");
      hsParam.put("active", "0");
      hsParam.put("names", vNames);
      // Names go out with message 4024 for type 1, 4026 for type hint 5 and 4021 for all others.
      if (m_testKind.getTestType() == 1) {
        m_session.sendMessage(4024,hsParam);
      }else if (m_testKind.getTestTypeHint() == 5) {
        m_session.sendMessage(4026,hsParam);
      }else {
        m_session.sendMessage(4021,hsParam);
      }

      vNames = null;
    }
  }
  //========================================================================================================================

  //========================================================================================================================
  public class ShowReports implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
    // Forwards the request unchanged to message 4057.
    return sendMessage(4057,parameters);
    }
  }
  //=========================================================================
  public class GetLinkToReports implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      return m_strLinkReport;
    }
  }
  //===============
  public class GetLinksToQuestions implements iMessageHandler {

    public Object processMessage(int messageID, Hashtable parameters) {
      // Expects a report GID folder@testID@number@lastIndex, such as 1@T7@2@3 for the second
      // stored test of T7 in folder 1 and questions 0 to 3. Each question becomes pageID, name and
      // result when the content tree has a page with that ID, with result 1 only for a flag of
      // exactly 1; a parse or lookup error ends the loop quietly.
      Vector vQuestionLinks = new Vector(1,1);
      String gid = (String)parameters.get(MessagesID.PRM_REPORT_ID);
      try {
        Vector v = stringToVectorWord(gid,"@");
        int indType = Integer.parseInt((String)v.elementAt(0));
        String keyCompTebleIDTests = (String)v.elementAt(1);
        Vector vec = (Vector)m_compTable[indType].get(keyCompTebleIDTests);
        if (vec != null) {
              int      testindex = Integer.parseInt((String)v.elementAt(2));
              Test     test    = new Test((String)vec.elementAt(testindex-1));
              Vector   vNames  = getVectorNames(test.vIDQuestions,false);
              // The last GID part gives the last question index, so countGID+1 questions are
              // listed.
              String   strGID  = gid.substring(0, gid.lastIndexOf("@")+1);
              int      countGID= Integer.parseInt(gid.substring(gid.lastIndexOf("@")+1));
              for (int i=0;i<=countGID;i++) {
                Vector vStr       = stringToVectorWord((String)test.BIG.elementAt(i+1),";");
                String strResults = "0";
                String RealAnswer = "-1";
                if (vStr.size()>1)  {
                  int qust = Integer.parseInt((String)vStr.elementAt(0));
                  if (qust==1)  strResults = "1";
                  else          strResults = "0";
                }
                String tmp = strGID+i;
                iContent cont = m_session.getCourse().getContent();
                if (cont.findItemByID(cont.getTreeRoot("content"),tmp) != null) {
                  String strResult = (String)vNames.elementAt(i);
                  Vector aVecResult = new Vector(1,1);
                  aVecResult.addElement(tmp);
                  aVecResult.addElement(strResult);
                  aVecResult.addElement(strResults);
                  vQuestionLinks.addElement(aVecResult);
                }else {
                  Log.println("No page ID:"+tmp);
                }
              }
        }
      }catch(Exception _ex) {
      }
      // The links go back in parameters, including a partial list after an error; the handler
      // itself returns null.
      parameters.put(MessagesID.PRM_VECTOR_LINKS,vQuestionLinks);
      return null;
    }
  }
  //================================================================================================================
  public class StopTest implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      return stopTest(messageID,parameters);
    }
  }
  //=========================================================================
  public class StartQuestion implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      return StartQuestion( messageID,parameters);
    }
  }
  //=========================================================================
  public class RefreshTest implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      // Resends q500n.htm through 7014, then reports the active page with 4023; an active test
      // must exist.
      parameters.put("file", "media/testing/q500n.htm");
      parameters.put(MessagesID.PRM_GETFILE_MSG, new Integer(3));
      sendMessage(7014,parameters);

      String str = ""+mActiveTest.mActivePage;
      Hashtable hsParam = new Hashtable();
      hsParam.put("state", "0");
      hsParam.put("active",str);
      return m_session.sendMessage(4023,hsParam);
    }
  }
  //=========================================================================
  public class GetCPTCount implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      // Folder 1 count, as text.
      return (""+m_CountShow[1]);
    }
  }
  //=========================================================================
  public class GetCTTCount implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      // Folder 0 count, as text.
      return (""+m_CountShow[0]);
    }
  }
  //=========================================================================
  public class GetIconCount implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      return (""+NUM_SET);
    }
  }
  //=========================================================================
  public class GetStrTest implements iMessageHandler {

    public Object processMessage(int messageID, Hashtable parameters) {

      // Writes the active test in the stored text form with writeUTF after an application/x-edugen
      // header; writeUTF fails for more than 65535 encoded bytes, and any error is only logged.
      try {
         String str = "";
         for (int i=0;i<mActiveTest.vTEST.size();i++) {
           str+=(String)mActiveTest.vTEST.elementAt(i)+";";
         }
         str+="|";
         for (int i=1;i<mActiveTest.BIG.size();i++) {
           str+=(String)mActiveTest.BIG.elementAt(i)+"|";
          }

        iConnection conn = (iConnection)parameters.get("connection");
        conn.writeHttpHeaderForFile("application/x-edugen");
        DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
        dataStream.writeUTF(str);
        dataStream.flush();
        str = null;
      } catch (Exception exception) {
        Log.println("Exception occured in " + "GetStrTest.processMessage method: " + exception);
        Log.printStackTrace(exception);
      }
      return null;
    }
  }
  //=========================================================================
  public class GetLocationLink implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      // Reopens the gate for SetStrTest and SetStrTestShort, then sends offsets and report link as
      // dx;dy;link.
      mIsTrue = true;
      String Str = ""+m_User_Dx+";"+m_User_Dy+";"+m_strLinkReport;
      try {
        iConnection conn = (iConnection)parameters.get("connection");
        conn.writeHttpHeaderForFile("application/x-edugen");
        DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
        dataStream.writeUTF(Str);
        dataStream.flush();
      } catch (Exception exception) {
        Log.println("Exception occured in " + "GetLocationLink.processMessage method: " + exception);
        Log.printStackTrace(exception);
      }
      return null;
    }
  }
  //=========================================================================
  public class SetNewLocationLink implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {

      // x and y must be integers; otherwise parseInt throws before anything is stored or answered.
      m_User_Dx = Integer.parseInt((String)parameters.get("x"));
      m_User_Dy = Integer.parseInt((String)parameters.get("y"));

      iCourseDataManager dm = m_session.getCourse().getDataManager();
      dm.setParameter("DX_LINK",    new WrapperInteger(new Integer(m_User_Dx)));
      dm.setParameter("DY_LINK",    new WrapperInteger(new Integer(m_User_Dy)));

      try {
        iConnection conn = (iConnection)parameters.get("connection");
        conn.writeHttpHeaderForFile("application/x-edugen");
        DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
        dataStream.writeUTF("ok");
        dataStream.flush();
      } catch (Exception exception) {
        Log.println("Exception occured in " + "SetNewLocationLink.processMessage method: " + exception);
        Log.printStackTrace(exception);
      }
      return null;
    }
  }
  //=========================================================================
  public class SetPrefs implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      // cptcount resizes folder 1 and cttcount folder 0; the icon set and response values are
      // stored only when they change.
      String strCPT = (String)parameters.get("cptcount");
      if (strCPT != null)  newFolder(Integer.parseInt(strCPT),1);
      String strCTT = (String)parameters.get("cttcount");
      if (strCTT != null)  newFolder(Integer.parseInt(strCTT),0);
      String strIcon = (String)parameters.get("iconcount");
      if (strIcon != null) {
          int icountnow = Integer.parseInt(strIcon);
          // NUM_SET takes the number as given; getNewSetPict needs it within 0 to 2.
          if (icountnow != NUM_SET)   {NUM_SET = icountnow; m_session.getCourse().getDataManager().setParameter("NUM_SET_PICT", new WrapperInteger(new Integer(NUM_SET)));}
      }
      String strResponce = (String)parameters.get("responce");
      if (strResponce != null) {
          if (!strResponce.equalsIgnoreCase(m_showResponce))   {m_showResponce = strResponce; m_session.getCourse().getDataManager().setParameter("SHOW_RESPONCE", strResponce);}
      }
      return null;
    }
    //============================
    private void newFolder(int newCount,int folder)   {
        // Negative counts become 0 and an unchanged count does nothing; the new count is stored
        // before the list is adjusted.
        if (newCount<0) newCount=0;
        if (newCount == m_CountShow[folder]) return;
        iCourseDataManager dm = m_session.getCourse().getDataManager();
        if (folder == 0)  dm.setParameter("compVectorCount0",  new WrapperInteger(new Integer(newCount)));
        else              dm.setParameter("compVectorCount1",  new WrapperInteger(new Integer(newCount)));

        // Shrinking removes the tests shown now but outside the new window: with 12 names, old
        // count 10 and new count 4, that is indices 2 to 7, leaving 8 to 11.
        if (newCount<m_CountShow[folder]) {
          if (m_VectorCompleted[folder].size()>newCount) {
              Hashtable hsDel = new Hashtable();
              Vector    vDel  = new Vector(1,1);
              for (int i=Math.max(0,m_VectorCompleted[folder].size()-m_CountShow[folder]);i<m_VectorCompleted[folder].size()-newCount;i++)  {
                  Hashtable hsDel2 = new Hashtable();
                  hsDel2.put(PRM_TEST_TYPE, new Integer(folder));
                  hsDel2.put(PRM_TEST_NAME,(String)m_VectorCompleted[folder].elementAt(i));
                  Vector vGids = getGIDS(folder,i);
                  hsDel2.put(PRM_QUESTIONS_GID,vGids);
                  vDel.addElement(hsDel2);
              }
              hsDel.put(PRM_VECTOR_DEL_TESTS,  vDel);
              m_session.sendMessage(2015,hsDel);
          }
        }else {
          // Growing matters only when some tests were hidden: all shown ones are removed, and
          // loadFolderComplited then sends the list again, taking its count from the course
          // settings or the value just stored.
          if (m_VectorCompleted[folder].size() > m_CountShow[folder]) {
            Hashtable   hsAddTests = new Hashtable();
            Vector vAddTests = new Vector(1,1);
            for (int i=Math.max(0,m_VectorCompleted[folder].size()-m_CountShow[folder]);i<m_VectorCompleted[folder].size();i++) {
                Hashtable hsDel2 = new Hashtable();
                hsDel2.put(PRM_TEST_TYPE, new Integer(folder));
                hsDel2.put(PRM_TEST_NAME,(String)m_VectorCompleted[folder].elementAt(i));
                Vector vGids = getGIDS(folder,i);
                hsDel2.put(PRM_QUESTIONS_GID,vGids);
                vAddTests.addElement(hsDel2);
            }
            hsAddTests.put(PRM_VECTOR_DEL_TESTS,  vAddTests);
            m_session.sendMessage(2015,hsAddTests);
            loadFolderComplited(folder);

          }
        }
       // Set last, so the ranges above still use the old count.
       m_CountShow[folder]=newCount;
  }
 }
  //=========================================================================
  public class SetResponce implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      // Writes the current m_showResponce value and changes nothing.
      try {
        iConnection conn = (iConnection)parameters.get("connection");
        conn.writeHttpHeaderForFile("application/x-edugen");
       DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
        dataStream.writeUTF(m_showResponce);
        dataStream.flush();
      } catch (Exception exception) {
        Log.println("Exception occured in " + "GetLocationLink.processMessage method: " + exception);
        Log.printStackTrace(exception);
      }
      return null;
    }
  }
  //=========================================================================
  public class SetNewSizeApplet implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      //
      m_Width = Integer.parseInt((String)parameters.get("w"));
      m_Height= Integer.parseInt((String)parameters.get("h"));
      //
      if (m_DefaultWidth == m_Width && m_DefaultHeight == m_Height) {
        parameters.put("file", "media/testing/q500cn.htm");
      }else {
        parameters.put("file", "media/testing/q500v.htm");
      }
      return sendMessage(7006,parameters);
    }
  }
  //=========================================================================
  public class GetNewSizeApplet implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      return ("width="+m_Width+" height="+m_Height);
    }
  }
  //=========================================================================
  public class GetResponce implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      return (m_showResponce);
    }
  }
  //=========================================================================
  public class GetStringTest implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      try {
        // Sends mStringTest as last set by SetStringTest or reset by initTest.
        iConnection conn = (iConnection)parameters.get("connection");
        conn.writeHttpHeaderForFile("application/x-edugen");
        DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
        dataStream.writeUTF(mStringTest);
        dataStream.flush();
      } catch (Exception exception) {
        Log.println("Exception occured in " + "GetLocationLink.processMessage method: " + exception);
        Log.printStackTrace(exception);
      }
      return null;
    }
  }
  //=========================================================================
  public class SetStringTest implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      // Stores the str parameter as is, null included, and answers ok.
      mStringTest  = (String)parameters.get("str");
      try {
        iConnection conn = (iConnection)parameters.get("connection");
        conn.writeHttpHeaderForFile("application/x-edugen");
        DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
        dataStream.writeUTF("ok");
        dataStream.flush();
      } catch (Exception exception) {
        Log.println("Exception occured in " + "SetNewLocationLink.processMessage method: " + exception);
        Log.printStackTrace(exception);
      }
      return null;
    }
  }
  //========================================================================
  public class GetScript implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      String str = "";
      InputStream isr  = null;
      Hashtable   hs2  = null;
      // Sends a testing file as text: first as one writeUTF string or, if that read fails, rebuilt
      // from its key=value lines as KEY=v1;v2 lines with uppercased keys in Hashtable order. A
      // missing file sends an empty string.
      String fileName  = (String)parameters.get("name");
      hs2              = new Hashtable();
      hs2.put("param", MessagesID.PRM_GET_TESTING_FILE);
      hs2.put("name", fileName);
      isr = (InputStream)m_session.sendMessage(4002,hs2);
      if (isr!= null) {
            m_dataStream     = new DataInputStream(isr);
            try {
              m_dataStream = null;
              m_dataStream = new DataInputStream(isr);
              str = m_dataStream.readUTF();
              m_dataStream = null;
            }catch(Exception ex){
              isr = (InputStream)m_session.sendMessage(4002,hs2);
              m_dataStream = new DataInputStream(isr);
              hs2          = getObjectParameters();
              Enumeration en = hs2.keys();
              while (en.hasMoreElements()){
                String Key = (String)en.nextElement();
                Vector vT = (Vector)hs2.get(Key);
                if (vT != null) {
                  str += Key.toUpperCase() +"="+ (String)vT.elementAt(0);
                  for (int i=1;i<vT.size();i++)  {
                    str+=";"+(String)vT.elementAt(i);
                  }
                }
                str+="\n";
              }
            }
            try{isr.close();}catch(Exception ex){}
            isr  = null;
      }
      try {
        iConnection conn = (iConnection)parameters.get("connection");
        conn.writeHttpHeaderForFile("application/x-edugen");
        DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
        dataStream.writeUTF(str);
        dataStream.flush();
      } catch (Exception exception) {
        Log.println("Exception occured in " + "GetScript.processMessage method: " + exception);
        Log.printStackTrace(exception);
      }
      return null;
    }
  }
  //=========================================================================
  public class SetStrTest implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      // Honoured only while mIsTrue is set: it moves the active page and passes an optional status
      // on with 4023. The reply is ok either way.
      if(mIsTrue) {
        int ActivePage = Integer.parseInt((String)parameters.get("active"));
        mActiveTest.mActivePage = ActivePage;
        mActiveTest.vTEST.setElementAt((String)parameters.get("active"),2);
        mActiveTest.BIG.setElementAt(mActiveTest.vTEST, 0);
        Hashtable hsParam = new Hashtable();
        hsParam.put("state", "0");
        hsParam.put("active",(String)parameters.get("active"));
        String str = (String)parameters.get("status");
        if (str != null)   hsParam.put("status",str);
        m_session.sendMessage(4023,hsParam);
      }

      try {
        iConnection conn = (iConnection)parameters.get("connection");
        conn.writeHttpHeaderForFile("application/x-edugen");
        DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
        dataStream.writeUTF("ok");
        dataStream.flush();
      } catch (Exception exception) {
        Log.println("Exception occured in " + "SetStrTest.processMessage method: " + exception);
        Log.printStackTrace(exception);
      }
      return null;
    }
  }
  //====
  public class SetStrTestShort implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {

      if(mIsTrue) {

        // Stores the client's time in vTEST[1] and its answer string for page active in
        // BIG[active+1], then reports the page; when the gate is closed the update is logged and
        // dropped, but ok is still sent.
        String strTime = (String)parameters.get("strtime");
        String strQuiz = (String)parameters.get("strquiz");
        int ActivePage = Integer.parseInt((String)parameters.get("active"));
        mActiveTest.vTEST.setElementAt(strTime,1);
        mActiveTest.vTEST.setElementAt((String)parameters.get("active"),2);
        mActiveTest.BIG.setElementAt(strQuiz, ActivePage+1);
        mActiveTest.BIG.setElementAt(mActiveTest.vTEST, 0);
        mActiveTest.mActivePage = ActivePage;
        Hashtable hsParam = new Hashtable();
        hsParam.put("state",  "0");
        hsParam.put("active", (String)parameters.get("active"));
        m_session.sendMessage(4023,hsParam);
      }else {
        Log.println("TESTING ignored Message SetStrTestShort");
      }
      try {
        iConnection conn = (iConnection)parameters.get("connection");
        conn.writeHttpHeaderForFile("application/x-edugen");
        DataOutputStream dataStream = new DataOutputStream(conn.getOutputStream());
        dataStream.writeUTF("ok");
        dataStream.flush();
      } catch (Exception exception) {
        Log.println("Exception occured in " + "SetStrTestShort.processMessage method: " + exception);
        Log.printStackTrace(exception);
      }
      return null;
    }
  }
  //=========================================================================================================================
  public class CreateTest implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {
      return createTest(messageID,parameters);
    }
  }
  //======================================================================================================================
  public class AddQuestionsToTest implements iMessageHandler {

    public Object processMessage(int messageID, Hashtable parameters) {

      Object objectTemp = null;
      objectTemp = parameters.get(PRM_QUESTION_ID);
      if (objectTemp == null) {
        Log.println("Testing::CreateTest(): not exist param PRM_QUESTION_ID in message MSG_CREATE_TEST.");
        return null;
      }
      Vector   vIDQuestions_Temp    = (Vector)objectTemp;
      // Without an active test the IDs are dropped, but a page is still served.
      if(mActiveTest!=null)mActiveTest.addQuezzToTest(vIDQuestions_Temp);

      // Same six-request counter as StartQuestion; with user_agent the page is always q500n.htm.
      if (parameters.get("user_agent") == null) {
          if (m_CountQuestion > 4){
                m_CountQuestion = 0;
                parameters.put("file", "media/testing/q500.htm");
          }else {
                m_CountQuestion++;
                parameters.put("file", "media/testing/q500n.htm");
          }
      }else {
        parameters.put("file", "media/testing/q500n.htm");
      }

      mIsTrue = false;
      return sendMessage(7006,parameters);
    }
  }
  //======================================================================================================================
  public class StartQuestionCompleted implements iMessageHandler {

    public Object processMessage(int messageID, Hashtable parameters) {

      Object objectTemp = null;
      // Needs PRM_TEST_ID, PRM_COUNT_TEST_IN_TYPE (the 1-based number in the folder),
      // PRM_ACTIVE_QUESTION and PRM_TEST_TYPE (the folder); a missing one is logged and returns
      // null.
      objectTemp = parameters.get(PRM_TEST_ID);
      if (objectTemp == null) {
        Log.println("Testing::StartQuestionCompleted(): not exist param PRM_TEST_ID in message MSG_CREATE_TEST.");
        return null;
      }
      Object testID = objectTemp;

      objectTemp = parameters.get(PRM_COUNT_TEST_IN_TYPE);
      if (objectTemp == null) {
        Log.println("Testing::StartQuestionCompleted(): not exist param PRM_COUNT_TEST_IN_TYPE in message MSG_CREATE_TEST.");
        return null;
      }
      int countTestInFolder = (Integer)objectTemp;

      objectTemp = parameters.get(PRM_ACTIVE_QUESTION);
      if (objectTemp == null) {
        Log.println("Testing::StartQuestionCompleted(): not exist param PRM_ACTIVE_QUESTION in message MSG_CREATE_TEST.");
        return null;
      }
      String sAQ  =((Integer)objectTemp).toString();
      objectTemp = parameters.get(PRM_TEST_TYPE);
      if (objectTemp == null) {
        Log.println("Testing::StartQuestionCompleted(): not exist param PRM_TEST_TYPE in message MSG_CREATE_TEST.");
        return null;
      }
      int ind = (Integer)objectTemp;
      
      if(mActiveTest!=null)mActiveTest=null;
      //=============================
      Vector vec = (Vector)m_compTable[ind].get(testID);
      mActiveTest = new Test((String)vec.elementAt(countTestInFolder-1));
      mActiveTest.vTEST.setElementAt(sAQ,2);
      mActiveTest.BIG.setElementAt(mActiveTest.vTEST, 0);
      String str = m_fileCompleted;
      try {
        int Dx = 600, Dy = 442;
        Vector v =(Vector)m_QuizData.get((String)mActiveTest.vTEST.elementAt(Integer.parseInt(sAQ)+5));
        if (v != null) {
          Dx  = Integer.parseInt(((String)v.elementAt(3)).trim());
          Dy  = Integer.parseInt(((String)v.elementAt(4)).trim());
          if (Dx != 0 || Dy != 0) {
            if (Dx != 0) {m_Width  = Dx;} else {m_Width  = m_DefaultWidth;}
            if (Dy != 0) {m_Height = Dy;} else {m_Height = m_DefaultHeight;}
            str = "media/testing/q500v.htm";
          }
        }
      }catch(Exception _ex){}

      parameters.put("file", str);

      // Report GID rep_folder@ID@number@lastIndex, where BIG.size()-2 is the last question index;
      // a link is offered only when the content tree has that page, with a random rnd value so
      // each link differs.
      String str2 = "rep_"+ind+"@"+testID+"@"+(countTestInFolder)+"@"+(mActiveTest.BIG.size()-2);
      // The link is built from the user's nick and the kernel server_root setting.
      String userName = m_session.getUserProfile().getNick();
      String host = iAppDataManager.get().getParameter("kernel", "server_root");
      String gg  = Double.toString(Math.random());
      iContent cont = m_session.getCourse().getContent();
      if (cont.findItemByID(cont.getTreeRoot("content"),str2) != null) {
        m_strLinkReport = "<P CLASS=\"text1\"><a href="+host+"?sid="+userName+"&msg=7000&gid="+str2+"&rnd="+gg+">"+m_ShowReport+"</a></p>";
      }else {
        m_strLinkReport = "&#160;";
      }
      //==============================
      return sendMessage(7006,parameters);
    }
  }
  //======================================================================================================================
  public class StartQuestionLastTest implements iMessageHandler {

    public Object processMessage(int messageID, Hashtable parameters) {
      
      // Reads the literal key PRM_ACTIVE_QUESTION as 1-based text, so 1 selects question 0; the
      // page is q500cn.htm unless the question has its own size.
      String sAQ  = (String)parameters.get("PRM_ACTIVE_QUESTION");
      int indQuest = Integer.parseInt(sAQ.trim());
      indQuest-=1;
      mActiveTest.vTEST.setElementAt(""+indQuest,2);
      mActiveTest.BIG.setElementAt(mActiveTest.vTEST, 0);

      String str = "media/testing/q500cn.htm";
      try {
        int Dx = 600, Dy = 442;
        Vector v =(Vector)m_QuizData.get((String)mActiveTest.vTEST.elementAt(indQuest+5));
        if (v != null) {
          Dx  = Integer.parseInt(((String)v.elementAt(3)).trim());
          Dy  = Integer.parseInt(((String)v.elementAt(4)).trim());
          if (Dx != 0 || Dy != 0) {
            if (Dx != 0) {m_Width  = Dx;} else {m_Width  = m_DefaultWidth;}
            if (Dy != 0) {m_Height = Dy;} else {m_Height = m_DefaultHeight;}
            str = "media/testing/q500v.htm";
          }
        }
      }catch(Exception _ex){}

      parameters.put("file", str);

      String userName = m_session.getUserProfile().getNick();
      String host = iAppDataManager.get().getParameter("kernel", "server_root");
      // The link carries msg=4055, the message ShowReports is subscribed to, so it leads back to
      // the report.
      m_strLinkReport = "<P CLASS=\"text1\"><a href="+host+"?sid="+userName+"&msg=4055>"+m_BackToReport+"</a></p>";

      return sendMessage(7006,parameters);
    }
  }
  //======================================================================================================================
  public class AnswerCatTest implements iMessageHandler {
    public Object processMessage(int messageID, Hashtable parameters) {

      // Records the time and answer like SetStrTestShort but without the mIsTrue gate, then scores
      // only the active question and sends a single QuizAnswer through 4064.
      String strTime = (String)parameters.get("strtime");
      String strQuiz = (String)parameters.get("strquiz");
      int indQuest = Integer.parseInt((String)parameters.get("active"));
      //=========
      mActiveTest.vTEST.setElementAt(strTime,1);
      mActiveTest.vTEST.setElementAt((String)parameters.get("active"),2);
      mActiveTest.BIG.setElementAt(strQuiz, indQuest+1);
      mActiveTest.BIG.setElementAt(mActiveTest.vTEST, 0);
      mActiveTest.mActivePage = indQuest;

      Vector vAnswer = new Vector(1,1);
      m_vResults     = new Vector(1,1);
      int countAnswer      = 0;
      int countCorrectItem = 0;
      int countTestItem    = mActiveTest.BIG.size()-1;
      String sQID = (String)mActiveTest.vIDQuestions.elementAt(indQuest);
      int TestAnswer = 0;
      String strItemm = (String)mActiveTest.BIG.elementAt(indQuest+1);
      Vector vItem = stringToVectorWord(strItemm,";");
      String strResults = "-1";
      // The answer counts as correct only for flag 1; a string with fewer than two fields leaves
      // it at 0.
      if (vItem.size()>1)  {
        strResults  = (String)vItem.elementAt(0);
        int flag = Integer.parseInt(strResults);
        if (flag>-1) {
          countAnswer++;
          countCorrectItem += flag;
        }
        if ( flag == 1) TestAnswer = 1;
        else            TestAnswer = 0;
      }
      m_vResults.addElement(strResults);
      vAnswer.addElement(new QuizAnswer(sQID,TestAnswer));
      parameters.put(MessagesID.PRM_ANSWERS,vAnswer);
      return sendMessage(4064,parameters);
    }
  }
  //======================================================================================================================
}
