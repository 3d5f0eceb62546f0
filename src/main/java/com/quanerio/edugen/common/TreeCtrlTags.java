/*
 * Holds the string keys and single-character delimiters shared through this interface; it has no
 * methods or state, so a class that implements it can use the constants without qualification.
 * Every field is implicitly public, static and final, and these String and char values are
 * compile-time constants that Java inlines into the classes that use them, so a changed value only
 * takes effect once those classes are recompiled.
 */
package com.quanerio.edugen.common;

public interface TreeCtrlTags {
   public String TAG_CONTENT = "CONTENT";
   public String TAG_BOOK = "BOOK";
   public String TAG_CHAPTER = "CHAP";
   public String TAG_SECTION = "SEC";
   public String TAG_PAGE = "PAGE";
   public String TAG_FOLDER = "FOLDER";
   public String TAG_ITEM = "ITEM";
   public String TAG_PAGES = "PAGES";
   public String TAG_TEST = "TEST";
   /**
    * Several values differ from their constant names, such as "TIT" here and "GROUPREF" for
    * TAG_TOPIC_ID; any text built or matched with these constants contains the value, not the
    * name.
    */
   public String TAG_TITLE = "TIT";
   public String TAG_ID = "ID";
   public String TAG_PAGEID = "PAGEID";
   public String TAG_TIME = "TIME";
   public String TAG_CUSTOMPARAMS = "CUSTOMPARAMS";
   public String TAG_FOLDERS = "FOLDERS";
   public String TAG_ITEMS = "ITEMS";
   public String TAG_ICONS = "ICONS";
   public String TAG_BLOCK = "BLOCK";
   public String TAG_COLOR = "COLOR";
   public String TAG_VCOLOR = "VCOLOR";
   public String TAG_VALUE = "VALUE";
   public String TAG_HEAD = "HEAD";
   public String TAG_HEAD_Q = "HEAD_Q";
   public String TAG_BODY = "BODY";
   public String TAG_BODY_Q = "BODY_Q";
   public String TAG_NAME = "NAME";
   public String TAG_NOFRAMES = "NOFRAMES";
   public String TAG_PATH_ID = "PATH";
   public String TAG_ANCHOR = "ANCHOR";
   public String TAG_HTML = "HTM";
   public String TAG_XML = "XML";
   public String TAG_XMLQUERY = "Q";
   public String TAG_ICON_ITEM = "ICN_ITEM";
   public String TAG_ICON_FOLDER = "ICN_FOLDER";
   public String TAG_ICON_TOPFOLDER = "ICN_TOPFOLDER";
   public String TAG_ICON_TEST = "ICN_TEST";
   public String TAG_ICON_QUEST = "ICN_QUEST";
   public String TAG_ICON_CMD = "ICN_CMD";
   public String TAG_FRAMESET = "FRAMESET";
   public String TAG_FRAMES = "FRAMES";
   public String TAG_FRAMESET_ID = "FRAMESET_ID";
   public String TAG_FILE = "FILE";
   public String TAG_SELFFILE = "SELFFILE";
   public String TAG_DIR = "DIR";
   public String TAG_DEF_MESSAGE_ID = "DEFAULT_MSG";
   public String TAG_MESSAGE_ID = "MSG";
   public String TAG_TYPE = "TYPE";
   public String TAG_DEF_TYPE = "DEFAULT_TYPE";
   public String TAG_LEVEL = "LEVEL";
   public String TAG_EXAMBOARD = "EXAM";
   public String TAG_DIFFICULTY = "DIFFICULTY";
   public String TAG_TOPIC_ID = "GROUPREF";

   public char ID_BRANCH = '{';
   public char ID_ENDBRANCH = '}';
   /**
    * ID_LEAF and MSG_PARAM_DELIM are both '@', so code that meets an '@' cannot tell from the
    * character alone which of the two roles it plays.
    */
   public char ID_LEAF = '@';
   public char MSG_PARAM_DELIM = '@';
   public char ITEM_PATH_DELIM = '/';
}
