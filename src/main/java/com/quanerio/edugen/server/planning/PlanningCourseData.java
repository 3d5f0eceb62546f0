/*
 * Loads planning settings and a course content XML, then answers which content items, and how many
 * hours each takes, belong to a level, an exam board or both. init reads display names and
 * comma-separated lists from the "planning" parameter class. It then calls readContentInformation,
 * which opens the content file and passes the stream to readDataFromXMLDocument. That method
 * strips newline whitespace nodes and calls parseXMLDocument, which fills m_times and indexes the
 * same GIDs into m_levels and m_examboards. getContentSet later combines those tables, and they
 * stay empty and the names stay null until init has run.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.TreeCtrlTags;
import com.quanerio.edugen.server.kernel.iDataManager;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PlanningCourseData implements TreeCtrlTags 
{
	private String m_defaultPlanName;
	/**
	 * Maps an item GID to its study time in hours, and holds only elements carrying both ID and
	 * TIME; a repeated ID overwrites the earlier time.
	 */
	protected Hashtable/*<GID, Double>*/ 	m_times = new Hashtable();
	/**
	 * Maps each token of a LEVEL attribute to a set of GIDs, with m_emptyObject as every value.
	 */
	private Hashtable/*<String, Hashtable<GID, Object>>*/	m_levels =  new Hashtable();
	/**
	 * Same set-of-GIDs layout as m_levels, keyed by the tokens of EXAM attributes.
	 */
	private Hashtable/*<String, Hashtable<GID, Object>>*/	m_examboards =  new Hashtable();
	
	private int m_planningLayer = 1;
	private Vector m_planTypes = new Vector();
	private Vector m_levelNames = new Vector();
	private Vector m_examNames = new Vector();
	/**
	 * Names of the XML elements scanned for items, used as a set.
	 */
	private Hashtable m_itemsTags = new Hashtable();
	/**
	 * Shared placeholder value that lets the Hashtables here act as sets.
	 */
	public static final Object m_emptyObject = new Object();

	private String mDoneFolderName;
	private String mThisweekFolderName;
	private String mWeekFoldersName;
	private String mRevisedFolderName;
	/**
	 * Filled from yes_no; getYes reads position 0 and getNo position 1, so getNo needs at least
	 * two tokens.
	 */
	private Vector mYesNo = new Vector();

	public void init(iSession session)
	{
		iDataManager dataManager = session.getCourse().getDataManager();

		String paramsClass = "planning";
		
		m_defaultPlanName = dataManager.getParameter(paramsClass, "default_plan_name", "My Revision Plan");

		mDoneFolderName = dataManager.getParameter(paramsClass, "done_folder_name", "Done");
		mThisweekFolderName = dataManager.getParameter(paramsClass, "this_week_name", "This week");
		mWeekFoldersName = dataManager.getParameter(paramsClass, "week_folders_name", "Week of");
		mRevisedFolderName = dataManager.getParameter(paramsClass, "revised_folder_name", "To be Revised");
		
		String planningLayerStr = dataManager.getParameter( "planning", "planning_layer", "1");
		// A non-numeric planning_layer is ignored, leaving the current value, 1 by default.
		try{
			m_planningLayer = Integer.parseInt(planningLayerStr);
		}catch(Exception e){
		}

		String planTypes = dataManager.getParameter( "planning", "plan_types", "");
		// Splits on commas only, so spaces stay part of each name, and "a,,b" yields two tokens
		// with no empty entry.
		java.util.StringTokenizer tokenizer = new java.util.StringTokenizer( planTypes, ",");
		while( tokenizer.hasMoreTokens()){
			m_planTypes.addElement( tokenizer.nextToken());
		}
			
		String strLevelNames = dataManager.getParameter( "planning", "level_names", "");
		tokenizer = new java.util.StringTokenizer( strLevelNames, ",");
		while( tokenizer.hasMoreTokens()){
			m_levelNames.addElement( tokenizer.nextToken());
		}

		String strExamNames = dataManager.getParameter( "planning", "exam_names", "");
		tokenizer = new java.util.StringTokenizer( strExamNames, ",");
		while( tokenizer.hasMoreTokens()){
			m_examNames.addElement( tokenizer.nextToken());
		}
		String yesno = dataManager.getParameter( "planning", "yes_no", "Yes,No");
		tokenizer = new java.util.StringTokenizer( yesno, ",");
		while( tokenizer.hasMoreTokens()){
			mYesNo.addElement( tokenizer.nextToken());
		}

		// Errors are logged inside readContentInformation; on failure the tables simply stay
		// empty.
		if( readContentInformation( session)){
			Log.println( "Planning course data is initislized!");
		}
	}

	protected boolean readContentInformation(iSession session)
	{
		iDataManager dataManager = session.getCourse().getDataManager();
		
		String paramsClass = "planning";
		String contentFilePath = dataManager.getParameter( paramsClass, "content", "media/content/book.xml");

		try{
			InputStream xmlInputStream = dataManager.getFile(contentFilePath);
			// readDataFromXMLDocument catches its own errors and its result is ignored, so true
			// here means only that getFile did not throw.
			readDataFromXMLDocument( xmlInputStream);
			return true;

		}catch( Exception e){
			Log.println( "Planning::init() ERROR!!! Error loading planning data." + e.getMessage());
			e.printStackTrace();
			return false;
		}
	}

	public String getDefaultPlanName()
	{
		return m_defaultPlanName;
	}

	public String getDoneFolderName() 
	{
		return mDoneFolderName;
	}

	public String getThisweekFolderName() 
	{
		return mThisweekFolderName;
	}

	public String getWeekFoldersName() 
	{
	    return mWeekFoldersName;
	}

	public String getRevisedFolderName() 
	{
		return mRevisedFolderName;
	}

	public String getYes()
	{
		return (String)mYesNo.elementAt(0);
	}

	public String getNo()
	{
		return (String)mYesNo.elementAt(1);
	}

	public int getPlanningLayer()
	{
		return m_planningLayer;
	}
	
	public String getPlanTypeName( int index)
	{
		String planTypeName = "";
		try{
			// An out-of-range index is caught and logged, and the method returns "".
			planTypeName = (String)m_planTypes.elementAt( index);
		}catch( Exception e){
			Log.printStackTrace(e);
		}
		return planTypeName;
	}
	
	public String getLevelName( int index)
	{
		String levelName = "";
		try{
			levelName = (String)m_levelNames.elementAt( index);
		}catch( Exception e){
			Log.println( "Warning! PlanningCourseData::getLevelNamerdName() - no level name");
		}
		return levelName;
	}

	public Vector getLevelsList()
	{
		// Returns the live Vector, so caller changes affect this object, unlike getTimes, which
		// copies.
		return m_levelNames;
	}

	public String getExamboardName( int index)
	{
		String examName = "";
		try{
			// Offset by one: with exam_names "A,B,C", index 0 returns "B" and index 2 returns "".
			examName = (String)m_examNames.elementAt( index + 1);
		}catch( Exception e){
			Log.println( "Warning! PlanningCourseData::getExamboardName() - no examboard name");
		}
		return examName;
	}
	
	public Vector getExamboardsList()
	{
		return m_examNames;
	}
	
	// This method returns clone of inner m_times object.
	
	public Hashtable/*<GID, Double>*/ getTimes()
	{
		// Shallow copy: adding or removing entries leaves m_times untouched, while the Double
		// values are shared.
		return (Hashtable)m_times.clone();
	}

	// This method returns clone of inner Hashtable object.
	
	public Hashtable/*<GID, Object>*/ getLevel( String levelIndex)
	{
		if( levelIndex == null){
			return null;
		}
		
		// Keys are the attribute tokens as text, so "1" matches only a LEVEL token written exactly
		// as "1".
		Hashtable levelTable = (Hashtable)m_levels.get( levelIndex);
		
		if( levelTable != null){
			levelTable = (Hashtable)levelTable.clone();
		}
		return levelTable;
	}

	// This method returns clone of inner Hashtable object.
	
	public Hashtable/*<GID, Object>*/ getExamboard( String examboardIndex)
	{
		if( examboardIndex == null){
			return null;
		}
		
		Hashtable exambordTable = (Hashtable)m_examboards.get( examboardIndex);
		
		if( exambordTable != null){
			exambordTable = (Hashtable)exambordTable.clone();
		}
		return exambordTable;
	}
	
	/**
	 * Level 2 and exam 0 look up keys "2" and "0". If both tables exist the result is their key
	 * intersection, e.g. {a,b} and {b,c} give {b}. If only one exists the result is a copy of it,
	 * and if neither exists it is a copy of m_times.
	 */
	public Hashtable	getContentSet( int levelIndex, int examIndex)
	{
		String strLevel = Integer.toString( levelIndex);
		String strExam = Integer.toString( examIndex);
		
		Hashtable levelTable = null;
		Hashtable examTable = null;
		Hashtable contentSet = null;
		
		levelTable = getLevel( strLevel);
		if( levelTable != null){
			contentSet = levelTable;
		}
		examTable = getExamboard( strExam);
		if( examTable != null){
			if( contentSet == null){
				contentSet = examTable;
			}else{
				// The intersection holds m_emptyObject values, so callers needing hours must look
				// them up in getTimes.
				contentSet = getHashtableCrossing( contentSet, examTable);
			}
		}
		if( contentSet == null){
			// Only this fallback carries Double hour values; the other branches carry
			// m_emptyObject.
			contentSet = getTimes();
		}
		
		return contentSet;
	}

	// This method returns cross of two hashtables.
	
	public static final Hashtable/*<GID, Object>*/ getHashtableCrossing( Hashtable first, 
		Hashtable second)
	{
		// Walks only the keys of first; the result is empty if either table is empty.
		Hashtable crossTable = new Hashtable();
		for( Enumeration keys = first.keys(); keys.hasMoreElements();){
			Object key = keys.nextElement();
			if( second.containsKey( key)){
				crossTable.put( key, m_emptyObject);
			}
		}
		return crossTable;
	}

	protected boolean readDataFromXMLDocument( InputStream in)
	{
		try{
			// No charset is given, so the reader decodes with the platform default encoding.
			InputStreamReader _reader = new InputStreamReader( in);
			DOMParser parser = new DOMParser();
			parser.parse( new InputSource( _reader));
			Document contentDocument =  parser.getDocument();
			// Eliminate text nodes that start with a line break
			cutEmptyNodes( contentDocument);
			parseXMLDocument( contentDocument);
			return true;
		}catch( Exception e){
			Log.println( "PlanningCourseData::readDataFromXMLDocument() error: " + e.getMessage());
			Log.printStackTrace( e);
		}
		return false;
	}

	public static final void cutEmptyNodes(Node node)
	{
		while( node != null){
			// Taken before any removal, so the walk can continue along the siblings after the node
			// is detached.
			Node nextChild = node.getNextSibling();
			// Only whitespace text that starts with a newline is removed. Text such as "  \n" stays.
			if( node.getNodeName().equals( "#text") && node.getNodeValue().startsWith("\n")
				&& node.getNodeValue().trim().length() == 0){
				node.getParentNode().removeChild( node);
			}else if( node.hasChildNodes()){
				// Descends into the children, so the loop together with this recursion visits the
				// node, all following siblings and everything beneath them.
				cutEmptyNodes( node.getFirstChild());
			}
			node = nextChild;
		}
	}
		
	protected void parseXMLDocument( Document contentDocument)
	{
		// TAGS is looked up among the children of the document's first child node.
		defineStructTags( contentDocument.getFirstChild());
		for( Enumeration keys = m_itemsTags.keys(); keys.hasMoreElements();){
			String tagName = (String)keys.nextElement();
			// getElementsByTagName searches the whole document, so matching elements at any depth
			// are read.
			NodeList nodeList = contentDocument.getElementsByTagName( tagName);
			for( int index = 0; index < nodeList.getLength(); index++){
				Node currNode = nodeList.item( index);
				Node atrId = currNode.getAttributes().getNamedItem( "ID");
				if( atrId != null){
					// The attribute's value is read through its text child node.
					GID gid = new GID( atrId.getFirstChild().getNodeValue());
					Node atrTime = currNode.getAttributes().getNamedItem( "TIME");
					if( atrTime != null){
						// In incoming xml document time value is measured in minutes.
						// I convert this value to hours
						double value = Double.valueOf( atrTime.getFirstChild().getNodeValue()).doubleValue()/60.0;
						m_times.put( gid, new Double( value));
						Node atrLevel = currNode.getAttributes().getNamedItem( "LEVEL");
						// Level and exam entries are recorded only inside the TIME branch, so
						// every GID in m_levels and m_examboards also has a time.
						if( atrLevel != null){
							addElementToTable( gid, atrLevel.getFirstChild().getNodeValue(), m_levels);
						}
						Node atrExam = currNode.getAttributes().getNamedItem( "EXAM");
						if( atrExam != null){
							addElementToTable( gid, atrExam.getFirstChild().getNodeValue(), m_examboards);
						}
					}
				}
			}
		}
	}

	protected void defineStructTags( Node node)
	{
		Node child = (Node)null;
		Node tagsNode = findChildByName( node, "TAGS");
		if( tagsNode == null){
			// Without a TAGS element, only PAGE elements are scanned.
			m_itemsTags.put( "PAGE", m_emptyObject);
			return;
		}

		// When TAGS exists but has no ITEMS child, m_itemsTags is left as it was, so on a first
		// load nothing is scanned.
		child = findChildByName( tagsNode, "ITEMS");
		if( child != null){
			m_itemsTags = new Hashtable();
			// ITEMS text such as "PAGE,TOPIC" gives two element names and replaces any earlier
			// set.
			String tagsStr = child.getFirstChild().getNodeValue();
			java.util.StringTokenizer tokenizer = new java.util.StringTokenizer( tagsStr, ",");
			while( tokenizer.hasMoreTokens()){
				m_itemsTags.put( tokenizer.nextToken(), m_emptyObject);
			}
			return;
		}
	}

	/**
	 * Checks only direct children and returns the first whose node name equals name exactly, or
	 * null.
	 */
	public static final Node findChildByName( Node parent, String name)
	{
		Node foundNode = null;
		NodeList childs = parent.getChildNodes();
		if( childs == null){
			return foundNode;
		}
		int count = childs.getLength();
		Node child = (Node)null;
		for( int i = 0; i < count; i++){
			child = childs.item(i);
			if( child.getNodeName().compareTo( name) == 0){
				foundNode = child;
				break;
			}
		}
		return foundNode;
	}
	
	private static final void addElementToTable( GID gid, String elems, Hashtable/*<Hashtable>*/ table)
	{
		try{
			// One item can join several groups: LEVEL="1,2" adds the GID to both the "1" and "2"
			// sets, creating each set on first use.
			StringTokenizer tokenizer = new StringTokenizer( elems, ",");
			while( tokenizer.hasMoreTokens()){
				String key = tokenizer.nextToken();
				Hashtable elemTable = (Hashtable)table.get( key);
				if( elemTable == null){
					elemTable = new Hashtable();
					table.put( key, elemTable);
				}
				elemTable.put( gid, m_emptyObject);
			}
		}catch( Exception e){
			// A failure is only logged; tokens processed before it keep their entries.
			Log.println( "ERROR!!! PlanningCourseData.addElement(...) : " + e.getMessage());
		}
	}
}
