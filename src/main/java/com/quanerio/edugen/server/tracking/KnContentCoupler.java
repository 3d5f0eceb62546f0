/*
 * Keeps per-learner progress for a tree of content items read from a binary stream, and moves
 * knowledge-map updates and done states through that tree. In init, three stored values are read
 * from the tracking interface: a Hashtable of per-item KnData, a Hashtable of per-test TestData
 * and a Vector of read pages. Each is wrapped so that m_Tracking.set can write it back. Items
 * deeper than the tracking's done level pass their changes up to the ancestor at that level. A
 * state change there is also applied to earlier quiz-free siblings and queued in
 * HandleMovingItems.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.PageReadInfo;
import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.common.iToAllItem;
import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.util.FloatArray;
import com.quanerio.util.IntArray;
import com.quanerio.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The item tree is exposed through getStaticData and setStaticData, apart from the per-learner
 * wrappers that init fills, so one tree can be handed to another coupler.
 */
public class KnContentCoupler implements ReadyStateID, iSubcomponent
{
    /**
     * Keys used with m_Tracking.get and set for the KnData table, the TestData table and the
     * read-page list.
     */
    private final String NAME_PARAMETER = "ContentCoupler";
    private final String NAME_TEST_PARAMETER = "TestItems";
    private final String NAME_HAVEREAD_PARAMETER = "PagesRead";
    private final String NAME_ISREVPALN_PARAMETER = "IsRevPlan";
    
    protected iTracking m_Tracking = null;    
    
    /**
     * Per-item KnData keyed by content GID, created by init and filled by restoreData during a
     * stream load or by loadDinamicData when the table is empty.
     */
    protected CCouplerDataWrapper m_VarData = null;
    /**
     * Per-test TestData keyed by the test item's content GID, filled in the same way as m_VarData.
     */
    protected TestItemsWrapper m_TestVarData = null;
    
	/**
	 * When false, fillPagesReadInfo and CountPages leave both RP counters at zero.
	 */
	protected boolean m_IsRevPlan = false;
    
    /**
     * Passed to updateKnowFromItem when a done-level item receives knowledge deltas.
     */
    protected boolean m_bIntegration = false;
    /**
     * Read pages in the order of their first reading; addHaveReadPage appends to it and stores it
     * at once.
     */
    protected PagesReadWrapper m_PagesReadData = null;
        
    /**
     * One object reused by every fillPagesReadInfo call, so each call overwrites the counters a
     * caller may still hold.
     */
    protected PageReadInfo m_PRInfo = null;
    
    /**
     * Starts with an empty root so m_Tree is non-null before loadData reads into it; setStaticData
     * may later swap in a loaded tree.
     */
    public KnContentCoupler()
    {
        m_Tree = new KnContentItem();
        m_Tree.setNavParam();
    }
    
    /**
     * Must run before loading, since loadDataItem, restoreData and flush use the wrappers made
     * here. A null stored value, as on a first session, gets a fresh empty container. A value of
     * the wrong type is only logged, which leaves that wrapper null.
     */
    public void init(iTracking iTr)
    {
        m_Tracking = iTr;
        
        Object objData = m_Tracking.get(NAME_PARAMETER);
        if (objData == null)
        {
            Hashtable vData = new Hashtable();
            m_VarData = new CCouplerDataWrapper(vData);
        }
        else
        {
            if (objData instanceof Hashtable)
                m_VarData = new CCouplerDataWrapper((Hashtable)objData);
            else
                Log.println("Saved invalid type data for " + 
                    "ContentCoupler");
        }
        
        objData = m_Tracking.get(NAME_TEST_PARAMETER);
        if (objData == null)
        {
            Hashtable vData = new Hashtable();                
            m_TestVarData = new TestItemsWrapper(vData);
        }
        else
        {
            if (objData instanceof Hashtable)
                m_TestVarData = new TestItemsWrapper((Hashtable)objData);
            else
                Log.println("Saved invalid type data for " + 
                    "ContentCoupler");
        }            
        
        objData = m_Tracking.get(NAME_HAVEREAD_PARAMETER);
        if (objData == null)
        {
            Vector vData = new Vector();
            m_PagesReadData = new PagesReadWrapper(vData);
        }
        else
        {
            if (objData instanceof Vector)
                m_PagesReadData = new PagesReadWrapper((Vector)objData);
            else
                Log.println("Saved invalid type data for " + 
                    "ContentCoupler");
        }            
    }
    
    public void setIntergation(boolean bItegration)
    {
        m_bIntegration = bItegration;
    }
    
    /**
     * Chooses how loadDataItem keys each item: when true, a UTF string read from the stream and
     * lowercased; otherwise the item's numeric ID as text.
     */
    protected boolean m_bNewVersion = false;
    public void setNewVersionType(boolean Version)
    {
        m_bNewVersion = Version;
    }
    
    protected KnContentItem m_Tree = null;
    /**
     * A tree passed in here has no stream read for it, so loadDinamicData builds its KnData and
     * TestData entries, but only when no saved data was found.
     */
    public void setStaticData(Object objData)
    {
        if (objData != null && objData instanceof KnContentItem)
        {
            m_Tree = (KnContentItem)objData;

            loadDinamicData();
        }
    }
    
    public Object getStaticData()
    {
        return (Object)m_Tree;
    }
    
    public String getNameForStaticManager()
    {
        return "TrStaticCCouplerData";
    }
    
    public String getXMLFileParameter()
    {
        return "contentfile";
    }
        
    public String getDefaultNameXMLFile()
    {
        return "media/tracking/ccoupler.xml";
    }
        
    /**
     * Parses the XML form through KnContentLoader; exceptions from its construction or start are
     * printed and not rethrown.
     */
    public void load(InputStream iStream)
    {
		try
		{
			KnContentLoader knLoader = new KnContentLoader(this, m_Tracking, iStream);
			knLoader.start();
		}
		catch (Exception ex)
		{
        	System.out.println("ContentCoupler: " + ex);
			ex.printStackTrace(System.err);
		}
    } 
    
    public String getBINFileParameter()
    {
    	return "contentbinfile";
    }
    
    /**
     * The root record must start with type 0, a content item. The whole tree is then read
     * recursively into the existing m_Tree, and flush stores whichever tables report a change.
     */
    public void loadData(DataInputStream iStream)
    {
        try
        {
            int typeItem = iStream.readInt();
            if (typeItem == 0)
            {
                loadDataItem(m_Tree, iStream);
            }
            else
            {
                System.out.println("KnContentCoupler: invalid type item in loadData");
            }
            
            flush();
            
        }
        catch (Exception ex)
        {
        	System.out.println("KnContentCoupler: " + ex);
			ex.printStackTrace(System.err);
        }
    }
    
    /**
     * Record layout: a UTF ID in the new version only, a cell count, that many int index and float
     * weight pairs, the needed quiz count, the answer count and a child count. Each child follows,
     * prefixed by its type int. An exception is printed, and reading of this item stops there.
     */
    public void loadDataItem(KnContentItem cItem, DataInputStream iStream)
    {
        try
        {            
            if (m_bNewVersion)
            {
                String strX = iStream.readUTF();
                // Registers the item with the tracking, which returns the GID used as the key in
                // every table.
                GID cID = m_Tracking.setItemData(strX.toLowerCase(), cItem);
                cItem.setContentID(cID);
            }
            else
            {
                GID cID = m_Tracking.setItemData(Long.toString(cItem.getID()), cItem);
                cItem.setContentID(cID);
            }
            
            // Must follow setContentID, so that the KnData entry exists before setNumAnswers below
            // writes to it. An entry already restored by init is kept as it is.
            restoreData(cItem.getContentID());
            
            int numCell = iStream.readInt();
            
            IntArray vCellIndex = new IntArray();
            FloatArray vCellWeight = new FloatArray();
            for (int i = 0; i < numCell; ++i)
            {
                int cellIndex = iStream.readInt();
                vCellIndex.addElement(cellIndex);
                
                float cellWeight = iStream.readFloat();
                vCellWeight.addElement(cellWeight);
            }
            vCellIndex.adjust();
            vCellWeight.adjust();
            
            // Both arrays are filled in one loop, so entry i of the index array and entry i of the
            // weight array describe the same cell.
            cItem.setCellIndex(numCell, vCellIndex);
            cItem.setCellWeight(vCellWeight);
            
            int needNumQuizs = iStream.readInt();
            cItem.setNeedNumQuizs(needNumQuizs);
            int numAnswers = iStream.readInt();
            m_VarData.setNumAnswers(cItem.getContentID(), numAnswers);
            
            int childCount = iStream.readInt();
            for (int i = 0; i < childCount; ++i)
            {
                // Type 0 recurses into a new content item; type 1 lets a KnTestItem read its own
                // record and then gets its TestData entry.
                int typeItem = iStream.readInt();
                if (typeItem == 0)
                {
                    KnContentItem knItem = new KnContentItem();
                    knItem.setParentWithNav(cItem);
                    
                    loadDataItem(knItem, iStream);
                }
                else if (typeItem == 1)
                {
                    KnTestItem testItem = new KnTestItem();
                    testItem.setParentWithNav(cItem);
                    
                    testItem.loadDataItem(iStream, m_Tracking, m_bNewVersion);
                    restoreTestData(testItem.getContentID());
                }
                else
                {
                    System.out.println("KnContentCoupler: unknown type item in loadData");
                }
            }
        }
        catch (Exception ex)
        {
        	System.out.println("KnContentCoupler: " + ex);
			ex.printStackTrace(System.err);
        }        
    }
    
    /**
     * The empty-table check means saved progress loaded by init is not overwritten.
     */
    public void loadDinamicData()
    {
        if (m_Tree != null && m_VarData.getCount() == 0)
        {
            m_Tree.applyToAllItem(new CreateDinamicData());
        }
    }
    
    /**
     * Adds a fresh KnData only for IDs not yet present, so a restored state survives loading the
     * tree again.
     */
    public void restoreData(GID cID)
    {
        if (!m_VarData.exist(cID))
            m_VarData.add(cID, new KnData());
    }
    
    public void restoreTestData(GID cID)
    {
        if (!m_TestVarData.exist(cID))
            m_TestVarData.add(cID, new TestData());
    }
    
    /**
     * Writes each table back only when its wrapper reports a change, as set by setDone. The
     * read-page list is stored separately, by addHaveReadPage.
     */
    public void flush()
    {
        if (m_VarData.getIsChanged())
            m_Tracking.set(NAME_PARAMETER, m_VarData);
        
        if (m_TestVarData.getIsChanged())
            m_Tracking.set(NAME_TEST_PARAMETER, m_TestVarData);
    }
    
    /**
     * Visitor for applyToAllItem. It adds a fresh entry for each content item and test item that
     * has a content ID, and always returns 0.
     */
    private class CreateDinamicData implements iToAllItem
    {
        public int toAllItem(Object object)
        {
            if (object instanceof KnContentItem)
            {
                KnContentItem knItem = (KnContentItem)object;
                GID cID = knItem.getContentID();
                if (cID != null)
                    m_VarData.add(knItem.getContentID(), new KnData());
            }
            
            if (object instanceof KnTestItem)
            {
                KnTestItem testItem = (KnTestItem)object;
                GID cID = testItem.getContentID();
                if (cID != null)
                    m_TestVarData.add(testItem.getContentID(), new TestData());
            }
            
            return 0;
        }
    }
    
    public KnContentItem getTree()
    {
        return m_Tree;
    }
    
    /**
     * Collects items whose done state changed. prepareMovingItems must have created it before
     * updateLd, setDoneFromPage, changeState or handleMovingItems reach it.
     */
    protected HandleMovingItems m_MovingItems = null;
    /**
     * Creates the handler on first use and clears it on later calls, so each round of changes
     * starts from an empty queue.
     */
    public void prepareMovingItems()
    {
        if (m_MovingItems == null)
            m_MovingItems = new HandleMovingItems(this);
        else
            m_MovingItems.clear();
    }
        
    /**
     * Both getters return null until prepareMovingItems has run.
     */
    public Hashtable getMovingItems()
    {
        return m_MovingItems == null ? null : m_MovingItems.getMovedItems();
    }
    
    public Hashtable getMovingTestsToBeDone()
    {
        return m_MovingItems == null ? null : m_MovingItems.getMovedTestsToBeDone();
    }
    
    public void handleMovingItems()
    {
        m_MovingItems.handle();
    }
    
    /**
     * Records a page only on its first read: the KnData flag blocks duplicates in the list. IDs
     * with no KnData entry are ignored.
     */
    public void addHaveReadPage(GID cID)
    {        
        KnData knData = m_VarData.get(cID);
        if (knData != null && knData instanceof KnData)
        {
            if (!knData.getHaveRead())
            {
                knData.setHaveRead(true);
                if (m_PagesReadData != null)
                {
                    m_PagesReadData.add(cID);
                    m_Tracking.set(NAME_HAVEREAD_PARAMETER, m_PagesReadData);    
                }
            }
        }
    }
        
    /**
     * Applies a change to knowledge-map cell idLKM to the item with numeric id. Example: an item
     * below the done level links idLKM with weight 0.5. Then pos 2 and neg 1 add 1.0 and 0.5 to
     * its own values, and the same deltas go up through its parent.
     */
    public void updateLkm(long id, int idLKM, float pos, float neg)
    {
        KnContentItem knItem = (KnContentItem)m_Tree.getItem(id);
        float cellWeight = 0.0f;
        
        if (knItem.getLevel() > m_Tracking.getLevelDone())
        {
            for (int i = 0; i < knItem.getNumCell(); ++i)
            {
                if (knItem.getCellIndex(i) == idLKM)
                {
                    cellWeight = knItem.getCellWeight(i);
                    float knowD = pos * cellWeight;
                    float doneD = neg * cellWeight;
            
                    m_VarData.updateKnow(knItem.getContentID(), knowD, doneD);
                    // Only the first cell with this index is applied to the item itself.
                    break;
                }
            }
            // When no cell matched idLKM, cellWeight stays 0 and the parent receives no delta.
            updateLd((KnContentItem)knItem.getParent(), pos * cellWeight, neg * cellWeight);
        }
        else
        {
            // an item at or above the done level takes the weight of its own link to the cell
            for (int i = 0; i < knItem.getNumCell(); ++i)
            {
                if (knItem.getCellIndex(i) == idLKM)
                    cellWeight = knItem.getCellWeight(i);
            }
            updateLd(knItem, pos * cellWeight, neg * cellWeight);
        }
    }
    
    /**
     * Adds the deltas to each item below the done level while walking up the parents. At the
     * done-level ancestor, updateKnowFromItem returns a status that decides whether the state
     * flips.
     */
    public void updateLd(KnContentItem knItem, float knowD, float doneD)
    {
        if (knItem.getLevel() > m_Tracking.getLevelDone())
        {            
            m_VarData.updateKnow(knItem.getContentID(), knowD, doneD);
            
            updateLd((KnContentItem)knItem.getParent(), knowD, doneD);
        }
        else
        {
            int rStatus = m_VarData.updateKnowFromItem(knItem.getContentID(), knowD, doneD, m_bIntegration);
            // Status 1 is treated as done and -1 as not done; any other value changes no siblings
            // and queues nothing.
            if (rStatus == 1 || rStatus == -1)
            {
                checkUp(knItem, rStatus == 1);
                m_MovingItems.add(knItem, rStatus == 1);
            }
        }
    }
    
    /**
     * The same upward walk without deltas. Only the done-level ancestor's flag is compared, and
     * nothing happens if it already equals bDone.
     */
    public void updateLd(KnContentItem knItem, boolean bDone)
    {
        if (knItem.getLevel() > m_Tracking.getLevelDone())
        {
            updateLd((KnContentItem)knItem.getParent(), bDone);
        }
        else
        {
            GID cID = knItem.getContentID();        
            KnData knData = m_VarData.get(cID);
            if (bDone != knData.m_isDone)
            {
                setDone(cID, bDone);
            
                checkUp(knItem, bDone); 
                m_MovingItems.add(knItem, bDone);
        	}
        }
    }
    
    /**
     * Marks the page and each ancestor below the done level as done. The done-level section is
     * marked only if it is not done yet, all its content children are done and it has no test
     * child. Unlike updateLd, no siblings are marked here.
     */
    public void setDoneFromPage(KnContentItem cItem)
    {
        if (cItem.getLevel() > m_Tracking.getLevelDone())
        {            
            setDone(cItem.getContentID(), true);
            setDoneFromPage((KnContentItem)cItem.getParent());
        }
        else
        {
            GID cID = cItem.getContentID();
            KnData knData = m_VarData.get(cID);
            if (knData.m_isDone)
                return;
                
            for (int i = 0; i < cItem.size(); i++) 
            {
                Object iObj = cItem.elementAt(i);
                if (iObj instanceof KnContentItem)
                {
                    ContentCouplerItem knItem = (KnContentItem)iObj;
                    KnData knChlidData = m_VarData.get(knItem.getContentID());
                    if (!knChlidData.m_isDone)
                        return;
                }
                else if (iObj instanceof KnTestItem)
                    return;
             } 
             setDone(cID, true);
             
             m_MovingItems.add(cItem, true);
        }
    }
    
    /**
     * A GID that resolves to something other than a KnContentItem throws a ClassCastException,
     * which is caught, so the call then does nothing. A deeper item forwards to its done-level
     * ancestor.
     */
    public void changeState(GID cID, boolean bDone)
    {
        try
        {
            KnContentItem knItem = (KnContentItem)m_Tracking.getItemData(cID);
            if (knItem != null)
            {
                if (knItem.getLevel() > m_Tracking.getLevelDone())
                {
                    updateLd((KnContentItem)knItem.getParent(), bDone);
                }
                else
                {
                    KnData knData = m_VarData.get(cID);
                    if (bDone != knData.m_isDone)
                    {
                        setDone(cID, bDone);
                    
                        checkUp(knItem, bDone);
                        m_MovingItems.add(knItem, bDone);
        			}
                }
            }
        }
        catch (ClassCastException ex)
        {   
        }
    }
    
    // marks preceding sibling sections without quizzes with the same state
    protected void checkUp(TreeItem tItem, boolean bDone)
    {
        // Walks back from tItem's position and stops at the first sibling that needs quizzes or is
        // not a content item. Example: with siblings A(0), B(2), C(0), D(0), tItem, only D and C
        // are marked. Marked siblings are not queued in m_MovingItems.
        TreeItem iParent = tItem.getParent();
        int idx = iParent.indexOf(tItem);
        for (int i = idx - 1; i >= 0; --i)
        {
            Object iObj = iParent.elementAt(i);
            if (iObj instanceof KnContentItem)
            {
                KnContentItem ccItem = (KnContentItem)iObj;
                if (ccItem.getNeedNumQuizs() == 0)
                {
                    setDone(ccItem.getContentID(), bDone);
                }
                else
                    break;
            }
            else
                break;
        }
    }
    
    /**
     * Returns the list as ordered by the tracking's sort.
     */
    public Vector getHaveReadPages()
    {
        Vector vData = m_PagesReadData.m_data;
        vData = m_Tracking.sort(vData);
        return vData;
    }
        
    public void setStateRevPlan(boolean bPlan)
    {
        m_IsRevPlan = bPlan;
    }
    
    public boolean getStateRevPlan()
    {
        return m_IsRevPlan;
    }
    
    /**
     * The FC counters are totals: pages read, and every item flagged as a page. The RP counters
     * include only active-linked items and stay 0 without a revision plan. Read IDs that do not
     * resolve to a KnContentItem are left out of RP.
     */
    public PageReadInfo fillPagesReadInfo()
    {
        if (m_PRInfo == null)
            m_PRInfo = new PageReadInfo();
                
        Vector vData = m_PagesReadData.m_data;        
        m_PRInfo.m_PagesReadFC = vData.size();    
        m_PRInfo.m_PagesReadRP = 0;
        Enumeration e = vData.elements();
        while (e.hasMoreElements())
        {
            Object iObj = e.nextElement();
            try
            {
                KnContentItem knItem = (KnContentItem)m_Tracking.getItemData(iObj);
                if (knItem != null && m_IsRevPlan && 
                    m_VarData.getActiveLink(iObj))
                    
                    m_PRInfo.m_PagesReadRP++;
            }
            catch (ClassCastException ex)
            {
            }
        }        

        // Reset before the walk because CountPages only increments them.
        m_PRInfo.m_AllPagesFC = 0;
        m_PRInfo.m_AllPagesRP = 0;
        
        m_Tree.applyToAllItem(new CountPages());        
        
        return m_PRInfo;
    }
    
    protected void clearActiveLinks()
    {
        m_VarData.clearActiveLinks();
        m_Tracking.set(NAME_PARAMETER, m_VarData);
    }
        
    /**
     * Replaces the whole active set: all links are cleared and the table stored, then each
     * enumerated ID is marked active.
     */
    public void setActiveLink(Enumeration e)
    {
        clearActiveLinks();
        
        while (e.hasMoreElements())
        {
            Object iObj = e.nextElement();
            m_VarData.setActiveLink(iObj, true);
        }
    }
    
    public boolean getActiveLink(Object iObj)
    {
        return m_VarData.getActiveLink(iObj);
    }   
        
    /**
     * A leaf is active when its own ID has an active link. A parent is active when any
     * content-item descendant leaf is, and test children are ignored, so a section holding only
     * tests is inactive.
     */
    public boolean isActive(KnContentItem knItem)
    {
        if (knItem.size() == 0)
        {
            boolean bActive = m_VarData.getActiveLink(knItem.getContentID()); 
            return bActive;
        }
        else
        {
            for (int i = 0; i < knItem.size(); ++i)
            {
                Object iObj = knItem.elementAt(i);
                if (iObj instanceof KnContentItem)
                {
                    KnContentItem knIt = (KnContentItem)iObj;
                    if (isActive(knIt))
                        return true;
                }
            }
        }
        
        return false;
    }
    
    public void setNumAnswers(Object id, int numAnswers)
    {
        m_VarData.setNumAnswers(id, numAnswers);
    }
    
    
    public KnData getKnData(GID cID)
    {
        return m_VarData.get(cID);
    }
    
    /**
     * Expects a KnData entry to exist for cID.
     */
    public void setTestNumQuizs(GID cID, int numQuizs)
    {
        KnData knData = m_VarData.get(cID);
        knData.m_NumQuizs = numQuizs;
    }
    
    /**
     * Flags the entry as changed, so the next flush writes the table back.
     */
    public void setDone(GID cID, boolean bDone)
    {
        KnData knData = m_VarData.get(cID);
        knData.m_isDone = bDone;
        
        m_VarData.setIsChanged(cID, true);
    }
    
    public Hashtable getItemsDone(boolean bDone)
    {
        return m_VarData.getItemsDone(bDone);
    }
    
    /**
     * Keeps the items at the given level whose done flag equals bDone and which are active by
     * isActive.
     */
    public Vector getItemsDoneWithLevel(int idx_level, boolean bDone)
    {
        Vector vItems = new Vector();
        Vector vLevel = getItemsLevel(idx_level);
        for (int i = 0; i < vLevel.size(); ++i)
        {
            KnContentItem cItem = (KnContentItem)vLevel.elementAt(i);
            
            KnData knData = m_VarData.get(cItem.getContentID());
            if (knData.m_isDone == bDone && isActive(cItem))
                vItems.addElement(cItem);
        }
        
        vLevel = null;
        
        return vItems;
    }
    
    /**
     * Compares the done items at one level against an earlier list vItems. A done, active item
     * missing from vItems is queued with true, and a done, inactive item still in vItems is queued
     * with false. The queue is then handled at once.
     */
    public void handleDiffItemsWithLevel(Vector vItems, int idx_level)
    {
        prepareMovingItems();
 
        Vector vLevel = getItemsLevel(idx_level);
        for (int i = 0; i < vLevel.size(); ++i)
        {
            KnContentItem cItem = (KnContentItem)vLevel.elementAt(i);
            
            GID cID = cItem.getContentID();
            KnData knData = m_VarData.get(cID);
            if (knData.m_isDone)
            {
                if (isActive(cItem))
                {
                    if (!vItems.contains(cItem))
                        m_MovingItems.add(cItem, true);
                }
                else
                {
                    if (vItems.contains(cItem))
                        m_MovingItems.add(cItem, false);
                }
            }
        }
        
        m_MovingItems.handle();
    }
        
    // active pages of sections that are not done yet
    public Hashtable getPagesNotDone()
    {
        Hashtable result = new Hashtable();
        m_Tree.applyToAllItem(new GetPagesNotDone(result));
        
        return result;
    }
    
    /**
     * Visitor that finds each not-done section on the done level, collects that section's active
     * leaf pages into the result and returns -1 for it. Each stored value is the same placeholder
     * Integer.
     */
    private class GetPagesNotDone implements iToAllItem
    {
        Hashtable itemsNotDone = null;
        GetPagesOfSection getPages = null;
        Integer dummy = new Integer(0);
        /**
         * Read once, when the visitor is built, for use by every later visit.
         */
        int m_LevelDone = m_Tracking.getLevelDone();        
        
        GetPagesNotDone(Hashtable res)
        {
            itemsNotDone = res;
            getPages = new GetPagesOfSection();
        }
        
        public int toAllItem(Object obj)
        {
            if (obj instanceof KnContentItem)
            {
                KnContentItem sect = (KnContentItem)obj;
                if (sect != null && sect.getLevel() == m_LevelDone)
                {
                    // section m_LevelDone level
                    GID id = sect.getContentID();
                    KnData knData = m_VarData.get(id);
                    if (!knData.m_isDone)
                    {
                        // this section is not Done now, so enumerate it
                        sect.applyToAllItem(getPages);
                        return -1;
                    }
                }
            }
            
            return 0;
        }
        
        private class GetPagesOfSection implements iToAllItem
        {
            public int toAllItem(Object obj)
            {
                if (obj instanceof KnContentItem)
                {                        
                    KnContentItem pg = (KnContentItem)obj;
                    // A page here is any content item with no children, not the isPage flag that
                    // CountPages uses.
                    if (pg != null && pg.size() == 0 && getActiveLink(pg.getContentID()))
                    {
                        // this is page and it is active
                        itemsNotDone.put(pg.getContentID(), dummy);
                    }
                }
                
                return 0;
            }
        }
    }
    
    public boolean getTestDone(GID cID)
    {
        return m_TestVarData.getDone(cID);
    }
    public void setTestDone(GID cID, boolean bDone)
    {
        m_TestVarData.setDone(cID, bDone);
    }
    
    public void resetKnow(GID cID)
    {
        KnData knData = m_VarData.get(cID);
        knData.resetKnow();
    }
    
    public void clearAll()
    {
        m_VarData.clearAll();
    }
    
    /**
     * Collects, in walk order, the content items whose getLevel equals idx_level.
     */
    public Vector getItemsLevel(int idx_level)
    {
        Vector vResult = new Vector();
        m_Tree.applyToAllItem(new ItemsLevel(vResult, idx_level));
        return vResult;
    }
    
    private class ItemsLevel implements iToAllItem
    {
        private Vector m_Items = null;
        private int m_Level = -1;

        public ItemsLevel(Vector vItems, int idx_level)
        {
            m_Items = vItems;
            m_Level = idx_level;
        }

        public int toAllItem(Object obj)
        {
            if (obj instanceof KnContentItem)
            {
                KnContentItem cItem = (KnContentItem)obj;
                if (cItem.getLevel() == m_Level)
                    m_Items.addElement(cItem);
            }
            
            return 0;
        }
    }
    
    /**
     * Counts by the isPage flag rather than by having no children; the RP count also needs the
     * revision plan and an active link.
     */
    private class CountPages implements iToAllItem
    {        
        
        public int toAllItem(Object obj)
        {
            if (obj instanceof KnContentItem)
            {
                KnContentItem knItem = (KnContentItem)obj;
                if (knItem != null && knItem.isPage())
                {
                    ++m_PRInfo.m_AllPagesFC;
                    
                    if (m_IsRevPlan && 
                        m_VarData.getActiveLink(knItem.getContentID()))
                        
                        m_PRInfo.m_AllPagesRP++;
                }
            }
            
            return 0;
        }
    }    
}
