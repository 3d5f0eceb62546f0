package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.TreeContentItem;
import com.quanerio.edugen.common.TreeItem;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A helper class for planning. <br>
 *  Has a function to pick out from the full content tree
 * only sections being planned.
 *
 */
public class PlanMaker {

  /** 
   *     Number of weeks we want to specify individually,
   *     after which everything is going to be 
   *     lumped together into a number of months.
   */
  static int s_WEEK_NUMBER = 4;

  /**
   *  Function to filter out and return an array of planned sections.<br>
   *  contentIDTable contains selected section IDs.
   *
   *  @param rootTree The root of the source tree.
   *  @param contentIDTable A table of elements to be selected.
   *  @param teachTimes A table of each elements' teach time.
   *  @param nestedLevelsNum The number of nested levels 
   *  to filter out\shift from root level. 
   *  
   *  @return A vector of the filtered planned sections.
   *
   *  Remarks: Contains recursive subfunctions for searching source tree
   *           in order to pick out elements that are needed from every
   *           subtree. Uses the above table.
   */
  public static Vector sectionArrayBuilder(TreeContentItem rootTree,
                                           Hashtable contentIDTable,
                                           Hashtable teachTimes,
                                           int nestedLevelsNum)
  {
    // Gathers the IDs of the items exactly nestedLevelsNum levels below rootTree. A negative value
    // never reaches 0, so nothing is gathered and the result is empty.
    Vector plannedItemIDs = new Vector();
    addPlannedItems(plannedItemIDs, rootTree, nestedLevelsNum);
    return sectionArrayBuilder(rootTree, contentIDTable,
                               teachTimes, plannedItemIDs); 
  }

  /**
   * Collects into the given vector the content IDs of the items
   * found below currentItem at the specified nesting level.
   * An item is recorded only when nestedLevelsNum reaches 0.
   */
  private static void addPlannedItems(Vector plannedItemIDs, 
                                      TreeContentItem currentItem,
                                      int nestedLevelsNum)
  {
    // Level 0 records the item itself, and its children are not visited.
    if( nestedLevelsNum == 0 )
    {
      plannedItemIDs.addElement(currentItem.getContentID());
      return;
    }
    int childNumber = currentItem.size();
    if(childNumber > 0)
    {
      for( int i = 0; i < childNumber; i++)
      {
        addPlannedItems(plannedItemIDs, (TreeContentItem)
                        currentItem.elementAt(i), nestedLevelsNum - 1);
      }
    }
  }


  /* ************************************************************************
   *                s e c t i o n A r r a y B u i l d e r   p a r t         *
   **************************************************************************/
  
  public static Vector sectionArrayBuilder(TreeContentItem rootTree,
                                           Hashtable contentIDTable,
                                           Hashtable teachTimes,
                                           Vector plannedItemIDs)
  {
     Vector retSecArray = new Vector();
     TreeContentItem item;
     // The result keeps the order of plannedItemIDs. IDs not found below rootTree, or whose
     // filtered subtree comes out empty, are dropped.
     for (int i = 0; i < plannedItemIDs.size(); i++)
     {
       Object o = plannedItemIDs.elementAt(i);
       item = findItemByID(rootTree, o);
       if(item != null)
       {  
         item = itemFiltering(item, contentIDTable);
         if( item != null )
         {
           timeCalculating(item, teachTimes);
           retSecArray.addElement(item);
         }
       }  
     }
     return retSecArray;
  }
  
  /**
   * Depth-first, pre-order search of aparent's descendants. aparent itself is never compared, the
   * first match wins when IDs repeat, and null is returned when nothing matches.
   */
  public static TreeContentItem findItemByID(TreeContentItem aparent,
                                             Object contentID)
  {
     Object id;
     TreeContentItem item = null;
     TreeContentItem subItem;
     for(int i=0; i < aparent.size(); i++)
     {
       item = (TreeContentItem)aparent.elementAt(i);
       id = item.getContentID();
       if( (id != null) && id.equals(contentID) )
         return item;
       if (item.size() > 0)
       {
         subItem = findItemByID(item, contentID);
         if(subItem != null) return subItem;
       }  
     }
     return null;
  } 
  
  /**
   * Returns a copy of item holding only the filtered copies of its children. A leaf survives only
   * if its ID is in contentIDTable, or when the table is null. A branch survives only if some
   * descendant leaf does, whatever its own ID.
   */
  private static TreeContentItem itemFiltering(TreeContentItem item,
                                           Hashtable contentIDTable)
  {
    if(item == null) return null;
    TreeContentItem newItem = new TreeContentItem(null);
    newItem.copy(item);
    
    TreeContentItem childItem;
    int childrenNumber = item.size();
    
    if( childrenNumber > 0 )
    {
      for(int i = 0; i < childrenNumber; i++)
      {
        childItem = (TreeContentItem)item.elementAt(i);
        childItem = itemFiltering(childItem, contentIDTable);
        if( childItem != null)
        {  
          // Attaching to newItem is what lets newItem.size() count the surviving children below.
          childItem.setParent(newItem);
        }
      }
      if(newItem.size() == 0) newItem = null;
    }
    else
      if(contentIDTable != null)
        if(!contentIDTable.containsKey(item.getContentID()))
          newItem = null;
    return newItem;  
  }

  /**
   * Post-order, so children are timed first and each branch gets the sum of its children. A leaf
   * takes its hours from teachTimes. A missing entry, a non-Double value or a null table ends in
   * the empty catch and leaves the time at 0.
   */
  private static void timeCalculating(TreeContentItem item,
                                      Hashtable teachTimes)
  {
    if(item == null) return;
    double teachTime = 0.0;
    TreeContentItem childItem;
    int childrenNumber = item.size();
    try
    {
      if( childrenNumber > 0 )
      {
        for(int i = 0; i < childrenNumber; i++)
        {
          childItem = (TreeContentItem)item.elementAt(i);
          timeCalculating(childItem, teachTimes);
          teachTime += childItem.getTeachTime();
        }
      }
      else
        teachTime = ((Double)teachTimes.get(item.getContentID())).doubleValue();
    }
    catch(Exception e)
    {
    }
    item.setTeachTime(teachTime);
  }
  
  /* ************************************************************************
   *                s e c t i o n A r r a y B u i l d e r   p a r t   E N D *
   **************************************************************************/
  
  public static Hashtable buildPlanFoldersWithTime(Plan plan)
  {
    Vector sectionArray = plan.m_sectionArray;
    // create Plan folder
    plan.m_planFolder = new TreeContentItem(null);
    plan.m_planFolder.setName(plan.getName());
    plan.m_planFolder.setFolder(true);
    plan.m_planFolder.setOpen(true);

    // create Done folder
    plan.m_doneFolder = new TreeContentItem(null);
    plan.m_doneFolder.setName("Done");
    plan.m_doneFolder.setFolder(true);
    plan.m_doneFolder.setParent(plan.m_planFolder);
    plan.m_doneFolder.setOpen(false);

    // makeWeekArray always adds at least one folder, so the first nextElement below has an
    // element. Index 0 is 'This week'.
    Vector weekArray = makeWeekArray(plan.m_rpCalendar,
                                     plan.m_lastBuildDay);
    Enumeration e = weekArray.elements();
    TreeContentItem cfColectorWeek = (TreeContentItem)e.nextElement();
    cfColectorWeek.setParent(plan.m_planFolder);
    plan.m_thisWeekFolder = cfColectorWeek;
    
    // teachTime holds the hours assigned since the start of the current period, and weekTime is
    // that period's capacity.
    double weekTime = cfColectorWeek.getTeachTime();
    double teachTime = 0;
    TreeContentItem section = null;
    Hashtable secTable = new Hashtable();
    for (int i = 0; i < sectionArray.size(); i++)
    {
      section = (TreeContentItem)sectionArray.elementAt(i);
      // Done sections go to the Done folder, use up no hours and get no entry in the returned
      // table.
      if(plan.m_doneTable != null && 
         plan.m_doneTable.containsKey(section.getContentID()))
      {  
        section.setParent(plan.m_doneFolder);
        addTest(section, plan.m_doneFolder, plan.m_fullContentFolder);
        continue;  
      }
      // move on to the next period once the current one is filled up
      if( section.getTeachTime() > 0)
        while(teachTime >= weekTime)
        {
          // The excess is carried over: subtracting the full capacity counts the overflow against
          // the next period. With capacity 10 each and sections of 6, 6, 6, the first two land in
          // period 0 (12 hours). The third moves to period 1 with 2 hours carried in. Zero-hour
          // periods are skipped at once, and after the last period everything left stays in it.
          // Sections without hours never advance the period.
          if(!e.hasMoreElements()) break;
          cfColectorWeek = (TreeContentItem)e.nextElement();
          // Only periods reached here are attached to the plan folder, so trailing unused periods
          // are left out.
          cfColectorWeek.setParent(plan.m_planFolder);
          teachTime -= weekTime;
          weekTime = cfColectorWeek.getTeachTime();
        }  
      // The period index is stored per section ID so restorePlanFoldersWithTime can place the
      // sections the same way.
      secTable.put(section.getContentID(),
                   new Integer(weekArray.indexOf(cfColectorWeek)));
      // Hours are added after the check, so a section is never split and may push its period past
      // capacity.
      teachTime += section.getTeachTime();
      section.setParent(cfColectorWeek);
      addTest(section, cfColectorWeek, plan.m_fullContentFolder);
    }  
    return secTable;
  }
  
  /**
   *  This function forms an array of period folders: 'This week',
   *  then individual weeks, then whole months.
   *  
   *  Remarks: Keeps calculating till revisionCalendar is over.
   */
  private static Vector makeWeekArray(RevisionCalendar revisionCalendar,
                                      int startDayIndex)
  {
    // 'This week' runs from startDayIndex up to the next first day of the week. Then come
    // s_WEEK_NUMBER - 1 'Week of' folders, then months. With 4 that means 'This week', three
    // weeks, then months. The first month folder opens at the fourth week boundary and covers only
    // the rest of that month. Later month folders open on each 1st. A folder's teach time is the
    // sum of m_workHours of its days.
    Vector weekArray = new Vector();
    Calendar 
    cf = new GregorianCalendar();    // gives the locale's first day of week

    // month names for this locale
    String[] monthNames = new DateFormatSymbols().getMonths(); 

    // making the 'This week' folder
    ContentItem newItem, newCF = new TreeContentItem(null);
    newCF.setName("This week");
    newCF.setFolder(true);
    newCF.setOpen(true);
    
    Day day;
    
    // startDayIndex must index m_days. If it is the last day, the result holds only 'This week'.
    double teachTime = ((Day)revisionCalendar.m_days.
                          elementAt(startDayIndex)).m_workHours;

    int weekCounter = 1;
    for(int i = startDayIndex + 1; i < revisionCalendar.m_days.size(); i++)
    {
      day = (Day)revisionCalendar.m_days.elementAt(i);
      // Weeks are not split at month ends, and a 'Week of' folder is named after the month of its
      // first day.
      if(weekCounter <= s_WEEK_NUMBER)     // weekly standard records
      { 
        // m_dayOfWeek must use the Calendar day constants for this comparison to match.
        if(day.m_dayOfWeek == cf.getFirstDayOfWeek())
        {
          if( weekCounter < s_WEEK_NUMBER)
          {
            // closing & setting the prev. current filter for retailed weeks
            newCF.setTeachTime((float)teachTime);
            weekArray.addElement(newCF);
         
            // making a new 'week of' container
            newItem = new TreeContentItem(null);
            newCF = newItem;
            // getMonths() is zero-based from January, so m_monthOfYear must follow Calendar.MONTH
            // numbering.
            newCF.setName("Week of " + monthNames[day.m_monthOfYear] + " " +
                          Integer.toString(day.m_dayOfMonth));
            newCF.setFolder(true);
         
            // preparing calcul. of overall write-off for the 'week of's 
            teachTime = 0;
          }
          else        // transition from retailed weeks
          {           //     to MonthOfs
            // closing & setting the prev. current filter for retailed weeks
            newCF.setTeachTime((float)teachTime);
            weekArray.addElement(newCF);
         
            // making a new 'MonthOf' container
            newItem = new TreeContentItem(null);
            newCF = newItem;
            newCF.setName(monthNames[day.m_monthOfYear] + " " +
                          Integer.toString(day.m_year));
            newCF.setFolder(true);
         
            // preparing calcul. of overall write-off for all 'MonthOf's 
            teachTime = 0;
          }
          // The boundary day's own hours are added after the switch, so they count toward the
          // newly opened folder.
          weekCounter++;
        }
      }
      else                                 // MonthOf records
      {
        if(day.m_dayOfMonth == 1)
        {
          // closing & setting the prev. current filter for MonthOfs
          newCF.setTeachTime((float)teachTime);
          weekArray.addElement(newCF);
          
          // making a new 'MonthOf' container
          newItem = new TreeContentItem(null);
          newCF = newItem;
          newCF.setName(monthNames[day.m_monthOfYear] + " " +
                        Integer.toString(day.m_year));
          newCF.setFolder(true);
      
          // preparing calcul. of overall write-off for all 'MonthOf's 
          teachTime = 0;
        }
      }
      // updating current values
      teachTime += day.m_workHours;
      
    }

    // closing and setting        !!!!! the last !!!!!!  current filter
    newCF.setTeachTime((float)teachTime);
    // The open folder is always added, so the array is never empty.
    weekArray.addElement(newCF);
    
    return weekArray;
  }

  public static void buildPlanFoldersWithoutTime(Plan plan)
  {
    Vector sectionArray = plan.m_sectionArray;
    // A null section array returns before any folder is built, leaving the plan's previous folders
    // in place.
    if (sectionArray == null)
      return;
    // create Plan folder
    plan.m_planFolder = new TreeContentItem(null);
    plan.m_planFolder.setName(plan.getName());
    plan.m_planFolder.setFolder(true);
    plan.m_planFolder.setOpen(true);
    // create Done folder
    plan.m_doneFolder = new TreeContentItem(null);
    plan.m_doneFolder.setName("Done");
    plan.m_doneFolder.setFolder(true);
    plan.m_doneFolder.setParent(plan.m_planFolder);
    plan.m_doneFolder.setOpen(false);
    // create ToBeStudied folder
    TreeContentItem toBeStudied = new TreeContentItem(null);
    toBeStudied.setName("To be Studied");
    toBeStudied.setFolder(true);
    toBeStudied.setParent(plan.m_planFolder);
    toBeStudied.setOpen(true);
    TreeContentItem section = null;
    for (int i = 0; i < sectionArray.size(); i++)
    {
      section = (TreeContentItem)sectionArray.elementAt(i);
      if(plan.m_doneTable != null && 
         plan.m_doneTable.containsKey(section.getContentID()))
      {  
        section.setParent(plan.m_doneFolder);
        addTest(section, plan.m_doneFolder, plan.m_fullContentFolder);
      }  
      else
      { 
        section.setParent(toBeStudied);
        addTest(section, toBeStudied, plan.m_fullContentFolder);
      }  
    }  
    // Without time planning, 'To be Studied' serves as the current-week folder.
    plan.m_thisWeekFolder = toBeStudied;
  }
  
  /**
   * If the section's last child in fullContent is a test, a copy goes under the section.
   * Otherwise, if the item after it there is a test, a copy goes into weekFolder beside the
   * section. At most one test is added, and a section not found in fullContent gets none.
   */
  private static void addTest(TreeContentItem section,
                              TreeContentItem weekFolder,
                              TreeContentItem fullContent)
  {
    ContentItem sec = (ContentItem)findItemByID(fullContent,
                                                section.getContentID());
    if(sec == null) return;
    Vector v = sec.getChildren();
    TreeContentItem test = null;
    TreeContentItem copyTest = null;
    if(v != null)
    {
      test = (TreeContentItem)v.lastElement();
      if(test != null && test.getTest())
      {
        copyTest = new TreeContentItem(null);
        copyTest.copy(test);
        copyTest.setParent(section);
        return;
      }
    }
    test = (TreeContentItem)sec.getNextItem();
    if(test != null && test.getTest())
    {
      copyTest = new TreeContentItem(null);
      copyTest.copy(test);
      copyTest.setParent(weekFolder);
    }
  }

  public static void restorePlanFoldersWithTime(Plan plan)
  {
    // create Plan folder
    plan.m_planFolder = new TreeContentItem(null);
    plan.m_planFolder.setName(plan.getName());
    plan.m_planFolder.setFolder(true);
    plan.m_planFolder.setOpen(true);

    // create Done folder
    plan.m_doneFolder = new TreeContentItem(null);
    plan.m_doneFolder.setName("Done");
    plan.m_doneFolder.setFolder(true);
    plan.m_doneFolder.setParent(plan.m_planFolder);
    plan.m_doneFolder.setOpen(false);

    // The stored indices point to the same periods only if the calendar and m_lastBuildDay match
    // those used when the table was built.
    Vector weekArray = makeWeekArray(plan.m_rpCalendar, plan.m_lastBuildDay);
    
    TreeContentItem section = null;
    TreeContentItem cfColectorWeek;
    for (int i = 0; i < plan.m_sectionArray.size(); i++)
    {
      section = (TreeContentItem)plan.m_sectionArray.elementAt(i);
      if(plan.m_doneTable != null && 
         plan.m_doneTable.containsKey(section.getContentID()))
      {  
        section.setParent(plan.m_doneFolder);
        addTest(section, plan.m_doneFolder, plan.m_fullContentFolder);
      }       
      else
      {  
        int k;
        try
        {
          // A missing or non-Integer entry falls back to period 0, 'This week'.
          k = ((Integer)plan.m_secTable.get(section.getContentID())).intValue();
        }
        catch(Exception e)
        {
          k = 0;
        }  
        // The stored index must lie within weekArray, or elementAt throws.
        cfColectorWeek = (TreeContentItem)weekArray.elementAt(k);
        section.setParent(cfColectorWeek);
        addTest(section, cfColectorWeek, plan.m_fullContentFolder);
      }
    }

    // Unlike buildPlanFoldersWithTime, every period is attached here, empty ones included, after
    // the Done folder.
    for(int i = 0; i < weekArray.size(); i++)
      ((TreeContentItem)weekArray.elementAt(i)).setParent(plan.m_planFolder);
    plan.m_thisWeekFolder = (TreeContentItem)weekArray.elementAt(0);
  }
}
