/*
 * Handles the messages that let a user build custom tests: it keeps the CustomTests table in
 * Tracking, emits JavaScript arrays describing the content tree to pick from, and turns the
 * returned selection into a stored test. init must run first to load or create the table and
 * announce existing tests. Message 3019 fills m_vSelectableItems in the same order as the emitted
 * array entries, and message 3020 relies on that order when it maps each comma-separated flag to
 * an item. Message 3034 proposes the next default name, 3020 records the created test as current,
 * and 3100 passes that current test's parameters on as message 3011.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

//=============================================================================
class BuildCustomTest implements iMessageHandler
{
	//---------------------------------------------------------------------------
	public BuildCustomTest(Tracking ptr)
	{
		m_Tracking = ptr;
		m_vSelectableItems = new Vector();
	}

	//---------------------------------------------------------------------------
	public void init(ContentItem fullContent)
	{
		m_FullContent = fullContent;
		//
		// for tracking data reading - finding deepest level
		m_Level = m_Tracking.getLevelDone();
		//
		// looking existence custom tests
		m_CustomTests = (Hashtable)m_Tracking.get("CustomTests");
		// The counter starts at 1 and rises once per existing test whose name starts with the
		// default prefix, e.g. two such tests give 3; each existing test is also announced with
		// message 2033.
		if (m_CustomTests != null)
		{
			// if tests exist - count number of unnamed tests
			Hashtable tmparams = new Hashtable(10);
			m_customTestNum = 1;
			for (Enumeration e = m_CustomTests.keys (); e.hasMoreElements ();)
			{
				try
				{
					Object key = e.nextElement ();
					CustomTestItem obj = (CustomTestItem)m_CustomTests.get(key);
					if (obj.nameTest.startsWith(m_defaultTestName))
					{
						m_customTestNum++;
					}
					// create corresponding new tree item
					tmparams.clear ();
					tmparams.put (MessagesID.PRM_TEST_ID, key);
					tmparams.put (MessagesID.PRM_TEST_NAME, obj.nameTest);
					tmparams.put (MessagesID.PRM_TEST_TYPE, "custom");
					m_Tracking.sendMessage (2033, tmparams);


				}
				catch (ClassCastException err)
				{
					// Entries whose value is not a CustomTestItem are skipped.
					continue;
				}
			}
		}
		else
		{
			// if tests not exist - create new empty hashtable
			m_CustomTests = new Hashtable ();
			m_customTestNum = 1;
			// The new table is registered in Tracking under the same CustomTests key that init
			// reads.
			m_Tracking.set ("CustomTests", new CustomTestsWrapper(m_CustomTests));
		}
	}

	//---------------------------------------------------------------------------
	public void setDefaultCustomTestName(String _name)
	{
		m_defaultTestName = _name;
		// The prefix always ends in a space, so appending the counter gives e.g. "Quiz 3".
		if (!m_defaultTestName.endsWith(" "))
		{
			m_defaultTestName = m_defaultTestName + " ";
		}
	}

	//-------------------------------------------------------------------------
	// return null if '_id' is illegal
	public Vector getItemsID(Object _id)
	{
		CustomTestItem item =(CustomTestItem)m_CustomTests.get(_id);
		if ( item != null )
			return item.items;
		else return null;
	}

	//---------------------------------------------------------------------------
	// iMessageHandler implementation
	//---------------------------------------------------------------------------
	public Object processMessage(int msgID, Hashtable params)
	{
		if (msgID == 3021)
		{
			params.put ("file", "media/tracking/custom.htm");
			return m_Tracking.sendMessage(7007, params);
		}
		else if (msgID == 3034)
		{
			// The proposal uses the counter without advancing it and is remembered so 3020 can
			// tell whether the user kept it.
			currentTestName = m_defaultTestName + m_customTestNum;
			return currentTestName;
		}
		else if (msgID == 3019)
		{
			return buildAllList();
		}
		else if (msgID == 3020)
		{
			Object sections=params.get("sections");
			
			if (sections==null || 
				!(sections instanceof String) )
			{
				Log.println("CreateCustomTest() no param 'sections'.");
				return null;
			}
			String strSections=(String)sections;

			Object nameTest=params.get("testName");
			if (nameTest==null || 
				!(nameTest instanceof String) )
			{
				Log.println("CreateCustomTest() no param 'testName'.");
				return null;
			}

			// Flags index into the list from the most recent 3019 build; the list is cleared right
			// after, so each selection must follow its own build.
			Vector vTestItems = parseSections(strSections);
			m_vSelectableItems.removeAllElements();
			if ( vTestItems.size() == 0 ) 
			{
				return m_Tracking.sendAlert ("SECTION_DONOT_CHECKED");
			}
			else
			{
				CustomTestItem obj = new CustomTestItem();
				obj.items = vTestItems;
				obj.nameTest=(String)nameTest;
				// An empty name advances the counter before use, e.g. counter 3 gives "Untitled
				// Custom Test 4".
				if ( obj.nameTest.length()==0 )
				{
					m_customTestNum++;
					obj.nameTest = m_defaultTestName + m_customTestNum ;
				}
				else{
					// '|' is replaced with a space, e.g. "A|B" becomes "A B".
					if ( obj.nameTest.indexOf('|')!=-1 )
					{
						obj.nameTest=obj.nameTest.replace('|',' ');
					}
					// Keeping the proposed name advances the counter so the next proposal differs.
					if (obj.nameTest.equalsIgnoreCase(currentTestName))
					{
						m_customTestNum++;
					}
				} 
		
		    	GID testID=null;
		    	if (m_CustomTests!=null)
		    	{
		    		// IDs are negative numbers derived from the table size: an empty table gives
		    		// "-2", the next test "-3".
		    		testID=new GID(Integer.toString(-2-m_CustomTests.size()));
		    		m_CustomTests.put(testID,obj);
		    	}
		    	m_Tracking.set ("CustomTests", new CustomTestsWrapper(m_CustomTests));
		  
		    	params.put (MessagesID.PRM_TEST_ID, testID);
		    	params.put (MessagesID.PRM_TEST_NAME, obj.nameTest);
		    	// The new tree item is made active.
		    	params.put(MessagesID.PRM_MAKE_ACTIVE, new Boolean(true));
		    	params.put(MessagesID.PRM_TEST_TYPE, "custom");
		    	
				m_Tracking.sendMessage(2033, params);
				
				currentTestID=testID;
				currentTestName=obj.nameTest;
				
				
				return m_Tracking.sendAlert ("CUSTOM_TEST_CREATED",currentTestName);
			}
		}
		else if (msgID == 3100)
		{
	    	params.put(MessagesID.PRM_TEST_TYPE, "custom");
	    	params.put(MessagesID.PRM_TEST_ENTRY, new Integer(3));
	    	params.put(MessagesID.PRM_TEST_ID, currentTestID);
	    	params.put(MessagesID.PRM_TEST_CONTENT_ID, currentTestID);
	    	params.put(MessagesID.PRM_TEST_NAME, currentTestName);
	    	params.put(MessagesID.PRM_TEST_PARENT, "Custom tests");
	    	params.put(MessagesID.PRM_TEST_LOCATION,"tests");
	    	return m_Tracking.sendMessage(3011, params);
		}
		return null;
	}

	//=====================================================================================================
	//
	private String vstrName=null;
	private String vstrLevel=null;
	private String vstrType=null;
	private String vstrState=null;
	/**
	 * Returns four JavaScript declarations such as "var ItemName = new Array("A","B"); var
	 * ItemLevel = new Array(0,1); ..."; with no selectable items each becomes "new Array(); ", and
	 * a null content root gives "".
	 */
	private String buildAllList()
	{
		vstrName = "var ItemName = new Array(";
		vstrLevel = "var ItemLevel = new Array(";
		vstrType = "var ItemType = new Array(";
		vstrState = "var ItemState = new Array(";

		m_vSelectableItems.removeAllElements();
		m_FullContent = m_Tracking.getFullContent();
		if ( m_FullContent != null)
		{
			// Only the root's children are walked; the root itself is not emitted.
			for ( Enumeration e = m_FullContent.elements(); 
				  e.hasMoreElements(); )
			{
				Object obj = e.nextElement();
				LevelData levelData = lookLevel((ContentItem)obj);
				if ( levelData != null )
				{
					vstrName+=levelData.name;
					vstrLevel+=levelData.level;
					vstrType+=levelData.type;
					vstrState+=levelData.state;
				}
			}
        	StringBuffer out=new StringBuffer(vstrName);
			// Each fragment ends with a comma, so the last one is trimmed before closing the
			// array.
			if ((out.charAt(out.length()-1)) == ',') out.setLength(out.length()-1);
			out.append("); ");
			
        	out.append(vstrLevel);
			if ((out.charAt(out.length()-1)) == ',') out.setLength(out.length()-1);
			out.append("); ");
			
        	out.append(vstrType);
			if ((out.charAt(out.length()-1)) == ',') out.setLength(out.length()-1);
			out.append("); ");
			
        	out.append(vstrState);
			if ((out.charAt(out.length()-1)) == ',') out.setLength(out.length()-1);
			out.append("); ");
			
			return out.toString();
		}
		else
		{
			Log.println("m_FullContent == null !!!");
		}
		return "";
	}

	//---------------------------------------------------------------------------
	protected LevelData lookLevel(ContentItem current)
	{
		LevelData levelData = null;
		// item lies deeper than the needed level - skip it
		if (current.getLevel() > m_Level)
			return null;

		// if we had reached "need level" - 
		// return item ( selectable concept )
		if (current.getLevel() == m_Level)
		{
			// Only items whose tracking data is a KnContentItem linking to a map become type 2
			// leaves, each adding a final SelectableItem with that item's content ID.
			Object mapData = m_Tracking.getItemData (current.getContentID());
			if (mapData != null &&
				mapData instanceof KnContentItem)
			{
				KnContentItem kn = (KnContentItem)mapData;
				if ( kn.isLinkToKMap() )
				{
					levelData = new LevelData();
					StringBuffer strNameItem = new StringBuffer(current.getName());
					// Each double quote becomes "&quot" (no semicolon), keeping the JavaScript
					// string literal intact.
					for( int i=0; i < strNameItem.length(); i++)
					{
						if((strNameItem.charAt(i)) == '"')
						{
							char[] tmp = new char [strNameItem.length()-i-1];
							strNameItem.getChars(i+1,strNameItem.length(), tmp, 0);
							strNameItem.setLength(i);
							strNameItem.append("&quot");
							strNameItem.append(tmp,0,tmp.length);
						}
					}
					levelData.name="\""+strNameItem.toString()+"\",";
					// The level is emitted one lower, e.g. m_Level 3 gives 2.
					levelData.level=""+(m_Level-1)+",";
					levelData.type="2,";
					levelData.state="0,";

					m_vSelectableItems.addElement(new SelectableItem(true, kn.getContentID()));

					return levelData;
				}
			}
			return null;
		}
		// in other case - throw down to next level
		boolean bSelectable = false;
		// The branch placeholder is added before recursing so it precedes its descendants in the
		// list, matching the order their entries are concatenated.
		SelectableItem item = new SelectableItem(false, null);
		m_vSelectableItems.addElement(item);

		levelData = new LevelData();
		StringBuffer strNameItem = new StringBuffer(current.getName());
		for ( int i=0; i < strNameItem.length(); i++)
		{
			if((strNameItem.charAt(i)) == '"')
			{
				char[] tmp = new char [strNameItem.length()-i-1];
				strNameItem.getChars(i+1,strNameItem.length(), tmp, 0);
				strNameItem.setLength(i);
				strNameItem.append("&quot");
				strNameItem.append(tmp, 0,tmp.length);
			}
		}
		levelData.name="\""+strNameItem.toString()+"\",";
		levelData.level=""+(current.getLevel()-1)+",";
		levelData.type="1,";
		levelData.state="0,";
		
		
		for ( Enumeration e = current.elements(); 
			  e.hasMoreElements(); )
		{
			LevelData tmpData = lookLevel((ContentItem)e.nextElement());
			if (tmpData != null)
			{
				bSelectable = true;
				levelData.name+=tmpData.name;
				levelData.level+=tmpData.level;
				levelData.type+=tmpData.type;
				levelData.state+=tmpData.state;
			}
		}
		
		// A branch with no selectable descendant is dropped with its placeholder, keeping the list
		// aligned with the emitted entries.
		if ( bSelectable )
		{
			return levelData;
		}
		else
		{
			m_vSelectableItems.removeElement(item);
			return null;
		}
	}

	//---------------------------------------------------------------------------
	private Vector parseSections(String _strSection)
	{
		// Each token's position indexes m_vSelectableItems; e.g. "0,1,1" over [branch, leaf A,
		// leaf B] gives [A, B] IDs, a 1 on a branch adds nothing, and non-numeric tokens are
		// logged but still advance the position.
		Vector vReturn = new Vector();
		int iPos = 0;
		StringTokenizer stok = new StringTokenizer(_strSection, ",");

		while (stok.hasMoreTokens())
		{
			try
			{
				String tmpStrPos = stok.nextToken();
				int tmpPos = Integer.parseInt(tmpStrPos);
				if (tmpPos == 1)
				{
					SelectableItem item = (SelectableItem)m_vSelectableItems.elementAt(iPos);
					if ( item.bFinal )
						vReturn.addElement(item.id);
				}
			}
			catch (NumberFormatException nfe)
			{
				System.out.println(nfe.getMessage());
			}

			iPos++;
		}
		return vReturn;
	}

	//---------------------------------------------------------------------------
	protected Tracking m_Tracking = null;
	protected Hashtable m_CustomTests = null;
	/**
	 * Counter appended to the default name prefix.
	 */
	protected int m_customTestNum = 0;
	protected String m_defaultTestName = "Untitled Custom Test ";
	//
	protected ContentItem m_FullContent = null;
	protected int m_Level = 0;
	protected Vector m_vSelectableItems = null;
	//
	protected GID currentTestID=null;
	protected String currentTestName=null;

	//---------------------------------------------------------------------------
	class SelectableItem
	{
    private SelectableItem(){}

		public SelectableItem(boolean _bFinal, GID _id)
		{
			bFinal = _bFinal;
			id = _id;
		}

		/**
		 * True for selectable leaves; branch placeholders have false and a null id.
		 */
		boolean bFinal;
		GID id;
	}

	/**
	 * Each field holds comma-terminated fragments of one JavaScript array for a whole subtree,
	 * kept in the same order across all four.
	 */
	class LevelData
	{
		String name;
		String level;
		String type;
		String state;
	}
}
