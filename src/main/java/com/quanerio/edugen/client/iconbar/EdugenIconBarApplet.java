/*
 * Hosts an icon bar of push, radio and check buttons inside an applet and turns button clicks into
 * page loads in browser frames. init loads the control strip image and an optional background
 * pattern through a MediaTracker, builds the buttons from applet parameters or from a layout sent
 * by the server, waits for the images, and then calls applyImages to give them to the bar and add
 * it as a child component. Button events come back through iButtonListener. A click first shows
 * the OnUnload page in the bridge frame and then calls btnClick, which is empty here. The two
 * images are static, so every instance loaded by the same class loader shares them.
 */
package com.quanerio.edugen.client.iconbar;

import com.quanerio.edugen.client.EdugenApplet;
import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;

public class EdugenIconBarApplet extends EdugenApplet 
                                 implements iButtonListener, Runnable
{
	//-------------------
	//		Members
	//-------------------

	protected	iIconBar m_iconBar = new IconBar();
	/**
	 * Created once by start; its run method is empty.
	 */
	Thread 		m_initThread;
	MediaTracker m_mediaTracker;

	/**
	 * Static: a later init in any instance replaces these for all instances.
	 */
	static Image m_ctrlImg = null;
	static Image m_pattern = null;


	//---------------------
	//		Operations
	//---------------------

	protected void applyImages()
	{
		// This runs after createControls, because setImageToCtrls reaches only the controls that
		// already exist. An image that failed to load is skipped.
		if (m_pattern != null)
			m_iconBar.setBackgroundImage(m_pattern);
		if (m_ctrlImg != null)
			m_iconBar.setImageToCtrls(m_ctrlImg);	

		// Only a Component can be added. It is sized to cover the whole applet, hiding the loading
		// banner.
		if (m_iconBar instanceof Component)
		{
			add((Component)m_iconBar);
			((Component)m_iconBar).reshape(0,0,size().width,size().height);
		}
	
		m_iconBar.show(true);

		show();
		resize(size());
	}

	protected void btnClick(int in_btnID) {}

	public void  checkControl(int in_ctrlID, boolean in_check)
	{
		m_iconBar.checkControl(in_ctrlID, in_check);
	}

	/**
	 * The parameters must be CtrlsNumber followed by Ctrl0 to Ctrl(n-1) (without CtrlsNumber the
	 * icon bar layout is asked for); any missing or bad entry stops the build with false. A
	 * non-numeric count throws NumberFormatException.
	 */
	public boolean createControls()
	{
		String param = getParameter(new StringBuffer("CtrlsNumber").toString());
		if (param == null)	return createControlsFromLayout();

		// For example, CtrlsNumber 2 reads Ctrl0 and Ctrl1. On a failure, the controls added so
		// far stay in the bar.
		int nCtrls = Integer.parseInt(param);
		for (int i = 0; i < nCtrls; i++)
		{
			param = getParameter(new StringBuffer("Ctrl").append(String.valueOf(i)).toString());
			if (param == null)	return false;
			if (!m_iconBar.addControl(param,this))	return false;
		}
		return true;
	}

	/**
	 * Without CtrlsNumber the buttons come from the course's icon bar layout (message 12002 with
	 * the applet id): per button its class, id, target frame, response and layout, the class, id
	 * and layout making the same description as a Ctrl parameter.
	 */
	protected boolean createControlsFromLayout()
	{
		try
		{
			// If sendMsgToServer returns null, the first readInt fails. Every exception in this
			// block, including a bad id, a failed cast or a missing control, ends in false.
			DataInputStream in = new DataInputStream(sendMsgToServer(12002, "&id=" + getAppletId()));
			for (int n = in.readInt(); n > 0; n--)
			{
				String type = in.readUTF(), id = in.readUTF(), target = in.readUTF(), response = in.readUTF();
				// The layout string is read inside the concatenation, after the other four, which
				// matches the order of fields in the stream.
				if (!m_iconBar.addControl(type + "," + id + "," + in.readUTF(), this))	return false;
				MButton btn = (MButton)((IconBar)m_iconBar).findCtrlByID(Integer.parseInt(id));
				btn.setTarget(target);
				// An empty response is stored as null, so onBtnClick falls back to "&msg=<id>".
				btn.setResponse("".equals(response) ? null : response);
			}
			in.close();
			return true;
		}
		catch (Exception e)
		{
			System.out.println("EdugenIconBarApplet.createControlsFromLayout() " + e);
			return false;
		}
	}

	public void destroy()
	{
		// The bar is cleared and dropped, and init builds a new one when it finds none.
		if (m_iconBar != null)
			{m_iconBar.clearMemory(); m_iconBar = null;}
		if (m_initThread != null)
			{m_initThread.stop(); m_initThread = null;}
	}

	public void enableControl(int in_ctrlID, boolean in_flag)
	{
		m_iconBar.enableControl(in_ctrlID, in_flag);
	}

	public void init()
	{
		super.init();
		
		// With a null layout, the bar's bounds are set by hand in applyImages.
		setBackground(Color.black);
		setLayout(null);
		// Paints the loading banner at once, before the images load.
		Graphics m_gr = getGraphics();
		if (m_gr != null) paint(m_gr);
	
		if (m_iconBar == null)
			m_iconBar = new IconBar();

		// Without ImageName, init stops before any controls are built or the bar is added, so only
		// the banner stays visible.
		String param = getParameter("ImageName");
		if (param == null)
		{
			System.out.println("EdugenIconBarApplet: " +
									"ImageName parameter is missed!");
			return;
		}
		// Tracker ids 0 and 1 keep the strip and the pattern apart for isErrorID.
		m_ctrlImg = loadImage(param,0);

		// Check for background image.
		param = getParameter("Pattern");
		if (param != null) m_pattern = loadImage(param,1);

		// Create controls for m_iconBar.
		if (!createControls())
		{
			// A failed build also stops init before applyImages, so the bar is never shown.
			System.out.println("EdugenIconBarApplet: " +
									"cann't createControls");
			return;
		}
		// Set background color for icon bar.
		String backColorStr = getParameter("BackColor");
		if (backColorStr != null)
		{
			Color backColor = zUtil.parseHTMLColor(backColorStr);
			m_iconBar.setBackColor(backColor);
		}
	
		show();	

		// waitForAll blocks until every tracked image has loaded or failed. The tracker is then
		// dropped, so the next loadImage makes a fresh one; after an interrupt it is kept.
		if (m_mediaTracker != null)
			try
			{
				m_mediaTracker.waitForAll();
				m_mediaTracker = null;
			}
			catch(InterruptedException ex)
			{
				System.out.println(ex);
			}

		try
			{Thread.sleep(20);}
		catch(InterruptedException e)
			{}

		applyImages();
	}

	protected void isButtonEnable(int in_btnId, int in_msg)
	{
		try
		{
			// Builds the same text as m_requestHeader directly from the parameters. The reply "1"
			// enables the button, any other number disables it, and a non-numeric reply leaves it
			// unchanged and only prints the error.
			String requestStr = 	new StringBuffer(String.valueOf(getParameter("ServerRoot"))).append("?sid=")
 								.append(getParameter("sid")).append("&msg=")
								.append(Integer.toString(in_msg)).toString();
 
			URL requestURL = new URL(getDocumentBase(), requestStr);
			InputStream	input = requestURL.openStream();
			DataInputStream	dataStream = new DataInputStream(input);
			String enableStr = dataStream.readUTF();
			input.close();
					
			int flag = Integer.parseInt(enableStr);
			if (flag == 1)
			{
				enableControl(in_btnId,true);
			}
			else
			{
				enableControl(in_btnId,false);
			}
		}
		catch (Exception ex)
		{
			System.out.println(new StringBuffer("EdugenIconBarApplet.isButtonEnable():").append(ex).toString());
		}
	}

	public boolean isControlCheck(int in_ctrlID)
	{
		return m_iconBar.isControlCheck(in_ctrlID);
	}

	/**
	 * getImage loads asynchronously, so isErrorID sees only the errors already recorded. The wait
	 * for full loading happens in init. The method returns null for a bad URL or an error seen at
	 * once.
	 */
	protected Image loadImage(String in_imgName, int in_id)
	{
		Image ret = null;
		Image img = null;

		if (m_mediaTracker == null)
			m_mediaTracker = new MediaTracker(this);

		try
		{
			URL url = new URL(getDocumentBase(),in_imgName);
			img = getImage(url);
		
			if (img != null)
			{
				m_mediaTracker.addImage(img, in_id);
				if (!m_mediaTracker.isErrorID(in_id))
					ret = img;
			}
		}
		catch(Exception ex)
		{
			System.out.println(ex);
			ret = null;
		}
		return ret;
	}

	//---------------------------------------------------
	//		Operations defined from iButtonListener
	//---------------------------------------------------

	public void onBtnCheck(int in_btnID, boolean in_checkFlag) {}

	/**
	 * For checks, the target and response are dropped.
	 */
	public void onBtnCheck(int in_btnID, boolean in_checkFlag, String in_target, String in_response)
	{
		onBtnCheck(in_btnID, in_checkFlag);
	}

	public void onBtnClick(int in_btnID)
	{
		// The OnUnload page is requested before btnClick runs.
		unload();
		btnClick(in_btnID);
	}

	/**
	 * With a target frame the response (or "&msg=<id>") is loaded there, then the click goes on
	 * as above.
	 */
	public void onBtnClick(int in_btnID, String in_target, String in_response)
	{
		if (in_target != null)
			loadDocument(in_response != null ? in_response : "&msg=" + in_btnID, in_target);
		onBtnClick(in_btnID);
	}

	/**
	 * -1 means there was no previously checked button. The previous one is unchecked and redrawn
	 * in the bar before the new one is reported.
	 */
	public void onRadioCheck(int in_checkBtnID, int in_uncheckBtnID)
	{
		if (in_uncheckBtnID != -1)
			m_iconBar.checkControl(in_uncheckBtnID,false);
		onBtnCheck(in_checkBtnID,true);
	}

	public void paint(Graphics in_graphics)
	{
		// Draws a 2-pixel red strip, a gray line under it and the loading text; the bar covers
		// this once applyImages adds it.
		in_graphics.setColor(new Color(207,7,0));
		in_graphics.fillRect(0,0,size().width,2);
		in_graphics.setColor(new Color(159,159,159));
		in_graphics.drawLine(0,2,size().width,2);
		in_graphics.setColor(Color.white);
		in_graphics.drawString("Icon bar is loading ...",0,18);
	}

	/**
	 * The thread started by start ends at once.
	 */
	public void run() {}

	public void setCtrlImgInfo(int in_ctrlID, int in_left, int in_top, int in_width, int in_height)
	{
		m_iconBar.setCtrlImgInfo(in_ctrlID,in_left,in_top,in_width,in_height);
	}

	/**
	 * start creates the thread only while none exists, so a restart does not start a second one.
	 */
	public void start()
	{
		if (m_initThread == null)
		{
			m_initThread = new Thread(this);
			m_initThread.start();
		}
	}

	/**
	 * The OnUnload value is resolved against the document base without the request header, unlike
	 * loadDocument. With no bridge frame, only a warning is printed.
	 */
	protected void unload()
	{
		String finishDoc = getParameter("OnUnload");
		if (finishDoc != null)
		{
			if (m_bridgeFrame != null)
				try
				{
					URL reguestURL = new URL(getDocumentBase(), finishDoc);
					getAppletContext().showDocument(reguestURL,m_bridgeFrame);
				}
				catch (Exception ex)
				{
					System.out.println(new StringBuffer("Exception in EdugenIconBarApplet.unload()").append(ex).toString());
				}
			else System.out.println("WARNING! Bridge frame is null");
		} 
	}

	/**
	 * update calls paint directly, skipping the default clear to the background color.
	 */
	public void update(Graphics in_graphics)
	{
		paint(in_graphics);
	}
}
