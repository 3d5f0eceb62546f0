/*
 * Sizes and paints a feedback panel shown after a quiz answer. The panel holds a correct/incorrect
 * heading or shown-answer heading, an optional picture, wrapped explanation text and an optional
 * list of underlined link labels. init reads layout parameters, builds the fonts, fetches the link
 * strings for the current quiz item and decides whether links appear. It then calls OpenLink to
 * measure width and height before opening a ViewerLink window centred on screen. drawLink repaints
 * using the same vertical steps as OpenLink, so the two must change together; it also records one
 * hit Rectangle per link label in vRect.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

public class Link {

	public GfxQuizz mGfxQuizz = null;
	/**
	 * Starting panel width in pixels; OpenLink only ever raises it while measuring.
	 */
	public int mWidth = 300;
	public int mHeight;
	/**
	 * Height at which the last 50-pixel widening happened, so the same height cannot trigger
	 * widening again.
	 */
	public int mHeightOld = 360;
	
	/**
	 * Rebuilt on every drawLink pass with one Rectangle per entry of v, in the same order, so
	 * index i of vRect matches link label i.
	 */
	public Vector vRect = null;
	
	
	public int m_ActiveLink = -1;
    private ViewerLink 		m_Map = null;
	public Firework fire = null;

	/**
	 * Set by init only when usable link strings exist and the applet allows links; it gates link
	 * measuring and drawing in both OpenLink and drawLink.
	 */
	boolean mHotLink = false;
	public Font     		fontLink;
	public FontMetrics		fmLink;

	/**
	 * Smaller companion font, 4 points below fontLink, passed with it to the GfxQuizz text
	 * helpers.
	 */
	private Font     		fontLinkS;
	private FontMetrics		fmLinkS;

	public String m_text_link = null;
	
    public String m_Str_ShowAnswer = "CORRECT ANSWER IS SHOWN";

    public String m_text_wrong = "Sorry, that is wrong !";
    public String m_text_right = "CORRECT !";

    public String m_text_review = "Ссылки:";
    public String m_text_review_right = "Ссылки:";



	/**
	 * 0 equals Font.PLAIN; readParamLayout may switch it to BOLD or ITALIC.
	 */
	public int StyleLink = 0; 
	public String strShriftLink = "Helvetica";
	public int SizeShriftLink = 13;

	/**
	 * Base unit of vertical spacing: font line height plus 2 pixels.
	 */
	public int dyLink;
	/**
	 * Extra top offset from DY_LINK, added to the fixed first baseline of 23.
	 */
	public int dy_Link0 = 0;
	public int dx = 8;
    /**
     * Semicolon-separated pieces of strLink; filled by OpenLink only when mHotLink is set, and
     * read by drawLink to draw the labels.
     */
    Vector v = null;
	/**
	 * Screen size, set by init after the first OpenLink call; repositioning in OpenLink uses it
	 * only once m_Map exists.
	 */
	public Dimension dim = null;
	
	public String strLink;
	public String strLinkHTML;
	public String strLinkTXT;
	public String strLinkTXTInit = null;



	public Color m_ColorTITLE_correct = new Color(0,158,138);
	public Color m_ColorTITLE_incorrect = Color.red;

	public String strTitle = "Response";

    public Color 	m_ColorText = Color.black;
    public Color 	m_ColorFon_correct = new Color(153, 255, 204);
    public Color 	m_ColorFon_incorrect = new Color(255, 153, 153);

    public int mCountPlus = 0;
	
	public int mDX = 0;
	public int mDY = 0;

	public String strEdit = "";
	public String strExplan = null;
	public String strExplanAnswer = null;

	/**
	 * Runs the same layout as drawLink without painting, using drawStringTotalH for wrapped text
	 * heights, and stores the result in mWidth and mHeight. Whenever a measured item plus 20
	 * pixels exceeds mWidth, it raises mWidth and measures again from the top. Once the height is
	 * known, a panel taller than 400 and narrower than 550 is widened by 50 and measured again.
	 * For example, a height of 430 at width 300 gives width 350 and another pass.
	 */
	public void OpenLink() {
		// Tracks the widest content item, starting from 200 pixels.
		int l_Link = 200;
		  int curY = 23+dy_Link0; 
		  dyLink = fmLink.getHeight()+2;
		  if (mHotLink) {
			  // Each piece becomes one link label; v must be filled here because drawLink only
			  // reads it.
			  v = mGfxQuizz.m_quizz.stringToVectorWord(strLink, ";");
				String str = (String)v.elementAt(0);
				int l_TXT_Link = fmLink.stringWidth(str.trim());
				l_Link = l_TXT_Link;
			  for (int i=1; i<v.size(); i++) {
					str = (String)v.elementAt(i);
					l_TXT_Link = fmLink.stringWidth(str);
					if (l_TXT_Link>l_Link) l_Link = l_TXT_Link;
			  }
			  // Example: a widest label of 310 pixels needs 330, which is more than 300, so mWidth
			  // becomes 330 and the layout is measured again.
			  if (l_Link+20 > mWidth ) {
				  mWidth = l_Link+20;
				  OpenLink();
			  }
		  }

		  // Explanation mode, set up through the four-argument init, lays out only the explanation
		  // text and the optional links, then returns.
		  if (strExplan != null) {
			  int dy = dyLink;
			  // Text containing the marker "UP]/[DOWN" uses doubled line spacing; drawLink applies
			  // the same rule.
			  if (strExplan.indexOf("UP]/[DOWN")>-1) dy = 2*dyLink;
			  curY += mGfxQuizz.drawStringTotalH(strExplan,8,curY, dy,mWidth-18,fontLink, fontLinkS, fmLink, fmLinkS);
			  if (mHotLink) {
					curY = (int)(curY+1.5*dyLink);
					curY += mGfxQuizz.drawStringTotalH(m_text_review_right,8,curY, dyLink,mWidth-16,fontLink, fontLinkS, fmLink, fmLinkS);

					// Each link label takes 1.5 line heights, truncated at each step as in
					// drawLink; with curY 100 and dyLink 17 the next label sits at 125.
					for (int i=0; i<v.size(); i++) {
						curY = (int)(curY+dyLink*1.5);
					}
			  }
			  // Adds a 10-pixel bottom margin.
			  mHeight = curY+10;
			  
			  if (mHeight > 400 && mWidth < 550 && mHeightOld != mHeight) {
					mHeightOld = mHeight;
				  mWidth += 50;
				  OpenLink();
			  }

			  // m_Map is still null during the first call from init, so only later recalculations
			  // move the open window. x and y are clamped so the window stays on screen; a screen
			  // 1024 wide with mWidth 300 and no user offset gives x = 362.
			  if (m_Map != null) {
				  int x = mGfxQuizz.m_quizz.m_parentApplet.m_User_Dx+(int)((dim.width-mWidth)/2.);
				  if (x<0) x = 0;
				  if (x>dim.width-mWidth) x = dim.width-mWidth;

				  int y = mGfxQuizz.m_quizz.m_parentApplet.m_User_Dy+(int)((dim.height-mHeight)/2.);
				  if (y<0) y = 0;
				  if (y>dim.height-mHeight) y = dim.height-mHeight;

				  m_Map.reshape(x,y,mWidth,mHeight);
	   	   }
			  return;
		  }
	  
	  // Normal result mode scans the result text for picture markers so that embedded images can
	  // widen the panel.
	  if (mGfxQuizz.m_quizz.m_ShowRightAns == false) {
		  //  *****************
		  //  *    PICTURE    *
		  //  *****************
		  //	STRING
		  

		  Vector vWord = mGfxQuizz.m_quizz.stringToVectorWord(strLinkTXT, " ");
		  for(int j=0;j<vWord.size();j++) {
			  String word = (String)vWord.elementAt(j);
			  word = word.trim();
			  // After "###P", the next word names the image with its first and last characters
			  // removed; for example, "[a.gif]" gives "a.gif".
			  if (word.equals("###P")) {
				  j++;
				  word = (String)vWord.elementAt(j);
				  word = word.substring(1,word.length()-1).trim();
				  
				  Image img = mGfxQuizz.m_quizz.loadImage(word);
				  if (img != null) {
					  int Width = img.getWidth(null);
					  if (Width>l_Link) l_Link = Width;
				   }
			  }
			  else if (word.equals("###p")) {
				  j++;
				  word = (String)vWord.elementAt(j);

				  int idxClose = word.indexOf("]");
				  if (word.indexOf("{")>-1) 
					  word = word.substring(word.indexOf("{")+1,idxClose-1).trim();
				  else if (word.indexOf("-")>-1) 
					  word = word.substring(word.indexOf("-")+1,idxClose-1).trim();
				  else
					  word = word.substring(word.indexOf("[")+1,idxClose).trim();
				  
				  Image img = mGfxQuizz.m_quizz.loadImage(word);
				  if (img != null) {
					  int Width = img.getWidth(null);
					  if (Width>l_Link) l_Link = Width;
				   }
			  }
		  }

	  
	      if (l_Link+20 > mWidth ) {
	    	  mWidth = l_Link+20;
	    	  OpenLink();
	      }


	      // A non-negative mSetPict selects a stock picture set, and the picture is chosen by the
	      // result. Its height moves the layout down and its width can widen l_Link.
	      if (mGfxQuizz.m_quizz.m_parentApplet.mSetPict > -1) {
	    	Image img;
	    	String str;
	    	if (mGfxQuizz.m_quizz.m_USER_OK == 1) {
	    		str = "media/standart/correct"+mGfxQuizz.m_quizz.m_parentApplet.mSetPict+".gif";
	    		img = mGfxQuizz.m_quizz.loadImageCash(str);
	    	}
	    	else {
	    		str = "media/standart/incor"+mGfxQuizz.m_quizz.m_parentApplet.mSetPict+".gif";
				img = mGfxQuizz.m_quizz.loadImageCash(str);
	    	}
			   if (img != null) {
				   int Width = img.getWidth(null);
				   int Height = img.getHeight(null);
				   if (Width>l_Link) l_Link = Width;
		           curY += Height;
		        }
	      }

	      String strReview;
	      // The heading width is measured in the title font; its text and the later review caption
	      // both depend on m_USER_OK being 1.
	      if (mGfxQuizz.m_quizz.m_USER_OK == 1) {
		      int l_Title = mGfxQuizz.fmTitle.stringWidth(m_text_right);
		      if (l_Title + 20 > mWidth ) {
		    	  mWidth = l_Title + 20;
		    	  OpenLink();
		      }
		      strReview = m_text_review_right;
	       }
	      else {
		      int l_Title = mGfxQuizz.fmTitle.stringWidth(m_text_wrong);
		      if (l_Title + 20 > mWidth ) {
		    	  mWidth = l_Title + 20;
		    	  OpenLink();
		      }
		      strReview = m_text_review;
	      }

          // Leaves two lines below the heading, as drawLink does, before the result text.
          curY += 2 * dyLink;
	      int dy = dyLink;
	      if (strLinkTXT.indexOf("UP]/[DOWN")>-1) dy = 2*dyLink;
		  curY += mGfxQuizz.drawStringTotalH(strLinkTXT,8,curY,dy,mWidth-18,fontLink, fontLinkS, fmLink, fmLinkS);
	      if (mHotLink) {
			  curY += dyLink;
			  curY += mGfxQuizz.drawStringTotalH(strReview,8,curY,dyLink,mWidth-16,fontLink, fontLinkS, fmLink, fmLinkS);
	      }
	  }
	  else {
		  //  *****************
		  //  *    PICTURE    *
		  //  *****************
		  //	STRING
		  
	      if (mGfxQuizz.m_quizz.m_parentApplet.mSetPict > -1) {
	    	Image img;
	    	String str;
	    	// Shown-answer mode uses the "quest" picture of the set, followed by a two-line gap.
	    	str = "media/standart/quest"+mGfxQuizz.m_quizz.m_parentApplet.mSetPict+".gif";
			img = mGfxQuizz.m_quizz.loadImageCash(str);
			   if (img != null) {
				   int Width = img.getWidth(null);
				   int Height = img.getHeight(null);
				   
				   if (Width>l_Link) l_Link = Width;
				   curY += Height;
		           curY += 2 * dyLink;
		        }
	      }
          // Makes the panel wide enough for the centred shown-answer heading.
          int l_Title = mGfxQuizz.fmTitle.stringWidth(m_Str_ShowAnswer);
	      if (l_Title + 20 > mWidth ) {
	    	  mWidth = l_Title + 20;
	    	  OpenLink();
	      }
		  if (mHeight > 400 && mWidth < 550 && mHeightOld != mHeight) {
				mHeightOld = mHeight;
			  mWidth += 50;
			  OpenLink();
		  }

		  // The optional answer explanation sits two lines below the heading.
		  if (strExplanAnswer != null) {
	          curY += 2 * dyLink;
			  int dy = dyLink;
			  if (strExplanAnswer.indexOf("UP]/[DOWN")>-1) dy = 2*dyLink;
			  curY += mGfxQuizz.drawStringTotalH(strExplanAnswer,8,curY, dy,mWidth-18,fontLink, fontLinkS, fmLink, fmLinkS);
		  }

          // Two lines are reserved after the heading block, and a further 1.5 lines are reserved
          // for the link caption when links are shown.
          curY += 2 * dyLink;
          if (mHotLink) {
				curY = (int)(curY+1.5*dyLink);
          }
	  }
	  
	  // Both modes reserve 1.5 line heights per link label, matching the label loop at the end of
	  // drawLink.
	  if (mHotLink) {
		  for (int i=0; i<v.size(); i++) {
				curY = (int)(curY+dyLink*1.5);
		  }
	  }
	  
	  // Sets the final height with the same 10-pixel bottom margin as explanation mode.
	  mHeight = curY+10;
	  
	  if (mHeight > 400 && mWidth < 550 && mHeightOld != mHeight) {
			mHeightOld = mHeight;
		  mWidth += 50;
		  OpenLink();
	  }
	  
	  if (m_Map != null) {
		  int x = mGfxQuizz.m_quizz.m_parentApplet.m_User_Dx+(int)((dim.width-mWidth)/2.);
		  if (x<0) x = 0;
		  if (x>dim.width-mWidth) x = dim.width-mWidth;

		  int y = mGfxQuizz.m_quizz.m_parentApplet.m_User_Dy+(int)((dim.height-mHeight)/2.);
		  if (y<0) y = 0;
		  if (y>dim.height-mHeight) y = dim.height-mHeight;

		  m_Map.reshape(x,y,mWidth,mHeight);
   	   }
	}

	  /**
	   * Closes the window first through closeViewer, which nulls m_Map before calling back into
	   * clear, so that nested call skips this branch. Afterwards mGfxQuizz and the fonts are null,
	   * so OpenLink and drawLink can no longer run on this object.
	   */
	  public void clear() {
	    	if (m_Map != null) {
	    		closeViewer(0);
	         }

	    	mGfxQuizz = null;
	    	
	    	vRect = null;
	    	
	    	m_Str_ShowAnswer = null;
	    	
	    	m_Map = null;
	    	
	    	// Stops the firework animation before dropping it.
	    	if (fire != null) {
	    		fire.clear();
	    		fire = null;
	         }

	    	fontLink = null;
	    	fmLink = null;
	    	fontLinkS = null;
	    	fmLinkS = null;

	    	m_text_link = null;

	    	m_text_wrong = null;
	    	m_text_right = null;

	    	m_text_review = null;
	    	m_text_review_right = null;
	    	

	    	strShriftLink = null;
	    	
	    	strLinkHTML = null;
	    	strLink = null;
	    	strLinkTXT = null;

	    	m_ColorTITLE_correct = null;
	    	m_ColorTITLE_incorrect = null;

	    	m_ColorFon_correct = null;
	    	m_ColorFon_incorrect = null;
			
			v = null;
			dim = null;
			

	    	// Asks the JVM to collect the released references.
	    	System.gc();
	    }

	  /**
	   * Closes the window and nulls m_Map before calling clear, so clear does not try to close it
	   * a second time.
	   */
	  public void closeViewer(int _Activ) {
	    	if (m_Map != null) {
	    		m_Map.close();
	    		m_Map = null;
	         }
	    	
	    	clear();
	    }

	  /**
	   * Draws a reference grid over the panel: orange lines every 10 pixels and red lines every 50
	   * pixels, each red line labelled with its pixel offset.
	   */
	  public void drawGrid(Graphics _g) {
	    	 _g.setColor(Color.orange);
	    	 for(int i=10;i<mWidth;i+=10)
	    		 _g.drawLine(i, 0, i, mHeight);

	    	 for(int i=10;i<mHeight;i+=10)
	    		 _g.drawLine(0, i, mWidth, i);

	    	 _g.setColor(Color.red);
	    	 for(int i=50;i<mWidth;i+=50) {
	    		 _g.drawLine(i, 0, i, mHeight);
	    		 _g.drawString(String.valueOf(i), i+3, 13);
	    	 }

	    	 for(int i=0;i<mHeight;i+=50) {
	    		 _g.drawLine(0, i, mWidth, i);
	    		 _g.drawString(String.valueOf(i), 3, i+13);
	    	 }

	    }  

	  /**
	   * Paints the panel using the same vertical steps as OpenLink, so text and labels fit the
	   * measured size. The background colour shows the mode: orange for explanation, yellow for
	   * shown answer, and green or red for the result.
	   */
	  public void drawLink(Graphics _g) {
		  int curY = 23+dy_Link0; 
			if (strExplan != null) {
				_g.setColor(new Color(255, 153, 102));
				_g.fillRect(0, 0, mWidth, mHeight);
				_g.setFont(fontLink);
				_g.setColor(m_ColorText);
				  int dy = dyLink;
				  if (strExplan.indexOf("UP]/[DOWN")>-1) dy = 2*dyLink;
				  curY += mGfxQuizz.drawStringTotal(_g, strExplan, 8,curY,dy,mWidth-18,fontLink, fontLinkS, fmLink, fmLinkS);

				  if (mHotLink) {
						curY = (int)(curY+1.5*dyLink);
						curY += mGfxQuizz.drawStringTotal(_g, m_text_review_right, 8,curY,dyLink,mWidth-16,fontLink, fontLinkS, fmLink, fmLinkS);
						
						// v stays null when OpenLink ran without links, so the label list is
						// skipped.
						if (v == null) return;
						_g.setColor(Color.blue);

						vRect = new Vector(1,1);

						for (int i=0; i<v.size(); i++) {
							String str = (String)v.elementAt(i);

							_g.drawString(str,10, curY);
							_g.drawLine(10, curY+2, 10+fmLink.stringWidth(str), curY+2);

							// The hit area runs from dyLink above the underline down to it, as
							// wide as the label; a baseline of 200 with dyLink 17 gives y 185 and
							// height 17.
							Rectangle rLink = new Rectangle(10, curY+2-dyLink,fmLink.stringWidth(str), dyLink);
							vRect.addElement(rLink);
							curY =(int)(curY+dyLink*1.5);
						}
				  }
				  
				  return;
			}

			int in_answer = mGfxQuizz.m_quizz.m_ShowLink;
			if (mGfxQuizz.m_quizz.m_ShowRightAns == true) {
				_g.setColor(new Color(255, 255, 153));
			} else {
				
				if (mGfxQuizz.m_quizz.m_USER_OK == 1) {
					_g.setColor(m_ColorFon_correct);
				} else {
					_g.setColor(m_ColorFon_incorrect);
				}
			}
				_g.fillRect(0, 0, mWidth, mHeight);
				
			if (mGfxQuizz.m_quizz.m_ShowRightAns == true) {

		      if (mGfxQuizz.m_quizz.m_parentApplet.mSetPict > -1) {
		    	Image img;
		    	String str;
		    		str = "media/standart/quest"+mGfxQuizz.m_quizz.m_parentApplet.mSetPict+".gif";
		    		img = mGfxQuizz.m_quizz.loadImageCash(str);
			   if (img != null) {
				   int Height = img.getHeight(null);
				   int Width = img.getWidth(null);
				   // Centres the picture horizontally.
				   _g.drawImage(img,(mWidth-Width)/2,curY,null);
		           curY += Height;
		           curY += 2 * dyLink;
		        }
		      }

		      
		      _g.setFont(mGfxQuizz.fontTitle);
		      int l_Title = mGfxQuizz.fmTitle.stringWidth(m_Str_ShowAnswer);
	          _g.setColor(m_ColorTITLE_correct);
	          
			  // The heading is drawn at the current baseline; the following text starts two lines
			  // lower.
			  _g.drawString(m_Str_ShowAnswer, (mWidth-l_Title)/2, curY);
			  
			  if (strExplanAnswer != null) {
		          curY += 2 * dyLink;
				  int dy = dyLink;
				  if (strExplanAnswer.indexOf("UP]/[DOWN")>-1) dy = 2*dyLink;
				  _g.setColor(m_ColorText);
				  curY += mGfxQuizz.drawStringTotal(_g, strExplanAnswer, 8,curY, dy,mWidth-18,fontLink, fontLinkS, fmLink, fmLinkS);
			  }

	          curY += 2 * dyLink;
	          if (mHotLink) {
				  _g.setFont(fontLink);
				  _g.setColor(Color.black);
				  _g.drawString(m_text_review_right, 7, curY);
					curY = (int)(curY+1.5 * dyLink);
		      }
		      
			}
			
			else {

		      if (mGfxQuizz.m_quizz.m_parentApplet.mSetPict > -1) {
		    	Image img;
		    	String str;
		    	if (mGfxQuizz.m_quizz.m_USER_OK == 1) {
		    		str = "media/standart/correct"+mGfxQuizz.m_quizz.m_parentApplet.mSetPict+".gif";
		    		img = mGfxQuizz.m_quizz.loadImageCash(str);
		    	}
		    	else {
		    		str = "media/standart/incor"+mGfxQuizz.m_quizz.m_parentApplet.mSetPict+".gif";
					img = mGfxQuizz.m_quizz.loadImageCash(str);
		    	}
			   if (img != null) {
				   int Height = img.getHeight(null);
				   int Width = img.getWidth(null);

				   // For picture set 14 with a correct answer, an animated Firework component is
				   // added to the window once, in place of the static image. On macOS it sits at
				   // the picture position; elsewhere it is shifted 4 pixels right and 23 pixels
				   // down.
				   if (mGfxQuizz.m_quizz.m_parentApplet.mSetPict == 14 && mGfxQuizz.m_quizz.m_USER_OK == 1) {
					   if (fire == null) {
						   fire = new Firework (img, _g);
						   if (zUtil.sysIsMacOS()) fire.reshape( (mWidth-Width)/2 , curY , Width, Height);
						   else fire.reshape( (mWidth-Width)/2 + 4 , curY + 23 , Width, Height);
						   if (zUtil.sysIsMacOS()) fire.AnimationSpeed=20;
							   m_Map.add(fire);
							   fire.show();
					   }
				   }
				   else {
				   _g.drawImage(img,(mWidth-Width)/2,curY,null);
				   }
		           curY += Height;
		        }
			   else { 
				   drawTitle(_g,curY);
			   }
		      } 
		      else {
		    	drawTitle(_g,curY);
		      }

		      
		      curY += 2 * dyLink;
			  
			  _g.setFont(fontLink);
			  _g.setColor(m_ColorText);
			  
			  int dy = dyLink;
			  if (strLinkTXT.indexOf("UP]/[DOWN")>-1) dy = 2*dyLink;
			  curY += mGfxQuizz.drawStringTotal(_g, strLinkTXT, 8,curY, dy,mWidth-18,fontLink, fontLinkS, fmLink, fmLinkS);

		      if (mHotLink) {
				  curY += dyLink;
					String strReview;
					if (mGfxQuizz.m_quizz.m_USER_OK == 1)
						strReview = m_text_review_right;
					else
						strReview = m_text_review;

				  curY += mGfxQuizz.drawStringTotal(_g, strReview, 8,curY, dyLink,mWidth-16,fontLink, fontLinkS, fmLink, fmLinkS);
		      }
	      }
	      
	      
			  // Draws the blue underlined link labels shared by both modes and records their hit
			  // rectangles.
			  if (v == null) return;
				_g.setColor(Color.blue);

				vRect = new Vector(1,1);

				for (int i=0; i<v.size(); i++) {
					String str = (String)v.elementAt(i);

					_g.drawString(str,10, curY);
					_g.drawLine(10, curY+2, 10+fmLink.stringWidth(str), curY+2);

					Rectangle rLink = new Rectangle(10, curY+2-dyLink,fmLink.stringWidth(str), dyLink);
					vRect.addElement(rLink);

					curY = (int)(curY+dyLink*1.5);
				}

	  }  

	/**
	 * Centres the correct or incorrect heading in the title font at baseline curY, choosing the
	 * text and colour by m_USER_OK.
	 */
	public void drawTitle(Graphics _g, int curY) {
      _g.setFont(mGfxQuizz.fontTitle);

      if (mGfxQuizz.m_quizz.m_USER_OK == 1) {
          _g.setColor(m_ColorTITLE_correct);
          int l_Title = mGfxQuizz.fmTitle.stringWidth(m_text_right);
		  _g.drawString(m_text_right, (mWidth-l_Title)/2, curY);
       }
      else {
          _g.setColor(Color.red);
          int l_Title = mGfxQuizz.fmTitle.stringWidth(m_text_wrong);
		  _g.drawString(m_text_wrong, (mWidth-l_Title)/2, curY);
      }
	}
	  
	  /**
	   * The order of steps matters here. mGfxQuizz must be set before readParamLayout, the fonts
	   * must exist before OpenLink, and OpenLink runs before dim and m_Map exist, so it only sizes
	   * the panel. The window is then created at the clamped, centred position.
	   */
	  public void init(GfxQuizz in_GfxQuizz) {

		    mGfxQuizz = in_GfxQuizz; 
		    
		    readParamLayout();
	 	    
	    	// Because SIZE_LINK is raised to at least 13, the small font is at least 9 points.
	    	fontLinkS = new  Font(strShriftLink, StyleLink, SizeShriftLink-4);
	    	fmLinkS = mGfxQuizz.m_quizz.getFontMetrics(fontLinkS);

	    	fontLink = new  Font(strShriftLink, StyleLink, SizeShriftLink);
	    	fmLink = mGfxQuizz.m_quizz.getFontMetrics(fontLink);
	    	dyLink = fmLink.getHeight()+2;
			  
			  mHotLink = true;

					strLinkHTML = mGfxQuizz.getstrLinkHTML(mGfxQuizz.m_quizz.m_ShowLink);
					strLink = mGfxQuizz.getstrLink(mGfxQuizz.m_quizz.m_ShowLink);
					strLinkTXT = mGfxQuizz.getstrLinkTXT(mGfxQuizz.m_quizz.m_ShowLink);

					// Shown-answer mode adds the optional answer text and may replace the heading
					// text from the layout.
					if (mGfxQuizz.m_quizz.m_ShowRightAns) {
			            strExplanAnswer = (String)mGfxQuizz.m_quizz.m_paramQuizz.get("TEXT_SHOW_ANSWER");
	    	            String strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("TITLE_SHOW_ANSWER");
	    	            if (strParameter != null) m_Str_ShowAnswer = strParameter;
					}

			  // Links are turned off when the HTML link is missing or contains "none", when
			  // strLink is empty or "none", or when the applet disables links.
			  if (strLinkHTML == null) {
				  mHotLink = false;
			  } else if (strLinkHTML.equalsIgnoreCase("none")) {
				  mHotLink = false;
			  } else if (strLinkHTML.indexOf("none")>-1) {
				  mHotLink = false;
			  } else if (strLink == null || strLink.length()<1) {
				  mHotLink = false;
			  }

			  if (strLink == null) {
				  mHotLink = false;
			  } else if (strLink.equalsIgnoreCase("none")) {
				  mHotLink = false;
			  }

			  if (!mGfxQuizz.m_quizz.m_parentApplet.b_show_links) mHotLink = false;

			  OpenLink();

			  dim = mGfxQuizz.m_quizz.m_parentApplet.getToolkit().getScreenSize();
			  
				int x = mGfxQuizz.m_quizz.m_parentApplet.m_User_Dx+(int)((dim.width-mWidth)/2.);
				if (x<0) x = 0;
				if (x>dim.width-mWidth) x = dim.width-mWidth;

				int y = mGfxQuizz.m_quizz.m_parentApplet.m_User_Dy+(int)((dim.height-mHeight)/2.);
				if (y<0) y = 0;
				if (y>dim.height-mHeight) y = dim.height-mHeight;

				// On macOS the window is reshaped before it is shown; on other systems it is
				// reshaped after.
				if (zUtil.sysIsMacOS()) {
					m_Map = new ViewerLink(strTitle,this,0,mWidth,mHeight,x,y);
					m_Map.reshape(x,y,mWidth,mHeight);
					m_Map.show();
	        	}
	        	else {
					m_Map = new ViewerLink(strTitle,this,0,mWidth,mHeight,x,y);
					m_Map.show();
					m_Map.reshape(x,y,mWidth,mHeight);
	         	}

	   }

	  /**
	   * Opens the panel in explanation mode with the given text and title; a width of 0 keeps the
	   * current mWidth.
	   */
	  public void init(GfxQuizz in_GfxQuizz,				             
							   String in_str, 
							   String in_strTitle,
							   int in_width) {
		    
	    	strExplan = in_str;
	    	strTitle = in_strTitle;
	    	if (in_width != 0) mWidth = in_width;
		    
	    	init(in_GfxQuizz);

	   }
	  
	/**
	 * Each layout key overrides its default only when present. SIZE_LINK and DY_LINK go through
	 * Integer.parseInt, which throws NumberFormatException on non-numeric text.
	 */
	public void readParamLayout() {

        String strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("COLOR_TXT");
        if (strParameter != null) {
     	   m_ColorText = zUtil.parseHTMLColor(strParameter);
        }

        strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("FONT_LINK");
        if (strParameter != null) strShriftLink = strParameter;
        
        strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("HEAD_LINK_INCORRECT");
        if (strParameter != null) m_text_review = strParameter;

        strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("HEAD_LINK_CORRECT");
        if (strParameter != null) m_text_review_right = strParameter;
        
        strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("HEAD_INCORRECT");
        if (strParameter != null) m_text_wrong = strParameter;

        strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("HEAD_CORRECT");
        if (strParameter != null) m_text_right = strParameter;

        strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("SIZE_LINK");
        if (strParameter != null) {
        	SizeShriftLink = Integer.parseInt(strParameter);
 		    // Font size is kept at 13 or above.
 		    if (SizeShriftLink < 13) SizeShriftLink = 13;
        }

        strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("STYLE_LINK");
        if (strParameter != null) {
        	// Only BOLD or ITALIC change the style; any other value leaves the current style.
        	if (strParameter.equalsIgnoreCase("BOLD")) StyleLink = Font.BOLD;
        	else if (strParameter.equalsIgnoreCase("ITALIC")) StyleLink = Font.ITALIC;
        }

        strParameter = (String)mGfxQuizz.m_quizz.m_paramLayout.get("DY_LINK");
        if (strParameter != null) dy_Link0 = Integer.parseInt(strParameter);

     	   strParameter = null;
		
	   }
	
}
