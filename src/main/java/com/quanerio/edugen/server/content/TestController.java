/*
 * Tracks a learner's tests in the content tree and reacts to the session messages that
 * connectToSession subscribes to. initialize finds the test folders. The handlers and the load
 * hooks then share state about the current test, its question children, the selected question and
 * any postponed item load. showQuestions and ShowPreliminaryQuestions add questions as child items
 * under the current test or under a separate tree root, and remove them again on hide; while
 * m_testWithQuestions is non-null, onLoadItem postpones loads and isTestFinished reports false.
 * Completed tests are copied into the completed timed or practice folder, with each question
 * registered in the content's gid table. initialize uses m_content and m_session, so both must be
 * set before it is called.
 */
package com.quanerio.edugen.server.content;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.DataRecCard;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class TestController extends Component
{
  /**
   * Every tree lookup and UI update message goes through this; it is null until the second
   * constructor or setContent runs, and every handler dereferences it.
   */
  protected iContent                  m_content = null;
  
  /**
   * Found by initialize; it can stay null when the folder is absent, and the handlers that use a
   * folder skip that work when it is null.
   */
  ContentItem                         m_testFolder;
  ContentItem                         m_completedPracticeFolder;
  ContentItem                         m_completedTimedFolder;
  ContentItem                         m_customTestsFolder;
  ContentItem                         m_tobeDoneFolder;
  /**
   * Root of the separate question tree kept under TREE_WITH_QUEST; it is built by
   * ShowPreliminaryQuestions and dropped by the hide path of showQuestions.
   */
  ContentItem                         m_preliminaryTestRoot;
  /**
   * Question item that is currently selected; stepping, colour updates and re-selection after a
   * refused load all start from it.
   */
  ContentItem                         m_curQuestion;
  /**
   * Test whose question children are currently in the tree; non-null means a test is unfinished,
   * which makes onLoadItem postpone loads and isTestFinished return false.
   */
  ContentItem                         m_testWithQuestions;   // Can be active test or completed test
  /**
   * True while questions live in the preliminary tree rather than under m_curTest.
   */
  boolean                             m_showPreliminaryTest;

  /**
   * Set when a test item is loaded or made active, and cleared when its questions are removed or a
   * preliminary test starts.
   */
  protected ContentItem               m_curTest;             // Can be active test or completed test
  /**
   * Set together with m_curTest but never cleared here, so GetItemDifficulty can still fall back
   * to it after m_curTest is reset.
   */
  protected ContentItem               m_lastTest;
  ContentItem                         m_curCompletedTest;    // Current completed test
  /**
   * Result of the message dispatched by the last onLoadItem call; it is reset to null on each call
   * and read through getProcessingResult.
   */
  Object                              m_sendMessageResult;
 
  ContentItem                         m_contentRoot;

  /**
   * A value of -1 means no load is pending; SendPostponedMessage replays any other value and then
   * resets it.
   */
  int                                 m_postponedMsg;  // Message of postponed load item
  /**
   * Parameters merged into the replayed message; non-null exactly while m_postponedMsg is not -1.
   */
  Hashtable                           m_postponedParams;

  /**
   * Name given to tests added by AddNewTest for message 2035 and searched for by
   * deleteRevisionPlanFolder; initialize defaults it to "Revision Test".
   */
  String                              m_revisionTestName;

  /**
   * One-shot flag: showQuestions sets it when it leaves the history tree, and
   * NeedReloadQuestionsTree reports it once and clears it.
   */
  boolean                             m_needReloadQuestionsTree;
  /**
   * Set when questions are shown while a non-empty history tree was active, so that hiding the
   * questions switches back to the history tree.
   */
  boolean                             m_returnToHistoryMode;

  /**
   * Tree id under which the preliminary question tree is registered with m_content.
   */
  static final String TREE_WITH_QUEST = "quest";


  /**
   * Starts with no folders, no test, no question and no postponed load (-1); m_content stays unset
   * until the other constructor or setContent supplies it.
   */
  public TestController()
  {
    m_testFolder = null;
    m_completedPracticeFolder = null;
    m_completedTimedFolder = null;
    m_customTestsFolder = null;
    m_tobeDoneFolder = null;
    m_preliminaryTestRoot = null;
    m_curQuestion = null;
    m_testWithQuestions = null;
    m_showPreliminaryTest = false;
    m_curTest = null;
    m_lastTest = null;
    m_curCompletedTest = null;
    m_sendMessageResult = null;

    m_contentRoot = null;
    m_postponedMsg = -1;
    m_postponedParams = null;
    m_revisionTestName = null;
    m_needReloadQuestionsTree = false;
    m_returnToHistoryMode = false;
  }
  
  
  public TestController(iContent content)
  {
    this();
    m_content = content;
  }
  
  
  public void setContent(iContent content)
  {
    m_content = content;
  }

  /**
   * Message 2015: first removes deleted completed tests, then adds new ones, then refreshes the
   * affected folders. Each entry's PRM_TEST_TYPE must be an Integer: 0 chooses the completed timed
   * folder and any other value the practice folder.
   */
  class TestCompleted implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      boolean updateTimed = false, updatePractice = false;
      ContentItem testRoot = null;
      Hashtable gidTable;
      Vector    vec;

      gidTable = m_content.getGidTable();
      // Each element is a Hashtable holding a test name, a type and optionally the vector of its
      // question gids.
      vec = (Vector)params.get(MessagesID.PRM_VECTOR_DEL_TESTS);
      if(vec != null) {
        for(int i = 0; i < vec.size(); i++) {
          Hashtable table = (Hashtable)vec.elementAt(i);
          String name = (String)table.get(MessagesID.PRM_TEST_NAME);
          if(((Integer)table.get(MessagesID.PRM_TEST_TYPE)).intValue() == 0) {
            testRoot = m_completedTimedFolder;
            // The update flag is set even when the chosen folder is null, but the refresh below
            // checks the folder again before using it.
            updateTimed = true;
          }
          else {
            testRoot = m_completedPracticeFolder;
            updatePractice = true;
          }
          
          if(testRoot != null) {
            ContentItem test = m_content.findItemByName(name, testRoot);
            if(test != null) {
              // Question gids are removed together with the test, so the gid table does not keep
              // pointing at items no longer in the tree.
              testRoot.removeElement(test);

              // Delete test questions from gid hash
              Vector questsGIDs = (Vector)table.get(MessagesID.PRM_QUESTIONS_GID);
              if(questsGIDs != null) {
                for(int idx = 0; idx < questsGIDs.size(); idx++)
                  gidTable.remove(questsGIDs.elementAt(idx));
              }
            }
          }
        }
      }
      
      vec = (Vector)params.get(MessagesID.PRM_VECTOR_ADD_TESTS);
      if(vec != null) {
        for(int i = 0; i < vec.size(); i++) {
          Hashtable newTestData = (Hashtable)vec.elementAt(i);
          Object testID = newTestData.get(MessagesID.PRM_TEST_ID);
          String name = (String)newTestData.get(MessagesID.PRM_TEST_NAME);

          if(((Integer)newTestData.get(MessagesID.PRM_TEST_TYPE)).intValue() == 0) {
            testRoot = m_completedTimedFolder;
            updateTimed = true;
          }
          else {
            testRoot = m_completedPracticeFolder;
            updatePractice = true;
          }
          
          if(testRoot != null) {
            // The completed test becomes a folder item that holds one command item per question.
            ContentItem test = new ContentItem(testRoot);
            testRoot.addElement(test);

            // get difficulty of original test
            ContentItem original = m_content.findItemByID(m_content.getFullContentFolder(), testID);
            if(original != null)
              test.setDifficulty(original.getDifficulty());

            test.setName(name);
            test.setFolder(true);
            test.setIcnId(testRoot.getIcnId());

            byte quest_icn = 0;
            // The icon parameter defaults to "0" and is parsed as a byte, so a value outside
            // -128..127 throws NumberFormatException.
            String param =  m_session.getCourse().getDataManager().getParameter("content", "quest_icn", "0");
            if(param != null)
              quest_icn = Byte.parseByte(param);

            // "names" and the gid vector are parallel: index idx pairs a question name with its
            // gid, so the gid vector must be at least as long as the names vector.
            Vector testQuestionsNames = (Vector)newTestData.get("names");
            Vector testQuestionsGid = (Vector)newTestData.get(MessagesID.PRM_QUESTIONS_GID);
            // Each question stores what onLoadItem reads back on a click: message 4040, its index
            // as the file id, the count-in-type as the item id, and the test id as the content id.
            // For example, the third question gets file id "2".
            for(int idx = 0; idx < testQuestionsNames.size(); idx++ ) {
              ContentItem testQuest = new ContentItem(test);
              testQuest.setNavigationType("cmd");
              testQuest.setName((String)testQuestionsNames.elementAt(idx));
              testQuest.setMessageID(4040);
              testQuest.setFileID(Integer.toString(idx));
              testQuest.setItemID(((Integer)newTestData.get(MessagesID.PRM_COUNT_TEST_IN_TYPE)).toString());
              testQuest.setContentID(testID);
              testQuest.setIcnId(quest_icn);
              test.addElement(testQuest);
              gidTable.put(testQuestionsGid.elementAt(idx), testQuest);
            }
          }
        }
      }
      
      // The practice folder is opened only once the course has started, while the timed folder
      // below is opened without that condition.
      if(updatePractice) {
        if(m_completedPracticeFolder != null) {
          m_content.createUpdateStructMessage(m_completedPracticeFolder);
          if(!m_completedPracticeFolder.getOpen()) {
            if(m_session.getCourse().m_started) {  // opens folder only when course is started
              m_completedPracticeFolder.setOpen(true);
              m_content.createOpenFolderMessage(m_completedPracticeFolder, true);
            }
          }
        }
      }

      if(updateTimed) {
        if(m_completedTimedFolder != null) {
          m_content.createUpdateStructMessage(m_completedTimedFolder);
          if(!m_completedTimedFolder.getOpen()) {
            m_completedTimedFolder.setOpen(true);
            m_content.createOpenFolderMessage(m_completedTimedFolder, true);
          }
        }
      }

      return null;
    }
  }

  class ShowTest implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      return showTest(params);
    }
  }

  /**
   * Message 3005: "tests" must map item ids to Integers. A positive value copies the item from the
   * full content folder into the to-be-done folder, a negative value removes it, and zero is
   * ignored.
   */
  class TestDone implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      if(m_tobeDoneFolder == null) return null;
      Hashtable tests = (Hashtable)params.get("tests");
      Enumeration en = tests.keys();
      while(en.hasMoreElements()) {
        Object id = en.nextElement();
        Integer completeTest = (Integer)tests.get(id);
        if(completeTest.intValue() > 0)
          m_content.copyItemToFolder(id, m_content.getFullContentFolder(), m_tobeDoneFolder);
        else if(completeTest.intValue() < 0)
          m_content.removeItemFromFolder(id, m_tobeDoneFolder);
      }

      // The folder is sorted even when nothing changed, but an update message is sent only when
      // the table had entries.
      TreeItem.sort(m_tobeDoneFolder);
      if(tests.size() > 0) {
        m_content.createUpdateStructMessage(m_tobeDoneFolder);
      }
      return null;
    }
  }

  /**
   * Looks up the item named by PRM_ITEM_ID and writes its PRM_TEST_* data back into the same
   * params; the caller reads the answer from params, since the handler returns null.
   */
  class GetTestInfo implements iMessageHandler {
    public Object processMessage(int msgID, Hashtable params) {

      Object itemID = params.get(MessagesID.PRM_ITEM_ID);
      if(itemID == null) return null;
      Object item = m_content.getItemData(itemID);
      if(item == null || !(item instanceof ContentItem)) return null;

      getTestInfo((ContentItem)item, params);
      return null;
    }
  }

  /**
   * Returns the difficulty of the first set test, trying current, then completed, then last; it
   * returns "" when none is set or the chosen test has no difficulty.
   */
  class GetItemDifficulty implements iMessageHandler {
    public Object processMessage(int msgID, Hashtable params) {
      ContentItem item = null;
      if(m_curTest != null)
        item = m_curTest;
      else if(m_curCompletedTest != null)
        item = m_curCompletedTest;
      else if(m_lastTest != null)
        item = m_lastTest;
      return ((item != null && item.getDifficulty() != null) ? item.getDifficulty() : "");
    }
  }

  /**
   * Shared by messages 2033 and 2035. 2033 adds to the custom tests folder under the name from
   * params, and any other id adds to the test folder under m_revisionTestName.
   */
  class AddNewTest implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      String name, navType;
      ContentItem root;

      Object testID = params.get(MessagesID.PRM_TEST_ID);
      if(msgID == 2033) {
        root = m_customTestsFolder;
        name = (String)params.get(MessagesID.PRM_TEST_NAME);
      }
      else {
        root = m_testFolder;
        name = m_revisionTestName;
      }
      if(root == null) return null;

      // Here PRM_TEST_TYPE is read as a navigation-type string, defaulting to "test", unlike the
      // Integer type used by TestCompleted.
      navType = (String)params.get(MessagesID.PRM_TEST_TYPE);
      if(navType == null) navType = "test";

      ContentItem item = new ContentItem(root);
      item.setContentID(testID);
      // The numeric item ID is set only when the test id is a Long; other id types go only into
      // the content id.
      if(testID instanceof Long)
        item.setID((Long)testID);

      // This lookup has no default, so the icon is left unchanged when the parameter is missing.
      String param =  m_session.getCourse().getDataManager().getParameter("content", "revtest_icn");
      if(param != null)
        item.setIcnId(Byte.parseByte(param));
      
      item.setName(name);
      item.setNavigationType(navType);
      item.setTest(true);
      root.addElement(item);
      m_content.createUpdateStructMessage(root);

      // When PRM_MAKE_ACTIVE is true, the new item becomes the current and last test and is
      // selected in the content tree.
      Boolean senseMassage = (Boolean)params.get(MessagesID.PRM_MAKE_ACTIVE);
      if(senseMassage != null && senseMassage.booleanValue()) {
        m_curTest = item;
        m_lastTest = item;
        m_content.setSelectedItem("content", item);
      }
      
      return null;
    }
  }

  class GetEnableTestButton implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      // Button is enabled ("true") if session is not blocked and there is a test with questions. Otherwise disabled.
      if(!m_session.getBlocked() && m_testWithQuestions != null)
        return "true";
      else
        return "false";
    }
  }

  /**
   * Message 4023: "active" is a required numeric string giving the zero-based index of the
   * question to select, e.g. "1" selects the second child.
   */
  class UpdateTestState implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      int active = Integer.parseInt((String)params.get("active"));

      if( m_content.getActiveTreeId().equals("content") || m_content.getActiveTreeId().equals("plan") ) {
        if(m_curTest != null) {
          // The reported "status" colour belongs to the question being left, so it is applied to
          // m_curQuestion before m_curQuestion moves to the new index.
          String colorIdx = (String)params.get("status");
          if(colorIdx != null) {
            int idx = Integer.parseInt(colorIdx);
            if(m_curQuestion.getColorIdx() != idx) { // question state was changed
              m_curQuestion.setColorIdx(idx);
              m_content.createChangeItemColorMessage(m_curQuestion);
            }
          }
          m_curQuestion = (ContentItem)m_curTest.elementAt(active);
          m_content.setSelectedItem("content", (ContentItem)m_curTest.elementAt(active));
        }
        else if(m_curCompletedTest != null) {
          m_curQuestion = (ContentItem)m_curCompletedTest.elementAt(active);
          m_content.setSelectedItem("content", (ContentItem)m_curCompletedTest.elementAt(active));
        }
      }
      else if( m_content.getActiveTreeId().equals(TREE_WITH_QUEST)) {
        m_curQuestion = (ContentItem)m_preliminaryTestRoot.elementAt(active);
        m_content.setSelectedItem(TREE_WITH_QUEST, (ContentItem)m_preliminaryTestRoot.elementAt(active));
      }
      return null;
    }
  }

  /**
   * Messages 4024 and 4026: removes any questions expanded under a test, then builds a standalone
   * question tree, makes it the active tree and hides the content tree.
   */
  class ShowPreliminaryQuestions implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      // Delete old test questions
      if(m_testWithQuestions != null) {
        m_testWithQuestions.removeAllElements();
        m_testWithQuestions.setFolder(false);
        m_content.createUpdateStructMessage((ContentItem)m_testWithQuestions.getParent());
        m_testWithQuestions = null;
      }

      // With m_curTest cleared, message 4021 does nothing until a test becomes current again.
      m_curTest = null;
      String val = (String)params.get("state");  // Vector of states
      Vector names = (Vector)params.get("names");  // Vector of questions names
      int active = Integer.parseInt((String)params.get("active"));  // Index of active question

      // Preliminary test TREE with questions
      m_preliminaryTestRoot = new ContentItem(null);
      m_preliminaryTestRoot.setFolder(true);
      // The question ids below are derived from this root id plus the question index, e.g.
      // "Prelim0" and "Prelim1".
      m_preliminaryTestRoot.setContentID(new String("Prelim"));  // To be sure that so that will not be in hash gid table
      m_content.setTreeRoot(TREE_WITH_QUEST, m_preliminaryTestRoot);
      m_content.setActiveTreeId(TREE_WITH_QUEST);

      // Add to question tree
      byte quest_icn = 0;
      String param =  m_session.getCourse().getDataManager().getParameter("content", "quest_icn", "0");
      if(param != null)
        quest_icn = Byte.parseByte(param);

      // Each question is a command item with message 4022 and its index as the file id, which
      // onLoadItem turns into PRM_ACTIVE_QUESTION.
      for(int i = 0; i < names.size(); i++ ) {
        ContentItem curQ = new ContentItem(m_preliminaryTestRoot);
        curQ.setName((String)names.elementAt(i));
        curQ.setMessageID(4022);
        curQ.setNavigationType("cmd");
        curQ.setFileID(Integer.toString(i));
        curQ.setContentID(m_preliminaryTestRoot.getContentID().toString() + Integer.toString(i));  // To be sure that so that will not be in hash gid table
        curQ.setIcnId(quest_icn);
        m_preliminaryTestRoot.addElement(curQ);
      }
      // "active" must be a valid index into "names", otherwise elementAt throws.
      m_curQuestion = (ContentItem)m_preliminaryTestRoot.elementAt(active);
      m_content.setShowContent(false);  // question tree becomes active
      m_showPreliminaryTest = true;
      return null;
    }
  }

  class ShowQuestions implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      return showQuestions(msgID, params);
    }
  }

  class IsTestFinished implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      return (isTestFinished()?"true":"false");
    }
  }
 
  /**
   * Message 2057 replays the load stored by postponeLoadItemBecausePracticeTest. The stored params
   * are copied into the incoming table, overwriting keys with the same name, and the dispatch
   * result is returned; the handler returns null when nothing is pending.
   */
  class SendPostponedMessage implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      Object result = null;
      if(m_postponedMsg != -1) {
        int size = 0;
        Enumeration enumeration = m_postponedParams.keys();
        // add params
        while(enumeration.hasMoreElements()) {
          Object key = enumeration.nextElement();
          params.put(key, m_postponedParams.get(key));
          size++;
        }
        
        // Post postponed message
        int msg = m_postponedMsg;
        m_postponedMsg = -1;
        m_postponedParams = null;
        result = sendMessage(msg, params);
      }
      return result;
    }
  }

  class BackFromBlockedHtml implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      // Adding "frameset" makes showTest send message 7014 instead of 7006.
      params.put("frameset", "top");
      return showTest(params);
    }
  }

  /**
   * Returns "true" only once after showQuestions leaves the history tree, because the flag is
   * cleared on read.
   */
  class NeedReloadQuestionsTree implements iMessageHandler
  {
    public Object processMessage(int msgID, Hashtable params)
    {
      if(m_needReloadQuestionsTree) {
        m_needReloadQuestionsTree = false;
        return "true";
      }
      else
       return "false";
    }
  }


  /**
   * Some handler instances serve several ids: AddNewTest and showQuestions choose their behaviour
   * by msgID, while ShowPreliminaryQuestions treats 4024 and 4026 the same way.
   */
  public void connectToSession(iSession session)
  {
    super.connectToSession(session);
    session.subscribeToMessage(2015, new TestCompleted());
    session.subscribeToMessage(6006, new ShowTest());
    session.subscribeToMessage(3005, new TestDone());
    session.subscribeToMessage(2025, new GetTestInfo());
    session.subscribeToMessage(2037, new GetEnableTestButton());
    AddNewTest addNewTest = new AddNewTest();
    session.subscribeToMessage(2033, addNewTest);
    session.subscribeToMessage(2035, addNewTest);
    session.subscribeToMessage(4023, new UpdateTestState());
    ShowQuestions showQuestions = new ShowQuestions();
    session.subscribeToMessage(4021, showQuestions);
    session.subscribeToMessage(4036, showQuestions);
    session.subscribeToMessage(4040, showQuestions);
    ShowPreliminaryQuestions showPreliminaryQuestions = new ShowPreliminaryQuestions();
    session.subscribeToMessage(4024, showPreliminaryQuestions);
    session.subscribeToMessage(4026, showPreliminaryQuestions);
    session.subscribeToMessage(2049, new IsTestFinished());
    session.subscribeToMessage(2057, new SendPostponedMessage());
    session.subscribeToMessage(7017, new BackFromBlockedHtml());
    session.subscribeToMessage(2061, new NeedReloadQuestionsTree());
    session.subscribeToMessage(2067, new GetItemDifficulty());
  }
  

  /**
   * Finds the test folders under the "content" tree root and reads the alert descriptor and the
   * revision test name. If the root is missing or not a ContentItem, it logs and returns, leaving
   * every folder null.
   */
  public void initialize()
  {
    Object root = m_content.getTreeRoot("content");
    if(root == null || !(root instanceof ContentItem)) {
      Log.println("ERROR! TestController.initialize(): content root = " + root);
      return;
    }
    m_contentRoot = (ContentItem)root;
    String version = null;
    // The data version is read only when the content object is a Component; otherwise it stays
    // null and the folders are looked up by id.
    if(m_content instanceof Component)
      version = ((Component)m_content).getDataVersion();  
    // Data at or below version 1.01.00 is searched by English folder names inside the Tests
    // folder, and newer data by fixed item ids under the root.
    if(version != null
       && DataRecCard.less_equal(DataRecCard.getVersionFieldsFrom(version),
                                 DataRecCard.getVersionFieldsFrom("1.01.00"))) {  // old data: folders are found by name
      m_testFolder = m_content.findItemByName("Tests", m_contentRoot);
      if(m_testFolder != null) {
        m_completedPracticeFolder = m_content.findItemByName("Completed Practice", m_testFolder);
        m_completedTimedFolder = m_content.findItemByName("Completed Timed", m_testFolder);
        m_customTestsFolder = m_content.findItemByName("Custom tests", m_testFolder);
        m_tobeDoneFolder = m_content.findItemByName("To be done", m_testFolder);
      }
    }
    else {
      m_testFolder = m_content.findItemByID(m_contentRoot, "completedtests");
      m_completedPracticeFolder = m_content.findItemByID(m_contentRoot, "t_cmpl_prct");
      m_completedTimedFolder = m_content.findItemByID(m_contentRoot, "t_cmpl_time");
      m_customTestsFolder = m_content.findItemByID(m_contentRoot, "t_custom");
      m_tobeDoneFolder = m_content.findItemByID(m_contentRoot, "t_to_be_done");
    }
    // Missing folders are only logged; the handlers later skip the work that needs them.
    if(m_testFolder == null)
      Log.println("WARNING!! TestController.initialize(): Test Folder was not found");
    
    if(m_completedPracticeFolder == null)
      Log.println("WARNING!! TestController.initialize(): Completed Practice Folder was not found");
    
    if(m_completedTimedFolder == null)
      Log.println("WARNING!! TestController.initialize(): Completed Timed Folder was not found");
 
    if(m_customTestsFolder == null)
      Log.println("WARNING!! TestController.initialize(): Custom Tests Folder was not found");
 
    if(m_tobeDoneFolder == null)
      Log.println("WARNING!! TestController.initialize(): To Be Done Folder was not found");
 
    String contentAlertDescriptor = iAppDataManager.get().getParameter("content", 
                                                                       "content_alerts");
    if(contentAlertDescriptor != null)
      setAlertDescriptor(contentAlertDescriptor);

    m_revisionTestName = m_session.getCourse().getDataManager().getParameter("content", "revision_test_name", "Revision Test");
  }
  

  /**
   * "status" is a vector of numeric strings parallel to m_curTest's children. It is applied only
   * when the sizes match, and m_curTest must be non-null, as it is when showQuestions calls this.
   */
  protected void setQuestionsStatus(Hashtable params)
  {
    Vector vec = (Vector)params.get("status");  // Vector of statuses (one status for one question)
    if(vec != null) {
      if(vec.size() == m_curTest.size()) {
        for(int idx = 0; idx < m_curTest.size(); idx++ )
          ((ContentItem)m_curTest.elementAt(idx)).setColorIdx(Integer.parseInt((String)vec.elementAt(idx)));
      }
      else
        Log.println("WARNING!!! OUPFrenchTestController.showQuestions() - m_curTest size != questStatus size");
    }
  }

  
  /**
   * Acts only while a test has questions in the tree, the tree is shown and something is selected;
   * otherwise it returns null without sending anything.
   */
  protected Object showTest(Hashtable params)
  {
    if(m_testWithQuestions != null && m_content.getShowTree()) {
      ContentItem curItem = m_content.getSelectedItem();
      if(curItem != null) {
        // When the selection has moved outside the expanded test, the current question is selected
        // again before the question page is requested.
        if( curItem.getParent() != m_testWithQuestions) { // Selection changed
          if(m_curQuestion != null)  // Enable all pages of court after selection another tree item
            m_content.setSelectedItem("content", m_curQuestion);  
        }
        params.put("file", "media/testing/q500n.htm");
      }
      else
        return null;
    }
    else
      return null;
      
    // Requests carrying "frameset" go out as message 7014 with PRM_GETFILE_MSG set to 3; all
    // others go out as message 7006 with the same params.
    if( params.get("frameset") != null ) {           // this message from request file
      params.put( MessagesID.PRM_GETFILE_MSG, new Integer( 3 ) );
      return sendMessage( 7014, params );
    }
    else
      return sendMessage( 7006, params );
  }

  
  /**
   * Fills params with the item's name, its parent's name, its top-level location and, when set,
   * its navigation type and content id. The item must have a parent, because the parent's name is
   * read without a null check.
   */
  void getTestInfo(ContentItem item, Hashtable params) {
    if (item != null) {
      ContentItem parentItem = (ContentItem) item.getParent();
      String itemName = item.getName();
      String parentItemName = parentItem.getName();
      String itemLocation = m_content.getTopParentName(item);
      String testType = item.getNavigationType();
      if (testType != null)
        params.put(MessagesID.PRM_TEST_TYPE, testType);
      
      Object contentID = item.getContentID();
      if (contentID != null) {
        params.put(MessagesID.PRM_TEST_ID, contentID);
        params.put(MessagesID.PRM_TEST_CONTENT_ID, item.getContentID());
      }
      params.put(MessagesID.PRM_TEST_NAME, itemName);
      params.put(MessagesID.PRM_TEST_LOCATION, itemLocation);
      params.put(MessagesID.PRM_TEST_PARENT, parentItemName);
    }
  }
  
  public boolean isTestFinished()
  {
    return (m_testWithQuestions == null);
  }

  
  /**
   * Message 4021 builds question children under m_curTest from "names" and "active"; every other
   * subscribed id (4036, 4040) removes questions instead.
   */
  protected Object showQuestions(int msgID, Hashtable params)
  {
    Object result;
    if(msgID == 4021) {
      if(m_curTest == null) return null;  // There are no questions

      if(m_testWithQuestions != null) {
        // TODO: Is it right for the court???  see  MSG_LOADITEM  the same trick.
        m_testWithQuestions.removeAllElements();
        m_testWithQuestions.setFolder(false);
        m_content.createUpdateStructMessage((ContentItem)m_testWithQuestions.getParent());
        m_testWithQuestions = null;
      }
      
      String val = (String)params.get("state");  // Vector of states
      Vector names = (Vector)params.get("names");  // Vector of questions names
      int active = Integer.parseInt((String)params.get("active"));  // Index of active question
      
      // Add to tree test questions
      byte quest_icn = 0;
      String param =  m_session.getCourse().getDataManager().getParameter("content", "quest_icn", "0");
      if(param != null)
        quest_icn = Byte.parseByte(param);

      // Each question id is the test's content id followed by its index, e.g. a test with content
      // id "T5" gets "T50", "T51" and so on.
      for(int i = 0; i < names.size(); i++ ) {
        ContentItem curQ = new ContentItem(m_curTest);
        curQ.setName((String)names.elementAt(i));
        curQ.setMessageID(4022);
        curQ.setNavigationType("cmd");
        curQ.setFileID(Integer.toString(i));
        curQ.setContentID(m_curTest.getContentID().toString() + Integer.toString(i));  // To be sure that so that will not be in hash gid table
        curQ.setIcnId(quest_icn);
        m_curTest.addElement(curQ);
      }
      // The test is opened and marked as a folder so the tree shows its new children; the update
      // message goes to its parent.
      m_curTest.setOpen(true);
      m_curTest.setFolder(true);
      m_content.createUpdateStructMessage((ContentItem)m_curTest.getParent());
      m_curQuestion = (ContentItem)m_curTest.elementAt(active);
      // The active question is selected in whichever tree is visible. If the history tree was
      // active, the view switches to content and, when history is non-empty, remembers to return
      // to it.
      if(m_content.getShowContent())
        m_content.setSelectedItem("content", m_curQuestion);
      else {
        if(m_showPreliminaryTest) {
          m_content.setSelectedItem(TREE_WITH_QUEST, m_curQuestion);
        }
        else {
          if(m_content.getActiveTreeId().equals("history")) {
            m_needReloadQuestionsTree = true;
            if(m_content.getTreeRoot("history").size() > 0)
              m_returnToHistoryMode = true;
            m_content.setShowContent(true);
            m_content.setActiveTreeId("content");
          }
        }
      }
      // Set after the questions are built, so isTestFinished reports false from this point on.
      m_testWithQuestions = m_curTest;
      setQuestionsStatus(params);
      result = null;
    }
    else {
      // Delete old questions
      if(m_showPreliminaryTest) {
        if(m_preliminaryTestRoot != null) {
          m_preliminaryTestRoot.removeAllElements();
          m_preliminaryTestRoot = null;
          m_curQuestion = null;
          m_showPreliminaryTest = false;
          m_content.setShowContent(true);
          m_content.setActiveTreeId("content");
        }
      }
      else {
        // An expanded test loses its question children. On 4036 the test item itself is selected
        // again and the completed test is cleared, and a pending history return is carried out.
        if(m_testWithQuestions != null) {
          if(m_testWithQuestions.size() > 0) {
            m_testWithQuestions.removeAllElements();
            m_testWithQuestions.setFolder(false);
            m_content.createUpdateStructMessage((ContentItem)m_testWithQuestions.getParent());
            if(msgID == 4036) {
              if(m_content.getShowContent())
                m_content.setSelectedItem("content", m_testWithQuestions);
              else {
                if(m_showPreliminaryTest)
                  m_content.setSelectedItem(TREE_WITH_QUEST, m_testWithQuestions);
              }
              m_curCompletedTest = null;
            }
            if(m_returnToHistoryMode) {
              m_returnToHistoryMode = false;
              m_content.setShowContent(true);
              m_content.setActiveTreeId("history");
            }
          }
          
          // The test state is cleared even when the test had no children.
          m_curTest = null;
          m_testWithQuestions = null;
          m_curQuestion = null;
        }
      }
      result = null;
    }
    return result;
  }
  
  
  public void setCurTest(ContentItem curTest)
  {
    m_curTest = curTest;
    m_lastTest = curTest;
  }

  
  public ContentItem getTestWithQuestions()
  {
    return m_testWithQuestions;
  }


  /**
   * When "pageid" equals the current test's item id, sends 4022 with the current question's index
   * and returns true; otherwise returns false and sends nothing.
   */
  public boolean onLinkToItem(Hashtable params)
  {
    String pageID = (String)params.get("pageid");
    if(pageID != null && m_curTest != null && m_curQuestion != null
       && pageID.equals(m_curTest.getItemID())) { // Activated question of current test
      params.put( MessagesID.PRM_ACTIVE_QUESTION, new Integer(m_curQuestion.getFileID()) );
      sendMessage(4022, params);
      return true;
    }
    else
      return false;
  }


  /**
   * Returns true when this controller handles the item itself. Checks run in order: a blocked
   * session refuses the item, an unfinished test postpones test items and completed-test questions
   * unless "check" is present, test items dispatch 3011 or 3021, and command items dispatch their
   * own message id.
   */
  public boolean onLoadItem(ContentItem item, Hashtable params)
  {
    boolean result = false;
    int msgID = -1;   // Message - processing result

    if(!validateLoadItem(item)) {
      result = true; // Nothing to do - don't allow selet item
    }    
    else if(m_testWithQuestions != null && params.get("check") == null 
       && (item.getMessageID() == 4040 || item.getTest())) {
      // The path relative to the active tree root and the tree id are stored so the replayed
      // message 7009 can find the item again; an existing "treeid" is kept.
      params.put("path", ContentItem.makeItemPath(item, m_content.getActiveTreeRoot()));
      String treeIdOfDelayedItem = (String)params.get("treeid");
      if(treeIdOfDelayedItem == null)
        params.put("treeid", m_content.getActiveTreeId());
      postponeLoadItemBecausePracticeTest(params);
      result = true;
    }
    else {
      if(item.getTest()) {
        m_curTest = item;
        m_lastTest = item;
        // An item named exactly "Create test" dispatches 3021 without test info; every other test
        // item gets its PRM_TEST_* data and dispatches 3011.
        if(item.getName().compareTo("Create test") == 0)
          msgID = 3021;
        else {
          getTestInfo(item, params);  // set PRM_TEST_* to params
          msgID = 3011;
        }
        result = true;
      }
      else {
        if ("cmd".equals(item.getNavigationType())) {
          // A command item whose parent is a test becomes the current question.
          if(((ContentItem) item.getParent()).getTest())
            m_curQuestion = item; // active question of current test
          if (item.getMessageID() == 4022)
            params.put(MessagesID.PRM_ACTIVE_QUESTION, new Integer(item.getFileID()));
          else if(item.getMessageID() == 4040) {
            params.put(MessagesID.PRM_ACTIVE_QUESTION, new Integer(item.getFileID()));
            params.put(MessagesID.PRM_TEST_ID, item.getContentID().toString());
            params.put(MessagesID.PRM_COUNT_TEST_IN_TYPE, new Integer(item.getItemID()));
            int testType = (item.getParent().getParent() == m_completedTimedFolder ? 0 : 1);
            params.put(MessagesID.PRM_TEST_TYPE, new Integer(testType));
            m_curCompletedTest = (ContentItem)item.getParent();
          }
          else if (item.getMessageID() == 9005)
            params.put(MessagesID.PRM_REPORT_ID, item.getFileID());
        
          msgID = item.getMessageID();
          result = true;
        }
        else
          m_curCompletedTest = null;
      }
    }

    // Reset on every call so getProcessingResult returns null when nothing was dispatched.
    m_sendMessageResult = null;
    if( msgID != -1 )
      m_sendMessageResult = sendMessage( msgID, params );

    return result;
  }


  public Object getProcessingResult()
  {
    return m_sendMessageResult;
  }


  public ContentItem getTestFolder()
  {
    return m_testFolder;
  }


  /**
   * Removes the test folder's child found under m_revisionTestName; no update message is sent for
   * the change.
   */
  public void deleteRevisionPlanFolder()
  {
    if(m_testFolder != null) {
      ContentItem revision = m_content.findItemByName(m_revisionTestName, m_testFolder);
      if(revision != null)
        m_testFolder.removeElement(revision);
    }
  }

  /**
   * Message 6009 steps forward and any other id steps back. In preliminary mode it steps within
   * the preliminary root from the selected item. Otherwise the selection must be a child of the
   * expanded test, and stepping starts from m_curQuestion.
   */
  public boolean gotoNextPrevItem(int msgID, Hashtable params)
  {
    ContentItem item = m_content.getSelectedItem();
    if(item == null) return false;

    ContentItem parentOfItem = null;
    ContentItem treeRoot = null;


    if(m_showPreliminaryTest) {
      treeRoot = m_preliminaryTestRoot;
      parentOfItem = m_preliminaryTestRoot;
    }
    else if( m_testWithQuestions != null ) {
      parentOfItem = m_testWithQuestions;
      if(item.getParent() != parentOfItem) return false;
      item = m_curQuestion;
      treeRoot = m_contentRoot;
    }
    else
      return false;

    if(treeRoot == null) return false;

    ContentItem activeQuestion = null;
    if(msgID == 6009)
      activeQuestion = m_content.selectNextItemFromList(parentOfItem, item);
    else
      activeQuestion = m_content.selectPrevItemFromList(parentOfItem, item);
    // The new question is selected in the matching tree and then passed through onLoadItem, so
    // stepping loads it the same way a click would.
    m_curQuestion = activeQuestion;

    if(m_showPreliminaryTest)
      m_content.setSelectedItem(TREE_WITH_QUEST, activeQuestion);
    else
      m_content.setSelectedItem("content", activeQuestion);

    return onLoadItem(activeQuestion, params);
  }



  /**
   * In a blocked session only items with message 4022 may load; any other item is refused with an
   * alert, and the current question is selected again.
   */
  public boolean validateLoadItem(ContentItem item)
  {
    boolean bResult = true;
    if(!m_session.getBlocked() || item.getMessageID() == 4022) {
      bResult = true;
    }
    else {
      if(m_curQuestion != null)  // Enable all pages of court after selection another tree item
        m_content.setSelectedItem("content", m_curQuestion);

      sendAlert("TIMED_TEST_ISNOT_FINISHED");
      bResult = false;
    }

    return bResult;
  }



  // Postpone load selected item because practice test is not finished
  void postponeLoadItemBecausePracticeTest(Hashtable params)
  {
    // The stored "check" value makes the replayed load skip the postpone branch in onLoadItem,
    // because that branch requires "check" to be absent. "frameset" is also stored for the
    // replayed message 7009.
    m_postponedMsg = 7009;
    m_postponedParams = new Hashtable();
    m_postponedParams.put("path", params.get("path"));
    m_postponedParams.put("treeid", params.get("treeid"));
    m_postponedParams.put("check", "false");
    m_postponedParams.put("frameset", "top");
    sendAlert("PRACTICE_TEST_ISNOT_FINISHED");
    Log.println("Practice test is not finished !");

  }

}
