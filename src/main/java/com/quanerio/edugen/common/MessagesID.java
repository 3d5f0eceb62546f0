/*
 * Declares the numeric message identifiers and the parameter keys used in the processing, as
 * constants on one interface so any class can refer to them by name. The int MSG_ fields each name
 * an action or query. They fall into numeric bands by area: sessions, files, paths and database
 * access below 1000, profile and course handling around 1000 to 1700, tree navigation from 2000,
 * tracking from 3000, testing from 4000, planning from 5000, views from 6000, documents and frames
 * from 7000, search from 8000, reports from 9000, and bookmarks, notes, panels, client data,
 * history, image maps, profiles and shows from 10000 up. The PRM_ fields are Integer or String
 * keys for values passed alongside a message. There are no methods and no mutable state, and every
 * field is implicitly public, static and final.
 */
package com.quanerio.edugen.common;

//***********************************************************
/**
 * Identifiers of messages that are used in the processing
 */

public interface MessagesID {
  /**
   * Each int field here is a constant expression, so it can serve as a switch case label, and the
   * compiler copies its value into every class that uses it; changing a number therefore means
   * rebuilding those classes as well. Zero is itself a message id, so zero cannot stand for "no
   * message".
   */
  int MSG_STOP_SERVER  = 0;
  int MSG_REGISTRATION = 1;
  int MSG_LOGIN        = 2;
  /**
   * Numbers are not kept in source order (24 and 25 come before 14 and 15), so the whole interface
   * must be searched for a value before it is given to a new id.
   */
  int MSG_KILL_SESSION  = 24;
  int MSG_VIEW_SESSIONS = 25;
  int MSG_KILL_USER     = 14;
  int MSG_VIEW_USERS     = 15;
  int MSG_VIEW_USERS_DETAIL = 225;
  int MSG_REDIRECT_TO_URL = 30;
  int MSG_GETFILE      = 3;
  int MSG_PARSEXML     = 4;
  int MSG_LOGOUT       = 5;
  int MSG_GET_TRACK_FILE     = 6;
  /**
   * These Integer keys are objects, not constant expressions. Each new Integer call makes its own
   * instance, so lookups have to compare with equals, as hash-based maps do, rather than ==. They
   * also cannot be used as case labels. The explicit static final only repeats what every
   * interface field already is.
   */
  static final Integer PRM_GET_MAP_FILE     = new Integer(7);
  static final Integer PRM_GET_QUIZ_FILE    = new Integer(8);
  static final Integer PRM_GET_CONT_FILE    = new Integer(9);

  int MSG_OPEN_COURSE    = 10;
  int MSG_SERVLET_NAME   = 11;
  int MSG_GROUP          = 12;
  int MSG_GETFILE_EXT    = 13;
  /**
   * A plain String literal key like this is a compile-time constant and shares the interned
   * instance of any equal literal, unlike the keys built with new String further down.
   */
  String PRM_RESID      = "resid";        //resource id


  int MSG_CODEBASE       = 16;
  int MSG_XML_NAVIGATION = 20;
  int MSG_PARSEXML_EXT   = 40;
  /**
   * The request-header ids 103 and 104 and the screen id 105 sit in their own small run, apart
   * from the document ids 110 to 112.
   */
  int MSG_GETFILE_RQ_HDR = 103;
  int MSG_GETXML_RQ_HDR  = 104;
  int MSG_GET_SCREEN     = 105;
  int MSG_GET_CUR_DOC       = 110;
  int MSG_GET_CUR_DOC_PAGES = 111;
  int MSG_GET_CUR_DOC_PAGE  = 112;

  /**
   * The media and file path ids pair up: adding 10 to 301 or 303 gives the _S form, 311 or 313.
   * 300 is taken by the media file id, and 302 is unused.
   */
  int MSG_GETMEDIAFILE  = 300;
  int MSG_GETMEDIAPATH   = 301;
  int MSG_GETFILEPATH    = 303;
  int MSG_GETMEDIAPATH_S = 311;
  int MSG_GETFILEPATH_S  = 313;

  /**
   * MSG_SESSION_STATE_CHANGED at 501 is followed at 502 by the key PRM_SESSION_STATE, which holds
   * the value sent with it.
   */
  int MSG_IS_BLOCKED     = 500;
  static final int MSG_SESSION_STATE_CHANGED = 501;
  static final Integer PRM_SESSION_STATE = new Integer(502);
  int MSG_GET_COURSENAME_FOR_INTRO = 600;


  /**
   * The database ids 800, 803 and 805 each sit just below the Integer keys for their inputs and
   * results (801, 802, 804, 806). PRM_DB_IGNORE_ERR also holds 800, the same number as this int
   * id, but as an Integer it is a different type.
   */
  int MSG_GET_USERSDB_RESULTSET = 800;
  static final Integer PRM_DB_QUERY = new Integer(801);
  static final Integer PRM_DB_IGNORE_ERR = new Integer(800);
  static final Integer PRM_DB_RESULTSET = new Integer(802);
  int MSG_GET_USERSDB_UPDATE = 803;
  static final Integer PRM_DB_ROW_COUNT = new Integer(804);
  int MSG_GET_USERSDB_GET_CONNECTION = 805;
  static final Integer PRM_DB_CONNECTION = new Integer(806);

  /**
   * The MSG_UP_ ids run from 1001 to 1008 in steps of one, one per profile field named in the
   * suffix.
   */
  int MSG_UP_FIRST     = 1001;
  int MSG_UP_LAST      = 1002;
  int MSG_UP_NICK      = 1003;
  int MSG_UP_PASS      = 1004;
  int MSG_UP_EMAIL     = 1005;
  int MSG_UP_FONT      = 1006;
  int MSG_UP_COLOR     = 1007;
  int MSG_UP_COURSE    = 1008;
  int MSG_GET_PROFESSOR_EMAIL = 1009;
  int MSG_GET_COURSE_TITLE = 1010;
  int MSG_GET_ACTIVE_COURSE   = 1011;
  /**
   * Course selection ids occupy 1100 to 1109. Each GET id and its GEN counterpart differ by two:
   * 1101 and 1103, 1102 and 1104.
   */
  int MSG_SELECT_COURSES     = 1100;
  int MSG_GET_INSTALLED_COURSES = 1101;
  int MSG_GET_SELECTED_COURSES = 1102;
  int MSG_GEN_INSTALLED_COURSES = 1103;
  int MSG_GEN_SELECTED_COURSES = 1104;
  int MSG_SEL_COURSES_ADD = 1105;
  int MSG_SEL_COURSES_REMOVE = 1106;
  int MSG_GEN_COURSES_ARRAY  = 1107;
  int MSG_SEL_COURSES_REMOVE_ALL = 1108;
  int MSG_GEN_ACTIVE_COURSE   = 1109;
  int MSG_GET_HOME_PAGE_BODY   = 1110;
  int MSG_SESSION_START        = 1111;
  int MSG_DEMO_SESSION_START   = 1113;
  /**
   * The MSG_GET_HOME_CUR_ ids run from 1120 to 1133 without gaps.
   */
  int MSG_GET_HOME_CUR_COURSE  = 1120;
  int MSG_GET_HOME_CUR_PICT    = 1121;
  int MSG_GET_HOME_CUR_HTL     = 1122;
  int MSG_GET_HOME_CUR_ED      = 1123;
  int MSG_GET_HOME_CUR_LV      = 1124;
  int MSG_GET_HOME_CUR_RP      = 1125;
  int MSG_GET_HOME_CUR_LEVEL   = 1126;
  int MSG_GET_HOME_CUR_EB      = 1127;
  int MSG_GET_HOME_CUR_COURSE_NAME = 1128;
  int MSG_GET_HOME_CUR_OTTS    = 1129;
  int MSG_GET_HOME_CUR_OPTS    = 1130;
  int MSG_GET_HOME_CUR_RPPI    = 1131;
  int MSG_GET_HOME_CUR_FCPI    = 1132;
  int MSG_GET_HOME_CUR_COURSE_HOME_NAME = 1133;
  int MSG_HOME_XML              = 1140;
  int MSG_COURSES_XML          = 1141;
  int MSG_SET_PREFS            = 1500;
  /**
   * Count and report ids start at 1601. They are interleaved with the alert and button ids up to
   * 1619 and then resume at 1620 to 1623.
   */
  int MSG_GET_SECCOUNT         = 1601;
  int MSG_GET_CPTCOUNT          = 1602;
  int MSG_GET_CTTCOUNT          = 1603;
  int MSG_GET_CPTCOUNTREPORT      = 1604;
  int MSG_GET_CTTCOUNTREPORT      = 1605;
  int MSG_GET_ICONCOUNT           = 1606;
  int MSG_GET_ALERT_TEXT          = 1607;
  /**
   * PRM_ALERT_TEXT takes 1608, the number between MSG_GET_ALERT_TEXT and the first command button
   * id.
   */
  static final Integer PRM_ALERT_TEXT  = new Integer(1608);
  /**
   * The three button ids are consecutive, so button n is 1608 + n. The XML variants below follow
   * the same pattern from 1616; for example, XML button 2 is 1616 + 2 = 1618.
   */
  int MSG_GET_CMD_BUTT_1          = 1609;
  int MSG_GET_CMD_BUTT_2          = 1610;
  int MSG_GET_CMD_BUTT_3          = 1611;
  int MSG_SEND_ALERT              = 1612;
  /**
   * Keys built with new String are separate instances from any equal literal and are not
   * compile-time constants. They must be compared with equals, because == against a literal of the
   * same text is false.
   */
  static final String PRM_ALERT_ID    = new String("alert");
  static final String PRM_ALERT_TYPE  = new String("atype");
  int MSG_GET_COURSE_PATH         = 1613;
  int MSG_TEST_FOR_ALERTS         = 1614;
  static final String PRM_COMPONENT  = new String("acomp");
  static final String PRM_ALERT_INDEX  = new String("aindex");
  int MSG_SHOW_HOME_FROM_ALERT    = 1615;
  int MSG_GET_XML_ALERT_TEXT      = 1616;
  int MSG_GET_XML_CMD_BUTT_1      = 1617;
  int MSG_GET_XML_CMD_BUTT_2      = 1618;
  int MSG_GET_XML_CMD_BUTT_3      = 1619;
  int MSG_GET_EXAMCOUNTREPORT     = 1620;
  int MSG_GET_CATCOUNTREPORT      = 1621;
  int MSG_GET_RANDOMCOUNTREPORT   = 1622;
  int MSG_GET_OBJCOUNTREPORT      = 1623;


  /**
   * MSG_GENERATE_PDF is the only id in the 1700 band.
   */
  int MSG_GENERATE_PDF            = 1700;



  /**
   * Tree ids start at 2000. The numbers 2003, 2004, 2026, 2027 and 2042 are not declared here, and
   * Integer keys such as PRM_ITEM_ID and PRM_MAKE_ACTIVE fill other numbers inside this band.
   */
  int MSG_TREE_GET_DATANAME     = 2000;
  int MSG_TREE_GET_IMAGENAME    = 2001;
  int MSG_TREE_GET_LIBNAME      = 2002;
  int MSG_TREE_GET_STATE        = 2005;
  int MSG_TREE_SET_STATE        = 2006;
  int MSG_TREE_GET_DATA         = 2007;
  int MSG_TREE_CHANGE_ICON      = 2008;
  int MSG_TREE_ADD_ITEMS        = 2009;
  int MSG_TREE_MOVE_ITEM        = 2010;
  int MSG_TREE_GET_MSG_FOR_CLIENT = 2011;
  int MSG_TREE_NOTHING          = 2012;
  int MSG_TREE_UPDATE_STRUCT    = 2013;
  int MSG_TREE_OPEN_FOLDER      = 2014;
  int MSG_TREE_TEST_IS_COMPLETED = 2015;
  /**
   * The add and delete test vector keys take 2038 and 2039. They are declared next to the
   * completion check, far from the ids between which they fall numerically.
   */
  static final Integer PRM_VECTOR_ADD_TESTS   = new Integer(2038);
  static final Integer PRM_VECTOR_DEL_TESTS   = new Integer(2039);
  int MSG_TREE_ITEM_IS_DONE     = 2016;
  int MSG_TREE_ITEM_ISNT_DONE   = 2017;
  int MSG_TREE_SYNCHRONIZE      = 2018;
  int MSG_TREE_TRACK_MOVE_ITEMS = 2019;
  int MSG_TREE_GET_ITEM_NAME    = 2020;
  int MSG_TREE_SET_FOCUSED_ITEM = 2021;
  int MSG_TREE_SET_FIRST_VISIBLE_ITEM = 2022;
  int MSG_TREE_GET_CONTENT_TREE = 2023;
  int MSG_TREE_GET_TOPPARENT_NAME = 2024;
  int MSG_TREE_GET_TEST_INFO    = 2025;
  int MSG_TREE_IS_CONTENT_VISIBLE = 2028;
  int MSG_TREE_IS_HISTORY_VISIBLE = 2029;
  int MSG_TREE_IS_ITEM_IN_PLAN  = 2030;
  static final Integer PRM_ITEM_ID       = new Integer(2031);
  int MSG_TREE_ITEM_IS_VISITED  = 2032;
  int MSG_TREE_ADD_CUSTOM_TEST  = 2033;
  static final Integer PRM_MAKE_ACTIVE   = new Integer(2034);
  int MSG_TREE_ADD_REVISION_TEST  = 2035;
  int MSG_GET_ENABLE_PREV_NEXT    = 2036;
  int MSG_GET_ENABLE_TEST_BTN     = 2037;
  int MSG_ADD_REPORTS         = 2040;
  /**
   * Report kind keys use 2041 and 2043 here, and 2058 and 2059 further down.
   */
  static final Integer PRM_REP_PRACTICE   = new Integer(2041);
  static final Integer PRM_REP_TIMED       = new Integer(2043);
  int MSG_LOAD_FIRST_ITEM       = 2044;
  int MSG_GET_TREE_ID       = 2045;
  int MSG_GET_ITEM      = 2046;
  int MSG_TREE_GET_FIRST_VISIBLE_ITEM = 2047;
  int MSG_TREE_GET_FOCUSED_ITEM     = 2048;
  int MSG_IS_TEST_FINISHED    = 2049;
  int MSG_GET_HISTORY_CAPACITY     = 2050;
  int MSG_GET_SELECTED_ITEM_PATH  = 2051;
  int MSG_FOLDER_HAS_DATA       = 2052;
  int MSG_GET_ENABLE_PREV     = 2053;
  int MSG_GET_ENABLE_NEXT     = 2054;
  int MSG_GET_ITEM_TYPE     = 2055;
  int MSG_TREE_GET_BRANCH_DATA    = 2056;
  int MSG_CONTENT_SEND_POSTPONED_MSG = 2057;
  static final Integer PRM_REP_RANDOM_PRACTICE = new Integer(2058);
  static final Integer PRM_REP_ADAPTIVE_TIMED = new Integer(2059);
  int MSG_GET_TREE_COLOR_TABLE        = 2060;
  int MSG_NEED_RELOAD_QUESTIONS_TREE  = 2061;
  int MSG_GET_SELECTED_ITEM_ID        = 2062;
  int MSG_LOAD_SELECTED_ITEM          = 2063;
  int MSG_LOAD_LAST_VISITED_ITEM       = 2064;
  int MSG_TREE_CHANGE_ITEM_COLOR      = 2065;
  int MSG_TREE_COPY_BRANCH            = 2066;
  int MSG_GET_ITEM_DIFFICULTY         = 2067;
  int MSG_IS_ITEM_IN_REVISION         = 2068;
  int MSG_GET_SELECTED_ITEM_PAGEID    = 2069;
  int MSG_IS_TEST_ITEM_LOADED         = 2070;

  /**
   * Tracking ids start at 3000. String-valued keys such as "tests" and "tmode" are mixed with
   * Integer keys whose numbers interleave the message ids.
   */
  int MSG_INIT_TRACK          = 3000;
  int MSG_GET_TESTS_NUMBER      = 3003;
  int MSG_CLEAR_KNOWLEDGE       = 3004;
  int MSG_TRACK_TESTS_DONE      = 3005;
  static final String PRM_TESTS_DONE    = new String("tests");
  int MSG_PREPARE_TEST        = 3006;
  static final String PRM_TEST_MODE_STR = new String("tmode");
  int MSG_GET_ITEMS_FOR_TEST    = 3007;
  static final Integer PRM_TEST_ITEMS_ID = new Integer(3008);
  int MSG_PAGE_READ         = 3009;
  static final Integer PRM_PAGE_ID       = new Integer(3010);
  int MSG_WELCOME_TEST        = 3011;
  /**
   * PRM_TEST_ID holds 3011, the same number as the int MSG_WELCOME_TEST just above.
   * PRM_TEST_CONTENT_ID at 3116 and PRM_TEST_PARENT at 3031 stand outside the run of keys from
   * 3012 to 3015.
   */
  static final Integer PRM_TEST_ID        = new Integer(3011);
  static final Integer PRM_TEST_NAME      = new Integer(3012);
  static final Integer PRM_TEST_LOCATION   = new Integer(3013);
  static final Integer PRM_TEST_ENTRY     = new Integer(3014);
  static final Integer PRM_TEST_KIND      = new Integer(3015);
  static final Integer PRM_TEST_CONTENT_ID  = new Integer(3116);
  static final Integer PRM_TEST_PARENT    = new Integer(3031);
  static final String PRM_TEST_TYPE_NAME   = new String("typename");
  int MSG_GET_PAGE_READ_INFO      = 3016;
  static final Integer PRM_PAGE_STAT     = new Integer(3017);
  static final Integer PRM_PAGES_READ    = new Integer(3018);
  int MSG_BUILD_LIST_ITEMS      = 3019;
  int MSG_CREATE_CUSTOM_TEST      = 3020;
  int MSG_START_CREATE_CUSTOM_TEST  = 3021;
  int MSG_RESTORE_TRACKING      = 3022;
  int MSG_GET_TRACKING        = 3023;
  static final Integer PRM_TRACKING      = new Integer(3024);
  int MSG_GET_SECNUM_CUSTOM_TEST    = 3025;
  int MSG_GET_SECNAME_CUSTOM_TEST   = 3026;
  int MSG_TRACK_GET_NEXT_QUESTION = 3027;
  int MSG_TRACK_CREATE_WELCOME_HTM = 3028;
  int MSG_TRACK_GET_TEST_RESULT_INFO = 3029;
  static final Integer PRM_ITEMS_NAME = new Integer(3030);
  static final Integer PRM_TOTAL_ITEM_OF_TEST = new Integer(3032);
  int MSG_TRACK_GET_TEST_TYPE = 3033;
  int MSG_TRACK_GET_CUSTOM_TEST_NAME = 3034;
  /**
   * 3099 stands apart from the other tracking ids, just before the run that goes on from 3100 to
   * 3108.
   */
  int MSG_TRACK_OLD_TEST_PASSING = 3099;
  int MSG_TRACK_GOTO_CUR_CUSTOM_TEST = 3100;
  int MSG_TRACK_RESTORE_AUTHOR_TEST  = 3101;
  static final String PRM_AUTHOR_TEST_ID  = new String("testid");
  int MSG_TRACK_SAVE_AUTHOR_TEST = 3102;
  static final String PRM_AUTHOR_TEST_DATA = new String("testdata");
  static final String PRM_AUTHOR_TEST_ATTEMPT = new String("attempt");
  int MSG_TRACK_AUTHOR_TESTS = 3103;
  static final String PRM_ITEM_STR_ID = new String("itemid");
  static final String PRM_AUTHOR_TESTS  = new String("testnum");
  int MSG_TRACK_CAN_LOAD_ITEM     = 3104;
  int MSG_TRACK__AUTHOR_TEST_ATTEMPTS = 3105;
  int MSG_TRACK_ITEM_DONE = 3106;
  int MSG_GET_CUR_TEST_ID = 3107;
  int MSG_GET_WELCOMETEST_STATUS = 3108;

  /**
   * Testing ids start at 4000. 4001 is not declared, and 4003 and 4004 are Integer keys for the
   * testing file request.
   */
  int MSG_INIT_TESTING        = 4000;
  int MSG_GET_TESTING_FILE      = 4002;
  static final Integer PRM_GET_TESTING_FILE  = new Integer(4003);
  static final Integer PRM_GET_SCRIPTQUIZZ_FILE = new Integer(4004);
  int MSG_REFRESH_TEST          = 4005;
  int MSG_GET_SCRIPT_NAME       = 4006;
  int MSG_GET_STRING_PAGES      = 4007;
  int MSG_SET_NEW_QUESTION      = 4008;
  int MSG_SET_ANSWER_QUESTION   = 4009;
  int MSG_OPEN_TEST             = 4010;
  int MSG_START_TEST            = 4011;
  int MSG_STOP_TEST             = 4012;
  int MSG_GET_IS_TIMED      = 4013;
  int MSG_OPEN_REPORT           = 4014;
  int MSG_GET_REPORT_STATISTIC  = 4015;
  int MSG_START_TEST_COMPLITE   = 4016;
  int MSG_OPEN_TEST_COMPLETED   = 4017;
  int MSG_GET_STATE_COMPLITE    = 4018;
  int MSG_GET_STR_TEST            = 4019;
  int MSG_SET_STR_TEST          = 4020;
  int MSG_SHOW_QUESTIONS          = 4021;
  int MSG_START_QUESTION          = 4022;
  int MSG_UPDATE_STATE_TEST       = 4023;
  int MSG_SHOW_QUESTIONS_PRELIMINARY = 4024;
  int MSG_SHOW_QUESTIONS_FROM_REV_PLAN = 4026;
  /**
   * 4025 is declared after 4026, another place where source order differs from numeric order.
   */
  int MSG_FINISH_TEST_PRELIMINARY   =  4025;
  int MSG_CREATE_TEST             = 4030;
  /**
   * The Integer keys from 4034 to 4042 carry question, answer, report and type data. They sit
   * between the create, finish and start message ids.
   */
  static final Integer PRM_QUESTION_ID      = new Integer(4034);
  int MSG_FINISH_TEST             = 4036;
  static final Integer PRM_ANSWERS          = new Integer(4037);
  static final Integer PRM_COUNT_TEST_IN_TYPE = new Integer(4038);
  static final Integer PRM_REPORT_DATA      = new Integer(4039);
  int MSG_START_QUESTION_COMPLETED  = 4040;
  static final Integer PRM_ACTIVE_QUESTION    = new Integer(4041);
  static final Integer PRM_TEST_TYPE          = new Integer(4042);
  int MSG_SET_TEST_PREFERENCES    = 4043;
  static final String PRM_SET_ICONS       = new String("icons");
  /**
   * The four "show last" keys are consecutive, 4044 to 4047: practice test, timed test, practice
   * report, then timed report.
   */
  static final Integer PRM_SHOW_LAST_PRACTISE_TEST = new Integer(4044);
  static final Integer PRM_SHOW_LAST_TIMED_TEST    = new Integer(4045);
  static final Integer PRM_SHOW_LAST_PRACTISE_REPORT = new Integer(4046);
  static final Integer PRM_SHOW_LAST_TIMED_REPORT  = new Integer(4047);
  int MSG_GET_STR_TEST_SHORT    = 4050;
  int MSG_GET_LOCATION_LINK     = 4051;
  int MSG_SET_NEW_LOCATION_LINK = 4052;
  static final Integer PRM_QUESTIONS_GID    = new Integer(4053);
  int MSG_GET_LINKS_TO_QUESTIONS    = 4054;
  /**
   * PRM_REPORT_GID holds 4074, the number the int MSG_CHECK_CONDITION also uses further down, so
   * the two differ only in type.
   */
  static final Integer PRM_REPORT_GID       = new Integer(4074);
  static final Integer PRM_VECTOR_LINKS     = new Integer(4076);
  int MSG_GOTO_REPORTS          = 4055;
  int MSG_GET_LINK_TO_REPORTS       = 4056;
  int MSG_LAST_REPORT_SHOW          = 4057;
  int MSG_NEW_SIZE_TESTING_APPLET   = 4058;
  int MSG_SIZE_TESTING_APPLET       = 4059;
  int MSG_NOT_CLOSE_REPORT            = 4060;
  int MSG_FINISH_CASE_STUDY_TEST      = 4061;
  int MSG_TESTING_GET_COURSE          = 4062;
  int MSG_TESTING_GET_SECTION         = 4063;
  int MSG_TEST_ANSWER_OF_CURRENT_QUESTION  = 4064;
  int MSG_ANSWER_CAT_TEST                   = 4065;
  static final Integer PRM_ID_COMPLITED           = new Integer(4066);
  int MSG_GET_SHOW_RESPONCE                 = 4067;
  int MSG_SET_SHOW_RESPONCE                 = 4068;
  int MSG_GET_STRING_TEST                   = 4069;
  int MSG_SET_STRING_TEST                   = 4070;
  int MSG_GET_SCRIPT                        = 4071;
  int MSG_FINISH_TEST_FLASH                 = 4072;
  int MSG_START_QUESTION_LAST_TEST          = 4073;
  int MSG_CHECK_CONDITION                   = 4074;

  int MSG_GET_STATUS_TEST                   = 4075;
  int MSG_UPDATE_STATUS_TEST                = 4077;
  int MSG_RESET_STATUS_TEST                 = 4078;
  int MSG_GET_NAME_TEST                     = 4079;
  int MSG_GET_TEST_HELP                     = 4080;
  int MSG_SET_FIELDS                        = 4081;
  int MSG_GET_SCORE_TEST                    = 4082;
  int MSG_GET_SESSION_TESTS                 = 4083;
  /**
   * MSG_SHOW_HEADER_TEXT at 4175 lies outside the run of testing ids that ends at 4083.
   */
  int MSG_SHOW_HEADER_TEXT                  = 4175;

  /**
   * Plan ids span 5001 to 5999. Getters start at 5010, wizard steps at 5101, name lists at 5201,
   * page handling at 5401 and export and import at 5701; change and delete use 5555 and 5666.
   */
  int MSG_PLAN_TEST_MONDAY  = 5001;
  int MSG_PLAN_REBUILD    = 5002;
  int MSG_SHOW_PLAN_AFTER_INTRODUCTION = 5003;

  int MSG_PLAN_GET_PLANNAME   = 5010;
  int MSG_PLAN_GET_PLANTYPE = 5011;
  int MSG_PLAN_GET_LEVEL    = 5012;
  int MSG_PLAN_GET_EXAM     = 5013;
  int MSG_PLAN_GET_STARTDATE  = 5014;
  int MSG_PLAN_GET_ENDDATE  = 5015;
  int MSG_PLAN_GET_WEEKHOUR   = 5016;
  int MSG_PLAN_GET_DAYHOUR  = 5017;
  int MSG_PLAN_GET_TIMING   = 5018;
  int MSG_PLAN_GET_TYPEHTML   = 5019;
  int MSG_PLAN_GET_TIMINGHTML = 5020;
  int MSG_PLAN_APPLET_DATES   = 5021;
  int MSG_PLAN_SET_STARTDATE  = 5022;
  int MSG_PLAN_SET_ENDDATE    = 5023;
  int MSG_PLAN_CHANGE         = 5555;
  int MSG_PLAN_DELETE         = 5666;
  /**
   * Wizard step n is 5100 + n, so step 4 is 5104. Custom, build, cancel, back, locale and calendar
   * ids follow, and finish uses 5151.
   */
  int MSG_PLAN_WIZARD_STEP1   = 5101;
  int MSG_PLAN_WIZARD_STEP2   = 5102;
  int MSG_PLAN_WIZARD_STEP3   = 5103;
  int MSG_PLAN_WIZARD_STEP4   = 5104;
  int MSG_PLAN_WIZARD_STEP5   = 5105;
  int MSG_PLAN_WIZARD_STEP6   = 5106;
  int MSG_PLAN_WIZARD_CUSTOM  = 5107;
  int MSG_PLAN_BUILD_CUSTOM   =  5108;
  int MSG_PLAN_BUILD_CUSTOM2  =  5109;
  int MSG_PLAN_WIZARD_CANCEL  = 5111;
  int MSG_PLAN_WIZARD_BACK  = 5112;
  int MSG_PLAN_SET_LOCALE   = 5113;
  int MSG_PLAN_WIZARD_CALENDAR = 5115;
  int MSG_PLAN_WIZARD_FINISH  = 5151;

  int MSG_PLAN_GET_LEVELNAMES = 5201;
  int MSG_PLAN_GET_EXAMNAMES  = 5202;
  int MSG_PLAN_GET_MONTHS     = 5203;

  int MSG_PLAN_SET_DAYWORKING = 5301;

  int MSG_GET_PAGE_TIME       = 5401;
  int MSG_TEST_PAGE_IN_PLAN   = 5402;
  int MSG_PLAN_NEW_CREATED    = 5403;
  int MSG_PLAN_GET_PAGETABLE  = 5404;
  int MSG_PLAN_SET_PAGETABLE  = 5405;
  int MSG_PLAN_BEGIN_PRELTEST = 5406;
  /**
   * PRM_PAGES_WEAK holds 5408, the same number as the int MSG_PLAN_BEGIN_REVTEST declared two
   * lines later.
   */
  static final Integer PRM_PAGES_WEAK    = new Integer(5408);
  int MSG_PLAN_END_PRELTEST   = 5407;
  int MSG_PLAN_BEGIN_REVTEST   = 5408;
  int MSG_PLAN_RESTORE        = 5409;

  int MSG_PLAN_EXPORT           = 5701;
  int MSG_PLAN_IMPORT           = 5702;
  int MSG_PLAN_UPLOAD           = 5703;

  int MSG_GET_PLAN              = 5999;

  /**
   * The view-switching ids run from 6000 to 6013 without gaps.
   */
  int MSG_SWITCH_TREEVIEW           = 6000;
  int MSG_SHOW_REPORTS              = 6001;
  int MSG_SHOW_FIND                 = 6002;
  int MSG_SHOW_PLAN                 = 6003;
  int MSG_SHOW_HELP                 = 6004;
  int MSG_SHOW_HISTORY              = 6005;
  int MSG_SHOW_TESTS                = 6006;
  int MSG_SHOW_PREFS                = 6007;
  int MSG_GO_PREV                   = 6008;
  int MSG_GO_NEXT                   = 6009;
  int MSG_SHOW_HOME                 = 6010;
  int MSG_SHOW_COURSE_SELECTION     = 6011;
  int MSG_GET_TARGET_FRAME          = 6012;
  int MSG_SHOW_PLAN_TREE            = 6013;

  /**
   * Document and frame ids start at 7000. The numbers 7013, 7015 and 7030 are taken by the Integer
   * keys declared among them.
   */
  int MSG_SET_CUR_DOC     = 7000;
  int MSG_INIT_FRAMESETS    = 7001;
  int MSG_SET_CUR_XML     = 7002;
  int MSG_SET_CUR_HTM_HEAD  = 7003;
  int MSG_SET_CUR_HTM_BODY  = 7004;
  int MSG_SET_CUR_HTM     = 7005;
  int MSG_LOAD_HTML     = 7006;
  int MSG_LOAD_GLOBAL_HTML = 7007;
  int MSG_GET_ITEM_INFO     = 7008;
  int MSG_LOAD_TREE_ITEM      = 7009;
  int MSG_RELOAD_CUR_FRAMESET = 7010;
  int MSG_RELOAD_CONTENT_FRAMESET = 7011;
  int MSG_SET_CONTENT_FRAME_SRC = 7012;
  static final Integer PRM_FILE       = new Integer(7013);
  int MSG_RELOAD_TOP_FRAMESET = 7014;
  static final Integer PRM_GETFILE_MSG = new Integer(7015);
  static final Integer PRM_FRAMESET    = new Integer(7030);
  int MSG_GO_BACK             = 7016;
  int MSG_BACK_FROM_BLOCKED_HTML = 7017;
  /**
   * The ten frame source ids are consecutive, and BEGIN shares its value with frame 0. Subtracting
   * BEGIN from an id in the range gives the digit in its name; for example, 7023 - 7020 = 3 for
   * MSG_GET_FRAME_SOURCE_3.
   */
  int MSG_GET_FRAME_SOURCE_BEGIN = 7020;
  int MSG_GET_FRAME_SOURCE_0    = 7020;
  int MSG_GET_FRAME_SOURCE_1    = 7021;
  int MSG_GET_FRAME_SOURCE_2    = 7022;
  int MSG_GET_FRAME_SOURCE_3    = 7023;
  int MSG_GET_FRAME_SOURCE_4    = 7024;
  int MSG_GET_FRAME_SOURCE_5    = 7025;
  int MSG_GET_FRAME_SOURCE_6    = 7026;
  int MSG_GET_FRAME_SOURCE_7    = 7027;
  int MSG_GET_FRAME_SOURCE_8    = 7028;
  int MSG_GET_FRAME_SOURCE_9  = 7029;
  /**
   * END equals MSG_GET_FRAME_SOURCE_9 (7029), so it marks an inclusive bound: a range test needs
   * <= END to reach frame 9.
   */
  int MSG_GET_FRAME_SOURCE_END  = 7029;
  int MSG_GET_ANCHOR = 7031;
  int MSG_SET_BROWSER = 7032;
  int MSG_GET_XML_QUERY = 7033;
  int MSG_SET_JSCRIPT = 7034;
  int MSG_GET_JSCRIPT = 7035;
  int MSG_GET_JSCRIPT_TARGET = 7036;

  /**
   * Search and glossary ids run from 8000 to 8020 without gaps.
   */
  int MSG_SEARCH              = 8000;
  int MSG_SEARCH_RESULT     = 8001;
  int MSG_SEARCH_KEYWORD    = 8002;
  int MSG_SEARCH_GET_ALL_KEYS = 8003;
  int MSG_SEARCH_GET_WHAT   = 8004;
  int MSG_SEARCH_GET_WHERE  = 8005;
  int MSG_SEARCH_GET_HAVE_PLAN = 8006;
  int MSG_TOGGLE_SEARCH     = 8007;
  int MSG_GETSET_SEARCH_LIST  = 8008;
  int MSG_LOAD_DOC_WITH_SEARCH = 8009;
  int MSG_FULL_INDEX_SEARCH     = 8010;
  int MSG_SEARCH_RESULT_LIST    = 8011;
  int MSG_GLOSSARY          = 8012;
  int MSG_GLOSSARY_GET_VALUE  = 8013;
  int MSG_GLOSSARY_LOAD_KEYS  = 8014;
  int MSG_GETSET_GLOSSARY_ID  = 8015;
  int MSG_GET_GLOSSARY_LETTERID = 8016;
  int MSG_SEARCH_SHOW_DOC       = 8017;
  int MSG_GET_WORDS_PATH        = 8018;
  int MSG_GET_CURRENT_ANCHOR  = 8019;
  int MSG_CLEAR_ANCHOR      = 8020;

  /**
   * Report ids start at 9000, but several are declared out of numeric order (9053, 9042, 9022,
   * 9068, 9061, 9069), so the whole band needs scanning before a new one is added.
   */
  int MSG_REPORT_OPEN         = 9000;
  static final Integer PRM_ITEMS_OF_TEST = new Integer(9001);
  int MSG_REPORT_CLOSE_PRELIMINARY = 9053;
  int MSG_REPORT_CLOSE_PRACTICE = 9042;
  int MSG_REPORT_CLOSE            = 9002;
  static final Integer PRM_REPORT_NAME  = new Integer(9003);
  static final Integer PRM_REPORT_ID   = new Integer(9004);
  int MSG_REPORT_SHOW           = 9005;
  int MSG_REPORT_SUMMARY_TEST_SHOW = 9006;
  int MSG_REPORT_SUMMARY_READ_SHOW = 9007;
  int MSG_REPORT_SUMMARY_SHOW     = 9022;
  int MSG_REPORT_GET_STUDENT      = 9008;
  int MSG_REPORT_GET_COURSE       = 9009;
  int MSG_REPORT_GET_SECTION      = 9010;
  int MSG_REPORT_GET_LEVEL        = 9011;
  int MSG_REPORT_GET_EXAM         = 9012;
  int MSG_REPORT_GET_DATE         = 9013;
  int MSG_REPORT_GET_MODE         = 9014;
  int MSG_REPORT_GET_TIMEINFO     = 9015;
  int MSG_REPORT_GET_COMPLETION_TIME  = 9068;
  int MSG_REPORT_GET_PLANTYPE     = 9016;
  int MSG_REPORT_GET_PERCENT      = 9017;
  int MSG_REPORT_GET_ANSWERED     = 9018;
  int MSG_REPORT_GET_TOTAL        = 9019;
  int MSG_REPORT_GET_CORRECT      = 9020;
  int MSG_REPORT_GET_REACTION     = 9021;
  int MSG_REPORT_OK_ACCEPT        = 9023;
  int MSG_REPORT_TO_DONE          = 9024;
  int MSG_REPORT_TO_REVISE        = 9025;
  int MSG_REPORT_CUSTOMIZE        = 9061;
  int MSG_REPORT_CUSTOM_CUSTOM    = 9069;
  /**
   * Timed and practice ids form two parallel runs of six, 9026 to 9031 and 9032 to 9037, in the
   * same field order. A practice id is therefore its timed counterpart plus 6; for percent, 9031 +
   * 6 = 9037.
   */
  int MSG_REPORT_TEST_TIMED       = 9026;
  int MSG_REPORT_SECTION_TIMED    = 9027;
  int MSG_REPORT_ANSWERED_TIMED   = 9028;
  int MSG_REPORT_TOTAL_TIMED      = 9029;
  int MSG_REPORT_CORRECT_TIMED    = 9030;
  int MSG_REPORT_PERCENT_TIMED    = 9031;
  int MSG_REPORT_TEST_PRACTICE      = 9032;
  int MSG_REPORT_SECTION_PRACTICE   = 9033;
  int MSG_REPORT_ANSWERED_PRACTICE  = 9034;
  int MSG_REPORT_TOTAL_PRACTICE     = 9035;
  int MSG_REPORT_CORRECT_PRACTICE   = 9036;
  int MSG_REPORT_PERCENT_PRACTICE   = 9037;
  int MSG_REPORT_SUM_PLANTYPE     = 9038;
  int MSG_REPORT_SUM_DATE           = 9039;
  int MSG_REPORT_SUM_STUDENT      = 9040;
  int MSG_REPORT_SUM_COURSE         = 9041;
  int MSG_REPORT_SUM_LEVEL        = 9043;
  int MSG_REPORT_SUM_EXAM         = 9044;
  int MSG_REPORT_SUM_TEST_PARAMS  = 9045;
  int MSG_REPORT_SUM_READ_PARAMS  = 9060;
  int MSG_REPORT_PRELIMINARY_WRONG  = 9046;
  int MSG_REPORT_PRELIMINARY_ALL    = 9047;
  int MSG_REPORT_REVISION_SECTIONS  = 9048;
  int MSG_REPORT_REVISION_WEAK    = 9049;
  int MSG_REPORT_REVISION_WEAK_NUM  = 9050;
  int MSG_REPORT_REVISION_KNOW    = 9051;
  int MSG_REPORT_REVISION_KNOW_NUM  = 9052;
  int MSG_REPORT_REVISION_READ    = 9054;
  int MSG_REPORT_REVISION_ALL     = 9055;
  int MSG_REPORT_REVISION_PERCENT = 9056;
  int MSG_REPORT_FULL_READ      = 9057;
  int MSG_REPORT_FULL_ALL       = 9058;
  int MSG_REPORT_FULL_PERCENT     = 9059;
  int MSG_REPORT_OK_CUSTOMIZE     = 9062;
  int MSG_REPORT_HTML_CUSTOMIZE   = 9063;
  int MSG_REPORT_UPDATE_STATS     = 9064;
  int MSG_REPORT_CANCEL_CUSTOMIZE  = 9065;
  int MSG_REPORT_SHOW_FROM_LINK    = 9066;
  int MSG_REPORT_SHOW_PAGE         = 9067;
  int MSG_REPORT_SYBEX_TABLE        = 9070;

  int MSG_GET_PREFS           = 9071;
  /**
   * PRM_QUERY is a String literal key, a compile-time constant, unlike the Integer keys around it.
   */
  static final String PRM_QUERY        = "QUERY";
  int MSG_GET_HTML            = 9072;
  /**
   * PRM_REPORTS_HASHTABLE holds 9071, the same number as the int MSG_GET_PREFS two lines above.
   */
  static final Integer PRM_REPORTS_HASHTABLE = new Integer(9071);

  /**
   * The report status, password and report session ids sit between 9500 and 9511, after the report
   * band.
   */
  int MSG_REPORTSTATUS_TOGGLE   = 9500;
  int MSG_GET_PASSWORD          = 9501;
  int MSG_OPEN_REPORT_SESSION   = 9510;
  int MSG_CLOSE_REPORT_SESSION  = 9511;

  int MSG_OPEN_WINWORD          = 9600;

  int MSG_OPEN_MOLECULARVIEWER  = 9610;
  int MSG_OPEN_IR_TUTOR         = 9611;

  int MSG_BTN_OBJECTIVES_STATUS = 9700;

  //Bookmarks
  int MSG_HAS_BOOKMARK        = 10000;
  /**
   * The bookmark ids go on from 10000 in single steps up to 10007.
   */
  int MSG_TOGGLE_BOOKMARKS    = 10001;
  int MSG_GET_HTML_BOOKMARKS  = 10002;
  int MSG_UPDATE_BOOKMARK     = 10003;
  int MSG_GETSET_BOOKMARKS_LIST  = 10004;
  int MSG_LOAD_DOC_WITH_BOOKMARK = 10005;
  int MSG_TOGGLETRIGGER_BOOKMARKS = 10006;
  int MSG_GETSET_BOOKMARK_INDEX   = 10007;

  //Notes
  int MSG_GET_HTML_NOTES      = 11000;
  /**
   * The notes ids use 11000 to 11011, and MSG_SETGET_FRAME_RECT at 11007 also sits inside this
   * band.
   */
  int MSG_TOGGLE_NOTES        = 11001;
  int MSG_GET_NOTE_SCRIPT     = 11002;
  int MSG_UPDATE_NOTE         = 11003;
  int MSG_GETSET_NOTE_TEXT    = 11004;
  int MSG_GETSET_NOTES_LIST   = 11005;
  int MSG_LOAD_DOC_WITH_NOTE  = 11006;
  int MSG_SETGET_FRAME_RECT = 11007;

  int MSG_HAS_NOTE        = 11008;
  int MSG_CREATE_NOTE     = 11009;
  int MSG_GETSET_NOTE_TITLE = 11010;
  int MSG_GETSET_NOTE_INDEX   = 11011;

  // Panel layout and elements
  int MSG_GET_PANEL_LAYOUT      = 12000;
  /**
   * The panel layout and element ids run from 12000 to 12010 without gaps.
   */
  int MSG_GET_FRAME_LAYOUT      = 12001;
  int MSG_GET_ICONBAR_LAYOUT    = 12002;
  int MSG_GET_PANEL_HTML      = 12003;
  int MSG_ADD_PANEL_ELEMENT   = 12004;
  int MSG_REMOVE_PANEL_ELEMENTS   = 12005;
  int MSG_SET_PANEL_ELEMENT_VALUES  = 12006;
  int MSG_PANEL_MESSAGES_VECTOR   = 12007;
  int MSG_FIND_PANEL_ELEMENT    = 12008;
  int MSG_SET_PANEL_DATA      = 12009;
  int MSG_GET_PANEL_ELEMENT_VALUE = 12010;

  // Client Data resources
  int MSG_SAVE_CLIENT_DATA    = 12050;
  /**
   * The client data ids form three groups: save, load and get at 12050 to 12052, the temporary
   * save at 12060, and the second save, load and clear at 12070 to 12072.
   */
  int MSG_LOAD_CLIENT_DATA    = 12051;
  int MSG_GET_CLIENT_DATA     = 12052;

  int MSG_TEMPSAVE_CLIENT_DATA    = 12060;

  int MSG_SAVE2_CLIENT_DATA   = 12070;
  int MSG_LOAD2_CLIENT_DATA   = 12071;
  int MSG_CLEAR_CLIENT_DATA     = 12072;



  // History
  int MSG_GETSET_HISTORY_LIST   = 13000;
  /**
   * The history ids run from 13000 to 13007 without gaps.
   */
  int MSG_LOAD_DOC_FROM_HISTORY = 13001;
  int MSG_ADD_ITEM_TO_HISTORY   = 13002;
  int MSG_HISTORY_BACK            = 13003;
  int MSG_HISTORY_FORWARD         = 13004;
  int MSG_GET_ENABLE_BACK         = 13005;
  int MSG_GET_ENABLE_FORWARD      = 13006;
  int MSG_GETSET_HISTORY_INDEX    = 13007;

  // Special ImageMap handling
  int MSG_GET_IMAGEMAP_LINK   = 14000;
  /**
   * The image map link has a get id at 14000 and a set id at 14001.
   */
  int MSG_SET_IMAGEMAP_LINK   = 14001;

  // User Profile
  int MSG_GET_PROFILE_PAGE    = 15000;
  /**
   * The profile ids are declared out of order: 15010 and 15011 come before 15002 to 15006, and
   * 15005 comes after 15006.
   */
  int MSG_GET_PROFILE_BODY    = 15001;
  int MSG_GET_PRINT_BODY_SEL  = 15010;
  int MSG_GET_PRINT_BODY  = 15011;

  int MSG_GET_PROFILE_CF_NAME   = 15002;
  int MSG_GET_PROFILE_CF_DESC   = 15003;
  int MSG_GET_PROFILE_CF_NUM    = 15004;
  int MSG_GET_PROFILE_CF_STATE  = 15006;

  int MSG_SET_PROFILE_DESC    = 15005;

  /**
   * These profile keys are String literals, so they are compile-time constants, unlike the new
   * String keys elsewhere in this interface.
   */
  static final String PRM_PROFILE_STR_NUM  = "number";
  static final String PRM_PROFILE_DESC = "desc";
  static final String PRM_PROFILE_STATE = "state";


  /**
   * The second set adds 100 to its counterparts: 15004 + 100 = 15104 and 15006 + 100 = 15106.
   */
  int MSG_GET_PROFILE_CF_NUM2   = 15104;
  int MSG_GET_PROFILE_CF_STATE2   = 15106;

  // eShow
  int MSG_CREATE_SHOW           = 20100;
  /**
   * The show ids run from 20100 to 20115 without gaps, and 20115 is the highest number in this
   * interface.
   */
  int MSG_GET_SHOWS_LIST          = 20101;
  int MSG_GETSET_SHOW_INDEX       = 20102;
  int MSG_ADD_ITEM_TO_SHOW        = 20103;
  int MSG_GET_SHOW_TITLE          = 20104;
  int MSG_GET_SHOW_ITEMS_LIST     = 20105;
  int MSG_DELETE_SHOWS                = 20106;
  int MSG_SAVE_SHOW               = 20107;
  int MSG_LOAD_SHOW               = 20108;
  int MSG_GO_NEXT_SHOW_FRAME      = 20109;
  int MSG_GO_PREV_SHOW_FRAME      = 20110;
  int MSG_REMOVE_ITEMS_FROM_SHOW  = 20111;
  int MSG_MOVE_SHOW_ITEMS_UP          = 20112;
  int MSG_MOVE_SHOW_ITEMS_DOWN        = 20113;
  int MSG_GET_ENABLE_PREV_PRESENT_FRAME= 20114;
  int MSG_GET_ENABLE_NEXT_PRESENT_FRAME= 20115;

}
