package com.quanerio.edugen.server.panels;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.Component;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iCourseDataManager;
import com.quanerio.edugen.server.kernel.iMessageHandler;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.util.Log;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps the bookmarked page ids of one session's course, persisted under the course parameter
 * "bookmarks", and answers the bookmark messages 10000 to 10007.
 */
public class BookMarkController extends Component implements MessagesID {

	 iContent	m_content = null;
	 
	 Vector		m_bookmarks = null;
	 boolean	m_updateBookmark = false;
	 
	 /**
	  * Index chosen by the client through 10007 or 10005; -1 until one is set.
	  */
	 int		m_bookmarkIndex = -1;
	 
	 public BookMarkController() {

	 }
	 
	//
	// Subscribe all incoming & outgoing messages
	//
	public void connectToSession(iSession session) {

		//
		// Call superclass
		//
		super.connectToSession(session);
		
		// One handler serves both 10001 and 10006 and uses the message id to decide whether an
		// existing bookmark is removed.
		ToggleBookMark	bmkToggle = new ToggleBookMark();
		
		session.subscribeToMessage(10001, bmkToggle);
		session.subscribeToMessage(10006, bmkToggle);
		session.subscribeToMessage(10002, new GetHTMLBookmarks());
		session.subscribeToMessage(10000, new HasBookmark());
		session.subscribeToMessage(10003, new UpdateBookmark());
		session.subscribeToMessage(10004, new GetSetBookmarksList());		
		session.subscribeToMessage(10005, new LoadDocWithBookmark());		
		session.subscribeToMessage(10007, new GetSetBookmarkIndex());
		
		// Taken here so it is ready before initialize() runs.
		m_content = session.getCourse().getContent();
	}
	
	//
	// Load the stored bookmarks list
	//
	public void initialize() {
		
		//
		// Call superclass
		//
		super.initialize();
	
		
		iCourseDataManager	courseManager = m_session.getCourse().getDataManager();		
		
		try {
	
			// A failed or missing lookup leaves m_bookmarks null, which the finally block turns
			// into a stored empty list.
			m_bookmarks = (Vector)courseManager.getObjectParameter("bookmarks");
			
		} catch (Exception e) {
			Log.println("BookMarkManager::init() -" + e.getMessage());
		} finally {

			//
			// If there is no stored list of bookmarks yet, create an empty one and store it
			//
			if (m_bookmarks == null) {
				m_bookmarks = new Vector();
				// Storing the same Vector instance means later in-place changes are the ones saved
				// by each setParameter call.
				courseManager.setParameter("bookmarks", m_bookmarks);
			}
		}
	}
	
	//
	// Get bookmark index at the current document
	//
	int getBookmarkIndexForCurDocument() {
		
		// Message 2069 yields the current page id; null means no current document, reported as -1.
		Object	pageID = sendMessage(2069, null);
		if (pageID != null) {
			return m_bookmarks.indexOf(pageID);
		} 
		
		return -1;
	}
	
	//
	// Handler 10007 - get or set the bookmark index {index}
	//
	public class GetSetBookmarkIndex implements iMessageHandler {
		
		public Object processMessage(int messageID, Hashtable messageData) {
			// With "index" present this is a set request and replies with a file; without it, the
			// current document's bookmark index is returned or sent.
			String	index = (String)messageData.get("index");
			String	retIndex = "";
			
			if (index != null) {
				// A non-numeric index throws NumberFormatException out of the handler.
				m_bookmarkIndex = Integer.parseInt(index);
				
				try {
					return PanelManager.replyFileToClient(BookMarkController.this, messageData);					
				} catch (Exception e) {}
			} else { 
				retIndex += getBookmarkIndexForCurDocument();
				if (messageData.get("connection") == null) return retIndex; 
			}

			// Also reached when the file reply fails after a set, sending an empty string.
			sendStringToClient(messageData, retIndex);
			return null;
		}
		
	}
	
	
	//
	// Handler 10005 - load the document of a bookmark {index}
	//
	public class LoadDocWithBookmark implements iMessageHandler {

		public Object processMessage(int messageID, Hashtable messageData) {
			String	index = (String)messageData.get("index");
			
			if (index != null) {
				m_bookmarkIndex = Integer.parseInt(index);
			}
			
			// If no index was ever set, m_bookmarkIndex is -1 and elementAt throws.
			String	pageID = (String)m_bookmarks.elementAt(m_bookmarkIndex);
			
			messageData.put("treeid", "content");
			messageData.put("pageid", pageID);
			messageData.put("sync", "1");
			
			return sendMessage(7000, messageData);
		}
		
	}
	
	//
	// Handler 10004 - get the bookmarks list or delete bookmarks {delete}
	//
	public class GetSetBookmarksList implements iMessageHandler {

		public Object processMessage(int messageID, Hashtable messageData) {
			String	bookmarksList = "";
			
			String	bookmarksToDel = (String)messageData.get("delete");
			
			if (bookmarksToDel != null) {
				
				// Reset per delete request, so 10003 reports only on the latest deletion.
				m_updateBookmark = false;
				
				Object	bookmarkId = sendMessage(2069, messageData);
				
				//
				// We will have a list and as such we will split it
				//
				StringTokenizer	st = new StringTokenizer(bookmarksToDel, ",");
				// Assumes the requested indexes are in ascending order; e.g. "1,3" removes
				// original 1 then position 2, the original 3.
				int	offset = 0;
				while (st.hasMoreTokens()) {
					String	bookmarkToDel = st.nextToken();
					if (bookmarkToDel != null && bookmarkToDel.compareTo("") != 0) {
						int	delIndex = Integer.parseInt(bookmarkToDel);
			
						if (m_bookmarks.elementAt(delIndex-offset).equals(bookmarkId)) m_updateBookmark = true;
						
						//
						// Every removal shifts the following bookmarks down by one,
						// so the requested indexes are corrected by the number already removed.
						//
						m_bookmarks.removeElementAt(delIndex - offset);
						offset ++;
					}
					// Saves after every token, including empty ones.
					m_session.getCourse().getDataManager().setParameter("bookmarks", m_bookmarks);
				}
				
				try {

					return PanelManager.replyFileToClient(BookMarkController.this, messageData);
					
				} catch (Exception e) {
					
					// The delete status is only reported when the file reply fails.
					String	updateBookmarkStatusStr = m_updateBookmark ? "true" : "false";
					
					if (messageData != null && messageData.get("connection") != null) {
						sendStringToClient(messageData, updateBookmarkStatusStr);
					} else return updateBookmarkStatusStr;
				}
			} else {
				
				Hashtable	args = new Hashtable();
				
				Vector		retBmkVector = new Vector();
				
				for (int i = 0; i < m_bookmarks.size(); i++) {

					// The same args table is reused; each pass overwrites "pageid".
					args.put("full", "true");
					args.put("pageid", m_bookmarks.elementAt(i));
					// Message 2020 turns a page id into the displayed bookmark name.
					String	bookmarkName = (String)sendMessage(2020, args);
				
					retBmkVector.addElement(bookmarkName);
				}

				// A page template (no connection) gets the names as a script array, as the element
				// store's template lists (12008).
				if (messageData.get("connection") == null) {
					String	names = "";
					for (int i = 0; i < retBmkVector.size(); i++) names += (i > 0 ? ",\"" : "\"") + retBmkVector.elementAt(i) + "\"";
					return "new Array(" + names + ");";
				}

				PanelManager.sendStringVectorToClient(messageData, retBmkVector);
			}
			return null;
		}
		
	}
	
	//
	// Handler 10003 - whether the current bookmark was deleted {status}
	//
	public class UpdateBookmark implements iMessageHandler {

		public Object processMessage(int messageID, Hashtable messageData) { 
			// True when the last delete through 10004 removed the current document's bookmark.
			return String.valueOf(m_updateBookmark); 
		}
		
	}
	
	//
	// Handler 10000 - whether the current document has a bookmark {status}
	//
	public class HasBookmark implements iMessageHandler {

		public Object processMessage(int messageID, Hashtable messageData) {
			String	retStatus = null;
		
			if (getBookmarkIndexForCurDocument() >= 0) {
				retStatus = "true";
			} else retStatus = "false";
			
			//
			// If we cannot find the connection as a property meaning this is used from the server only and
			// we let the handler code deal with it
			//
			if (messageData.get("connection") == null) return retStatus;
			
			sendStringToClient(messageData, retStatus);
			
			return null;
		}
		
	}
	
	//
	// Handler 10002 - bookmark icon html for the current document {html}
	//
	public class GetHTMLBookmarks implements iMessageHandler {

		public Object processMessage(int messageID, Hashtable messageData) {

			Object	pageId = sendMessage(2069, messageData);
			
			if (pageId == null || m_bookmarks.indexOf(pageId) == -1) {
				// An empty string means no icon when the current page is not bookmarked.
				return "";
			} else {
				String	bmkImgAddr = iAppDataManager.get().getParameter("kernel", "server_root");
				
				String	ourAddr = "<a href=\"javascript:callBmkList();\"><img src=\"" + 
						bmkImgAddr + 
						"?sid=" + m_session.getUserProfile().getNick() + 
						"&msg=" + Integer.toString(3) + 
						"&file=media/content/main/graphics/owner/bmk.gif\" border=\"0\"></a>"; 	
		
				return ourAddr;
			}
		}
	}
	
	
	//
	// Handle 10001 and 10006 messages - THIS handles messages for adding/removing
	// bookmarks. The response gives the status before the message:
	// bookmarked or not bookmarked
	//
	 public class ToggleBookMark implements iMessageHandler {
		
		public Object processMessage(int messageID, Hashtable messageData) {

			// Locks the list so the check-then-add or remove on the same page cannot interleave.
			synchronized (m_bookmarks) {
				
				// Stays "null" when there is no current page, and nothing is saved then.
				String	retStatus = "null";
				
				Object	pageID = sendMessage(2069, messageData);
				
				//
				// If we have a pageID recorded from our session and from the history manager
				// we are ok.
				//
				if (pageID != null) {
		
					if (m_bookmarks.indexOf(pageID) == -1) {
						
						// The reply reports the state before the change: "false" means it was just
						// added.
						retStatus = "false";
						m_bookmarks.addElement(pageID);
					} else {
						
						retStatus = "true";
						//
						// If we have been signalled for bookmark deletion and we have 
						// indeed detected that the looked for page was placed as bookmark
						// Then we must remove it.
						//
						
						if (messageID == 10006) {
							m_bookmarks.removeElement(pageID);
						}
					}

					//
					// Write the vector to the course data as the bookmarks may have changed.
					//
					m_session.getCourse().getDataManager().setParameter("bookmarks", m_bookmarks);
				}
				
				//
				// If we do not have any other parameter except the client request id then we 
				// will return the result.
				//
				if (messageData != null && messageData.get("connection") != null) {
					sendStringToClient(messageData, retStatus);
				} else return retStatus;
			}
			return null;
		}
	}	
}
