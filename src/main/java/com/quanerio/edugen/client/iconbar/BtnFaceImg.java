/*
 * Draws one button state by cutting a cell out of a shared image strip. Its source rectangle comes
 * from the four-int constructor, from SetImgInfo, or from four tokens parsed out of a control
 * description. States are stacked downward, so state n sits n cell heights below m_imgTop. Draw
 * paints whatever image was last given to SetImage.
 */
package com.quanerio.edugen.client.iconbar;

import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

public class BtnFaceImg extends BtnFace
{

	//------------------------
	//		Attributes
	//------------------------

	protected Image		m_image;
	protected int		m_imgLeft;
	protected int		m_imgTop;
	protected int		m_imgWidth;
	protected int		m_imgHeight;

	//----------------------
	//		Construction
	//----------------------

	public BtnFaceImg(int in_l, int in_t, int in_w, int in_h)
	{
		m_imgLeft = in_l;
		m_imgTop = in_t;
		m_imgWidth = in_w;
		m_imgHeight = in_h;
	}

	/**
	 * Reads left, top, width and height as the next four tokens. A non-numeric token becomes a
	 * plain Exception, while too few tokens let the tokenizer's NoSuchElementException pass
	 * through.
	 */
	public BtnFaceImg(StringTokenizer inTokenizer) throws Exception
	{
		try
		{
			String param = inTokenizer.nextToken();
			m_imgLeft = Integer.parseInt(param);
			param = inTokenizer.nextToken();
			m_imgTop = Integer.parseInt(param);
			param = inTokenizer.nextToken();
			m_imgWidth = Integer.parseInt(param);
			param = inTokenizer.nextToken();
			m_imgHeight = Integer.parseInt(param);
		}
		catch (NumberFormatException ex)
			{throw new Exception("Bad data for token in creating BtnFaceImg ! "); }
	}

	//---------------------------
	//		Operations
	//---------------------------

	public void Draw(int inBtnState, int inLeft, int inTop, Graphics inGraph)
	{
		int srcLeft = m_imgLeft;
		// For example, top 0, height 20 and state 2 select source rows 40 to 59.
		int srcTop = m_imgTop + inBtnState*m_imgHeight;
		int srcRight = srcLeft + m_imgWidth - 1;
		int srcBottom = srcTop + m_imgHeight - 1;
		// The clipped Graphics is one cell in size at the destination. Drawing the whole strip
		// shifted by minus the source corner puts the chosen cell at the clip origin, and
		// everything else falls outside the clip.
		Graphics gr = inGraph.create(inLeft, inTop, m_imgWidth, m_imgHeight);
		gr.drawImage(m_image, -srcLeft, -srcTop, null);
		gr.dispose();
	}

	public void SetImage(Image inImage)
	{
		m_image = inImage;
	}

	public void SetImgInfo(int inLeft, int inTop, int inWidth, int inHeight)
	{
		m_imgLeft = inLeft;
		m_imgTop = inTop;
		m_imgWidth = inWidth;
		m_imgHeight = inHeight;
	}
}
