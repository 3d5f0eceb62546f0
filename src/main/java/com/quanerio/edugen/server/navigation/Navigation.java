/*
 * A server-side navigation component that tracks which framesets and pages a session's browser
 * frames should show, and answers numbered session messages about them. connectToSession registers
 * inner handler objects for fixed message numbers. initialize then reads frameset URLs, the XML
 * path and the HOME/PREFERENCES/HELP pages from the course data manager, falling back to kernel
 * parameters, plus optional extra message-to-file mappings. The handlers share mutable state: the
 * current and previous content frameset, the top content frameset and its backup, per-frame source
 * URLs and the current XML page id. Most actions end by redirecting the client connection to the
 * server root with sid, msg, file and course query parameters.
 */
package com.quanerio.edugen.server.navigation;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.AlertSender;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.util.iniFileReader;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

public class Navigation extends Component implements MessagesID 
{
	/**
	 * URL from the course parameter TopFrameset; reloadTopFrameSet always redirects to this value.
	 */
	String  m_topFrameset;
	protected String m_framesetWithTree; // frameset with tree, bridge and content frames

	/**
	 * m_topContentFrameset starts as the tree frameset and follows m_contentFrameset when the two
	 * were equal in setContentFrameset. m_backTopContentFrameset keeps its value from before the
	 * last switch so goBack can restore it. m_lastContentFrameset keeps the previous content
	 * frameset.
	 */
	protected String m_topContentFrameset=null, 
									 m_backTopContentFrameset=null,
									 m_contentFrameset=null, 
									 m_lastContentFrameset=null,
									 m_curPage="1",			// last xml page viewed

						// XML part
			              m_xmlPath=null;			// path to the xml files
	/**
	 * Frame counts stored as Strings and indexed by frameset id; initialize puts "2" at index 0
	 * and "1" at index 1.
	 */
	protected Vector m_frames=null;				// number of frames for each frameset id
	/**
	 * One URL per frame slot, each ending in "&id=" so that GetFrameSource can append m_curPage.
	 */
	protected Vector m_framesSrc=new Vector();
	protected String m_home=null, 				// url for HOME file
					 m_prefs=null, 				// url for PREFERENCES file
					 m_help=null;				// url for HELP file
	/**
	 * Keys are message numbers in the form written in the ini file; filled by processIniFile and
	 * read by AddMsgHandler.
	 */
	protected Hashtable m_AddMsg=null;			// additional message number -> file
	protected String m_anchor=null, m_jScript=null, m_jScriptTarget=null;
	                                                     //m_jScript, m_JScriptTarget - for calling JavaScript code on client side
	protected String m_xmlQuery=null;

	/**
	 * Cleared whenever the content frameset actually changes; set again only through
	 * setCurrentResourceId.
	 */
	protected String m_curResId = null;

	/**
	 * When true and the request carries no user_agent, loadXML points at a static .htm file under
	 * m_xmlPath instead of building frame sources.
	 */
	protected boolean m_useHtml=false;

	protected AlertSender m_alertSender=null;		// alerts of NavigationAlerts (media/alert/alert*.htm)


	/*							M E S S A G E    H A N D L E R S                     */
	class SwitchTreeView implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table) 
		{
			String toggleTreeFlag = (String) table.get("flag");
			return switchTreeView(toggleTreeFlag, table);
		}
	}

	class ReloadContentFrameset implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			return reloadContentFrameset(table);
		}
	}
	class ReloadTopContentFrameset implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Unlike redirectToFile, this adds no "/" before the file and no course parameter.
			return iAppDataManager.get().getParameter("kernel", "server_root")+
				   "?sid="+m_session.getUserProfile().getNick()+
				   "&msg="+Integer.toString(3)+
				   "&file="+m_topContentFrameset;
		}
	}

	class LoadHTML implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			loadHTML(msg, table);
			return null;
		}
	}

	class SetCurXMLPage implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Without an "active" key the current page stays unchanged.
			if(table.get("active")!=null)
				m_curPage=(String)table.get("active");
			return null;
		}
	}

	class ShowPrefs implements iMessageHandler	// shows the preferences or the help page
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Message 6004 selects the help page and 6007 the preferences page. Loading then goes
			// through the 7007 path, which redirects to the file, or to the top frameset if a
			// frameset key is present.
			if(msg==6004)
				table.put("file", m_help);
			else
				table.put("file", m_prefs);

			loadHTML(7007, table);
			return null;
		}
	}

	class SetPrefs implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Nothing happens if either flag is present. With a color, the 7014 path reloads the
			// top or given frameset. Otherwise "loadfile" makes reloadContentFrameset redirect the
			// connection instead of returning a URL.
			if(table.get("pref_not_changed")==null &&
				table.get("send_pref_changed")==null)
				if((String)table.get("color")!=null)
					loadHTML(7014, table);
				else
				{
					table.put("loadfile", "1");		
					reloadContentFrameset(table);			// reload pages at once
				}
			return null;
		}
	}

	class GoBack implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			goBack(table);
			return null;
		}
	}

	class SetFrameSrc implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// With a file, that file becomes the content frameset and the result is null. Without
			// one, "parameter" is used if present and an empty string is returned.
			String file = (String)table.get(PRM_FILE);

			if(file==null)
			{
				String vars=(String)table.get("parameter");
				if(vars!=null)				// use the specified frameset
					setContentFrameset(vars);
				return "";
			}
			else
				setContentFrameset(file);

			return null;
		}
	}

	class GetFrameSource implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Message 7020 to 7029 maps to slot 0 to 9; for example, msg 7021 reads slot 1. A URL
			// ending "&frame=1&id=" with m_curPage "12" becomes "...&id=12".
			String result = (String) m_framesSrc.elementAt(msg-7020);
			if(result.endsWith("&id="))
				result = result + m_curPage;
			return result;
		}
	}

	class GetAnchor implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Returns an empty string instead of null when no link has been set.
			if(m_anchor==null)
				return "";
			return m_anchor;
		}
	}

	public class SetImageMapLink implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			m_anchor=(String)table.get("link");
			sendStringToClient(table, "");
			return null;
		}
	}

	public class SetJScript implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Builds a URL for message 7009 carrying path, treeid and course, and keeps it for
			// GetJScript. "&sync=1" is appended only when sync is exactly "1".
			m_jScript= iAppDataManager.get().getParameter("kernel", "server_root")+
						"?sid="+m_session.getUserProfile().getNick()+
						"&msg="+Integer.toString(7009)+
						"&path="+(String)table.get("path")+
						"&treeid="+((String)table.get("treeid"))+
						"&course="+m_session.getCourse().getName();
			if("1".equals((String)table.get("sync")))
				m_jScript+="&sync=1";

			m_jScriptTarget = getTargetFrame(table);
			// The bridge target comes from an htm_cmd item; for it, "&history=0" is appended.
			if("bridge".equals(m_jScriptTarget)) 
				m_jScript+="&history=0";
			sendStringToClient(table, "");
			return null;
		}
	}

	public class GetJScript implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			return m_jScript;
		}
	}

	public class GetJScriptTarget implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Without a connection, returns the stored target. With one, it recomputes the target
			// from this table and sends it to the client.
			if(table.get("connection")==null)
				return m_jScriptTarget;
			
			sendStringToClient(table, getTargetFrame(table));
			return null;
		}
	}

	class GetXmlQuery implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			if(m_xmlQuery!=null)
				return m_xmlQuery;
			return null;
		}
	}

	class ShowTree implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Backs up the top frameset before changing it. "0" shows the content frameset without
			// the tree and "1" shows the tree frameset. Any other value only overwrites the
			// backup.
			String show=(String)table.get("showtree");
			if(show!=null)
			{
				m_backTopContentFrameset=m_topContentFrameset;
				if(show.equals("0"))
					m_topContentFrameset=m_contentFrameset;
				else if (show.equals("1"))
						m_topContentFrameset=m_framesetWithTree;
			}
			return null;
		}
	}

	class GetCoursePath implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Course-level "path" parameter, looked up in the application data manager under the
			// course name.
			return iAppDataManager.get().getParameter(m_session.getCourse().getName(), "path");
		}
	}

	class GetAlertText implements iMessageHandler	// text and command buttons of the last alert
	{
		public Object processMessage(int msg, Hashtable table)
		{
			switch(msg)
			{
				case MSG_GET_ALERT_TEXT: return m_alertSender.getAlertText();
				case MSG_GET_CMD_BUTT_1: return m_alertSender.getCmdButton1();
				case MSG_GET_CMD_BUTT_2: return m_alertSender.getCmdButton2();
			}
			// Every other subscribed number, i.e. MSG_GET_CMD_BUTT_3, falls through to the third
			// button.
			return m_alertSender.getCmdButton3();
		}
	}

	/*						M E S S A G E   H A N D L E R S   E N D                        */

	/*							S U B S C R I P T I O N    T O   M S G S                */
	public void connectToSession(iSession session) 
	{
		super.connectToSession(session);

		// Handlers are registered on m_session after the superclass call; ShowTree and the
		// AlertSender use the session argument directly.
		SwitchTreeView switchTreeView=new SwitchTreeView();
		m_session.subscribeToMessage(6000, switchTreeView);
		m_session.subscribeToMessage(6005, switchTreeView);
		m_session.subscribeToMessage(6013, switchTreeView);

		
		m_session.subscribeToMessage(7010, new ReloadTopContentFrameset());
		m_session.subscribeToMessage(7011, new ReloadContentFrameset());
		
		LoadHTML loadHTML=new LoadHTML();
		m_session.subscribeToMessage(7006, loadHTML);
		m_session.subscribeToMessage(7007, loadHTML);
		m_session.subscribeToMessage(7014, loadHTML);

		m_session.subscribeToMessage(105, new SetCurXMLPage());
		
		ShowPrefs showPrefs=new ShowPrefs();
		m_session.subscribeToMessage(6007, showPrefs);
		m_session.subscribeToMessage(6004, showPrefs);

		m_session.subscribeToMessage(1500, new SetPrefs());

		m_session.subscribeToMessage(7012, new SetFrameSrc());

		m_session.subscribeToMessage(1613, new GetCoursePath());

		GoBack goBack=new GoBack();
		m_session.subscribeToMessage(7016, goBack);

		// one message per frame source slot
		GetFrameSource src=new GetFrameSource();
		// Ten messages, 7020 to 7029, matching the msg-7020 slot index used in GetFrameSource.
		for(int i=7020; i<=7029; i++)
			m_session.subscribeToMessage(i, src);	

		GetAnchor get=new GetAnchor();
		m_session.subscribeToMessage(7031, get);
		m_session.subscribeToMessage(14000, get);
		m_session.subscribeToMessage(14001, new SetImageMapLink());

		m_session.subscribeToMessage(7034, new SetJScript());
		m_session.subscribeToMessage(7035, new GetJScript());
		m_session.subscribeToMessage(7036, new GetJScriptTarget());

		m_session.subscribeToMessage(7033, new GetXmlQuery());

		ShowTree showTree=new ShowTree();
		session.subscribeToMessage(3006, showTree);
		session.subscribeToMessage(9023, showTree);

		// GetAlertText reads from this sender, so it exists before the alert messages are
		// subscribed.
		m_alertSender=new AlertSender(new NavigationAlerts(), session);
		GetAlertText alertText=new GetAlertText();
		m_session.subscribeToMessage(MSG_GET_ALERT_TEXT, alertText);
		m_session.subscribeToMessage(MSG_GET_CMD_BUTT_1, alertText);
		m_session.subscribeToMessage(MSG_GET_CMD_BUTT_2, alertText);
		m_session.subscribeToMessage(MSG_GET_CMD_BUTT_3, alertText);
	}

	public void initialize()
	{
		super.initialize();
		// Going through setContentFrameset sets m_contentFrameset; while it is still null, no
		// previous or top bookkeeping happens.
		setContentFrameset(m_session.getCourse().getDataManager().getParameter("navigation", "ContentFrameset"));
										// contains frameset with content frame without navigation tree
		m_framesetWithTree = m_session.getCourse().getDataManager().getParameter("navigation", "FramesetWithTree");
		m_topFrameset = m_session.getCourse().getDataManager().getParameter("navigation", "TopFrameset");
		// The top frameset starts as the tree view, and the backup equals it so an early goBack
		// keeps the tree.
		m_topContentFrameset=m_framesetWithTree;
		m_backTopContentFrameset=m_topContentFrameset;

		m_xmlPath=m_session.getCourse().getDataManager().getParameter("navigation", "XML_Path");
		m_home=m_session.getCourse().getDataManager().getParameter("navigation", "home_htm");
		// The course value wins; the kernel value is used only when the course parameter is null.
		// The same holds for prefs and help.
		if(m_home==null)
			m_home=iAppDataManager.get().getParameter("kernel", "home_htm");
		m_prefs=m_session.getCourse().getDataManager().getParameter("navigation", "pref_htm");
		if(m_prefs==null)
			m_prefs=iAppDataManager.get().getParameter("kernel", "pref_htm");
		m_help=m_session.getCourse().getDataManager().getParameter("navigation", "help_htm");
		if(m_help==null)
			m_help=iAppDataManager.get().getParameter("kernel", "help_htm");

		// The index is the item's frameset id: 0 means def_frameset with 2 frames and 1 means
		// one_frame with 1 frame.
		m_frames=new Vector(2);
		m_frames.addElement("2");	//frameset->frames: 2-2 frames lessonlist/content
		m_frames.addElement("1");	//frameset->frames: 1-only content frame

		iDataManager dm = m_session.getCourse().getDataManager();
		String parameter = dm.getParameter("navigation", "data");
		if(parameter!=null)
		{
			iniFileReader ifr=null;
			try
			{
				// An IOException is only logged; the extra messages stay unregistered and the rest
				// of the setup continues.
				ifr=new iniFileReader(dm.getFile(parameter, null));
				if(ifr!=null)
					processIniFile(ifr);
				ifr=null;
			}
			catch(IOException e)
			{
				Log.println("Navigation: Can't read from data initialization file - "+parameter);
			}
		}

		// Only the exact value "1" enables it; a missing or different value leaves it false.
		m_useHtml= "1".equals(dm.getParameter("navigation", "use_html"));

		iContent content=m_session.getCourse().getContent();
		if(content!=null)
			content.setNavigation(this);
	}

	protected void processIniFile(iniFileReader ifr)
	{
		// "numbers" in section "addmsg" is a comma list, and each number is also a section whose
		// "src" names a file. For example, numbers=8001 with [8001] src=a.htm subscribes 8001 and
		// maps "8001" to "a.htm".
		Vector	v=ifr.getVector("addmsg", "numbers", ',');
		if(v!=null)
		{
			AddMsgHandler amh=null;
			Enumeration numbers=v.elements();
			while(numbers.hasMoreElements())
			{
				String num=(String)numbers.nextElement();
				int msg=0;
				try
				{
					// Non-numeric entries are skipped silently, and entries without src are
					// ignored.
					msg=Integer.parseInt(num);
					String src=ifr.getString(num, "src", null);
					if(src!=null)
					{
						// The table and one shared handler are created lazily on the first entry
						// with a src; if none has one, m_AddMsg stays null.
						if(m_AddMsg==null)
						{
							m_AddMsg = new Hashtable();
							amh=new AddMsgHandler();
						}
						m_session.subscribeToMessage(msg, amh);
						m_AddMsg.put(num, src);
					}
				}
				catch(NumberFormatException nfe){}
			}
		}
	}

	/*                                           C o d e   F R A G M E N T S                */
	protected Object switchTreeView(String toggleTreeFlag, Hashtable table)
	{
		int message = 3;

		// If the caller passed a file, the redirect goes there unchanged. Otherwise the top
		// frameset switches to the tree frameset and the previous one is remembered.
		if(table.get("file")==null)
		{
			m_backTopContentFrameset=m_topContentFrameset;
			m_topContentFrameset = m_framesetWithTree;
			table.put("file", m_topContentFrameset);
		}
		redirectToFile(table, message);
		return null;
	}

	protected Object reloadContentFrameset(Hashtable table)
	{
		// Without "loadfile", returns a URL string to the caller. A frameset already containing
		// "&msg=" is appended as is; otherwise it is wrapped, so "c.htm" gives
		// root?sid=nick&msg=3&file=c.htm. With "loadfile", the connection is redirected instead.
		if(table==null || table.get("loadfile")==null)
		{
			return iAppDataManager.get().getParameter("kernel", "server_root")+
					"?sid="+m_session.getUserProfile().getNick()+
					(m_contentFrameset.indexOf("&msg=")<0? 
					 "&msg="+Integer.toString(3)+"&file="+m_contentFrameset:
					 m_contentFrameset);
		}
		else
		{
			table.put("file", m_contentFrameset);
			redirectToFile(table, 3);
			return null;
		}
	}

	public Object loadContentItem(ContentItem in, Hashtable table)
	{
		// Dispatches on navigation type: html/htm, htm_cmd, xml and xml_xsl. Any other type skips
		// loading and goes straight to the frameset step.
		if ("html".equals(in.getNavigationType())||"htm".equals(in.getNavigationType())) 
		{
			String url=in.getFolderFile();
			if(url==null)
				url=in.getFileID();
			table.put("file", url);
			loadHTML(in.getMessageID(), table);
		}
		else if("htm_cmd".equals(in.getNavigationType()))
		{
			String url=in.getFolderFile();
			if(url==null)
				url=in.getFile();
			table.put("file", url);
			// "nocontent" makes loadHTML skip setContentFrameset.
			table.put("nocontent", "1");		// don't make this file the content frameset
			loadHTML(in.getMessageID(), table);
		}
		else 
		{
			if ("xml".equals(in.getNavigationType())) 
			{
				loadXML(in, table);
				// An xml item with a query was already loaded as HTML inside loadXML, so it stops
				// here.
				if(in.getXmlQuery()!=null)
					return null;
			}
			else if ("xml_xsl".equals(in.getNavigationType())) 
				return parseXmlWithXsl(in, table);

			// With "frameset" in the table, the client is sent to the top frameset; otherwise the
			// content frameset URL is returned to the caller.
			if(table.get("frameset")!=null)
				reloadTopFrameSet(table);
			else
				return m_contentFrameset;
		}
		return null;
	}

	protected Object parseXmlWithXsl(ContentItem in, Hashtable table)
	{
		String query=in.getXmlQuery();
		// Each token is expected as name=value. A query "msg=7006&file=a.htm" puts file=a.htm into
		// the table and sends message 7006.
		StringTokenizer st=new StringTokenizer(query,"&");
		int message=-1;
		while(st.hasMoreTokens())
		{
			String param=st.nextToken();
			String var=param.substring(0,param.indexOf("="));
			String value=param.substring(param.indexOf("=")+1);
			if("msg".equals(var))
				message=Integer.parseInt(value);
			else
				table.put(var, value);
		}
		// Without a msg token, the method only logs and returns null.
		if(message!=-1)
		{
			return sendMessage(message, table);
		}
		else
			Log.println("ERROR: Navigation.parseXmlWithXsl() - incorrect parameters in query: "+query);
		return null;
	}

	protected void loadXML(ContentItem in, Hashtable table)
	{
		try
		{
			// With a query, it is remembered for GetXmlQuery and its file is loaded as HTML;
			// without one, a frameset is chosen.
			if(in.getXmlQuery()!=null)
			{
				m_xmlQuery=in.getXmlQuery();
				String file=in.getFolderFile();
				if(file==null)
					file=in.getFile();
				table.put("file", file);
				loadHTML(in.getMessageID(), table);
			}
			else
			{
				String fs=null;
				// Static HTML path: a folder item uses its own file id as the directory, otherwise
				// its parent's. For example, parent "ch1" and item "p3" give
				// m_xmlPath+"ch1/p3.htm".
				if(m_useHtml && table.get("user_agent")==null)
				{
					String path=null;
					if(in.getFolder())
					{
						path=in.getFileID();
					}
					else
					{
						ContentItem parent=(ContentItem)in.getParent();
						path=parent.getFileID();
					}
					path+="/"+in.getFileID()+".htm";

					fs=m_xmlPath+path;
				}
				else
				{
					// Only ids 0 and 1 map to a frameset parameter.
					if(in.getFramesetID()==0)
							fs = m_session.getCourse().getDataManager().getParameter("navigation", "def_frameset");
					else if(in.getFramesetID()==1)
						fs = m_session.getCourse().getDataManager().getParameter("navigation", "one_frame");
					setFrameSources(in);
				}
				if(fs==null)
				{
					Log.println("ERROR! Navigation.setCurDoc(): there isn't frameset for id="+in.getFramesetID());
					return;
				}
	
				setContentFrameset(fs);
			}
		}
		catch(Exception e)
		{
			// Any exception, including one from setFrameSources, is only logged, and the content
			// frameset is then left unchanged.
			Log.print(e);
		}
	}

	void setFrameSources(ContentItem in) throws Exception
	{
		try
		{
			// Frame count for this frameset id. The vector grows but never shrinks, so slots past
			// num keep older URLs.
			int num=Integer.parseInt((String)m_frames.elementAt(in.getFramesetID()));
			if(m_framesSrc.size()<num)
				m_framesSrc.setSize(num);
	
			// Resets the current page to this item, which GetFrameSource later appends after
			// "&id=".
			m_curPage=in.getItemID();
			String path=null;
			if(in.getFolder())
			{
				path=in.getFileID();
			}
			else
			{
				ContentItem parent=(ContentItem)in.getParent();
				path=parent.getFileID();
				// An empty parent id falls back to the item's own id.
				if("".equalsIgnoreCase(path))
					path=in.getFileID();
			}
			for(int i=0; i<num; i++)
			{
				// m_xmlPath and path are joined with no separator. Frame 0 becomes
				// ...&xml=<m_xmlPath>ch1&frame=0&id=.
				String line=iAppDataManager.get().getParameter("kernel", "server_root")+		// form call string to xml servlet
							"?sid="+m_session.getUserProfile().getNick()+
							"&msg="+Integer.toString(in.getMessageID())+
							"&xml="+m_xmlPath+path+
							"&frame="+i+
							"&id=";									// will be added curPage
				m_framesSrc.setElementAt(line, i);	
			}
		}
		catch(Exception e)
		{
			throw e;
		}
	}

	void setContentFrameset(String url)
	{
		// The same URL is a no-op and keeps m_curResId. If the top frameset was showing the
		// content frameset, it follows to the new URL. The old URL is saved for goBack.
		if(m_contentFrameset!=null)
		{
			if(m_contentFrameset.equals(url))
				return;
			m_lastContentFrameset=m_contentFrameset;
			if(m_contentFrameset.equals(m_topContentFrameset))
				m_topContentFrameset=url;
		}

		m_contentFrameset=url;
		m_curResId=null;
	}

	void goBack(Hashtable table)
	{
		// Restores a single step only; the backups are not updated, so repeated calls give the
		// same state.
		m_topContentFrameset=m_backTopContentFrameset;
		if(m_lastContentFrameset!=null)
			m_contentFrameset=m_lastContentFrameset;
		
		reloadTopFrameSet(table);
	}

	public void setCurrentResourceId(String resId)
	{
		m_curResId=resId;
	}

	protected void loadHTML(int message, Hashtable table)
	{
		String file=(String) table.get("file");

		// "nocontent" leaves the content frameset unchanged.
		if(file!=null && table.get("nocontent")==null)
			setContentFrameset(file);

		// For 7014 the file key is removed, and the redirect goes to PRM_FRAMESET if set, else to
		// the top frameset. Other messages go to the top frameset when a frameset key is present,
		// otherwise to the file.
		if(message==7014)
		{
		    String frameset = (String) table.get(MessagesID.PRM_FRAMESET);
			table.remove("file");

			if(frameset != null)
			{
				table.put("file", frameset);
				redirectToFile(table, 3);
			}
			else
			    reloadTopFrameSet(table);  
		}
		else if (table.get("frameset")!=null || table.get(MessagesID.PRM_FRAMESET)!=null)
		{
			reloadTopFrameSet(table);
		}
		else
			redirectToFile(table, 3);

	}

	protected void redirectToFile(Hashtable table, int message)
	{
		try{
			// Without a file nothing is sent. The table must carry an iConnection under
			// "connection".
			String file=(String)table.get("file");
			if(file!=null)
			{
				iConnection conn=(iConnection)table.get("connection");
				conn.sendRedirect(iAppDataManager.get().getParameter("kernel", "server_root")+
								"?sid="+m_session.getUserProfile().getNick()+
				(file.indexOf("&msg=")<0? 
				"&msg="+message+"&file=/"+file:
				file)+"&course="+m_session.getCourse().getName());
			}
			}	catch(IOException e){Log.println("Navigation.redirectToFile() "+e);}
	}

	protected void reloadTopFrameSet(Hashtable table)
	{
		// Overwrites any file key the caller had set.
		table.put("file", m_topFrameset);
		redirectToFile(table, 3);
	}

	protected String getTargetFrame(Hashtable table)
	{
		// Asks message 2055 for the item type: "htm_cmd" gives "bridge". Any other result that is
		// not an empty string, null included, gives "content".
		String target=(String)m_session.sendMessage(2055, table);
		if("htm_cmd".equals(target))
			return "bridge";
		else if(!"".equals(target))
			return "content";

		return "";
	}

	/*						A D D I T I O N A L     C L A S S E S                          */
	class AddMsgHandler implements iMessageHandler
	{
		public Object processMessage(int msg, Hashtable table)
		{
			// Looks up the file by the decimal message number and loads it through the 7006 path.
			// A frameset key therefore reloads the top frameset; otherwise the client is
			// redirected to the file.
			table.put("file", (String)m_AddMsg.get(Integer.toString(msg)));
			/*the file command is used for loading the html file in the content frame */
			loadHTML(7006, table);
			
			return null;
		}
	}
}
