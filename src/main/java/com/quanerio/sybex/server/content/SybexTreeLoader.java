/*
 * Builds a tree of SybexContentItem nodes from an XML course description by walking the DOM
 * recursively. convertXMLDocumentToContentTree goes on only when the root item is a
 * SybexContentItem. Each child element whose tag is in the folder or item tag tables becomes a
 * node. The node registers itself with the content object and takes its name, file, message and
 * navigation type from child tags, and folders recurse. The folder and item tag tables, icon
 * table, content object and defaults from the base class must be set up before parsing.
 */
package com.quanerio.sybex.server.content;

import com.quanerio.edugen.server.content.ContentLoader;
import com.quanerio.edugen.server.kernel.XMLLoader;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.sybex.server.navigation.SybexXMLInfo;
import com.quanerio.util.Log;

import java.io.InputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

// Referenced classes of package com.quanerio.sybex.server.content:
//            SybexContent

public class SybexTreeLoader extends ContentLoader {

    public SybexTreeLoader()
    {
    }

    public SybexTreeLoader(iSession session)
    {
        setSession(session);
    }

    /**
     * The cms flag is ignored, and parsing always goes through the DOM path.
     */
    public void createContentTree(Object item, InputStream in, boolean cms)
    {
        createContentTreeByDOM(item, in);
    }

    protected void convertXMLDocumentToContentTree(Node rootNode, Object rootItem)
    {
        if(rootItem instanceof SybexContentItem)
            convertXMLDocumentToSybexTree(rootNode, (SybexContentItem)rootItem);
    }

    /**
     * Only direct children are examined at each level, and a child with a tag in neither table is
     * skipped along with its whole subtree. An exception stops the rest of the siblings at this
     * level and is only logged, so the partial tree stays; a failure inside a recursive call is
     * caught there, and the caller's loop goes on.
     */
    void convertXMLDocumentToSybexTree(Node parent, SybexContentItem parentInSybexTree)
    {
        NodeList children = parent.getChildNodes();
        if(children == null)
            return;
        int count = children.getLength();
        try
        {
            for(int i_cn = 0; i_cn < count; i_cn++)
            {
                boolean isFolder_ = false;
                Node child_o = children.item(i_cn);
                String nodeName = child_o.getNodeName();
                SybexContentItem new_item;
                // If a tag is in both tables, the folder table wins.
                if(m_foldersTags.get(nodeName) != null)
                {
                    isFolder_ = true;
                    new_item = new SybexContentItem(parentInSybexTree);
                    new_item.setFolder(true);
                    new_item.setParentWithNav(parentInSybexTree);
                } else
                if(m_itemsTags.get(nodeName) != null)
                {
                    new_item = new SybexContentItem(parentInSybexTree);
                    new_item.setParentWithNav(parentInSybexTree);
                } else
                {
                    continue;
                }
                // A folder or item tag with no m_icons entry gets no icon (-1).
                String icnStr = (String)m_icons.get(nodeName);
                // An icon value that is not a number in -128..127 makes parseByte throw, which
                // ends this level's loop.
                new_item.setIcnId(icnStr == null ? (byte)-1 : Byte.parseByte(icnStr));
                if("TEST".equals(nodeName))
                    new_item.setTest(true);
                Node id_attr = child_o.getAttributes().getNamedItem("ID");
                String id;
                if(id_attr != null)
                {
                    id = id_attr.getFirstChild().getNodeValue();
                    new_item.setItemID(id);
                    // For a TEST with ID 5 and a CASESTUDY attribute, the test type becomes 10 and
                    // the key stays 5; without it, the key becomes 5t. The item ID set above is 5
                    // in both cases.
                    if(new_item.getTest())
                        if(child_o.getAttributes().getNamedItem("CASESTUDY") != null)
                            new_item.setTestType(10);
                        else
                            id = String.valueOf(String.valueOf(id)).concat("t");
                } else
                {
                    // Every item without an ID passes the same base key 0 to getNameID.
                    id = new String("0");
                }
                String id_ = new_item.getNameID(id);
                // The value returned by registering the item under its key becomes its content ID,
                // and the cast throws if the content object is not a SybexContent.
                new_item.setContentID(((SybexContent)m_content).setItemData(id_, new_item));
                Node TIT = XMLLoader.findChildByName(child_o, "TIT");
                String name;
                // A missing TIT tag gives "Untitled", but an empty TIT element has no first child
                // and throws a NullPointerException.
                if(TIT != null)
                    name = TIT.getFirstChild().getNodeValue();
                else
                    name = "Untitled";
                new_item.setName(name);
                Node FILE = XMLLoader.findChildByName(child_o, "FILE");
                if(FILE != null)
                {
                    // The same FILE text serves as both the file and the file ID.
                    new_item.setFile(FILE.getFirstChild().getNodeValue());
                    new_item.setFileID(FILE.getFirstChild().getNodeValue());
                }
                Node MSG = XMLLoader.findChildByName(child_o, "MSG");
                if(MSG != null)
                    new_item.setMessageID(Integer.parseInt(MSG.getFirstChild().getNodeValue()));
                else
                    new_item.setMessageID(m_defMsgID);
                if(!isFolder_)
                {
                    Node TYPE = XMLLoader.findChildByName(child_o, "TYPE");
                    // An item without a TYPE tag uses the loader's default navigation type.
                    String type_ = m_defItemType;
                    if(TYPE != null)
                        type_ = TYPE.getFirstChild().getNodeValue();
                    new_item.setNavigationType(type_);
                    if("ref".equals(type_))
                    {
                        Node PATH = XMLLoader.findChildByName(child_o, "PATH");
                        if(PATH != null)
                            new_item.setPath(PATH.getFirstChild().getNodeValue());
                    } else
                    if("xml".equals(type_))
                    {
                        SybexXMLInfo xmlInfo = new SybexXMLInfo();
                        Node Q = XMLLoader.findChildByName(child_o, "Q");
                        if(Q != null)
                            xmlInfo.m_query = Q.getFirstChild().getNodeValue();
                        new_item.setXMLInfo(xmlInfo);
                        if(new_item.getFile() == null)
                        {
                            // take file and message from the nearest ancestor that has a file
                            SybexContentItem rootItem = new_item;
                            while(rootItem.getFile() == null)
                            {
                                // The walk starts at the item itself, which has no file. Each
                                // parent must be a SybexContentItem for the cast to work. Reaching
                                // null at the top leaves the file and message unchanged.
                                rootItem = (SybexContentItem)rootItem.getParent();
                                if(rootItem == null)
                                    break;
                            }

                            if(rootItem != null)
                            {
                                new_item.setFile(rootItem.getFile());
                                new_item.setMessageID(rootItem.getMessageID());
                            }
                        }
                    }
                }
                // Recursion runs only after the folder's file is set, so a child xml item that
                // walks its ancestors can take that file.
                if(isFolder_)
                    convertXMLDocumentToSybexTree(child_o, new_item);
            }
        }
        catch(Exception e)
        {
            Log.println(String.valueOf(String.valueOf((new StringBuffer("ERROR: ")).append(e))));
            Log.printStackTrace(e);
        }
    }
}
