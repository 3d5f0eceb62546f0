/*
 * Finds the reports folder in the content tree and keeps its report lists in step with incoming
 * messages. initialize locates the folder by name for structures at or below version 1.01.00,
 * giving two of its sub-folders content IDs, and by ID for newer ones. ReportClose receives a
 * table of report lists keyed by folder content ID, empties each matching folder, drops its old
 * items from the gid table and rebuilds them through addNewContentItems. ShowReport loads the
 * first child of the reports folder. Both handlers rely on m_contentRoot and m_reportFolder, which
 * are set in initialize.
 */
package com.quanerio.edugen.server.content;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.ReportTreeItem;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.DataRecCard;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * This class is for 'Report' branch
 */

public class ReportController extends Component
{
  
	iContent    m_content = null;
	/**
	 * Set by initialize; ShowReport loads its first child.
	 */
	ContentItem m_reportFolder=null;
    ContentItem m_contentRoot=null;
    /**
     * These four are assigned only on the newer-structure path of initialize and stay null for
     * older structures.
     */
    ContentItem m_practiceTestsReportsFolder=null;
    ContentItem m_timedTestsReportsFolder=null;
    ContentItem m_practiceObjectiveTestsReportsFolder=null;
    ContentItem m_timedAdaptiveTestsReportsFolder=null;
	
	public ReportController() {
	}

	public ReportController(iContent content) {
		m_content = content;
	}

	public void setContent(iContent content) {
		m_content = content;
	}
	public void connectToSession(iSession session) 
	{
		super.connectToSession(session);
		
		// One handler instance serves all four message IDs and tells them apart by msgId once the
		// folders are rebuilt.
		ReportClose repClose = new ReportClose();
		session.subscribeToMessage(9002, repClose);
		session.subscribeToMessage(9042, repClose);
		session.subscribeToMessage(2040, repClose);       
		session.subscribeToMessage(9053, repClose);
		
		session.subscribeToMessage(6001, new ShowReport());
	}
	public void initialize() 
	{
		Object obj = m_content.getTreeRoot("content");
		if (obj != null && obj instanceof ContentItem) 
		{
            m_contentRoot = (ContentItem) obj;
            String structVersion = null;
            if (m_content instanceof Component){
                structVersion = ((Component)m_content).getDataVersion();
            }
            
            // A null version, for example when the content object is not a Component, falls
            // through to the ID-based lookup.
            if((structVersion != null) &&
                DataRecCard.less_equal(DataRecCard.getVersionFieldsFrom(structVersion), DataRecCard.getVersionFieldsFrom("1.01.00")))
            {
                //pre 01 structure
                m_reportFolder = m_content.findItemByName("Reports",m_contentRoot);
                if (m_reportFolder != null) {
                    ContentItem item = m_content.findItemByName("Practice Test Reports",m_reportFolder);
                    if(item != null)
                    {
                       item.setContentID("r_tst_prct");
                    }
                    item = m_content.findItemByName("Timed Test Reports",m_reportFolder);
                    if(item != null)
                    {
                      item.setContentID("r_tst_time");
                    }
                }
            }
            else
            {
                //new structure, ID filled in
                m_reportFolder = m_content.findItemByID(m_contentRoot, "reports");
                if(m_reportFolder != null)
                {
                   m_practiceTestsReportsFolder = m_content.findItemByID(m_reportFolder,"r_tst_prct" );
                   m_timedTestsReportsFolder = m_content.findItemByID(m_reportFolder,"r_tst_time" );
                   m_practiceObjectiveTestsReportsFolder = m_content.findItemByID(m_reportFolder,"r_objective_prct" );
                   m_timedAdaptiveTestsReportsFolder = m_content.findItemByID(m_reportFolder,"r_adaptive_time" );
                }
            }
		} else {
			Log.println("ERROR! ReportController.initialize(): content root = "+obj);
		}
	}
    
    void addNewContentItems( ContentItem parent, Vector reports )
	{
		String param = null;
		ContentItem newItem=null;
		ReportTreeItem repItem=null;
        Object itemID=null;
        Object itemName=null;
        String str;
        
	    Hashtable gidTable = m_content.getGidTable();
	    byte icnId = 0;

        // The icon id comes from the course parameter report_icn, default "0"; Byte.parseByte
        // throws NumberFormatException for a non-numeric value or one outside -128..127.
        param = m_session.getCourse().getDataManager().getParameter("content","report_icn", "0");
        if(param !=null)
                icnId = Byte.parseByte(param);

	      // Each ReportTreeItem becomes a command item with message 9005; its content ID is the
	      // report ID with the prefix rep_ (ID "t1" gives "rep_t1"), and that same key is put in
	      // the gid table so ReportClose can remove it on the next rebuild.
	      for(int i=0; i<reports.size();i++)
	      {
		  	repItem = (ReportTreeItem)reports.elementAt(i);
			
			itemID = repItem.getID();
			itemName = repItem.getName();
        	newItem = new ContentItem(parent);
			newItem.setName((String)itemName);
			newItem.setFileID((String)itemID);
	        newItem.setIcnId(icnId);
			newItem.setItemID( (String)itemID );
            str="rep_"+(String)itemID;
			newItem.setContentID( str ); 
			newItem.setMessageID(9005);
			newItem.setNavigationType("cmd");
			parent.addElement(newItem);
			gidTable.put(str, newItem);
        }
        // The client is told about the new structure only once the course has started.
        if (m_session.getCourse().m_started)
        {
		    m_content.createUpdateStructMessage(parent);
        }
	}
    
    
	class ReportClose implements iMessageHandler
	{
		public Object processMessage(int msgId,Hashtable param)
		{
			// Maps folder content IDs to Vectors of ReportTreeItem; without this table the message
			// changes nothing.
			Hashtable repsTable = (Hashtable)param.get(MessagesID.PRM_REPORTS_HASHTABLE);
            if( repsTable == null)
              return null;
            
			String key = null;
			Enumeration enum0 = repsTable.keys();
			ContentItem parent = null;
			ContentItem currItem= null;
			Hashtable gidTable = m_content.getGidTable();
			
			while( enum0.hasMoreElements() )
			{
                key = (String)enum0.nextElement();                
                parent = m_content.findItemByID(m_contentRoot,key);

				// Keys with no matching item under the content root are skipped.
				if( parent ==null ) continue;
                
                //remove old report items from tree
				for(int i=0; i < parent.size(); i++)
				{
                	// Old items leave the gid table before removeAllElements, so no stale rep_
                	// keys stay behind.
                	currItem = (ContentItem)parent.elementAt(i);
					gidTable.remove( currItem.getContentID() );
				}
				parent.removeAllElements();
                
                //add items to structure
				addNewContentItems(parent,(Vector)repsTable.get(key));
			}
            
            // Message 2040 and message 9053 only rebuild the folders; for 9002 and 9042 a started
            // course also gets message 6009 with frameset set to top, and its result is returned.
            if( msgId == 2040)
              return null;
            if (msgId != 9053)
			{
				if (m_session.getCourse().m_started)
				{
					param.put("frameset","top");
					return sendMessage(6009,param);	
				}
			}
			return null;
		}
	}

	class ShowReport implements iMessageHandler
	{
		public Object processMessage(int msgId,Hashtable param0)
		{
			// The request is loaded into the content tree with update set to true.
			ContentItem citem = (ContentItem)m_reportFolder.elementAt(0);
			param0.put("treeid","content");
			param0.put("update","true");
			return m_content.loadItem(citem, param0);
		}
	}
     
}
