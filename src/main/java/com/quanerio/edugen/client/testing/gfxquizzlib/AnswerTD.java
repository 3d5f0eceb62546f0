/*
 * Runs a drag-and-drop fill-in answer: words from the DRAG_TEXT list sit in drag slots at the
 * right, and the answer text contains [DA] markers that become edit boxes the user drops words
 * into. Mouse handlers move a word between slots and boxes, keeping iStart (word per slot) and
 * m_viStop (word per box, stored as strings, "-1" for empty) in step. When m_single is above 3,
 * dropping a word inserts a new box and rewrites strAnswer[0], so box count and text change
 * together. pressCheck compares boxes with RIGHT_ANSWER, and showAnswer resets and then animates
 * each correct word into place on timer ticks, one step per repaint.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.util.Timer;
import com.quanerio.util.iTimerListener;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class AnswerTD extends Answer   implements iTimerListener
{  
	/**
	 * Drop rectangles of the drag slots, indexed by slot; drawEditBoxs rebuilds it, and the mouse
	 * handlers and the animation read it.
	 */
	public 	Vector					m_vRectDrag = new Vector(1,1);
	/**
	 * Start and stop points of the animated word. The -100 starting values lie off screen until
	 * newDrag or newDrag4 sets real points.
	 */
	private int 					m_X_Start=-100;
	private int 					m_Y_Start=-100;
	private int 					m_X_Stop=-100;
	private int 					m_Y_Stop=-100;

	/**
	 * Top-left position where paint draws the word being dragged or animated.
	 */
	private int 					m_X_ActiveDrag=-100;
	private int 					m_Y_ActiveDrag=-100; 
	private int 					xPrev = 0;
	private int 					yPrev = 0;
	/**
	 * Index into m_vDrag of the word being dragged or animated; -1 means none, and paint then
	 * draws only hover highlights.
	 */
	private int 					Active=-1;
	/**
	 * Where the current drag began: a slot index when below 100, otherwise 1001 plus the edit-box
	 * index.
	 */
	private int						ActiveStart=-1;
	/**
	 * One entry per original edit box, each a "+"-separated list of 1-based drag-word numbers. A 0
	 * entry yields -1, which the animation skips.
	 */
	private Vector					iCorrectStop;
	/**
	 * Width reserved for one drag-slot column: the widest drag word plus 1, and never less than
	 * 25.
	 */
	private int						maxLength;
	private int						m_StrDragActive=-1; 
	/**
	 * Index of the edit box, or answer group, being animated; showAnswer sets it to -1 so the
	 * first tick only loads the first target.
	 */
	int 							i_float=0;
	/**
	 * Absolute x and y distances of the current animation leg, which pick the axis that
	 * timerAction steps along. testSize also writes dy, so showAnswer has to reset both before
	 * starting the timer.
	 */
	int 							dx=0;
	int 							dy=0;
	
	/**
	 * Pixels moved along the main axis per timer step, and the distance within which the word
	 * counts as arrived.
	 */
	int								COUNT_STEP=18;
	/**
	 * Set by paint and cleared by timerAction, so the animation advances at most one step per
	 * completed repaint.
	 */
	boolean 						paint=true;
	
	/**
	 * With this many drag words or more, the slots are laid out in two columns. calcMaxLenght may
	 * lower it so that a crowded single column switches to two.
	 */
	int 	COUNT_WORDS=16;
	/**
	 * Edit-box index the insertion animation targets; it passes both inserted boxes and the ">>"
	 * placeholder closing each group.
	 */
	int 	m_DA_Plus=0;
	/**
	 * Position within the current group's "+" list and that list's length, used only by newDrag4.
	 */
	int 	i_float_Plus=0;
	int 	i_float_PlusMax=0;
	/**
	 * ANSWER text as read, restored by pressReset because insert and delete rewrite strAnswer[0].
	 */
	String 	mInitStrAnswer=null;
	
	/**
	 * Appends the drag-slot contents and then the edit-box contents, each ending with ";". For
	 * example, slots {0,-1,2} and boxes {"1","-1"} add "0;-1;2;1;-1;". setStateAnswer reads this
	 * same order back.
	 */
	public String CreateStrAnswer(String in_str)
	{	
		for(int i=0;i<m_Size;i++)
		{
			in_str+=iStart[i]+";";
		}
		for(int i=0;i<m_SizeStop;i++)
		{
			in_str+=Integer.parseInt((String)m_viStop.elementAt(i))+";";
		}
		return in_str;
	}
	
	/**
	 * Removes edit box in_count and drops one [DA] marker together with the text segment after it
	 * from the answer. That segment is the " , " that InsertNewEdit added after an inserted box.
	 * m_SizeStop must stay equal to the box count.
	 */
	public void DeleteEdit(int in_count)
	{		
		mGfxQuizz.m_vStrEdit.removeElementAt(in_count);
		m_viStop.removeElementAt(in_count);
		// A "." is appended before splitting and cut off the last segment again afterwards, so the
		// trailing text is left as it was.
		Vector vDA=mGfxQuizz.m_quizz.stringToVectorWord(mGfxQuizz.strAnswer[0]+".","[DA]");
		String newStr="";
		for(int i=0;i<(in_count);i++)
		{
			newStr+=(String)vDA.elementAt(i)+"[DA]";
		}
		// Keeps segment in_count and then skips segment in_count+1: "a[DA]b[DA]c[DA]d" with
		// in_count 1 becomes "a[DA]b[DA]d".
		newStr+=(String)vDA.elementAt(in_count)+"[DA]";
		for(int i=in_count+2;i<(vDA.size()-1);i++)
		{
			newStr+=(String)vDA.elementAt(i)+"[DA]";
		}
		String end=(String)vDA.elementAt(vDA.size()-1);
		newStr+=(end).substring(0,end.length()-1);
		mGfxQuizz.strAnswer[0]=newStr;	
		m_SizeStop--;	
	}
	
	/**
	 * Inserts a filled edit box at in_count and moves the old box at that index, for example the
	 * empty ">>" one, to in_count+1. The text gains " , " plus a marker right after segment
	 * in_count, and m_SizeStop grows by one.
	 */
	public void InsertNewEdit(int in_count,int in_Active)
	{		
		mGfxQuizz.m_vStrEdit.insertElementAt((String)m_vDrag.elementAt(in_Active),in_count);
		m_viStop.insertElementAt(String.valueOf(in_Active),in_count);
		// Only when m_single is 3 or 5 does the source slot keep its word, so one word can be
		// placed more than once.
		if((m_single!=3)&&(m_single!=5))
		{
			for(int j=0;j<m_Size;j++)
			{
				if(iStart[j]==in_Active) iStart[j]=-1;
			}
		}
		Vector vDA=mGfxQuizz.m_quizz.stringToVectorWord(mGfxQuizz.strAnswer[0]+".","[DA]");
		String newStr="";
		for(int i=0;i<(in_count+1);i++)
		{
			newStr+=(String)vDA.elementAt(i)+"[DA]";
		}
		newStr+=" , [DA]";
		for(int i=in_count+1;i<(vDA.size()-1);i++)
		{
			newStr+=(String)vDA.elementAt(i)+"[DA]";
		}
		String end=(String)vDA.elementAt(vDA.size()-1);
		newStr+=(end).substring(0,end.length()-1);
		mGfxQuizz.strAnswer[0]=newStr;		
		m_SizeStop++;	
	}

	/**
	 * Completes one leg of the fixed-box animation: it writes the correct word into box i_float,
	 * then newDrag loads the next target. When i_float is -1, only newDrag runs.
	 */
	public void StepDrag()
	{
		if(i_float>-1)
		{
			Vector v=mGfxQuizz.m_quizz.stringToVectorWord((String)iCorrectStop.elementAt(i_float),"+");
			int	IntCorrect=Integer.parseInt((String)v.elementAt(0))-1;			
			if((IntCorrect)>-1)
			{
				mGfxQuizz.m_vStrEdit.setElementAt((String)m_vDrag.elementAt(IntCorrect),i_float);
				int num=Integer.parseInt((String)v.elementAt(0))-1;
				m_viStop.setElementAt(String.valueOf(Active),i_float);
			
				if((m_single!=3)&&(m_single!=5)) iStart[IntCorrect] = -1;
			}
			else {	newDrag();	}	
			drawBackBuffer(backGC);		
		}
		newDrag();		
	}
	
	/**
	 * Completes one leg of the insertion animation: it inserts the word at m_DA_Plus and advances
	 * past it, then newDrag4 picks the next word or group.
	 */
	public void StepDrag4()
	{
		if(i_float>-1)
		{
			InsertNewEdit(m_DA_Plus,Active);
			drawBackBuffer(backGC);	
			m_DA_Plus++;
			newDrag4();
		}
		else
			{
			newDrag4();
		}
	}
	
	/**
	 * Handles the show, check and reset buttons, and always ends with showLink and a return of
	 * true, except on the early returns.
	 */
	public boolean action(Event e, Object obj) 
	{				
	  	if(e.target==mGfxQuizz.m_quizz.butShow)
	 	{
			mGfxQuizz.m_quizz.m_ShowRightAns = false;
			showAnswer();	    			
			mGfxQuizz.m_quizz.m_ShowLink=-1;
			mGfxQuizz.m_quizz.setbutCheckState(false);			
		}
		else if(e.target==mGfxQuizz.m_quizz.butCheck)
	    { 
			pressCheck();			
			// mType 0 stops the clock and records the answer at once, without repaint or sound.
			if( mGfxQuizz.m_quizz.mType == 0)
			{				
				mGfxQuizz.m_quizz.m_parentApplet.m_Head.setClock(false);
				mGfxQuizz.m_quizz.m_parentApplet.setNewAnswer();
				return true;			
			}					
    	    mGfxQuizz.m_quizz.repaint();
	   		if(mGfxQuizz.m_quizz.m_parentApplet.showResponce)
	   		{    			
	   			mGfxQuizz.m_quizz.PlaySoundCheck();
	   			mGfxQuizz.m_quizz.setbutShowState(true);
	   		}
    		// The state string is rebuilt before setNewAnswer on both paths; the paths differ only
    		// in the return value.
    		mGfxQuizz.CreateStrGfxQuizz();	    			
	    	if(!mGfxQuizz.m_quizz.m_parentApplet.showResponce)
	    	{	
	    		mGfxQuizz.m_quizz.m_parentApplet.setNewAnswer();
	    		return true;
			}
    		else 
    		{
    			mGfxQuizz.m_quizz.m_parentApplet.setNewAnswer();    			
			}
	    }
	    else if(e.target==mGfxQuizz.m_quizz.butReset)
	    { 
	   		mGfxQuizz.m_quizz.m_ShowRightAns = false;
	   		mGfxQuizz.m_quizz.setbutCheckState(false);
	    	pressReset();
	    	if( mGfxQuizz.m_quizz.mType == 0)
	    	{
	    		mGfxQuizz.m_quizz.m_USER_OK = -1;	    		
	    	}
	    	mGfxQuizz.CreateStrGfxQuizz();
	    }
	    mGfxQuizz.m_quizz.showLink();
	    return true;
	}

	/**
	 * Picks the answer row height and the drag-column width. A "UP]/[DOWN" in the answer text or
	 * in any drag word doubles the row height to fit stacked two-line text.
	 */
	public void calcMaxLenght()
	{			
		if(mGfxQuizz.strAnswer[0].indexOf("UP]/[DOWN")>-1)
		{
			mGfxQuizz.dyAns	=	2*mGfxQuizz.fmAns.getHeight()+4;	
		}
		else
		{
			mGfxQuizz.dyAns	=	mGfxQuizz.fmAns.getHeight()+2;	
		}
		int dh=(mGfxQuizz.fmAns.getHeight()+1);	
		for(int i=0;i<m_Size;i++)
		{
			String 	curStr=(String)m_vDrag.elementAt(i);					
			if(curStr.indexOf("UP]/[DOWN")>-1)
			{
				mGfxQuizz.dyAns	=	2*mGfxQuizz.fmAns.getHeight()+4;	
				dh	=	2*mGfxQuizz.fmAns.getHeight();
				break;
			}
		}
		// Example: mHeight 300, dyAns 20, 5 words give (300-10-20)/5 = 54 px per slot. If dh is
		// larger than that, COUNT_WORDS drops to 4, so 5 is no longer below it and the two-column
		// layout is used.
		if(m_Size<(COUNT_WORDS))
		{	
			int dy=(mHeight-10-mGfxQuizz.dyAns)/m_Size;
			if(dh>dy)
			{
				COUNT_WORDS=m_Size-1;
				dy=(mHeight-10-mGfxQuizz.dyAns)*2/m_Size;
			}
		}
		else
		{
			int dy=(mHeight-10-mGfxQuizz.dyAns)*2/m_Size;
		}
		
		maxLength	=	25;
		if(m_Size<(COUNT_WORDS))
		{	
			for(int i=0;i<m_Size;i++)
			{					
				String 	str=(String)m_vDrag.elementAt(i);
				maxLength=Math.max(maxLength,mGfxQuizz.getLengthString(str,mGfxQuizz.fmAns,mGfxQuizz.fmAnsS)+1);
			}
		}
		else
		{
			for(int i=0;i<m_Size;i++)
			{
				String 	str=(String)m_vDrag.elementAt(i);
				maxLength=Math.max(maxLength,mGfxQuizz.getLengthString(str,mGfxQuizz.fmAns,mGfxQuizz.fmAnsS)+1);
			}
		}		
	}

	public void clear()
	{
		super.clear();
		m_vRectDrag=null;
		iCorrectStop=null;
		mInitStrAnswer=null;
	}

	/**
	 * Redraws the back buffer: an optional "Answer:" title, then the answer text with its edit
	 * boxes, then the drag slots. The text width leaves room for one or two drag columns.
	 */
	public void drawBackBuffer(Graphics _g)
	{
		super.drawBackBuffer(_g);
		int curY=20;
		_g.setColor(Color.black);
		
		if(mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
		{
			_g.setFont(mGfxQuizz.fontTitle);
			_g.drawString("Answer:", 10, curY);
			curY+=mGfxQuizz.dyAns;
		}
		_g.setFont(mGfxQuizz.fontAns);
		_g.setColor(mGfxQuizz.m_ColorTXT_Answers);
		if(mGfxQuizz.m_vRectEdit!=null)
		{
			mGfxQuizz.m_bCreateRect=false;	
		}
		// The edit-box list is replaced and m_CurDA zeroed right before drawStringTotal lays out
		// the text, and the mouse handlers read m_vRectEdit afterwards.
		mGfxQuizz.m_vRectEdit=new Vector (1,1);
		mGfxQuizz.m_CurDA=0;
		if(m_Size<(COUNT_WORDS))
		{
			mGfxQuizz.drawStringTotal(_g,mGfxQuizz.strAnswer[0],mGfxQuizz.m_x_Answers,curY,mGfxQuizz.dyAns,
				mWidth-maxLength-mGfxQuizz.m_x_Answers-30,
				mGfxQuizz.fontAns,
				mGfxQuizz.fontAnsS,
				mGfxQuizz.fmAns,
				mGfxQuizz.fmAnsS);
		}
		else		
		{
			mGfxQuizz.drawStringTotal(_g,mGfxQuizz.strAnswer[0],mGfxQuizz.m_x_Answers,curY,mGfxQuizz.dyAns,
				mWidth-maxLength-maxLength-mGfxQuizz.m_x_Answers-40,
				mGfxQuizz.fontAns,
				mGfxQuizz.fontAnsS,
				mGfxQuizz.fmAns,
				mGfxQuizz.fmAnsS);
		}
			
		drawEditBoxs();		
	}

	public void drawBuffer()
	{
	}

	/**
	 * Lays out the drag slots at the right edge, stores each rectangle in m_vRectDrag by slot
	 * index, and draws the slot's word, or strNull when iStart holds -1.
	 */
	public void drawEditBoxs()
	{	
		String 	curStr="";
		int 	dx=0;
		int		dh=mGfxQuizz.fmAns.getHeight()-2;
		int 	xLeft = 17;
		int 	yTop = 10+mGfxQuizz.dyAns;
		int 	curY=yTop;
		Rectangle r;
		
		m_vRectDrag=new Vector (1,1);
		if(m_Size<(COUNT_WORDS))
		{	
			int 	dy=0;
			if(mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
			{
				dy=(mHeight-10-mGfxQuizz.dyAns)/m_Size;
			}
			else
			{
				dy=(mHeight-25-20)/m_Size;
			}
			// The single column is placed 17 px in from the right edge and spaced evenly over the
			// height left below the answer row.
			xLeft=mWidth-maxLength-17;
			for(int i=0;i<m_Size;i++)
			{
				if(iStart[i]>-1)curStr=(String)m_vDrag.elementAt(iStart[i]);
				else curStr=strNull;
				dx=mGfxQuizz.getLengthString(curStr,mGfxQuizz.fmAns,mGfxQuizz.fmAnsS)+1;				
				if(curStr.indexOf("UP]/[DOWN")>-1)
				{
					// A stacked "UP]/[DOWN" word gets a box about twice as tall, moved up by half
					// a line.
					r=new Rectangle(xLeft-1,curY-dh+5-dh/2,dx+2,2*dh+5);
				}
				else
				{
					r=new Rectangle(xLeft-1,curY-dh+5,dx+2,dh+4);
				}	
				if(m_vRectDrag.size()<=i)
				{
					m_vRectDrag.addElement(r);
				}
				else
				{
					m_vRectDrag.setElementAt(r,i);
				}														
				mGfxQuizz.drawActive(backGC,r,mGfxQuizz.m_ColorDrag,
				curStr,0,0);

				curY+=dy;	
			}				
		}
		else
		{	
			int 	dy=0;
			if(mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
			{
				// Each row holds a pair of slots, so the row pitch is twice the single-column
				// spacing.
				dy=(mHeight-10-mGfxQuizz.dyAns)*2/m_Size;
			}
			else
			{
				dy=(mHeight-10)*2/m_Size;
			}
			
			// two columns of drag boxes, two items per row
			xLeft=mWidth-maxLength-maxLength-27;
			for(int i=0;i<m_Size;i++)
			{
				if(iStart[i]>-1)curStr=(String)m_vDrag.elementAt(iStart[i]);
				else curStr=strNull;
				dx=mGfxQuizz.getLengthString(curStr,mGfxQuizz.fmAns,mGfxQuizz.fmAnsS)+1;
				int DY=0;				
				if(curStr.indexOf("UP]/[DOWN")>-1)
				{
					DY=dh/2;
					r=new Rectangle(xLeft-1,curY-dh+5-dh/2,dx+2,2*dh+5);
				}
				else
				{
					r=new Rectangle(xLeft-1,curY-dh+5,dx+2,dh+3);
				}		
			if(m_vRectDrag.size()<=i)
			{
				m_vRectDrag.addElement(r);
			}
			else
			{
				m_vRectDrag.setElementAt(r,i);
			}										
			mGfxQuizz.drawActive(backGC,r,mGfxQuizz.m_ColorDrag,
				curStr,0,0);
				// The loop index is advanced inside the body to fill the right-hand slot of the
				// row; with an odd count, the last row has only a left slot.
				i++;
				if(i>=m_Size)
				{	
					break;
				}
				if(iStart[i]>-1)curStr=(String)m_vDrag.elementAt(iStart[i]);
				else curStr=strNull;
				dx=mGfxQuizz.getLengthString(curStr,mGfxQuizz.fmAns,mGfxQuizz.fmAnsS)+1;
				DY=0;	
				if(curStr.indexOf("UP]/[DOWN")>-1)
				{
					DY=dh/2;
					r=new Rectangle(xLeft-1+maxLength+5,curY-dh+5-dh/2,dx+2,2*dh+4);
				}
				else
				{
					r=new Rectangle(xLeft+maxLength+5,curY-dh+5,dx+2,dh+3);
				}
				m_vRectDrag.addElement(r);
			if(m_vRectDrag.size()<=i)
			{
				m_vRectDrag.addElement(r);
			}
			else
			{
				m_vRectDrag.setElementAt(r,i);
			}											
			mGfxQuizz.drawActive(backGC,r,mGfxQuizz.m_ColorDrag,
				curStr,0,0);
			curY+=dy;	
			}
		}
	     
	}

	/**
	 * Ends the fixed-box animation: it clears the moving word, marks the right answer as shown and
	 * stops the timer.
	 */
	private void finish()	
	{
		Active=-1;	
		mGfxQuizz.m_quizz.repaint();   
	    mGfxQuizz.m_quizz.m_ShowRightAns = true;
	    mGfxQuizz.m_quizz.showLink();
	    if(timer!=null)
		{
			timer.stop();									
			timer=null;
		}
	}

	/**
	 * Starts a drag while no animation runs. Edit boxes are tested before drag slots, and only a
	 * filled box gives up its word, which empties that box. Picking a slot takes its word, and
	 * clears the slot unless m_single is 3 or 5.
	 */
	public boolean mouseDown(Event _e, int x, int y)
	{
		if(timer!=null) return false;
		if(setMyCursor(x,y))
	    {
			if(mGfxQuizz.m_vRectEdit!=null)
			{
	    	for(int i=0;i<mGfxQuizz.m_vRectEdit.size();i++)
			{
	    		Rectangle r=(Rectangle)mGfxQuizz.m_vRectEdit.elementAt(i);
				if(r.inside(x,y))
		    	{
					mGfxQuizz.m_StrEditActive=i;
	    			if(Integer.parseInt((String)m_viStop.elementAt(i))>-1)	
					{
						// values from 1001 up mark a drag that started in an edit box
						ActiveStart=1001+i;
							mGfxQuizz.m_vStrEdit.setElementAt(strNull,i);
							Active=Integer.parseInt((String)m_viStop.elementAt(i));							
							m_viStop.setElementAt("-1",i);
			   			xPrev	=	x; 
						yPrev	= 	y;		
						m_X_ActiveDrag = 	r.x;
		      			m_Y_ActiveDrag = 	r.y+r.height-3;	
		      			mGfxQuizz.m_quizz.showHandCursor();
	  				}
			    	return true;
		    	}
	    	}
			}
			for(int i=0;i<m_vDrag.size();i++)
	    	{
	    		Rectangle r=(Rectangle)m_vRectDrag.elementAt(i);
				if(r.inside(x,y))
		    	{
					ActiveStart=i;
					// An empty slot yields -1 here, so no drag follows.
					Active=iStart[i];
			   		xPrev= x;
			   		yPrev= y;
			   		m_X_ActiveDrag = 	r.x;
			   		m_Y_ActiveDrag = 	r.y+r.height-3;	
			   		if((m_single!=3)&&(m_single!=5)) iStart[i]=-1;
			    	return true;
		    	}
	    	}
		}
    	mGfxQuizz.m_quizz.repaint();
		return false;
	}

	/**
	 * Moves the dragged word by the pointer delta since the last event and highlights the edit box
	 * under the pointer as a drop target.
	 */
	public boolean mouseDrag(Event e, int x, int y)
	{
		if(timer!=null) return false;	
		if(Active>-1)
	    {
			mGfxQuizz.m_StrEditActive	=	-1;
			m_StrDragActive				= 	-1;	
			m_X_ActiveDrag		+= 	x-xPrev;
			m_Y_ActiveDrag		+= 	y-yPrev;
	   		xPrev				= 	x;
	   		yPrev				= 	y;
    		for(int i=0;i<mGfxQuizz.m_vRectEdit.size();i++)
    		{
    			Rectangle r=(Rectangle)mGfxQuizz.m_vRectEdit.elementAt(i);
	    		if(r.inside(x,y))
	    		{    				   				
   		  			mGfxQuizz.m_StrEditActive	=	i;
	    		}
			}
	        mGfxQuizz.m_quizz.repaint();		
	        return true;	
    	}
    	return false;
	}
	
	/**
	 * Updates the hover state and repaints only when the hovered slot or box changed.
	 */
	public boolean mouseMove(Event _e, int x, int y)
{
	if(timer!=null) return false;
    int actDrag	=	m_StrDragActive;
	int actEdit	=	mGfxQuizz.m_StrEditActive;
    setMyCursor(x,y);
	if((actDrag!=m_StrDragActive)||(actEdit!=mGfxQuizz.m_StrEditActive))
	{
	    mGfxQuizz.m_quizz.repaint();
	}
	    return true;
	}
    
	/**
	 * Drops the dragged word. An empty edit box takes it first, then an empty drag slot; otherwise
	 * the word goes back to where it came from, a slot or the 1001-based box.
	 */
	public boolean mouseUp(Event _e, int x, int y)
	{
		if(timer!=null) return false;
		if(Active<0)
	    {
			mGfxQuizz.m_StrEditActive=-1;
			m_StrDragActive = -1;
			return false;
		}
		for(int i=0;i<mGfxQuizz.m_vRectEdit.size();i++)
    	{
    		Rectangle r=(Rectangle)mGfxQuizz.m_vRectEdit.elementAt(i);
    		if(r.inside(x,y)&&(Active>-1))
    		{    		
    			if(Integer.parseInt((String)m_viStop.elementAt(i))<0)
    			{
    				// In insertion mode a new filled box is created at i and the empty one shifts
    				// to i+1; the two set calls that follow then rewrite the same box.
    				if(m_single>3)
					{
    					InsertNewEdit(i,Active);
    				}    				
   					m_viStop.setElementAt(String.valueOf(Active),i);
				    mGfxQuizz.m_vStrEdit.setElementAt((String)m_vDrag.elementAt(Active),i);
					if((m_single>3)&&(ActiveStart>100))
					{
						// A source box after i was pushed down one place by the insertion.
						// Example: source 1004 (box 3) dropped on box 1 means box 3 became box 4,
						// so DeleteEdit(4).
						if(i>(ActiveStart-1001))
						{
							DeleteEdit(ActiveStart-1001);
						}
						else
						{
							DeleteEdit(ActiveStart-1001+1);
						}
					}
				    drawBackBuffer(backGC);	
				    mGfxQuizz.m_StrEditActive=-1;				    
				    Active=-1;
				    userAct();
				    return true;
			    }
    		}
    	}
		for(int i=0;i<m_vDrag.size();i++)
    	{
    		Rectangle r=(Rectangle)m_vRectDrag.elementAt(i);
			if((r.inside(x,y))&&(Active>-1))
    		{
	    		if(iStart[i]<0)
    			{
			  	    iStart[i]=Active;
					if(ActiveStart>100) 
					{
					    mGfxQuizz.m_vStrEdit.setElementAt(strNull,ActiveStart-1001);
						if(m_single>3) DeleteEdit(ActiveStart-1001);
					}
				    drawBackBuffer(backGC);	
				    mGfxQuizz.m_StrEditActive=-1;				    
				    Active=-1;
		  	        userAct();
	    		    return true;
			    }
    		}
    	}
    	// Fallback: the word goes back to its origin slot or box.
    	if(ActiveStart<100)
    	{
			iStart[ActiveStart]=Active;	
		    Active=-1;
	    }
    	else 
    	{
    		m_viStop.setElementAt(String.valueOf(Active),ActiveStart-1001);
    		mGfxQuizz.m_vStrEdit.setElementAt((String)m_vDrag.elementAt(Active),ActiveStart-1001);
			drawBackBuffer(backGC);	
   		    Active=-1;
   		}
		mGfxQuizz.m_quizz.showDefaultCursor();
		mGfxQuizz.m_StrEditActive=-1;
		m_StrDragActive = -1;
		Active=-1;		
    	mGfxQuizz.m_quizz.repaint();
		return true;
	}

	/**
	 * Moves to the next edit box for the fixed-box animation and sets the path from the slot of
	 * its first correct word to that box. Entries of 0 are skipped by recursion, and finish runs
	 * after the last box.
	 */
	public void newDrag()	
	{
		i_float++;
		if(i_float>=m_SizeStop)
		{	
			finish();
		}
		else
		{
			Vector v = mGfxQuizz.m_quizz.stringToVectorWord((String)iCorrectStop.elementAt(i_float),"+");
			Active=Integer.parseInt((String)v.elementAt(0))-1;
			if(Active<0) 
			{
				newDrag();
				return;
			}							
			Rectangle r=(Rectangle)m_vRectDrag.elementAt(Active);
			Rectangle r1=(Rectangle)mGfxQuizz.m_vRectEdit.elementAt(i_float);
			int DY=0;
			String 	curStr=(String)m_vDrag.elementAt(Active);
			if(curStr.indexOf("UP]/[DOWN")>-1)
			{
				DY=mGfxQuizz.dyAns/2;
			}
			m_X_Start 			= 	r.x;
			// For a stacked word, the endpoints are raised by half a row so the word's baseline
			// lines up.
			m_Y_Start 			= 	r.y+r.height-3-DY;
			m_X_Stop			= 	r1.x;
			m_Y_Stop			= 	r1.y+r.height-3-DY;
			dx=Math.abs(m_X_Stop-m_X_Start);
			dy=Math.abs(m_Y_Stop-m_Y_Start);
			m_X_ActiveDrag	= 	m_X_Start;
		    m_Y_ActiveDrag 	= 	m_Y_Start;			
		}
	  
	}
	
	/**
	 * Moves to the next word of the current group for the insertion animation, or to the next
	 * group once its list is used up. Example after showAnswer: i_float_Plus becomes 1, which is
	 * at least the max of 0, so i_float becomes 0, i_float_Plus becomes 0, m_DA_Plus becomes 0,
	 * and the first word of group 0 is loaded.
	 */
	public void newDrag4()	
	{
		i_float_Plus++;
		if(i_float_Plus>=i_float_PlusMax)
		{
			i_float++;	
			if(i_float<iCorrectStop.size())
			{
				i_float_Plus = 0; 
				// Increasing the index here steps over the ">>" placeholder box that closes the
				// finished group.
				m_DA_Plus++;
			}
		}
		// After the last group, the animation ends with a fresh Link for the quiz before the timer
		// is stopped.
		if(i_float>=iCorrectStop.size())
		{	
			Active=-1;
			mGfxQuizz.m_quizz.repaint();
   		    mGfxQuizz.m_quizz.m_ShowRightAns = true;
			mGfxQuizz.m_quizz.repaint();
   			
   			if(mGfxQuizz.m_quizz.m_Link!=null) 
			{
   				mGfxQuizz.m_quizz.m_Link.clear();
				mGfxQuizz.m_quizz.m_Link=null;
			}		
			mGfxQuizz.m_quizz.m_Link=new Link();
			mGfxQuizz.m_quizz.m_Link.init(mGfxQuizz);   					
			
			if(timer!=null)
			{
				timer.stop();									
				timer=null;
			}
		}
		else		
		{
			Vector v = mGfxQuizz.m_quizz.stringToVectorWord((String)iCorrectStop.elementAt(i_float),"+");
			i_float_PlusMax=v.size();
			Active = Integer.parseInt((String)v.elementAt(i_float_Plus))-1;
			if(Active<0) 
			{
				newDrag4();
				return;
			}							
			Rectangle r=(Rectangle)m_vRectDrag.elementAt(Active);
			Rectangle r1=(Rectangle)mGfxQuizz.m_vRectEdit.elementAt(m_DA_Plus);
			int DY=0;
			String 	curStr=(String)m_vDrag.elementAt(Active);
			if(curStr.indexOf("UP]/[DOWN")>-1)
			{
				DY=mGfxQuizz.dyAns/2;
			}
			m_X_Start 			= 	r.x;
			m_Y_Start 			= 	r.y+r.height-3-DY;
			m_X_Stop			= 	r1.x;
			m_Y_Stop			= 	r1.y+r.height-3-DY;
			dx=Math.abs(m_X_Stop-m_X_Start);
			dy=Math.abs(m_Y_Stop-m_Y_Start);
			m_X_ActiveDrag	= 	m_X_Start;
		    m_Y_ActiveDrag 	= 	m_Y_Start;			
		}
	}

	/**
	 * Draws the overlay above the back buffer: the dragged or animated word, else the hovered
	 * slot, else the hovered box. Adding yAnswer and subtracting m_SrcTop converts buffer
	 * coordinates to the scrolled quiz view.
	 */
	public void paint(Graphics g)
	{
		if(Active>-1)
		{
			g.setColor(Color.black);
			mGfxQuizz.drawStringTotal(g,(String)m_vDrag.elementAt(Active),m_X_ActiveDrag,m_Y_ActiveDrag+mGfxQuizz.yAnswer-mGfxQuizz.m_quizz.m_SrcTop
	    			,mGfxQuizz.dyAns,
					 maxLength*2,
					mGfxQuizz.fontAns,
					mGfxQuizz.fontAnsS,
					mGfxQuizz.fmAns,
					mGfxQuizz.fmAnsS);
	  	}
		else
		if(m_StrDragActive>-1)
		{
			Rectangle r=(Rectangle)m_vRectDrag.elementAt(m_StrDragActive);
	     	String strEdit = "";
	    	if(iStart[m_StrDragActive]>-1)
	    	{
	     		strEdit=(String)m_vDrag.elementAt(iStart[m_StrDragActive]);
	    	}
	    	else
	    	{
	    		strEdit=strNull;
			}
	    	mGfxQuizz.drawActive(g,r,mGfxQuizz.m_ColorDragAct,
			strEdit,-1,
			mGfxQuizz.yAnswer-1-mGfxQuizz.m_quizz.m_SrcTop);	    	
		}		
		else
		if(mGfxQuizz.m_StrEditActive>-1)
		{
			Rectangle r=(Rectangle)mGfxQuizz.m_vRectEdit.elementAt(mGfxQuizz.m_StrEditActive);
	    	String strEdit = (String)mGfxQuizz.m_vStrEdit.elementAt(mGfxQuizz.m_StrEditActive);
	    	mGfxQuizz.drawActive(g,r,mGfxQuizz.m_ColorDragAct,
	    		strEdit,-1,
	    		mGfxQuizz.yAnswer-1-mGfxQuizz.m_quizz.m_SrcTop);
		}
		// Re-enables timerAction, which waits for this flag before taking its next step.
		paint=true;		
	}

	/**
	 * Scores the placed words. In fixed mode every box must hold a word listed for it. In
	 * insertion mode, the number of empty boxes seen so far picks the RIGHT_ANSWER group that a
	 * box is compared with. The filled-box count must then equal the number of positive entries,
	 * and the match count must equal all entries.
	 */
	public void pressCheck()
	{		
		if(timer!=null)
		{
			timer.stop();									
			timer=null;
		}

		int Count=0;
		if(m_single<4)
		{
			for(int i=0;i<iCorrectStop.size();i++)
			{
				Vector v = mGfxQuizz.m_quizz.stringToVectorWord((String)iCorrectStop.elementAt(i),"+");
				int curStop=Integer.parseInt((String)m_viStop.elementAt(i));
				for(int j=0;j<v.size();j++)
				{
					if(curStop==(Integer.parseInt((String)v.elementAt(j))-1))
					{
						Count++;
						break;
					}
				}
			}
			// The match count is compared with m_SizeStop, so this relies on RIGHT_ANSWER having
			// one group per edit box.
			if(Count==m_SizeStop)	
			{
				mGfxQuizz.m_quizz.m_USER_OK = 1;
				mGfxQuizz.m_quizz.m_ShowLink=0;
			}
			else		{
				mGfxQuizz.m_quizz.m_USER_OK = 0;
				mGfxQuizz.m_quizz.m_ShowLink=1;
			}
		}
		else
		{  			   
   			int nullEdit=0;
   			int totalCountRight=0;
   			int totalCountRightNN=0;
   			int totalCount=0;
			int[] totalCountEl = null;
			totalCountEl = new int[iCorrectStop.size()];
			for(int i=0;i<iCorrectStop.size();i++)
			{
				Vector v = mGfxQuizz.m_quizz.stringToVectorWord((String)iCorrectStop.elementAt(i),"+");
				totalCountEl[i]	=	v.size();
				
				for(int j=0;j<v.size();j++)
				{
					totalCountRight++;
					if(Integer.parseInt((String)v.elementAt(j))>0) totalCountRightNN++;
				}
			}
	   			for(int i=0;i<m_viStop.size();i++)
				{	
					int curStop=Integer.parseInt((String)m_viStop.elementAt(i));
				// The empty-box counter goes up before the lookup, so a box is matched against the
				// group chosen by the empty boxes up to and including it.
				if(curStop<0) nullEdit++;
				else totalCount++;
				if(nullEdit<iCorrectStop.size())
				{	
					Vector v = mGfxQuizz.m_quizz.stringToVectorWord((String)iCorrectStop.elementAt(nullEdit),"+");
					for(int j=0;j<v.size();j++)
					{
						if(curStop==(Integer.parseInt((String)v.elementAt(j))-1))
						{
							Count++;
						}
					}
   				}
			}
			if((totalCountRightNN==totalCount)&&(totalCountRight==Count))	
   			{
				mGfxQuizz.m_quizz.m_USER_OK = 1;
				mGfxQuizz.m_quizz.m_ShowLink=0;
			}
			else		{
				mGfxQuizz.m_quizz.m_USER_OK = 0;
				mGfxQuizz.m_quizz.m_ShowLink=1;
			}
		}	
		mGfxQuizz.m_quizz.repaint();

	}
    
	/**
	 * Restores the initial text and box count, puts word i back into slot i, and empties every box
	 * (strNull in fixed mode, ">>" in insertion mode). m_vStrEdit must already hold at least
	 * m_SizeStop entries.
	 */
	public void pressReset()
	{				
		if(timer!=null)
		{
			timer.stop();									
			timer=null;
		}
		mGfxQuizz.strAnswer[0]=mInitStrAnswer;		
		m_SizeStop=iCorrectStop.size();		
		for (int i = 0; i < m_Size; i++)
		{
			iStart[i]=i;
		}
		m_viStop=null;
		m_viStop=new Vector(1,1);
		for(int i=0;i<m_SizeStop;i++)
		{
			m_viStop.addElement("-1");
			if(m_single<4)
			{
				mGfxQuizz.m_vStrEdit.setElementAt(strNull,i);
			}
			else mGfxQuizz.m_vStrEdit.setElementAt(">>",i);
		}
		
		Active=-1;	    
    	drawBackBuffer(backGC);	
	    mGfxQuizz.m_quizz.m_ShowRightAns = false;
    	mGfxQuizz.m_quizz.m_ShowLink=-1;
    	mGfxQuizz.m_quizz.repaint();
	}
	
	/**
	 * Reads the quiz parameters. SINGLE minus 4 gives m_single. ANSWER sets the text and one box
	 * per [DA] marker, DRAG_TEXT sets the words and sizing, and RIGHT_ANSWER sets the correct
	 * lists. ANSWER has to come before calcMaxLenght, which reads strAnswer[0].
	 */
	public void readParameters()
	{	
		String strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("SINGLE");
		if(strParameter!=null) m_single=Integer.parseInt(strParameter)-4;
		
	    strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("ANSWER");
	    if(strParameter!=null)
	    {
		    mInitStrAnswer=strParameter;
	    	mGfxQuizz.strAnswer[0]=strParameter;
	    	mGfxQuizz.m_vStrEdit=new Vector (1,1);
	  		Vector vDA=mGfxQuizz.m_quizz.stringToVectorWord(mGfxQuizz.strAnswer[0]+" .","[DA]");
	  		// Splitting "text ." by [DA] gives one more segment than there are markers, so this
	  		// count equals the number of edit boxes.
	  		m_SizeStop=vDA.size()-1;
	  		for(int i=0;i<vDA.size()-1;i++)
	  		{
	  			if(m_single<4)
	  			{
	  				mGfxQuizz.m_vStrEdit.addElement(strNull);
	  			}
	  			else mGfxQuizz.m_vStrEdit.addElement(">>");
	  		}
	    }
	    else	    
	    {
	    	System.out.println("No parameters ANSWER");
	    }
	    strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("DRAG_TEXT");
	    if(strParameter!=null)    
	    {
	    	m_vDrag=mGfxQuizz.stringToVectorWord(strParameter ,";");
	    	m_Size=m_vDrag.size();
		    // The slots are only allocated here; pressReset later fills them with word indices in
		    // order.
		    iStart=new int[m_Size];
		    calcMaxLenght();
	    }
	    else	    
	    { 
	    	System.out.println("No parameters DRAG_TEXT");
	    }
	    strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("RIGHT_ANSWER");
	    if(strParameter!=null)    
	    {
	    	iCorrectStop=mGfxQuizz.m_quizz.stringToVectorWord(strParameter,";");
   		}
	    else	    
	    { 
	    	System.out.println("No parameter RIGHT_ANSWER");
	    }
	}

	/**
	 * Records which edit box or drag slot is under the pointer, testing edit boxes first, and sets
	 * the hand cursor. Over neither, it clears both highlights, restores the default cursor and
	 * returns false.
	 */
	boolean setMyCursor(int x,int y)
	{
		if(mGfxQuizz.m_vRectEdit==null) return false;
		if(mGfxQuizz.m_vRectEdit!=null)
		{
			for(int i=0;i<mGfxQuizz.m_vRectEdit.size();i++)
			{
				Rectangle r=(Rectangle)mGfxQuizz.m_vRectEdit.elementAt(i);
				if(r.inside(x,y))
				{
					mGfxQuizz.m_StrEditActive=i;
					mGfxQuizz.m_quizz.showHandCursor();
					return true;
				}			
			}
		}
		if(m_vRectDrag==null) return false;
		for(int i=0;i<m_vRectDrag.size();i++)
		{
			Rectangle r=(Rectangle)m_vRectDrag.elementAt(i);
			if(r.inside(x,y))
			{
				m_StrDragActive=i;
				mGfxQuizz.m_quizz.showHandCursor();
				return true;
			}			
		}
		mGfxQuizz.m_StrEditActive = -1;
		m_StrDragActive=-1;
		mGfxQuizz.m_quizz.showDefaultCursor();
		return false;
	}

	/**
	 * Rebuilds the state from the CreateStrAnswer layout, starting at in_CountNeedParam: m_Size
	 * slot entries, then one entry per box. In insertion mode a filled entry goes through
	 * InsertNewEdit, so that mode also edits strAnswer[0] and m_SizeStop.
	 */
	public void setStateAnswer(Vector in_state,int in_CountNeedParam)
	{		
		for(int i=0;i<m_Size;i++)
		{ 
			iStart[i]=Integer.parseInt((String)in_state.elementAt(i+in_CountNeedParam));
		}		
		mGfxQuizz.m_vStrEdit=new Vector (1,1);
		m_viStop=new Vector (1,1);		
		int countCheck=0;
		for(int i=in_CountNeedParam+m_Size;i<in_state.size();i++)
		{
			int num=Integer.parseInt((String)in_state.elementAt(i));
			if(m_single>3)
			{
				if(num>-1)
				{
					countCheck++;
					InsertNewEdit(i-in_CountNeedParam-m_Size,num);
				}
				else 
				{
					m_viStop.addElement(String.valueOf(num));
	    			mGfxQuizz.m_vStrEdit.addElement(">>");
				}
			}
			else
			{
				m_viStop.addElement(String.valueOf(num));		
				if(num>-1)
				{
					countCheck++;
					mGfxQuizz.m_vStrEdit.addElement((String)m_vDrag.elementAt(num));
				}
				else
				{
					mGfxQuizz.m_vStrEdit.addElement(strNull);
				}
				// In fixed mode the check button is enabled as soon as one box holds a word.
				if(countCheck>0)
				{
					mGfxQuizz.m_quizz.setbutCheckState(true);
				}
				else
				{
					mGfxQuizz.m_quizz.setbutCheckState(false);
				}	
			}
		}
	}

	/**
	 * Resets and then starts the right-answer animation on a 30 ms timer. The stop point and dx 2,
	 * dy 1 are set so that the first tick finds the word already there, which only loads the first
	 * target.
	 */
	public void showAnswer()
	{
		pressReset();				
		mGfxQuizz.CreateStrGfxQuizz();			
		i_float=-1;
			m_X_ActiveDrag	= 	m_X_Stop;
			m_Y_ActiveDrag 	= 	m_Y_Stop;
			dx	=2;
		    dy 	= 1;    
			m_DA_Plus=-1;
			i_float_Plus = 0; 
			i_float_PlusMax=0;
  		timer=new  Timer(this,30L);
		timer.start();
	}

	/**
	 * Measures the answer text at the width used by drawBackBuffer, grows the quiz if the needed
	 * height is larger, and sets mHeight to that height.
	 */
	public void testSize()
	{	
		int curY=20; 
		if(mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
		{
			curY+=mGfxQuizz.dyAns;
		}
		if(m_Size<(COUNT_WORDS))
		{
			dy=mGfxQuizz.drawStringTotalH(mGfxQuizz.strAnswer[0],mGfxQuizz.m_x_Answers,curY,mGfxQuizz.dyAns,
				mWidth-maxLength-mGfxQuizz.m_x_Answers-30,
				mGfxQuizz.fontAns,
				mGfxQuizz.fontAnsS,
				mGfxQuizz.fmAns,
				mGfxQuizz.fmAnsS);
		}
		else		
		{
			dy=mGfxQuizz.drawStringTotalH(mGfxQuizz.strAnswer[0],mGfxQuizz.m_x_Answers,curY,mGfxQuizz.dyAns,
				mWidth-maxLength-maxLength-mGfxQuizz.m_x_Answers-40,
				mGfxQuizz.fontAns,
				mGfxQuizz.fontAnsS,
				mGfxQuizz.fmAns,
				mGfxQuizz.fmAnsS);
		}
		int needHeight = dy + curY + mGfxQuizz.yAnswer;
		if ( needHeight > mGfxQuizz.m_quizz.mNewHeight )
		{
		    mGfxQuizz.m_quizz.setNewSizeQuizz(needHeight);
		}
		mHeight = needHeight;		
	}

 	/**
 	 * Each tick moves the word COUNT_STEP px along its longer axis and derives the other
 	 * coordinate from the line between start and stop. Example: start (100,50), stop (10,200): dy
 	 * 150 is at least dx 90, so y goes to 68 and x to 100 + (-90*18/150) = 90. Once the word is
 	 * within a step of the stop, the current leg is completed.
 	 */
 	public void timerAction( Timer _timer )
	{
		if(paint)
		{
			paint=false;
			if(dy<dx)
			{
				if(Math.abs(m_X_ActiveDrag-m_X_Stop)<=COUNT_STEP)
				{
					if(m_single<4) StepDrag();
					else StepDrag4();	
				}					   							
				else
				{						
					m_X_ActiveDrag			+=	(m_X_Stop-m_X_Start)*COUNT_STEP/dx;
					m_Y_ActiveDrag			=	(m_Y_Stop-m_Y_Start)*( m_X_ActiveDrag-m_X_Start)/(m_X_Stop-m_X_Start)+ m_Y_Start;
				}
		    }
			else 
			{			    
			    if(Math.abs(m_Y_ActiveDrag-m_Y_Stop)<=COUNT_STEP)
				{
					if(m_single<4)
					{
						StepDrag();		
					}	
					else
					{
						StepDrag4();	
					}		    		
			    }					   			  
			    else
			    {
			    	m_Y_ActiveDrag			+=	(m_Y_Stop-m_Y_Start)*COUNT_STEP/dy;
			    	m_X_ActiveDrag			=	(m_X_Stop-m_X_Start)*( m_Y_ActiveDrag-m_Y_Start)/(m_Y_Stop-m_Y_Start)+ m_X_Start;
			    }			    
			}
			mGfxQuizz.m_quizz.repaint(); 
		}
	}
    
}
