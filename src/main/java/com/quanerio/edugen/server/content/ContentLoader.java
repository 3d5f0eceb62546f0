/*
 * Builds a tree of ContentItem nodes from a course content XML document, and writes the open parts
 * of that tree to a DataOutputStream for a client. The main path is SAX: startElement, characters
 * and endElement walk m_contentItem down and back up the tree. Which element names make folders or
 * items is not fixed; it is read from the document's own FOLDERS and ITEMS text, and icon numbers
 * from the ICONS block. Those tables and the default type and message ID are kept per course in
 * the course's static data manager, so later parses of the same course, such as folder files
 * loaded on demand, reuse them. A separate DOM path builds the same kind of tree in one recursive
 * pass over a parsed Document.
 */
package com.quanerio.edugen.server.content;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.TreeCtrlTags;
import com.quanerio.edugen.common.TreeItemFlags;
import com.quanerio.edugen.server.kernel.XMLLoader;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iCourseStaticDataManager;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.util.ColorUtil;
import com.quanerio.util.Log;

import java.awt.Color;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class ContentLoader extends org.xml.sax.helpers.DefaultHandler implements TreeCtrlTags, TreeItemFlags, MessagesID {

    /**
     * Stream read by getXMLDocument; only the DOM path sets it, in createContentTreeByDOM.
     */
    InputStream m_in = null;
    protected iContent m_content = null;
    protected iSession m_session = null;
    /**
     * Element names that open folders and items. Only the keys are used, as a set, and the values
     * are placeholder objects. On the SAX path they point into the per-course tables held in the
     * containers below.
     */
    protected Hashtable m_foldersTags = null;
    protected Hashtable m_itemsTags = null;
    protected Hashtable m_icons = null;
    protected Hashtable m_params = null;
    /**
     * Containers keyed by course (root item) name, each holding that course's tag or icon table.
     * They are stored in the static data manager under "content_fld_cont", "content_itm_cont" and
     * "content_icn_cont".
     */
    protected Hashtable m_foldersTagsContainer = null;
    protected Hashtable m_itemsTagsContainer = null;
    protected Hashtable m_iconsContainer = null;
    /**
     * When true, "ref" items are written with the name m_content.getItemName gives for a full
     * reference; reset to false after each whole-tree write.
     */
    boolean m_fullRefName = false;

    /**
     * Fallbacks for an item's navigation type and message ID; -1 means no message ID has been set
     * and lets createContentTreeBySAX load one from the static data manager.
     */
    protected String m_defItemType = null;
    protected int m_defMsgID = -1;
    /**
     * Current node of the SAX walk: startElement replaces it with a new child, endElement moves it
     * back to the parent.
     */
    protected ContentItem m_contentItem = null;
    /**
     * Hash of the element whose text characters() is receiving; endElement sets it to 0 so text
     * after a closing tag is stored nowhere.
     */
    protected int m_curHashCode;
    /**
     * True between the start and end of ICONS, where each child element's name and text define an
     * icon number rather than a tree node.
     */
    protected boolean m_defineIcons = false;
    protected boolean m_defineCustomParams = false;
    protected String m_curTag = null;
    /**
     * Text of the current element so far; startElement resets it to an empty string.
     */
    protected String m_keepString = null;
    /**
     * Depth inside a folder or item marked HIDDEN="1". While above zero, no nodes are created and
     * no text is stored.
     */
    protected int m_hiddenStack = 0;
    protected static final String XML_TYPE = "xml";
    protected static final String TEST_TYPE = "test";
    protected static final String TAG_HIDDEN = "HIDDEN";

    /**
     * Element names are matched by String.hashCode of the qualified name against these values, so
     * each tag costs one int comparison in startElement, characters and endElement.
     */
    public static final int hcTitle = "TIT".hashCode();
    public static final int hcType = "TYPE".hashCode();
    public static final int hcFile = "FILE".hashCode();
    public static final int hcSelfFile = "SELFFILE".hashCode();
    public static final int hcMsgId = "MSG".hashCode();
    public static final int hcDefType = "DEFAULT_TYPE".hashCode();
    public static final int hcDefMsg = "DEFAULT_MSG".hashCode();
    public static final int hcPath = "PATH".hashCode();
    public static final int hcXmlQuery = "Q".hashCode();
    public static final int hcAnchor = "ANCHOR".hashCode();
    public static final int hcFolders = "FOLDERS".hashCode();
    public static final int hcItems = "ITEMS".hashCode();
    public static final int hcIcons = "ICONS".hashCode();
    public static final int hcBlock = "BLOCK".hashCode();
    public static final int hcCustomParams = "CUSTOMPARAMS".hashCode();

    public ContentLoader() {
    }

    public ContentLoader(iContent content) {
        m_content = content;
    }

    public void setContent(iContent content) {
        m_content = content;
    }

    public void setRoot(ContentItem contentItem) {
        m_contentItem = contentItem;
    }

    public void setSession(iSession session) {
        m_session = session;
    }

    /**
     * Also stores the value in the course's static data manager so a later loader for the same
     * course starts with it; m_session must already be set.
     */
    public void setDefMsgID(int msgID) {

        m_defMsgID = msgID;
        m_session.getCourse().getStaticDataManager().setParameter("content_def_msg_id", new Integer(msgID));
    }

    public int getDefMsgID() {
        return m_defMsgID;
    }

    /**
     * Also stores the type in the static data manager under "content_def_item_type"; requires
     * m_session to be set.
     */
    public void setDefItemType(String itemType) {

        m_defItemType = itemType;
        m_session.getCourse().getStaticDataManager().setParameter("content_def_item_type", itemType);
    }

    public String getDefItemType() {
        return m_defItemType;
    }

    /**
     * Read by convertContentTreeToClientData when naming "ref" items.
     */
    public void setFullRefName(boolean fullName) {
        m_fullRefName = fullName;
    }

    /**
     * The cms flag is not passed on; both CMS and file input go through the same SAX parse.
     */
    public void createContentTree(Object item, InputStream in, boolean cms) {

        createContentTreeBySAX(item, in);
    }

    /**
     * Loads the file an item's folder reference names and parses it under that item. Returns true
     * whenever a reference was present, even if loading or parsing failed, and false if the item
     * had none.
     */
    public boolean addContentTreeBySAX(ContentItem item) {

        String ref = item.getFolderContentReference();
        if (ref != null) {

            // Clearing the reference first means the file is loaded at most once per item, also
            // when the parse fails part way.
            item.setFolderContentReference(null);

            try {
                InputStream in = m_session.getCourse().getDataManager().getFile(ref, null);
                createContentTree(item, in, false);

                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                Log.println("ERROR! ContentLoader.addContentTreeBySAX(): " + e);
            }

            // The stream is only closed on success; an exception skips the close and is logged.
            return true;
        }

        return false;
    }

    public void createContentTreeBySAX(Object item, InputStream in, boolean cms) {

        createContentTreeBySAX(item, in);
    }

    /**
     * Parses a content document into the tree below item, which must be a ContentItem. Defaults
     * and the shared tag and icon tables are fetched or created first, because startElement looks
     * every element name up in them.
     */
    public void createContentTreeBySAX(Object item, InputStream in) {

        try {
            if (item instanceof ContentItem == false) {
                Log.println("ERROR! ContentLoader.createContentTreeBySAX() root isnot instance of ContentItem");
                return;
            }

            m_contentItem = (ContentItem) item;

            String courseName = null;
            // initial course properties
            iCourseStaticDataManager sdm = m_session.getCourse().getStaticDataManager();

            // A value set earlier on this loader wins; only a missing one is taken from the static
            // data manager.
            if (m_defItemType == null) {
                m_defItemType = (String) sdm.getParameter("content_def_item_type");
            }
            if (m_defMsgID == -1) {
                Integer msgID = (Integer) sdm.getParameter("content_def_msg_id");
                if (msgID != null) {
                    m_defMsgID = msgID.intValue();
                }
            }

            // Each container is created once per static data manager and registered there, so
            // every loader of the course then finds the same Hashtable instance.
            if (m_iconsContainer == null) {
                m_iconsContainer = (Hashtable) sdm.getParameter("content_icn_cont");
                if (m_iconsContainer == null) {
                    m_iconsContainer = new Hashtable();
                    sdm.setParameter("content_icn_cont", m_iconsContainer);
                }
            }
            if (m_foldersTagsContainer == null) {
                m_foldersTagsContainer = (Hashtable) sdm.getParameter("content_fld_cont");
                if (m_foldersTagsContainer == null) {
                    m_foldersTagsContainer = new Hashtable();
                    sdm.setParameter("content_fld_cont", m_foldersTagsContainer);
                }
            }
            if (m_itemsTagsContainer == null) {
                m_itemsTagsContainer = (Hashtable) sdm.getParameter("content_itm_cont");
                if (m_itemsTagsContainer == null) {
                    m_itemsTagsContainer = new Hashtable();
                    sdm.setParameter("content_itm_cont", m_itemsTagsContainer);
                }
            }

            // Tables are keyed by the name of the tree's root, so each course keeps its own tags
            // and icons. For example, a folder file loaded later under the same root reuses the
            // FOLDERS and ITEMS read from the main file.
            courseName = m_contentItem.getRoot().getName();

            m_icons = (Hashtable) m_iconsContainer.get(courseName);
            if (m_icons == null) {
                m_icons = new Hashtable();
                m_iconsContainer.put(courseName, m_icons);
            }

            m_foldersTags = (Hashtable) m_foldersTagsContainer.get(courseName);
            if (m_foldersTags == null) {
                m_foldersTags = new Hashtable();
                m_foldersTagsContainer.put(courseName, m_foldersTags);
            }
            m_itemsTags = (Hashtable) m_itemsTagsContainer.get(courseName);
            if (m_itemsTags == null) {
                m_itemsTags = new Hashtable();
                m_itemsTagsContainer.put(courseName, m_itemsTags);
            }

            // The handler is this loader, so parsing moves m_contentItem and the other fields of
            // this object.
            parseXMLbySAX(in, this);
        } catch (Exception e) {
            Log.println("ContentLoader.createContentTreeBySAX() " + e);
            Log.printStackTrace(e);
            // After a failed parse the walk state is reset and the current node returns to the
            // passed root, so a later parse does not start inside a half-built subtree or within
            // ICONS or a hidden block.
            m_hiddenStack = 0;
            m_defineIcons = false;
            m_curHashCode = 0;
            if (item instanceof ContentItem) {
                m_contentItem = (ContentItem) item;
            }
        }
    }

    /**
     * Opens the named file through the course's data manager and parses it with the given handler.
     */
    protected void parseXMLbySAX(String fileName, org.xml.sax.helpers.DefaultHandler handler) throws Exception {

        parseXMLbySAX(this.m_session.getCourse().getDataManager().getFile(fileName, null), handler);
    }

    /**
     * Uses the XMLReader the course's data manager supplies and sends both content and error
     * events to the same handler.
     */
    protected void parseXMLbySAX(InputStream in, org.xml.sax.helpers.DefaultHandler handler) throws Exception {
        XMLReader parser = m_session.getCourse().getDataManager().getXMLReader();

        parser.setContentHandler(handler);
        parser.setErrorHandler(handler);

        InputSource input = new InputSource(in);
        // get encoding parameter
        String encoding = m_session.getCourse().getDataManager().getParameter("content", "encoding");
        // The "encoding" parameter of the "content" section overrides the document's own encoding
        // declaration; without it the parser detects the encoding.
        if (encoding != null) {
            input.setEncoding(encoding);
        }
        // parse
        parser.parse(input);
    }

    /**
     * Each start tag resets the text buffer and is then handled in order: CUSTOMPARAMS, the hidden
     * check, then folder tag, item tag, ICONS, an icon definition, or any other element. Only
     * folder and item tags create a node, and only they reach the default initialization below.
     */
    public void startElement(String namespaceURI, String lName, String qName, Attributes attrs) throws SAXException {

        boolean itemFolder = false;
        // Kept in m_curHashCode so characters() knows which setter the element's text goes to.
        int tagHashCode = qName.hashCode();
        m_curHashCode = tagHashCode;
        m_keepString = "";

        // Every attribute of CUSTOMPARAMS becomes a custom parameter of the current node. This
        // runs before the hidden check, so it also applies inside a hidden subtree.
        if (tagHashCode == hcCustomParams) {
            if (m_contentItem != null) {

                for (int i = 0; i < attrs.getLength(); i++) {
                    m_contentItem.addCustomParameter(attrs.getQName(i), attrs.getValue(i));
                }
            }
            return;
        }

        // Hidden counting. A folder or item with HIDDEN="1" starts the count, and each folder or
        // item inside it adds one, matched by a decrement in endElement. For example, a hidden
        // folder holding one item goes 1, 2, 1, 0, so the whole subtree is skipped and the walk
        // resumes at the right depth.
        if (!m_defineIcons && (m_foldersTags.get(qName) != null || m_itemsTags.get(qName) != null)) {
            if (m_hiddenStack > 0) {
                m_hiddenStack++;
                return;
            } else {
                // Only the text "1", in any case, hides an element; other values and a missing
                // attribute leave it visible.
                String attrValue = attrs.getValue(TAG_HIDDEN);
                if (attrValue != null && "1".equalsIgnoreCase(attrValue)) {
                    m_hiddenStack++;
                    return;
                }
            }
        }

        // The new node is created with the current node as its parent and becomes the current
        // node. The xlink:href of a folder is kept as a reference to a file loaded later.
        if (!m_defineIcons && m_foldersTags.get(qName) != null) {
            m_contentItem = new ContentItem(m_contentItem);
            m_contentItem.setFolder(true);
            itemFolder = true;
            m_contentItem.setFolderContentReference(attrs.getValue("xlink:href"));
        } else if (!m_defineIcons && m_itemsTags.get(qName) != null) {
            m_contentItem = new ContentItem(m_contentItem);
        } else if (tagHashCode == hcIcons) {
            m_defineIcons = true;
            return;
        } else if (m_defineIcons) {
            m_curTag = qName; // for characters used
            return;
        } else {
            return;
        }

        // do default initialization
        m_contentItem.setParentWithNav(m_contentItem.getParent());

        if ("TEST".equals(qName)) {
            m_contentItem.setTest(true);
        }

        // The icon is looked up by element name; a tag with no icon gets -1. A stored value
        // outside the byte range -128..127 makes Byte.parseByte throw, which ends the parse.
        String val = (String) (m_icons.get(qName));
        if (val == null) {
            m_contentItem.setIcnId((byte) -1);
        } else {
            m_contentItem.setIcnId(Byte.parseByte(val));
        }

        // The ID is lowercased and a test item gets "t" appended, so ID="Q1" on a TEST gives
        // "q1t"; a missing ID gives "none". The same string is used as item ID and content ID.
        String attrValue = attrs.getValue("ID");
        if (attrValue != null) {
            String idStr = attrValue.toLowerCase();
            if (m_contentItem.getTest()) {
                idStr = idStr + "t";
            }
            m_contentItem.setItemID(idStr);
            m_contentItem.setContentID(idStr);
        } else {
            m_contentItem.setItemID("none");
            m_contentItem.setContentID("none");
        }
        attrValue = attrs.getValue("GROUPREF");
        if (attrValue != null) {
            String idStr = attrValue.toLowerCase();
            m_contentItem.setTopicID(idStr);
        }

        attrValue = attrs.getValue("COLOR");
        if (attrValue != null) {
            m_contentItem.setColorIdx(makeColorIndex(attrValue));
        }

        attrValue = attrs.getValue("VCOLOR");
        if (attrValue != null) {
            m_contentItem.setVColorIdx(makeColorIndex(attrValue));
        }

        // Defaults are set here at the start tag, so TYPE and MSG child elements, whose text
        // arrives later, override them.
        m_contentItem.setMessageID(m_defMsgID);
        m_contentItem.setNavigationType(m_defItemType);
        m_contentItem.setDifficulty(attrs.getValue("DIFFICULTY"));

        // A folder with xlink:actuate="onLoad" loads its referenced file now, under the new folder
        // and with this same handler. Other referenced folders stay empty until
        // convertContentTreeToClientData finds them empty.
        if (itemFolder == true) {
            String attrStr = attrs.getValue("xlink:actuate");
            if (attrStr != null && attrStr.equalsIgnoreCase("onLoad")) {
                addContentTreeBySAX(m_contentItem);
            }
        }
    }

    /**
     * Routes an element's text to the setter chosen by m_curHashCode. The text is stored only when
     * the element was opened at the right place: FOLDERS and ITEMS must come before any folder or
     * item element, and before ICONS, for their names to be recognised.
     */
    public void characters(char text[], int start, int length) {

        String chunk = new String(text, start, length);
        // skip line breaks and indentation around values (the parser starts a chunk at each line break)
        if (text[start] < ' ' && chunk.trim().length() == 0) {
            return;
        }

        // Text inside a hidden folder or item, including its TIT and FILE children, is dropped.
        if (m_hiddenStack > 0) {
            return;
        }

        // A SAX parser may deliver one text node in several chunks, so text is appended and each
        // setter below is called again with the longer string, the last call holding the full
        // value.
        // a value's leading line break and indentation are dropped
        m_keepString += m_keepString.length() == 0 ? chunk.replaceFirst("^\\s+", "") : chunk;

        // An icon is stored only for a tag already named in FOLDERS or ITEMS, so ICONS must follow
        // those definitions in the document.
        if (m_defineIcons) {
            if (m_itemsTags.get(m_curTag) != null || m_foldersTags.get(m_curTag) != null) {
                m_icons.put(m_curTag, m_keepString);
            }

        } else if (m_curHashCode == hcTitle) {
            m_contentItem.setName(m_keepString);

        } else if (m_curHashCode == hcType) {
            // A TEST item of type "cmd" is given the "test" type instead; any other TYPE text is
            // used as is.
            if (m_contentItem.getTest() && "cmd".equals(m_keepString)) {
                m_contentItem.setNavigationType(TEST_TYPE);
            } else {
                m_contentItem.setNavigationType(m_keepString);
            }

        } else if (m_curHashCode == hcMsgId) {
            // Non-numeric MSG text throws NumberFormatException, which ends the parse and is
            // handled in createContentTreeBySAX.
            m_contentItem.setMessageID(Integer.parseInt(m_keepString));

        } else if (m_curHashCode == hcPath) {
            m_contentItem.setPath(m_keepString);

        } else if (m_curHashCode == hcAnchor) {
            m_contentItem.setAnchor(m_keepString);

        } else if (m_curHashCode == hcXmlQuery) {
            // A Q element makes an untyped item an "xml" item. The query is kept only for "xml"
            // items, so a TYPE element before Q with another value makes Q be ignored.
            if (m_contentItem.getNavigationType() == null) {
                m_contentItem.setNavigationType(XML_TYPE);
            }
            if (XML_TYPE.equalsIgnoreCase(m_contentItem.getNavigationType())) {
                m_contentItem.setXmlQuery(m_keepString);
            }

        } else if (m_curHashCode == hcFile) {
            if (m_contentItem != null) {
                m_contentItem.setFile(m_keepString);
                m_contentItem.setFileID(m_keepString);
            }
        } else if (m_curHashCode == hcSelfFile) {
            // SELFFILE is only used on folders.
            if (m_contentItem != null && m_contentItem.getFolder()) {
                m_contentItem.setFolderFile(m_keepString);
            }
        } else if (m_curHashCode == hcDefType) {
            // DEFAULT_TYPE and DEFAULT_MSG affect only folders and items that start after them, as
            // the defaults are copied in startElement.
            setDefItemType(m_keepString);

        } else if (m_curHashCode == hcDefMsg) {
            setDefMsgID(Integer.parseInt(m_keepString));

        } else if (m_curHashCode == hcFolders) {

            // Names are split on commas only and not trimmed, so "CHAPTER,LESSON" gives two tags,
            // while "CHAPTER, LESSON" gives "CHAPTER" and " LESSON".
            StringTokenizer stringTok = new StringTokenizer(m_keepString, ",");
            while (stringTok.hasMoreTokens()) {
                m_foldersTags.put(stringTok.nextToken(), new Object());
            }

        } else if (m_curHashCode == hcItems) {

            StringTokenizer stringTok = new StringTokenizer(m_keepString, ",");
            while (stringTok.hasMoreTokens()) {
                m_itemsTags.put(stringTok.nextToken(), new Object());
            }
        }
    }

    /**
     * Closing a folder or item either lowers the hidden count or, for a visible node, completes it
     * and returns to its parent. Closing ICONS leaves icon mode, and every end tag clears
     * m_curHashCode.
     */
    public void endElement(String namespaceURI, String lName, String qName) throws SAXException {

        int tagHashCode = qName.hashCode();

        if (m_defineIcons == false && (m_foldersTags.get(qName) != null || m_itemsTags.get(qName) != null)) {
            // Matches the increments in startElement, so the parent is not changed for a hidden
            // node that was never created.
            if (m_hiddenStack > 0) {
                m_hiddenStack--;
                return;
            }

            // An "xml" item without its own FILE takes the file and message ID of its nearest
            // ancestor that has a file. The search starts at the item itself, whose file is null,
            // and stops at the root; if no ancestor has one, nothing is set.
            if (XML_TYPE.equalsIgnoreCase(m_contentItem.getNavigationType()) && m_contentItem.getFile() == null) {
                {

                    ContentItem parent = m_contentItem;
                    while (true) {
                        if (parent.getFile() == null) {
                            parent = (ContentItem) parent.getParent();
                            if (parent == null) {
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    if (parent != null) {
                        m_contentItem.setFile(parent.getFile());
                        m_contentItem.setMessageID(parent.getMessageID());
                    }
                }
            }

            // Going back to the parent lets the next sibling be created at the same level.
            if (m_foldersTags.get(qName) != null || m_itemsTags.get(qName) != null) {
                m_contentItem = (ContentItem) m_contentItem.getParent();
            }

        } else if (tagHashCode == hcIcons) {
            // This is the only way out of ICONS mode; until it runs, no folder or item nodes are
            // created.
            m_defineIcons = false;

        } else if (tagHashCode == hcBlock) {
            // BLOCK's start opens no node, so closing it keeps the current position.
        }

        // Text after a closing tag, before the next start tag, then matches no branch in
        // characters().
        m_curHashCode = 0;
    }

    /**
     * Turns a color name into a number, the position of its Color object in the content's color
     * table as that Hashtable enumerates it. For example, if "red" maps to object X and the
     * elements come out as Y, X, Z, the result is 1. Returns -1 when there is no table or the name
     * is not in it.
     */
    protected int makeColorIndex(String colorID) {

        Hashtable table = m_content.getColorTable();
        if (table != null) {

            Object theColor = table.get(colorID);

            if (theColor != null) {

                int i = 0;
                for (Enumeration e = table.elements(); e.hasMoreElements();) {

                    // Objects are compared by reference, so the index is that of the entry holding
                    // this very object.
                    if (theColor == e.nextElement()) {
                        return i;
                    }

                    i++;
                }
            }
        }

        return -1;
    }

    /**
     * Parses m_in into a DOM Document, read through the platform's default charset. Returns null
     * if the parse fails, after logging.
     */
    Document getXMLDocument() {

        // Open the InputStream
        Document document = null;
        try {
            // External general and parameter entities are switched off before parsing; if the
            // parser does not support this, the failure is only logged and parsing goes on.
            InputStreamReader reader = new InputStreamReader(m_in);
            InputSource source = new InputSource(reader);

            // Do the Parse
            DOMParser parser = new DOMParser();
            // keep external entities out of the parse
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                Log.println("ContentLoader.getXMLDocument(): " + e);
            }
            parser.parse(source);

            // Get the Document
            document = parser.getDocument();
        } catch (Exception e0) {
            Log.println("ContentLoader.getXMLDocument(): Error opening input stream: " + e0);
            Log.printStackTrace(e0);
        }

        return document;
    }

    public void initDefValues(String defItemType) {
    }

    /**
     * The DOM way of createContentTree (used by SybexTreeLoader): the TAGS, ICONS and defaults of
     * the course element first, then its folders and items by convertXMLDocumentToContentTree.
     */
    public void createContentTreeByDOM(Object item, InputStream in) {

        // Unlike the SAX path, the tag and icon tables are new for each call and are not kept in
        // the static data manager. A document that cannot be parsed leaves the tree unchanged.
        m_in = in;
        Document document = getXMLDocument();
        if (document == null) {
            return;
        }
        m_foldersTags = new Hashtable();
        m_itemsTags = new Hashtable();
        m_icons = new Hashtable();

        // Tags must be defined before icons, because defineIcons keeps only icons for known tags.
        Node courseNode = document.getDocumentElement();
        defineStructTags(courseNode);
        defineIcons(courseNode);
        defineDefaultsValues(courseNode);
        convertXMLDocumentToContentTree(courseNode, item);
    }

    /**
     * Reads DEFAULT_TYPE and DEFAULT_MSG from direct children of the course element and stores
     * them through the setters, so they are persisted for the course as well.
     */
    protected void defineDefaultsValues(Node courseNode) {

        Node node = XMLLoader.findChildByName(courseNode, "DEFAULT_TYPE");
        if (node != null) {
            setDefItemType(node.getFirstChild().getNodeValue());
        }

        node = XMLLoader.findChildByName(courseNode, "DEFAULT_MSG");
        if (node != null) {
            setDefMsgID(Integer.parseInt(node.getFirstChild().getNodeValue()));
        }
    }

    /**
     * Fills the folder and item tag sets from the comma-separated text of TAGS/FOLDERS and
     * TAGS/ITEMS; without a TAGS element both stay empty and no nodes are built.
     */
    protected void defineStructTags(Node courseNode) {
        // Get the TAGS node
        Node tagsNode = null;
        tagsNode = XMLLoader.findChildByName(courseNode, "TAGS");
        if (tagsNode == null) {
            return;
        }

        // Get the TAGS tags from the file, and traverse the Folders tags
        Node foldersNode = null;
        foldersNode = XMLLoader.findChildByName(tagsNode, "FOLDERS");
        if (foldersNode != null) {
            String folderStr = foldersNode.getFirstChild().getNodeValue();

            // Tokens are split on commas only and are not trimmed, the same as on the SAX path.
            StringTokenizer stringTok = new StringTokenizer(folderStr, ",");
            while (stringTok.hasMoreTokens()) {
                m_foldersTags.put(stringTok.nextToken(), new Object());
            }

        }

        // Get the TAGS tags from the file, and traverse the Items tags
        Node itemsNode = null;
        itemsNode = XMLLoader.findChildByName(tagsNode, "ITEMS");
        if (itemsNode != null) {
            String itemsStr = itemsNode.getFirstChild().getNodeValue();

            StringTokenizer stringTok = new StringTokenizer(itemsStr, ",");
            while (stringTok.hasMoreTokens()) {
                m_itemsTags.put(stringTok.nextToken(), new Object());
            }

        }
    }

    /**
     * Stores, for each child of ICONS named like a known folder or item tag, its text as that
     * tag's icon number in string form.
     */
    protected void defineIcons(Node courseNode) {
        // Get the ICONS node
        Node iconsNode = null;
        iconsNode = XMLLoader.findChildByName(courseNode, "ICONS");
        if (iconsNode == null) {
            return;
        }

        // Get the icon tags from the file, and traverse them
        Node iconNode = null;

        NodeList iconsNodeList = null;
        iconsNodeList = iconsNode.getChildNodes();

        String nodeName = null;
        for (int i = 0; i < iconsNodeList.getLength(); i++) {
            iconNode = iconsNodeList.item(i);

            // Get the icon element name
            nodeName = iconNode.getNodeName();

            // Children that are not known tags, including whitespace text nodes, are skipped.
            if (m_itemsTags.get(nodeName) == null && m_foldersTags.get(nodeName) == null) {
                continue;
            }
            m_icons.put(nodeName, iconNode.getFirstChild().getNodeValue());
        }
    }

    protected void convertXMLDocumentToContentTree(Node docNode, Object item) {
        if (item instanceof ContentItem) {
            convertXMLDocumentToContentTree(docNode, (ContentItem) item);
        }
    }

    /**
     * Adds a ContentItem under item for each child of docNode that is a folder or item tag, and
     * recurses into folders. An exception stops the rest of this level and is logged.
     */
    protected void convertXMLDocumentToContentTree(Node docNode, ContentItem item) {

        NodeList itemNodeList = docNode.getChildNodes();
        if (itemNodeList == null) {
            return;
        }

        ContentItem contentItem = null;
        Node itemNode = null;
        String nodeName = null;
        int nodeLength = itemNodeList.getLength();
        String contentItemName = null;
        boolean newFolder = false;
        String idStr = null;
        String itemType = null;
        Node ItemTypeNode = null;
        Node IDnode = null;

        try {
            // Goes through the nodes
            for (int j = 0; j < nodeLength; j++) {
                itemNode = itemNodeList.item(j);

                // If this is a Folder node, create a ContentItem, attach it to the tree, and call recursively with the Folder as root
                nodeName = itemNode.getNodeName();

                // Each new node is attached to item and its navigation parent is also set to item.
                if (m_foldersTags.get(nodeName) != null) {
                    contentItem = new ContentItem(item);
                    contentItem.setFolder(true);
                    contentItem.setParentWithNav(item);
                    newFolder = true;
                } else if (m_itemsTags.get(nodeName) != null) {
                    contentItem = new ContentItem(item);
                    contentItem.setParentWithNav(item);
                    newFolder = false;
                } else {
                    continue; // skip nodes that are neither folders nor items
                }

                // Set Folder's emblem
                String icnStr = (String) m_icons.get(nodeName);
                // An icon text outside the byte range makes Byte.parseByte throw, which ends this
                // level.
                contentItem.setIcnId(icnStr == null ? (byte) -1 : Byte.parseByte(icnStr));

                if ("TEST".equals(nodeName)) {
                    contentItem.setTest(true);
                }

                // Unlike the SAX path, the ID is not lowercased, and a missing ID becomes "0"; a
                // test item still gets "t" appended.
                IDnode = itemNode.getAttributes().getNamedItem("ID");
                if (IDnode != null) {
                    idStr = IDnode.getFirstChild().getNodeValue();
                    if (contentItem.getTest()) {
                        idStr += "t";
                    }
                } else {
                    idStr = new String("0");
                }

                contentItem.setItemID(idStr);
                contentItem.setContentID(idStr);

                // Set Folder's name
                Node node = XMLLoader.findChildByName(itemNode, "TIT");
                if (node != null) {
                    contentItemName = node.getFirstChild().getNodeValue();
                } else {
                    contentItemName = "";
                }

                contentItem.setName(contentItemName);

                // Set Folder's file
                node = XMLLoader.findChildByName(itemNode, "FILE");
                if (node != null) {
                    contentItem.setFile(node.getFirstChild().getNodeValue());
                    contentItem.setFileID(node.getFirstChild().getNodeValue());
                }

                node = XMLLoader.findChildByName(itemNode, "MSG");
                if (node != null) {
                    contentItem.setMessageID(Integer.parseInt(node.getFirstChild().getNodeValue()));
                } else {
                    contentItem.setMessageID(m_defMsgID);
                }

                // Folders stop here: their children are built by recursion, and type, PATH and Q
                // are read only for items.
                if (newFolder == true) {
                    convertXMLDocumentToContentTree(itemNode, contentItem);
                    continue;
                }

                // Get the item type
                ItemTypeNode = XMLLoader.findChildByName(itemNode, "TYPE");
                if (ItemTypeNode != null) {
                    itemType = ItemTypeNode.getFirstChild().getNodeValue();
                } else {
                    itemType = m_defItemType;
                }

                // Set the item's navigation type
                if (contentItem.getTest() && "cmd".equals(itemType)) {
                    contentItem.setNavigationType("test");
                } else {
                    contentItem.setNavigationType(itemType);
                }

                // PATH is read only for "ref" items and Q only for "xml" items; for "xml" items
                // the missing file is inherited as in endElement.
                if ("ref".equals(itemType)) {

                    node = XMLLoader.findChildByName(itemNode, "PATH");
                    if (node != null) {

                        String nodeVal = node.getFirstChild().getNodeValue();
                        contentItem.setPath(nodeVal);
                    }
                } else if ("xml".equals(itemType)) {

                    node = XMLLoader.findChildByName(itemNode, "Q");
                    if (node != null) {

                        String nodeVal = node.getFirstChild().getNodeValue();
                        contentItem.setXmlQuery(nodeVal);
                    }

                    if (contentItem.getFile() == null) {
                        {

                            ContentItem parent = contentItem;
                            while (true) {
                                if (parent.getFile() == null) {
                                    parent = (ContentItem) parent.getParent();
                                    if (parent == null) {
                                        break;
                                    }
                                } else {
                                    break;
                                }
                            }

                            if (parent != null) {
                                contentItem.setFile(parent.getFile());
                                contentItem.setMessageID(parent.getMessageID());
                            }
                        }
                    }
                }
            }
        } catch (Exception e1) {
            // Any exception below, for example from a missing text child, stops building this
            // level.
            Log.println("ERROR: " + e1);
            Log.printStackTrace(e1);
        }
    }

    /**
     * Writes the tree below item and then resets the per-write settings: the full-name flag goes
     * back to false and m_params is emptied and dropped.
     */
    public void convertContentTreeToClientData(Object item, DataOutputStream out, boolean dbg) {

        if (item instanceof ContentItem) {
            ContentItem rootFolder = (ContentItem) item;
            convertContentTreeToClientData(rootFolder, out, dbg);

            m_fullRefName = false;
            if (m_params != null) {

                m_params.clear();
                m_params = null;
            }
        }
    }

    /**
     * Writes a UTF tag before the tree data. A failed tag write is logged and the tree is still
     * written.
     */
    public void convertContentTreeToClientData(ContentItem item, DataOutputStream out, String tag) {

        try {
            // Write the tag
            out.writeUTF(tag);
        } catch (Exception e) {
            Log.println("ContentLoader.convertContentTreeToClientData(): " + e.getMessage());
            Log.println("Item name: " + item.getName());
            Log.printStackTrace(e);
        }

        convertContentTreeToClientData(item, out, false);
    }

    /**
     * Writes each child of item as a record: '{' plus an open flag for a folder or '@' for an
     * item, then icon byte, UTF name, state byte and two color ints. An open folder, or any folder
     * when dbg is true, is followed by its own level; a closed folder by a single '}'. Each level
     * ends with '}'.
     */
    public void convertContentTreeToClientData(ContentItem item, DataOutputStream out, boolean dbg) { // debug

        String name = null;
        ContentItem contentItem = null;
        try {

            // Current item collapsed, and should be recreated
            if (item.isEmpty()) {
                // A folder whose referenced file was not loaded yet is loaded now, so its children
                // exist before they are written.
                addContentTreeBySAX(item);
            }

            ContentItem rootItem = item.getRoot();
            // Visited items are looked up by path in this table; without a table no state is
            // changed to visited.
            Hashtable table = m_content.getVisitedItemsTable();
            // Goes through the children
            for (int i = 0; i < item.size(); i++) {

                contentItem = (ContentItem) (item.elementAt(i));

                // If the child is a Folder, recursively call this method on it (if it is open), 
                // else just write its name
                boolean isFolder = false;
                if (contentItem.getFolder()) {
                    isFolder = true;
                    out.writeChar(123); // '{' folder start
                    // Write if open or closed
                    out.writeBoolean(contentItem.getOpen());
                } else {
                    out.writeChar(64); // '@' item
                }

                // Write own image id
                assignIconToItem(contentItem);
                // The icon set while loading is sent, unless assignIconToItem changes it.
                out.writeByte(contentItem.getIcnId());

                name = null;
                if (isFolder == false) {
                    // A "ref" item is named by the content it points to, in full or short form as
                    // m_fullRefName says; a null name is sent as "Untitled".
                    if ("ref".equals(contentItem.getNavigationType())) {
                        name = m_content.getItemName(contentItem, m_fullRefName);
                    } else {
                        name = contentItem.getName();
                    }
                } else {
                    name = contentItem.getName();
                }

                if (name == null) {
                    name = "Untitled";
                }
                out.writeUTF(name);

                String pathName = null;
                ContentItem linkedItem = null;
                if ("ref".equals(contentItem.getNavigationType())) {
                    pathName = contentItem.getPath();
                    // A "ref" item shows the state and colors of the item its path points to; a
                    // path that finds nothing falls back to the ref item itself.
                    linkedItem = m_content.findItemByPath(pathName, "content");
                    if (linkedItem == null) {
                        linkedItem = contentItem;
                    }
                } else {
                    // Other items are looked up in the visited table by their path from the root.
                    pathName = ContentItem.makeItemPath(contentItem, rootItem);
                    linkedItem = contentItem;
                }

                // A state of 0 is sent as is, even for a visited path; any other state becomes 4
                // when the path is in the table.
                byte state = linkedItem.getState();
                if (table != null) {
                    if (table.get(pathName) != null && state != 0) {
                        state = 4; // visited
                    }
                }

                out.writeByte(state);
                out.writeInt(linkedItem.getColorIdx());
                out.writeInt(linkedItem.getVColorIdx());

                if (isFolder == true) {
                    // If the folder is open
                    if (contentItem.getOpen() || dbg) {
                        // Write the folder's children
                        convertContentTreeToClientData(contentItem, out, dbg);
                    } else {
                        // A closed folder's single '}' reads like an empty level, so the client
                        // does not need its children to keep its place in the stream.
                        out.writeChar(125); // '}' closed folder
                    }
                }
            }

            // Write the end of level symbol
            out.writeChar(125);

        } catch (Exception e) {
            Log.println("ContentLoader.convertContentTreeToClientData(): " + e.getMessage());
            Log.println("Item name: " + name);
            Log.printStackTrace(e);
        }

        return;
    }

    /**
     * Fetches XML from a server by query and builds the tree from it with the same SAX parse as
     * file content.
     */
    public void createTreeFromCMS(Object item, String server, String query) throws Exception {

        // The query is sent URL-encoded as the "_xql" parameter of the server address.
        TaminoResultSet trs = new TaminoResultSet(server, query);
        InputStream in = trs.GetTamResHTTP();

        createTreeFromCMSbySAX(in, item);
    }

    protected void createTreeFromCMSbySAX(InputStream in, Object item) {
        createContentTree(item, in, true);
    }

    /**
     * Called before each item's icon is written. It does nothing here, so the icon ID chosen when
     * loading is sent.
     */
    protected void assignIconToItem(ContentItem contentItem) {
    }

    public Object getIconsDescriptor() {
        return m_icons;
    }

    public void setIconsDescriptor(Object object) {
        // A null or non-Hashtable argument leaves the current icon table in place.
        if (object == null || (object instanceof Hashtable == false)) {
            return;
        }
        m_icons = (Hashtable) object;
    }

    public Hashtable getFoldersTags() {
        return m_foldersTags;
    }

    public Hashtable getItemsTags() {
        return m_itemsTags;
    }

    /**
     * Fills colorTable with the COLOR entries of a color XML stream, with external entities
     * switched off as in getXMLDocument. Errors are logged and leave the entries read so far in
     * the table.
     */
    public void loadColorTable(InputStream ins, Hashtable colorTable) {
        try {
            // create a default handler to initialize
            ColorTableParser handler = new ColorTableParser(this, colorTable);
            // create XML parser
            XMLReader parser = new org.apache.xerces.parsers.SAXParser();
            // keep external entities out of the parse
            try {
                parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            } catch (SAXException e) {
                Log.println("ContentLoader.loadColorTable() " + e);
            }
            // initialize XML parser
            parser.setContentHandler(handler);
            parser.setErrorHandler(handler);
            // parse
            InputSource inputSource = new InputSource(ins);
            parser.parse(inputSource);
        } catch (Exception e) {
            Log.println("ContentLoader.createContentTreeBySAX() " + e);
            Log.printStackTrace(e);
        }
    }

    /**
     * SAX handler that turns each COLOR element into an entry of the given table, from its ID to
     * the Color parsed from its VALUE.
     */
    static class ColorTableParser extends org.xml.sax.helpers.DefaultHandler {

        protected Hashtable m_colorTable = null;
        private final ContentLoader contentLoader;

        public ColorTableParser(ContentLoader contentLoader, Hashtable table) {
            this.contentLoader = contentLoader;
            m_colorTable = null;
            m_colorTable = table;
        }

        public void startElement(String namespaceURI, String lName, // local name
                String qName, // qualified name
                Attributes attrs) {

            // All other elements are ignored; COLOR elements can be nested anywhere.
            if ("COLOR".equals(qName) == false) {
                return;
            }

            String name = attrs.getValue("ID");
            String value = attrs.getValue("VALUE");

            // An element without ID or VALUE adds nothing; a repeated ID replaces the earlier
            // color.
            if (name == null || value == null) {
                return;
            }

            Color color = ColorUtil.parseHTMLColor(value);
            m_colorTable.put(name, color);
        }
    }

    /**
     * Holds a server address and query, and opens an HTTP stream with their result.
     */
    public class TaminoResultSet {

        String url;
        String query;

        TaminoResultSet(String au, String aq) {

            this.url = au;
            this.query = aq;
        }

        String GetUrl() {
            return this.url;
        }

        String GetQuery() {
            return this.query;
        }

        /**
         * Returns the response stream, or null after printing the stack trace if the URL cannot be
         * built or opened.
         */
        InputStream GetTamResHTTP() throws Exception {
            try {
                URL murl = new URL(GetUrl() + "?_xql=" + URLEncoder.encode(GetQuery(), "UTF-8"));

                URLConnection conn = murl.openConnection();

                return conn.getInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }
}
