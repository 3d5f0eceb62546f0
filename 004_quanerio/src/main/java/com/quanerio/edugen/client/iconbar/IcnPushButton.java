/*
 * Wraps one push button in an icon bar, reading its position, image name, target and response from
 * a stream, then sizing button and bar from the image. initMedia needs the image name from
 * createFromStream or setImgName.
 */
package com.quanerio.edugen.client.iconbar;

import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.edugen.client.iIcnButton;

import java.awt.Component;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.DataInputStream;
import java.util.StringTokenizer;

public class IcnPushButton 
    extends IconBar 
    implements iEdugenControl, iIcnButton, ImageObserver 
{
    
    
    String      m_imgName = null;
    
    MPushButton m_button = null;
    int         m_xPos = 0;
    int         m_yPos = 0;
    
    /** Creates new IcnPushButton */

    public IcnPushButton() 
    {
        m_button = new MPushButton();
        ((IconBar) this).addControl(m_button);
    }
    
    public void createFromStream(DataInputStream in_dataStream) 
        throws Exception
    {
        // The first string holds the position as "x,y", e.g. "10,40" sets m_xPos to 10 and m_yPos
        // to 40; a missing or non-numeric part throws.
        StringTokenizer stToken = new StringTokenizer(in_dataStream.readUTF(), ",");
        m_xPos = Integer.parseInt(stToken.nextToken());
        m_yPos = Integer.parseInt(stToken.nextToken());
        
        // Image name, target and response must follow in this order.
        m_imgName = in_dataStream.readUTF();

        m_button.setTarget(in_dataStream.readUTF());
        m_button.setResponse(in_dataStream.readUTF());
    }
        
    public void setListener(iButtonListener in_listener)
    {
        m_button.SetListener(in_listener);
    }    
    
    public void setImgName(String in_imgName)
    {
        m_imgName = in_imgName;
    }

    public void initMedia(iDataManager in_dataManager)
    {
        Image img = in_dataManager.getImage(m_imgName);
        
        // Without an image the bar is left unsized and unplaced.
        if (img != null)
        {
            int imgWidth = img.getWidth(this);
            // Button height is a quarter of the image height, e.g. a 32x128 image gives a 32x32
            // button and bar.
            int imgHeight = img.getHeight(this) / 4;
    
            m_button.setRect(0, 0, imgWidth, imgHeight);
            m_button.setButtonFace(new BtnFaceImg(0, 0, imgWidth, imgHeight));
            ((IconBar) this).setImageToCtrls(img);
    
            ((Component) this).reshape(m_xPos, m_yPos, imgWidth, imgHeight);
        }
    }

    public void   setId(int in_id) { if (m_button != null) m_button.SetID(in_id); };
    public int    getId() { return m_button.GetID(); };
    
    
}
