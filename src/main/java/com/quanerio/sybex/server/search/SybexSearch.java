package com.quanerio.sybex.server.search;

import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iConnection;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.search.Key;
import com.quanerio.edugen.server.search.Link;
import com.quanerio.edugen.server.search.Search;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SybexSearch extends Search
{
	String m_server_root = iAppDataManager.get().getParameter("kernel","server_root","netget");	
	protected int m_dataFormat;
	Hashtable glossaryHashtable;       // all glossary terms
	String[] glossaryKeys;
	
	/**
	 * Creates a new instance of the SybexSearch class.
	 */
	public SybexSearch ()
	{
		super();
	}

	public void initialize ()
	{
		super.initialize();
		// sybex_format selects the content kinds used below: 0 has topics only, 1 adds figures and
		// exercises, 2 adds figures.
		m_dataFormat = m_session.getCourse().getDataManager().getInteger("search","sybex_format",0);

		// get info from config file if glossary has to be loaded 
		if (m_session.getCourse().getDataManager().getInteger("search","glossary",0)==1) {
			initGlossary();
		}
		
	}

	public void initGlossary ()
	{
		glossaryHashtable = new Hashtable ();
		// now load data for keys	
		try {
			// A read error is swallowed. Entries read before the failure stay in the table, and
			// glossaryKeys may stay null or be partly filled.
			loadGlossaryKeys(m_session.getCourse().getDataManager().getFile("media/search/glossary.dat"));
		} catch (IOException e) {
		}

	}

	public void loadGlossaryKeys (InputStream is) throws IOException
	{
		DataInputStream dis = new DataInputStream(is);
		String key,value;
		// read count of keys
		int len = dis.readInt();
		// The count comes from the file. A negative value makes the array allocation throw.
		glossaryKeys = new String[len];
		// read keys and their descriptions
		for (int i=0; i<len; i++) {
			key = dis.readUTF();
			value = dis.readUTF();
            glossaryHashtable.put(key,value);
			glossaryKeys[i] = key;
			// Keys stored with '+' are also filed under the space form, because GetGlossaryValue
			// and makeSearch turn '+' into ' ' before lookup. glossaryKeys keeps only the original
			// spelling.
			if (key.indexOf("+")>-1) {
				glossaryHashtable.put(key.replace('+',' ') ,value);
			}
        }
        // close streams and files
		dis.close();
	}

	class SybexGlossary implements iMessageHandler
	{ 		
		public Object processMessage(int msgId,Hashtable messageData)
		{					
			try {
				// Ignores the message id and always answers with find1.htm through message 7006.
				messageData.put("file","/media/find/find1.htm");
				sendMessage(7006,messageData);
			} catch (Exception e)  {
				Log.print(e);
			}
			return null;
		}
	

	}

	/**
	 * This class is a message handler. It returns description for given key
	 */
	class GetGlossaryValue implements iMessageHandler
	{ 
		public Object processMessage(int msgId,Hashtable messageData)
		{			
			iConnection connection = (iConnection)messageData.get ("connection"); 
			String value; // glossary value
			try
			{	    	
		    	connection.writeHttpHeaderForFile("text/html",-1,false);
				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				String key = (String)messageData.get("keyword");
				if (key != null) {
					// A missing keyword becomes "", so the lookup never gets a null key. An
					// unknown key writes an empty UTF string rather than failing.
					key = key.replace('+',' ');
				} else {
					key = "";
				}
				value = (glossaryHashtable != null) ? (String)glossaryHashtable.get(key) : null;
				if (value==null) value = "";
				dos.writeUTF(value);
			} catch (Exception e)  {
				Log.print(e);
			}
			return null;
		}
	} 

	/**
	 * This class is a message handler.it returns list of keywords. 
	 */
	class GetAllGlossaryKeys implements iMessageHandler
	{ 
		public Object processMessage(int msgId,Hashtable messageData)
		{			
			iConnection connection = (iConnection)messageData.get ("connection"); 
			try
			{
				// create output stream
				connection.writeHttpHeaderForFile("text/html",-1,false);
				DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
				// send all keys to client
				getGlossaryKeys (dos);
			} catch (IOException e) {
				Log.println ("ERROR: Can't send value !");
			}
			return null;
		}
	} 

	public void getGlossaryKeys (DataOutputStream dos)
	{
		try {
			// If the glossary was never loaded, an empty list is sent.
			if (glossaryKeys == null) {
				dos.writeInt(0);
				return;
			}
			dos.writeInt(glossaryKeys.length);
			for (int i=0; i<glossaryKeys.length; i++) {
				dos.writeUTF(glossaryKeys[i]);
			}
	    } catch (IOException e) {
	        Log.println("ERROR: Can't send keywords list !");
	    }
	}

	/**
		This method is used for all class like iMessagehandler to 
		register they hamdlers in a session.
		In this class this function has to register get all keywords
		and get data for keyword handlers.
	*/
	public void connectToSession(iSession session)
	{
		// The parent registration must run first. The three glossary handlers answer messages
		// 8012, 8014 and 8013.
		super.connectToSession(session);

		// register handler for glossary
		session.subscribeToMessage(8012,new SybexGlossary());
		// register handler for getting all glossary keys
		session.subscribeToMessage(8014,new GetAllGlossaryKeys());
		// register handler for getting keyword values
		session.subscribeToMessage(8013,new GetGlossaryValue());
	}

	/**
	 * Generate a list of figures in which current key exist.
	 * @param key - Key object.
	 * @return String
	 */
	public String generateFiguresForReport(Key key)
	{
		String result = "";
		int count = 0;
		if (key != null) {
			//Create unification
			Vector unification = new Vector ();
			Integer tt;
			Enumeration topics = key.m_figures.elements();
			while (topics.hasMoreElements()) {
				tt = (Integer)topics.nextElement();
				// Repeated indices in m_figures are shown once. The Vector lookup is linear, so
				// the whole loop is quadratic in the list length.
				if (unification.indexOf(tt)<0) {
					unification.addElement(tt);
					String str;
					if ((str = getLinkInfo(tt.intValue()))!=null) {
						result += str;
						count++;
						result += "<br><SPAN CLASS=\"text\">";
						result += "</SPAN></p>\r\n";
					}
				}
			}
		}
		// Also reached when key is null or when getLinkInfo hides every entry.
		if (count==0) return "<P CLASS=\"text1\">No items found</P>";

		return result;
	}

	/**
	 * Generate a list of exercises in which current key exist.
	 * @param key
	 * @return String
	 */
	public String generateExercisesForReport(Key key)
	{
		String result = "";
		int count = 0;
		if (key != null) {
			//Create unification
			Vector unification = new Vector ();
			Integer tt;
			Enumeration topics = key.m_exercises.elements();
			while (topics.hasMoreElements()) {
				tt = (Integer)topics.nextElement();
				// Same de-duplication as the figures report, applied to m_exercises.
				if (unification.indexOf(tt)<0) {
					unification.addElement(tt);
					String str;
					if ((str = getLinkInfo(tt.intValue()))!=null) {
						result += str;
						count++;
						result += "<br><SPAN CLASS=\"text\">";
						result += "</SPAN></p>\r\n";
					}
				}
			}
		}
		if (count==0) return "<P CLASS=\"text1\">No items found</P>";

		return result;
	}

	/**
	 * Returns the first key that has figures, or null.
	 * @param keys
	 * @return Key
	 */
	public Key getFigures(Vector keys)
	{
		Key key, ret;

		ret = null;
		Enumeration topics = keys.elements();
		while (topics.hasMoreElements()) {
			key = (Key)topics.nextElement();
			// Only the first key with figures is used, so figures of later matching keys are not
			// reported.
			if (key.m_figures.size()>0) {
				ret = key;
				break;
			}
		}

		return ret;
	}


	/**
	 * Returns the first key that has exercises, or null.
	 * @param keys
	 * @return Key
	 */
	public Key getExercises(Vector keys)
	{
		Key key, ret;

		ret = null;
		Enumeration topics = keys.elements();
		while (topics.hasMoreElements()) {
			key = (Key)topics.nextElement();
			if (key.m_exercises.size()>0) {
				ret = key;
				break;
			}
		}

		return ret;
	}

	/**
	 * Builds the HTML link for the link with the given index, or null if it is not shown.
	 * @param index
	 * @return String
	 */
	public String getLinkInfo(int  index)
	{
		String result = null;
		Link ll = null;
		// index must be a valid position in m_links, or elementAt throws.
		ll = (Link)m_links.elementAt(index);
		// When where is "V2", only links whose page is in m_planItems are built, and the href
		// folder becomes "plan". Otherwise every link is built under "content".
		if(!"V2".equals(m_where) || m_planItems.get(ll.m_page) != null)
		{
			String nick = m_session.getUserProfile().getNick();
			result = "<P CLASS=\"text1\"><a href=\""+m_server_root+"?sid="+nick+"&msg=7000&pageid="+ll.getPage()+"&sync=1"+"&topfolder="+("V2".equals(m_where)?"plan":"content")+"\">";
			// A link without a name is shown as "Link" plus its index.
			if (ll.getName()==null)
				result += "Link "+index;
			else
				result += ll.getName();
			
			result += "</a>\r\n";
			
			if (ll.getDesc().length() > 0)
				result += "<br>"+ll.getDesc();
		}
		return result;
	}

	/**
	 * @param topics
	 * @return String
	 */
	public String generateTopicsForReport(Vector topics)
	{
		String result = "";
		Integer tt;
		int count = 0;
		Enumeration topics1 = topics.elements();
		while (topics1.hasMoreElements()) {
			tt = (Integer)topics1.nextElement();
			String str;
			if ((str = getLinkInfo(tt.intValue()))!=null) {
				result += str;
				count++;
				result += "</p>\r\n";
			}
		}
		if (count==0) return "<P CLASS=\"text1\">No items found</P>";

		return result;
	}

	/**
	 * @param keys
	 * @param oldResultKeys
	 * @return String
	 */
	public String generateReport(Vector keys, Vector oldResultKeys, boolean showTerms, boolean showTopics, boolean showFigures, boolean showExercises)
	{
		String result = "<p>\r\n";
		// An empty match list gives only "No match !", with no sections.
		if (keys.size()==0) {
			result += "<P CLASS=\"summaryB1\">No match !</P>\r\n";
		} else {
			// The no_terms setting swaps the term, figure and exercise sections for the merged
			// link list. It also suppresses the separate "Index links" section.
			boolean terms = "1".equals(m_session.getCourse().getDataManager().getParameter("search","no_terms","0"));
			if ("1".equals(m_session.getCourse().getDataManager().getParameter("search","show_key_terms","1")) && showTerms){
				result += "<P CLASS=\"summaryB1\">Key Terms:</p>\r\n";
				if (terms) 
					result += generateLinksForReport(unification(getLinks(keys),oldResultKeys == null?null:getLinks(oldResultKeys)));
				else
					result += generateTermsForReport(getTerms(keys));
			}
			if (showTopics) {
				result += "<P CLASS=\"summaryB1\">Topics:</p>\r\n";
				result += generateTopicsForReport(unification(getTopics(keys),oldResultKeys == null?null:getTopics(oldResultKeys)));
			}
			// Figures appear only for formats 1 and 2, and exercises only for format 1.
			if ((m_dataFormat == 1)||(m_dataFormat == 2)) {
				if (showFigures) {
					result += "<P CLASS=\"summaryB1\">Figures:</p>\r\n";
					if (terms) 
						result += generateLinksForReport(unification(getLinks(keys),oldResultKeys == null?null:getLinks(oldResultKeys)));
					else
						result += generateFiguresForReport(getFigures(keys));
				}
				if (m_dataFormat != 2) {
					if (showExercises) {
						result += "<P CLASS=\"summaryB1\">Exercises:</p>\r\n";
						if (terms)
							result += generateLinksForReport(unification(getLinks(keys),oldResultKeys == null?null:getLinks(oldResultKeys)));
						else
							result += generateExercisesForReport(getExercises(keys));
					}
				}
			}
			if ("1".equals(m_session.getCourse().getDataManager().getParameter("search","show_links","1"))) {
				// "Index links" appears only when every section the format supports is enabled.
				// Format 1 needs all four, format 2 needs three, and other formats need terms and
				// topics.
				if (m_dataFormat == 1) {
					if (showTerms && showTopics && showFigures && showExercises && !terms) {
						result += "<P CLASS=\"summaryB1\">Index links:</p>\r\n";
						result += generateLinksForReport(unification(getLinks(keys),oldResultKeys == null?null:getLinks(oldResultKeys)));
					}
				} else {
					if (m_dataFormat == 2) {
						if (showTerms && showTopics && showFigures && !terms) {
							result += "<P CLASS=\"summaryB1\">Index links:</p>\r\n";
							result += generateLinksForReport(unification(getLinks(keys),oldResultKeys == null?null:getLinks(oldResultKeys)));
						}
					} else {
						if (showTerms && showTopics && !terms) {
							result += "<P CLASS=\"summaryB1\">Index links:</p>\r\n";
							result += generateLinksForReport(unification(getLinks(keys),oldResultKeys == null?null:getLinks(oldResultKeys)));
						}
					}
				}
			}
		}
		return result;
	}

	public void getKeys (DataOutputStream dos)
	{
		try
		{
			// write count of keys
			dos.writeInt(m_keys.size());
			// write each key with its format flags
			for (Enumeration e = m_keys.elements(); e.hasMoreElements();) {
				Key key = (Key)e.nextElement();
				// combine format
				short format = 0;
				// Bit flags sent to the client, one per content kind: 1 topics, 2
				// definitions/meanings/concepts, 4 figures, 8 exercises. A key with topics and
				// figures sends 5.
				if (key.m_topics.size()>0) format++;
				if (key.m_definitions.size()>0 || key.m_meanings.size()>0 || key.m_concepts.size()>0) format += 2;
				if (key.m_figures.size()>0) format += 4;
				if (key.m_exercises.size()>0) format += 8;
				dos.writeUTF(key.m_name);
				dos.writeShort(format);
			}
	    } catch (IOException e) {
	        Log.println("ERROR: Can't send keywords list !");
	    }
	}
    

	/**
	 * Handles a search request and stores the generated report.
	 */
	public Object makeSearch(int msgId,Hashtable messageData)
	{			
		// Saved before generateResultKeys replaces m_result_keys, so the previous search can be
		// merged into the report when where is "V3".
		Vector oldResultKeys = m_result_keys;
		try
		{
			String key = (String)messageData.get("keyword");
			if (key == null)
				m_result = "";
			else {
	    		String name = key.replace('+',' ');
				// find show where result must be search from 
				boolean showTerms = true;
				boolean showTopics = true;
				boolean showFigures = true;
				boolean showExercises = true;
				String what = (String)messageData.get("what");
				// A missing what keeps all four sections on, and m_what keeps its earlier value. A
				// what outside V2..V5 also leaves every section on.
				if (what != null){ // If user has chanched search options.
					m_what = what;
					if("V2".equals(what))
					{
						// only terms
						showTopics = false;
						showFigures = false;
						showExercises = false;
					}
					if("V3".equals(what))
					{
						// only topics
						showTerms = false;
						showFigures = false;
						showExercises = false;
					}
					if("V4".equals(what))
					{
						// only figures
						showTerms = false;
						showTopics = false;
						showExercises = false;
					}
					if("V5".equals(what))
					{
						// only exercises
						showTerms = false;
						showTopics = false;
						showFigures = false;
					}
				}

				// Format 0 has neither figures nor exercises
				if (m_dataFormat == 0) {
					showFigures = false;
					showExercises = false;
				}
				
				// Format 2 has no exercises
				if (m_dataFormat == 2) {
					showExercises = false;
				}
				
				boolean V2 = false;
				boolean V3 = false;
				String where = (String)messageData.get("where");
				if (where != null){ // if user has chanched search options.
					m_where = where;
					if("V2".equals(where))
						V2 = true;
					if("V3".equals(where))
						V3 = true;
				}
				// Only "V3" keeps the earlier results. Any other or missing where drops them, so
				// unification gets null.
				if(!V3)
					oldResultKeys = null;
				// Stored before the report is built, so the last search text is recorded even if
				// report generation throws.
				m_session.getCourse().getDataManager().setParameter("last_search_key", name);

				m_result = "<P CLASS=\"found\">Items found:</P>\r\n";
				generateResultKeys (name,showTerms, showTopics, showFigures, showExercises);
				m_result += generateReport (m_result_keys, oldResultKeys, showTerms, showTopics, showFigures, showExercises); 
			}
			
			messageData.put("file","/media/find/find.htm");

			// Formats 1 and 2 answer with message 7006, every other format with 7007. Both use the
			// find.htm file set just above.
			if ((m_dataFormat != 1)&&(m_dataFormat != 2)) {
				sendMessage(7007, messageData);
			} else { 
				sendMessage(7006, messageData);
			}
				
		} catch (Exception e) 	{
			Log.print(e);
		}
		return null;
	}
	
	/**
	 * Collects the keys whose name matches the given one and that have content to show.
	 * @param key
	 * @param showTerms
	 * @param showTopics
	 * @param showFigures
	 * @param showExercises
	 */
	public void generateResultKeys(String key,boolean showTerms, boolean showTopics, boolean showFigures, boolean showExercises)
	{
		// Always a fresh Vector, so earlier results survive only through the reference makeSearch
		// saved.
		m_result_keys = new Vector();
		for (Enumeration e = m_keys.elements(); e.hasMoreElements();) {
			Key current = (Key)e.nextElement();
			String name = current.m_name.replace('+',' ');
			// A key matches only when its name, with '+' turned to ' ', equals the search text
			// exactly, including case. It is kept only if at least one enabled section has
			// content.
			if (name.equals(key)) {
				if ((current.m_links.size()>0 && showTerms) ||
						(current.m_topics.size()>0 && showTopics) ||
						(current.m_figures.size()>0 && showFigures) ||
						(current.m_exercises.size()>0 && showExercises))
					m_result_keys.addElement(current);
			}
		}
	}

	public void loadKeys (InputStream is) throws IOException
	{
		DataInputStream dis = new DataInputStream(is);
		// read count of keys
		int len = dis.readInt();

		// read keys and their descriptions
		for (int i=0; i<len; i++) {
			// Entries are appended to m_keys without clearing it, so loading twice duplicates
			// keys.
			m_keys.addElement(new Key(dis,true));
        }
        // close streams and files
		dis.close();
	}

} // End of the SybexSearch class
