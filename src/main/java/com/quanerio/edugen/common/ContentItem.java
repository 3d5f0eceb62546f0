/*
 * Represents one node of a content tree, holding navigation, display and test attributes for it; a
 * node counts as a folder exactly when its child vector is non-null. writeSelf and readSelf stream
 * a whole subtree depth first in one fixed field order, and readSelf builds each child through
 * createInstance so a subclass gets its own node type back. makeItemPath and findItemByPath
 * convert between a node and a slash-separated string of child indexes below a root, and writeSelf
 * uses the static s_curRoot as that root. Sibling lookup, opening and root lookup all walk the
 * inherited m_Parent and m_Children links.
 */
package com.quanerio.edugen.common;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class ContentItem extends TreeItem implements TreeCtrlTags, TreeItemFlags
{

    protected String  m_name = null;
    protected String  m_itemID = null;
    /**
     * Starts as an empty string while the other identifiers start as null; copy carries it over,
     * but writeSelf and readSelf never touch it.
     */
    protected String  m_fileID = "";
    protected String  m_topicID = null;
    protected boolean m_open = false;
    protected byte    m_iconId = -1;
    protected byte             m_state = 1;
    /**
     * copy shares this object by reference instead of duplicating it.
     */
    protected Object           m_contentID = null;
    protected double           m_teachTime = 0;
    protected boolean          m_isTest = false;

    protected String m_file = null;
    protected String m_folderFile = null;
    protected String m_xmlQuery = null;
    protected String m_type = null;
    protected int    m_frameset = 0;
    protected int    m_message = -1;
    protected String m_path = null;
    protected String m_folderContentRef = null;
    protected String m_anchor = null;
    protected int m_colorIdx = -1;
    protected int m_vColorIdx = -1;
    /**
     * Created lazily by addCustomParameter; neither writeSelf nor copy carries these entries.
     */
    protected java.util.Hashtable m_customParams = null;

    protected String m_difficulty = null;

    /**
     * Shared by every item: set it to the root of the tree being written before calling writeSelf,
     * because each stored path is computed relative to it.
     */
    public static ContentItem s_curRoot= null;

    /**
     * Static switch shared by all items that decides whether getNameID returns the caller's id or
     * this item's numeric id.
     */
    static boolean m_bGID= false;
    public static void setFormatID(boolean t)
    {
        m_bGID = t;
    }

    /**
     * Writes fields in a fixed order that readSelf must mirror exactly, then recurses into each
     * child. Null strings go out as "" because writeUTF cannot take null, so readSelf maps "" back
     * to null and an empty string does not survive a round trip. m_fileID, m_topicID, m_state,
     * m_contentID, m_teachTime, m_isTest and m_difficulty are not part of the stream.
     */
    public void writeSelf(DataOutputStream dout) throws Exception
    { 
            dout.writeUTF((m_name==null)?"":m_name);
            dout.writeUTF((m_itemID==null)?"":m_itemID);
            dout.writeBoolean(m_open);
            dout.writeByte(m_iconId);
            dout.writeUTF((m_file==null)?"":m_file);
            dout.writeUTF((m_folderFile==null)?"":m_folderFile);
            dout.writeUTF((m_type==null)?"":m_type);
            dout.writeInt(m_frameset);
            dout.writeInt(m_message);
            dout.writeUTF((m_path==null)?"":m_path);
            dout.writeUTF((m_folderContentRef==null)?"":m_folderContentRef);
            dout.writeUTF((m_anchor==null)?"":m_anchor);
            dout.writeInt(m_colorIdx);
            dout.writeInt(m_vColorIdx);
            dout.writeUTF((m_xmlQuery==null)?"":m_xmlQuery);

            // Writes this item's own index path from s_curRoot, or "" for a top-level item with no
            // parent.
            if(m_Parent==null)
                dout.writeUTF("");
            else {
                dout.writeUTF(makeItemPath(this,s_curRoot));
            }

            // The child count goes out as a decimal string so that "" can mark a leaf; an empty
            // folder writes "0" and still reads back as a folder.
            if(m_Children!=null){
                dout.writeUTF(""+(m_Children.size()));
                for(int i=0;i<m_Children.size();i++)
                    ((ContentItem)m_Children.elementAt(i)).writeSelf(dout);
            }
            else
              dout.writeUTF("");
    }

    public void readSelf(DataInputStream din) throws Exception
    { 
            m_name= din.readUTF();
            if(m_name.equals(""))
                m_name= null;
            m_itemID= din.readUTF();
            if(m_itemID.equals(""))
                m_itemID= null;

            m_open = din.readBoolean();
            m_iconId = din.readByte();
            m_file= din.readUTF();
            if(m_file.equals(""))
                m_file= null;
            m_folderFile= din.readUTF();
            if(m_folderFile.equals(""))
                m_folderFile= null;
            m_type= din.readUTF();
            if(m_type.equals(""))
                m_type= null;
            m_frameset = din.readInt();
            m_message= din.readInt();
            m_path= din.readUTF();
            if(m_path.equals(""))
                m_path= null;
            m_folderContentRef= din.readUTF();
            if(m_folderContentRef.equals(""))
                m_folderContentRef= null;
            m_anchor= din.readUTF();
            if(m_anchor.equals(""))
                m_anchor= null;
            m_colorIdx = din.readInt();
            m_vColorIdx = din.readInt();
            m_xmlQuery= din.readUTF();
            if(m_xmlQuery.equals(""))
                m_xmlQuery= null;

            // the stored parent path is skipped on read
            din.readUTF();

            // An empty string means leaf, so m_Children becomes null; any other value is parsed as
            // the count of child records that follow.
            String slen= din.readUTF();
            if(!slen.equals("")) {
                m_Children= new Vector();
                // Sizing the vector first lets each child be stored at its index with
                // setElementAt; a count that is not a number throws NumberFormatException.
                m_Children.setSize(Integer.parseInt(slen));
                for(int i=0;i<m_Children.size();i++){
                    // Going through createInstance rather than the constructor lets a subclass
                    // rebuild the tree with its own item type, with this item passed as the
                    // parent.
                    ContentItem citem= createInstance(this);
                    citem.readSelf(din);
                    m_Children.setElementAt(citem,i);
                }
            } else
                m_Children= null;
    }

    public ContentItem() {
    }

    public ContentItem(ContentItem item) {
        super(item);
    }

    /**
     * Subclasses override this so readSelf (and BaseContent.copyFolderStructure) fill the tree with
     * their own item type.
     */
    public ContentItem createInstance(ContentItem parent) {
        return new ContentItem(parent);
    }

    /**
     * Copies the attribute fields through the getters after the inherited copy; m_path and
     * m_customParams keep their current values.
     */
    public void copy(ContentItem item)
    {
        super.copy(item);
        m_name = item.getName();
        m_fileID = item.getFileID();
        m_file = item.getFile();
        m_folderFile = item.getFolderFile();
        m_teachTime = item.getTeachTime();
        m_isTest = item.getTest();
        m_open = item.getOpen();
        m_type = item.getNavigationType();
        m_frameset = item.getFramesetID();
        m_message = item.getMessageID();
        m_contentID = item.getContentID();
        m_iconId = item.getIcnId();
        m_state = item.getState();
        m_itemID = item.getItemID();
        m_xmlQuery = item.getXmlQuery();
        m_folderContentRef = item.getFolderContentReference();
        m_anchor = item.getAnchor();
        m_colorIdx = item.getColorIdx();
        m_vColorIdx = item.getVColorIdx();
        m_difficulty = item.getDifficulty();
        m_topicID = item.getTopicID();
    }


    /**
     * With m_bGID set, the passed id comes back unchanged; otherwise the argument is ignored and
     * the inherited m_ID is returned in decimal, so an id of 42 yields "42".
     */
    public String getNameID(String id)
    {
        if(m_bGID)
            return id;
        
        return Long.toString(m_ID);
    }

    public void setID (long id) {
        m_ID = id;
    }

    public void setFileID (String id) {
        m_fileID = id;
    }

    public String getFileID () {
        return m_fileID;
    }

    public void setItemID (String itemID) {
        m_itemID = itemID;
    }

    public String getItemID () {
        return m_itemID;
    }

    public void setTopicID (String topicID) {
        m_topicID = topicID;
    }

    public String getTopicID () {
        return m_topicID;
    }

    public void setContentID(Object contentID)
    {
        m_contentID = contentID;
    }

    public Object getContentID()
    {
        return m_contentID;
    }

    public void setIcnId(byte iconId) {
        m_iconId = iconId;
    }

    public byte getIcnId() {
        return m_iconId;
    }

    public void setState(byte state) {
        m_state = state;
    }

    public byte getState() {
        return m_state;
    }

    public void setPath(String path) {
        m_path = path;
    }

    public String getPath() {
        return m_path;
    }

    public void setFolderContentReference(String reference) {
        m_folderContentRef = reference;
    }

    public String getFolderContentReference() {
        return m_folderContentRef;
    }

    public void setAnchor(String anchor) {
        m_anchor = anchor;
    }

    public String getAnchor() {
        return m_anchor;
    }

    public void setName(String xName){
        m_name = xName;
    }

    public String getName(){
        return m_name;
    }

    public void setFile(String path){
        m_file = path;
    }

    public String getFile(){
        return m_file;
    }

    public void setFolderFile(String path){
        m_folderFile = path;
    }

    public String getFolderFile(){
        return m_folderFile;
    }

    public void setXmlQuery(String query){
        m_xmlQuery = query;
    }

    public String getXmlQuery() {
        return m_xmlQuery;
    }

    /**
     * Closing cascades: every descendant folder is closed in turn by the recursive call, while
     * opening changes only this item and leaves its children as they are.
     */
    public void setOpen(boolean open){
        m_open = open;
        if(open || m_Children==null)
            return;
        for(int i=0; i < m_Children.size(); i++){
            ContentItem ti = (ContentItem)m_Children.elementAt(i);
            if(ti.getFolder())
                ti.setOpen(false);
        }
    }

    public boolean getOpen(){
        return m_open;
    }

    public void setFramesetID(int framesetID){
        m_frameset = framesetID;
    }

    public int getFramesetID(){
        return m_frameset;
    }

    public void setMessageID(int messageID){
        m_message = messageID;
    }

    public int getMessageID(){
        return m_message;
    }

    public void setNavigationType(String type){
        m_type = type;
    }

    public String getNavigationType(){
        return m_type;
    }

    public void setColorIdx(int cidx) {
        m_colorIdx = cidx;
    }

    public int getColorIdx() {
        return m_colorIdx;
    }

    public void setVColorIdx(int cidx) {
        m_vColorIdx = cidx;
    }

    public int getVColorIdx() {
        return m_vColorIdx;
    }

    /**
     * Folder status is stored only as a non-null child vector, so setFolder(false) discards any
     * existing children, and setFolder(true) keeps an existing vector.
     */
    public void setFolder(boolean is) {
        if (is) {
            if (m_Children == null)
                m_Children = new Vector(10);
        } else {
            m_Children = null;
        }
    }

    public boolean getFolder(){
        if(m_Children!=null)
            return true;
        return false;
    }

    public void setTeachTime(double teachTime) {
        m_teachTime = teachTime;
    }

    public double getTeachTime (){
        return m_teachTime;
    }

    public void setTest(boolean isTest){
        m_isTest = isTest;
    }

    public boolean getTest(){
        return m_isTest;
    }

    /**
     * Follows parent links recursively to the topmost item; an item with no parent is its own
     * root.
     */
    public ContentItem getRoot() {
        if(m_Parent != null)
            return ((ContentItem)m_Parent).getRoot();
        return this;
    }

    public void setDifficulty(String difficulty) {
        m_difficulty = difficulty;
    }

    public String getDifficulty() {
        return m_difficulty;
    }

    /**
     * Finds this item's position among its parent's children and takes the one before it; the
     * first child, or an item without a parent, yields null because the catch turns the
     * out-of-range lookup into null.
     */
    public ContentItem getPrevItem()
    {

        ContentItem prev= null;
        TreeItem parent= getParent();
        if(parent!=null){
            int idx= parent.indexOf(this);
            if(idx>=0){
                try{
                  prev= (ContentItem)parent.elementAt(idx-1);
                } catch(ArrayIndexOutOfBoundsException e){
                  prev= null;
                }
            }
        }
        return prev;
    }

    /**
     * Same lookup as getPrevItem one position later; the last child yields null.
     */
    public ContentItem getNextItem()
    {
        ContentItem next= null;
        TreeItem parent= getParent();
        if(parent!=null){
            int idx= parent.indexOf(this);
            if(idx>=0){
                try{
                  next= (ContentItem)parent.elementAt(idx+1);
                } catch(ArrayIndexOutOfBoundsException e){
                  next= null;
                }
            }
        }
        return next;
    }

    public Vector getChildren() {
        return m_Children;
    }

    /**
     * Stores the given vector by reference, so later changes to it show up in this item; passing
     * null makes the item a leaf.
     */
    public void setChildren(Vector children){
        if (m_Children != null)
            m_Children = null;
        m_Children = children;
    }
    
    public void addCustomParameter(String key, String value) {
        if (m_customParams == null)
            m_customParams = new java.util.Hashtable();
        m_customParams.put(key, value);
    }

    public java.util.Hashtable getCustomParameters() {
        return m_customParams;
    }

    /**
     * Only call after addCustomParameter, since the table is created there and is null before; an
     * unknown key returns null.
     */
    public String getCustomParameter(String key) {
        return (String)m_customParams.get(key);
    }

    /**
     * True only for a folder that also names a folder file or an XML query.
     */
    public boolean isActiveFolder()
    {
        return getFolder() && (getFolderFile()!=null || getXmlQuery()!=null);
    }
///////////////////////////// Global functions /////////////////////////////////////
    public static String makeItemPath(ContentItem ti, ContentItem root)
    {
        // Builds the path from the top down by recursing on the parent first: an item that is
        // child 0 of child 2 of root gives "2" for the parent, then "2/0". The root itself, or any
        // item without a parent, gives "".
        String path= "";
        if(ti!=null) {
            ContentItem tip= (ContentItem)ti.getParent();
            if(tip!=null)
                if(tip != root){
                  path+= makeItemPath(tip,root);
                  path+= Character.toString('/');
                  path+= Integer.toString(tip.indexOf(ti));
                } else {
                  path+= Integer.toString(tip.indexOf(ti));
                }
        }
        return path;
    }

    /**
     * Inverse of makeItemPath: "2/0" takes child 2 of root, then child 0 of that. Returns null
     * when an intermediate item has no children or an index is out of range; a non-numeric
     * segment throws NumberFormatException.
     */
    public static ContentItem findItemByPath(String path,ContentItem root)
    {
        String itemIdxStr= path;
        ContentItem ci= null;

        // Only the first segment is parsed here; the rest recurses with the found child as the new
        // root, so "2/0/1" takes three calls.
        int sep= path.indexOf('/');
        if(sep!=-1)
          itemIdxStr= path.substring(0, sep);
        int idx= Integer.parseInt(itemIdxStr);
        ci= (idx<0 || idx>=root.size()) ? null : (ContentItem)root.elementAt(idx);
        if(ci==null)
          return null; 
        if(sep==-1)
          return ci; 
        String str= path.substring(sep+1);

        if(ci.size()>0) {
            return findItemByPath(str,ci);
        }
        return null;

    }
///////////////////////////// Global functions /////////////////////////////////////

}
