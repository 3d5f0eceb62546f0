/*
 * A second button bar for the quiz applet. It reuses the Head panel's back buffer for its
 * background and passes its mouse events on to Head, so the page icons work from either panel. Its
 * Finish button calls Head.finish. Its Check, Show, Explanation and Reset buttons pass their
 * events on to the quiz view as if they came from the view's own buttons. init must run before
 * loadHead, which reads the size and the Head and quiz state.
 */
package com.quanerio.edugen.client.testing;

import com.quanerio.awt.zImageButton;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.util.Vector;

public class Head2 extends Panel {
	public QuizzApplet m_parentApplet = null;
	private zImageButton bFinish2=null;
	private zImageButton bReview2=null;
	private int ButtonWidth=104;
	private int ButtonHeight=25;
	int yButton;	
	public int xButton=386;	
	public int mWidth;
	public int mHeight;
	public Graphics m_gr=null;
	public zImageButton butCheck2=null;
	public zImageButton butShow2=null;
	public zImageButton butReset2=null;
	public zImageButton butExplan2=null;
	
public boolean action(Event e,Object obj) {
	if(e.target==bFinish2) m_parentApplet.m_Head.finish();
	else {
		// forward the event as if it came from the matching quizz button
		if(e.target==butCheck2) e.target=m_parentApplet.m_Quizz.butCheck;
		if(e.target==butExplan2) e.target=m_parentApplet.m_Quizz.butExplan;
		if(e.target==butShow2) e.target=m_parentApplet.m_Quizz.butShow;
		if(e.target==butReset2) e.target=m_parentApplet.m_Quizz.butReset;
		m_parentApplet.m_Quizz.action(e,obj);
	}
	return true;
}

	public void clear(){
		bFinish2=null;
	}

	public void init(QuizzApplet in_Applet) {
		m_parentApplet=in_Applet;
		setBackground(m_parentApplet.mColorBGR);
		setLayout(null);
		mHeight=size().height;
		mWidth=size().width;
		m_gr=getGraphics();		
	}//init
	
	public void loadHead() {
		// Review and Finish are added only when mTestType is not 5 and Head.mType is below 2.
		if((m_parentApplet.mTestType!=5)&&(m_parentApplet.m_Head.mType<2)) {
			int dx=0;
			Image bimg=m_parentApplet.m_Quizz.loadImageCash("media/standart/reviewmarked.gif");
			if(bimg!=null){
				 // A button's height is a quarter of its image height, and its width is the full
				 // image width.
				 ButtonHeight=bimg.getHeight(this) /4;
				 ButtonWidth=bimg.getWidth(this);
				 if(bReview2!=null) remove(bReview2);
				 bReview2=new zImageButton(bimg);
				 add(bReview2);
				 bReview2.reshape(xButton,(mHeight-ButtonHeight)/2,ButtonWidth,ButtonHeight);
				 bReview2.setBackground(Color.black);		
				 Vector vGfxQuizz=m_parentApplet.m_Head.stringToVectorWord((String)m_parentApplet.BIG.elementAt(m_parentApplet.m_Head.mCountPage),";");	
				 // Review is disabled when the last page has fewer than two ';' fields, unless the
				 // last page is the active one.
				 if((vGfxQuizz.size()<2)&&(m_parentApplet.m_Head.mCountPage-1!=m_parentApplet.m_Head.mActivePage)){
				 	bReview2.disable();
				 }
				 // Finish is shifted right by the Review width. If the Review image failed to
				 // load, Finish starts at xButton.
				 dx=ButtonWidth;
			}	
  	
			bimg=m_parentApplet.m_Quizz.loadImageCash("media/standart/finish.gif");
			 ButtonHeight=bimg.getHeight(this) /4;
			 ButtonWidth=bimg.getWidth(this);
			 if(bFinish2!=null) remove(bFinish2);
			 bFinish2=new zImageButton(bimg);
			 add(bFinish2);
			 bFinish2.reshape(xButton+dx,(mHeight-ButtonHeight)/2,ButtonWidth,ButtonHeight);
			 bFinish2.setBackground(Color.black);
  	}//if 5
  		
  	// Reset, Show, Explanation and Check are placed right to left, each to the left of the
  	// previous one, ending at xButton. They are created only once. On later calls, Show,
  	// Explanation and Check are still disabled again, and Reset stays enabled.
  	int xBut=xButton;
	Image bimg=m_parentApplet.m_Quizz.loadImageCash("media/standart/reset.gif");
	ButtonHeight=bimg.getHeight(null)/4;
	ButtonWidth=bimg.getWidth(null);
	int yButton=(mHeight-ButtonHeight)/2;
	xBut=xBut-ButtonWidth;
  	if(butReset2==null){
		butReset2=new zImageButton(bimg);
		add(butReset2);
		butReset2.reshape(xBut,yButton,ButtonWidth,ButtonHeight);
		butReset2.setBackground(Color.black);
  	}

	if(butShow2==null){
		bimg=m_parentApplet.m_Quizz.loadImageCash("media/standart/show_me.gif");
		ButtonHeight=bimg.getHeight(null)/4;
		ButtonWidth=bimg.getWidth(null);
		xBut=xBut-ButtonWidth;
		butShow2=new zImageButton(bimg);
		add(butShow2);
		butShow2.reshape(xBut,yButton,ButtonWidth,ButtonHeight);
		butShow2.setBackground(Color.black);
	}
	butShow2.disable();

	if(butExplan2==null){
		bimg=m_parentApplet.m_Quizz.loadImageCash("media/standart/explanation.gif");
		ButtonHeight=bimg.getHeight(null)/4;
		ButtonWidth=bimg.getWidth(null);
		xBut=xBut-ButtonWidth;
		butExplan2=new zImageButton(bimg);
		add(butExplan2);
		butExplan2.reshape(xBut,yButton,ButtonWidth,ButtonHeight);
		butExplan2.setBackground(Color.black);
	}
	butExplan2.disable();
	  	
	if(butCheck2==null){
		bimg=m_parentApplet.m_Quizz.loadImageCash("media/standart/enter.gif");
		ButtonHeight=bimg.getHeight(null)/4;
		ButtonWidth=bimg.getWidth(null);
		xBut=xBut-ButtonWidth;
		butCheck2=new zImageButton(bimg);
		add(butCheck2);
		butCheck2.reshape(xBut,yButton,ButtonWidth,ButtonHeight);
		butCheck2.setBackground(Color.black);
  	}
  	butCheck2.disable();
  	
  		
	}//loadHead

	public boolean mouseDown(Event _e, int _x, int _y) {
		return m_parentApplet.m_Head.mouseDown(_e,_x,_y);
	}
	public boolean mouseMove(Event _e, int _x, int _y) {
		return m_parentApplet.m_Head.mouseMove(_e,_x,_y);
	}
	public boolean mouseUp(Event _e, int _x, int _y) {
		return m_parentApplet.m_Head.mouseUp(_e,_x,_y);
	}
	
	/**
	 * Shows the same image as the Head panel's buffer. Before that buffer exists, it fills the
	 * panel with the applet's background colour.
	 */
	public void paint(Graphics in_g) {
		if(m_parentApplet.m_Head!=null) {
			if(m_parentApplet.m_Head.backBuffer!=null) {
				in_g.drawImage(m_parentApplet.m_Head.backBuffer,0,0,this);
			}
			else {
				in_g.setColor(m_parentApplet.mColorBGR);
				in_g.fillRect(0,0,mWidth,mHeight);
			}	
		}
	}//paint
	
  public void update(Graphics g) {
  	paint(g);
	}
	
} //end
