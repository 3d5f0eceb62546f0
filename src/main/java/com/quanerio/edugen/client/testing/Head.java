/*
 * A header panel for a quiz applet. It shows the test title, a row of page icons, a countdown
 * clock and a Finish button, and it keeps the quiz state shared with the parent applet. The
 * per-page states come from the applet's BIG vector, and the time and active page are written back
 * into its vTEST vector. Call init first, because it sets the parent and the size, and then
 * loadHead, which parses the state and builds the back buffer and timer. paint draws everything
 * into backBuffer and then copies it to the screen. Once a second, timerAction counts down and
 * ends the test through finish.
 */
package com.quanerio.edugen.client.testing;

import com.quanerio.awt.zTextButton;
import com.quanerio.util.Timer;
import com.quanerio.util.iTimerListener;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Vector;

public class Head extends Panel implements iTimerListener {
	/**
	 * NEW, OLD and ANSWER are the per-page states kept in mStateInt, and they also index the icons
	 * in img.
	 */
	final int NEW=0;
	final int OLD=1;
	final int ANSWER=2;
	final int ACTIVE=3;
	/**
	 * A value of 0 means a timed test with a clock and a bomb image; any value above 1 disables
	 * the Finish button.
	 */
	public int mType = NEW;
	public int m_TimeSec=0;
	public int m_TimeSecInit=0;
	public int mActivePage=0;
	public String mName="WWWWWW";
	public String mNameTest="WWWWWW";
	
	public QuizzApplet m_parentApplet = null;

	public int mWidth;
	public int mHeight;
	public int mX=105;
	public int mY=23;
	public boolean mShowPages=false;
	
	public Image backBuffer=null;
	private Graphics backGC=null;
	
	public Image img[];
	public Image imgBomb=null;
	private boolean is_galaxy[];
	private int HeightCB,WidthCB;
	Vector m_vRect=null;
	public int mCountPage; 
	private int mStateInt[]; // 0 - new, 1 - old, 2 - answer,  
	private int mCurPage=0;
	private Color mColorBGR;
	/**
	 * Horizontal spacing, in pixels, between neighbouring page icons.
	 */
	int dx=14;
	int m_xClock=100;
	String strTime="";
	long time=0;
	public boolean is_finish=false;
	
	private Timer timer;
	int StartSec;
	int StartMin;
	
	private zTextButton bFinish=null;
	private int ButtonWidth=154;
	private int ButtonHeight=25;
	int yButton;
	int yPage;
	Color colorBgrClock;
	Font F;
	FontMetrics fm;

	/**
	 * Saves the remaining seconds to vTEST[1] and the active page to vTEST[2], then calls
	 * setStrTEST with that page.
	 */
	public void CreateStrTest() {
	String str = String.valueOf(m_TimeSec);
	m_parentApplet.vTEST.setElementAt(str,1);
	str = String.valueOf(mActivePage);
	m_parentApplet.vTEST.setElementAt(str,2);

	m_parentApplet.setStrTEST(mActivePage);

}//public

public boolean action(Event e,Object obj) {
	if(e.target==bFinish) {
		finish();
	}
	return true;
}//public
	
public void clear(){
  if(timer!=null){
  	timer.stop();
  	timer = null;
  }
  backBuffer=null;
  backGC=null;
  img=null;
  imgBomb=null;
  is_galaxy=null;
  m_vRect=null;
  mStateInt=null;
  mColorBGR=null;
  strTime=null;
  bFinish=null;
  colorBgrClock=null;
  F=null;
  fm=null;
}
	
/**
 * Formats the remaining time as "MM : SS" with zero padding; for example, 125 seconds gives m=2
 * and s=5, so the result is "02 : 05". Minutes are not capped, so 6000 seconds gives "100 : 00".
 */
public void createStrTime() {
	strTime="";
	int m=(int)Math.floor(m_TimeSec/60);
	int s = m_TimeSec-m*60;
	if(m<10) {
		strTime=strTime+"0";
	}
	strTime=strTime+m+" : ";	
	if(s<10) {
		strTime=strTime+"0";
	}
	strTime=strTime+s;		
			
}//createStrTime

/**
 * Saves the state before leaving, so the server-side step gets the final time and page.
 */
public void finish() {
	if(bFinish!=null) {
		bFinish.disable();
	}
	CreateStrTest();
	is_finish=true;
	try{
		try{Thread.sleep(100);}catch(InterruptedException e){}
		// send the finish message to the server and leave the test page
		String strRnd=Double.toString(Math.random());
		URL reguestURL = new URL(m_parentApplet.getDocumentBase(),m_parentApplet.strEdugen_sid+"&msg=4012"+"&file=false&rnd="+strRnd);
		m_parentApplet.getAppletContext().showDocument(reguestURL,"_top");		
	}catch(Exception e){};
	if(timer!=null){
		timer.stop();
	}
	timer=null;
}//finish


public void init(QuizzApplet in_Applet) {
	m_parentApplet=in_Applet;
	setBackground(Color.white);
	setLayout(null);
	// The size is read here, so the panel must already have its bounds when init runs.
	mHeight=size().height;
	mWidth=size().width;
}//init


public void loadHead() {
	colorBgrClock = new Color(251,237,213);
	F=new Font("Helvetica", Font.BOLD, 15);
	fm=this.getFontMetrics(F);
	ButtonWidth = fm.stringWidth("Finish Assessment") + 20;
	
	// vTEST layout: [0] type, [1] seconds left, [2] active page, [4] test name with '_', '{' and
	// '}' standing in for space, ':' and ';'.
	mType=Integer.parseInt((String)m_parentApplet.vTEST.elementAt(0));
	m_TimeSec=Integer.parseInt((String)m_parentApplet.vTEST.elementAt(1));
	m_TimeSecInit=m_TimeSec;
	mActivePage=Integer.parseInt((String)m_parentApplet.vTEST.elementAt(2));
	mNameTest=(String)m_parentApplet.vTEST.elementAt(4);	
	mNameTest=mNameTest.replace('_',' ');
	mNameTest=mNameTest.replace('{',':');
	mNameTest=mNameTest.replace('}',';');	
	// Element 0 of BIG is not a page. With BIG.size() = 6 there are 5 pages, and a stored active
	// page of 7 is clamped to 4.
	mCountPage=m_parentApplet.BIG.size()-1;
	if(mActivePage>mCountPage-1){
		mActivePage=mCountPage-1;
	}
	if(mType==0) {
		imgBomb=m_parentApplet.m_Quizz.loadImageCash("media/standart/bomb.gif");
		m_parentApplet.paintProgress();
	}
	setFont(F);

	bFinish=new zTextButton("Finish Assessment");
	yButton=mHeight-ButtonHeight;
	add(bFinish);
	// The button sits 3 px from the right edge and is centred vertically.
	bFinish.reshape(mWidth-ButtonWidth-3,(mHeight-ButtonHeight)/2,ButtonWidth,ButtonHeight);
	bFinish.setBackground(m_parentApplet.mColorBGR);
	if(mType>1) {
		bFinish.disable();
	}
	mStateInt=new int[mCountPage];
	for(int i=0;i<mCountPage;i++) {
		mStateInt[i]=0;
		// A page string with two or more ';' fields has been visited. A negative first field marks
		// it OLD, any other number marks it ANSWER. A page with fewer fields stays NEW unless it
		// is the active page, which becomes OLD.
		Vector vGfxQuizz=stringToVectorWord((String)m_parentApplet.BIG.elementAt(i+1),";");
		if(vGfxQuizz.size()>1) {
			int m_USER_OK=Integer.parseInt((String)vGfxQuizz.elementAt(0));
			if(m_USER_OK<0) {mStateInt[i]=OLD;}					
			else {mStateInt[i]=ANSWER;}
		}
		if(mStateInt[i]==NEW&&i==mActivePage) {mStateInt[i]=OLD;}
	}//for i
	newBackBuffer();
	m_parentApplet.paintProgress();
}//loadHead

public Image loadImage(String in_fileName) {
	return m_parentApplet.loadImage(in_fileName);
}

public boolean mouseDown(Event _e, int _x, int _y) {
	setMyCursor(_x,_y);
	repaint();
	return true;
}//mouseDown

public boolean mouseMove(Event _e, int _x, int _y) {
	setMyCursor(_x,_y);
	repaint();
	return true;
}//mouseMove

public boolean mouseUp(Event _e, int _x, int _y) {
	if(mShowPages) {
		for(int i=0;i<mCountPage;i++) {
			// When a page icon is hit, the page being left is marked OLD unless it is answered.
			// Then the new page is saved and the applet loads it through NewQuizz.
			Rectangle r=(Rectangle)m_vRect.elementAt(i);//проверяем попал ли в i-тую кнопку курсор
			if(r.inside(_x,_y)) {
				if(mStateInt[mActivePage]!=ANSWER) mStateInt[mActivePage]=OLD;
				mActivePage=i;
				CreateStrTest();	
				showHandCursor();
				repaint();				
				m_parentApplet.NewQuizz();
				return true;
			}
		}//for
		repaint();
		return true;
	}
	else {
			return true;
	}
}//mouseUp

/**
 * If createImage returns null, drawing falls back to the panel's own graphics. paint, however,
 * draws only when backBuffer exists and otherwise calls this method again.
 */
private synchronized void newBackBuffer() {
	backBuffer=m_parentApplet.theApp.getParent().createImage(mWidth,mHeight);
	try{Thread.sleep(10);}catch(InterruptedException e){}
	
	if(m_parentApplet.DEBUG)System.out.println("backBuffer="+backBuffer);
	if(backBuffer!=null) {
		backGC=backBuffer.getGraphics();
	}
	else {
		backGC=getGraphics();
		if(m_parentApplet.DEBUG)System.out.println("===========backBuffer=null");
	}
	if(mShowPages) {setShowPages();}
	// Places the clock 60 px to the left of the Finish button.
	m_xClock=mWidth-ButtonWidth-60;
	if(mType==0) {
		if(m_TimeSec>0) {
			createStrTime();
			// Stops any previous timer first, so that only one timer calls timerAction.
			if(timer!=null) {
				timer.stop();
				timer=null;
			}
			timer=new Timer(this,1000);	
			timer.start();
		}//if m_TimeSec>0
	}
	if(m_parentApplet.DEBUG) System.out.println("backGC="+backGC);
	repaint();
}//newBackBuffer
	
	/**
	 * Builds one hit rectangle per page at x = 10 + i*dx; page 3, for example, starts at 52. It
	 * also resets mX, which paint uses for the icons, so the hit areas and the drawn icons line
	 * up.
	 */
	public void newPages() {
		if(m_vRect==null) m_vRect=new Vector(1,1);
		mX=10;		
		for(int i=0;i<mCountPage;i++) {
			Rectangle r=new Rectangle(mX+i*dx,yPage,WidthCB,HeightCB);
			m_vRect.addElement(r);		
		}	
	}//newPages

	
	public void nextQuestion() {
		if(mCountPage<2) return;//if first quizz is last
		int newPage=-1;
		// Wraps around, so with 5 pages the page after 4 is 0.
		newPage=((mActivePage+1) %mCountPage);
		if(mStateInt[mActivePage]!=ANSWER) mStateInt[mActivePage]=OLD;
		mActivePage=newPage;
		String str = String.valueOf(m_TimeSec);
		m_parentApplet.vTEST.setElementAt(str,1);
		str = String.valueOf(mActivePage);
		m_parentApplet.vTEST.setElementAt(str,2);

		m_parentApplet.NewQuizz();
		repaint();
  	// Only when m_dirName is null and the message_upload parameter is set, it opens that message
  	// URL in the frame named "bridge".
  	if(m_parentApplet.m_dirName==null){
  		String strMessage=m_parentApplet.getParameter("message_upload");
  		if(strMessage!=null){
  			try{
				try{Thread.sleep(100);}catch(InterruptedException e){}
				String strRnd=Double.toString(Math.random());
				URL reguestURL=new URL(m_parentApplet.getDocumentBase(),m_parentApplet.strEdugen_sid+strMessage+"&rnd="+strRnd);
				m_parentApplet.getAppletContext().showDocument(reguestURL,"bridge");
			}catch(Exception e){};
  		}
  	}//if
	}//public 'next open page

	/**
	 * Draws in this order: background, title, page icons, the active-page marker, then the clock.
	 * Only after that is the finished buffer copied to the screen.
	 */
	public void paint(Graphics _g) {
	 	if(backBuffer!=null) {
			backGC.setColor(m_parentApplet.mColorBGR);
			backGC.fillRect(0,0,mWidth,mHeight);
  				
			backGC.setColor(Color.black);
			if(F!=null) {
				backGC.setFont(F);
			}
			else {
				F=new Font("Helvetica", Font.BOLD, 15);
				backGC.setFont(F);
			}	
			if(mNameTest!=null) {
				backGC.drawString(mNameTest, 10,16);
			}
			if(mShowPages) {
				if(mStateInt==null) {
					setShowPages();
				}
				for(int i=0;i<mStateInt.length;i++) {
					// img[0..2] is the icon for each page state. The active page is then overdrawn
					// with img[3], or with img[4] when it is answered.
					backGC.drawImage(img[mStateInt[i]],mX+i*dx,yPage,null);
				}
				if(mStateInt[mActivePage]==ANSWER) 
					backGC.drawImage(img[4],mX+mActivePage*dx,yPage,null);
				else
					backGC.drawImage(img[3],mX+mActivePage*dx,yPage,null);
			}//if
		
			if(mType==0) {
				if(colorBgrClock!=null) {
					backGC.setColor(colorBgrClock);
				}
				else {
					colorBgrClock=new Color(251, 237, 213);
					backGC.setColor(colorBgrClock);
				}
				backGC.fillRect(m_xClock,mHeight-21,50,17);
				backGC.setColor(Color.black);
				backGC.drawRect(m_xClock,mHeight-21,50,17);
				
				if(strTime!=null) {
					if(fm==null) {
						fm=getFontMetrics(F);
					}
					// Centres the time text in the 50 px wide box, whose middle is at m_xClock +
					// 25.
					backGC.drawString(strTime,m_xClock + 25-fm.stringWidth(strTime)/2,mHeight-7);
				}
				if(imgBomb!=null) {
					backGC.drawImage(imgBomb,m_xClock - 40,mHeight - 20+1,null);
				}
				else {
					imgBomb=loadImage("media/standart/bomb.gif");
					if(imgBomb!=null) {
							backGC.drawImage(imgBomb,m_xClock -40,mHeight-20+1,null);
					}
				}
			
			}//if mType == 0
			
			_g.drawImage(backBuffer,0,0,this);
		}
		else {
			if(m_parentApplet.DEBUG)System.out.println(":::::: backBuffer = null  ::::::");
			newBackBuffer();
		}	

	}//paint
	
public void setAnswer() {
	// Marks the current page as answered, tells the quiz view that an answer exists, and redraws
	// the icons.
	mStateInt[mActivePage]=ANSWER;
	m_parentApplet.m_Quizz.setIsAnswer(true);
	repaint();
}//setAnswer

public void setClock(boolean in_clock) {
	mClock=in_clock;
}

	/**
	 * timerAction counts down only while this flag is true; it is set through setClock.
	 */
	private boolean mClock=false;
	/**
	 * Records the hovered page in mCurPage and shows a hand cursor over a page icon. Elsewhere it
	 * shows the default cursor. It returns false until the back buffer exists.
	 */
	boolean setMyCursor(int _x, int _y) {
		if(backBuffer == null) return false;
		if(mShowPages) {
			for(int i=0;i<mCountPage;i++) {
				Rectangle r=(Rectangle)m_vRect.elementAt(i);//проверяем попал ли в i-тую кнопку курсор
				if(r.inside(_x,_y)) {
					mCurPage=i;
					showHandCursor();					
					return true;
				}
			}
		}			
		showDefaultCursor();
		return false;
	}//set my cursor

	/**
	 * Loads page1.gif to page5.gif into img[0..4]. The icon size is taken from img[2], and the row
	 * sits 4 px above the bottom edge.
	 */
	public void setShowPages() {
		img=new Image[5];
		for(int i=0;i<5;i++) {
			img[i]=loadImage("media/standart/page"+(i+1)+".gif");			  
		}
		HeightCB=img[2].getHeight(this);
		WidthCB=img[2].getWidth(this);
		yPage=mHeight-HeightCB-4;
		newPages();	
		mShowPages=true;
	}//setShowPages

public void showDefaultCursor() {
  if(m_parentApplet!=null) {
  	Container par=m_parentApplet.theApp.getParent();
  	if(par instanceof Frame) ((Frame)par).setCursor(Cursor.DEFAULT_CURSOR);
  }
}//public showDefaultCursor

public void showHandCursor() {
  if(m_parentApplet!=null) {
  	Container par=m_parentApplet.theApp.getParent();
  	if(par instanceof Frame) ((Frame)par).setCursor(Cursor.HAND_CURSOR);
  }
}//public showHandCursor

/**
 * Splits on the separator, keeping empty pieces between separators. "1;a;b" gives [1, a, b] and
 * ";a" gives [, a]. A trailing separator adds no empty piece, so "a;" gives [a]. An empty input
 * gives one empty element.
 */
public Vector stringToVectorWord(String in_string,String in_separate) {
	Vector out_vector=new Vector(1,1);
	int indx1[]=new int[2];
	indx1[0]=0;
	int sep_len=in_separate.length();
	do{
		indx1[1]=in_string.indexOf(in_separate,indx1[0]);
		if(indx1[1]>-1) {
			out_vector.addElement(in_string.substring(indx1[0],indx1[1]));
			indx1[0]=indx1[1]+sep_len;
			}
			else {
			out_vector.addElement(in_string.substring(indx1[0],in_string.length()));
			break;
			}
	}while(indx1[0]<in_string.length());
	return out_vector;
}//public stringToVectorWord

/**
 * Counts down only while mClock is set. The test state is saved every 10 seconds and on each 4th
 * tick of the first 25 seconds. When the counter passes zero to -1, finish runs exactly once.
 */
public void timerAction(Timer timer) {
	// With a start of 60, the state is saved at 56, 52, 48, 44 and 36 (the early ticks) and at 50,
	// 40, 30, 20 and 10. At 0 the clock shows "00 : 00" but nothing is saved, and values below -1
	// only repaint.
	if(mClock) {
		m_TimeSec--;
		if(m_TimeSec>=0) {		
			createStrTime();
			// periodically store the remaining time and the active page
    	if(m_TimeSec%10==0&&m_TimeSec>0) {
    		CreateStrTest();	
    	}//if
    	else if((m_TimeSecInit-m_TimeSec)%4==0&&m_TimeSec>0&&m_TimeSecInit-m_TimeSec<25) {
    		CreateStrTest();	
    	}//else
		}//if>=0
		else if(m_TimeSec==-1) {
			finish();
		}//else
		repaint();
	}//if
}//public timerAction

/**
 * Skips the default clearing of the background, so the buffered image is drawn straight over the
 * old one.
 */
public void update(Graphics g) {
  paint(g);
}
}//end Head class
