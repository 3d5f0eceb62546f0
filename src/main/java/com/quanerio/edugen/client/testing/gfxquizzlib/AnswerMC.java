/*
 * Multiple-choice answer panel for a graphical quiz. drawBackBuffer lays out the answer texts in
 * equal rows dYCB high, loads a radio-button or checkbox sprite, and records one hit rectangle per
 * answer in pCB. drawBuffer then paints each box using iStart as the checked state. Mouse handlers
 * use setMyCursor to turn a point into an answer index in Active and update iStart, and pressCheck
 * compares iStart with the key to set m_USER_OK and m_ShowLink on the quiz. drawBackBuffer must
 * run first: while pCB is null, drawBuffer draws nothing and clicks find no answer.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;

public class AnswerMC extends Answer
{
  /**
   * One hit rectangle per answer, built by drawBackBuffer and set to null by clear.
   */
  private Rectangle pCB[];

  private Image     imgCB = null;
  /**
   * Field loop counter shared by pressCheck and showAnswer.
   */
  private int       i;
  private int       HeightCB = 0;
  private int       WidthCB = 0;
  /**
   * Row step: the height left under the header and clip margin, split evenly; e.g. mHeight 200, no
   * title, m_yClip_Answers 20 and 4 answers gives (200-20-20)/4 = 40.
   */
  private int       dYCB;
  private int       l_answer = 0;
  //---------------------------------------------------------------------
  public void clear()
  {
    super.clear();
  	pCB  = null;
    if (imgCB != null)  imgCB = null;
  }
  //---------------------------------------------------------------------
  public void drawBackBuffer(Graphics _g)
  {
  	// Text wrap width: panel width minus the answer x offset, the scroll bar width and 4 pixels;
  	// kept in a field so pressReset, showAnswer and testSize reuse it.
  	l_answer = mWidth - mGfxQuizz.m_x_Answers - mGfxQuizz.m_quizz.m_WidthScroll - 4;
  	super.drawBackBuffer(_g);
    _g.setColor(new Color(0,0,0));

    int curY=  18;

    if (mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
    {
      _g.setFont(mGfxQuizz.fontTitle);
      _g.drawString("Answer:",10,curY);
      curY += mGfxQuizz.dyAns;
    }

    // The first row starts at 20 (18+2), matching the start offset that pressReset and showAnswer
    // use, so redrawn text lands on the same rows.
    curY += 2;

    // CountAns must be positive, since zero makes the dYCB division throw ArithmeticException.
    pCB  = new Rectangle[mGfxQuizz.CountAns];

    if (mGfxQuizz.m_singleChoise)
      imgCB = mGfxQuizz.m_quizz.loadImageCash("media/standart/rb.gif");
    else
      imgCB = mGfxQuizz.m_quizz.loadImageCash("media/standart/checkbox.jpg");

    // the image holds two stacked states: unchecked on top, checked below
    HeightCB = imgCB.getHeight(null)/2;
    WidthCB  = imgCB.getWidth(null);

    _g.setFont(mGfxQuizz.fontAns);
    _g.setColor(mGfxQuizz.m_ColorTXT_Answers);

    if (mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
      dYCB    = (mHeight - (20+mGfxQuizz.dyAns) - mGfxQuizz.m_yClip_Answers)/mGfxQuizz.CountAns;
    else
      dYCB    = (mHeight - 20 - mGfxQuizz.m_yClip_Answers)/mGfxQuizz.CountAns;

    int h_hot = 0;

    for (int i = 0; i < mGfxQuizz.CountAns; i++)
    {
      _g.setFont(mGfxQuizz.fontAns);
      _g.setColor(mGfxQuizz.m_ColorTXT_Answers);
      int dy = mGfxQuizz.dyAns;
      dy = mGfxQuizz.drawStringTotal(_g,mGfxQuizz.strAnswer[i],
                                              mGfxQuizz.m_x_Answers, curY,
                               mGfxQuizz.dyAns, l_answer, mGfxQuizz.fontAns, mGfxQuizz.fontAnsS,
                               mGfxQuizz.fmAns, mGfxQuizz.fmAnsS);

      h_hot = Math.min(dy, dYCB - 5);

      // The rectangle top sits HeightCB+5 above the text baseline; drawBuffer draws the box at
      // top+5, so the box's bottom rests on the baseline, and its height is the value
      // drawStringTotal returned.
      pCB [i] = new Rectangle(mGfxQuizz.m_xCheck,curY - HeightCB-5,
                                                 mWidth-20-mGfxQuizz.m_xCheck,
                                                 dy);
      curY += dYCB;
    }
    mGfxQuizz.yAnswerMax = curY + mGfxQuizz.yAnswer;
  }
  //---------------------------------------------------------------------
  public  void drawBuffer()
  {
  	if(pCB==null)return;
  	if(mGfxQuizz==null)return;
  	if(imgCB==null)return;


    // When right answers are shown and mType is nonzero, showAnswer rewrites iStart first, so the
    // boxes appear checked for the correct answers.
    if (mGfxQuizz.m_quizz.m_ShowRightAns && (mGfxQuizz.m_quizz.mType != 0))
     showAnswer();

    for (int i = 0; i < mGfxQuizz.CountAns; i++)
    {
	    try
	    {
	      // The source rectangle picks sprite row iStart[i]: 0 takes the top half, 1 takes y from
	      // HeightCB to 2*HeightCB; an exception on one box is swallowed so the rest still draw.
	      zUtil.drawImage(backGC,imgCB,
	                      mGfxQuizz.m_xCheck, pCB[i].y+5,
	                      mGfxQuizz.m_xCheck+WidthCB, pCB[i].y+HeightCB+5,
	                      0,HeightCB*iStart[i],WidthCB,(iStart[i]+1)*HeightCB);
	   }catch(Exception e){}
    }

  }
  //---------------------------------------------------------------------
  public boolean mouseDown(Event _e, int x, int y)
  {
    if (setMyCursor(x,y) && Active > -1)
    {
      // Single choice clears every box and checks only the clicked one; multiple choice toggles
      // the clicked box.
      if (mGfxQuizz.m_singleChoise)
      {
        for (int i = 0; i < mGfxQuizz.CountAns; i++)
          iStart[i] = 0;
        iStart[Active] = 1;
      }
      else
      {
        if (iStart[Active] == 1)
          iStart[Active] = 0;
        else
          iStart[Active] = 1;
      }
      Active = -5;
      userAct();
      return true;
    }
    mGfxQuizz.m_quizz.repaint();
    // A click that hits no answer only repaints and reports the event unhandled.
    return false;
  }
  //---------------------------------------------------------
  public boolean  mouseMove(Event _e, int x, int y)
  {
    setMyCursor(x,y);
    return true;
  }
  //---------------------------------------------------------
  public boolean  mouseUp(Event _e, int x, int y)
  {
    setMyCursor(x,y);
    Active = -5;
    mGfxQuizz.m_quizz.repaint();
    return true;
  }
   //---------------------------------------------------------------------
  public void paint(Graphics g)
  {
  }
  //---------------------------------------------------------------------
  public void pressCheck()
  {
    // A vRightAns list means the key is given as strings, checked by pressCheckMulti instead of
    // RightAns.
    if(mGfxQuizz.vRightAns!=null)
    {
     pressCheckMulti();
     return;
    }
    // Count tallies boxes whose state matches the key, and all must match; e.g. key
    // true,false,false with only the first box checked gives 3 of 3.
    int Count = 0;
    for (i = 0; i < mGfxQuizz.CountAns; i++)
    {
      if (iStart[i] == 1 && mGfxQuizz.RightAns[i] == true) Count++;
      if (iStart[i] == 0 && mGfxQuizz.RightAns[i] == false) Count++;
    }

    if (Count == mGfxQuizz.CountAns)
    {
      mGfxQuizz.m_quizz.m_USER_OK = 1;
      // On success, single choice links to the right answer's index and multiple choice links to
      // 0.
      if (mGfxQuizz.m_singleChoise)
      {
        for (i = 0; i < mGfxQuizz.CountAns; i++)
          if (mGfxQuizz.RightAns[i] == true)
          {
            mGfxQuizz.m_quizz.m_ShowLink = i;
            return;
          }
      }
      else
        mGfxQuizz.m_quizz.m_ShowLink = 0;
    }
    else
    {
      mGfxQuizz.m_quizz.m_USER_OK = 0;
      // On failure, single choice links to the first wrongly checked answer, or 0 if none is
      // checked; multiple choice links to 1.
      if(mGfxQuizz.m_singleChoise)
      {
        mGfxQuizz.m_quizz.m_ShowLink = 0;
        for (i = 0; i < mGfxQuizz.CountAns; i++)
         if (iStart[i] == 1 && mGfxQuizz.RightAns[i] == false)
         {
           mGfxQuizz.m_quizz.m_ShowLink = i;
           return;
         }
      }
      else
        mGfxQuizz.m_quizz.m_ShowLink = 1;
    }

  }
  //---------------------------------------------------------------------
  public void pressCheckMulti()
  {
   // Each vRightAns string is one accepted key, and the first match returns. In single choice it
   // is a 1-based index ("3" gives number 2); otherwise it is one '0' or '1' per answer, e.g.
   // "0110", and a shorter string makes substring throw.
   int number=0;
   for(int j=0;j<mGfxQuizz.vRightAns.size();j++)
   {
    String strRightAns =(String)mGfxQuizz.vRightAns.elementAt(j);
    if(mGfxQuizz.m_singleChoise)
    {
      number = Integer.parseInt(strRightAns)-1;
    }
    int Count = 0;
    for(int i=0;i<mGfxQuizz.CountAns;i++)
    {
      if(!mGfxQuizz.m_singleChoise)
      {
       if (iStart[i] == 1 && (strRightAns.substring(i,i+1)).equals("1")) Count++;
       if (iStart[i] == 0 && (strRightAns.substring(i,i+1)).equals("0")) Count++;
      }
      else
      {
       if (iStart[i] == 1 && number==i) Count++;
       if (iStart[i] == 0 && number!=i) Count++;
      }
    }
    if(Count == mGfxQuizz.CountAns)
    {
     mGfxQuizz.m_quizz.m_USER_OK = 1;
      if(mGfxQuizz.m_singleChoise) mGfxQuizz.m_quizz.m_ShowLink = number;
      else mGfxQuizz.m_quizz.m_ShowLink = 0;
      return;
    }
    else
    {
     // A non-matching key sets the failure state, and later keys overwrite it. In single choice
     // with no box checked, m_ShowLink keeps its earlier value.
     mGfxQuizz.m_quizz.m_USER_OK = 0;
      if(mGfxQuizz.m_singleChoise)
      {
        for(int i=0;i<mGfxQuizz.CountAns;i++)
                if(iStart[i]==1)
                {
                 mGfxQuizz.m_quizz.m_ShowLink = i;
                 break;
                }
      }else mGfxQuizz.m_quizz.m_ShowLink = 1;
    }
   }
  }
  //---------------------------------------------------------------------
  public void pressReset()
  {
    // Clears every box, redraws each answer's text at its row, then clears the link and leaves
    // right-answer display.
    for (int i = 0; i < mGfxQuizz.CountAns; i++)
      iStart[i] = 0;

    int curY = 0;

    curY += 20;


    if (mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
      curY += mGfxQuizz.dyAns;

    for (int i = 0; i < mGfxQuizz.CountAns; i++)
    {
      backGC.setFont(mGfxQuizz.fontAns);
      backGC.setColor(mGfxQuizz.m_ColorTXT_Answers);
      mGfxQuizz.drawStringTotal(backGC,mGfxQuizz.strAnswer[i],
                               mGfxQuizz.m_x_Answers, curY,
                               mGfxQuizz.dyAns, l_answer, mGfxQuizz.fontAns, mGfxQuizz.fontAnsS,
                               mGfxQuizz.fmAns, mGfxQuizz.fmAnsS);
     curY += dYCB;
    }

    mGfxQuizz.m_quizz.m_ShowLink = -1;
    mGfxQuizz.m_quizz.m_ShowRightAns = false;

  }

  //--------------------------------------------------------
  boolean setMyCursor(int x, int y)
  {
    if (mGfxQuizz == null) return false;

    if (mGfxQuizz.m_quizz == null) return false;
    // While right answers are shown, no point counts as a hit and Active is left unchanged.
    if (mGfxQuizz.m_quizz.m_ShowRightAns) return false;

    Active = -5;

    for (int i = 0; i < mGfxQuizz.CountAns; i++)
    {
      // Before drawBackBuffer has built the rectangles, no hit is possible.
      if (pCB == null || pCB[i] == null) return false;
      if (pCB[i].inside(x,y))
      {
        Active = i;
        mGfxQuizz.m_quizz.showHandCursor();
        return true;
      }
    }
    mGfxQuizz.m_quizz.showDefaultCursor();
    return false;
  }
  //---------------------------------------------------------
  public void showAnswer()
  {
    // Sets iStart to the key and redraws only the correct answers' text in the right-answer
    // colour, at the same row positions drawBackBuffer used.
    int curY = 0;

    curY += 20;

    if (mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
      curY += mGfxQuizz.dyAns;

    backGC.setFont(mGfxQuizz.fontAns);
    backGC.setColor(mGfxQuizz.m_ColorTXT_RightAnswers);
    for (i = 0; i < mGfxQuizz.CountAns; i++)
    {
      iStart[i] = 0;
      if (mGfxQuizz.RightAns[i] == true)
      {
        iStart[i] = 1;
  			mGfxQuizz.drawStringTotal(backGC,mGfxQuizz.strAnswer[i],
                                      mGfxQuizz.m_x_Answers, curY,
                               mGfxQuizz.dyAns, l_answer, mGfxQuizz.fontAns, mGfxQuizz.fontAnsS,
                               mGfxQuizz.fmAns, mGfxQuizz.fmAnsS);
        curY += dYCB;
      }
      else
        curY += dYCB;
    }
  }
  //---------------------------------------------------------
  public void testSize()
  {
    // Measures each answer's wrapped height without drawing it, using the l_answer from the last
    // drawBackBuffer.
    int curY = 20;

    if (mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
      curY += mGfxQuizz.dyAns;

    dYCB = (mHeight - curY - mGfxQuizz.m_yClip_Answers)/mGfxQuizz.CountAns;

    int h_max = 0;

    for (int i = 0; i < mGfxQuizz.CountAns; i++)
    {

      int dy = mGfxQuizz.dyAns;
      dy = mGfxQuizz.drawStringTotalH(mGfxQuizz.strAnswer[i],
                                               mGfxQuizz.m_x_Answers,
                                               curY,
                                               mGfxQuizz.dyAns,
                                               l_answer, mGfxQuizz.fontAns, mGfxQuizz.fontAnsS,
                                               mGfxQuizz.fmAns, mGfxQuizz.fmAnsS);
      h_max = Math.max(dy, h_max);
    }
    int needHeight = 0;

    // If the tallest answer exceeds the row step, the quiz grows to fit every row at that height;
    // e.g. h_max 50, 4 answers, curY 20, yAnswer 10 gives 230.
    if (h_max > dYCB)
    {
      needHeight = h_max*mGfxQuizz.CountAns + curY + mGfxQuizz.yAnswer;
      mGfxQuizz.m_quizz.setNewSizeQuizz(needHeight);
      mHeight = needHeight;
    }
  }
}
