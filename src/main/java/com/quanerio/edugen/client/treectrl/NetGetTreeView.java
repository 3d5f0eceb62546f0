package com.quanerio.edugen.client.treectrl;

import com.quanerio.edugen.client.EdugenApplet;
import com.quanerio.edugen.client.iFriendApplet;
import com.quanerio.edugen.client.iconbar.iIconBarApplet;
import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Event;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.StringTokenizer;

import netscape.javascript.JSObject;

public class NetGetTreeView extends EdugenApplet
					 implements iTreeCtrlListener, iTreeCtrlApplet, iFriendApplet
					 {


	/** the tree control shown by this applet
	*/
	protected iTreeCtrl		m_treeCtrl = null;
	protected TreeCtrlLoaderClient m_msgParser = null;
	protected Image		m_titleImage = null;
	protected Image		m_titlePattern = null;

	/** top offset for the tree object, equal to the title image height
	*/
	protected int		m_vertOffset = 0;
	/** thread which fetch opened folders information from the server while client is working
	*/
	protected volatile Thread	m_workThread = null;
	/** init thread for applet
	*/
	protected volatile Thread	m_initThread = null;
	protected String	m_treeID = null;
	protected String	m_course = null;
	/** flag defines if a thread keeps asking the server for updates
	*/
	protected boolean	m_askServer = false;
	protected boolean	m_sendToServer = false;
	/** temp image tracker for the icons, pattern and title images
	*/
	MediaTracker		m_mediaTracker = null;
	/** tree look to keep temp. values before creating the ItemAssistant
	*/
	TreeLook			m_treeLook = new TreeLook();
	/** index of skin to be used and <code>-1</code> means no skin
	*/
	int				m_skin = -1;
	/** Image with the items images
	*/
	Image				m_iconsImage = null;
	/** Image with the items pattern
	*/
	Image				m_itemsPattern = null;
	/** Current selected item is a first item
	*/
	boolean				m_first = false;
	/** Current selected item is a last item
	*/
	boolean				m_last = false;
	/** Current selected item is a middle item
	*/
	boolean				m_middle = false;
	/** color of text in TreeView
	*/
	Color				m_textColor = null;


	protected JSObject m_feedBackFrame = null;
	protected String m_feedBackMethod = null;
	protected String m_jsOnLastItem=null;
	protected String m_jsOnFirstItem=null;
	protected Object m_feedBackParams[]=null;
	protected Object m_nullParams[]=null;


	/**
	 * Stops the applet threads and reports the first visible item to the server
	 */
	public void stop(){
		if (m_workThread != null) {
			m_workThread.stop();
			m_workThread = null;
		}
		if (m_initThread != null) {
			m_initThread.stop();
			m_initThread = null;
		}
		if (m_treeCtrl != null) {
			try{
				InputStream in = null;
				// Reports the first visible item so the server can restore the scroll position.
				if (m_treeCtrl.getFirstVisibleItem()!=null) {
					String path = m_treeCtrl.makeItemPath(m_treeCtrl.getFirstVisibleItem());
					in = sendMsgToServer(2022, "&path=" + path);
					if(in!=null) in.close();
				}
			}	catch (Exception e) {
				System.out.println("Exception in NetGetTreeView.stop(): " + e );
				e.printStackTrace();
			}
		}
		super.stop();
	}

	/**
	 * Update whole applet, or only part of it
	 *
	 * @param g
	 */
	public void update (Graphics g) {
		paint(g);
	}

	/**
	 * Run time method for ask server.
	 */
	public void updateState() {
		if(m_treeCtrl==null || m_msgParser == null) return;
		try{
			if (!m_msgParser.isBusy() && !m_treeCtrl.isBusy()) {
				InputStream in = sendMsgToServer( 2011, "&course=" + m_course);
				if (in != null) {
					m_msgParser.processServerAnswer(m_treeCtrl,  in);
					in.close();
				}
			}
		}	catch (Exception e) {
			System.out.println("Exception in NetGetTreeView.updateState() method: " + e );
		}
	}

	/**
	 * The parameter may hold one colour per skin, separated by spaces. The token at index m_skin
	 * is used, or the last one if there are fewer. With "red green blue", Skin=2 picks "green" and
	 * Skin=5 picks "blue". With no skin the whole string is parsed.
	 */
	protected Color translateSkinColor(String str) {
		if (m_skin != -1){
			StringTokenizer st = new StringTokenizer(str);
			for (int i=0; i<=m_skin && st.hasMoreTokens(); i++)
				str = st.nextToken();
		}
		return zUtil.parseHTMLColor(str);
	}


	public String getSelectedItemPath(){
		if (m_treeCtrl != null)
			return m_treeCtrl.getSelectedItemPath();
		return null;
	}

	/** Initialize feedbacks such as JavaScript on FirstItem, onLastItem, call a function
	 * or update urls in some frame.
	 */
	protected void setupFeedBacks(){


		String feedBackFrame = getParameter("FeedBackFrame");
		if (feedBackFrame == null) return;

		m_feedBackMethod = getParameter("FeedBackMethod");
		m_jsOnLastItem = getParameter("OnLastItem");
		m_jsOnFirstItem= getParameter("OnFirstItem");

		// no action
		if (m_feedBackMethod == null && m_jsOnLastItem == null && m_jsOnFirstItem == null) return;

		m_nullParams = new Object[0];
		m_feedBackParams = new Object[2];

		try {
			m_feedBackFrame = JSObject.getWindow(this);

			if (feedBackFrame.length() <= 0)
				return;

			// FeedBackFrame is a dot-separated path walked member by member from the browser
			// window. A single name with no dot leaves m_feedBackFrame as the window itself.
			StringTokenizer st = new StringTokenizer(feedBackFrame, ".");
			if (st.countTokens() <= 1) return;

			while (st.hasMoreTokens())
			{
				String token = st.nextToken();
				m_feedBackFrame = (JSObject)m_feedBackFrame.getMember(token);
			}
		}
		catch (NumberFormatException e){
			System.out.println("Bad frame path: "+feedBackFrame+": "+ e);
		}
		catch (Exception e) {
			System.out.println("Exception in SetupFeedBacks method: " + e );
			System.out.println("m_feedBackFrame = "+ m_feedBackFrame+" m_feedBackMethod = " + m_feedBackMethod );
		}
	}

	public void getFolderStructure(String path) {
		try
		{
			InputStream in = sendMsgToServer( 2056,
													 "&path=" + path + "&treeid=" + m_treeID);
			if(in!=null)
			{
				m_msgParser.updateFolderStruct(m_treeCtrl, new DataInputStream(in), false);
				in.close();
				in = null;
			}
		}catch(Exception e)
		{ System.out.println("Exception in NetGetTreeView.getFolderStructure()" + e); }
	}

	/** Initialize TreeLook class fields, which identify how TreeControl will look
	 *  like, and set ItemAssistant with this TreeLook
	 */

	protected boolean initLookAndFill() {

		InputStream in = null;
		try	{
			String str = getParameter("Skin");
			if(str != null)
				m_skin = Integer.parseInt(str)-1;

			str = getParameter("BackColor");
			if (str  == null)
				setBackground(Color.white);
			else
				setBackground(translateSkinColor(str));

			m_treeLook.m_iconDim = new Dimension(8,8);
			str = getParameter("FontSize");
			int fontSize = 12;
			if (str  != null)
				fontSize = Integer.parseInt(str);
			str = getParameter("FontName");
			if (str  == null)
				str = "Helvetica";

			m_treeLook.m_font = new Font(str, Font.PLAIN, fontSize);
			m_treeLook.m_fontMetrics = getFontMetrics(m_treeLook.m_font);
			// Two pixels are added to the font height as row spacing; applyImages may raise this
			// for taller icons.
			m_treeLook.m_itemHeight = m_treeLook.m_fontMetrics.getHeight()+2;


			str = getParameter("TextColor");
			if (str != null){
				m_treeLook.m_normalTextColor = translateSkinColor(str);
				m_textColor = m_treeLook.m_normalTextColor;
			} else m_textColor = Color.black;

			str = getParameter("VTextColor");
			if (str != null)
				m_treeLook.m_visitedTextColor = translateSkinColor(str);

			str = getParameter("SelectTextColor");
			if (str != null)
				m_treeLook.m_selectTextColor = translateSkinColor(str);

			str = getParameter("SelectTextBackColor");
			if (str != null)
				m_treeLook.m_selectBackColor = translateSkinColor(str);

			str = getParameter("HighlightTextColor");
			if (str  != null)
				m_treeLook.m_highLightedColor = translateSkinColor(str);

			str = getParameter("TooltipTextColor");
			if (str  != null)
				m_treeLook.m_tootipTextColor = translateSkinColor(str);

			str = getParameter("TooltipBackColor");
			if (str  != null)
				m_treeLook.m_tootipBackColor = translateSkinColor(str);

			str = getParameter("BranchStep");
			if(str!=null)
				m_treeLook.m_branchStep = Integer.parseInt(str);

			str = getParameter("UseColorTable");
			if(str!=null && "yes".equals(str)){
				// A table already held by TreeItemAssistant is reused, and the server is asked
				// only when none exists.
				m_treeLook.m_colorTable = TreeItemAssistant.getColorTable();

				if(m_treeLook.m_colorTable == null){
					try{
						in = sendMsgToServer(2060);
						if (in != null) {
							DataInputStream stream = new DataInputStream(in);
							int len = stream.readInt();
							if(len >0){
								m_treeLook.m_colorTable = new Color[len];
								for(int i=0 ; i<len ; i++)
									m_treeLook.m_colorTable[i] = new Color(stream.readInt());
							}
						}
					}
					catch(Exception ex){
						System.out.println("NetGetTreeView.initLookAndFill(): - get color table "+ex);
						ex.printStackTrace(System.out);
					}
					finally{
						if(in!=null)
							try{in.close();}catch(IOException eio){}
					}
				}
			}

			TreeItemAssistant	ia = new TreeItemAssistant();
			ia.setTreeLook(m_treeLook);

			str = getParameter("BoldTopFolders");
			if (str != null && str.equals("true"))
				ia.setBoldTopFolders(true);

			m_treeCtrl.setItemAssistant(ia);
			m_treeCtrl.setBkColor(getBackground());

			str = getParameter("ShowTooltip");
			if (str != null &&str.equalsIgnoreCase("true"))
				m_treeCtrl.showTooltip(true);
			return true;
		} catch(Exception e) {
			System.out.println("NetGetTreeView.initLookAndFill(): " + e);
			e.printStackTrace(System.out);
			return false;
		}
	}


	protected void initImages() {

		String str;
		// inited Image name
		str = getParameter("ImageName");
		if (str != null)	{
			m_iconsImage = loadImage(str, 0);
		}
		// inited title image name
		str = getParameter("BackImageName");
		if (str != null)	{
			m_titleImage = loadImage(str, 1);
		}
		// inited title pattern image name
		str = getParameter("TitlePattern");
		if (str != null)	{
			m_titlePattern = loadImage(str, 2);
		}
		// inited items pattern image name
		str = getParameter("PatternName");
		if (str != null)	{
			m_itemsPattern = loadImage(str, 3);
		}
	}

	protected void applyImages() {
		if (m_iconsImage != null) {
			int num = 1;
			String str = getParameter("NumberOfIcons");
			if (str  != null) num = Integer.parseInt(str);
			m_treeLook.m_image = m_iconsImage;
			// The icon strip is split evenly into NumberOfIcons cells. A 160x16 strip with 10
			// icons gives 16x16 icons.
			m_treeLook.m_iconDim = new Dimension(m_iconsImage.getWidth(this)/num,
		    	                  m_iconsImage.getHeight(this));
			// Item height is the taller of icon and font, plus 2 pixels of spacing.
			if (m_treeLook.m_image.getHeight(this) >= m_treeLook.m_fontMetrics.getHeight())
				m_treeLook.m_itemHeight = m_treeLook.m_image.getHeight(this)+2;
			else
				m_treeLook.m_itemHeight = m_treeLook.m_fontMetrics.getHeight()+2;
		}
		if (m_itemsPattern != null) {
			m_treeCtrl.setPattern(m_itemsPattern);
			m_itemsPattern = null;
		}
		// The tree is placed below the title image; reshape and resize use this offset.
		if (m_titleImage != null)
			m_vertOffset = m_titleImage.getHeight(this);
		// update Tree Controls
		try {
			iTreeItemAssistant ia = m_treeCtrl.getItemAssistant();
			ia.setTreeLook(m_treeLook);
			m_treeCtrl.setItemAssistant(ia);
		} catch(Exception e) {
			System.out.println("NetGetTreeView.applyImages(): " + e);
		}
		// Re-applies the bounds so the tree picks up the new m_vertOffset.
		reshape(0, 0, size().width, size().height);
	}


	/**
	 * Tells the server the new open state, then fetches children only when the folder has none
	 * loaded yet. Always returns true, so any folder may open.
	 */
	public boolean onFolderOpen(final String path, final boolean opened) {
		try	{
			InputStream in =sendMsgToServer( 2014,
												"&path=" + path + "&treeid=" + m_treeID +
												"&state=" +String.valueOf(opened));
			in.close();

			TreeFolder nf = (TreeFolder)m_treeCtrl.findItemByPath(path, m_treeCtrl.getRoot());
			if (nf!= null && nf.isEmpty())
					getFolderStructure(path);
		}catch(Exception e) { System.out.println("Exception in NetGetTreeView.onFolderOpen()" + e); }

		return true;		//Open any folder
	}

	/**
	 * The flags m_first, m_middle and m_last are kept mutually exclusive. The bridge page loads
	 * only on entering the state, while the JavaScript hook runs on every call.
	 */
	public void onLastItem(){
		if (! m_last)
		{
			m_last = true;
			m_first = false;
			m_middle = false;

			String jumpTo = getParameter("OnFirstItem");
			if ( jumpTo!=null)
					loadDocumentInBridgeFrame( jumpTo );
		}
		if ( m_feedBackFrame != null &&
			(m_jsOnLastItem != null )&& m_jsOnLastItem.length() > 0){
        	try	{
            	m_feedBackFrame.call(m_jsOnLastItem, m_nullParams);
		} catch(Exception ex) {
        	System.out.println("Exception while call JScript " + ex);
		}
		}

	}

	public void onMiddleItem(){
		if (! m_middle)
		{
			m_middle = true;
			m_first = false;
			m_last = false;
			String jumpTo = getParameter("OnFirstItem");
			if ( jumpTo!=null)
					loadDocumentInBridgeFrame(jumpTo );
		}
	}


	/** Request server for docid of the current document, OR request for docid of
	another document, such as when we open TreeCtrl using url arguments. If server
	does not return positive docId, we need to select first item in a contents
	panel.
	*/

	public void updateSelectedItem() {
		InputStream in = null;
		try {
			in = sendMsgToServer(2048, "&treeid="+ m_treeID + "&course=" + m_course);
			DataInputStream  dis = new DataInputStream(in);
			String str = dis.readUTF();
			in.close();
			// An empty answer or a path that cannot be found even after loading its ancestors
			// sends the bridge frame to the OnFirstItem page instead of selecting anything.
			if( str.equals("") || findItemByPath(str, m_treeCtrl.getRoot())==null) {

					String jumpTo = getParameter("OnFirstItem");
					if ( jumpTo!=null)
						loadDocumentInBridgeFrame( jumpTo );
				return;
			}

			m_msgParser.selectItem(m_treeCtrl, str);
		} catch(EOFException eofEx) {
			//no item selected server - return empty string instead
		} catch(Exception e)
		{ System.out.println("NetGetTreeView.updateSelectedItem(): " + e);
			e.printStackTrace(System.out);
		}

	}

	/** Implementation of virtual method for processing key events.
	 * @param e Key event.
	 * @param key Index of the pressed key.
	 * @return True if key is processed, false otherwise
	 */
	public boolean keyDown(Event e, int key) {
		if (m_treeCtrl != null) {
			// Enter on a folder with no loaded children fetches its contents before the tree
			// handles the key.
			if(key == Event.ENTER) {
				final TreeItem item = m_treeCtrl.getFocusedItem();
				if(item instanceof TreeFolder && ((TreeFolder)item).isEmpty())
					getFolderStructure(m_treeCtrl.makeItemPath(item));
			}
			m_treeCtrl.onKeyDown(key);
			return true;
		 }else
		    return super.keyDown(e,key);
	}

	public void reshape(int x, int y, int width, int height) {
		if(m_treeCtrl!=null)
			m_treeCtrl.setRect(0 , m_vertOffset, width , height- m_vertOffset);
		super.reshape(x, y, width, height);
	}

	protected void initApplet(){

		setLayout(null);
		InputStream in = null;

		String treeCfgFile = "";
		try	{
			// FullLoading adds static=1 to the tree request.
			String param=getParameter("FullLoading");
			if(param!=null && "true".equals(param))
				in = sendMsgToServer( 2007,
											"&treeid=" + m_treeID+"&course=" + m_course+"&static=1");
			else
				in = sendMsgToServer( 2007,
											"&treeid=" + m_treeID+"&course=" + m_course);

			TreeCtrlLoaderClient msgParser = new TreeCtrlLoaderClient(in);
			m_treeCtrl = msgParser.createTreeCtrl();

		} catch(Exception ex)	{
			System.out.println("Cann't load tree: " + ex);
			ex.printStackTrace(System.err);
			return;
		}


		if (m_treeCtrl == null) {
			System.out.println("NetGetTreeView.init: Tree Control interface is null");
			return;
		}
		if(!initLookAndFill()){
			System.out.println("NetGetTreeView: Tree control is not inited ");
			return;
		}
		String val = getParameter("AskServer");
		if (val != null) m_askServer = Boolean.valueOf(val).booleanValue();
		val = getParameter("SendToServer");
		if (val != null) m_sendToServer = Boolean.valueOf(val).booleanValue();

		val = getParameter("SingleOpenedFolder");
		if(val != null && "yes".equals(val))
			m_treeCtrl.singleOpenedFolder(true);

		val = getParameter("OpenAndActive");
		if (val != null)
			m_treeCtrl.openAndActive(Boolean.valueOf(val).booleanValue());

		setupFeedBacks();

		add((Component)m_treeCtrl);

		m_treeCtrl.setListener(this);
		setFont(((Component)m_treeCtrl).getFont());

	}

	public void onFirstItem(){
		if (! m_first)
		{
			m_first = true;
			m_last = false;
			m_middle = false;

			String jumpTo = getParameter("OnFirstItem");
			if ( jumpTo!=null)
					loadDocumentInBridgeFrame( jumpTo );
		}
		if ( m_feedBackFrame != null &&
			(m_jsOnFirstItem != null )&& m_jsOnFirstItem.length() > 0){
        	try	{
            	m_feedBackFrame.call(m_jsOnFirstItem, m_nullParams);
            } catch(Exception ex) {
            	System.out.println("Exception while call JScript " + ex);
        }

		}
	}


	/** Implementation of iTreeCtrlListener interface.
	 * onItemDblClick method
	 * @param path Document path.
	 * @param title Document tittle
	 */
	public void onItemDblClick(final String path, final String title) {}



	/** Implementation of iTreeCtrlListener interface.
	 * onItemClick method
	 * @param title value passed first to the feedback method
	 * @param serviceString the item's service string (not used here)
	 * @param path Document path.
	 * @see iTreeCtrlListener
	 */
	public void onItemClick(final String title, final String serviceString, final String path) {
		String url = "&msg=" + Integer.toString(7009) +
						     "&path="	+ path + "&treeid=" + m_treeID+ "&course=" + m_course;
		// The feedback method gets the title and the full request URL for the clicked item.
		if(m_feedBackFrame!=null && m_feedBackMethod!=null && m_feedBackMethod.length() > 0) {
        	try	{
				m_feedBackParams[0] = title;
				m_feedBackParams[1] = m_requestHeader + url;
            	m_feedBackFrame.call(m_feedBackMethod, m_feedBackParams);
            } catch(Exception ex) {
            	System.out.println("Exception while call JScript " + ex);
        	}
		}


		if(m_sendToServer) {
			String str = getParameter("Synchronize");
			if(str != null && "true".equals(str))
				url += "&sync=1";

			loadDocumentInContentFrame( url );

		}
		String closeHtml = getParameter("CloseHtml");
		if (closeHtml  != null)	{
			loadDocumentInBridgeFrame(closeHtml);
		}
	}

	public void friendApplet(EdugenApplet applet) {
	    if(applet instanceof iIconBarApplet)
			((iIconBarApplet)applet).updatePrevNext();
	    else
			if(applet instanceof iTreeCtrlApplet && applet != this)
			    ((iTreeCtrlApplet)applet).updateSelectedItem();
	}

	public void selectItem(String path){
		m_treeCtrl.setFocusedItem(path);
	}


	/** overrides parent method to display the title pattern and the title image
	*/
	public void paint(Graphics g) {
		// The loading text shows only while the init thread is still running.
		if(m_initThread!=null) {
			g.setColor(m_textColor);
			g.drawString("  Content list is loading ...",0,10);
		}
		if (m_titlePattern != null)
		{
			// One extra tile covers the remainder. Width 250 with a 100-pixel pattern gives 3
			// tiles spanning 300 pixels.
			int patternLen = size().width/m_titlePattern.getWidth(this)+1;
			for(int i = 0; i < patternLen; ++i)
				zUtil.drawImage(g,
					m_titlePattern, i*m_titlePattern.getWidth(this), 0,
					(i+1) * m_titlePattern.getWidth(this), m_titlePattern.getHeight(this),
					0, 0, m_titlePattern.getWidth(this), m_titlePattern.getHeight(this));
		}

		if (m_titleImage != null)
			zUtil.drawImage(g, m_titleImage, 0, 0, m_titleImage.getWidth(this), m_titleImage.getHeight(this),
				0, 0, m_titleImage.getWidth(this), m_titleImage.getHeight(this));
	}

	public void destroy() {
		if ( m_treeCtrl != null ) {
			m_treeCtrl.clearMemory();
			m_treeCtrl = null;
		}
		m_msgParser = null;
		m_titleImage = null;
		m_titlePattern = null;
		m_workThread = null ;
		m_feedBackFrame = null;
		super.destroy();
	}

	public String getAppletId()
    {
		String treeId = getParameter("TreeID");
		if( treeId != null ) return treeId;
		return super.getAppletId();
	}

	public void resize(int width, int height) {
		if(m_treeCtrl!=null)
			m_treeCtrl.setRect(0, m_vertOffset, width, height- m_vertOffset);

		super.resize(width, height);
	}

	/** Loads an image and registers it in the media tracker under the given id.
	 * @param path Image link.
	 * @param id Media tracker id.
	 */
	protected Image loadImage(String path, int id) {
		// if path does not have special link params, add it
		if (path.indexOf("file:") == -1 &&  path.indexOf("&course=") == -1) 
			path += "&course=" +  m_course;
		
		Image img = null;
		URL url = null;
		if(m_mediaTracker==null)
			m_mediaTracker = new MediaTracker(this);
		try	{
				url = new URL(getMyDocumentBase(), path);
			if( (img=getImage(url))!=null)	{

				m_mediaTracker.addImage(img, id);
				// An image whose load already failed is returned as null.
				if(m_mediaTracker.isErrorID(id))
					img = null;
			}
		} catch (Exception e) {
			img = null;
			System.out.println(e);
		}
		return img;
	}

	/**
	 * Strips the last segment repeatedly until a folder is found. For "a/b/c" it tries "a/b", then
	 * "a". It returns null once no '/' remains, so a top-level path is never looked up here.
	 */
	protected String findExistFolderPath(final String path, final TreeFolder itemInfo) {
		int lastSlash = path.lastIndexOf('/');
		if(lastSlash!= -1) {
			String str = path.substring(0, lastSlash);
			TreeFolder nf = (TreeFolder)m_treeCtrl.findItemByPath(str, itemInfo);
			if(nf != null)
				return str;
			else
				return findExistFolderPath(str, itemInfo);
		}
		return null;
	}

	/**
	 * When the path is not in the tree yet, the nearest loaded ancestor folder is fetched from the
	 * server and the search is retried. The retry repeats for as long as a deeper ancestor is found.
	 */
	public TreeItem findItemByPath(final String path, final TreeFolder itemInfo){
		TreeItem nf = m_treeCtrl.findItemByPath(path, itemInfo);
		if(nf == null){
			String existPath=null;
			existPath=findExistFolderPath(path, itemInfo);
			if(existPath != null){
				getFolderStructure(existPath);
				nf = m_treeCtrl.findItemByPath(path, itemInfo);
				String newPath = findExistFolderPath(path, itemInfo);
				if(nf == null && newPath != null && !existPath.equals(newPath))
					return findItemByPath(path, itemInfo);
			}
		}
		return nf;
	}

	/**
	 * Asks the server about the clicked folder.
	 * @param path path of the clicked folder
	 * @return true if the server answers "true"
	 * @see iTreeCtrlListener#onFolderClick
	 */
	public boolean onFolderClick(final String path) {
		InputStream in = null;
		try	{
			in = sendMsgToServer(2052,
									"&path=" + path + "&treeid=" + m_treeID + "&course=" + m_course);
			DataInputStream dis = new DataInputStream(in);
			String answer =dis.readUTF();
			in.close();
			if("true".equals(answer))
				return true;
		}catch(Exception e) { System.out.println("Exception in NetGetTreeView.onFolderClick()" + e); }

		return false;
	}




	public void init() {

		super.init();
		m_msgParser = new TreeCtrlLoaderClient();

		String str = getParameter("TreeID");
		if (str != null) m_treeID = str; else m_treeID = "unnamed";
		str = getParameter("Course");
		if (str != null) m_course = str; else m_course = "unnamed";
		initImages();
		m_initThread = new Thread(this);
		m_initThread.start();
	}

	/** Runnable interface for the init thread and the server asking thread.
	 */
	public void run() {
		InputStream in = null;
		if(m_initThread == Thread.currentThread()) {
			Graphics g = getGraphics();
			if(g!=null) {
				String str = getParameter("TextColor");
				Color col;
				if (str != null) col = translateSkinColor(str); else col = Color.black;
				g.setColor(col);
				g.drawString("  Content list is loading ...",0,10);
				g.dispose();
			}
			// initApplet creates m_treeCtrl; everything below assumes it ran, and returns early
			// inside it leave m_treeCtrl null.
			initApplet();
			if (m_mediaTracker != null)	{
				try {
					// Image sizes are only known once loading completes, and applyImages derives
					// icon and item sizes from them, so it must wait here.
					m_mediaTracker.waitForAll();
					applyImages();
					m_mediaTracker = null;
				} catch (InterruptedException e) { System.out.println(e); }
			}

		    updateSelectedItem();

			// m_treeLook is dropped after applyImages has handed it to the item assistant;
			// initLookAndFill and applyImages must not run after this point.
			m_treeLook = null;
			if (m_askServer) {
				m_workThread = new Thread(this);
				m_workThread.start();
			}
			// Cleared before the repaint so paint stops drawing the loading text.
			m_initThread = null;
			// we need repaint tree and it should be out of
			// thread to achive right location and size of the object
			show(false);
			show(true);
			repaint();

		}	else if (m_workThread == Thread.currentThread())	{
			int count = 0 ;
		    try	{

				// Polls every two seconds while both the worker field and the tree are set.
				// Clearing m_workThread ends the loop after the current sleep.
				while (m_workThread != null && m_treeCtrl!=null) {
					// Polling is skipped while either the parser or the tree is busy, so a server
					// answer is never applied during another update.
					if (!m_msgParser.isBusy() && !m_treeCtrl.isBusy()) {
						in = sendMsgToServer(2011, "&course=" + m_course );
						if (in != null) {
							m_msgParser.processServerAnswer(m_treeCtrl,  in);
							in.close();
							in = null;
						} else {
							// stop asking after the server failed to answer three times
							if( count >= 2 ) {
								System.out.println("TreeView is finishing requesting the Edugen server.");
								break;
							}
							count++;
						}
					}
					Thread.sleep(2000L);
				}
		    }	catch (Exception e) {
		        System.out.println("Exception in NetGetTreeView.run method: " + e );
		    }
		    finally{
		    	if(in != null)
		    		try{in.close();}catch(IOException eio){}
		    }
		}
	}
}
