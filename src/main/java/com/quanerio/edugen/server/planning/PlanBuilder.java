/*
 * Turns a course content tree into a teaching plan. sectionArrayBuilder picks sections, either at
 * a given depth or from an ID list. It copies each one, keeping only the listed leaves, and adds
 * up leaf hours from a time table through every folder. The build and restore methods then hang
 * those sections under a plan root folder. Sections in the plan's done table go to a done folder,
 * and the rest go to calendar weeks and months (filled by hours or from a stored index table) or
 * to one revised folder. addTest copies test items from the full content tree next to each placed
 * section.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.TreeItem;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

public class PlanBuilder{

/**
 * Number of week boundaries handled before makeWeekArray switches to one folder per month; with 4
 * the list is this week, three week folders, then month folders.
 */
static int s_WEEK_NUMBER = 4;

/**
 * Collects the IDs of all items exactly planChapterLevel levels below the root and builds sections
 * from them in tree order.
 */
public static Vector sectionArrayBuilder(ContentItem fullContentFolder, Hashtable itemTable, Hashtable timeTable, int planChapterLevel){
	Vector chapterIDs = new Vector();
	addPlannedItems( chapterIDs, fullContentFolder, planChapterLevel);
	return sectionArrayBuilder(fullContentFolder, itemTable, timeTable,chapterIDs);
}

/**
 * Depth-first walk that adds the ID of each item reached when level hits 0; branches that end
 * before that depth add nothing.
 */
private static void addPlannedItems(Vector chapterIDs, ContentItem item, int level){
	if (level == 0) {
		chapterIDs.addElement(item.getContentID());
		return;
	}
	int count = item.size();
	if (count > 0) {
		for (int i = 0; i < count; i++) {
			addPlannedItems(chapterIDs, (ContentItem)item.elementAt(i), level-1);
		}
	}
}

/**
 * Sections keep the ID order; an ID not found below the root, or whose copy loses all its listed
 * leaves, is skipped, and each kept section has its teach times set.
 */
public static Vector sectionArrayBuilder(ContentItem fullContentFolder, Hashtable itemTable, Hashtable timeTable, Vector chapterIDs) {
	Vector sections = new Vector();
	for (int i = 0; i < chapterIDs.size(); i++) {
		ContentItem item = findItemByID(fullContentFolder, chapterIDs.elementAt(i));
		if(item != null) {
			item = itemFiltering(item, itemTable);
			if(item != null) {
				timeCalculating(item, timeTable);
				sections.addElement(item);
			}
		}
	}
	return sections;
}

/**
 * Depth-first pre-order search of the descendants of childRoot, not childRoot itself; returns the
 * first item whose non-null ID equals contentID, or null.
 */
public static ContentItem findItemByID(ContentItem childRoot, Object contentID) {
	ContentItem item = null;
	for (int i = 0; i < childRoot.size(); i++) {
		item = (ContentItem)childRoot.elementAt(i);
		Object id = item.getContentID();
		if (id != null && id.equals(contentID)) {
			return item;
		}
		// Descends only into items that have children, so a match deeper in an earlier branch wins
		// over a later sibling.
		if(item.size() > 0) {
			item = findItemByID(item, contentID);
			if(item != null) {
				return item;
			}
		}
	}
	return null;
}

/**
 * Copies the subtree, keeping only the leaf items contained in the table
 * (all of them if there is no table) and dropping folders left empty.
 */
private static ContentItem itemFiltering(ContentItem child, Hashtable itemTable) {
	if (child == null) return null;
	ContentItem fullChild = new ContentItem(null);
	fullChild.copy(child);
	ContentItem newChild = null;
	int childcount = child.size();
	// Each surviving filtered child is attached to the copy, so a folder none of whose children
	// survive ends up empty and is dropped.
	if (childcount > 0) {//folder
		for (int j = 0; j < childcount; j++) {
			newChild = itemFiltering((ContentItem)child.elementAt(j), itemTable);
			if (newChild != null) {
				newChild.setParent(fullChild);
			}
		}
		if(fullChild.size() == 0) fullChild = null;
	} else {//item
		// With a null table every leaf is kept.
		if(itemTable != null) {
			boolean isListed = itemTable.containsKey(child.getContentID());
			if(!isListed) {
				return null;
			}
		}
	}
	return fullChild;
}

/**
 * Sets teach times bottom-up: a leaf takes its Double from timeTable, a folder the sum of its
 * children, e.g. leaves of 1.5 and 2.0 give their folder 3.5.
 */
private static void timeCalculating(ContentItem child, Hashtable timeTable) {
	if (child == null) return;
	double time = 0.0;
	int childcount = child.size();
	if (childcount > 0) {//folder
		for (int j = 0; j < childcount; j++) {
			ContentItem item = (ContentItem)child.elementAt(j);
			// The child's time must be computed before it is read, hence the recursive call first.
			timeCalculating(item, timeTable);
			time += item.getTeachTime();
		}
	} else {//item
		Object contentID = child.getContentID();
		// A leaf missing from the table, or with a non-Double value, throws here; the trace is
		// printed and the leaf keeps 0.0 hours.
		try{
			time = ((Double)timeTable.get(contentID)).doubleValue();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	child.setTeachTime(time);
}

/**
 * Places sections into weeks by filling each week's hour capacity in order, and returns a table
 * from section ID to the index of its week in the week list, which restorePlanFoldersWithTime
 * reads back.
 */
public static Hashtable buildPlanFoldersWithTime(Plan newPlan) {
	Vector sectionArray = newPlan.m_sectionArray;

//create the root folder
	newPlan.m_planFolder = new ContentItem(null);
	newPlan.m_planFolder.setName(newPlan.getName());
	newPlan.m_planFolder.setFolder(true);
	newPlan.m_planFolder.setOpen(true);

//create the done folder
	newPlan.m_doneFolder = new ContentItem(null);
	newPlan.m_doneFolder.setName(newPlan.getCourseData().getDoneFolderName());
	newPlan.m_doneFolder.setFolder(true);
	newPlan.m_doneFolder.setParent(newPlan.m_planFolder);
	newPlan.m_doneFolder.setOpen(false);

//calculing the weeks
	Vector weekArray = makeWeekArray(newPlan.getCalendar(), newPlan.m_lastBuildDay,
	                          newPlan.getCourseData().getThisweekFolderName(), newPlan.getCourseData().getWeekFoldersName());
	Enumeration weekEnu = weekArray.elements();
	// The first entry is the this-week folder starting at m_lastBuildDay; makeWeekArray always
	// returns at least this one.
	ContentItem thisWeekFolder = (ContentItem)weekEnu.nextElement();
	thisWeekFolder.setParent(newPlan.m_planFolder);
	newPlan.m_thisWeekFolder = thisWeekFolder;

//calculing the hours for this week
	double thisWeekTime = thisWeekFolder.getTeachTime();

//set the things in the weeks
//creating the virtual sections
	double weekTime = 0.0;
	Hashtable secTable = new Hashtable();
	for (int i = 0; i < sectionArray.size(); i++) {
		ContentItem sec = (ContentItem)sectionArray.elementAt(i);
		if (newPlan.m_doneTable!=null && newPlan.m_doneTable.containsKey(sec.getContentID())) { //already done
			sec.setParent(newPlan.m_doneFolder);
			addTest(sec,newPlan.m_doneFolder,newPlan.m_fullContentFolder);
		} else {
			double time = sec.getTeachTime();
			// Sections with no hours never advance the week. Overflow carries over: with
			// capacities 3 and 10 and sections of 2, 2 and 4 hours, the first two go to week 0
			// (weekTime 4), then 4 >= 3 moves to week 1 with weekTime 1, and the 4-hour section
			// raises it to 5.
			if (time > 0) {
				// Once weeks run out the last one takes all remaining sections; only weeks reached
				// here are attached to the plan folder.
				while (weekTime >= thisWeekTime && weekEnu.hasMoreElements()) {
					thisWeekFolder = (ContentItem)weekEnu.nextElement();
					thisWeekFolder.setParent(newPlan.m_planFolder);
					weekTime -= thisWeekTime;
					thisWeekTime = thisWeekFolder.getTeachTime();
				}
			}
			// indexOf gives the position of the current folder in weekArray, 0 for this week.
			secTable.put(sec.getContentID(), new Integer(weekArray.indexOf(thisWeekFolder)));
			weekTime += time;
			sec.setParent(thisWeekFolder);
			addTest(sec,thisWeekFolder,newPlan.m_fullContentFolder);
		}
	}
	return secTable;
}

/**
 * Splits the calendar's days from start on into folders with hour totals. The start day opens the
 * this-week folder, and each day whose m_dayOfWeek equals the default GregorianCalendar's first
 * day of week closes the open folder and starts the next. After s_WEEK_NUMBER such boundaries,
 * each first day of a month does this instead. Month names come from the calendar locale.
 */
private static Vector makeWeekArray(RevisionCalendar calendar, int start, String firstFoldersName, String weekFoldersName) {
	Vector weekList = new Vector();
	Calendar cal = new GregorianCalendar();
	DateFormatSymbols symbols = new DateFormatSymbols(calendar.getLocale());
	String[] monthString = symbols.getMonths();
	ContentItem week = new ContentItem(null);
	week.setName(firstFoldersName);
	week.setFolder(true);
	week.setOpen(true);

	int number = 1;
	double time = 0.0;
	time = ((Day)calendar.m_days.elementAt(start)).m_workHours;  //this week hours
	for (int i = start + 1; i< calendar.m_days.size(); i++) {
		Day day = (Day)calendar.m_days.elementAt(i);
		// Monthly phase: each day's hours go to the open folder until a 1st of the month opens a
		// new one named by month and year.
		if (number > s_WEEK_NUMBER) { //after the week folders, one folder per month
			if (day.m_dayOfMonth != 1) {
				time += day.m_workHours;
				continue;
			} else {
				week.setTeachTime((float)time);
				weekList.addElement(week);

				week = new ContentItem(null);
				week.setName(monthString[day.m_monthOfYear] + " " + Integer.toString(day.m_year));
				week.setFolder(true);
				time = 0.0;
				time += day.m_workHours;
				continue;
			}
		}
		if (day.m_dayOfWeek != cal.getFirstDayOfWeek()) {
			time += day.m_workHours;
		} else {
			// Week folders are named with the week prefix, month and day; the boundary where
			// number equals s_WEEK_NUMBER opens a month-named folder running to the next 1st,
			// after which number exceeds the limit.
			if (number < s_WEEK_NUMBER) {
				week.setTeachTime((float)time);
				weekList.addElement(week);

				week = new ContentItem(null);
				week.setName(weekFoldersName + " " + monthString[day.m_monthOfYear] + " " + Integer.toString(day.m_dayOfMonth));
				week.setFolder(true);
				time = 0.0;
				time += day.m_workHours;
			} else {
				week.setTeachTime((float)time);
				weekList.addElement(week);

				week = new ContentItem(null);
				week.setName(monthString[day.m_monthOfYear] + " " + Integer.toString(day.m_year));
				week.setFolder(true);
				time = 0.0;
				time += day.m_workHours;
			}
			number ++;
		}
	}
	// The last open folder is always added, even if it covers only part of a week or month.
	week.setTeachTime((float)time);
	weekList.addElement(week);

	return weekList;
}

/**
 * Plan layout without hours: done sections go to the done folder and all others to one revised
 * folder, which also serves as m_thisWeekFolder; a null section array returns before any folder is
 * made.
 */
public static void buildPlanFoldersWithoutTime(Plan newPlan) {
	Vector sectionArray = newPlan.m_sectionArray;
	if (sectionArray == null) return;

//create the root folder
	newPlan.m_planFolder = new ContentItem(null);
	newPlan.m_planFolder.setName(newPlan.getName());
	newPlan.m_planFolder.setFolder(true);
	newPlan.m_planFolder.setOpen(true);
//create the done folder
	newPlan.m_doneFolder =  new ContentItem(null);
	newPlan.m_doneFolder.setName(newPlan.getCourseData().getDoneFolderName());
	newPlan.m_doneFolder.setFolder(true);
	newPlan.m_doneFolder.setParent(newPlan.m_planFolder);
	newPlan.m_doneFolder.setOpen(false);
//create the revised folder
  ContentItem folder = new ContentItem(null);
	folder.setName(newPlan.getCourseData().getRevisedFolderName());
	folder.setFolder(true);
	folder.setParent(newPlan.m_planFolder);
	folder.setOpen(true);

//add the revised tests to the items if necessary.
//creating the virtual sections
	for (int i = 0; i < sectionArray.size(); i++) {
		ContentItem sec = (ContentItem)sectionArray.elementAt(i);
		if (newPlan.m_doneTable!=null && newPlan.m_doneTable.containsKey(sec.getContentID())) { //already done
			sec.setParent(newPlan.m_doneFolder);
			addTest(sec, newPlan.m_doneFolder, newPlan.m_fullContentFolder);
		} else {
			sec.setParent(folder);
			addTest(sec, folder, newPlan.m_fullContentFolder);
		}
	}

	newPlan.m_thisWeekFolder = folder;
}

/**
 * Adds the tests of the full content tree to the item and its subfolders,
 * or the test following the item to refItem.
 */
private static void addTest(ContentItem item, ContentItem refItem, ContentItem fullContentFolder) {
	// First recurses into each child folder, passing item as the ref so a test following a
	// subfolder lands beside it in item.
	Vector children = item.getChildren();
	if(children != null) {
		ContentItem child = null;
		Enumeration enu = children.elements();
		while(enu.hasMoreElements()) {
			child = (ContentItem)enu.nextElement();
			if(child.getChildren() != null) {
				addTest(child, item, fullContentFolder);
			}
		}
	}

	// Tests are looked up in the full tree by ID, since the item is a filtered copy that may lack
	// them.
	ContentItem fullItem = findItemByID(fullContentFolder, item.getContentID());
	if(fullItem != null) {
		children = fullItem.getChildren();
		if(children != null) {
	    boolean isAdd = false;
	    ContentItem child = null;
			Enumeration enu = children.elements();
	  	while(enu.hasMoreElements()) {
	  		child = (ContentItem)enu.nextElement();
	  		// A test already below item still counts as found, so it is not added twice and the
	  		// fallback below is skipped.
	  		if(child.getTest()) {
	  			if(findItemByID(item, child.getContentID()) != null) {
		  			isAdd = true;
	  				continue;
	  			}
	  			ContentItem tItem = new ContentItem(null);
	  			tItem.copy(child);
	  			tItem.setParent(item);
	  			isAdd = true;
	  		}
	  	}
	  	// Children are sorted after inserting tests; the next-item fallback applies only when the
	  	// full item has no test child at all.
	  	if(isAdd) {
	      TreeItem.sort(item);
		    return;
	  	}
		}
		// If the item getNextItem returns is a test, a copy goes under refItem unless one with the
		// same ID is already there.
		fullItem = fullItem.getNextItem();
		if(fullItem != null && fullItem.getTest()) {
			if(findItemByID(refItem, fullItem.getContentID()) == null) {
	  		ContentItem tItem = new ContentItem(null);
	  		tItem.copy(fullItem);
	  		tItem.setParent(refItem);
			}
		}
	}
}

/**
 * Rebuilds the layout from the saved m_secTable instead of refilling by hours; week indexes come
 * from makeWeekArray over the calendar and m_lastBuildDay, so they match the saved ones only if
 * those are unchanged.
 */
public static void restorePlanFoldersWithTime(Plan newPlan) {
//create the root folder
	newPlan.m_planFolder = new ContentItem(null);
	newPlan.m_planFolder.setName(newPlan.getName());
	newPlan.m_planFolder.setFolder(true);
	newPlan.m_planFolder.setOpen(true);

//create the done folder
	newPlan.m_doneFolder = new ContentItem(null);
	newPlan.m_doneFolder.setName(newPlan.getCourseData().getDoneFolderName());
	newPlan.m_doneFolder.setFolder(true);
	newPlan.m_doneFolder.setParent(newPlan.m_planFolder);
	newPlan.m_doneFolder.setOpen(false);

//calculing the weeks
	Vector weeks = makeWeekArray(newPlan.getCalendar(), newPlan.m_lastBuildDay,
	                             newPlan.getCourseData().getThisweekFolderName(), newPlan.getCourseData().getWeekFoldersName());
//Simply put the section to the weeks.
	for (int i = 0; i < newPlan.m_sectionArray.size(); i++) {
		ContentItem sec = (ContentItem)newPlan.m_sectionArray.elementAt(i);
		if (newPlan.m_doneTable!=null && newPlan.m_doneTable.containsKey(sec.getContentID())) { //already done
			sec.setParent(newPlan.m_doneFolder);
			addTest(sec,newPlan.m_doneFolder,newPlan.m_fullContentFolder);
		} else {
			int index = 0;
			// A section with no entry in m_secTable throws on the cast; index stays 0 and it goes
			// to this week.
			try{
				index = ((Integer)newPlan.m_secTable.get(sec.getContentID())).intValue();
			}catch(Exception ee){}
			ContentItem week = ((ContentItem)weeks.elementAt(index));
			sec.setParent(week);
			addTest(sec,week,newPlan.m_fullContentFolder);
		}
	}

//Add all weeks to the plan folder.
	for (int i = 0; i < weeks.size();i++) {
		ContentItem week = ((ContentItem)weeks.elementAt(i));
		week.setParent(newPlan.m_planFolder);
	}
	newPlan.m_thisWeekFolder = (ContentItem)weeks.elementAt(0);
}
}
