/*
 * Routes content items to the pages or commands that show them, chosen by each item's navigation
 * type. loadTreeItem and setCurDocument find an item through the course content and pass it to
 * loadContentItem. For an xml item, loadContentItem also records that item's XML info in shared
 * instance state. The GetXmlQuery handler, subscribed to message 7033 in connectToSession, returns
 * the query of whichever xml item was loaded last. While the session is blocked, tree switching
 * and item loading send an alert instead, except for items with message 4022.
 */
package com.quanerio.sybex.server.navigation;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.navigation.Navigation;
import com.quanerio.edugen.server.navigation.NavigationAlerts;
import com.quanerio.sybex.server.content.SybexContentItem;
import com.quanerio.util.Log;

import java.util.Hashtable;

// Referenced classes of package com.quanerio.sybex.server.navigation:
//            SybexXMLInfo

public class SybexNavigation extends Navigation {

    SybexXMLInfo m_xmlInfo;

    public SybexNavigation() {
        m_xmlInfo = null;
    }

    public void connectToSession(iSession session) {
        super.connectToSession(session);
        m_session.subscribeToMessage(7033, new GetXmlQuery());
    }

    protected Object loadTreeItem(Hashtable params) {
        m_anchor = (String) params.get("anchor");
        SybexContentItem contentItem = (SybexContentItem) m_session.getCourse().getContent().onMsgLoadTreeItem(params);
        if (contentItem != null) {
            // With a frameset parameter, the item is loaded, the top frameset is reloaded and null
            // is returned. Otherwise loadContentItem's result is returned, and that result is null
            // on every path.
            if (params.get("frameset") != null) {
                loadContentItem(contentItem, params);
                reloadTopFrameSet(params);
            } else {
                return loadContentItem(contentItem, params);
            }
        }
        return null;
    }

    public Object loadContentItem(ContentItem item, Hashtable params) {
        SybexContentItem contentItem = (SybexContentItem) item;
        // An item whose message is 4022 still loads while the session is blocked.
        if (m_session.getBlocked() && contentItem.getMessageID() != 4022) {
            m_alertSender.SendAlert(NavigationAlerts.TEST_BLOCKED, String.valueOf(String.valueOf(7017)));
            return null;
        }
        // Test items open no page here.
        if (contentItem.getNavigationType().compareTo("test") == 0) {
            return null;
        }
        // This check stands apart from the chain below. An html item then matches none of the
        // later types and falls through the final else without loading a second time.
        if (contentItem.getNavigationType().compareTo("html") == 0) {
            params.put("file", contentItem.getFile());
            loadHTML(contentItem.getMessageID(), params);
        }
        if (contentItem.getNavigationType().compareTo("htm_cmd") == 0) {
            params.put("file", contentItem.getFile());
            params.put("nocontent", "1");
            loadHTML(contentItem.getMessageID(), params);
        } else if (contentItem.getNavigationType().compareTo("html_c") == 0) {
            params.put("file", contentItem.getFile());
            loadHTML(7006, params);
        } else if (contentItem.getNavigationType().compareTo("html_g") == 0) {
            params.put("file", contentItem.getFile());
            loadHTML(7007, params);
        } else {
            if (contentItem.getNavigationType().compareTo("cmd") == 0) {
                loadCmdItem(params, contentItem);
                return null;
            }
            if (contentItem.getNavigationType().compareTo("xml") == 0) {
                // Stored before the page loads, so the 7033 handler can return this item's query
                // when the page asks for it.
                m_xmlInfo = (SybexXMLInfo) contentItem.getXMLInfo();
                params.put("file", contentItem.getFile());
                loadHTML(contentItem.getMessageID(), params);
            }
        }
        return null;
    }

    /**
     * Message 4022 adds the file ID as the active question, and 9005 passes it as the report ID.
     * For 4040, the question, test, count and type parameters are added only if sending 2049
     * returns non-null or a check parameter is present. Otherwise an alert is sent and the item's
     * own message is never sent.
     */
    protected void loadCmdItem(Hashtable params, SybexContentItem contentItem) {
        if (contentItem.getMessageID() == 4022) {
            params.put(MessagesID.PRM_ACTIVE_QUESTION, new Integer(contentItem.getFileID()));
        } else if (contentItem.getMessageID() == 4040) {
            // Only the presence of check is tested, so following the alert link built below, which
            // carries check=false, passes this test.
            if (sendMessage(2049, params) != null || params.get("check") != null) {
                params.put(MessagesID.PRM_ACTIVE_QUESTION, new Integer(contentItem.getFileID()));
                params.put(MessagesID.PRM_TEST_ID, contentItem.getContentID());
                params.put(MessagesID.PRM_COUNT_TEST_IN_TYPE, new Integer(contentItem.getItemID()));
                params.put(MessagesID.PRM_TEST_TYPE, new Integer(contentItem.getTestType()));
            } else {
                String alert1 = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(Integer.toString(6006))))).append("&frameset=top")));
                // With path p and treeid 3, this yields
                // 7009&path=p&treeid=3&check=false&frameset=top.
                String txt = String.valueOf(String.valueOf((new StringBuffer(String.valueOf(String.valueOf(Integer.toString(7009))))).append("&path=").append((String) params.get("path")).append("&treeid=").append((String) params.get("treeid")).append("&check=false").append("&frameset=top")));
                m_alertSender.SendAlert(NavigationAlerts.TEST_ISNOT_FINISHED, txt, alert1, null, "alert2a.htm");
                return;
            }
        } else if (contentItem.getMessageID() == 9005) {
            params.put(MessagesID.PRM_REPORT_ID, contentItem.getFileID());
        }
        sendMessage(contentItem.getMessageID(), params);
    }

    /**
     * Delegates to the base class only when a content frameset exists and otherwise returns null.
     */
    protected Object reloadContentFrameset(Hashtable params) {
        if (m_contentFrameset != null) {
            return super.reloadContentFrameset(params);
        } else {
            return null;
        }
    }

    /**
     * typeMessage is not used; the item is found from params through the content's linkToItem.
     */
    protected Object setCurDocument(int typeMessage, Hashtable params) {
        SybexContentItem contentItem = (SybexContentItem) m_session.getCourse().getContent().linkToItem(params);
        if (contentItem == null) {
            Log.println(String.valueOf(String.valueOf((new StringBuffer("ERROR! SybexNavigation.setCurDocument(): item is null, pageid=")).append((String) params.get("pageid")))));
            return null;
        } else {
            return loadContentItem(contentItem, params);
        }
    }

    protected Object switchTreeView(String state, Hashtable params) {
        if (m_session.getBlocked()) {
            m_alertSender.SendAlert(NavigationAlerts.TEST_BLOCKED, String.valueOf(String.valueOf(7017)));
            return null;
        }
        if (state.compareTo("false") == 0) {
        }
        // Whatever the state, the request is redirected to tree.htm.
        params.put("file", "tree.htm");
        redirectToFile(params, 3);
        return null;
    }

    class GetXmlQuery implements iMessageHandler {

        /**
         * Returns null if no xml item has been loaded yet or if the last one had no Q tag.
         */
        public Object processMessage(int messageId, Hashtable msgParams) {
            if (m_xmlInfo != null) {
                return m_xmlInfo.m_query;
            } else {
                return null;
            }
        }
    }
}
