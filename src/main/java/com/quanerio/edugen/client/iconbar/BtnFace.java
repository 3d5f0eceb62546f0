/*
 * Defines the base button face, whose methods are all empty, so it draws nothing. BtnFaceImg
 * overrides them to draw from an image strip.
 */
package com.quanerio.edugen.client.iconbar;

import java.awt.Graphics;
import java.awt.Image;

public class BtnFace 
{
	//--------------------
	//		Attributes
	//--------------------

	static public final String IMAGE_BTN = "Img";

	//--------------------
	//		Operations
	//--------------------

	public void Draw(int inBtnState, int inLeft, int inTop, Graphics inGraph)
	{
	}

	public void SetImage(Image inImage)
	{
	}

	public void SetImgInfo(int inLeft, int inTop, int inWidth, int inHeight)
	{
	}
}
