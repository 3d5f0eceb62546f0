/*
 * Implements a drag-and-drop picture answer for a graphical quiz: picture pieces sit in start
 * slots and are dragged into stop slots over a background, and a colour-coded mask image tells
 * which slot lies under the mouse. readParameters reads the settings and loads the background,
 * then paint loads the pieces and the mask, turns the mask into an RGB pixel array and, when
 * positions are missing, derives the slot corners from the mask colours. iStart and iStop hold the
 * image index in each slot, or -1 when the slot is empty, and the mouse handlers, drawing, grading
 * and state saving all work on these two arrays. pressCheck grades iStop in one of three modes.
 * showAnswer records the solved state and then animates the pieces into place on a timer, and
 * mouse presses and releases are ignored while that timer runs.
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

public class AnswerDD extends Answer implements iTimerListener
{
		/**
		 * Piece images indexed by image number; every value stored in iStart, iStop and Active is
		 * an index into this array.
		 */
		Image[] img ;//массив объектов
		Image imgMask=null;
		/**
		 * Mask pixels reduced to 0xRRGGBB, row-major with rows wMask wide, so the pixel at (x, y)
		 * is pixels[x+y*wMask].
		 */
		int[] pixels; // пексели маски
		/**
		 * xPrev/yPrev keep the last mouse point so mouseDrag can move the piece by the difference;
		 * hMask/wMask come from the background image's size; ActiveStart holds a start slot index
		 * as is and a stop slot index plus 1001, which mouseUp tells apart by comparing with 100.
		 */
		int xPrev=0, yPrev=0,
		    xAct=-1, yAct=-1, // координаты положения перемещаемого объекта
		    hMask, wMask, // размеры изображения
		    Active=-1,    // индекс перемещаемого объекта из массива img
			ActiveStart=-1; //место объекта до перемещения указывает на start или stop

		/**
		 * Top-left drawing corners of the start slots, taken from X_START/Y_START or computed from
		 * the mask in paint.
		 */
		private int[] xStart;
		private int[] yStart;
		/**
		 * Colour components per start slot, which paint packs into ColorStart.
		 */
		private int[] RStart;
		private int[] GStart;
		private int[] BStart;

		/**
		 * Top-left drawing corners of the stop slots, from X_STOP/Y_STOP or computed from the
		 * mask.
		 */
		private int[] xStop;
		private int[] yStop;
        private int[] RStop;
		private int[] GStop;
		private int[] BStop;

		/**
		 * Accepted 1-based image numbers per stop slot, as strings; 1 is subtracted before
		 * comparing, so an entry of 0 matches an empty slot (-1).
		 */
		private Vector[] iCorrectStop; // правильны ответ итогового массива
		/**
		 * Strings from SET1, SET2 and so on; when present they alone decide grading in pressCheck.
		 */
		private Vector vSetRightAns = null;
		private boolean[] bStop; // использовано ли stop поле

        /**
         * Below single_move, lifting a piece empties its start slot; at single_move or above the
         * start slot keeps its image, so the same picture can be dragged out again and again.
         */
        private int m_single=1; // 1 - перемещение любых бобъектов
private static final int single_move=3; // только нестоповый

/**
 * Packed mask colour per slot, built in paint; ColorStart stays null until loading ends, which
 * mouseDown checks.
 */
private int[] ColorStart;
private int[] ColorStop;

 String  strMask=null;
 String  strBGR=null;
 Vector  strFileImg=null;


 /**
  * Index of the stop slot the showAnswer animation is currently filling.
  */
 int i_float=0; // счетчик точек остановки в летающем объекте

 /**
  * Absolute distances from the moving piece's start corner to its target stop corner; the larger
  * one chooses the axis that timerAction steps along.
  */
 int dx=0; //катет треугольника
 int dy=0; //катет треугольника

 /**
  * Pixels moved per animation tick along the main axis, and also the distance at which the piece
  * snaps into its slot.
  */
 int COUNT_STEP=18;
 /**
  * Set by drawBuffer and cleared by timerAction, so the animation moves at most one step per drawn
  * frame.
  */
 boolean paint=true;

/**
 * Set by readParameters when any X or Y list is missing or has no ";"; paint then computes every
 * slot corner from the mask, and drawBuffer draws no pieces until that is done.
 */
private boolean mCalCoord=false; // Calculation coordinates

/**
 * Appends the image index of each start slot, then of each stop slot, each followed by ";"; two
 * start slots holding 0 and -1 and one stop slot holding 1 turn "" into "0;-1;1;". setStateAnswer
 * reads the same order back.
 */
public String CreateStrAnswer(String in_str)
 { for (int i=0; i<m_Size; i++)  in_str+=iStart[i]+";";
   for (int i=0; i<m_SizeStop; i++)  in_str+=iStop[i]+";";
   return in_str;
 };

 public boolean action(Event e, Object obj)
  { if (e.target==mGfxQuizz.m_quizz.butShow)
		     { mGfxQuizz.m_quizz.m_ShowRightAns=false;
				   showAnswer();
				   mGfxQuizz.m_quizz.m_ShowLink=-1;
				   mGfxQuizz.m_quizz.setbutCheckState(false);
			  } else
        if (e.target==mGfxQuizz.m_quizz.butCheck)
				{ pressCheck();
			    	// With mType 0, Check stops the clock and moves on to the next answer at once,
			    	// without repainting or saving the state string.
			    	if (mGfxQuizz.m_quizz.mType==0)
			    	{mGfxQuizz.m_quizz.m_parentApplet.m_Head.setClock(false);
			    	 mGfxQuizz.m_quizz.m_parentApplet.setNewAnswer();
		 			 return true;
			    	} else {
			      	   mGfxQuizz.m_quizz.repaint();
								 // The check sound and the Show button are used only when
								 // responses are shown.
								 if(mGfxQuizz.m_quizz.m_parentApplet.showResponce)
								 {mGfxQuizz.m_quizz.PlaySoundCheck();
  								mGfxQuizz.m_quizz.setbutShowState(true);
  								}
								// если выкл вывод в очереди то выйти наружу
			        	mGfxQuizz.CreateStrGfxQuizz();
			        	// When responses are hidden the method moves on and returns before
			        	// showLink; otherwise it moves on and falls through to showLink.
			        	if (!mGfxQuizz.m_quizz.m_parentApplet.showResponce)
			        	  {mGfxQuizz.m_quizz.m_parentApplet.setNewAnswer();
		 			       return true;
		 			       }

			        	mGfxQuizz.m_quizz.m_parentApplet.setNewAnswer();
				    }
				} else
				if (e.target==mGfxQuizz.m_quizz.butReset)
				{ mGfxQuizz.m_quizz.setbutCheckState(false);
						  pressReset();
								// Only for mType 0 does Reset also put m_USER_OK back to -1.
								if (mGfxQuizz.m_quizz.mType==0)
								 {    mGfxQuizz.m_quizz.m_USER_OK=-1;
								 }

					      mGfxQuizz.CreateStrGfxQuizz();
				}

			mGfxQuizz.m_quizz.showLink();
		 return true;
	}

/**
 * Flushes each loaded piece and the mask image, then drops every array and file name, so paint and
 * the mouse handlers find nothing to work on until the answer is read and loaded again.
 */
public void clear()
{super.clear();
	 if (img!=null)
		 { for (int i=0; i<m_Size; i++)
			        if (img[i]!=null)
			         {img[i].flush();
			          img[i]=null;
					 }
			img=null;
         }
    if (imgMask!=null)
		{
		 imgMask.flush();
		 imgMask=null;
    	}

	 pixels=null;

	 xStart=null;
	 yStart=null;
	 RStart=null;
	 GStart=null;
	 BStart=null;

	 xStop=null;
	 yStop=null;
	 RStop=null;
	 GStop=null;
	 BStop=null;

	 iCorrectStop=null;
		if (vSetRightAns!=null) vSetRightAns=null;
	 bStop=null;

	 ColorStart=null;
	 ColorStop=null;

	 strMask=null;
	 strBGR=null;
	 strFileImg=null;

}



/** Рисование в buffere паказываем все куска пазла в необходимой позиции */
  public void drawBuffer()
  {if (backGC==null) return;
   super.drawBackBuffer(backGC); //отрисовка имени
   if (imgBRG==null) return;
   // Erase prev. pict. for macos.
   if (zUtil.sysIsMacOS())
    {backGC.setColor (Color.black);
     backGC.fillRect (0, 0, wMask, hMask);
    }
	 backGC.drawImage(imgBRG, 0, 0, null);

	 if (mLoad) return;
	 if (img==null) return;
	 if (iStart==null) return;

 // Pieces are skipped until paint has computed the slot corners; they are drawn start slots first,
 // then stop slots, then the dragged piece, so the dragged piece is always on top. paint is set on
 // every call that gets this far, which lets the next timer tick run.
 if (!mCalCoord)
 { for (int i=0; i<m_Size; i++)
		 if (iStart[i]>-1)
		    backGC.drawImage(img[iStart[i]], xStart[i], yStart[i], null);

	 for (int i=0; i<m_SizeStop; i++)
		 if (iStop[i]>-1)
		    backGC.drawImage(img[iStop[i]], xStop[i], yStop[i], null);

    //отрисовка перемеаемого элемента
    if (Active>-1)
					backGC.drawImage(img[Active], xAct, yAct, null);
 } paint=true;
 }

/**
 * Ends the showAnswer animation: it drops the moving piece, marks the right answer as shown and
 * stops the timer, so mouse input is accepted again.
 */
private void finish()
{Active=-1;
 mGfxQuizz.m_quizz.repaint();
 // завершили игру
 mGfxQuizz.m_quizz.m_ShowRightAns=true;
 mGfxQuizz.m_quizz.showLink(); //развязка со звуком
		if (timer!=null)
      {timer.stop();
		 timer=null;
       }
}

/**
 * Copies a w by h region of the image into pixels with scan width w, waiting until the pixels
 * arrive; on interrupt or abort it prints a message and returns before the alpha byte is cleared.
 */
public void handlepixels(Image  img , int x, int y, int w, int h)
 {pixels = new int[w * h];
	PixelGrabber pg = new PixelGrabber(img, x, y, w, h, pixels, 0, w);
		 try
         { pg.grabPixels();
         } catch (InterruptedException e)
		  {System.err.println("interrupted waiting for pixels!"); return;}
	 if ((pg.getStatus() & ImageObserver.ABORT) != 0)
		 {System.err.println("image fetch aborted or errored"); return;}

  // Clearing the alpha byte makes each value comparable with ColorStart and ColorStop; opaque red
  // 0xFFFF0000 becomes 0xFF0000.
  for (int i=0; i<w*h; i++) pixels[i]&=0xffffff;
  img.flush(); img=null;
 }

/**
 * Picks up the piece under the pointer. Meta clicks, points outside the mask and clicks while the
 * showAnswer timer runs are all rejected.
 */
public boolean mouseDown(Event _e, int x, int y)
{ if (_e.metaDown()) return false;
 if (y>=hMask) return false;
 if (x>=wMask) return false;
  if (y<0) return false;
 if (x<0) return false;
		if (timer!=null) return false;
		if (mLoad || pixels==null || ColorStart==null) return false;


			  // Each mask pixel is reduced to 0xRRGGBB by handlepixels, so it compares directly
			  // with ColorStart and ColorStop built from the R/G/B parameters; a mouseDown before
			  // loading ends is ignored above.
			  int pix=pixels[x+y*wMask];
				  		// Start slots are searched before stop slots, and the first occupied slot
				  		// whose mask colour equals the pixel wins.
				  		Active=-1;
            for (int i=0; i<m_Size; i++)
              {if  ((iStart[i]>-1) &&(pix==ColorStart[i]))
					   {
						// The origin slot and the piece's corner are kept so that mouseUp can put
						// the piece back when it is dropped on no free slot.
						ActiveStart=i; Active=iStart[i];xAct=xStart[i]; yAct=yStart[i];
                         xPrev=x; yPrev=y; // for mouse move
						if (m_single<single_move) iStart[i]=-1;
			  			mGfxQuizz.m_quizz.showHandCursor();
          				mGfxQuizz.m_quizz.repaint();
	    				return true;
	  				   }
		  	  }

		    for (int i=0; i<m_SizeStop; i++)
            { if ((iStop[i]>-1) &&(pix==ColorStop[i]))
			  {xAct=xStop[i]; yAct=yStop[i];
				 xPrev=x; yPrev=y; // for mouse move
			     // A piece taken from a stop slot always empties that slot, whatever m_single is.
			     ActiveStart=1001+i;Active=iStop[i]; iStop[i]=-1;
			     mGfxQuizz.m_quizz.showHandCursor();
          		 mGfxQuizz.m_quizz.repaint();
	    		  return true;}
			}
			  		 // No occupied slot lies under the pointer, so nothing is picked up.
			  		 mGfxQuizz.m_quizz.repaint();
			  		 mGfxQuizz.m_quizz.showDefaultCursor();
		return false;
 }

	/**
	 * Moves the held piece by the pointer's movement since the last event; returns false when
	 * nothing is held.
	 */
	public boolean mouseDrag(Event e, int x, int y) {
		if (Active>-1) {xAct+=x-xPrev; yAct+=y-yPrev;
		xPrev=x;yPrev=y;
		 mGfxQuizz.m_quizz.repaint();
		 return true;}
	return false;
	}

	/**
	 * Shows the hand cursor over any occupied slot and repaints; always returns true.
	 */
	public boolean mouseMove(Event _e, int x, int y) {
		if (mGfxQuizz==null) return false;

		if (setMyCursor(x, y)) mGfxQuizz.m_quizz.showHandCursor();	else mGfxQuizz.m_quizz.showDefaultCursor();

	     mGfxQuizz.m_quizz.repaint();

	return true;
	}

/**
 * Drops the held piece into a free slot under the pointer, or returns it to its origin slot.
 */
public boolean mouseUp(Event e, int x, int y)
{                if (e.metaDown()) return false;
                if (timer!=null) return false;
				
				if (Active>-1)
				{xAct=-1; yAct=-1;
                 // обрезаем вне поля
				 if (y<0) y=0;
				 if (x<0) x=0;
				 if (y>=hMask) y=hMask-1;
				 if (x>=wMask) x=wMask-1;
			  int pix=pixels[x+y*wMask];
				 // Free start slots are tried before free stop slots, and userAct runs only after
				 // a successful drop; an occupied slot or a colour that belongs to no slot falls
				 // through to the return below.
				 for (int i=0; i<m_Size; i++)
                 {  if  ((iStart[i]<0) &&(pix==ColorStart[i]))
						 { iStart[i]=Active; Active=-1;
                            userAct();
                            return true;
                        }
		  	     }

				 for (int i=0; i<m_SizeStop; i++)
				 { if((iStop[i]<0) &&(pix==ColorStop[i]))
						  { iStop[i]=Active; Active=-1;
                            userAct();
                            return true;
                        }
                 }

				  // ActiveStart 1003 puts the piece back into stop slot 2; any value below 100 is
				  // a start slot index.
				  if (ActiveStart<100) iStart[ActiveStart]=Active; // возвращаем  на место
				  else  iStop[ActiveStart-1001]=Active;
                 Active=-1;
		}
		 mGfxQuizz.m_quizz.repaint();
	return true;
 }


/**
Прорисовка AnswerDD
1. Если данные не загружены: грузим
2. Если нужно: вычисляем координаты
*/

	public void paint(Graphics g)
	{

// Loading happens here, on the first paint after readParameters; if any image fails to load the
// method returns with mLoad still true, so the next paint starts loading from the beginning again.
if (mLoad)
	{if (mGfxQuizz==null) return;
         mGfxQuizz.m_quizz.showWaitCursor();
	 img = new Image[m_Size];
          for (int i=0; i<m_Size; i++)
		    {img[i]=mGfxQuizz.m_quizz.loadImage(((String)strFileImg.elementAt(i)).trim());
	        if (img[i]==null)   return;
	        // Progress runs from 40 towards 90 across the pieces: with 5 pieces, piece 2 reports
	        // 40+50*2/5=60.
	        mGfxQuizz.m_quizz.paintProg(40+(int)(50.0*i/m_Size) );
		 }

	imgMask=mGfxQuizz.m_quizz.loadImage(strMask);
	if (imgMask==null)return;
	 mGfxQuizz.m_quizz.paintProg(90);
	// The mask is read at the background's size, which is the size the pixels[x+y*wMask] indexing
	// assumes.
	handlepixels(imgMask, 0, 0, wMask, hMask);
     mGfxQuizz.m_quizz.paintProg(95);

	ColorStart = new int[m_Size];
	ColorStop = new int[m_SizeStop];

                // Each channel is cut to 8 bits and packed: R=255, G=128, B=0 gives 0xFF8000.
                for (int i=0; i<m_Size; i++)
		          ColorStart[i]= (RStart[i]&0xff)<<16 |(GStart[i]&0xff)<<8 |BStart[i]&0xff;
                for (int i=0; i<m_SizeStop; i++)
		          ColorStop[i]= (RStop[i]&0xff)<<16 |(GStop[i]&0xff)<<8 |BStop[i]&0xff;

					// mLoad is cleared only after the colours exist, so the mouse handlers, which
					// check mLoad, never see the colour arrays half built.
					mLoad=false;
             mGfxQuizz.m_quizz.repaint();
              mGfxQuizz.m_quizz.showDefaultCursor();
                  mGfxQuizz.m_quizz.paintProg(100);
	} //mload

if (mCalCoord)
{ mGfxQuizz.m_quizz.showWaitCursor();

 // Each corner starts at the far edge and is lowered to the smallest x and the smallest y among
 // its colour's pixels, giving the top-left of that colour's bounding box; a colour missing from
 // the mask leaves (wMask-1, hMask-1).
 for (int i=0; i<m_Size; i++)
		             {xStart[i]=wMask-1; yStart[i]=hMask-1;}
		         for (int i=0; i<m_SizeStop; i++)
		             { xStop[i]=wMask-1; yStop[i]=hMask-1;}
                if (ColorStart==null) return;
				if (ColorStop==null) return;
		 for (int x=wMask-1; x>-1; x--)
  			for (int y=hMask-1; y>-1; y--)
			{int pix=pixels[x+y*wMask];
		     for (int i=0; i<m_Size; i++)
                  if  (pix==ColorStart[i])
			      {  if (x<xStart[i]) xStart[i]=x;
		 			 if (y<yStart[i]) yStart[i]=y;
				  }
				 
				  for (int i=0; i<m_SizeStop; i++)
			  if (pix==ColorStop[i])
			  { if (x<xStop[i]) xStop[i]=x;
				 if (y<yStop[i]) yStop[i]=y;
 			
				  }
			}
	 
			 // Cleared so that the scan runs only once and drawBuffer starts drawing pieces.
			 mCalCoord=false;
			  mGfxQuizz.m_quizz.repaint();
               mGfxQuizz.m_quizz.showDefaultCursor();
		  return;
 	}

	}

/**
  проверка правильности
 */

public void pressCheck()
{ int Count=0;

// Any running animation is stopped first, so grading sees iStop as it is at that moment.
if (timer!=null)
{
 timer.stop(); timer=null;
}

   /* случай когда есть vSetRightAns*/
    if (vSetRightAns!=null)
		         { int Error=0;
				  for (int i=0; i<vSetRightAns.size(); i++)
				     {
				      String strRightAct="";
					  Vector v=mGfxQuizz.m_quizz.stringToVectorWord((String)vSetRightAns.elementAt(i), ";");
					  Vector vStop=mGfxQuizz.m_quizz.stringToVectorWord((String)v.elementAt(0), "+");
					  Vector vRightAns=mGfxQuizz.m_quizz.stringToVectorWord((String)v.elementAt(1), "&");
					  // добавляем нули недостающие
					  for (int j=vRightAns.size(); j<vStop.size(); j++)
					       vRightAns.addElement("0");
					  Vector vUser= new Vector(1,1);
					   { for (int j=0; j<vStop.size(); j++)
					     {int number=Integer.parseInt ((String)vStop.elementAt(j))-1;
						  vUser.addElement(String.valueOf(iStop[number]));
						 }
					   }
                         // сравниваем
						 int CountRight=0;

						  // A matched user entry is overwritten with "-999" so it cannot match
						  // twice; "3&3" therefore needs two slots that both hold image 2.
						  for (int k=0; k<vRightAns.size(); k++)
						   {
						     int numberRight=Integer.parseInt ((String)vRightAns.elementAt(k))-1;
						     for (int j=0; j<vUser.size(); j++)
							 {
							   int numberUser=Integer.parseInt ((String)vUser.elementAt(j));
							   if (numberUser==numberRight)
				                             {
											  CountRight++;
											  vUser.setElementAt("-999",j);
                                              break;
											 }

							  }
						   }

						// One failed set sets Count to 0 and ends the loop; each passed set sets
						// Count to m_SizeStop, so full marks need every set to pass.
						if (CountRight!=vRightAns.size())
						   {Count=0; break;}
						Count=m_SizeStop;
				   }
		 }
	else
	/* если нет vSetRightAns то проверяем варианты правильных ответов */
   if (mGfxQuizz.vRightAns!=null)
   {
     String strUserAct="";
  	 // Adding 1 turns empty slots into 0: iStop {2,-1} gives "3;0;".
  	 for (int i=0; i<m_SizeStop; i++)
  		      strUserAct+=(iStop[i]+1)+";";
     for (int i=0; i<mGfxQuizz.vRightAns.size(); i++)
       { String strRightAct="";
         Vector v=mGfxQuizz.m_quizz.stringToVectorWord((String)(mGfxQuizz.vRightAns.elementAt(i)), ";");
         // parseInt normalises each number, so "03" is written as "3;" before the strings are
         // compared.
         for (int j=0; j<v.size(); j++)
        		      strRightAct+=Integer.parseInt (((String)v.elementAt(j)))+";";
        		      // считаем правельно если совпадает
       	    if (strUserAct.equals(strRightAct))
				 {Count=m_SizeStop; break;}
         	}
   }
   else
   {  for (int i=0; i<m_SizeStop; i++)
       for (int j=0; j<iCorrectStop[i].size(); j++)
          if (iStop[i]==Integer.parseInt ((String)iCorrectStop[i].elementAt(j))-1) {Count++; break;}
   }
		// m_USER_OK and m_ShowLink both record the outcome: 1 and 0 for right, 0 and 1 for wrong.
		if (Count==m_SizeStop)
				 {mGfxQuizz.m_quizz.m_USER_OK=1;
					    mGfxQuizz.m_quizz.m_ShowLink=0;
				 }
				else {
				      mGfxQuizz.m_quizz.m_USER_OK=0;
					   mGfxQuizz.m_quizz.m_ShowLink=1;
					 }
		mGfxQuizz.m_quizz.repaint();
}

/** Очистка массивов и просто прорисовка заголовка */
public void pressReset()
{if (timer!=null)
{
timer.stop(); timer=null;
}
  // Start slot i gets image i back and every stop slot is emptied; showAnswer resets the board to
  // the same layout.
  for (int i=0; i<m_Size; i++) iStart[i]=i;
  for (int i=0; i<m_SizeStop; i++) {iStop[i]=-1;}
		  Active=-1;
		  mGfxQuizz.m_quizz.m_ShowRightAns=false;
		  mGfxQuizz.m_quizz.m_ShowLink=-1;
       	  mGfxQuizz.m_quizz.repaint();
}

/**
	Читаем параметры
	все строки cверять выводить
	*/
public void readParameters()
{
	   // Holds the start and end index of the current entry while the lists below are parsed.
	   int indx[]=new int[2];

       // чтение background  изображения
       strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("FILE");
	if (strParameter!=null) {strBGR=strParameter; } // TIRER.JPG
		else System.out.println("No parameter FILE");

        // чтение mask для бегунков
	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("FILE_MASK");
	if (strParameter!=null) strMask=strParameter; //  MASKTIRER.GIF
		else System.out.println("No parameter FILE_MASK");

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("SINGLE");
	if (strParameter!=null) m_single=Integer.parseInt(strParameter);


	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("FILE_IMAGES");
	if (strParameter!=null)
	{strFileImg=mGfxQuizz.m_quizz.stringToVectorWord(strParameter, ";"); // images
	  // FILE_IMAGES must come before the colour and coordinate lists, since m_Size sizes their
	  // arrays.
	  m_Size=strFileImg.size();
     }
	else System.out.println("No parameter FILE_IMAGES");

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("R_START");
	if (strParameter!=null)
	{ RStart=new int[m_Size];  //tire_col1
	  yStart=new int[m_Size];  //tire_col1
	  xStart=new int[m_Size];  //tire_col1
	  // Every entry must end with ";": for "10;20;" the search from 1 finds index 2, giving "10",
	  // and the next search from 4 finds index 5, giving "20", after which the start index 6
	  // equals the length and the loop ends.
	  indx[0]=0;
	  int Count=0;
	  do {
	      indx[1]=strParameter.indexOf(";",indx[0]+1); // сколько таких довлей сколько изображений
	      RStart[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
	      // Placeholder corners (x 100, y equal to the red value), used until X_START and Y_START
	      // are parsed.
	      xStart[Count]=100;
	      yStart[Count]=RStart[Count];
	      Count++;
		  indx[0]=indx[1]+1;
	      } while (indx[0]<strParameter.length());
	 if (Count!=m_Size)
	    System.out.println("incorrect parameter R_START");
	} else System.out.println("No parameter R_START");

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("G_START");
	if (strParameter!=null)
	{ GStart=new int[m_Size];
          indx[0]=0;
	      int Count=0;
	      do {
			  indx[1]=strParameter.indexOf(";",indx[0]+1);
			  GStart[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
			  Count++;
			  indx[0]=indx[1]+1;
		  	} while (indx[0]<strParameter.length());
		    if (Count!=m_Size)
		       System.out.println("incorrect parameter G_START");
		} else System.out.println("No parameter G_START");

strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("B_START");
		if (strParameter!=null)
		{ BStart=new int[m_Size];
		  indx[0]=0;
	      int Count=0;
	      do {
		      indx[1]=strParameter.indexOf(";",indx[0]+1);
		      BStart[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
		      Count++;
		      indx[0]=indx[1]+1;
	         } while (indx[0]<strParameter.length());
                 if (Count!=m_Size)
                  System.out.println("incorrect parameter B_START");
		} else System.out.println("No parameter B_START");

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("X_START");
  	// A coordinate list counts only when it contains ";"; otherwise mCalCoord makes paint compute
  	// the corners from the mask.
  	if ((strParameter!=null)&&(strParameter.indexOf(";")>-1))
	{  indx[0]=0;
	   int Count=0;
	   do {
		       indx[1]=strParameter.indexOf(";",indx[0]+1);
		       xStart[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
	           Count++;
		       indx[0]=indx[1]+1;
	       }
	       while (indx[0]<strParameter.length());
	     if (Count!=m_Size)
	       System.out.println("incorrect parameter X_START");
	} else {
		 System.out.println("SCRIPT : "+mGfxQuizz.m_quizz.m_ScriptName +" No parameter X_START");
                  mCalCoord=true;}

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("Y_START");
  	if ((strParameter!=null)&&(strParameter.indexOf(";")>-1))
	{  indx[0]=0;
	   int Count=0;
	   do {
			            indx[1]=strParameter.indexOf(";",indx[0]+1);
			            yStart[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
                        Count++;
			            indx[0]=indx[1]+1;
			} while (indx[0]<strParameter.length());
		   if (Count!=m_Size)
			            System.out.println("incorrect parameter Y_START");
        } else
		 {System.out.println("SCRIPT : "+mGfxQuizz.m_quizz.m_ScriptName +" No parameter Y_START");
          mCalCoord=true;
         }

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("R_STOP");
	if (strParameter!=null)
	{ Vector v=mGfxQuizz.m_quizz.stringToVectorWord(strParameter, ";"); // 0 beans 320 0
	 // R_STOP fixes m_SizeStop from its entry count, so it must come before the other stop lists
	 // and the right answers.
	 m_SizeStop=v.size();
     RStop=new int[m_SizeStop];
          indx[0]=0;
	      int Count=0;
	      do {
		      indx[1]=strParameter.indexOf(";",indx[0]+1); // сколько таких довлей сколько изображений
		      RStop[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
		      Count++;
		      indx[0]=indx[1]+1;
	      } while (indx[0]<strParameter.length());

          if (Count!=m_SizeStop)
		       System.out.println("incorrect parameter R_STOP");
		} else System.out.println("No parameter R_STOP");

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("G_STOP");
	if (strParameter!=null)
	{ GStop=new int[m_SizeStop]; xStop=new int[m_SizeStop]; yStop=new int[m_SizeStop]; //beans_col2
          indx[0]=0;
	      int Count=0;
	      do {
		      indx[1]=strParameter.indexOf(";",indx[0]+1); // сколько таких довлей сколько изображений
		      GStop[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
		      xStop[Count]=300;
		      yStop[Count]=GStop[Count];
		      Count++;
		      indx[0]=indx[1]+1;
	      } while (indx[0]<strParameter.length());
          if (Count!=m_SizeStop)
		       System.out.println("incorrect parameter G_STOP");
		} else System.out.println("No parameter G_STOP");

  strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("B_STOP");
			if (strParameter!=null)
				{ BStop=new int[m_SizeStop]; //beans_col3
                  indx[0]=0;
	              int Count=0;
	              do {
				      indx[1]=strParameter.indexOf(";",indx[0]+1);
				      BStop[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
					  Count++;
					  indx[0]=indx[1]+1;
			       } while (indx[0]<strParameter.length());
                if (Count!=m_SizeStop)
				 System.out.println("incorrect parameter B_STOP");
			} else System.out.println("No parameter B_STOP");

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("X_STOP");
  	if ((strParameter!=null)&&(strParameter.indexOf(";")>-1))
	{  indx[0]=0;
	   int Count=0;
	   do {
		       indx[1]=strParameter.indexOf(";",indx[0]+1);

		       xStop[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
		       Count++;
		       indx[0]=indx[1]+1;
	       }  while (indx[0]<strParameter.length());

	     if (Count!=m_SizeStop)
	       System.out.println("incorrect parameter Y_STOP");
	} else { System.out.println("No parameter X_STOP");
	 mCalCoord=true;}

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("Y_STOP");
  	if ((strParameter!=null)&&(strParameter.indexOf(";")>-1)){
		  indx[0]=0;
	   int Count=0;
	   do {
			       indx[1]=strParameter.indexOf(";",indx[0]+1);
			       yStop[Count]=Integer.parseInt (strParameter.substring(indx[0],indx[1]).trim());
			       Count++;
			       indx[0]=indx[1]+1;
		     }   while (indx[0]<strParameter.length());
		     if (Count!=m_SizeStop)
		       System.out.println("incorrect parameter Y_STOP");
	} else { System.out.println("No parameter Y_STOP");
	 mCalCoord=true;}

 	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("SET1");
	if (strParameter!=null)
	{
	 vSetRightAns=new Vector(1,1); //netNull_col5+mer_col5+trans_col5 ok
	int i=0;

	 // SET1, SET2 and so on are collected in order until the first missing key, with at most 100
	 // sets.
	 do{ String str=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("SET"+(i+1));
		 if (str!=null) vSetRightAns.addElement(str);
		    else break;

		i++;
        } while (i<100);
  }

	strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("RIGHT_ANSWER_SET");
	if (strParameter!=null)
	{ mGfxQuizz.vRightAns=mGfxQuizz.m_quizz.stringToVectorWord(strParameter, "|");
	  iCorrectStop=new Vector[m_SizeStop];
     Vector v=mGfxQuizz.m_quizz.stringToVectorWord((String)(mGfxQuizz.vRightAns.elementAt(0)), ";");
	 for (int i=0; i<v.size(); i++)
	 	{ iCorrectStop[i]=new Vector(1,1);
          iCorrectStop[i].addElement(v.elementAt(i));
		}
	   } else
	{ strParameter=(String)mGfxQuizz.m_quizz.m_paramQuizz.get("RIGHT_ANSWER");
	if (strParameter!=null)
		{ iCorrectStop=new Vector[m_SizeStop]; //Beans_col1Beans_col2Beans_col3.
	  indx[0]=0;
	      int Count=0;
	      do {
		      indx[1]=strParameter.indexOf(";",indx[0]+1);
		       iCorrectStop[Count]=mGfxQuizz.m_quizz.stringToVectorWord(strParameter.substring(indx[0],indx[1]).trim(), "+");
		       Count++;
		       indx[0]=indx[1]+1;
		  } while (indx[0]<strParameter.length());
		  if (Count!=m_SizeStop)
		  System.out.println("incorrect parameter RIGHT_ANSWER");
		} else System.out.println("No parameter RIGHT_ANSWER");
        }
	// If the background fails to load, the method returns before mLoad is set, so paint never
	// starts loading.
	imgBRG=mGfxQuizz.m_quizz.loadImage(strBGR);
	if (imgBRG==null) return;
					mGfxQuizz.m_quizz.paintProg(45);
				hMask=imgBRG.getHeight(null);
				wMask=imgBRG.getWidth(null);
 				// Fresh slot arrays start as zeros; mLoad is set last so the next paint call does
 				// the loading.
 				iStart=new int[m_Size];
				iStop=new int[m_SizeStop];
	mLoad=true;
}


	/**
	 * Tells whether the pointer is over an occupied slot's mask colour; always false while loading
	 * or while the right answer is shown.
	 */
	boolean setMyCursor(int x, int y)
  {
        if (mLoad) return false;
		if (mGfxQuizz==null) return false;
		if (pixels==null) return false;
		if (iStart==null) return false;
		if (mGfxQuizz.m_quizz.m_ShowRightAns) return false;

		if ((y>=hMask)||(y<0)) return false;
	 	 if (x>=wMask)	return false;

	 	 int pix=pixels[x+y*wMask];
	  	 for (int i=0; i<m_Size; i++)
		 if  ((iStart[i]>-1) &&(pix==ColorStart[i])) return true;

		 for (int i=0; i<m_SizeStop; i++)
		 if ((iStop[i]>-1) &&(pix==ColorStop[i]))
				return true;
	    return false;
   }

/**
* Восстанавливаем состояние по входной строке состояния
*/
 public  void setStateAnswer(Vector in_state, int in_CountNeedParam)
 {
      // Values are read from in_CountNeedParam onward, m_Size start entries followed by m_SizeStop
      // stop entries, the same order CreateStrAnswer writes.
      for (int i=0; i<m_Size; i++)
	  {
	  iStart[i]=Integer.parseInt((String)in_state.elementAt(i+in_CountNeedParam)); // координаты старта
	  }
	    int countCheck=0;
     for (int i=0; i<m_SizeStop; i++) {
     	iStop[i]=Integer.parseInt((String)in_state.elementAt(i+in_CountNeedParam+m_Size)); // координаты stop
     	// The Check button is enabled when any stop entry is greater than zero.
     	if (iStop[i]>0) countCheck++;
     }
      if (countCheck>0) mGfxQuizz.m_quizz.setbutCheckState(true);
     	else mGfxQuizz.m_quizz.setbutCheckState(false);

    
    }

		

/**
 * Saves the solved layout as the state string, then resets the board and starts an animation that
 * flies each correct piece from its start slot to its stop slot, one slot after another.
 */
public void showAnswer()
{
for (int i=0; i<m_Size; i++) iStart[i]=i;
for (int i=0; i<m_SizeStop; i++){ iStop[i]=Integer.parseInt ((String)iCorrectStop[i].elementAt(0))-1; // указывает на правильное положение
// With a movable start layout, each image placed in a stop slot is taken out of its start slot, as
// a drag would do.
if ((m_single<single_move)&&(iStop[i]>-1)) iStart[iStop[i]]=-1;// убираем со start правильный
}

mGfxQuizz.CreateStrGfxQuizz(); // делаем строку из полученных результатов

// The state string already holds the solved layout, so the board can be reset for the animation.
for (int i=0; i<m_Size; i++) iStart[i]=i;		// вернули поле в первоначальное состояние
for (int i=0; i<m_SizeStop; i++){ iStop[i]=-1; }

			  mGfxQuizz.m_quizz.repaint();

// The first stop slot whose expected image number is above 0 sets the first target and the
// distances dx and dy.
for (int i=0; i<m_SizeStop; i++){
				      if (Integer.parseInt ((String)iCorrectStop[i].elementAt(0))>0) // ищем первый не нулевой
					  {i_float=i; break;}
					  }
dx=Math.abs(xStop[i_float]-xStart[Integer.parseInt ((String)iCorrectStop[i_float].elementAt(0))-1]);
dy=Math.abs(yStop[i_float]-yStart[Integer.parseInt ((String)iCorrectStop[i_float].elementAt(0))-1]);
// The decrement undoes the first increment below, so the loop begins at that same slot and takes
// its image as Active.
i_float--;

do{
    i_float++;
     Active=Integer.parseInt ((String)iCorrectStop[i_float].elementAt(0))-1; //откуда
    } while (Active<0);  // ищем самый первый ненулевой

xAct=xStart[Active];//коорданаты
yAct=yStart[Active];

if (m_single<single_move) iStart[Active]=-1; //убираем из start

if (timer!=null)
             {
			   timer.stop();
				timer=null;
			  }

// The timer calls timerAction; while it is non-null, mouseDown and mouseUp ignore input.
timer = new Timer(this, 30);
timer.start();
}

public void testSize()
{
// The quiz is made tall enough for the mask below yAnswer; the height only ever grows.
int needHeight=hMask+mGfxQuizz.yAnswer;
if (needHeight>mHeight)
   {mGfxQuizz.m_quizz.setNewSizeQuizz(needHeight);
    mHeight=needHeight;
   }
}

	/**
	 * Each tick after a frame has been drawn moves Active 18 pixels along the longer axis and puts
	 * the other coordinate on the straight line from start to stop. From (100,50) to (300,80),
	 * dx=200 and dy=30, so x goes 100, 118, ..., 298 and y at x=118 is 30*18/200+50=52.
	 */
	public void timerAction(Timer _timer)
	{if (paint)
	 {paint=false;
      if (dy<dx)
		          {
		           // Once the piece is within COUNT_STEP of the target it is placed in the slot
		           // and the next slot is taken; after the last slot, finish ends the animation.
		           if (Math.abs(xAct-xStop[i_float])<=COUNT_STEP) //проскачим точку остановки
					    		   	  {iStop[i_float]=Active; // вернули про скачок назад
					        	    	   i_float++;
									   if (i_float>=m_SizeStop)
									   {finish();
									   }
					        	    	   else { Active=Integer.parseInt ((String)iCorrectStop[i_float].elementAt(0))-1; //откуда
											  if (Active>-1)
					    		   	           {
												 xAct=xStart[Active];
												  yAct=yStart[Active];
												 dx=Math.abs(xStop[i_float]-xStart[Integer.parseInt ((String)iCorrectStop[i_float].elementAt(0))-1]);
				            				     dy=Math.abs(yStop[i_float]-yStart[Integer.parseInt ((String)iCorrectStop[i_float].elementAt(0))-1]);
				            				     if (m_single<single_move) iStart[Active]=-1; //убираем из start
					    		   	  }
					        	    	   else xAct=xStop[i_float];
									  }
		                           }
				         else {
		            		   // 18*d/|d| is exactly +18 or -18, so the step always points toward
		            		   // the target.
		            		   xAct+=COUNT_STEP*(xStop[i_float]-xStart[Active])/dx;
		            		   yAct=(yStop[i_float]-yStart[Active])*(xAct-xStart[Active])/(xStop[i_float]-xStart[Active])+yStart[Active];
		        		        }
    		   }  //dx>dy
			 else
			  {
			   // Same steps as above, with y as the main axis; dy is at least dx here, and when
			   // both are 0 the test passes at once, so no division by zero happens.
			   if (Math.abs(yAct-yStop[i_float])<=COUNT_STEP) //проскачим точку остановки
				   	     {iStop[i_float]=Active; // вернули про скачок назад
				       	  i_float++;
						  if (i_float>=m_SizeStop)
						     {finish();
							 }
					       else { Active=Integer.parseInt ((String)iCorrectStop[i_float].elementAt(0))-1; //откуда
							       if (Active>-1)
							          {
									   xAct=xStart[Active];
									   yAct=yStart[Active];
				            		    dx=Math.abs(xStop[i_float]-xStart[Integer.parseInt ((String)iCorrectStop[i_float].elementAt(0))-1]);
				            			dy=Math.abs(yStop[i_float]-yStart[Integer.parseInt ((String)iCorrectStop[i_float].elementAt(0))-1]);

									    if (m_single<single_move) iStart[Active]=-1; //убираем из start
					      	          }
					       			else yAct=yStop[i_float];
						           }
					     }
				      else {
							yAct+=COUNT_STEP*(yStop[i_float]-yStart[Active])/dy;
		       		        xAct=(xStop[i_float]-xStart[Active])*(yAct-yStart[Active])/(yStop[i_float]-yStart[Active])+xStart[Active];
		        		}
             }

		 mGfxQuizz.m_quizz.repaint();

	 }
	} //timerAction


} // AnswerDD
