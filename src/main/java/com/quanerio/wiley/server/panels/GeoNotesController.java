/*
 * Lets the client send note text in one request and fetch it back in a later one, either as
 * escaped HTML for printing or as a mailto link to the professor's email address. Each of three
 * inner handlers is subscribed to a message ID and branches on whether params hold a "connection".
 * With a connection, it stores the client's fields and replies with a file. Without one, it reads
 * those stored fields. Title, body and browser live in instance fields shared by the print and
 * mail handlers, so a store request must come before the matching read.
 */
package com.quanerio.wiley.server.panels;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.panels.NotesController;
import com.quanerio.edugen.server.panels.PanelManager;
import com.quanerio.wiley.common.WileyMessagesID;

import java.util.Hashtable;

/**
 * Specific GeoNotes Controller.
 * <br>
 * Allows user to write his or her custom notes. Specific methods include printing text parameters encoding,
 * sending the email with custom note.
 */
public class GeoNotesController extends NotesController implements MessagesID, WileyMessagesID {
    /**
     * Title and body are set by whichever handler stored last; the mail read clears them, the
     * print read does not.
     */
    String	m_title = null;
    String	m_body = null;
    String	m_browser = null;

    public void connectToSession(iSession session) {
        super.connectToSession(session);
        session.subscribeToMessage(MSG_GETSET_PRINT_TEXT, new GetSetPrintText());
        // The professor email handler is registered under a bare numeric ID rather than a named
        // constant.
        session.subscribeToMessage(1009, new GetProfessorEmail());
        session.subscribeToMessage(MSG_GETSET_MAIL_TEXT, new GetSetEmailText());
    }

    /**
     * Builds a mailto body: CR becomes a fixed escape sequence, LF is dropped, space becomes %20,
     * and every other character is copied without any escaping.
     */
    protected static String convertMailToIE(String str) {
        char[] arr = str.toCharArray();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == 13) {
                buf.append("%25%30%61");
            } else if (arr[i] == 10) {
            } else if (arr[i] == 32) {
                buf.append("%20");
            } else {
                buf.append(str.charAt(i));
            }
        }
        return buf.toString();
    }

    /**
     * Like the IE variant but turns CR into %0d%0a, so "a b\r\nc" gives "a%20b%0d%0ac".
     */
    protected static String convertMailToNetscape(String str) {
        char[] arr = str.toCharArray();
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < arr.length; i++) {
            if (arr[i] == 13) {
                buf.append("%0d%0a");
            } else if (arr[i] == 10) {
            } else if (arr[i] == 32) {
                buf.append("%20");
            } else {
                buf.append(str.charAt(i));
            }
        }
        return buf.toString();
    }

    /**
     * CR becomes <br> while LF is kept as is, so "x\r\n<y" gives "x<br>\n&lt;y".
     */
    protected static String convertStringToHTML(String str) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (c == 13) {
                buf.append("<br>");
            } else {
                appendHtmlChar(buf, c);
            }
        }
        return buf.toString();
    }

    private static String escapeHtml(String str) {
        StringBuffer buf = new StringBuffer();
        for (int i = 0; i < str.length(); i++) {
            appendHtmlChar(buf, str.charAt(i));
        }
        return buf.toString();
    }

    /**
     * Handles the five HTML-significant characters and copies all others unchanged.
     */
    private static void appendHtmlChar(StringBuffer buf, char c) {
        switch (c) {
            case '<': buf.append("&lt;"); break;
            case '>': buf.append("&gt;"); break;
            case '&': buf.append("&amp;"); break;
            case '"': buf.append("&quot;"); break;
            case '\'': buf.append("&#39;"); break;
            default: buf.append(c);
        }
    }

    public class GetSetEmailText implements iMessageHandler {
        public Object processMessage(int messageID, Hashtable params) {
            // No connection means a read request; one with a connection stores the note and
            // browser.
            if ((params == null) || (params.get("connection") == null)) {
                Object result = null;
                String msg = null;
                // Without a stored title, body and browser, the reply is an empty string instead
                // of a partial link.
                if ((m_title == null) || (m_body == null) || (m_browser == null)) {
                    return "";
                } else {
                    String email = (String)m_session.getUserProfile().getParameter("ProfessorEmail");
                    // Only the exact value "ie" picks the IE encoding; anything else, including a
                    // different case, gets the Netscape form.
                    if ("ie".equals(m_browser)) {
                        msg = convertMailToIE(m_body);
                    } else {
                        msg = convertMailToNetscape(m_body);
                    }
                    msg = "mailto:" + email + "?subject=" + m_title + "&body=" + msg;
                    // Clearing title and body makes a second read return "" until new text is
                    // stored; the browser value is kept.
                    m_title = null;
                    m_body = null;
                }
                result = msg;
                if (result == null) {
                    result = "";
                }
                return result;
            } else {
                m_body = (String)params.get("body");
                m_title = (String)params.get("subject");
                m_browser = (String)params.get("browser");
                try {
                    return PanelManager.replyFileToClient(GeoNotesController.this, params);
                } catch (Exception e) {
                    // If the file reply throws, the client still gets an empty string and the
                    // handler returns null.
                    sendStringToClient(params, "");
                }
            }
            return null;
        }
    }

    public class GetProfessorEmail implements iMessageHandler {
        public Object processMessage(int messageID, Hashtable params) {
            String email = (String)m_session.getUserProfile().getParameter("ProfessorEmail");
            // A profile with no professor email yields an empty string rather than null.
            if (email == null) {
                email = "";
            }
            sendStringToClient(params, email);
            return null;
        }
    }

    public class GetSetPrintText implements iMessageHandler {
        public Object processMessage(int messageID, Hashtable params) {
            if ((params == null) || (params.get("connection") == null)) {
                String paramName = (String)params.get("parameter");
                String result = null;
                // A title request returns the HTML-escaped title; "text" returns the body with
                // line breaks as <br>; any other name, or a missing value, returns "".
                if (("title".equals(paramName)) && (m_title != null)) {
                    return escapeHtml(m_title);
                } else {
                    if (("text".equals(paramName)) && (m_body != null)) {
                        result = convertStringToHTML(m_body);
                    }
                }
                if (result == null) {
                    result = "";
                }
                return result;
            } else {
                // The print form's field names differ from the mail form's ("notetitle"/"notetext"
                // versus "subject"/"body").
                m_title = (String)params.get("notetitle");
                m_body = (String)params.get("notetext");
                try {
                    return PanelManager.replyFileToClient(GeoNotesController.this, params);
                } catch (Exception e) {
                    sendStringToClient(params, "");
                }
            }
            return null;
        }
    }
}
