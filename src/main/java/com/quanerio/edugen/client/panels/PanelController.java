/*
 * Builds frames and panels through a PanelFactory and keeps both kinds in one id-keyed table. It
 * also acts as the data manager, sending request strings through the owning applet. Because frames
 * and panels share m_frames, getFrame, getPanel, isFrameOpened and closeFrame all look up the same
 * keys. Frame geometry is saved as message 11007 on a thread started by postSaveFrameRect, and run
 * performs the send. clearMemory disposes the stored frames, clears the table and stops any save
 * still pending.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.EdugenApplet;
import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iPanelController;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.util.ImageUtil;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

public class PanelController implements iPanelController, Runnable, MessagesID, iDataManager {
	//--->>> Members
	//--->>> -------
	protected EdugenApplet m_owner = null;

	/**
	 * Thread started by postSaveFrameRect. run works only when it executes on this thread, and it
	 * clears this field when done.
	 */
	protected Thread m_senderThread = null;

	protected PanelFactory m_panelFactory = null;

	/**
	 * Holds the position to save and also serves as the monitor for postSaveFrameRect and run.
	 * postSaveFrameRect replaces it with the caller's Point.
	 */
	protected Point m_framePos = new Point(100, 100); 
	
	protected Dimension m_frameSize = new Dimension(300, 300);
	
	/**
	 * Id of the frame whose geometry waits to be sent, or null when nothing is pending.
	 */
	protected String m_postFrameID = null;
	
	/**
	 * Maps each id to a Frame or a Panel.
	 */
	protected Hashtable m_frames = new Hashtable();

	//--->>> Constructors
	//--->>> ------------
	public PanelController() {
		super();
	}

	public PanelController(EdugenApplet p_owner) {
		super();
		
		m_owner = p_owner;
	}

	//--->>> Methods Public
	//--->>> --------------
	public void setOwner(EdugenApplet p_applet) {
		m_owner = p_applet;
	}

	public EdugenApplet getOwner() {
		return m_owner;
	}
	
	public void clearMemory() {
		Object o = null;
		
		for (Enumeration en = m_frames.elements(); en.hasMoreElements(); ) {
			o = en.nextElement();
			
			// Frames are disposed and CustomPanels free their own resources. Other panels are only
			// dropped from the table.
			if (o instanceof Frame) {
				((Frame )o).dispose();
			} else {
				if (o instanceof CustomPanel) {
					((CustomPanel )o).clearMemory();
				}
			}
		}
		
		m_frames.clear();
		
		if (m_senderThread != null) {
			m_senderThread.stop();
			m_senderThread = null;
		}
	}
	
	public Panel createPanel(String p_panelID, Object p_artifact) {
		if (m_panelFactory == null) {
			// The factory is created on first use with this controller as its data manager, so its
			// requests go through the owner applet.
			m_panelFactory = new PanelFactory(this);
		}
		
		Panel retVal = null;

		try {
			// If the factory returns null, retVal.setLayout throws NullPointerException, which is
			// caught below, and null is returned.
			retVal = m_panelFactory.createPanel(p_panelID, p_artifact);
			
			retVal.setLayout(null);
			retVal.show(); retVal.hide();

			Object o = m_frames.get(p_panelID);

			// If a CustomFrame is registered under this id, the panel replaces the frame's
			// contents. Otherwise the panel is sized to the owner applet and added to it.
			if (o instanceof CustomFrame) {
				((CustomFrame )o).removeAll();
				((CustomFrame )o).add(retVal);
			} else {
				Dimension d = m_owner.size();
				
				retVal.reshape(0, 0, d.width, d.height);
				
				m_owner.add(retVal);
			}
			
			// initControls runs only after the panel has been placed, and it receives this
			// controller.
			if (retVal instanceof CustomPanel) {
				((CustomPanel )retVal).initControls(this);
			}
			
			// The panel is stored under this id unless a CustomFrame already holds the id.
			if (!(o instanceof CustomFrame)) {
				m_frames.put(p_panelID, retVal);
			}
		} catch (Exception e) {
			System.out.println("PanelController.createPanel() "+e);

			System.out.println("Panel id = "+p_panelID);
			
			e.printStackTrace(System.out);
		}
		
		return retVal;
	}
	
	public Frame createFrame(String p_frameID, Object p_artifact) {
		// Any frame already under this id is disposed first. If a Panel is stored there instead,
		// the cast in closeFrame throws ClassCastException out of this method.
		closeFrame(p_frameID);
		
		if (m_panelFactory == null) {
			m_panelFactory = new PanelFactory(this);
		}
		
		CustomFrame retVal = null;

		try {
			// A null from the factory makes Hashtable.put throw NullPointerException. That is
			// caught below, and null is returned.
			retVal = (CustomFrame )m_panelFactory.createFrame(p_frameID, p_artifact);
			
			// The frame is stored before retVal.createPanel runs, so lookups by this id during
			// that call already find it.
			m_frames.put(p_frameID, retVal);
			
			retVal.createPanel();

			retVal.toFront();
			retVal.show();
		} catch (Exception e) {
			System.out.println("PanelController.createFrame() "+e);

			System.out.println("Frame id = "+p_frameID);
			
			e.printStackTrace(System.out);
		}
		
		return retVal;
	}

	public Frame getFrame(String p_frameID) {
		Object o = m_frames.get(p_frameID);
		
		if (o instanceof Frame) {
			return (Frame )o;
		}
		
		return null;
	}

	public Panel getPanel(String p_panelID) {
		Object o = m_frames.get(p_panelID);
		
		if (o instanceof Panel) {
			return (Panel )o;
		}
		
		return null;
	}
	
	/**
	 * Returns true for panels too, since they share the same table.
	 */
	public boolean isFrameOpened(String p_frameID) {
		return m_frames.get(p_frameID) != null;
	}

	public void removeFrame(String p_frameID) {
		m_frames.remove(p_frameID);
	}

	public void closeFrame(String p_frameID) {
		Frame f = null;

		// The entry is removed before the cast, so a Panel under this id is dropped from the table
		// even though the cast then throws.
		if ((f = (Frame )m_frames.remove(p_frameID)) != null) {
			f.dispose();
		}
	}

	/**
	 * Frames and CustomPanels reinit themselves. Ids that are missing, or that hold other objects,
	 * are ignored.
	 */
	public void reinitFrame(String p_frameID) {
		Object o = m_frames.get(p_frameID);

		if (o != null) {
			if (o instanceof CustomFrame) {
				((CustomFrame )o).reinit();
			} else {
				if (o instanceof CustomPanel) {
					((CustomPanel )o).reinit();
				}
			}
		}
	}
	
	/**
	 * Sends a query such as "&frame=main&left=10&top=20&width=300&height=200" as message 11007 and
	 * closes the reply without reading it.
	 */
	void saveFrameRect(String p_frameName, Point p_framePos, Dimension p_frameSize) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("&frame=");
			sb.append(p_frameName);
			sb.append("&left=");
			sb.append(p_framePos.x);
			sb.append("&top=");
			sb.append(p_framePos.y);
			sb.append("&width=");
			sb.append(p_frameSize.width);
			sb.append("&height=");
			sb.append(p_frameSize.height);
			
			m_owner.sendMsgToServer(
					11007
				,	sb.toString())
				.close();
		} catch (Exception e) {
			System.out.println("PanelController.saveFrameRect(): "+e);
		}
	}

	/**
	 * Sends message 11007 with only the frame name and reads four UTF strings as x, y, width and
	 * height into the caller's objects. If a read fails partway, the fields already set keep their
	 * new values.
	 */
	synchronized void restoreFrameRect(String p_frameName, Point p_framePos, Dimension p_frameSize) {
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("&frame=");
			sb.append(p_frameName);

			InputStream is = m_owner.sendMsgToServer(
					11007
				,	sb.toString());
			DataInputStream dis = new DataInputStream(is);
			p_framePos.x = Integer.parseInt(dis.readUTF());
			p_framePos.y = Integer.parseInt(dis.readUTF());
			p_frameSize.width = Integer.parseInt(dis.readUTF());
			p_frameSize.height = Integer.parseInt(dis.readUTF());
			
			is.close();
		} catch (Exception e) {
			System.out.println("PanelController.restoreFrameRect(): "+e);
		}
	}

	/**
	 * Each call stores the values and starts a new sender thread. run does the actual save under
	 * the same lock.
	 */
	public void postSaveFrameRect(String p_frameName, Point p_framePos, Dimension p_frameSize) {
		synchronized (m_framePos) {
			try {
				m_postFrameID = p_frameName;
				m_framePos = p_framePos;
				m_frameSize = p_frameSize;
				
				m_senderThread = new Thread(this);
				m_senderThread.start();
			} catch (Exception e) {
				System.out.println("PanelController.postSaveFrameRect(): "+e);
			}
		}
	}
	
	public void run() {
		// Only the sender thread performs the save; a call from any other thread returns at once.
		if (m_senderThread == Thread.currentThread()) {
			synchronized (m_framePos) {
				if (m_postFrameID != null) {
					saveFrameRect(m_postFrameID, m_framePos, m_frameSize);
										
					m_postFrameID = null;
					m_senderThread = null;
				}
			}
		}
	}
	
	/**
	 * Percent-encodes each byte of the string in the platform default charset with lower-case hex.
	 * For example, "a b:" becomes "a%20b%3a".
	 */
	protected String convertStringToURL(String p_str) {		
		byte[] bytes = p_str.getBytes();
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < bytes.length; i++) {
			// Bytes 0 to 15 get "%0" plus their hex value; negative bytes (above 127 as unsigned)
			// get "%" plus their unsigned hex value.
			if (bytes[i] >= 0 && bytes[i] <= 15) {
				sb.append("%0");
				sb.append(Integer.toHexString(bytes[i]));
			} else if (bytes[i] < 0) {
				sb.append("%");
				sb.append(Integer.toHexString(bytes[i] & 0xFF));
			} else if (bytes[i] > 15 && bytes[i] <= 38) {
				sb.append("%");
				sb.append(Integer.toHexString(bytes[i]));
			} else if (bytes[i] == 58 || bytes[i] == 37) {
				sb.append("%");
				sb.append(Integer.toHexString(bytes[i]));				
			} else {
				// Appends the byte itself, which is a plain ASCII character here.
				sb.append((char )bytes[i]);				
			}
		}
		
		return sb.toString();
	}
	
	/**
	 * Joins the ids with commas, so {4, 7, 9} gives "4,7,9". An empty array makes items[0] throw
	 * ArrayIndexOutOfBoundsException before the try.
	 */
	public void deleteListItemsOnServer(int[] items, int p_msgID, boolean p_reload) {		
		int i = 0;
		String strItems = "";
		
		for (i = 0; i < items.length - 1; i++) {
			strItems = strItems + items[i] + ",";
		}
		
		strItems = strItems + items[i];
		
		try {
			InputStream is = m_owner
				.sendMsgToServer(
						"&msg="
					+	p_msgID
					+	"&delete="
					+	strItems);
			
			// With p_reload set, the reply is read as one UTF string, and only "true" reloads the
			// content frame.
			if (p_reload) {
				DataInputStream dis = new DataInputStream(is);
				String str = dis.readUTF();
				is.close();
				
				if (str.compareTo("true") == 0) {
					m_owner.reloadContentFrame();
				}
			} else {
				is.close();
			}
		} catch (Exception e) {
			System.out.println("PanelController.deleteListItemsOnServer(): "+e);
		}
	}
	
	public void doResponse(String p_targetName, String p_fileName) {
		doResponse(p_targetName, p_fileName, null);
	}

	public void doResponse(String p_targetName, String p_fileName, String p_request) {
		if (p_request != null) {
			try {
				m_owner.sendMsgToServer(p_request).close();
			} catch (Exception e) {
				System.out.println("PanelController.doResponse(): "+e);
			}
		}

		// The literal string "null" counts as no file.
		if (p_targetName != null && p_fileName != null && !"null".equals(p_fileName)) {
			// A bare file name becomes a message-3 request, so "a.html" becomes
			// "&msg=3&file=a.html". A value already holding "&msg=" passes unchanged.
			if (p_fileName.indexOf("&msg=") < 0) {
				p_fileName = 
					(new StringBuffer())
					.append("&msg=3&file=")
					.append(p_fileName)
					.toString();
			}
			
			if ("_content".equals(p_targetName)) {
				m_owner.loadDocumentInContentFrame(p_fileName);
			} else {
				m_owner.loadDocument(p_fileName, p_targetName);
			}
		}
	}

	/**
	 * Returns null when the send throws. Otherwise the caller receives the open stream and must
	 * close it.
	 */
	public DataInputStream getData(String p_userReq) {
		DataInputStream retVal = null;
		InputStream is = null;
		
		try {			
			is = m_owner.sendMsgToServer(p_userReq);
			retVal = new DataInputStream(is);
		} catch (Exception e) {
			System.out.println("PanelController.getData(): "+e);
		}
		
		return retVal;
	}
	
	/**
	 * The image path is the owner's request header followed by the file name, resolved against the
	 * applet's document base.
	 */
	public Image getImage(String p_fileName) {
		return ImageUtil.loadImage(
				m_owner
			,	((Applet )m_owner).getDocumentBase()
			,	(new StringBuffer())
				.append(m_owner.getRequestHeader())
				.append(p_fileName)
				.toString());
	}
}
