/*
 * Implements a hot-text answer: the answer text is drawn with marked regions, and clicks on those
 * regions set or clear per-region selection flags in iStart. readParameters must run first,
 * because it builds iStart, the edit strings and the right-answer table from the HOT_TEXT, ANSWER,
 * TYPE and RIGHT_ANSWER parameters. drawBackBuffer recreates m_vRectEdit before drawStringTotal
 * runs, and setMyCursor and paint later read region rectangles from it by index. pressCheck
 * compares the flags with the right answers and sets the quizz's result and link index. A 500 ms
 * timer flips show so that selected regions blink.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.util.Timer;
import com.quanerio.util.iTimerListener;

import java.awt.Color;
import java.awt.Event;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

public class AnswerHT extends Answer implements iTimerListener {
	/**
	 * Index of the region under the pointer, or -1 when there is none; setMyCursor sets it, and
	 * mouseDown and paint use it.
	 */
	private int Active = -1;
	/**
	 * Toggled on each timer tick; while it is false, paint skips the selected regions, which makes
	 * them blink.
	 */
	boolean show = true;

	//--------------------------------------------
	public String CreateStrAnswer(String in_str) {
		for (int i = 0; i < m_Size; i++) {
			// Appends one flag and a ';' per region, so flags 1,0 turn "a;" into "a;1;0;".
			in_str += iStart[i] + ";";
		}
		return in_str;
	}
	//----------------------------------
	public void drawBackBuffer(Graphics _g) {
		super.drawBackBuffer(_g);

		int curY = 20;
		_g.setColor(Color.black);
		if (mGfxQuizz.m_quizz.m_parentApplet.drawTitle) {
			_g.setFont(mGfxQuizz.fontTitle);
			_g.drawString("Answer:", 10, curY);
			curY += mGfxQuizz.dyAns;
		}

		_g.setFont(mGfxQuizz.fontAns);
		_g.setColor(mGfxQuizz.m_ColorTXT_Answers);

		if (mGfxQuizz.m_vRectEdit != null) {
			mGfxQuizz.m_bCreateRect = false;
		}

		// The text always starts at dyAns + 20, whether or not the title was drawn.
		curY = mGfxQuizz.dyAns + 20;

		// A fresh vector keeps rectangles from an earlier draw from piling up under the same
		// indexes.
		mGfxQuizz.m_vRectEdit = new Vector(1, 1);
		mGfxQuizz.m_CurDA = 0;
		mGfxQuizz.drawStringTotal(
			_g,
			mGfxQuizz.strAnswer[0],
			mGfxQuizz.m_x_Answers,
			curY,
			mGfxQuizz.dyAns,
			mWidth - mGfxQuizz.m_x_Answers - 20,
			mGfxQuizz.fontAns,
			mGfxQuizz.fontAnsS,
			mGfxQuizz.fmAns,
			mGfxQuizz.fmAnsS);

	}
	//----------------------------------
	public void drawBuffer() {
	}
	//----------------------------------
	public boolean mouseDown(Event _e, int x, int y) {
		if (setMyCursor(x, y)) {
			// The blink timer starts on the first hit and runs until pressReset stops it.
			if (timer == null) {
				timer = new Timer(this, 500);
				timer.start();
			}

			// Single choice clears every flag before selecting the clicked region; multiple choice
			// toggles only the clicked one.
			if (mGfxQuizz.m_singleChoise) {
				for (int i = 0; i < m_Size; i++)
					iStart[i] = 0;
				iStart[Active] = 1;
			} else {
				if (iStart[Active] == 1) {
					iStart[Active] = 0;
				} else
					iStart[Active] = 1;
			}

			// Clearing Active stops paint from drawing the hover highlight until the mouse moves
			// again.
			Active = -1;
			userAct();
			return true;
		} else {
			mGfxQuizz.m_quizz.repaint();
			return false;
		}
	}
	//----------------------------------
	public boolean mouseMove(Event _e, int x, int y) {

		setMyCursor(x, y);
		mGfxQuizz.m_quizz.repaint();

		return true;
	}
	//----------------------------------
	public void paint(Graphics g) {
		if (show) {
			for (int i = 0; i < m_Size; i++) {
				if (iStart[i] == 1) {
					// The i-th rectangle and the i-th edit string belong to the i-th hot text, so
					// both vectors need at least m_Size entries.
					Rectangle r = (Rectangle) mGfxQuizz.m_vRectEdit.elementAt(i);
					String strEdit = (String) mGfxQuizz.m_vStrEdit.elementAt(i);
					mGfxQuizz.drawActive(
						g,
						r,
						mGfxQuizz.m_ColorDragAct,
						strEdit,
						-1,
						mGfxQuizz.yAnswer - 1);
				}
			}
		}

		if (Active > -1) {
			Rectangle r = (Rectangle) mGfxQuizz.m_vRectEdit.elementAt(Active);
			String strEdit = (String) mGfxQuizz.m_vStrEdit.elementAt(Active);
			mGfxQuizz.drawActive(
				g,
				r,
				mGfxQuizz.m_ColorDragAct,
				strEdit,
				-1,
				mGfxQuizz.yAnswer - 1);
		}
	}
	//----------------------------------
	public void pressCheck() {
		// When RIGHT_ANSWER lists several alternatives separated by ';', pressCheckMulti scores
		// against each of them.
		if (mGfxQuizz.vRightAns != null) {
			pressCheckMulti();
			return;
		}
		// Counts the regions whose flag agrees with RightAns; the answer is right only if all
		// m_Size regions agree.
		int Count = 0;
		for (int i = 0; i < m_Size; i++) {
			if (iStart[i] == 1 && mGfxQuizz.RightAns[i])
				Count++;
			if (iStart[i] == 0 && !mGfxQuizz.RightAns[i])
				Count++;
		}

		if (Count == m_Size) {
			mGfxQuizz.m_quizz.m_USER_OK = 1;
			if (mGfxQuizz.m_singleChoise){
				for (int i = 0; i < m_Size; i++)
					if (mGfxQuizz.RightAns[i]) {
						// For single choice, the link is the right region on success and the first
						// wrongly selected region on failure; multiple choice uses 0 for right and
						// 1 for wrong.
						mGfxQuizz.m_quizz.m_ShowLink = i;
						break;
					}				
			}else
				mGfxQuizz.m_quizz.m_ShowLink = 0;
		} else {
			mGfxQuizz.m_quizz.m_USER_OK = 0;
			if (mGfxQuizz.m_singleChoise){
				for (int i = 0; i < m_Size; i++)
					if (iStart[i] == 1 && !mGfxQuizz.RightAns[i]) {
						mGfxQuizz.m_quizz.m_ShowLink = i;
						break;
					}				
			}else
				mGfxQuizz.m_quizz.m_ShowLink = 1;
		}

		Active = -1;
	}
	//----------------------------------
	public void pressCheckMulti() {

		// The alternatives are tried in order, and the first full match sets success and stops the
		// loop; if none matches, the last alternative's failure values remain.
		for (int j = 0; j < mGfxQuizz.vRightAns.size(); j++) {
			String strRightAns = (String) mGfxQuizz.vRightAns.elementAt(j);
			int number=0;
			if (mGfxQuizz.m_singleChoise){
				// A single-choice alternative is a 1-based region number, so "3" gives index 2.
				number=Integer.parseInt(strRightAns)-1;
			}
			
			int Count = 0;
			for (int i = 0; i < m_Size; i++) {
				if (!mGfxQuizz.m_singleChoise) {
					// A multiple-choice alternative holds one digit per region, so "101" expects
					// regions 0 and 2 to be selected.
					if (iStart[i] == 1 && strRightAns.substring(i, i + 1).equals("1"))
						Count++;
					if (iStart[i] == 0 && strRightAns.substring(i, i + 1).equals("0"))
						Count++;
				}else{					
					if (iStart[i] == 1 && number==i)
						Count++;
					if (iStart[i] == 0 && number!=i)
						Count++;
				}
			}

			if (Count == m_Size) {
				mGfxQuizz.m_quizz.m_USER_OK = 1;
				if (mGfxQuizz.m_singleChoise){
					mGfxQuizz.m_quizz.m_ShowLink = number;
				}	
				else
					mGfxQuizz.m_quizz.m_ShowLink = 0;
				break;
			} else {
				mGfxQuizz.m_quizz.m_USER_OK = 0;
				if (mGfxQuizz.m_singleChoise){
					for (int i = 0; i < m_Size; i++)
						if (iStart[i] == 1) {
							mGfxQuizz.m_quizz.m_ShowLink = i;
							break;
						}
				}else
					mGfxQuizz.m_quizz.m_ShowLink = 1;
			}

		}
		Active = -1;
	}
	//----------------------------------
	public void pressReset() {
		// Stopping and dropping the timer ends the blinking; the next hit creates a new timer.
		if (timer != null) {
			timer.stop();
			timer = null;
		}

		for (int i = 0; i < m_Size; i++)
			iStart[i] = 0;

		Active = -1;
		mGfxQuizz.m_quizz.repaint();

		mGfxQuizz.m_quizz.m_ShowLink = -1;
		mGfxQuizz.m_quizz.m_ShowRightAns = false;
		if (!mGfxQuizz.m_singleChoise)
			mGfxQuizz.m_quizz.setbutCheckState(true);
	}
	//----------------------------------
	public void readParameters() {
		String strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("HOT_TEXT");
		if (strParameter != null) {
			// The ';'-separated HOT_TEXT entries fix m_Size and the length of iStart.
			m_vDrag = mGfxQuizz.stringToVectorWord(strParameter, ";");
			m_Size = m_vDrag.size();

			iStart = new int[m_Size];

			for (int i = 0; i < m_Size; i++)
				iStart[i] = 0;

		} else
			System.out.println("No parameters HOT_TEXT");

		strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("ANSWER");
		if (strParameter != null) {
			mGfxQuizz.strAnswer = new String[1];
			mGfxQuizz.strAnswer[0] = strParameter;

			mGfxQuizz.m_vStrEdit = new Vector(1, 1);
			// Appending " ." means a text that ends in [DA] still yields a last piece, so v.size()
			// - 1 equals the number of [DA] markers; each marker takes the HOT_TEXT entry at its
			// position.
			Vector v = mGfxQuizz.m_quizz.stringToVectorWord(mGfxQuizz.strAnswer[0] + " .", "[DA]");

			m_SizeStop = v.size() - 1;

			for (int i = 0; i < v.size() - 1; i++)
				mGfxQuizz.m_vStrEdit.addElement((String) m_vDrag.elementAt(i));

		} else
			System.out.println("No parameters ANSWER");

		// define multiple choise or single
		strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("TYPE");
		if (strParameter != null) {
			// TYPE 1 selects single choice; any other number selects multiple choice.
			if (Integer.parseInt(strParameter) == 1)
				mGfxQuizz.m_singleChoise = true;
			else
				mGfxQuizz.m_singleChoise = false;
		} else {
			// Without TYPE, the first RIGHT_ANSWER alternative decides: shorter than 2 characters
			// means a single region number, otherwise a digit string per region.
			strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("RIGHT_ANSWER");
			if (strParameter.indexOf(";")>-1) {
				mGfxQuizz.vRightAns=mGfxQuizz.m_quizz.stringToVectorWord(strParameter, ";");
				strParameter = (String) mGfxQuizz.vRightAns.elementAt(0);
			} 
			strParameter.trim();
			if (strParameter != null){
				if (strParameter.length()<2)
					mGfxQuizz.m_singleChoise = true;
				else
					mGfxQuizz.m_singleChoise = false;
			}
		}

		// Right answers
		strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("RIGHT_ANSWER");
		if (strParameter.indexOf(";")>-1) {
			// The split happens only if type inference has not already done it.
			if (mGfxQuizz.vRightAns==null)
				mGfxQuizz.vRightAns=mGfxQuizz.m_quizz.stringToVectorWord(strParameter, ";");
			strParameter = (String) mGfxQuizz.vRightAns.elementAt(0);
		}
		strParameter.trim();
		if (strParameter != null) {
			// RightAns comes from the first alternative only: "0110" marks regions 1 and 2, and
			// single choice "2" marks index 1.
			mGfxQuizz.RightAns = new boolean[m_Size];
			for (int i = 0; i < m_Size; i++) {
				mGfxQuizz.RightAns[i] = false;
				if (!mGfxQuizz.m_singleChoise) {
					if (Integer.parseInt(strParameter.substring(i, i + 1)) != 0)
						mGfxQuizz.RightAns[i] = true;
				} else {
					if (Integer.parseInt(strParameter) == i + 1)
						mGfxQuizz.RightAns[i] = true;
				}
			}
		}
	}
	//----------------------------------
	// Restores the selection flags that CreateStrAnswer stored after the state fields
	public void setStateAnswer(Vector in_state, int in_CountNeedParam) {
		// The first in_CountNeedParam entries hold other state, and the region flags follow in
		// order.
		for (int i = 0; i < m_Size; i++)
			iStart[i] = Integer.parseInt((String) in_state.elementAt(i + in_CountNeedParam));
	}
	//----------------------------------------------------------  
	// Marks the hot text under the point as active and sets the cursor
	boolean setMyCursor(int x, int y) {
		if (mGfxQuizz.m_vRectEdit == null)
			return false;
		if (mGfxQuizz.m_vRectEdit != null) {
			for (int i = 0; i < mGfxQuizz.m_vRectEdit.size(); i++) {
				Rectangle r = (Rectangle) mGfxQuizz.m_vRectEdit.elementAt(i);
				// The first rectangle that contains the point wins.
				if (r.inside(x, y)) {
					Active = i;
					mGfxQuizz.m_quizz.showHandCursor();
					return true;
				}
			}
		}

		Active = -1;
		mGfxQuizz.m_quizz.showDefaultCursor();
		return false;
	}
	//----------------------------------
	public void showAnswer() {
		// Selects exactly the regions that RightAns marks, points the link at the first of them,
		// and starts the blink timer.
		for (int i = 0; i < m_Size; i++) {
			iStart[i] = 0;
			if (mGfxQuizz.RightAns[i])
				iStart[i] = 1;
		}
		for (int i = 0; i < m_Size; i++) {
			if (mGfxQuizz.RightAns[i]) {
				mGfxQuizz.m_quizz.m_ShowLink = i;
				break;
			}
		}

		if (timer == null) {
			timer = new Timer(this, 500);
			timer.start();
		}
	}
	//----------------------------------
	public void testSize() {
		int curY = 20;
		if (mGfxQuizz.m_quizz.m_parentApplet.drawTitle)
			curY += mGfxQuizz.dyAns;
		curY = mGfxQuizz.dyAns + 20;
		int dy =
			mGfxQuizz.drawStringTotalH(
				mGfxQuizz.strAnswer[0],
				mGfxQuizz.m_x_Answers,
				curY,
				mGfxQuizz.dyAns,
				mWidth - mGfxQuizz.m_x_Answers - 20,
				mGfxQuizz.fontAns,
				mGfxQuizz.fontAnsS,
				mGfxQuizz.fmAns,
				mGfxQuizz.fmAnsS);
		// The needed height is the text height plus its start and yAnswer; the quizz only grows
		// here, but mHeight always takes the new value.
		int needHeight = dy + curY  + mGfxQuizz.yAnswer;
		if (needHeight > mGfxQuizz.m_quizz.mNewHeight)
			mGfxQuizz.m_quizz.setNewSizeQuizz(needHeight);
		mHeight = needHeight;
	}
	//----------------------------------
	public void timerAction(Timer _timer) {
		// Runs every 500 ms while the timer is active, so the selected regions alternate between
		// drawn and hidden.
		show = !show;
		mGfxQuizz.m_quizz.repaint();
	}
}
