/*
 * Implements a hotspot image answer. A background picture is shown, and a same-size mask image
 * whose region colors identify each answer maps clicks and hovers to an answer index by pixel
 * color. readParameters reads file names, region colors and optional offsets, loads the background
 * and sets mLoad. The next paint loads the per-answer overlay images and the mask, and, if offsets
 * were missing, derives them from the mask. Mouse handlers hit-test against the mask and update
 * the iStart selections, drawBuffer paints the background plus the selected overlays, and a 350 ms
 * timer flips show so the selections blink. pressCheck and pressCheckMulti compare iStart with the
 * right answers and report through m_USER_OK and m_ShowLink.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.util.Timer;
import com.quanerio.util.iTimerListener;
import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;
import java.util.Vector;

public class AnswerHS extends Answer implements iTimerListener
{

  /**
   * One overlay image per answer, drawn at that answer's offset when it is selected or hovered;
   * filled by paint.
   */
  Image img[];
  Image imgMask = null;
  Image imgCheck[] = null;
  Image imgUnCheck[] = null;
  /**
   * Mask pixels in row-major order (index x + y*wMask) with the alpha byte cleared, so they
   * compare directly with ColorStart.
   */
  int pixels[];
  /**
   * Mask dimensions, taken from the background image in readParameters, so the mask and the
   * background are expected to have the same size.
   */
  int hMask, wMask;
  /**
   * Index of the answer region under the pointer, or -1; drawBuffer draws it on every frame,
   * whatever the blink phase.
   */
  int Active = -1;
  /**
   * Per-answer overlay offsets in mask coordinates, the region color components from the
   * parameters, and ColorStart as the packed 0xRRGGBB value of each region color.
   */
  private int xStart[], yStart[], RStart[], GStart[], BStart[], ColorStart[];
  String strMask = null;
  String strBGR = null;
  Vector strFileImg = null;
  /**
   * Offsets that center the background in the answer area; every drawing call and hit-test is
   * shifted by them.
   */
  int m_dx = 0, m_dy = 0;
  /**
   * Blink phase toggled by timerAction; selected overlays are drawn only while it is true.
   */
  private boolean show = true;
  /**
   * Number of loaded check images; it bounds the loop in clear and decides whether a per-answer
   * check image exists or the first one is reused.
   */
  int m_CountCheck = 0;

  public void clear()
  {
    super.clear();
    if ( img != null )
    {
      // Each image is flushed to release its pixel data before its reference is dropped; this loop
      // runs to m_Size rather than to the array length.
      for ( int i = 0; i < m_Size; i++ )
      if ( img[i] != null )
      {
        img[i].flush();
        img[i] = null;
      }
      img = null;
    }
    if ( imgMask != null )
    {
      imgMask.flush();
      imgMask = null;
    }
    if ( imgCheck != null )
    {
      for ( int i = 0; i < m_CountCheck; i++ )
      if ( imgCheck[i] != null )
      {
        imgCheck[i].flush();
        imgCheck[i] = null;
      }
      imgCheck = null;
    }
    if ( imgUnCheck != null )
    {
      for ( int i = 0; i < imgUnCheck.length; i++ )
        if ( imgUnCheck[i] != null )
        {
          imgUnCheck[i].flush() ;
          imgUnCheck[i] = null;
        }
      imgUnCheck = null;
    }
    pixels = null;
    xStart = null;
    yStart = null;
    RStart = null;
    GStart = null;
    BStart = null;
    ColorStart = null;
    strMask = null;
    strBGR = null;
    strFileImg = null;
  }
  public void drawBuffer()
  {
    // Nothing can be drawn until readParameters has loaded the background.
    if(imgBRG == null) return;

    // On macOS the area is first filled black, so transparent parts of the background show as
    // black.
    if(zUtil.sysIsMacOS()){
    	backGC.setColor(Color.black);
    	backGC.fillRect(m_dx,m_dy,wMask,hMask);
    }
    backGC.drawImage(imgBRG, m_dx, m_dy, null);
    // While mLoad is set the overlays and the mask are not loaded yet, so only the background
    // appears.
    if( mLoad ) return;
    if ( img == null ) return;
    if ( mGfxQuizz == null ) return;
    // iStart[i] == 1 marks a selected answer; while show is false, during the hidden blink phase,
    // none are drawn.
    for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
      if ( show && iStart[i] == 1 )
        backGC.drawImage(img[i],xStart[i] + m_dx, yStart[i] + m_dy, null);
    if ( Active > -1 )
      backGC.drawImage(img[Active], xStart[Active] + m_dx, yStart[Active] + m_dy, null);

    // In show-answer mode every answer gets a mark at its offset: a check image for a right
    // answer, an uncheck image for the others. When fewer images than answers are listed, the
    // first is reused; with one check image and three right answers, all three use imgCheck[0].
    if ( mGfxQuizz.m_quizz.m_ShowRightAns )
    {
      // if imgCheck not create
      strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("FILE_CHECK");
      // loadImgCheck loads only while imgCheck is null, so later frames do not reload the images.
      if ( strParameter != null )
        loadImgCheck( strParameter );
      if ( imgCheck != null )
      {
        for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
          if ( mGfxQuizz.RightAns[i] )
          {
            if ( m_CountCheck > i )
              backGC.drawImage(imgCheck[i], xStart[i] + m_dx, yStart[i] + m_dy, null);
            else
              backGC.drawImage(imgCheck[0], xStart[i] + m_dx, yStart[i] + m_dy, null);
          }
          else
          {
            if ( imgUnCheck.length > i )
              backGC.drawImage(imgUnCheck[i], xStart[i] + m_dx, yStart[i] + m_dy, null);
            else
              backGC.drawImage(imgUnCheck[0], xStart[i] + m_dx, yStart[i] + m_dy, null);
          }
      }
    }
  }

  /**
   * Copies a w×h block of the image into pixels as default-RGB ints, then clears alpha. A mask
   * pixel 0xFFFF0080 becomes 0x00FF0080, which equals a ColorStart built from R 255, G 0, B 128.
   * On interruption or abort it returns before the alpha is cleared.
   */
  public void handlepixels(Image img, int x, int y, int w, int h)
  {
    pixels = new int[w * h];

    PixelGrabber pg = new PixelGrabber(img, x, y, w, h, pixels, 0, w);
    try
    {
     pg.grabPixels();
    }
    catch (InterruptedException e)
    {
      System.err.println("interrupted waiting for pixels!");
      return;
    }

    /*  does status bitmask have abort? */
    if ((pg.getStatus() & ImageObserver.ABORT) != 0)
    {
      System.err.println("image fetch aborted or errored");
      return;
    }

    /* Clear out the alpha bits */

    for(int i = 0; i < w*h; i++)
    {
      pixels[i] &= 0x00FFFFFF;
    }

    // Flushes the caller's image once its pixels are copied; assigning null only affects the
    // parameter.
    img.flush();
    img = null;
  }
  /**
   * Splits a ';'-separated list of file names, trims each name and loads it as a check image;
   * FILE_UNCHECK is read the same way into imgUnCheck. Each array is built only while it is null,
   * so the names are read once until clear resets them.
   */
  public void loadImgCheck( String in_str )
  {
    if ( imgCheck == null )
    {
      Vector v = mGfxQuizz.m_quizz.stringToVectorWord( in_str, ";");
      m_CountCheck = v.size();
      imgCheck = new Image[m_CountCheck];
      for ( int i = 0; i < m_CountCheck; i++ )
        imgCheck[i] = mGfxQuizz.m_quizz.loadImage(((String)v.elementAt(i)).trim() );
    }
    String strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("FILE_UNCHECK");
    if ( strParameter != null )
      if ( imgUnCheck == null )
      {
        Vector v = mGfxQuizz.m_quizz.stringToVectorWord( strParameter, ";");
        imgUnCheck = new Image[v.size()];
        for ( int i = 0; i < v.size(); i++ )
          imgUnCheck[i] = mGfxQuizz.m_quizz.loadImage(((String)v.elementAt(i)).trim() );
      }
  }

  public boolean mouseDown(Event e, int x, int y)
  {
    // setMyCursor both hit-tests the point and sets Active to the region under it, which the
    // following lines index with.
    if ( setMyCursor( x, y ) )
    {
      if ( timer != null )
        timer.stop();
      timer = new Timer(this, 350 );
      timer.start();
      // Single choice keeps exactly one selection; multiple choice toggles the clicked one. With
      // iStart {1,0,1}, clicking region 2 gives {1,0,0}.
      if ( mGfxQuizz.m_singleChoise )
      {
        for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
          iStart[i] = 0;
        iStart[Active] = 1;
      }
      else
        if ( iStart[Active] == 1 )
          iStart[Active] = 0;
        else
          iStart[Active] = 1;
      // Clearing Active lets the clicked region follow the blink instead of being drawn on every
      // frame until the pointer moves.
      Active = -1;
      userAct();
      return true;
    }
    mGfxQuizz.m_quizz.repaint();
    return false;
  }

  /**
   * Hovering only updates Active and the cursor; the repaint makes the hovered overlay appear.
   */
  public boolean mouseMove (Event e, int x, int y)
  {
    setMyCursor( x, y );
    mGfxQuizz.m_quizz.repaint();
    return true;
  }

  public boolean mouseUp(Event e, int x, int y)
  {
    Active = -1;
    mGfxQuizz.m_quizz.repaint();
    return true;
  }


  /**
   * Draws nothing itself: it runs the one-time load started by readParameters and, when needed,
   * the offset calculation, reporting progress to the quiz.
   */
  public void paint( Graphics g )
  {
    if ( mLoad )
    {
      mGfxQuizz.m_quizz.showWaitCursor();
      img = new Image[mGfxQuizz.CountAns];
      for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
      {
        img[i] = mGfxQuizz.m_quizz.loadImage(((String)strFileImg.elementAt(i)).trim() );
        // A missing overlay returns with mLoad still set, so the next paint starts the whole load
        // again; a missing mask is handled the same way below.
        if ( img[i] == null )
          return;
        // Progress runs from 50 to 80 over the overlays; i = 2 with m_Size 4 gives 50 + 15 = 65.
        mGfxQuizz.m_quizz.paintProg( 50 + (int)(30.0*i/m_Size) );
      }
      imgMask = mGfxQuizz.m_quizz.loadImage(strMask);
      if ( imgMask == null ) return;
      mGfxQuizz.m_quizz.paintProg( 90 );
      handlepixels(imgMask, 0, 0, wMask, hMask);
      mGfxQuizz.m_quizz.paintProg( 95 );

      ColorStart = new int[mGfxQuizz.CountAns];
      for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
      {
        // Packs the components into 0xRRGGBB; R 255, G 0, B 128 gives 0xFF0080, the same form as
        // the alpha-cleared mask pixels.
        ColorStart[i] = ((RStart[i] & 0xff) << 16 )
                        | ((GStart[i] & 0xff) << 8) | (BStart[i] & 0xff);
      }

      // When the quiz is showing an answer, blinking starts as soon as loading finishes.
      if ( mGfxQuizz.m_quizz.getIsAnswer() )
        if ( timer == null )
        {
          timer = new Timer(this, 350 );
          timer.start();
        }
      mLoad = false;
      mGfxQuizz.m_quizz.showDefaultCursor();
      mGfxQuizz.m_quizz.paintProg( 100 );
    }
    // readParameters sets mCalCoord when X_START or Y_START is missing. Each offset then becomes
    // the smallest x and the smallest y of any mask pixel with that region's color, the top-left
    // of its bounding box. Starting from wMask-1 and hMask-1 means a color absent from the mask
    // leaves its overlay at the bottom-right corner.
    if ( mCalCoord )
    {
      mGfxQuizz.m_quizz.showWaitCursor();
      for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
      {
        xStart[i] = wMask-1;
        yStart[i] = hMask-1;
      }
      for ( int x = wMask-1; x > -1; x-- )
        for ( int y = hMask-1; y > -1; y-- )
        {
          // Reads the pixels filled by handlepixels, so this scan must run after loading.
          int pix = pixels[ x + y*wMask ];
          for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
            if ( pix == ColorStart[i] )
            {
              if(x < xStart[i]) xStart[i] = x;
              if(y < yStart[i]) yStart[i] = y;
            }
        }
      mGfxQuizz.m_quizz.showDefaultCursor();
      mCalCoord = false;
      return;
    }
  }

  /**
   * Counts the answers whose selection agrees with RightAns; the answer is correct only when all
   * CountAns agree. With RightAns {true,false,false} and iStart {0,1,0}, answers 0 and 1 disagree
   * and Count is 1. USER_OK becomes 0 and, in single choice, ShowLink becomes 1, the selected
   * wrong answer.
   */
  public void pressCheck()
  {
    // A list of alternative right answers takes precedence over RightAns.
    if(mGfxQuizz.vRightAns != null)
    {
      pressCheckMulti();
      return;
    }
    int Count = 0;
    for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
    {
      if ( ( iStart[i] == 1 ) && mGfxQuizz.RightAns[i] )
        Count++;
      if ( ( iStart[i] == 0 ) && !mGfxQuizz.RightAns[i] )
        Count++;
    }
    if ( Count == mGfxQuizz.CountAns )
    {
      mGfxQuizz.m_quizz.m_USER_OK = 1;
      // For a correct single choice, ShowLink is the index of the right answer; multiple choice
      // uses 0 for right and 1 for wrong.
      if ( mGfxQuizz.m_singleChoise )
        for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
        {
          if (mGfxQuizz.RightAns[i])
          {
            mGfxQuizz.m_quizz.m_ShowLink = i;
            break;
          }
        }
      else
        mGfxQuizz.m_quizz.m_ShowLink = 0;
    }
    else
    {
      mGfxQuizz.m_quizz.m_USER_OK = 0;
      // If no selected answer is wrong, for example when nothing is selected, the loop finds none
      // and ShowLink keeps its value.
      if ( mGfxQuizz.m_singleChoise )
        for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
        {
          if ( iStart[i] == 1 && !mGfxQuizz.RightAns[i])
          {
            mGfxQuizz.m_quizz.m_ShowLink = i;
            break;
          }
        }
      else
        mGfxQuizz.m_quizz.m_ShowLink = 1;
    }
    Active = -1;
  }
  /**
   * Tries each vRightAns entry in order and stops at the first one that matches every answer. In
   * single choice an entry is a 1-based answer number, so "2" accepts only answer 1 selected.
   * Otherwise an entry has one '0' or '1' per answer, so "101" accepts exactly answers 0 and 2.
   * Each failing entry sets USER_OK and ShowLink, so when none match, the last entry decides the
   * result.
   */
  public void pressCheckMulti()
  {
    for(int j = 0; j < mGfxQuizz.vRightAns.size(); j++)
    {
      String strRightAns = (String)mGfxQuizz.vRightAns.elementAt(j);
      int number = 0;
      if(mGfxQuizz.m_singleChoise)
        number =  Integer.parseInt(strRightAns) -1;
      int Count = 0;
      for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
      {
        if(!mGfxQuizz.m_singleChoise)
        {
          if ( iStart[i] == 1 && strRightAns.substring(i, i+1).equals("1"))
            Count++;
          if ( iStart[i] == 0 && strRightAns.substring(i, i+1).equals("0"))
            Count++;
        }else
        {
          if ( iStart[i] == 1 && number == i)
            Count++;
          if ( iStart[i] == 0 && number != i)
            Count++;
        }
      }
      if ( Count != mGfxQuizz.CountAns )
      {
        mGfxQuizz.m_quizz.m_USER_OK = 0;
        if ( mGfxQuizz.m_singleChoise )
          for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
          {
            // On failure ShowLink is the first selected answer, whether or not that answer is
            // wrong.
            if ( iStart[i] == 1 )
            {
              mGfxQuizz.m_quizz.m_ShowLink = i;
              break;
            }
          }
        else
          mGfxQuizz.m_quizz.m_ShowLink = 1;
      }
      else
      {
        mGfxQuizz.m_quizz.m_USER_OK = 1;
        if ( mGfxQuizz.m_singleChoise )
            mGfxQuizz.m_quizz.m_ShowLink = number;
        else
          mGfxQuizz.m_quizz.m_ShowLink = 0;
        break;
      }
    }
    Active = -1;
  }

  /**
   * Returns the question to its unanswered state. The blink timer is stopped and dropped so
   * showAnswer or paint can start a new one. Selections and the hover are cleared, show-answer
   * mode ends, and for multiple choice the check button is enabled again.
   */
  public void pressReset() 
  {
	if ( timer != null )
	{
	  timer.stop();       
	  timer = null;
	}
	for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
	  iStart[i] = 0;
	Active = -1;
	mGfxQuizz.m_quizz.repaint();
	mGfxQuizz.m_quizz.m_ShowLink = -1;
	mGfxQuizz.m_quizz.m_ShowRightAns = false;

	if ( ! mGfxQuizz.m_singleChoise )
	  mGfxQuizz.m_quizz.setbutCheckState( true );
  }

  /**
   * FILE_IMAGES sets CountAns, so it must be read before the color lists, whose arrays are sized
   * by it.
   */
  public void  readParameters()
  {
    int indx1[] = new int[2];

    String strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("FILE");
    if ( strParameter != null )
      strBGR = strParameter;
    else
      System.out.println("No parameter FILE");

    strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("FILE_MASK");
    if ( strParameter != null )
      strMask = strParameter;
    else
      System.out.println("No parameter FILE_MASK");

    strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("FILE_IMAGES");
    if ( strParameter != null )
    {
      strFileImg = mGfxQuizz.m_quizz.stringToVectorWord( strParameter, ";");
      mGfxQuizz.CountAns = strFileImg.size();
    }
    else
      System.out.println("No parameter FILE_IMAGES");

    strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("R_START");
    if ( strParameter != null )
    {
      // xStart and yStart are allocated here and seeded with the red values. X_START, Y_START or
      // the mask scan in paint later overwrite them, and parsing X_START and Y_START relies on
      // this allocation.
      RStart = new int[mGfxQuizz.CountAns];
      xStart = new int[mGfxQuizz.CountAns];
      yStart = new int[mGfxQuizz.CountAns];

      // Each entry, the last one included, must end in ';'. For "255;0;", the first ';' after
      // index 0 is at 3, giving "255"; the next, searched from 5, is at 5, giving "0"; the index
      // then reaches the length 6. A count that differs from CountAns is only reported.
      indx1[0] = 0;
      int Count = 0;
      do
      {
        indx1[1] = strParameter.indexOf( ";", indx1[0] + 1 );
        RStart[Count] = Integer.parseInt( strParameter.substring( indx1[0], indx1[1] ).trim() );
        xStart[Count] = RStart[Count];
        yStart[Count] = RStart[Count];
        Count++;
        indx1[0] = indx1[1] + 1;
      }
      while ( indx1[0] < strParameter.length() );
      if ( Count != mGfxQuizz.CountAns )
        System.out.println("incorrect parameter R_START");
    }
    else
      System.out.println("No parameter R_START");

    strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("G_START");
    if ( strParameter != null )
    {
      GStart = new int[mGfxQuizz.CountAns];
      indx1[0] = 0;
      int Count = 0;
      do
      {
        indx1[1] = strParameter.indexOf( ";", indx1[0] + 1 );
        GStart[Count] = Integer.parseInt( strParameter.substring( indx1[0], indx1[1] ).trim() );
        Count++;
        indx1[0] = indx1[1] + 1;
      }
      while ( indx1[0] < strParameter.length() );
      if ( Count != mGfxQuizz.CountAns )
        System.out.println("incorrect parameter G_START");
    }
    else
      System.out.println("No parameter G_START");

    strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("B_START");
    if ( strParameter != null )
    {
      BStart = new int[mGfxQuizz.CountAns];
      indx1[0] = 0;
      int Count = 0;
      do
      {
        indx1[1] = strParameter.indexOf( ";", indx1[0] + 1 );
        BStart[Count] = Integer.parseInt( strParameter.substring( indx1[0], indx1[1] ).trim() );
        Count++;
        indx1[0] = indx1[1] + 1;
      }
      while ( indx1[0] < strParameter.length() );
      if ( Count != mGfxQuizz.CountAns )
        System.out.println("incorrect parameter B_START");
    }
    else
      System.out.println("No parameter B_START");

    strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("X_START");
    // A value with no ';' counts as missing and turns on the offset calculation.
    if (( strParameter != null ) && ( strParameter.indexOf(";") > -1 ))
    {
      strParameter = strParameter.trim();
      indx1[0] = 0;
      int Count = 0;
      do
      {
        indx1[1] = strParameter.indexOf( ";", indx1[0] + 1 );
        xStart[Count] = Integer.parseInt( strParameter.substring( indx1[0], indx1[1] ).trim() );
        Count++;
        indx1[0] = indx1[1] + 1;
      }
      while ( indx1[0] < strParameter.length() );
      if ( Count != mGfxQuizz.CountAns )
        System.out.println("incorrect parameter X_START");
    }
    else
    {
      System.out.println("SCRIPT : " + mGfxQuizz.m_quizz.m_ScriptName + " No parameter X_START");
      mCalCoord = true;
    }

    strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("Y_START");
    if (( strParameter != null ) && ( strParameter.indexOf(";") > -1 ))
    {
      strParameter = strParameter.trim();
      indx1[0] = 0;
      int Count = 0;
      do
      {
        indx1[1] = strParameter.indexOf( ";", indx1[0] + 1 );
        yStart[Count] = Integer.parseInt( strParameter.substring( indx1[0], indx1[1] ).trim() );
        Count++;
        indx1[0] = indx1[1] + 1;
      }
      while ( indx1[0] < strParameter.length() );
      if ( Count != mGfxQuizz.CountAns )
        System.out.println("incorrect parameter Y_START");
    }
    else
    {
      System.out.println("SCRIPT : " + mGfxQuizz.m_quizz.m_ScriptName + " No parameter Y_START");
      mCalCoord = true;
    }

    imgBRG = mGfxQuizz.m_quizz.loadImage(strBGR);
    // Without a background image the question is skipped through the parent applet.
    if ( imgBRG == null )
    {
      mGfxQuizz.m_quizz.m_parentApplet.nextQuestion();
      return;
    }
    mGfxQuizz.m_quizz.paintProg( 45 );

    hMask = imgBRG.getHeight(null);
    wMask = imgBRG.getWidth(null);
    // Centers the background; mWidth 640 and wMask 500 give m_dx 70. Only m_dy is clamped at 0, so
    // a background wider than the area gives a negative m_dx.
    m_dx = (mWidth - wMask) / 2;
    m_dy = (mHeight - hMask) / 2;
    if ( m_dy < 0 ) m_dy = 0;

    mLoad = true;
  }

  /**
   * Sets Active to the first answer whose color equals the mask pixel under the point and shows a
   * hand cursor. Outside the mask, or over an unlisted color, Active becomes -1. It reports no hit
   * while loading or while answers are shown, which disables selection at those times.
   */
  boolean setMyCursor( int x, int y )
  {
    if ( mLoad ) return false;
    if ( mGfxQuizz.m_quizz.m_ShowRightAns ) return false;
    // Converts component coordinates to mask coordinates; x 100 with m_dx 70 reads mask column 30.
    x = x - m_dx; y = y - m_dy;
    if(y < hMask && y >= 0)
    if(x < wMask && x >= 0)
    {
      int pix = pixels[ x + y*wMask ];
      for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
        if ( pix == ColorStart[i] )
        {
          Active = i;
          mGfxQuizz.m_quizz.showHandCursor();
          return true;
        }
      Active = -1;
      mGfxQuizz.m_quizz.showDefaultCursor();
      return false;
    }
    Active = -1;
    mGfxQuizz.m_quizz.showDefaultCursor();
    return false;
  }
  /**
   * Without FILE_CHECK, the right answers are shown by selecting exactly them, so they blink, and
   * ShowLink points at the first one. With FILE_CHECK, the check images are loaded for drawBuffer
   * to draw. In both cases the blink timer starts if it is not running.
   */
  public void showAnswer()
  {
    String strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("FILE_CHECK");
    if ( strParameter == null )
    {

      for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
      {
        iStart[i] = 0;
        if ( mGfxQuizz.RightAns[i] )
          iStart[i] = 1;
      }
      for ( int i = 0; i < mGfxQuizz.CountAns; i++ )
        if (mGfxQuizz.RightAns[i])
        {
          mGfxQuizz.m_quizz.m_ShowLink = i;
          break;
        }
    }
    else
      loadImgCheck( strParameter );
    if ( timer == null )
    {
      timer = new Timer(this, 350 );
      timer.start();
    }
  }
  /**
   * Grows the quiz when the mask height plus yAnswer exceeds mHeight; hMask 400 and yAnswer 60
   * with mHeight 420 set the height to 460.
   */
  public void testSize()
  {
    int needHeight = hMask + mGfxQuizz.yAnswer;
    if(needHeight > mHeight)
    {
      mGfxQuizz.m_quizz.setNewSizeQuizz(needHeight);
      mHeight = needHeight;
   }
  }

  /**
   * Called by the timer every 350 ms; flipping show and repainting makes the selected overlays
   * blink.
   */
  public void timerAction(Timer t)
  {
    show = !show;
    mGfxQuizz.m_quizz.repaint();
  }

}
