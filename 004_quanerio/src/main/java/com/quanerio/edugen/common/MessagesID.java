/*
 * Defines shared numeric identifiers and keys as constants in one interface, so any class that
 * implements or references it uses the same numbers. Each field is implicitly public, static and
 * final, and nothing here holds state or runs code. The MSG_ fields are int compile-time
 * constants, grouped loosely into numeric blocks by hundreds and thousands. The PRM_ fields are
 * mostly boxed Integer objects, plus a few String objects, whose numbers sit inside or beside
 * those blocks. A few values appear under more than one name, so a number alone does not always
 * identify a single field.
 */
package com.quanerio.edugen.common;

/**
 *
 * Used to define identifiers for some frequently used messages
 */

public interface MessagesID {

  // Messages from server
  public static final int MSG_STOP_SERVER        = 0;
  /**
   * The int fields have constant initializers, so they are compile-time constants that the
   * compiler copies into every class that uses them. After changing a value here, every class that
   * reads it must be recompiled, or it keeps the old number.
   */
  public static final int MSG_REGISTRATION       = 1;
  public static final int MSG_LOGIN              = 2;
  /**
   * Value 4 is also held by MSG_PARSEXML below. A single switch statement cannot list both names
   * as case labels, because Java rejects duplicate case labels. An int compared with == matches
   * either name.
   */
  public static final int MSG_KILL_SESSION       = 4;
  /**
   * Value 5 is also held by MSG_LOGOUT below, so the same switch and == rule as for 4 applies.
   */
  public static final int MSG_VIEW_SESSIONS      = 5;
  /**
   * 14 and 15 sit apart from 0 to 5. No other int field in this interface uses 14 or 15.
   */
  public static final int MSG_KILL_USER          = 14;
  public static final int MSG_VIEW_USERS         = 15;


  /**
   * Value 3 is not used elsewhere in this first group. Together with 4 to 6 below, it overlaps the
   * low numbers of the first group.
   */
  public static final int MSG_GETFILE            = 3;
  /**
   * Has the same value 4 as MSG_KILL_SESSION. Code that tests an int against 4 cannot tell which
   * of the two names was meant.
   */
  public static final int MSG_PARSEXML           = 4;
  /**
   * Has the same value 5 as MSG_VIEW_SESSIONS, so the two cannot be separate case labels in one
   * switch.
   */
  public static final int MSG_LOGOUT             = 5;
  public static final int MSG_GET_TRACK_FILE     = 6;

  /**
   * Unlike the int fields, the PRM_ fields built with new Integer are each a fresh object, never
   * the one from the Integer cache. equals and hashCode compare by value, so they work as hash-map
   * keys. But PRM_GET_MAP_FILE == Integer.valueOf(7) is false. Because they are not compile-time
   * constants, users read them at run time instead of inlining them, and none of them can be a
   * case label.
   */
  public static final Integer PRM_GET_MAP_FILE      = new Integer(7);
  /**
   * 7, 8 and 9 run on from MSG_GET_TRACK_FILE (6). They are Integer objects, so no int field in
   * this interface holds these values.
   */
  public static final Integer PRM_GET_QUIZ_FILE     = new Integer(8);
  public static final Integer PRM_GET_CONT_FILE     = new Integer(9);

  public static final int MSG_OPEN_COURSE        = 10;
  public static final int MSG_SERVLET_NAME       = 11;

  /**
   * 103 and 104 form their own small group. No other field in this interface uses these numbers.
   */
  public static final int MSG_GETFILE_RQ_HDR     = 103;
  public static final int MSG_GETXML_RQ_HDR      = 104;

  public static final int MSG_GET_SCREEN         = 105;
  public static final int MSG_GET_CUR_DOC        = 110;
  public static final int MSG_GET_CUR_DOC_PAGES  = 111;
  public static final int MSG_GET_CUR_DOC_PAGE   = 112;

  /**
   * The 300 block skips 302 and 304 to 310. The _S variants use 311 and 313.
   */
  public static final int MSG_GETMEDIAFILE       = 300;
  public static final int MSG_GETMEDIAPATH       = 301;
  public static final int MSG_GETFILEPATH        = 303;
  public static final int MSG_GETMEDIAPATH_S     = 311;
  public static final int MSG_GETFILEPATH_S      = 313;
  /**
   * 500 and 600 each stand alone. No other field shares them.
   */
  public static final int MSG_IS_BLOCKED         = 500;
  public static final int MSG_GET_COURSENAME_FOR_INTRO = 600;

  // Parameters for MSG_GET_USERSDB_RESULTSET
  public static final int                MSG_GET_USERSDB_RESULTSET = 800;
  /**
   * 801 is an Integer that sits between the int identifiers 800 and 803.
   */
  public static final Integer            PRM_DB_QUERY = new Integer(801);
  /**
   * This Integer holds 800, the same value as the int MSG_GET_USERSDB_RESULTSET above. If that int
   * is ever autoboxed into the same map as this key,
   * Integer.valueOf(800).equals(PRM_DB_IGNORE_ERR) is true and the two share one entry.
   */
  public static final Integer            PRM_DB_IGNORE_ERR = new Integer(800);
  public static final Integer            PRM_DB_RESULTSET = new Integer(802);
  /**
   * From 802 to 806 the values alternate between Integer keys (802, 804, 806) and int identifiers
   * (803, 805), so no int here equals an Integer here.
   */
  public static final int                MSG_GET_USERSDB_UPDATE = 803;
  public static final Integer            PRM_DB_ROW_COUNT = new Integer(804);
  public static final int                MSG_GET_USERSDB_GET_CONNECTION = 805;
  public static final Integer            PRM_DB_CONNECTION = new Integer(806);
  /**
   * The MSG_UP_ fields take the consecutive values 1001 to 1008, one per field. MSG_UP_FIRST + k
   * gives the k-th field counted from zero; for example, 1001 + 4 = 1005 = MSG_UP_EMAIL.
   */
  public static final int                MSG_UP_FIRST  = 1001;
  public static final int                MSG_UP_LAST  = 1002;
  public static final int                MSG_UP_NICK  = 1003;
  public static final int                MSG_UP_PASS  = 1004;
  public static final int                MSG_UP_EMAIL  = 1005;
  public static final int                MSG_UP_FONT  = 1006;
  public static final int                MSG_UP_COLOR  = 1007;
  public static final int                MSG_UP_COURSE  = 1008;

  /**
   * 1009 follows directly after the MSG_UP_ run but sits outside it.
   */
  public static final int                MSG_GET_PROFESSOR_EMAIL  = 1009;

  // select courses
  public static final int                MSG_SELECT_COURSES  = 1100;
  /**
   * Together with MSG_SELECT_COURSES, these take every value from 1100 to 1111 with no gaps and no
   * repeats.
   */
  public static final int                MSG_GET_INSTALLED_COURSES  = 1101;
  public static final int                MSG_GET_SELECTED_COURSES  = 1102;
  public static final int                MSG_GEN_INSTALLED_COURSES  = 1103;
  public static final int                MSG_GEN_SELECTED_COURSES  = 1104;
  public static final int                MSG_SEL_COURSES_ADD  = 1105;
  public static final int                MSG_SEL_COURSES_REMOVE  = 1106;
  public static final int                MSG_GEN_COURSES_ARRAY  = 1107;
  public static final int                MSG_SEL_COURSES_REMOVE_ALL  = 1108;
  public static final int                MSG_GEN_ACTIVE_COURSE  = 1109;
  public static final int                MSG_GET_HOME_PAGE_BODY  = 1110;
  public static final int                MSG_SESSION_START  = 1111;

  // current course on the home page
  public static final int                MSG_GET_HOME_CUR_COURSE          = 1120;
  /**
   * Together with MSG_GET_HOME_CUR_COURSE, the MSG_GET_HOME_CUR_ fields cover 1120 to 1133, which
   * is 14 consecutive values. Adding a field at 1134 keeps the run unbroken.
   */
  public static final int                MSG_GET_HOME_CUR_PICT            = 1121;
  public static final int                MSG_GET_HOME_CUR_HTL             = 1122;
  public static final int                MSG_GET_HOME_CUR_ED              = 1123;
  public static final int                MSG_GET_HOME_CUR_LV              = 1124;
  public static final int                MSG_GET_HOME_CUR_RP              = 1125;
  public static final int                MSG_GET_HOME_CUR_LEVEL           = 1126;
  public static final int                MSG_GET_HOME_CUR_EB              = 1127;
  public static final int                MSG_GET_HOME_CUR_COURSE_NAME     = 1128;
  public static final int                MSG_GET_HOME_CUR_OTTS            = 1129;
  public static final int                MSG_GET_HOME_CUR_OPTS            = 1130;
  public static final int                MSG_GET_HOME_CUR_RPPI            = 1131;
  public static final int                MSG_GET_HOME_CUR_FCPI            = 1132;
  public static final int                MSG_GET_HOME_CUR_COURSE_HOME_NAME = 1133;

  /**
   * 1500 stands alone between the 1100 and 1600 groups.
   */
  public static final int                MSG_SET_PREFS = 1500;

  /**
   * The 1600 group runs from 1601 to 1613. The int identifiers skip 1608, which belongs to the
   * Integer PRM_ALERT_TEXT, so no int here equals that key.
   */
  public static final int                MSG_GET_SECCOUNT      = 1601;
  public static final int                MSG_GET_CPTCOUNT      = 1602;
  public static final int                MSG_GET_CTTCOUNT      = 1603;
  public static final int                MSG_GET_CPTCOUNTREPORT      = 1604;
  public static final int                MSG_GET_CTTCOUNTREPORT      = 1605;
  public static final int                MSG_GET_ICONCOUNT     = 1606;
  public static final int                MSG_GET_ALERT_TEXT    = 1607;
  /**
   * This Integer follows the same new Integer rule as the other PRM_ keys: compare it with equals,
   * not ==.
   */
  public static final Integer            PRM_ALERT_TEXT        = new Integer(1608);
  public static final int                MSG_GET_CMD_BUTT_1    = 1609;
  public static final int                MSG_GET_CMD_BUTT_2    = 1610;
  public static final int                MSG_GET_CMD_BUTT_3    = 1611;
  public static final int                MSG_SEND_ALERT        = 1612;
  /**
   * new String("alert") makes an object distinct from the literal "alert", so PRM_ALERT_ID ==
   * "alert" is false while equals is true. Like the Integer keys, it is not a compile-time
   * constant, so it cannot be a switch case label.
   */
  public static final String              PRM_ALERT_ID         = new String("alert");
  public static final String              PRM_ALERT_TYPE       = new String("atype");

  /**
   * 1613 continues the 1600 run directly after MSG_SEND_ALERT (1612).
   */
  public static final int                MSG_GET_COURSE_PATH  = 1613;


	/**
	 * The tree group covers 2000 to 2054. No field uses 2004, 2026, 2027 or 2042. Its Integer keys
	 * (2031, 2034, 2038, 2039, 2041, 2043) fall on numbers that no int field in the group uses.
	 */
	public static final int                MSG_TREE_GET_DATANAME      = 2000;
	public static final int                MSG_TREE_GET_IMAGENAME     = 2001;
	public static final int                MSG_TREE_GET_LIBNAME       = 2002;
	public static final int                MSG_TREE_GET_XMLLIBNAME    = 2003;
	public static final int                MSG_TREE_GET_STATE         = 2005;
	public static final int                MSG_TREE_SET_STATE         = 2006;
  public static final int                MSG_TREE_GET_DATA          = 2007;
  public static final int                MSG_TREE_CHANGE_ICON       = 2008;
  public static final int                MSG_TREE_ADD_ITEMS         = 2009;
  public static final int                MSG_TREE_MOVE_ITEM         = 2010;
  public static final int                MSG_TREE_GET_MSG_FOR_CLIENT = 2011;
  public static final int                MSG_TREE_NOTHING           = 2012;
  public static final int                MSG_TREE_UPDATE_STRUCT     = 2013;
  public static final int                MSG_TREE_OPEN_FOLDER       = 2014;
  public static final int                MSG_TREE_TEST_IS_COMPLETED = 2015;

  /**
   * These two Integer keys are declared before 2016 to 2037 but hold the larger values 2038 and
   * 2039. Declaration order never affects a constant's value.
   */
  public static final Integer            PRM_VECTOR_ADD_TESTS        = new Integer(2038);
  public static final Integer            PRM_VECTOR_DEL_TESTS        = new Integer(2039);

  public static final int                MSG_TREE_ITEM_IS_DONE      = 2016;
  public static final int                MSG_TREE_ITEM_ISNT_DONE    = 2017;
  public static final int                MSG_TREE_SYNCHRONIZE       = 2018;
  public static final int                MSG_TREE_TRACK_MOVE_ITEMS  = 2019;
  public static final int                MSG_TREE_GET_ITEM_NAME     = 2020;
  public static final int                MSG_TREE_SET_FOCUSED_ITEM  = 2021;
  public static final int                MSG_TREE_SET_FIRST_VISIBLE_ITEM  = 2022;
  public static final int                MSG_TREE_GET_CONTENT_TREE  = 2023;
  public static final int                MSG_TREE_GET_TOPPARENT_NAME= 2024;
  public static final int                MSG_TREE_GET_TEST_INFO     = 2025;
  public static final int                MSG_TREE_IS_CONTENT_VISIBLE  = 2028;
  public static final int                MSG_TREE_IS_HISTORY_VISIBLE  = 2029;
  public static final int                MSG_TREE_IS_ITEM_IN_PLAN     = 2030;
  /**
   * 2031 fills the gap between 2030 and 2032 in the tree int sequence.
   */
  public static final Integer            PRM_ITEM_ID                  = new Integer(2031);
  public static final int                MSG_TREE_ITEM_IS_VISITED     = 2032;
  public static final int                MSG_TREE_ADD_CUSTOM_TEST     = 2033;
  public static final Integer            PRM_MAKE_ACTIVE              = new Integer(2034);
  public static final int                MSG_TREE_ADD_REVISION_TEST   = 2035;
  public static final int                MSG_GET_ENABLE_PREV_NEXT     = 2036;
  public static final int                MSG_GET_ENABLE_TEST_BTN      = 2037;
  public static final int                MSG_ADD_REPORTS              = 2040;
  /**
   * The report keys take 2041 and 2043. 2042 is left unused by any field.
   */
  public static final Integer            PRM_REP_PRACTICE             = new Integer(2041);
  public static final Integer            PRM_REP_TIMED                = new Integer(2043);
  public static final int                MSG_LOAD_FIRST_ITEM          = 2044;
  public static final int                MSG_GET_TREE_ID              = 2045;
  public static final int                MSG_GET_ITEM                 = 2046;
  /**
   * 2047 and 2048 continue the run after MSG_GET_ITEM (2046). The run ends at MSG_GET_ENABLE_NEXT
   * (2054).
   */
  public static final int                MSG_TREE_GET_FIRST_VISIBLE_ITEM = 2047;
  public static final int                MSG_TREE_GET_FOCUSED_ITEM    = 2048;
  public static final int                MSG_IS_TEST_FINISHED         = 2049;
  public static final int                MSG_GET_HISTORY_CAPACITY     = 2050;
  public static final int                MSG_GET_SELECTED_ITEM_PATH   = 2051;
  public static final int                MSG_FOLDER_HAS_DATA          = 2052;
  public static final int                MSG_GET_ENABLE_PREV          = 2053;
  public static final int                MSG_GET_ENABLE_NEXT          = 2054;

  /**
   * The 3000 group starts here. No field uses 3001 or 3002.
   */
  public static final int                MSG_INIT_TRACK               = 3000;
  public static final int                MSG_GET_TESTS_NUMBER         = 3003;
  public static final int                MSG_CLEAR_KNOWLEDGE          = 3004;
  public static final int                MSG_TRACK_TESTS_DONE         = 3005;
  /**
   * A String key built with new String, so it must be compared with equals, like PRM_ALERT_ID.
   */
  public static final String             PRM_TESTS_DONE               = new String("tests");
  public static final int                MSG_PREPARE_TEST             = 3006;
  public static final String             PRM_TEST_MODE_STR            = new String("tmode");
  public static final int                MSG_GET_ITEMS_FOR_TEST       = 3007;
  /**
   * The int and Integer fields between 3007 and 3018 alternate in places. Each number is used
   * once, except 3011.
   */
  public static final Integer            PRM_TEST_ITEMS_ID            = new Integer(3008);
  public static final int                MSG_PAGE_READ                = 3009;
  public static final Integer            PRM_PAGE_ID                  = new Integer(3010);
  public static final int                MSG_WELCOME_TEST             = 3011;
  /**
   * This Integer holds 3011, the same value as the int MSG_WELCOME_TEST just above. A boxed 3011
   * equals this key.
   */
  public static final Integer            PRM_TEST_ID                  = new Integer(3011);
  public static final Integer            PRM_TEST_NAME                = new Integer(3012);
  public static final Integer            PRM_TEST_LOCATION            = new Integer(3013);
  public static final Integer            PRM_TEST_ENTRY               = new Integer(3014);
  public static final Integer            PRM_TEST_KIND                = new Integer(3015);
  /**
   * 3116 lies outside the 3011 to 3015 run of test keys. No other field here holds it.
   */
  public static final Integer            PRM_TEST_CONTENT_ID          = new Integer(3116);
  /**
   * 3016 is an int, so it does not overlap the Integer keys 3015 and 3017 around it.
   */
  public static final int                MSG_GET_PAGE_READ_INFO       = 3016;
  public static final Integer            PRM_PAGE_STAT                = new Integer(3017);
  public static final Integer            PRM_PAGES_READ               = new Integer(3018);
  public static final int                MSG_BUILD_LIST_ITEMS         = 3019;
  public static final int                MSG_CREATE_CUSTOM_TEST       = 3020;
  public static final int                MSG_START_CREATE_CUSTOM_TEST = 3021;
  public static final int                MSG_RESTORE_TRACKING         = 3022;
  public static final int                MSG_GET_TRACKING             = 3023;
  /**
   * 3024 is the only Integer among the ints from 3019 to 3026.
   */
  public static final Integer            PRM_TRACKING                 = new Integer(3024);
  public static final int                MSG_GET_SECNUM_CUSTOM_TEST   = 3025;
  public static final int                MSG_GET_SECNAME_CUSTOM_TEST  = 3026;



  /**
   * The 4000 group runs up to 4052. No field uses 4001, 4027 to 4029, 4031 to 4033 or 4035.
   */
  public static final int                MSG_INIT_TESTING             = 4000;

  public static final int                MSG_GET_TESTING_FILE         = 4002;
  /**
   * 4003 and 4004 are Integer keys placed directly after the int 4002.
   */
  public static final Integer            PRM_GET_TESTING_FILE         = new Integer(4003);
  public static final Integer            PRM_GET_SCRIPTQUIZZ_FILE     = new Integer(4004);
  public static final int                MSG_REFRESH_TEST             = 4005;
  public static final int                MSG_GET_SCRIPT_NAME          = 4006;
  public static final int                MSG_GET_STRING_PAGES         = 4007;
  public static final int                MSG_SET_NEW_QUESTION         = 4008;
  public static final int                MSG_SET_ANSWER_QUESTION      = 4009;
  public static final int                MSG_OPEN_TEST                = 4010;
  public static final int                MSG_START_TEST               = 4011;
  public static final int                MSG_STOP_TEST                = 4012;
  public static final int                MSG_GET_IS_TIMED             = 4013;
  public static final int                MSG_OPEN_REPORT              = 4014;
  public static final int                MSG_GET_REPORT_STATISTIC     = 4015;
  public static final int                MSG_START_TEST_COMPLITE      = 4016;
  public static final int                MSG_OPEN_TEST_COMPLETED      = 4017;
  public static final int                MSG_GET_STATE_COMPLITE       = 4018;
  public static final int                MSG_GET_STR_TEST             = 4019;
  public static final int                MSG_SET_STR_TEST             = 4020;
  public static final int                MSG_SHOW_QUESTIONS           = 4021;
  public static final int                MSG_START_QUESTION           = 4022;
  public static final int                MSG_UPDATE_STATE_TEST        = 4023;
  /**
   * The values here are not in declaration order: 4024, then 4026, then 4025. Each number is still
   * used only once.
   */
  public static final int                MSG_SHOW_QUESTIONS_PRELIMINARY= 4024;
  public static final int                MSG_SHOW_QUESTIONS_FROM_REV_PLAN = 4026;
  public static final int                MSG_FINISH_TEST_PRELIMINARY  = 4025;
  public static final int                MSG_CREATE_TEST              = 4030;
  /**
   * 4034 is an Integer key, and no int field holds that value.
   */
  public static final Integer            PRM_QUESTION_ID              = new Integer(4034);
  public static final int                MSG_FINISH_TEST              = 4036;
  /**
   * 4037 to 4039 are consecutive Integer keys. The next int, 4040, follows directly after them.
   */
  public static final Integer            PRM_ANSWERS                  = new Integer(4037);
  public static final Integer            PRM_COUNT_TEST_IN_TYPE       = new Integer(4038);
  public static final Integer            PRM_REPORT_DATA              = new Integer(4039);
  public static final int                MSG_START_QUESTION_COMPLETED = 4040;
  public static final Integer            PRM_ACTIVE_QUESTION          = new Integer(4041);
  public static final Integer            PRM_TEST_TYPE	              = new Integer(4042);
  public static final int                MSG_SET_TEST_PREFERENCES  = 4043;
  /**
   * Another String key built with new String, so it is compared with equals and not inlined.
   */
  public static final String             PRM_SET_ICONS             = new String("icons");
  /**
   * 4044 to 4047 form four consecutive Integer keys. The int identifiers resume at 4050.
   */
  public static final Integer            PRM_SHOW_LAST_PRACTISE_TEST = new Integer(4044);
  public static final Integer            PRM_SHOW_LAST_TIMED_TEST = new Integer(4045);
  public static final Integer            PRM_SHOW_LAST_PRACTISE_REPORT = new Integer(4046);
  public static final Integer            PRM_SHOW_LAST_TIMED_REPORT = new Integer(4047);
  public static final int                MSG_GET_STR_TEST_SHORT  = 4050;
  public static final int                MSG_GET_LOCATION_LINK   = 4051;
  public static final int                MSG_SET_NEW_LOCATION_LINK   = 4052;

  //Plan messages
  public static final int                MSG_PLAN_TEST_MONDAY      = 5001;
  /**
   * The plan group uses 5001, 5002, 5010 to 5019 and 5021 to 5023. No field uses 5003 to 5009 or
   * 5020.
   */
  public static final int                MSG_PLAN_REBUILD          = 5002;
  public static final int                MSG_PLAN_GET_PLANNAME     = 5010;
  public static final int                MSG_PLAN_GET_PLANTYPE     = 5011;
  public static final int                MSG_PLAN_GET_LEVEL        = 5012;
  public static final int                MSG_PLAN_GET_EXAM         = 5013;
  public static final int                MSG_PLAN_GET_STARTDATE       = 5014;
  public static final int                MSG_PLAN_GET_ENDDATE      = 5015;
  public static final int                MSG_PLAN_GET_WEEKHOUR     = 5016;
  public static final int                MSG_PLAN_GET_DAYHOUR      = 5017;
  public static final int                MSG_PLAN_GET_TIMING       = 5018;
  public static final int                MSG_PLAN_GET_TYPEHTML     = 5019;
  public static final int                MSG_PLAN_APPLET_DATES     = 5021;
  public static final int                MSG_PLAN_SET_STARTDATE       = 5022; //set begin date (Action result)
  public static final int                MSG_PLAN_SET_ENDDATE      = 5023;
  /**
   * 5555 and 5666 lie outside the consecutive plan runs. No other field uses them.
   */
  public static final int                MSG_PLAN_CHANGE           = 5555;
  public static final int                MSG_PLAN_DELETE           = 5666;

  // actions for Wizard Plan
  public static final int                MSG_PLAN_WIZARD_STEP1     = 5101;
  /**
   * The MSG_PLAN_WIZARD_STEPn fields take 5101 to 5106, so step n has the value 5100 + n; for
   * example, step 4 is 5104.
   */
  public static final int                MSG_PLAN_WIZARD_STEP2     = 5102;
  public static final int                MSG_PLAN_WIZARD_STEP3     = 5103;
  public static final int                MSG_PLAN_WIZARD_STEP4     = 5104;
  public static final int                MSG_PLAN_WIZARD_STEP5     = 5105;
  public static final int                MSG_PLAN_WIZARD_STEP6     = 5106;
  /**
   * 5107 to 5113 continue after the steps. 5110 is not used.
   */
  public static final int                MSG_PLAN_WIZARD_CUSTOM    = 5107;
  public static final int                MSG_PLAN_BUILD_CUSTOM     = 5108;
  public static final int                MSG_PLAN_BUILD_CUSTOM2    = 5109;
  public static final int                MSG_PLAN_WIZARD_CANCEL    = 5111;
  public static final int                MSG_PLAN_WIZARD_BACK      = 5112;
  public static final int                MSG_PLAN_SET_LOCALE       = 5113;
  /**
   * 5115 skips 5114, and MSG_PLAN_WIZARD_FINISH (5151) below sits further apart.
   */
  public static final int                MSG_PLAN_WIZARD_CALENDAR	   = 5115;
  // action for Wizard Plan Finish step
  public static final int                MSG_PLAN_WIZARD_FINISH	   = 5151;
  // Applet results for Wizard Plan

  public static final int                MSG_PLAN_GET_LEVELNAMES   = 5201;
  /**
   * 5201 to 5203 are consecutive and follow MSG_PLAN_GET_LEVELNAMES.
   */
  public static final int                MSG_PLAN_GET_EXAMNAMES    = 5202;
  public static final int                MSG_PLAN_GET_MONTHS       = 5203;

  // Plan Daywork
  public static final int                MSG_PLAN_SET_DAYWORKING   = 5301;
  //actions for test existing of content page
  public static final int                MSG_GET_PAGE_TIME  = 5401;
  /**
   * The 5400 group runs from 5401 to 5409, with every value used by at least one field.
   */
  public static final int                MSG_TEST_PAGE_IN_PLAN  = 5402;
  public static final int                MSG_PLAN_NEW_CREATED = 5403;
  //Plan shedule
  public static final int                MSG_PLAN_GET_PAGETABLE = 5404;
  public static final int                MSG_PLAN_SET_PAGETABLE = 5405;
  //Begin preliminary test for given section
  public static final int                MSG_PLAN_BEGIN_PRELTEST = 5406;
  //Begin revision test; end preliminary test for given section
  public static final int                MSG_PLAN_BEGIN_REVTEST = 5408;
  /**
   * 5407 is declared after 5408, but each holds its own fixed value regardless of order.
   */
  public static final int                MSG_PLAN_END_PRELTEST = 5407;
  /**
   * This Integer holds 5408, the same value as the int MSG_PLAN_BEGIN_REVTEST. A boxed 5408 equals
   * this key.
   */
  public static final Integer            PRM_PAGES_WEAK           = new Integer(5408);

  public static final int                MSG_PLAN_RESTORE  = 5409;

  // plan import-export
  public static final int                MSG_PLAN_EXPORT = 5701;
  /**
   * 5701 to 5703 are consecutive and follow MSG_PLAN_EXPORT.
   */
  public static final int                MSG_PLAN_IMPORT = 5702;
  public static final int                MSG_PLAN_UPLOAD = 5703;

  /**
   * 5999 is the highest value in the 5000 range.
   */
  public static final int                MSG_GET_PLAN              = 5999;

  // actions
  public static final int                MSG_SWITCH_TREEVIEW          = 6000;
  /**
   * Together with MSG_SWITCH_TREEVIEW, these fill 6000 to 6013 without gaps, which is 14 values.
   */
  public static final int                MSG_SHOW_REPORTS             = 6001;
  public static final int                MSG_SHOW_FIND                = 6002;
  public static final int                MSG_SHOW_PLAN                = 6003;
  public static final int                MSG_SHOW_HELP                = 6004;
  public static final int                MSG_SHOW_HISTORY             = 6005;
  public static final int                MSG_SHOW_TESTS               = 6006;
  public static final int                MSG_SHOW_PREFS               = 6007;
  public static final int                MSG_GO_PREV                  = 6008;
  public static final int                MSG_GO_NEXT                  = 6009;
  public static final int                MSG_SHOW_HOME                = 6010;
  public static final int                MSG_SHOW_COURSE_SELECTION    = 6011;
  public static final int                MSG_GET_TARGET_FRAME         = 6012;
  public static final int                MSG_SHOW_PLAN_TREE           = 6013;

  /**
   * The 7000 group runs to 7033. Ints and Integer keys are interleaved, and each number is used
   * once, except the frame-source bounds.
   */
  public static final int                MSG_SET_CUR_DOC              = 7000;
  public static final int                MSG_INIT_FRAMESETS           = 7001;

  public static final int                MSG_SET_CUR_XML              = 7002;
  public static final int                MSG_SET_CUR_HTM_HEAD         = 7003;
  public static final int                MSG_SET_CUR_HTM_BODY         = 7004;
  public static final int                MSG_SET_CUR_HTM              = 7005;
  public static final int                MSG_LOAD_HTML                = 7006;
  public static final int                MSG_LOAD_GLOBAL_HTML         = 7007;

  public static final int                MSG_GET_ITEM_INFO            = 7008;
  public static final int                MSG_LOAD_TREE_ITEM           = 7009;

  public static final int                MSG_RELOAD_CUR_FRAMESET      = 7010;
  public static final int                MSG_RELOAD_CONTENT_FRAMESET  = 7011;
  public static final int                MSG_SET_CONTENT_FRAME_SRC    = 7012;
  /**
   * 7013 and 7015 are Integer keys placed between the ints 7012, 7014 and 7016.
   */
  public static final Integer            PRM_FILE                     = new Integer(7013);
  public static final int                MSG_RELOAD_TOP_FRAMESET      = 7014;
  public static final Integer            PRM_GETFILE_MSG              = new Integer(7015);
  /**
   * 7030 lies just above MSG_GET_FRAME_SOURCE_END (7029), so this key falls outside the
   * frame-source range.
   */
  public static final Integer            PRM_FRAMESET                 = new Integer(7030);
  public static final int                MSG_GO_BACK                  = 7016;
  /**
   * 7017 is the last value before the frame-source range starts at 7020. No field uses 7018 or
   * 7019.
   */
  public static final int                MSG_BACK_FROM_BLOCKED_HTML   = 7017;

  /**
   * Holds 7020, the same value as MSG_GET_FRAME_SOURCE_0, so it marks the lower bound of the ten
   * frame-source values.
   */
  public static final int                MSG_GET_FRAME_SOURCE_BEGIN   = 7020;

  /**
   * The numbered frame-source fields take 7020 to 7029, so frame n has the value
   * MSG_GET_FRAME_SOURCE_BEGIN + n; for example, n = 3 gives 7023 = MSG_GET_FRAME_SOURCE_3.
   */
  public static final int                MSG_GET_FRAME_SOURCE_0       = 7020;
  public static final int                MSG_GET_FRAME_SOURCE_1       = 7021;
  public static final int                MSG_GET_FRAME_SOURCE_2       = 7022;
  public static final int                MSG_GET_FRAME_SOURCE_3       = 7023;
  public static final int                MSG_GET_FRAME_SOURCE_4       = 7024;
  public static final int                MSG_GET_FRAME_SOURCE_5       = 7025;
  public static final int                MSG_GET_FRAME_SOURCE_6       = 7026;
  public static final int                MSG_GET_FRAME_SOURCE_7       = 7027;
  public static final int                MSG_GET_FRAME_SOURCE_8       = 7028;
  public static final int                MSG_GET_FRAME_SOURCE_9       = 7029;

  /**
   * Holds 7029, the same value as MSG_GET_FRAME_SOURCE_9, so the range is inclusive. A test BEGIN
   * <= id <= END covers all ten values, while id < END leaves out frame 9.
   */
  public static final int                MSG_GET_FRAME_SOURCE_END     = 7029;

  /**
   * 7031 follows the Integer key 7030 and continues the int identifiers.
   */
  public static final int                MSG_GET_ANCHOR               = 7031;
  public static final int                MSG_SET_BROWSER              = 7032;

  public static final int                MSG_GET_XML_QUERY            = 7033;

  /**
   * The search fields fill 8000 to 8011 consecutively, one value each.
   */
  public static final int                MSG_SEARCH  = 8000;
  public static final int                MSG_SEARCH_RESULT  = 8001;
  public static final int                MSG_SEARCH_KEYWORD  = 8002;
  public static final int                MSG_SEARCH_GET_ALL_KEYS  = 8003;
  public static final int                MSG_SEARCH_GET_WHAT  = 8004;
  public static final int                MSG_SEARCH_GET_WHERE  = 8005;
  public static final int                MSG_SEARCH_GET_HAVE_PLAN  = 8006;
  public static final int                MSG_TOGGLE_SEARCH = 8007;
  public static final int                MSG_GETSET_SEARCH_LIST = 8008;
  public static final int                MSG_LOAD_DOC_WITH_SEARCH = 8009;
  public static final int                MSG_FULL_INDEX_SEARCH = 8010;
  public static final int                MSG_SEARCH_RESULT_LIST = 8011;
 // messages for report
  public static final int                MSG_REPORT_OPEN = 9000;
  /**
   * 9001 is an Integer key, and no int field in the 9000 group uses it.
   */
  public static final Integer            PRM_ITEMS_OF_TEST             = new Integer(9001);
  /**
   * 9053 and 9042 fill the gaps in the runs below. SUM_COURSE (9041) is followed by SUM_LEVEL
   * (9043), and REVISION_KNOW_NUM (9052) is followed by REVISION_READ (9054).
   */
  public static final int                MSG_REPORT_CLOSE_PRELIMINARY = 9053;
  public static final int                MSG_REPORT_CLOSE_PRACTICE    = 9042;
  public static final int                MSG_REPORT_CLOSE             = 9002;
  /**
   * 9003 and 9004 are Integer keys. The int identifiers resume at 9005.
   */
  public static final Integer            PRM_REPORT_NAME              = new Integer(9003);
  public static final Integer            PRM_REPORT_ID                = new Integer(9004);
  public static final int                MSG_REPORT_SHOW = 9005;
  public static final int                MSG_REPORT_SUMMARY_TEST_SHOW = 9006;
  public static final int                MSG_REPORT_SUMMARY_READ_SHOW = 9007;
  public static final int                MSG_REPORT_SUMMARY_SHOW = 9022;  //show summary report from database (result of SQL command)
  public static final int                MSG_REPORT_GET_STUDENT = 9008;
  public static final int                MSG_REPORT_GET_COURSE = 9009;
  public static final int                MSG_REPORT_GET_SECTION = 9010;   //get Section or Report name for revision
  public static final int                MSG_REPORT_GET_LEVEL = 9011;
  public static final int                MSG_REPORT_GET_EXAM = 9012;
  public static final int                MSG_REPORT_GET_DATE = 9013;
  public static final int                MSG_REPORT_GET_MODE = 9014;
  public static final int                MSG_REPORT_GET_TIMEINFO = 9015;
  /**
   * 9068 lies far from the other GET fields (9008 to 9021) but is not used elsewhere.
   */
  public static final int                MSG_REPORT_GET_COMPLETION_TIME = 9068;
  public static final int                MSG_REPORT_GET_PLANTYPE = 9016;
  public static final int                MSG_REPORT_GET_PERCENT = 9017;
  public static final int                MSG_REPORT_GET_ANSWERED = 9018;
  public static final int                MSG_REPORT_GET_TOTAL = 9019;
  public static final int                MSG_REPORT_GET_CORRECT = 9020;
  public static final int                MSG_REPORT_GET_REACTION = 9021;

  /**
   * 9023 to 9025 follow MSG_REPORT_SUMMARY_SHOW (9022).
   */
  public static final int                MSG_REPORT_OK_ACCEPT = 9023;
  public static final int                MSG_REPORT_TO_DONE = 9024;
  public static final int                MSG_REPORT_TO_REVISE = 9025;
  /**
   * 9061 and 9069 sit outside the nearby runs. 9069 is the highest value in the 9000 group.
   */
  public static final int                MSG_REPORT_CUSTOMIZE = 9061;
  public static final int                MSG_REPORT_CUSTOM_CUSTOM = 9069;
  /**
   * The timed fields (9026 to 9031) and practice fields (9032 to 9037) are two parallel runs of
   * six. Adding 6 maps a timed field to its practice partner; for example,
   * MSG_REPORT_PERCENT_TIMED (9031) + 6 = 9037 = MSG_REPORT_PERCENT_PRACTICE.
   */
  public static final int                MSG_REPORT_TEST_TIMED = 9026;
  public static final int                MSG_REPORT_SECTION_TIMED  = 9027;//show Section Report name (in result of report for complete test)
  public static final int                MSG_REPORT_ANSWERED_TIMED = 9028;
  public static final int                MSG_REPORT_TOTAL_TIMED = 9029;
  public static final int                MSG_REPORT_CORRECT_TIMED = 9030;
  public static final int                MSG_REPORT_PERCENT_TIMED = 9031;
  public static final int                MSG_REPORT_TEST_PRACTICE = 9032;
  public static final int                MSG_REPORT_SECTION_PRACTICE  = 9033;//show Section Report name (in result of report for complete test)
  public static final int                MSG_REPORT_ANSWERED_PRACTICE = 9034;
  public static final int                MSG_REPORT_TOTAL_PRACTICE = 9035;
  public static final int                MSG_REPORT_CORRECT_PRACTICE = 9036;
  public static final int                MSG_REPORT_PERCENT_PRACTICE = 9037;
  public static final int                MSG_REPORT_SUM_PLANTYPE = 9038;  //show Plan type in summary report
  public static final int                MSG_REPORT_SUM_DATE = 9039;
  public static final int                MSG_REPORT_SUM_STUDENT = 9040;
  public static final int                MSG_REPORT_SUM_COURSE = 9041;
  /**
   * 9043 follows 9041 because 9042 is already taken by MSG_REPORT_CLOSE_PRACTICE.
   */
  public static final int                MSG_REPORT_SUM_LEVEL = 9043;
  public static final int                MSG_REPORT_SUM_EXAM = 9044;
  public static final int                MSG_REPORT_SUM_TEST_PARAMS = 9045;
  public static final int                MSG_REPORT_SUM_READ_PARAMS = 9060;
  /**
   * 9046 and 9047 come before the revision run that starts at 9048.
   */
  public static final int                MSG_REPORT_PRELIMINARY_WRONG = 9046;
  public static final int                MSG_REPORT_PRELIMINARY_ALL = 9047;
  public static final int                MSG_REPORT_REVISION_SECTIONS  = 9048;//get Section Report name for summary report
  public static final int                MSG_REPORT_REVISION_WEAK = 9049;
  public static final int                MSG_REPORT_REVISION_WEAK_NUM = 9050;
  public static final int                MSG_REPORT_REVISION_KNOW = 9051;
  public static final int                MSG_REPORT_REVISION_KNOW_NUM = 9052;
  /**
   * 9054 follows 9052 because 9053 is already taken by MSG_REPORT_CLOSE_PRELIMINARY.
   */
  public static final int                MSG_REPORT_REVISION_READ = 9054;
  public static final int                MSG_REPORT_REVISION_ALL = 9055;
  public static final int                MSG_REPORT_REVISION_PERCENT = 9056;
  /**
   * 9057 to 9059 run on directly from MSG_REPORT_REVISION_PERCENT (9056).
   */
  public static final int                MSG_REPORT_FULL_READ = 9057;
  public static final int                MSG_REPORT_FULL_ALL = 9058;
  public static final int                MSG_REPORT_FULL_PERCENT = 9059;
  /**
   * 9062 to 9067 fill the values between MSG_REPORT_CUSTOMIZE (9061) and
   * MSG_REPORT_GET_COMPLETION_TIME (9068).
   */
  public static final int                MSG_REPORT_OK_CUSTOMIZE = 9062;
  public static final int                MSG_REPORT_HTML_CUSTOMIZE = 9063;
  public static final int                MSG_REPORT_UPDATE_STATS   = 9064;
  public static final int                MSG_REPORT_CANCEL_CUSTOMIZE   = 9065;
  public static final int                MSG_REPORT_SHOW_FROM_LINK = 9066;
  public static final int                MSG_REPORT_SHOW_PAGE = 9067;

  /**
   * The bookmark fields take 10000 to 10005 consecutively.
   */
  public static final int                MSG_GET_HTML_BOOKMARKS = 10000;
  public static final int                MSG_TOGGLE_BOOKMARKS = 10001;
  public static final int                MSG_HAS_BOOKMARKS = 10002;
  public static final int                MSG_UPDATE_BOOKMARK = 10003;
  public static final int                MSG_GETSET_BOOKMARKS_LIST = 10004;
  public static final int                MSG_LOAD_DOC_WITH_BOOKMARK = 10005;

  /**
   * The 11000 group runs from 11000 to 11011 without gaps, including the fields declared after the
   * blank line.
   */
  public static final int                MSG_GET_HTML_NOTES = 11000;
  public static final int                MSG_TOGGLE_NOTES = 11001;
  public static final int                MSG_GET_NOTE_SCRIPT = 11002;
  public static final int                MSG_UPDATE_NOTE = 11003;
  public static final int                MSG_GETSET_NOTE_TEXT = 11004;
  public static final int                MSG_GETSET_NOTES_LIST = 11005;
  public static final int                MSG_LOAD_DOC_WITH_NOTE = 11006;

  public static final int                MSG_SETGET_FRAME_RECT = 11007;
  public static final int                MSG_HAS_NOTE = 11008;
  public static final int                MSG_CREATE_NOTE = 11009;
  public static final int                MSG_GETSET_NOTE_TITLE = 11010;
  public static final int                MSG_SET_NOTE_INDEX = 11011;


  /**
   * 12000 stands alone in its thousand.
   */
  public static final int                MSG_GET_PANEL_LAYOUT = 12000;

  /**
   * The history fields take 13000 to 13007 consecutively, and 13007 is the highest value in this
   * interface.
   */
  public static final int                MSG_GETSET_HISTORY_LIST = 13000;
  public static final int                MSG_LOAD_DOC_FROM_HISTORY = 13001;
  public static final int                MSG_ADD_ITEM_TO_HISTORY = 13002;
  public static final int                MSG_HISTORY_BACK = 13003;
  public static final int                MSG_HISTORY_FORWARD = 13004;
  public static final int                MSG_GET_ENABLE_BACK = 13005;
  public static final int                MSG_GET_ENABLE_FORWARD = 13006;
  public static final int                MSG_GET_HISTORY_INDEX  = 13007;

}
