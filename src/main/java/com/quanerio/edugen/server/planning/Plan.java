/*
 * Holds one revision plan's settings (type, level, examboard, timing) and derives from the course
 * data a content set, an ordered section array and, with timing on, a RevisionCalendar sized to
 * the teach time of unfinished sections. Content set and section array are built lazily and
 * rebuilt when inputs change; changing level or examboard drops the user's section choices.
 * buildPlanFolder and restorePlanFolder hand the plan to PlanBuilder, which fills m_planFolder and
 * the section table. init must run before any method that reads course data, and save and load
 * share one fixed field order.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.GID;
import com.quanerio.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
*
* base class for different revision plan types
*
*/
public class Plan implements Cloneable
{
    /**
     * Type codes; save and load write the custom table only when the type is T_CUSTOM.
     */
    static int T_SEQUENTIAL = 0;
    static int T_WEAKAREAS = 1;
    static int T_CUSTOM = 2;

    static int MONDAY = 1;
    static int TIME_IS_OVER = 2;

    protected String m_name = null;
    protected int m_type = T_SEQUENTIAL;
    protected boolean m_timing = true;
    protected int m_levelId;
    protected int m_examId;
    /**
     * Content ids to include in the plan; setSectionList removes unchosen sections and their
     * descendants from it.
     */
    private Hashtable m_curContentSet = null;

    private RevisionCalendar m_rCalendar = null;
    ContentItem m_planFolder = null;
    ContentItem m_doneFolder = null;
    ContentItem m_thisWeekFolder = null;
    ContentItem m_fullContentFolder = null;
    /**
     * Content ids of finished sections; a null table counts every section as unfinished.
     */
    Hashtable m_doneTable = null;
    Hashtable m_timesTable = null;
    /**
     * Date of the last full timed build; compared by week of year to decide when to rebuild.
     */
    Calendar m_lastRebuild = null;
    /**
     * Hours per work day at the last build.
     */
    double m_lastHPD;

    /**
     * Content ids of sections the user left unchecked; null means no choices have been made.
     */
    Hashtable m_customTable = null;
    Vector m_sectionArray = null;
    /**
     * Per-section values from PlanBuilder, where 0 marks an item moved to this week; save() casts
     * every key to GID.
     */
    Hashtable m_secTable = null;
    int m_lastBuildDay = 0;
    PlanningCourseData m_courseData;

    /**
    * empty constructor
    */
    public Plan()
    {
        m_levelId = 0;
        m_examId = -1;
        m_lastHPD = 0.0;
        m_type = T_SEQUENTIAL;
    }

    /**
    * initialize plan with course data
    */
    public void init(PlanningCourseData cd, ContentItem fullContentFolder, Hashtable doneTable)
    {
        // The done table may be null, which makes getResidualTime count every section.
        if(cd == null || fullContentFolder == null) throw new IllegalArgumentException("Error plan construction!!! PlanningCourseData & FullContentFolder must be not null");

        m_courseData = cd;
        m_fullContentFolder = fullContentFolder;
        m_doneTable = doneTable;
    }

    /**
    * returns link to initial course data
    */
    public PlanningCourseData getCourseData(){return m_courseData;}

    /**
    * set plan name
    */
    public void setName(String name)
    {
        if(name != null) m_name = name;
    }

    /**
    * return plan name
    */
    public String getName()
    {
        // The default name comes from course data, so this needs init to have run.
        if(m_name == null) m_name = m_courseData.getDefaultPlanName();
        return m_name;
    }

    /**
    * set plan timing option
    */
    public void setTiming(boolean timing)
    {
        m_timing = timing;
        if(m_timing)//TIMING ON
        {
            // Turning timing on builds the calendar or updates it, then records the rebuild date
            // and the full course time; turning it off discards the calendar so a later switch-on
            // starts a fresh one.
            makeCalendar();
            m_lastRebuild = (Calendar)m_rCalendar.getCurrentDate().clone();
            m_rCalendar.m_fullCourseTime = getFullTime();
        }
        else//TIMING OFF - delete existing calendar data
            m_rCalendar = null;
    }

    /**
    * return plan timing option
    */
    public boolean isTiming()
    {
        return m_timing;
    }

    /**
    * return plan timing option as string
    */
    public String getTimingName()
    {
        if(m_timing) return m_courseData.getYes();
        else return m_courseData.getNo();
    }

    public void setExamboard(int examId)
    {
        // Setting the same examboard again keeps the user's section choices; only a real change
        // clears them.
        if(m_examId != examId)
        {
            m_examId = examId;
            m_customTable = null;
        }
    }

    /**
    * return plan examboard
    */
    public int getExamboard(){return m_examId;}
    public String getExamboardName()
    {
        return m_courseData.getExamboardName(m_examId);
    }

    public void setLevel(int levelId)
    {
        if(m_levelId != levelId)
        {
            m_levelId = levelId;
            m_customTable = null;
        }
    }

    /**
    * return plan level
    */
    public int getLevel(){return m_levelId;}
    public String getLevelName()
    {
        return m_courseData.getLevelName(m_levelId);
    }

    /**
    * return plan type
    */
    public int getType(){return m_type;}
    public String getTypeName()
    {
        return m_courseData.getPlanTypeName(m_type);
    }

    /**
    * return revision calendar link
    */
    public RevisionCalendar getCalendar(){return m_rCalendar;}

    /**
    * set repetition calendar
    */
    public void setCalendar(RevisionCalendar calendar)
    {
        // A null calendar is ignored; use setTiming(false) to drop the calendar.
        if(calendar != null)
            m_rCalendar = calendar;
    }

    /**
    * set plan done table
    */
    public void setDoneTable(Hashtable doneTable)
    {
        m_doneTable = doneTable;
    }

    /**
    * returns curent content set
    */
    public Hashtable getContentSet()
    {
        if(m_curContentSet == null) updateContentSet();
        return m_curContentSet;
    }

    /**
    * set curent content set
    */
    public void setContentSet(Hashtable contentSet)
    {
        m_curContentSet = contentSet;
        if(m_sectionArray != null) updateSectionArray();
    }

    /**
    * build new content set
    * builds specialized content(tree) set depending on level and examboard chosen
    * also updates section array if it is built
    */
    public void updateContentSet()
    {
        // Replaces the current set with a fresh one from the course data, undoing removals made by
        // setSectionList.
        m_curContentSet = m_courseData.getContentSet(m_levelId, m_examId);
        if(m_sectionArray != null) updateSectionArray();
    }

    public void updateSectionArray()
    {
        if(m_curContentSet == null) updateContentSet();
        // The section array is built from the full content folder filtered by the current content
        // set, using the course times and planning layer.
        m_sectionArray = PlanBuilder.sectionArrayBuilder(m_fullContentFolder, m_curContentSet, m_courseData.getTimes(), m_courseData.getPlanningLayer());
    }

    /**
    * make Repetition Calendar
    */
    public void makeCalendar()
    {
        // The residual time needs the section array, so it is built first if missing.
        if(m_sectionArray == null) updateSectionArray();

        if(m_rCalendar == null)
        {
            m_rCalendar = new RevisionCalendar();
            m_rCalendar.create(getResidualTime());
        }
        else
            m_rCalendar.setCourseTime(getResidualTime());
    }

/////////////////////////////////////////////////////////
///            PLAN FOLDERS BUILDING PART             ///
/////////////////////////////////////////////////////////

    /**
    * build Plan folder structure
    */
    public ContentItem buildPlanFolder()
    {
        updateSectionArray();
        if(m_timing)
        {
            makeCalendar();
            // For example 60 residual hours over 30 work days gives 2.0 hours per day.
            m_lastHPD = m_rCalendar.m_courseTime / m_rCalendar.m_workDays;
            m_lastRebuild = (Calendar)m_rCalendar.getCurrentDate().clone();
            m_lastBuildDay = m_rCalendar.getCurrentDayIndex();
            m_secTable = PlanBuilder.buildPlanFoldersWithTime(this);
        }
        else
            PlanBuilder.buildPlanFoldersWithoutTime(this);
        return m_planFolder;
    }

    /**
    * restore updated plan folder structure
    */
    public ContentItem restorePlanFolder()
    {
        if(m_sectionArray == null) updateSectionArray();

        if(m_timing)
        {
            makeCalendar();
            // A new week since the last build triggers a full rebuild; within the same week the
            // existing folders are restored.
            if(m_lastRebuild.get(Calendar.WEEK_OF_YEAR) != m_rCalendar.getCurrentDate().get(Calendar.WEEK_OF_YEAR))
                m_secTable = PlanBuilder.buildPlanFoldersWithTime(this);
            else
                PlanBuilder.restorePlanFoldersWithTime(this);
        }
        else
            PlanBuilder.buildPlanFoldersWithoutTime(this);
        return m_planFolder;
    }

    /**
    * return full time needed for study course content
    */
    public double getFullTime()
    {
        // Sums every section, finished or not; getResidualTime below skips finished ones.
        double courseTime = 0.0;

        if(m_sectionArray != null)
        {
            Enumeration sections = m_sectionArray.elements();
            while(sections.hasMoreElements())
            {
                courseTime += ((ContentItem)sections.nextElement()).getTeachTime();
            }
        }
        return courseTime;
    }

    /**
    * return residual time needed for study course content
    */
    public double getResidualTime()
    {
        double courseTime = 0.0;

        if(m_sectionArray != null)
        {
            Enumeration sections = m_sectionArray.elements();
            while(sections.hasMoreElements())
            {
                ContentItem section = (ContentItem)sections.nextElement();
                // With sections of 10, 20 and 30 hours and the second marked done, the result is
                // 40.
                if(m_doneTable == null || m_doneTable.get(section.getContentID()) == null)
                    courseTime += section.getTeachTime();
            }
        }
        return courseTime;
    }

/////////////////////////////////////////////////////////
///               SECTION LIST PART                   ///
/////////////////////////////////////////////////////////

    /**
    * create section list for manual customizing
    */
    public Hashtable getSectionList()
    {
        Vector names = new Vector();
        Vector ids = new Vector();
        Vector checks = new Vector();

        if(m_customTable == null) m_customTable = new Hashtable();

        // Rebuilding from course data lists every section, including ones removed earlier; earlier
        // choices show only through m_customTable.
        updateContentSet();
        updateSectionArray();
        try
        {
            for(int i=0; i<m_sectionArray.size(); ++i)
            {
                ContentItem section = (ContentItem)m_sectionArray.elementAt(i);
                // Test sections are not offered, but ids stay positions in m_sectionArray, so for
                // [A, test T, B] the ids are 0 and 2.
                if(section.getTest()) continue;
                names.addElement(section.getName());
                ids.addElement(new Integer(i));
                // A section is checked unless the user left it out before.
                if(m_customTable.get(section.getContentID()) == null)
                    checks.addElement("CHECKED");
                else
                    checks.addElement("");
            }
        }catch(Exception e)
        {
            // On an error the lists gathered so far are still returned.
            Log.println("ERROR!!! RevisionPlan::getSectionList() : "+e.getMessage());
        }

        Hashtable table = new Hashtable();
        table.put("names", names);
        table.put("ids", ids);
        table.put("check", checks);
        return table;
    }

    /**
    * set custom section list
    */
    public boolean setSectionList(String indexes)
    {
        StringTokenizer st = new StringTokenizer(indexes, ",");
        // An empty string returns false and leaves the previous choices unchanged.
        if(!st.hasMoreTokens()) return false;

        Hashtable checkTable = new Hashtable();
        while(st.hasMoreTokens())
        {
            try
            {
                // Indexes refer to the section array order produced by getSectionList; a bad token
                // or out-of-range index is logged and skipped.
                int index = Integer.parseInt(st.nextToken());
                ContentItem section = (ContentItem)m_sectionArray.elementAt(index);
                checkTable.put(section.getContentID(), "");
            }
            catch(Exception e)
            {
                Log.println("ERROR!!! RevisionPlan::setSectionList() string parsing error: "+e.getMessage());
            }
        }

        // Replaced as a whole, so it holds exactly the sections left out by this call.
        m_customTable = new Hashtable();//will contain not chosen sections
        try
        {
            Enumeration sections = m_sectionArray.elements();
            while(sections.hasMoreElements())
            {
                ContentItem section = (ContentItem)sections.nextElement();
                if(section.getTest()) continue;
                if(checkTable.get(section.getContentID()) == null)
                {
                    // An unchosen section and all its descendants leave the content set.
                    removeSectionFromContentSet(section);
                    m_customTable.put(section.getContentID(), "");
                }
            }
        }catch(Exception e)
        {
            Log.println("ERROR!!! Plan::setSectionList() : "+e.getMessage());
        }
        // Rebuilt from the reduced content set so the removed sections drop out.
        updateSectionArray();
        // Returns true even when some tokens could not be used.
        return true;
    }

/******* private utils **********/
    private void removeSectionFromContentSet(ContentItem section)
    {
        // This works recursively, so the section (a page when the sections are pages) and every
        // descendant are removed.
        m_curContentSet.remove(section.getContentID());
        // Recurses through every child, so a section and all its descendants are removed.
        for(int i=0; i<section.size(); ++i)
        {
            ContentItem subsection = (ContentItem)section.elementAt(i);
            m_curContentSet.remove(subsection.getContentID());
            removeSectionFromContentSet(subsection);
        }
    }
/*****************************/

    /**
    * move section to This Week
    */
    public void moveItemToThisWeek(ContentItem item)
    {
        // Requires m_secTable, which only a timed build or load creates.
        m_secTable.put(item.getContentID(), new Integer(0));
    }


/////////////////////////////////////////////////////////
///                  UTIL PART                        ///
/////////////////////////////////////////////////////////


    /**
    * test if a new week has started since the last rebuild
    * or end plan time has occured
    */
    public boolean testMonday()
    {
        if(m_rCalendar == null)
            return false;
        // The end of plan time counts like a new week and asks for a rebuild.
        if(m_rCalendar.m_timeIsOver)
            return true;

        if(m_lastRebuild.get(Calendar.WEEK_OF_YEAR) != m_rCalendar.getCurrentDate().get(Calendar.WEEK_OF_YEAR))
        {
            Log.println("last rebuild = " + Integer.toString(m_lastRebuild.get(Calendar.WEEK_OF_YEAR)) +
            ", curr data = " + Integer.toString(m_rCalendar.getCurrentDate().get(Calendar.WEEK_OF_YEAR)) );
            return true;
        }
        return false;
    }


/////////////////////////////////////////////////////////
///         plan saving/loading/cloning part           ///
/////////////////////////////////////////////////////////

    /**
    * write plan into stream
    */
    public void save(DataOutputStream out) throws IOException
    {
        // getName supplies the default name, so a name is written even if none was set.
        out.writeUTF(getName());
        out.writeInt(m_type);
        out.writeInt(m_levelId);
        out.writeInt(m_examId);
        out.writeDouble(m_lastHPD);

        // Field order here must match load exactly.
        PlanDataWrapper.saveGIDHashtable(m_curContentSet, out);
        if(m_type == T_CUSTOM)
            PlanDataWrapper.saveGIDHashtable(m_customTable, out);

        if(m_rCalendar != null)
        {
            // Timing flag 1 is followed by the calendar, the rebuild date (month zero-based), the
            // build day, the entry count and then GID and int pairs.
            out.writeInt(1);
            m_rCalendar.save(out);
            out.writeInt(m_lastRebuild.get(Calendar.YEAR));
            out.writeInt(m_lastRebuild.get(Calendar.MONTH));
            out.writeInt(m_lastRebuild.get(Calendar.DAY_OF_MONTH));
            out.writeInt(m_lastBuildDay);
            // A null table writes count 0 and no pairs; a Hashtable holds no null keys, so the
            // count matches the pairs written.
            out.writeInt(m_secTable == null ? 0 : m_secTable.size());
            Enumeration keys = m_secTable == null ? new Hashtable().keys() : m_secTable.keys();
            while(keys.hasMoreElements())
            {
                GID gid = (GID) keys.nextElement();
                if (gid==null) 
                	continue;
                gid.write(out);
                Object o = m_secTable.get(gid);
                // Values that are not Integers are written as 0.
                if (o==null || !(o instanceof Integer)) {
                    out.writeInt( 0 );
                } else {
                    out.writeInt(((Integer)o).intValue() );
                }
            }
        }
        else
            out.writeInt(0);
    }

    /**
    * read plan from stream
    */
    public void load(DataInputStream in) throws IOException
    {
        m_name = in.readUTF();
        m_type = in.readInt();
        m_levelId = in.readInt();
        m_examId = in.readInt();
        m_lastHPD = in.readDouble();

        m_curContentSet = PlanDataWrapper.loadGIDHashtable(in);
        if(m_type == T_CUSTOM)
            m_customTable = PlanDataWrapper.loadGIDHashtable(in);

        // Flag 1 restores the calendar and section table; otherwise timing is turned off and those
        // fields keep their previous values.
        if(in.readInt() == 1)
        {
            m_timing = true;
            m_rCalendar = new RevisionCalendar();
            m_rCalendar.load(in);
            // The rebuild date is restored at midnight; only year, month and day were saved.
            m_lastRebuild = new GregorianCalendar(in.readInt(), in.readInt(), in.readInt());
            m_lastBuildDay = in.readInt();
            int secTableSize = in.readInt();
            m_secTable = new Hashtable(secTableSize);
            while(secTableSize > 0)
            {
                GID gid = new GID();
                gid.read(in);
                m_secTable.put(gid, new Integer(in.readInt()));
                secTableSize--;
            }
        }
        else m_timing = false;
    }

    /**
    * clone plan
    */
    public Object clone()
    {
        Plan clonedPlan = null;
        try
        {
            // super.clone is shallow, so the calendar and tables are copied below; the done table,
            // section table, folders and course data stay shared with the original.
            clonedPlan = (Plan)super.clone();
            if(clonedPlan.m_rCalendar != null)
                clonedPlan.m_rCalendar = (RevisionCalendar)m_rCalendar.clone();

            if(clonedPlan.m_curContentSet != null)
                clonedPlan.m_curContentSet = (Hashtable)m_curContentSet.clone();
            if(m_customTable != null)
                clonedPlan.m_customTable = (Hashtable)m_customTable.clone();
            if(m_sectionArray != null)
                clonedPlan.m_sectionArray = (Vector)m_sectionArray.clone();
        }
        catch(CloneNotSupportedException e)
        {
            // Plan implements Cloneable, so this is not reached in practice; had it been, null
            // would be returned.
            Log.println("ERROR!!! Plan::clone() : CloneNotSupported : "+e.getMessage());
        }
        return clonedPlan;
    }

}
