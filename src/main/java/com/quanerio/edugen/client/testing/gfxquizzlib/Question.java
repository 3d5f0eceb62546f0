/*
 * Draws the question strip of a quiz and manages the zoom button and image viewer tied to it. init
 * stores the owning GfxQuizz and strip size, paints at once into Quizz.backGC, then creates, shows
 * or hides the zoom button on m_quizz according to m_Zoom. drawBackBuffer paints the background,
 * the framed image, an optional title and the wrapped question. clear and closeViewer hide the
 * zoom button and close the viewer.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.awt.zImageButton;
import com.quanerio.edugen.client.testing.Quizz;
import com.quanerio.edugen.client.testing.Viewer;
import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public class Question  {

	/**
	 * Every drawing step reads positions, fonts and colours from this object, so init must set it
	 * before drawBackBuffer runs.
	 */
	GfxQuizz mGfxQuizz;
	public int mWidth, mHeight;
	public Viewer Map = null;

public void clear(){
	mGfxQuizz = null;
	if(Map != null) closeViewer(1);
	Map = null;
}

public void closeViewer(int _Activ){
	if(Map != null) {
		// A failure while hiding the zoom button is ignored so the viewer still gets closed.
		try{if(mGfxQuizz.m_quizz.butZoom != null) mGfxQuizz.m_quizz.butZoom.hide();}
		catch(Exception e){}
		Map.close();
		Map = null;
	}
}

public void drawBackBuffer(Graphics _g) {
	if (_g == null)    return;
	_g.setColor(mGfxQuizz.m_quizz.m_ColorBGR_Question);
	_g.fillRect(0, 0, mWidth, mHeight);

if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 2a: time="+System.currentTimeMillis());
	if (mGfxQuizz.imgQ != null){
			_g.setColor(Color.white);
			_g.fillRect(mGfxQuizz.m_xImage,mGfxQuizz.m_yImage,mGfxQuizz.WidthQ,mGfxQuizz.HeightQ);

			if (mGfxQuizz.m_Zoom){
                                  if( zUtil.sysIsNetscape() ){
                                     try{
if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 2b: time="+System.currentTimeMillis());
			                          // If this getCursor call or the scaled drawImage is missing
			                          // at run time, NoSuchMethodError sends control to the
			                          // pixel-by-pixel fallback.
			                          mGfxQuizz.m_quizz.getCursor();
			                          _g.drawImage( mGfxQuizz.imgQ,mGfxQuizz.m_xImage,mGfxQuizz.m_yImage,
			                                       mGfxQuizz.WidthQ, mGfxQuizz.HeightQ, null );
		                           }catch(NoSuchMethodError e){
			                        // scaled drawing is not available: draw the image pixel by pixel
			                        int w = mGfxQuizz.imgQ.getWidth(null);
			                        int h = mGfxQuizz.imgQ.getHeight(null);
			                        int[] pixels = new int[w * h];
			                        PixelGrabber pg = new PixelGrabber( mGfxQuizz.imgQ, 0, 0, w, h, pixels, 0, w );
			                        try{pg.grabPixels();}
			                        catch(InterruptedException e1){
			                            // An interrupted or aborted grab returns at once, so the
			                            // frame, title and question text are skipped in that pass.
			                            System.err.println( "interrupted waiting for pixels!" );
			      	 	            return;
			 	                }
			                        if ( (pg.getStatus() & ImageObserver.ABORT) != 0 ){
			                            System.err.println( "image fetch aborted or errored" );
			        	            return;
			                        }
// The scale factors map source pixels onto the WidthQ×HeightQ box. A 100-pixel-wide image in a
// 200-pixel box gives kx 2.0, so source column 10 is plotted at m_xImage+20.
double kx = (double)mGfxQuizz.WidthQ/(double)w;
double ky = (double)mGfxQuizz.HeightQ/(double)h;

int x,y,xNew,yNew;
for (x = 0;x < w;x++)
{
  for (y = 0;y < h;y++)
  {
    pixels[x + y * w] &= 0xffffff;
      int pix = pixels[x + y * w];
      _g.setColor(new Color(pix));
      xNew = (int)(x * kx) + mGfxQuizz.m_xImage;
      yNew = (int)(y * ky) + mGfxQuizz.m_yImage;
      _g.drawLine(xNew,yNew,xNew,yNew);
  }
}
 pixels= null;
    }
  }else{

 _g.drawImage( mGfxQuizz.imgQ,mGfxQuizz.m_xImage,mGfxQuizz.m_yImage, mGfxQuizz.WidthQ, mGfxQuizz.HeightQ,  null );

if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 2e: time="+System.currentTimeMillis());
   }
}else{

 // Without zoom the image keeps its natural size, while the frame below still uses WidthQ×HeightQ.
 _g.drawImage( mGfxQuizz.imgQ,mGfxQuizz.m_xImage,mGfxQuizz.m_yImage,null);
}
if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 2f: time="+System.currentTimeMillis());

                        _g.setColor(new Color(0,0,0));
			// Width and height are reduced by one so the frame sits on the last row and column
			// inside the image box.
			_g.drawRect(mGfxQuizz.m_xImage,mGfxQuizz.m_yImage,mGfxQuizz.WidthQ-1,mGfxQuizz.HeightQ-1);
          }
if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 2h: time="+System.currentTimeMillis());
        _g.setColor(mGfxQuizz.m_quizz.m_ColorTXT_Question);
        // Text starts at baseline 20, and the optional title pushes the question down by one
        // dyQuestion.
        int curY=20;
       if(mGfxQuizz. m_quizz.m_parentApplet.drawTitle){
    	    _g.setFont( mGfxQuizz.fontTitle );
    	    _g.drawString("Question:",mGfxQuizz.m_xImage+ mGfxQuizz.WidthQ+2, curY);
    	    curY += mGfxQuizz.dyQuestion;
    	   }
    	_g.setFont( mGfxQuizz.fontQuestion );
if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 2g: time="+System.currentTimeMillis());

    	curY += mGfxQuizz.drawStringTotal(_g, mGfxQuizz.strQuizz,  mGfxQuizz.m_xImage+ mGfxQuizz.WidthQ+ mGfxQuizz.m_dxQuestion, curY,
    			 mGfxQuizz.dyQuestion,  mGfxQuizz.m_LenghtQ, mGfxQuizz.fontQuestion,  mGfxQuizz.fontQuestionS, mGfxQuizz.fmQuestion,  mGfxQuizz.fmQuestionS);
if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 2i: time="+System.currentTimeMillis());

_g.setColor(Color.black);
_g.drawLine(0,0,mWidth,0);
_g.drawLine(0,mHeight-1,mWidth,mHeight-1);
	}

public void init(GfxQuizz in_GfxQuizz, int in_w, int in_h) {
   mGfxQuizz = in_GfxQuizz;
   mHeight = in_h;
   mWidth = in_w;

if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 1: time="+System.currentTimeMillis());

if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 2: time="+System.currentTimeMillis());


   // Painting happens during init into the static Quizz.backGC, so the fields above must be set
   // first.
   drawBackBuffer(Quizz.backGC);

if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 3: time="+System.currentTimeMillis());
   if (mGfxQuizz.m_Zoom) {

     Image bimg = mGfxQuizz.m_quizz.loadImageCash("media/standart/zin.jpg");
     if(bimg != null){
   	      // The button takes the full image width and a quarter of its height.
   	      int ButtonHeight = bimg.getHeight(null)/4;
	      int ButtonWidth = bimg.getWidth(null);

	      // The zoom button lives on m_quizz and is reused across questions. It is created and
	      // added once, and later only moved to the new image corner and shown.
	      if (mGfxQuizz.m_quizz.butZoom == null) {
		 mGfxQuizz.m_quizz.butZoom = new zImageButton(bimg);
		 mGfxQuizz.m_quizz.add(mGfxQuizz.m_quizz.butZoom);
		 mGfxQuizz.m_quizz.butZoom.reshape(mGfxQuizz.m_xImage+1, mGfxQuizz.m_yImage+1, ButtonWidth, ButtonHeight);
                   bimg.flush();
                   bimg = null;
	      } else {
		 mGfxQuizz.m_quizz.butZoom.move(mGfxQuizz.m_xImage+1, mGfxQuizz.m_yImage+1);
		 mGfxQuizz.m_quizz.butZoom.show();
	      }
	}else System.out.println("ID quizz: "+mGfxQuizz.m_quizz.mStrIDQuizz+" - No image for ZOOM_IN");
if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 4: time="+System.currentTimeMillis());
           } else if(mGfxQuizz.m_quizz.butZoom != null) {
	        mGfxQuizz.m_quizz.butZoom.hide();
if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 5: time="+System.currentTimeMillis());

   }
if( mGfxQuizz.m_quizz.m_parentApplet.DEBUG )System.out.println("QI 6: time="+System.currentTimeMillis());
  }
}
