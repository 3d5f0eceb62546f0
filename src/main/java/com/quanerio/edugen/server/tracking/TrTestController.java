/*
 * Routes test-related session messages. On message 3011 it works out a test type string and looks
 * it up in an XML tests descriptor to get a TestKind and a handler class name. It then creates
 * that handler by reflection, picks a welcome page from a second XML file and sends it through
 * tracking message 7014 or 7007. Later messages read or patch the current TestKind and are
 * otherwise forwarded to the loaded handler, so 3011 has to come first. In old mode, 3011 goes to
 * oldProcessMessage, which builds the TestKind from a numeric entry, and every other message is
 * relayed to tracking as 3099.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.TestKind;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/** 
 *  Tracking test controller
 *  Determines the test type and creates the test handler
 */                                                                                 

public class TrTestController implements iMessageHandler {
	protected iSession m_session = null;
	protected iTracking m_Tracking = null;
	/**
	 * Current test description. It is set by message 3011, or by oldProcessMessage for a non-zero
	 * entry, and stays null until then.
	 */
	protected TestKind m_curTestKind = null;
	/**
	 * Passed with mDefaultTestsDesc to getFileByParameter to open the descriptor that TypeTestInfo
	 * parses.
	 */
	private static final String mTestsDesc = "testsDescriptor";
	private static final String mDefaultTestsDesc = "media/tracking/tests.xml";
	private static final String m_strWelcomeXMLName = "media/tracking/welcome_html.xml";
	/**
	 * Welcome page used when the welcome XML can't be read or parsed. WelcomeHtmlInfo also starts
	 * from it, so it is the result when no test element matches.
	 */
	private static final String mWelcomeFile = "media/tracking/welcome.htm";

	/**
	 * getTestEntry compares this name case-insensitively with the test name to choose entry 6.
	 */
	protected String m_RevTestName = "Revision Test";
	protected String m_PrelimTestName = "Preliminary Test";
	protected String m_RevPlanName = "Revision Plan";
	/**
	 * When true, the descriptor lookup is skipped: 3011 goes to oldProcessMessage and every other
	 * message is relayed as 3099.
	 */
	protected boolean m_bOldMode = false;
	/**
	 * Created by reflection on 3011. It is left unchanged when a later lookup finds no class name.
	 */
	protected TestHandler m_curTestHandler = null;
	/**
	 * Type string such as "revision". The handler's tuningTestType may rewrite it, and message
	 * 3033 returns it.
	 */
	protected String m_curTestType = null;

	public TrTestController(){
	}

	public TrTestController(Tracking tracking){
		m_Tracking = tracking;
	}

	public void init(Tracking tracking) {
		m_Tracking = tracking;
	}

	public void setOldMode(boolean bOldMode){
		m_bOldMode = bOldMode;
	}

	/**
	 * Must run before message 3011 is handled, because both XML parsers get their reader through
	 * m_session.
	 */
	public void connectToSession(iSession sess) {
		m_session = sess;
		m_session.subscribeToMessage(3011, this);
		m_session.subscribeToMessage(3006, this);
		m_session.subscribeToMessage(4036, this);
		m_session.subscribeToMessage(9002, this);
		m_session.subscribeToMessage(9053, this);
		m_session.subscribeToMessage(3033, this);
		m_session.subscribeToMessage(3107, this);
		m_session.subscribeToMessage(4064, this);
	}

	public TestKind getTestKind()
	{
		return m_curTestKind;
	}
	
	public void setTestKind(TestKind kind)
	{
		m_curTestKind = kind;
	}

	public void setRevTestName(String name){
		m_RevTestName = name;
	}
	
	public void setPrelimTestName(String name){
		m_PrelimTestName = name;
	}

	public Object processMessage(int msgID,Hashtable params){
		String param = null;
		if  (msgID == 3011){
			Object objTestType = params.get(MessagesID.PRM_TEST_TYPE);
			
			if (m_bOldMode){
				Log.println("TrTestController():no param PRM_TEST_TYPE - old processing.");
				return oldProcessMessage(msgID, params);
			}

			// An explicit type string wins. On this path it is not written back into params.
			if (objTestType != null && objTestType instanceof String){
				param = (String)objTestType;
				m_curTestType = param;
			}
			else{
				// Fallback order: an explicit type string, then a numeric entry mapped by
				// getTestType, then asking tracking (2025) to fill PRM_TEST_TYPE into params.
				objTestType = params.get(MessagesID.PRM_TEST_ENTRY);
				if (objTestType != null && objTestType instanceof Integer){
					int nType = ((Integer)objTestType).intValue();
					// For example, entry 6 or 8 gives "revision", 3 gives "custom" and an unlisted
					// entry gives "test".
					param = getTestType(nType);
					m_curTestType = param;
				}
				else{
					// The type is read back from the same Hashtable after this call. If it is
					// still absent, no test is started and null is returned.
					m_Tracking.sendMessage(2025, params);
					objTestType = params.get(MessagesID.PRM_TEST_TYPE);
					if (objTestType != null)
						m_curTestType = (String)objTestType;
					else{
						Log.println("TrTestController():can't determined test type");
						return null;
					}
				}
			}								

			try {
				InputStream sdis = m_Tracking.getFileByParameter(mTestsDesc, mDefaultTestsDesc);
		
				TypeTestInfo ttInfo = new TypeTestInfo(this);
				// select always returns a new TestKind, with type index and mode 0 when the type
				// is not found, so m_curTestKind is replaced even on a miss.
				m_curTestKind = ttInfo.select(sdis, m_curTestType);
				String className = ttInfo.getClassName();
				// With no class name the previous handler stays in place, but the welcome page is
				// still sent.
				if (className == null){
					Log.println("class handler for test not found");
				}
				else{
					// An exception from here on is logged by the outer catch. The message then
					// falls through to the handler forwarding at the end of the method.
					m_curTestHandler = (TestHandler)Class.forName(className).newInstance();
					
					m_curTestKind.setContentID(params.get(MessagesID.PRM_TEST_CONTENT_ID));
					m_curTestKind.setName((String)params.get(MessagesID.PRM_TEST_NAME));
					m_curTestKind.setLocation((String)params.get(MessagesID.PRM_TEST_LOCATION));
					// Runs after the copies from params, so the fixed revision and preliminary
					// values override content ID and name.
					fillTestKind();

					m_curTestHandler.initialize(m_Tracking, m_curTestKind);
					m_curTestType = m_curTestHandler.tuningTestType(msgID, params, m_curTestType);
				}

				String file = mWelcomeFile;
				InputStream isWelcome = null;
				try {
					isWelcome = m_Tracking.getFile(m_strWelcomeXMLName);
					WelcomeHtmlInfo whInfo = new WelcomeHtmlInfo(this);
					// A missing content ID makes toString throw; the catch below then keeps the
					// default page.
					file = whInfo.getWelcomeHtml(m_curTestKind.getContentID().toString(), isWelcome);
				} catch (Exception e) {
					file = mWelcomeFile; 
				}

				params.put("file", file);
				// Any "frameset" value selects 7014 over 7007. The page itself travels in params
				// under "file".
				if (params.get("frameset") != null){
                    return m_Tracking.sendMessage(7014, params);
				} 
				else {
					return m_Tracking.sendMessage(7007, params);
				}
			} catch (Exception e) {
				Log.println(e.getMessage());
				e.printStackTrace();
			}
		}
		else{
			if (m_bOldMode){
				// The original ID travels in params as IN_MSGID when the message is relayed as
				// 3099.
				params.put("IN_MSGID", new Integer(msgID));
				return m_Tracking.sendMessage(3099, params);
			}

			if (msgID == 3006){
				// Before any 3011 there is no test kind, so 4005 is sent instead and nothing is
				// forwarded.
				if (m_curTestKind == null){
					m_Tracking.sendMessage(4005, params);
					return null;
				}
				
				
				Object objTestMode = params.get(MessagesID.PRM_TEST_MODE_STR);
				if (objTestMode != null && objTestMode instanceof String){
					// The mode arrives as a decimal string. A non-numeric value throws
					// NumberFormatException out of processMessage.
					m_curTestKind.setTestMode(Integer.parseInt((String)objTestMode));
				}

				// Removed even when it isn't a String, so the handler never sees it.
				params.remove(MessagesID.PRM_TEST_MODE_STR);
				
				//Set Test Name to TestKind
				Object objTestName = params.get("testName");
				if (objTestName != null && objTestName instanceof String){
					m_curTestKind.setName((String)objTestName);
				}

				// The handler receives the current TestKind through params when the call falls
				// through below.
				params.put(MessagesID.PRM_TEST_KIND, m_curTestKind);
			}
			else if (msgID == 3033){
				// Answered here without forwarding; the result is null before the first 3011.
				return m_curTestType;
			}
			else if(msgID == 3107){
				// Gives an empty string, not null, when there is no test kind or content ID.
				if (m_curTestKind != null && m_curTestKind.getContentID() != null)
					return m_curTestKind.getContentID().toString();
				else
					return "";
			}
		}

		// For 3006 this runs after PRM_TEST_KIND was added to params; with no handler yet loaded,
		// null is returned.
		if (m_curTestHandler != null){
			return m_curTestHandler.processMessage(msgID, params);
		}
		return null;
	}

	/**
	 * Builds a TestKind from a numeric entry and appends a suffix to the welcome base path, then
	 * sends it as the new path does. For example, entry 9 yields welcomeCat.htm with type 5, mode
	 * 0 and kind hint 1.
	 */
	protected Object oldProcessMessage(int msgID, Hashtable msg){
		Object objTestEntry = msg.get(MessagesID.PRM_TEST_ENTRY);
		int nTestEntry = 0;

		if (objTestEntry != null && objTestEntry instanceof Integer){
			nTestEntry = ((Integer)objTestEntry).intValue();
		}
		else{
			// Without a numeric entry, one is inferred from the test name, parent and location.
			nTestEntry = getTestEntry(msg);
		}

		TestKind testKind = new TestKind();
		// Entry 0 keeps the previous m_curTestKind. The default case then sets nothing, and the
		// base path is sent with no suffix.
		if (!(nTestEntry == 0)){
			m_curTestKind = testKind;
		}

		String file = "media/tracking/welcome";
		
		switch (nTestEntry){
			case 3: //"Create custom test"
			{
				m_curTestKind.setContentID(msg.get(MessagesID.PRM_TEST_CONTENT_ID));
				m_curTestKind.setName((String)msg.get(MessagesID.PRM_TEST_NAME));
				m_curTestKind.setLocation((String)msg.get(MessagesID.PRM_TEST_LOCATION));
				m_curTestKind.setTestType(0);
				file += "5.htm";
			}	
			break;
			case 9: //"cat" test
			{
				file += "Cat.htm";
				m_curTestKind.setTestType(5);
				m_curTestKind.setTestMode(0);
				m_curTestKind.setTestKindHint(1);
				m_curTestKind.setContentID(msg.get(MessagesID.PRM_TEST_CONTENT_ID));
				m_curTestKind.setName((String)msg.get(MessagesID.PRM_TEST_NAME));
			}
			break;
			case 10: //"Casestudy Test"
			{
				file += "10.htm";			
				m_curTestKind.setTestType(4);
				m_curTestKind.setTestMode(1);
				m_curTestKind.setTestKindHint(1);
				m_curTestKind.setContentID(msg.get(MessagesID.PRM_TEST_CONTENT_ID));
				m_curTestKind.setName((String)msg.get(MessagesID.PRM_TEST_NAME));
			}
			break;

			case 1: //"Revision Test related to topic"
			case 4: //"Add new test"
			{
				m_curTestKind.setName((String)msg.get(MessagesID.PRM_TEST_NAME));
				m_curTestKind.setLocation((String)msg.get(MessagesID.PRM_TEST_LOCATION));
				m_curTestKind.setTestType(3);
				m_curTestKind.setContentID(msg.get(MessagesID.PRM_TEST_CONTENT_ID));

				//ask the tracking for the test state of this content
				msg.put(MessagesID.PRM_ITEM_ID, m_curTestKind.getContentID());
				// The reply to 2030 is cast to Long. PRM_ITEM_ID is added only for this call and
				// removed after it.
				Object objTS = m_Tracking.sendMessage(2030, msg);
				msg.remove(MessagesID.PRM_ITEM_ID);
										
				long nTS = -1;

				if (objTS != null){
					nTS = ((Long)objTS).longValue();
				}

				// No reply (-1) gives welcome4.htm and hint 4. A state of 0 gives welcome3.htm and
				// hint 3, and any other state gives welcome2.htm and hint 2.
				if (nTS == -1){
					file += "4.htm";
					m_curTestKind.setTestTypeHint(4);
				}else{
					if (nTS == 0){
						file += "3.htm";
						m_curTestKind.setTestTypeHint(3);
					}else{
						file += "2.htm";
						m_curTestKind.setTestTypeHint(2);
					}
				}
			}	
			break;
			case 5: //"Revision Test related to plan"
			{
				m_curTestKind.setName((String)msg.get(MessagesID.PRM_TEST_NAME));
				m_curTestKind.setLocation((String)msg.get(MessagesID.PRM_TEST_LOCATION));
				m_curTestKind.setTestType(3);
				m_curTestKind.setTestTypeHint(1);

				Object objContentID = msg.get(MessagesID.PRM_TEST_CONTENT_ID);
				// A String ID is wrapped in a GID. Any other type leaves the content ID unset.
				if (objContentID instanceof String){
					m_curTestKind.setContentID(new GID((String)objContentID));
				}else if (objContentID instanceof GID){
					m_curTestKind.setContentID(objContentID);
				}
				file += "1.htm";
			}
			break;
			case 6: //"Revision test"
			{
				m_curTestKind.setContentID(new GID(new String("Rev")));
				m_curTestKind.setName(m_RevTestName);
				m_curTestKind.setTestType(2);
				m_curTestKind.setTestMode(0);
				m_curTestKind.setTestKindHint(0);
				file += "7.htm";
			}
			break;
			case 7: //Prelim Test from Plan Wizard
			{
				m_curTestKind.setContentID(new GID(new String("Prelim")));
				m_curTestKind.setName(m_PrelimTestName);
				m_curTestKind.setLocation("Plan Wizard");
				m_curTestKind.setTestType(1);
				m_curTestKind.setTestMode(0);
				m_curTestKind.setTestKindHint(1);
				file += "6.htm";
				break;
			}
			case 8://"Revision Test related to plan"
			{
				m_curTestKind.setContentID(new GID(new String("Rev")));
				m_curTestKind.setName(m_RevTestName);
				m_curTestKind.setTestType(2);
				m_curTestKind.setTestMode(0);
				m_curTestKind.setTestKindHint(0);
				m_curTestKind.setTestTypeHint(5);
				file += "7.htm";
				break;
			}
			default:
			{
				break;
			}
		}

		msg.put("file", file);	
		
		if (msg.get("frameset") != null){
			// Only this old path adds PRM_GETFILE_MSG = 300 before sending 7014.
			msg.put(MessagesID.PRM_GETFILE_MSG, new Integer(300));
			return m_Tracking.sendMessage(7014, msg);
		} 
		else {
			return m_Tracking.sendMessage(7007, msg);
		}
	}

	/**
	 * Checks in order: the revision test name (6), parent "To be done" (4), parent "Custom tests"
	 * (3), then a location equal to m_RevPlanName or to the plan returned by 5010 (5). Anything
	 * else gives 1. Each string compared must be non-null at the point it is reached.
	 */
	protected int getTestEntry(Hashtable msg){
		int nTestEntry = 0;
		String testName = (String)msg.get(MessagesID.PRM_TEST_NAME);
		String testLoc = (String)msg.get(MessagesID.PRM_TEST_LOCATION);
		String testParent = (String)msg.get(MessagesID.PRM_TEST_PARENT);
		String currentPlan = (String)m_Tracking.sendMessage(5010, msg);
				
		if (testName.equalsIgnoreCase(m_RevTestName))
		{
			nTestEntry = 6; //"Revision test"
		}
		else if	(testParent.equals("To be done"))
		{
			nTestEntry = 4; //"Add new test"
		}
		else if	(testParent.equals("Custom tests"))
			nTestEntry = 3; //"Create custom test"
		else if (testLoc.equals(m_RevPlanName) || testLoc.equals(currentPlan)){
			nTestEntry = 5; //"Revision Test related to plan"
		}else{
			nTestEntry = 1; //"Revision Test related to topic"
		}
		
		return nTestEntry;
	}

	/**
	 * Maps old numeric entries to descriptor type names. Entries 1, 4 and 5 and any unlisted value
	 * fall back to "test".
	 */
	private String getTestType(int nTestEntry){
		String strTest = "test";

		switch (nTestEntry){
			case 3: //"Create custom test"
			{
				strTest = "custom";
			}	
			break;
			case 7: //Prelim Test from Plan Wizard
			{
				strTest = "preliminary";
				break;
			}
			case 9: //"cat" test
			{
				strTest = "cat";
			}
			break;
			case 10: //"Casestudy Test"
			{
        		strTest = "casestudy";
			}
			break;
			case 6: //"Revision test"
			case 8: //"Revision Test related to plan"
			{
				strTest = "revision";
				break;
			}
			default:
			{
				break;
			}
		}
		return strTest;
	}

	/**
	 * Overrides values for the two fixed types, matched case-insensitively. Other types keep what
	 * was copied from params.
	 */
	private void fillTestKind(){
		if (m_curTestType.equalsIgnoreCase("revision")){
			m_curTestKind.setContentID(new GID(new String("Rev")));
			m_curTestKind.setName(m_RevTestName);
			m_curTestKind.setTestType(2);
			m_curTestKind.setTestMode(0);
			m_curTestKind.setTestKindHint(0);
		}else if (m_curTestType.equalsIgnoreCase("preliminary")){
			m_curTestKind.setContentID(new GID(new String("Prelim")));
			m_curTestKind.setName(m_PrelimTestName);
			m_curTestKind.setLocation("Plan Wizard");
			m_curTestKind.setTestType(1);
			m_curTestKind.setTestMode(0);
			m_curTestKind.setTestKindHint(1);
		}
	}
	
	/**
	 * SAX handler that scans the tests descriptor for the first type element whose name attribute
	 * equals the requested type. It collects the text of that element's typeindex, mode and
	 * classname children.
	 */
	static class TypeTestInfo extends DefaultHandler{		
		/**
		 * Elements are recognised by comparing the hashCode of qName, not by equals.
		 */
		public final int hcType = "type".hashCode();
		public final int hcTypeIndex = "typeindex".hashCode();
		public final int hcMode = "mode".hashCode();
		public final int hcClassName = "classname".hashCode();

		String m_Filename = null;
		private String m_typeName = null;
		/**
		 * Hash of the open element. It is reset to -1 at each end tag, so text between elements is
		 * ignored.
		 */
		private int m_hcName = 0;
		private boolean m_find = false;
		/**
		 * Created only when a matching type starts; null means no match, and getClassName then
		 * returns null.
		 */
		private StringBuffer m_ClassNameBuffer = null;
		private int m_TypeInd = 0;
		private int m_Mode = 0;
		private final TrTestController controller;

		TypeTestInfo(TrTestController controller){
			this.controller = controller;
		}

		TestKind select(InputStream is, String typeName) {
			m_typeName = typeName;
			try {
				XMLReader xr = controller.m_session.getCourse().getDataManager().getXMLReader();
				xr.setContentHandler(this);
				xr.setErrorHandler(this);
				// The handler aborts the parse by throwing a SAXException with no nested
				// exception, so that expected stop logs nothing.
				xr.parse(new InputSource(is));
			} catch(SAXException se){
				if (se.getException() != null) {
					Log.printStackTrace(se.getException());
				}
			} catch(IOException io){
			}

			// With no match, type and mode keep the 0 set in startDocument.
			TestKind testKind = new TestKind();
			testKind.setTestType(m_TypeInd);
			testKind.setTestMode(m_Mode);

			return testKind;
		}
		
		String getClassName(){
			if (m_ClassNameBuffer != null){
				return m_ClassNameBuffer.toString().trim();
			}
			return null;
		}

	    public void startDocument(){
	        m_find = false;
			m_TypeInd = 0;
			m_Mode = 0;
	    }

	    public void startElement(String namespaceURI, String localName, String qName, Attributes atts){
			m_hcName = qName.hashCode();
			
			if (m_hcName == hcType){
				String name = atts.getValue("name");
				if (name.equals(m_typeName)){
					m_find = true;
					m_ClassNameBuffer = new StringBuffer();
				}
			}
		}

	    public void characters (char[] ch, int start, int length) {
	        if (m_find){
	        	if (m_hcName == hcTypeIndex){
					// Each characters call is parsed as a decimal int. Classname text is
					// accumulated instead and trimmed by getClassName.
					m_TypeInd = Integer.parseInt(String.valueOf(ch, start, length));
				}
				else if (m_hcName == hcMode){
					m_Mode = Integer.parseInt(String.valueOf(ch, start, length));
				}
				else if (m_hcName == hcClassName){
					m_ClassNameBuffer.append(ch, start, length);
				}
	        }
	    }
	    
	    public void endElement (String uri, String name, String qName) throws SAXException {
	     	int hc = qName.hashCode();
			m_hcName = -1;
			if (hc == hcType){
	        	if (m_find){
		            m_find = false;
					// Throwing ends the parse at the first match, so later type elements with the
					// same name are never read.
					throw new SAXException("End parsing");
		        }
			}
	    }
	}

	/**
	 * SAX handler that finds the test element whose id attribute equals the content ID string and
	 * takes its file attribute, falling back to mWelcomeFile.
	 */
	static class WelcomeHtmlInfo extends DefaultHandler{
		private final int m_hcTEST = "test".hashCode();

		private boolean m_find = false;
		protected String m_strID = null;
		protected String m_strFileName = mWelcomeFile;
		private final TrTestController controller;

		public WelcomeHtmlInfo(TrTestController controller){
			this.controller = controller;
		}

		public String getWelcomeHtml(String strID, InputStream is){
			m_strID = strID;
			try {
				XMLReader xr = controller.m_session.getCourse().getDataManager().getXMLReader();
				xr.setContentHandler(this);
				xr.setErrorHandler(this);
				xr.parse(new InputSource(is));
			} catch(SAXException se){
				Exception e = se.getException();
				if (e != null){
					Log.printStackTrace(e);
				}
			} catch (IOException e){			
			}
			return m_strFileName;
		}

	    public void startDocument(){
			m_find = false;
	    }

	    public void startElement(String str1, String str2, String qName, Attributes atts){
			if (m_hcTEST == qName.hashCode()){
				String strID = atts.getValue("id");
				if (m_strID.equals(strID)){
					m_find = true;
					m_strFileName = atts.getValue("file");
				}
			}
		}

	    public void characters (char[] ch, int start, int length) {
	    }
	    
	    public void endElement (String uri, String name, String qName) throws SAXException {
	        if (m_hcTEST == qName.hashCode()){
				if (m_find){
					m_find = false;
		            // Stops at the first matching test element, so later duplicates are ignored.
		            throw new SAXException("End parsing");
		        }
	        }
	    }
	}	
}
