/*
 * Builds an AWT panel that hosts a tree control, configured from a stream and filled with data
 * fetched through a data manager. createFromStream must run first: it reads the bounds, the tree
 * request, the image names, the colours, the font, the branch step and the icon count into fields
 * and a shared TreeLook. initMedia then loads the tree from that request, finishes the look from
 * the images and installs the control inside a one-pixel border. The control calls back into this
 * panel on folder events, and two of those callbacks send requests to the server through the same
 * data manager.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.edugen.client.treectrl.TreeCtrlLoaderClient;
import com.quanerio.edugen.client.treectrl.TreeFolder;
import com.quanerio.edugen.client.treectrl.TreeItemAssistant;
import com.quanerio.edugen.client.treectrl.TreeLook;
import com.quanerio.edugen.client.treectrl.iTreeCtrl;
import com.quanerio.edugen.client.treectrl.iTreeCtrlListener;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.util.ColorUtil;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Panel;
import java.io.DataInputStream;
import java.util.StringTokenizer;

public class TreeComponent extends Panel implements iEdugenControl, iTreeCtrlListener, MessagesID
{
    /**
     * Stays -1 until setId is called.
     */
    int m_id = -1;

    protected iTreeCtrl m_treeCtrl = null;
    protected String    m_treeRequest = null;
    protected TreeCtrlLoaderClient m_msgParser = null;

    TreeLook m_treeLook = null;
    String m_iconsImageName = null;
    String m_itemsPatternName = null;
    /**
     * How many icons sit side by side in the icons image; initMedia divides the image width by
     * this value.
     */
    int m_numberIcns = 1;

    iDataManager m_dataManager = null;
    String       m_treeID      = null;
    
    
    public TreeComponent() throws Exception
    {
    }
    
    public void createFromStream(DataInputStream dataStream) throws Exception
    {
        StringTokenizer st = null;
        
        // bounds: x,y,width,height
        String tmpStr =  dataStream.readUTF();
        st = new StringTokenizer(tmpStr, ",");
        // The tree control does not exist yet, so this resizes only the panel; initMedia later
        // sizes the control from the panel's size.
        reshape(Integer.parseInt(st.nextToken()),
                Integer.parseInt(st.nextToken()),
                Integer.parseInt(st.nextToken()),
                Integer.parseInt(st.nextToken()));
        
        m_treeLook = new TreeLook();
        m_treeRequest = dataStream.readUTF();
        
        // extract the tree id from the request parameters
        if(m_treeRequest != null){
        	// For the request "&msg=1&treeid=42&x=1", idx moves past "&treeid=" to "42", idxTo
        	// finds the next "&", and the id is "42"; with no later "&" the rest of the string is
        	// taken, and without "&treeid=" the id stays null.
        	int idx = m_treeRequest.indexOf("&treeid=");
        	int idxTo = 0;
            if(idx>=0){
            	idx += "&treeid=".length();
            	idxTo = m_treeRequest.indexOf("&",idx);
            	if(idxTo > 0)
            		m_treeID = m_treeRequest.substring(idx, idxTo);
            	else
            		m_treeID = m_treeRequest.substring(idx);
            }
        }
            
        
        m_iconsImageName = dataStream.readUTF();
        m_itemsPatternName = dataStream.readUTF();
        
        // The six colours below are read in this fixed order after the two image names, so the
        // writer of the stream must use the same order.
        setBackground(ColorUtil.parseHTMLColor(dataStream.readUTF()));
        m_treeLook.m_normalTextColor = ColorUtil.parseHTMLColor(dataStream.readUTF());
        m_treeLook.m_selectTextColor = ColorUtil.parseHTMLColor(dataStream.readUTF());
        m_treeLook.m_selectBackColor = ColorUtil.parseHTMLColor(dataStream.readUTF());
        m_treeLook.m_highLightedColor = ColorUtil.parseHTMLColor(dataStream.readUTF());
        m_treeLook.m_tootipTextColor = ColorUtil.parseHTMLColor(dataStream.readUTF());
        m_treeLook.m_tootipBackColor = ColorUtil.parseHTMLColor(dataStream.readUTF());

        // font: name,style,size
        tmpStr = dataStream.readUTF();
        st = new StringTokenizer(tmpStr, ",");
        String fontName  = st.nextToken();
        String fontStyle = st.nextToken();
        String fontSize  = st.nextToken();

        // Any style other than "plain" or "bold" gives italic, so "bolditalic" becomes
        // Font.ITALIC.
        m_treeLook.m_font = new Font(fontName, 
                                      "plain".equals(fontStyle)  ? Font.PLAIN : 
                                      "bold".equals(fontStyle)   ? Font.BOLD  :   Font.ITALIC,
                                      Integer.parseInt(fontSize));
        // The metrics are kept so that initMedia can compare the font height with the icon height.
        m_treeLook.m_fontMetrics = this.getFontMetrics(m_treeLook.m_font);

        // optional comma-separated branch steps
        tmpStr = dataStream.readUTF();
        if(!"".equals(tmpStr))
        {
            st = new StringTokenizer(tmpStr, ",");
            int sz = st.countTokens();
            if(sz > 0)
            {
                // TreeLook has one step for every depth: the first one is taken.
                m_treeLook.m_branchStep = Integer.parseInt(st.nextToken());
            }
        }
        // The icon count is read as a UTF string, not as an int.
        m_numberIcns = Integer.parseInt(dataStream.readUTF());
        
    }
    
    public void initMedia(iDataManager mgr)
    {
        m_dataManager = mgr;
        
        DataInputStream tree = null;
        try
        {
            tree = mgr.getData(m_treeRequest);
            m_msgParser = new TreeCtrlLoaderClient(tree);
            m_treeCtrl  = m_msgParser.createTreeCtrl();

            if(m_treeCtrl == null)
                throw new Exception("TreeComponent.initMedia(): tree structure is not created.");
            
            m_treeCtrl.setBkColor(getBackground());
            m_treeCtrl.showTooltip(false);
            
            m_treeLook.m_image = mgr.getImage(m_iconsImageName);
            m_treeCtrl.setPattern(mgr.getImage(m_itemsPatternName));
            
            // the icons image holds m_numberIcns icons side by side
            m_treeLook.m_iconDim = new Dimension(m_treeLook.m_image.getWidth(this)/m_numberIcns,m_treeLook.m_image.getHeight(this));
            
            // Each row is 2 pixels taller than the taller of the icon and the font, so a 16-pixel
            // icon with a 14-pixel font gives 18.
            if(m_treeLook.m_image.getHeight(this) >= m_treeLook.m_fontMetrics.getHeight())
                m_treeLook.m_itemHeight =  m_treeLook.m_image.getHeight(this) + 2;
            else
                m_treeLook.m_itemHeight =  m_treeLook.m_fontMetrics.getHeight() + 2;
            
            TreeItemAssistant ia = new TreeItemAssistant();
            ia.setTreeLook(m_treeLook);
            m_treeCtrl.setItemAssistant(ia);

        // A null layout lets setRect place the control by hand, leaving a one-pixel margin on
        // every side for the border drawn in paint.
        this.setLayout(null);
        add((Component)m_treeCtrl);
        ((Component)m_treeCtrl).show();
        m_treeCtrl.setListener(this);
        
        // Calling super skips the override below, so only the panel turns light gray and the tree
        // keeps its colour.
        super.setBackground(Color.lightGray);
        m_treeCtrl.setRect(1,1,this.size().width - 2,this.size().height - 2);
        }
        catch(Exception e){
            System.out.println("TreeComponent:initMedia() " + e);
        }
        finally{
        	// The stream is closed whether loading worked or failed.
        	if(tree != null){
        		try{tree.close();}
        		catch(Exception e){System.out.println("TreeComponent:initMedia:finally" + e);}
        	}
        }
        
    }
    
    public void reshape(int x, int y, int width, int height)
    {
        super.reshape(x, y, width, height);
        
        // Keeps the control inside the one-pixel border after every resize made once initMedia has
        // run.
        if(m_treeCtrl != null){
            m_treeCtrl.setRect(1,1,width - 2, height - 2);
        }
    }

    public String getSelectedItemPath(){
        return m_treeCtrl.getSelectedItemPath();
    }
    
    public String getSelectedItemName(){
        return m_treeCtrl.getSelectedItemName();
    }

    public void setId(int id){
        m_id = id;
    }

    public int getId(){
        return m_id;
    }


    public void onItemClick(String strName, String strServiceString, String strItemPath)
    {
    }

    public void onItemDblClick(String strItemPath, String strInfoPanel)
    {
    }

    public boolean onFolderOpen(String strItemPath, boolean isOpen)
    {
        //-- notify server about folder state changed
        if(m_dataManager != null){
            try{
                // Message 2014 tells the server the folder's new open state; the reply stream is
                // closed unread.
                String tmpReq = "&msg=2014&path=" + strItemPath + "&treeid=" + m_treeID + "&state=" + String.valueOf(isOpen);
                DataInputStream dis = m_dataManager.getData(tmpReq);
                dis.close();
            }
            catch(Exception e){
                System.out.println("TreeComponent:onFolderOpen() " + e);
            }
        }
        
        //-- populate the tree structure
        TreeFolder tf = (TreeFolder)m_treeCtrl.findItemByPath(strItemPath, m_treeCtrl.getRoot());
        // Children are requested only for a folder that has none yet, so reopening a filled folder
        // sends no structure request.
        if(tf != null){
            if(tf.isEmpty()){
                getFolderStructure(strItemPath);
            }
        }
        // The open is always allowed, whatever the server call did.
        return true;
    }
    public boolean onFolderClick(String strItemPath)
    {
        // the server decides whether the click is allowed
        boolean ret = false;
        DataInputStream dis = null;
        if(m_dataManager != null)
        {
            try
            {
                String tmpReq = "&msg=2052&path=" + strItemPath + "&treeid=" + m_treeID;
                dis = m_dataManager.getData(tmpReq);
                tmpReq = dis.readUTF();
                // Only an exact "true" reply allows the click; any other reply, any failure and a
                // missing data manager all give false.
                if("true".equals(tmpReq))
                    ret = true;
                else
                    ret = false;
            }
            catch(Exception e){
            	ret = false;
            	System.out.println("TreeComponent:onFolderClick() " + e);
            }
            finally{
            	if(dis != null){
            		try{dis.close();}
            		catch(Exception e){System.out.println("TreeComponent:onFolderClick:finally"+ e);}
            	}
            }
        }
        
        return ret;
    }
    public void onLastItem()
    {
    }
    public void onFirstItem()
    {
    }
    public void onMiddleItem()
    {
    }

    public void onItemOver(String strItemPath)
    {
    }
    
    public void getFolderStructure(String strItemPath)
    {
    }



    public void paint(Graphics g)
    {
        super.paint(g);
        
        // A zero-sized panel gets no border; otherwise the black rectangle covers the one-pixel
        // margin around the control.
        if((this.size().width != 0) && (this.size().height != 0))
        {
            g.setColor(Color.black);
            g.drawRect(0, 0, this.size().width - 1, this.size().height - 1);
        }
    }
    
    public void update(Graphics g)
    {
        // Painting directly means the area is not cleared to the background first.
        paint(g);
    }

    public void setBackground(Color c)
    {
        // The control may not exist yet when createFromStream sets the background, hence the null
        // check.
        if(m_treeCtrl != null)
            m_treeCtrl.setBkColor(c);
        super.setBackground(c);
    }
}
