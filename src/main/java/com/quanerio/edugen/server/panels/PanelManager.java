/*
 * Serves panel, frame and icon-bar layouts and an editable tree of panel elements to clients
 * through session messages. connectToSession subscribes the inner handlers to message IDs, creates
 * the controller components listed in the course's "panels"/"controllers" parameter and records
 * the templates file; initialize must run afterwards, because it initializes those controllers and
 * fills m_templates and m_elements through loadStructures. After changing m_elements, the editing
 * handlers store a new PanelsDataWrapper under the course parameter "PanelStructure", and when a
 * connection is present they reply by rendering element branches through getPanelHTML, which wraps
 * them in the structure template and applies an XSL file. Client-data handlers keep text in
 * m_clientData and m_clientData2 and read or write files under the working directory.
 */
package com.quanerio.edugen.server.panels;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.DataWrapper;
import com.quanerio.edugen.server.kernel.LineOutputStream;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xalan.xslt.XSLTInputSource;
import org.apache.xalan.xslt.XSLTResultTarget;
import org.xml.sax.SAXException;

public class PanelManager extends Component implements MessagesID{
	/**
	 * Cache of loaded layouts keyed by layout id; getLayout fills it through PanelLayoutLoader,
	 * which may add several layouts from one file, and OnGetPanelLayout also uses it as its lock.
	 */
	protected Hashtable m_panelsLayouts = new Hashtable();
	/**
	 * Controller components built from the comma list; stays null when the parameter is absent,
	 * and initialize then skips them.
	 */
	protected Vector m_controllers = null;
	/**
	 * Templates file name from the "panels"/"templates" parameter; while it is null, initialize
	 * loads no templates or elements.
	 */
	protected String m_templateXmlFile = null;
	/**
	 * Element templates keyed by template id ("tid"); set by loadStructures and reset to null if
	 * loading fails.
	 */
	protected Hashtable m_templates = null;
	/**
	 * All registered elements keyed by element id; may be the table taken from a stored
	 * "PanelStructure", and is set to null if loadStructures fails.
	 */
	protected Hashtable m_elements = null;
	/**
	 * Last element added by addPanelElement; passed to getBranch whenever element branches are
	 * rendered.
	 */
	protected Element m_newElement = null;
	/**
	 * Template whose start and end strings wrap the rendered branches; getPanelHTML sends a blank
	 * page while it is null.
	 */
	protected ElementTemplate m_templateStructure = null;
	/**
	 * Text loaded from a file by message 12051 or set by 12060, and handed back for the other
	 * messages OnSaveLoadClientData receives.
	 */
	protected String m_clientData = "";
    /**
     * Text last appended or read by OnSaveLoad2ClientData.
     */
    protected String m_clientData2 = null;

/**
 * 
 * CONSTRUCTORS
 *
 ******************************************************************************/
	public PanelManager(){
	}

	public static Object replyFileToClient(Component component, Hashtable params) throws Exception
	{
		// Delegates with blank set to false, so a usable file name or the message 4 result is
		// returned.
		return replyFileToClient(component, params, false);
	}

	// Returns the file name, the result of message 4 for xml/xsl, or sends a blank page.
	public static Object replyFileToClient(Component component, Hashtable params, boolean blank) throws Exception
	{
		// With a "file" value other than the literal string "null" and blank false, that name is
		// returned; a "null" file or blank true falls through to the blank page. Without "file",
		// both "xml" and "xsl" must be present or a bare Exception is thrown, and with blank false
		// the params are forwarded to message 4.
		String file = (String)params.get("file");
		if(file != null){
			if("null".equals(file) == false && blank == false){
				return file;
			}
		}
		else{
			if(params.get("xml") == null || params.get("xsl") == null){
				throw new Exception();
			}
			if(blank == false){
				return component.sendMessage(4, params);
			}
		}
		component.sendBlankHTMLToClient(params);
		return null;
	}

/**
 * 
 * CONNECTION TO MESSAGES
 *
 ******************************************************************************/
	public void connectToSession(iSession session){
		// Runs the base connection first, then subscribes handlers and performs the m_session
		// lookups below.
		super.connectToSession(session);

		// Subscribe to the panel messages.
		OnGetPanelLayout handlerGetPanelLayout = new OnGetPanelLayout();
		// One handler object serves 12000 and 12001 and tells them apart by the msg argument.
		session.subscribeToMessage(12000, handlerGetPanelLayout);
		session.subscribeToMessage(12001, handlerGetPanelLayout);
		session.subscribeToMessage(12002, new OnGetIconbarLayout());
		session.subscribeToMessage(12003, new OnGetPanelHtml());
		session.subscribeToMessage(12004, new OnAddPanelElement());
		session.subscribeToMessage(12005, new OnRemovePanelElements());
		session.subscribeToMessage(12006, new OnSetPanelElementValues());
		session.subscribeToMessage(12010, new OnGetPanelElementValue());
		session.subscribeToMessage(12007, new OnPanelMessagesVector());
		session.subscribeToMessage(12008, new OnFindPanelElement());
		session.subscribeToMessage(12009, new OnSetPanelData());
		OnSaveLoadClientData handlerLoadSaveClientData = new OnSaveLoadClientData();

        // One handler serves 12050, 12051, 12052 and 12060; anything but 12050, 12051 and 12060
        // returns m_clientData.
        session.subscribeToMessage(12051, handlerLoadSaveClientData);
		session.subscribeToMessage(12050, handlerLoadSaveClientData);
		session.subscribeToMessage(12052, handlerLoadSaveClientData);
		session.subscribeToMessage(12060, handlerLoadSaveClientData);

        // 12070 appends to a data file, 12071 reads it and sends it back, 12072 empties it.
        OnSaveLoad2ClientData handlerLoad2SaveClientData = new OnSaveLoad2ClientData();
        session.subscribeToMessage(12071, handlerLoad2SaveClientData);
        session.subscribeToMessage(12070, handlerLoad2SaveClientData);
        session.subscribeToMessage(12072, handlerLoad2SaveClientData);

		// Any failure in this block is logged and the rest of it is skipped, so later controllers
		// are not created and m_templateXmlFile may stay null.
		try {
        	// Read the controllers classes list from the course parameters.
        	iDataManager dm = m_session.getCourse().getDataManager();
        	String controllers = dm.getParameter("panels", "controllers");
        	if(controllers != null){
        		// Create the controllers list and initialize their by session.
        		m_controllers = new Vector();
        		// Each token must be a fully qualified Component subclass with a public
        		// no-argument constructor; tokens are not trimmed, so "a, b" looks up the class "
        		// b".
        		StringTokenizer tokener = new StringTokenizer(controllers, ",");
        		while(tokener.hasMoreTokens()){
        	    	Component component =
        	    		(Component)Class.forName(tokener.nextToken()).newInstance();
        	    	// Each controller joins the same session at once; its initialize runs later
        	    	// from this manager's initialize.
        	    	component.connectToSession(session);
        	    	m_controllers.addElement(component);
        		}
        	}

        	m_templateXmlFile = dm.getParameter("panels", "templates");
		}
		catch(Exception exc){
			Log.println("ERROR! PanelManager.connectToSession() - creating managers " + exc);
		}
		try{
    		// Links DataWrapper.ID_Panels to PanelsDataWrapper together with this manager; a
    		// missing class only prints a message.
    		m_session.setClassForID(DataWrapper.ID_Panels, Class.forName("com.quanerio.edugen.server.panels.PanelsDataWrapper"), this);
		}
		catch(ClassNotFoundException exc){
			System.out.println("PanelManager: not found class PanelsDataWrapper");
		}
	}

/**
 * 
 * INITIALIZE AND GET ELEMENTS AND TEMPLATES
 *
 ******************************************************************************/
	public void initialize(){
		// Controllers are initialized before templates and elements are loaded.
		super.initialize();

		if(m_controllers != null){
			Enumeration enumeration = m_controllers.elements();
			while(enumeration.hasMoreElements()){
				Component component = (Component)enumeration.nextElement();
				component.initialize();
			}
		}

        if(m_templateXmlFile != null){
			iCourseDataManager dm = m_session.getCourse().getDataManager();
			if(dm != null){
				// A previously stored "PanelStructure" object is cast to Hashtable and reused as
				// the element table; null means nothing was stored yet.
				Hashtable panelsWrapper = (Hashtable)dm.getObjectParameter("PanelStructure");
				if(loadStructures(m_templateXmlFile, panelsWrapper)){
					// On a first run the freshly loaded elements are wrapped and stored so later
					// sessions and handlers find them.
					if(panelsWrapper == null){
						PanelsDataWrapper wrapper = new PanelsDataWrapper(m_elements);
						dm.setParameter("PanelStructure", wrapper);
					}
					else{
						try{
							// With a stored table, every non-null element is inspected against the
							// current element and template maps; any exception ends the loop and
							// initialize without logging.
							Enumeration enumeration = m_elements.elements();
							while(enumeration.hasMoreElements()){
								Element element = (Element)enumeration.nextElement();
								if(element != null){
									element.inspect(m_elements, m_templates);
								}
							}
						}
						catch(Exception exc){
							return;
						}
					}
				}
			} 
        } 
	}

	/**
	 * Returns the cached layout for id; on a miss, the "panels" parameter named id gives a layout
	 * file, the whole file is loaded into the cache and id is looked up again. Throws if the
	 * parameter is missing or the file did not define id.
	 */
	public Object getLayout(String id) throws Exception
	{
		Object layout = m_panelsLayouts.get(id);
		if(layout == null){
			iDataManager dm = m_session.getCourse().getDataManager();
			String fileLayout = dm.getParameter("panels", id);
			if(fileLayout == null){
				throw new Exception("PanelManager.getLayout(): parameter '" + id + "' is missed in panels.drc");
			}

		    InputStream panelsFile = dm.getFile(fileLayout);
			PanelLayoutLoader loader = new PanelLayoutLoader(m_panelsLayouts, panelsFile);
			loader.loadFromXML();
			panelsFile.close();
			panelsFile = null;
			
			layout = m_panelsLayouts.get(id);
			if(layout == null){
				throw new Exception("PanelManager.getLayout(): can not create layout for " + id);
			}
		}
		return layout;
	}

	/**
	 * Writes each String in the vector with writeUTF (two-byte length then modified UTF-8) after
	 * an "application/x-netget" header; non-String entries are skipped and no count precedes the
	 * strings, so the reader must know how many to expect. Errors are only printed.
	 */
	public static void sendStringVectorToClient(Hashtable params, Vector strings)
	{
		try{
			iConnection connection = (iConnection)params.get("connection");
        	connection.writeHttpHeaderForFile("application/x-netget"); 
			DataOutputStream stream = 
				new DataOutputStream(connection.getOutputStream());
			
			for(int i = 0; i < strings.size(); i++){
				Object string = strings.elementAt(i);
				if(string instanceof String){
					stream.writeUTF((String)string);
				}
			}
		}
		catch(Exception exc){
			System.out.print(exc);
		}
    }

	/**
	 * Splits msgString on any character in pairDelim and each piece at its first "=", storing name
	 * and value in params; pieces with no "=" or starting with "=" are ignored, and a repeated
	 * name keeps its last value.
	 */
	public static int parseMessageString(String msgString, Hashtable params, String pairDelim)
	{
		int msgID = -1;
		StringTokenizer tokens = new StringTokenizer(msgString, pairDelim);
		while(tokens.hasMoreTokens()){
			String token = tokens.nextToken();
			if("".equals(token) == false){
				int pos = token.indexOf("=");
				if(pos > 0){
					String paramName = token.substring(0, pos);
					String paramValue = token.substring(pos + 1);
					// Example: "msg=12004$tid=t1$id=root" with "$" stores msg, tid and id and
					// returns 12004; a non-numeric msg value throws NumberFormatException to the
					// caller, and with no msg the result is -1.
					if("msg".equals(paramName)){
						msgID = Integer.parseInt(paramValue);
					}
					params.put(paramName, paramValue);
				}
			}
		}
		return msgID;
	}

/**
 * 
 * CONTROLLERS FUNCTIONS
 *
 ******************************************************************************/
// "getids=id,...&xsl=..[&name=..][&select=..]"
// Functions OnAddPanelElement(), OnRemovePanelElements(), OnSetPanelElementValues(), OnFindPanelElement() return HTML for all added elements
	protected Object getPanelHTML(Hashtable params)
	{
		// Expects params "getids" (comma list of element ids), "xsl" and "connection", plus
		// optional "name" and "select" for the transform; a missing getids or xsl gives a blank
		// page.
		String gElements = (String)params.get("getids");
		if(gElements == null){
			sendBlankHTMLToClient(params);
			return null;
		}

		String xsl = (String)params.get("xsl");
		if(xsl == null){
			Log.println("PanelManager.OnGetPanelHtml(): xsl = null");
			sendBlankHTMLToClient(params);
			return null;
		}

		// Branches of the listed elements are concatenated in list order; unknown or empty ids are
		// skipped.
		String elementsHTML = "";
		StringTokenizer tokener = new StringTokenizer(gElements, ",");
		while(tokener.hasMoreTokens()){
			String eid = tokener.nextToken();
			if("".equals(eid) == false){
				Element element = (Element)m_elements.get(eid);
				if(element != null){
					elementsHTML += element.getBranch(m_newElement);
				}
			}
		}
		// An empty result is allowed only when getids is exactly "structure", as findPanelElement
		// sets on failure, so the page then holds just the structure wrapper.
		if("".equals(elementsHTML) && "structure".equals(gElements) == false){
			Log.println("PanelManager.OnGetPanelHtml(): ids is not found");
			sendBlankHTMLToClient(params);
			return null;
		}

		if(m_templateStructure == null){
			Log.println("PanelManager.OnGetPanelHtml(): structure template is not found");
			sendBlankHTMLToClient(params);
			return null;
		}

		// Example: ids "a,b" give start string + branch(a) + branch(b) + end string as the XML
		// source for the transform.
		String xml = m_templateStructure.getStartElementString() +
					elementsHTML +
					m_templateStructure.getEndElementString();

		// createHTML returns "" when the XSL file cannot be opened or the transform fails, and
		// that empty text is still sent.
		String html = createHTML(xml, xsl, (String)params.get("name"), (String)params.get("select"));
		try{
			iConnection connection = (iConnection)params.get("connection");
			connection.writeHttpHeaderForFile("text/html");
			LineOutputStream stream = connection.getOutputStream();
			// The transformed HTML is run through the content generator's parse before it is
			// written, flushed and the stream closed.
			String data = m_session.getContentGenerator().parse(html);
			stream.write(data);
			stream.flush();
			stream.close();
		}
		catch(Exception exc){
			Log.print(exc);
		}
		return null;
	}

	/**
	 * Registered for 12003; renders elements without changing the tree or the stored structure.
	 */
	public class OnGetPanelHtml implements iMessageHandler{
		public Object processMessage(int msg, Hashtable params){
			return getPanelHTML(params);
		}
	}

// "tid=..&id=..(parent)[&setid=..(new)]&name=..&value=..&..."
// Returns the new element ID or "false"
	protected String addPanelElement(Hashtable params)
	{
		// Needs "tid" naming a known template and "id" naming the parent element; each missing or
		// unknown value logs and gives "false".
		String tid = (String)params.get("tid");
		if(tid == null){
			Log.println("PanelManager.OnAddPanelElement(): tid = null");
			return "false";
		}

		String id = (String)params.get("id");
		if(id == null){
			Log.println("PanelManager.OnAddPanelElement(): id = null");
			return "false";
		}

		ElementTemplate template = (ElementTemplate)m_templates.get(tid);
		if(template == null){
			Log.println("PanelManager.OnAddPanelElement(): tid is not found");
			return "false";
		}

		Element parentElement = (Element)m_elements.get(id);
		if(parentElement == null){
			Log.println("PanelManager.OnAddPanelElement(): id is not found");
			return "false";
		}

		try{
			Element element = new Element(template);
			String newid = (String)params.get("setid");
			// With "setid", an element already registered under that id is removed before the new
			// one is attached, and that removal stays in effect if adding then fails.
			if(newid != null){
				element.setID(newid);
				Element newidElement = (Element)m_elements.get(newid);
				if(newidElement != null){
					newidElement.removeElement(m_elements);
				}
			}

			// Registration and value setup happen only after the parent accepts the child;
			// initValues reads the same params, and m_newElement changes only on success.
			if(parentElement.addElement(element)){
				element.registration(m_elements);
				element.initValues(params);
				m_newElement = element;
				return element.getID();
			}
		}
		catch(Exception exc){
			Log.println("EXCEPTION! PanelManager.OnAddPanelElement(): " + exc);
		}
		return "false";
	}

	/**
	 * With a connection the params already hold the fields and the reply is rendered HTML; without
	 * one the fields come from the "&"-separated "parameter" string and the reply is the new id or
	 * "false".
	 */
	public class OnAddPanelElement implements iMessageHandler{
		public Object processMessage(int msg, Hashtable params){
			boolean connection = (params.get("connection") != null);
			if(connection == false){
		        String parameter = (String)params.get("parameter");
		        if(parameter == null){
		        	Log.println("PanelManager.OnAddPanelElement(): parameter is not found");
		        	return "false";
		        }
				parseMessageString(parameter, params, "&");
			}

			String result = addPanelElement(params);
			// The structure is stored again whether or not the add succeeded.
			iCourseDataManager dm = m_session.getCourse().getDataManager();
			PanelsDataWrapper wrapper = new PanelsDataWrapper(m_elements);
			dm.setParameter("PanelStructure", wrapper);

			if(connection){
				return getPanelHTML(params);
			}
			else{
				return result;
			}
		}
	}

// "ids=..,..&all=..,.."
// Returns "true"/"false"
	protected String removePanelElements(Hashtable params)
	{
		// With no element table the result is "false". Each "ids" entry is removed with
		// removeElement and each "all" entry has removeAllElements applied; once either list is
		// given the result is "true", even if no id was found.
		if(m_elements != null){
			String ids = (String)params.get("ids");
			String tids = (String)params.get("all");
			if(!(ids == null && tids == null)){
				if(ids != null){
					StringTokenizer itemsTokener = new StringTokenizer(ids, ",");
					while(itemsTokener.hasMoreTokens()){
						String itemId = itemsTokener.nextToken();
						if("".equals(itemId) == false){
							Element element = (Element)m_elements.get(itemId);
							if(element != null){
								element.removeElement(m_elements);
							}
						}
					}
				}
				if(tids != null){
					StringTokenizer itemsTokener = new StringTokenizer(tids, ",");
					while(itemsTokener.hasMoreTokens()){
						String itemId = itemsTokener.nextToken();
						if("".equals(itemId) == false){
							Element element = (Element)m_elements.get(itemId);
							if(element != null){
								element.removeAllElements(m_elements);
							}
						}
					}
					return "true";
				}
				return "true";
			}
			else{
				Log.println("PanelManager.removePanelElements(): ids = null and all = null");
			}
		}
		return "false";
	}

	/**
	 * Same parameter and reply pattern as OnAddPanelElement, storing the structure after
	 * removeElement or removeAllElements runs.
	 */
	public class OnRemovePanelElements implements iMessageHandler{
		public Object processMessage(int msg, Hashtable params){
			boolean connection = (params.get("connection") != null);
			if(connection == false){
		        String parameter = (String)params.get("parameter");
		        if(parameter == null){
		        	Log.println("PanelManager.OnRemovePanelElements(): parameter is not found");
		        	return "false";
		        }
				parseMessageString(parameter, params, "&");
			}

			String result = removePanelElements(params);
			iCourseDataManager dm = m_session.getCourse().getDataManager();
			PanelsDataWrapper wrapper = new PanelsDataWrapper(m_elements);
			dm.setParameter("PanelStructure", wrapper);

			if(connection){
				return getPanelHTML(params);
			}
			else{
				return result;
			}
		}
	}

// "id=..&name=value&name=value&...[&setid=..]"
// Returns "true"/"false"
	protected String setPanelElementValues(Hashtable params)
	{
		// Needs "id" of a registered element; "false" otherwise.
		String id = (String)params.get("id");
		if(id == null){
			Log.println("PanelManager.OnSetPanelElementValues(): id = null");
			return "false";
		}

		Element element = (Element)m_elements.get(id);
		if(element == null){
			Log.println("PanelManager.OnSetPanelElementValues(): id is not found");
			return "false";
		}

		// Values are applied before any rename, so they reach the element under its old id.
		element.setValues(params);

		String newid = (String)params.get("setid");
		if(newid != null){
			// Renaming re-keys the element table; an entry already under newid is overwritten in
			// the table only, without removeElement being called on it.
			m_elements.remove(id);
			m_elements.put(newid, element);
			element.setID(newid);
		}

		return "true";
	}

	/**
	 * Same parameter and reply pattern as OnAddPanelElement, storing the structure after the
	 * values are set.
	 */
	public class OnSetPanelElementValues implements iMessageHandler{
		public Object processMessage(int msg, Hashtable params){
			boolean connection = (params.get("connection") != null);
			if(connection == false){
		        String parameter = (String)params.get("parameter");
		        if(parameter == null){
		        	Log.println("PanelManager.OnSetPanelElementValues(): parameter is not found");
		        	return "false";
		        }
				parseMessageString(parameter, params, "&");
			}

			String result = setPanelElementValues(params);
			iCourseDataManager dm = m_session.getCourse().getDataManager();
			PanelsDataWrapper wrapper = new PanelsDataWrapper(m_elements);
			dm.setParameter("PanelStructure", wrapper);

			if(connection){
				return getPanelHTML(params);
			}
			else{
				return result;
			}
		}
	}

// "id=..&get=..(attribute name or "value")"
// Returns value (String)
	public class OnGetPanelElementValue implements iMessageHandler{
		/**
		 * Works only without a connection, reading "id" and "get" from the "&"-separated
		 * "parameter"; "get=value" returns the element value, any other name that attribute's
		 * value.
		 */
		public Object processMessage(int msg, Hashtable params){
			if(params.get("connection") == null){
		        String parameter = (String)params.get("parameter");
		        if(parameter != null){
					parseMessageString(parameter, params, "&");
					String id = (String)params.get("id");
					if(id != null){
						String get = (String)params.get("get");
						if(get != null){
							Element element = (Element)m_elements.get(id);
							if(element != null){
								if("value".equals(get)){
									return element.getValue();
								}
								else{
									return element.getAttributeValue(get);
								}
							}
						}
						else{
							Log.println("PanelManager.OnGetPanelElementValue(): get = null");
						}
					}
					else{
						Log.println("PanelManager.OnGetPanelElementValue(): id = null");
					}
		        }
		        else{
		        	Log.println("PanelManager.OnGetPanelElementValue(): parameter is not found");
		        }
			}
			// Reached when there is a connection, a field is missing or the element is not found.
			return "01";
		}
	}

// "message0=..&message1=..&...", each message is "msg=..$name=value$..."
// Use function parseMessageString in cicle
	public class OnPanelMessagesVector implements iMessageHandler{
		/**
		 * Reads "message0", "message1" and so on until the first missing index, so a gap stops the
		 * loop; each entry is parsed with "$" into its own params table.
		 */
		public Object processMessage(int msg, Hashtable params){
			int index = 0;
			String msgString = null;
			while((msgString = (String)params.get("message" + index)) != null){
				Hashtable mesgParams = new Hashtable();
				int msgID = parseMessageString(msgString, mesgParams, "$");
				// Only 12004, 12005, 12006 and 12008 act; other IDs are skipped but the structure
				// is still stored for that entry.
				switch(msgID){
					case 12004 : {
						addPanelElement(mesgParams);
						break;
					}

					case 12005 : {
						removePanelElements(mesgParams);
						break;
					}

					case 12006 : {
						setPanelElementValues(mesgParams);
						break;
					}

					case 12008 : {
						findPanelElement(mesgParams, true);
						// Copies the find result into the outer params, so the final render shows
						// the last find; "xsl" and "connection" must already be in the outer
						// params.
						params.put("getids", mesgParams.get("getids"));
						break;
					}
				}
				
				iCourseDataManager dm = m_session.getCourse().getDataManager();
				PanelsDataWrapper wrapper = new PanelsDataWrapper(m_elements);
				dm.setParameter("PanelStructure", wrapper);

				index++;
			}
			return getPanelHTML(params);
		}
	}

// "root=..&id=..|tid=..|value=..|name=..|avalue=..|attribute=.."
// Sets "getids" for HTML or returns a JavaScript array of IDs (or "")
	protected String findPanelElement(Hashtable params, boolean toConnection)
	{
		// Needs "root" naming a registered element; the six find calls run in order on that root,
		// each given the vector returned by the previous one.
		String mresult = null;
		String root = (String)params.get("root");
		if(root != null){
			Element rootElement = (Element)m_elements.get(root);
			if(rootElement != null){
				String id = (String)params.get("id");
				String tid = (String)params.get("tid");
				String value = (String)params.get("value");
				String name = (String)params.get("name");
				String avalue = (String)params.get("avalue");
				String attribute = (String)params.get("attribute");

				Vector resultVector = new Vector();
				resultVector = rootElement.findElementsByID(id, resultVector);
				resultVector = rootElement.findElementsByTID(tid, resultVector);
				resultVector = rootElement.findElementsByValue(value, resultVector);
				resultVector = rootElement.findElementsByName(name, resultVector);
				resultVector = rootElement.findElementsByAttributeValue(avalue, resultVector);
				resultVector = rootElement.findElementsByAttributeName(attribute, resultVector);
				
				if(resultVector != null){
					// Toward a connection the plain id list goes into "getids" and null is
					// returned; otherwise ids are quoted into a JavaScript array, e.g. ids a and b
					// give new Array("a","b");.
					if(toConnection){
						String ids = createIDList(resultVector, "");
						params.put("getids", ids);
					}
					else{
						String ids = createIDList(resultVector, "\"");
						mresult = "new Array(" + ids + ");";
					}
					return mresult;
				}
			}
			else{
				Log.println("PanelManager.OnFindPanelElement(): root is not found");
			}
		}
		else{
			Log.println("PanelManager.OnFindPanelElement(): root = null");
		}

		// On failure a connection gets "getids" = "structure" so only the wrapper is rendered;
		// otherwise the result is "".
		if(toConnection){
			params.put("getids", "structure");
		}
		else{
			mresult = "";
		}
		return mresult;
	}

	/**
	 * Same parameter and reply pattern as the editing handlers, but the stored structure is left
	 * unchanged because nothing is edited.
	 */
	public class OnFindPanelElement implements iMessageHandler{
		public Object processMessage(int msg, Hashtable params){
			boolean connection = (params.get("connection") != null);
			if(connection == false){
		        String parameter = (String)params.get("parameter");
		        if(parameter == null){
		        	Log.println("PanelManager.OnFindPanelElement(): parameter is not found");
		        	return "false";
		        }
				parseMessageString(parameter, params, "&");
			}

			String result = findPanelElement(params, connection);
			if(connection){
				return getPanelHTML(params);
			}
			else{
				return result;
			}
		}
	}

/**
 * 
 * SUPPORT FUNCTIONS
 *
 ******************************************************************************/
	// Message: id=..
	public class OnGetIconbarLayout implements iMessageHandler
	{
		/**
		 * The layout id defaults to "iconbar" and the cached object must be an IconbarLayout. The
		 * stream holds the button count as an int, then per button class id, id, target, response
		 * ("" when null) and one skin layout string.
		 */
		public Object processMessage(int msg, Hashtable params) {
    		try{
    			String fid = (String)params.get("id");
    			if(fid == null){
    				fid = "iconbar";
    			}

    			Object iconbarLayout = getLayout(fid);
    			iConnection connection = (iConnection)params.get("connection");
    			connection.writeHttpHeaderForFile("application/x-netget"); 
    			DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
				Vector buttons = ((IconbarLayout)iconbarLayout).getButtons();
				if(buttons != null){
					stream.writeInt(buttons.size());
    				for(int i = 0; i < buttons.size(); i++){
    					IcnbarButtonLayout button = (IcnbarButtonLayout)buttons.elementAt(i);
    					stream.writeUTF(button.getClassId());
    					stream.writeUTF(button.getId());
   						stream.writeUTF(button.getTarget());
						stream.writeUTF(button.getResponse() != null ? button.getResponse() : "");
						Vector skins = button.getSkinsLayouts();
						// Get current skin number from PreferencesProfile
						int skinNumber = m_session.getUserProfile().getPreferenses().getColorNumber() - 1;
						// Skin index is the user's color number minus one, so color 1 picks entry
						// 0; an index past the list throws, and the catch then sends "" after the
						// header and any buttons already written.
						if(skinNumber < skins.size()){
    		    			stream.writeUTF((String)skins.elementAt(skinNumber));
						}
						else{
							throw new Exception("There isn't layout for skin " + skinNumber);
						}
    				}
    			}
				stream.flush();
    		}
    		catch(Exception exc){
    			sendStringToClient(params, "");
    			Log.println("PanelManager.OnGetIconbarLayout(): " + exc);
    		}
			return null;
		}
	}

	// Message: id=..
	public class OnGetPanelLayout implements iMessageHandler
	{
		/**
		 * Sends the layout named by "id" after an "application/x-netget" header; any failure is
		 * logged and answered with an empty string.
		 */
		public Object processMessage(int msg, Hashtable params){
        	// Holds the cache lock across lookup and writing, so two requests through this handler
        	// never run getLayout's file load at the same time.
        	synchronized(m_panelsLayouts){
    			try{
    				String panelID = (String)params.get("id");
    				Object panelLayout = getLayout(panelID);

    				iConnection connection = (iConnection)params.get("connection");
    		        connection.writeHttpHeaderForFile("application/x-netget"); 
    				DataOutputStream stream = new DataOutputStream(connection.getOutputStream());
    				if(msg == 12000){
    	    			PanelLayout layout = (PanelLayout)panelLayout;
    	    			if(layout != null){
    	    				stream.writeUTF(layout.getClassId());
    	    				stream.writeUTF(layout.getImage());

    	    				Vector controls = layout.getControls();
    	    				if(controls != null){
    			    			// Unlike the icon bar, the control count is sent as a UTF string;
    			    			// then per control its class id, id, one skin layout and its data
    			    			// strings, followed by the panel's own data strings.
    			    			stream.writeUTF(Integer.toString(controls.size()));
    		    				for(int i = 0; i < controls.size(); i++){
    		    					ControlLayout control = (ControlLayout)controls.elementAt(i);
    		    	    			stream.writeUTF(control.getClassId());
    		    	    			stream.writeUTF(control.getId());
    		    					Vector skins = control.getSkinsLayouts();
    								// Get current skin number from PreferencesProfile
    								int skinNumber = m_session.getUserProfile().getPreferenses().getColorNumber() - 1;
    								// A color number beyond the available skins falls back to the
    								// first skin with a warning instead of failing.
    								if(skinNumber >= skins.size()){
    									stream.writeUTF((String)skins.elementAt(0));
    	 								Log.println("WARNING! PanelManager: There isn't layout for skin " + skinNumber);
    								}
    								else{
    			    	    			stream.writeUTF((String)skins.elementAt(skinNumber));
    								}
    								String[] data = control.getData();
    								if(data != null){
    			    					for(int j = 0; j < data.length; j++){
    			    						stream.writeUTF(data[j]);
    			    					}
    								}
    		    				}
    	    				}
	    					String[] data = layout.getData();
							if(data != null){
		    					for(int i = 0; i < data.length; i++){
		    						stream.writeUTF(data[i]);
		    					}
							}
    	    			}
    				}
    				else if(msg == 12001){
    	    			// Frame layouts send six strings: width, height, title, background, msg
    	    			// and panel id.
    	    			FrameLayout layout = (FrameLayout)panelLayout;
    	    			if(layout != null){
    	    				stream.writeUTF(layout.getWidth());
    	    				stream.writeUTF(layout.getHeight());
    	    				stream.writeUTF(layout.getTitle());
    	    				stream.writeUTF(layout.getBackground());
    	    				stream.writeUTF(layout.getMsg());
    	    				stream.writeUTF(layout.getPanelId());
    	    			}
    				}
    			}
    			catch(Exception exc){
    				sendStringToClient(params, "");
    				Log.println("PanelManager.OnGetPanelLayout(): " + exc);
    			}
    		}
    		return null;
        }
	}

	// Function createHTML(xml, xsl, name, select) return HTML (String) created from xml & xsl.
	protected String createHTML(String xmlStr, String xsl, String name, String select)
	{
		// Opens the XSL through the course data manager and transforms the XML string into a
		// StringWriter; "name" and "select" are passed on to the content generator unchanged, and
		// an open failure or SAXException yields "".
		InputStream xslIS = null;

		StringWriter writer = new StringWriter();  
		StringReader xml = null;
		try{
	    	iDataManager dm = m_session.getCourse().getDataManager();
			xslIS = dm.getFile(xsl);
		}
    	catch(IOException exc){
    		return "";
    	}
		try{ 
			xml = new StringReader(xmlStr);
			XSLTInputSource xslSource = new XSLTInputSource(xslIS);
			XSLTInputSource xmlSource = new XSLTInputSource(xml);
			XSLTResultTarget result = new XSLTResultTarget(writer);
			m_session.getContentGenerator().parseXMLandXSL(xmlSource, xslSource, result, name, select);
		}
		catch(SAXException exc){
			System.out.println(exc.toString());
			return "";
		}

	return writer.toString();  
	}
	
	// Returns resultOfOperation (true/false)
	protected boolean loadStructures(String xmlFile, Hashtable panelsWrapper)
	{
        InputStream xml = null;
		try{
			// Starts a new template table but keeps a stored element table when one is given;
			// TemplatesLoader fills both and returns the structure template.
			m_templates = new Hashtable();
			m_elements =  panelsWrapper != null ? panelsWrapper : new Hashtable();
	        iCourseDataManager dm = m_session.getCourse().getDataManager();
	        xml = dm.getFile(xmlFile, null);
	        TemplatesLoader tempLoader = new TemplatesLoader();
	        m_templateStructure = tempLoader.loadStructure(xml, m_templates, m_elements);
		}
		catch(Exception exc){
			Log.println("EXCEPTION! PanelManager.loadStructures(): " + exc);
			// On failure both tables become null while m_templateStructure keeps its earlier
			// value; the stream is closed in finally and close errors are ignored.
			m_templates = null;
			m_elements = null;
			return false;
		}
		finally{
			if(xml != null){
				try{
					xml.close();
				}
				catch(IOException exc1){}
			}
		}
		return true;
	}

	// Function setPanelData(xmlFile) return resultOfOperation (true/false).
	protected boolean setPanelData(String xmlFile)
	{
        // Loads element data from the named file into the current template and element tables
        // through DataLoader and returns its result; any exception is logged and gives false.
        InputStream xml = null;
		try{
	        iCourseDataManager dm = m_session.getCourse().getDataManager();
	        xml = dm.getFile(xmlFile, null);
	        DataLoader dataLoader = new DataLoader(m_session);
	        return dataLoader.loadData(xml, m_templates, m_elements);
		}
		catch(Exception exc){
			Log.println("EXCEPTION! PanelManager.setPanelData(): " + exc);
		}
		finally{
			if(xml != null){
				try{
					xml.close();
				}
				catch(IOException exc1){}
			}
		}
		return false;
	}

// "xml=..&xsl=..&name=..&select=..&replace=true/false", directly or inside "parameter="
// Returns HTML if there is a connection, otherwise "true"/"false"
	public class OnSetPanelData implements iMessageHandler{
		public Object processMessage(int msg, Hashtable params){
			boolean connection = (params.get("connection") != null);
			if(connection == false){
		        String parameter = (String)params.get("parameter");
		        if(parameter == null){
		        	Log.println("PanelManager.OnSetPanelData(): parameter is not found");
		        	return "false";
		        }
				parseMessageString(parameter, params, "&");
			}

			String resultOfOperation = "false";
			String xmlFile = (String)params.get("xml");
			if(xmlFile != null){
		    	iCourseDataManager dm = m_session.getCourse().getDataManager();
		    	String replace = (String)params.get("replace");	
		    	// Data is loaded only when "replace" is "true" or no structure is stored yet;
		    	// otherwise the reply is "false" and nothing changes.
		    	if("true".equals(replace) || dm.getObjectParameter("PanelStructure") == null){
					// The structure is stored only after a successful load.
					if(setPanelData(xmlFile)){
						resultOfOperation = "true";
						PanelsDataWrapper wrapper = new PanelsDataWrapper(m_elements);
						dm.setParameter("PanelStructure", wrapper);
					}
		    	}
			}
			else{
				Log.println("PanelManager.OnSetPanelData(): xml = null");
			}

			if(connection){
				return getPanelHTML(params);
			}
			else{
				return resultOfOperation;
			}
		}
	}

	// Resolves a client data file name inside the working directory.
	private static File resolveDataFile(String dataFile) throws IOException
	{
		// Resolves the name against the canonical working directory and rejects it with
		// IOException unless the canonical result lies inside it; Path.startsWith compares whole
		// path elements, so from /work/app the name "../x" becomes /work/x and is rejected. A null
		// name throws NullPointerException from the File constructor.
		File base = new File("").getCanonicalFile();
		File file = new File(base, dataFile).getCanonicalFile();
		if(!file.toPath().startsWith(base.toPath())){
			throw new IOException("Invalid data file: " + dataFile);
		}
		return file;
	}

// Returns a comma-separated list of element IDs, each wrapped in delim
	private String createIDList(Vector list, String delim)
	{
		String result = "";
		Enumeration enumeration = list.elements();
		while(enumeration.hasMoreElements()){
			// Example: ids a and b with delim " build "a","b", and the last character, the
			// trailing comma, is cut off.
			result += delim + ((Element)enumeration.nextElement()).getID() + delim + ",";
		}
		result = result.substring(0, result.length() - 1);
		return result;
	}

	// Message: file=..&datafile=..&data=..
	public class OnSaveLoadClientData implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable params){
    		try{
    	          // 12050 echoes the "data" parameter straight back to the connection.
    	          if(msg == 12050){
    	              String data = (String)params.get("data");

	    	          iConnection connection = (iConnection)params.get("connection");
	  		      	  connection.writeHttpHeaderForFile("examplevendor/client-data");
	  				  LineOutputStream stream = connection.getOutputStream();
	  				  stream.write(data);
	  				  stream.flush();
    	              return null;
    	          }
        		  else if(msg == 12051){
        	              // 12051 reads the whole resolved file in 2048-character chunks using the
        	              // platform default charset, keeps it in m_clientData and returns the
        	              // "file" parameter.
        	              String dataFile = (String)params.get("datafile");

        	              Reader reader = new FileReader(resolveDataFile(dataFile));
        	              char[] buff = new char[2048];
        	              StringBuffer fileText = new StringBuffer();
        	              int n = 0;
        	              while((n = reader.read(buff)) != -1) {
        	                  fileText.append(buff, 0, n);
        	              }
        	              reader.close();
        	              m_clientData = fileText.toString();
        	              return (String)params.get("file");
        		  }
        		  else if(msg == 12060){
                      // 12060 keeps "data" and forwards the params to message 7000, returning its
                      // result.
                      m_clientData = (String)params.get("data");
                      return sendMessage(7000, params);
        		  }
                 else {
                      // Other messages return the kept text, "" if none was set.
                      if(m_clientData == null){
                          m_clientData = "";
                      }
                       return m_clientData;
                  }
    		}
    		catch(Exception exc){
                Log.println("PanelManager.OnSaveLoadClientData(): " + exc);
                Log.printStackTrace(exc);
                return null;
    		}
		}
	}

   /**
    * Message parameters, e.g.:
    * dirroot=
    * &file=41_obj_out.htm_45045_45045&xml=41_obj_out.htm_45045_45045
    * &xsl=router.xsl
    * &nobr
    * &datafile=newdata.txt
    * &data=
    */
    public class OnSaveLoad2ClientData implements iMessageHandler
    {
       public Object processMessage(int msg, Hashtable params){
           try{
                 // 12070 appends "data" to the data file, "tmpclient.data" by default, creating it
                 // if needed; a null "data" makes toCharArray throw, which is logged.
                 if(msg == 12070){
                       m_clientData2 = (String)params.get("data");
                       String dataFile = (String)params.get("datafile");
                       if(dataFile == null){
                          dataFile = "tmpclient.data";
                       }
                       FileWriter fstream = new FileWriter(resolveDataFile(dataFile), true);
                       fstream.write(m_clientData2.toCharArray());
                       fstream.flush();
                       fstream.close();
                       return null;
                 }else if(msg == 12071){
                     String dataFile = (String)params.get("datafile");
                      if(dataFile == null){
                          dataFile = "tmpclient.data";
                      }
                     // A failed read is printed and replaced by "", so the client still gets a
                     // reply.
                     try {
                         Reader reader = new FileReader(resolveDataFile(dataFile));
                         char[] buff = new char[2048];
                         StringBuffer fileText = new StringBuffer();
                         int n = 0;
                         while((n = reader.read(buff)) != -1) {
                              fileText.append(buff, 0, n);
                         }
                         reader.close();
                         m_clientData2 = fileText.toString();
                     } catch (Exception e) {
                        e.printStackTrace();
                        m_clientData2 = "";
                     }
                     iConnection connection = (iConnection)params.get("connection");
                     connection.writeHttpHeaderForFile("examplevendor/client-data");
                     LineOutputStream stream = connection.getOutputStream();
                     stream.write(m_clientData2);
                     stream.flush();
                     return null;
                 }
                 else if(msg == 12072){
                     String dataFile = (String)params.get("datafile");
                      if(dataFile == null){
                          dataFile = "tmpclient.data";
                      }
                      // 12072 opens the file without append, which truncates it to empty.
                      FileWriter fstream = new FileWriter(resolveDataFile(dataFile), false);
                      fstream.write("");
                      fstream.flush();
                      fstream.close();
                 }
           }
           catch(Exception exc){
               Log.println("PanelManager.OnSaveLoad2ClientData(): " + exc);
               Log.printStackTrace(exc);
           }
           return null;
        }
    }
}
