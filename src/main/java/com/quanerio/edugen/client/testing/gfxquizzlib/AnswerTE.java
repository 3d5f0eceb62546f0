/*
 * Runs a fill-in-the-blanks answer area in which the user types into several edit boxes that the
 * code paints itself. Each box's state lives in parallel vectors on the shared mGfxQuizz object,
 * all indexed by box number: text, cursor position stored as a string, colour, font, metrics,
 * rectangle and graphics context. m_StrEditActive picks the focused box, and -1 means none.
 * drawBackBuffer paints the answer text and builds the accepted-answer lists once; keyDown and
 * mouseDown change the box state; pressCheck grades the boxes; userAct stores the typed texts in
 * the parent applet's BIG vector after each change.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import java.awt.Color;
import java.awt.Event;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Answer typed into text edit boxes.
 */
public class AnswerTE extends Answer {
	private int i;

	/**
	 * Appends each box's text plus ";" to in_str, after turning spaces into '_', ':' into '{' and
	 * ';' into '}' so typed text cannot add separators; e.g. boxes "a b" and "x;y" append
	 * "a_b;x}y;".
	 */
	public String CreateStrAnswer(String in_str) {
		String str;
		for (int i = 0; i < mGfxQuizz.m_vStrEdit.size(); i++) {
			str = (String) mGfxQuizz.m_vStrEdit.elementAt(i);
			str = str.replace(' ', '_');
			str = str.replace(':', '{');
			str = str.replace(';', '}');
			in_str += str + ";";
		}
		return in_str;
	}

	public void drawBackBuffer(Graphics _g) // Create all picture with question
	// + answers+ start all EditControls
	{
		super.drawBackBuffer(_g);
		// Text containing "UP]/[DOWN" gets a double-height line step, otherwise one font height
		// plus 2 pixels; testSize uses the same rule so measured and drawn heights agree.
		if (mGfxQuizz.strAnswer[0].indexOf("UP]/[DOWN") > -1) {
			mGfxQuizz.dyAns = 2 * mGfxQuizz.fmAns.getHeight() + 4;
		} else {
			mGfxQuizz.dyAns = mGfxQuizz.fmAns.getHeight() + 2;
		}
		int curY = 20;

		if (mGfxQuizz.m_quizz.m_parentApplet.drawTitle && true) {
			_g.setColor(Color.black);
			_g.setFont(mGfxQuizz.fontTitle);
			_g.drawString("Answer:", 10, curY);
			curY += mGfxQuizz.dyAns;
		}

		_g.setFont(mGfxQuizz.fontAns);
		_g.setColor(mGfxQuizz.m_ColorTXT_Answers);
		// The flag is cleared only when the rectangle vector already exists; on the first draw it
		// keeps its current value.
		if (mGfxQuizz.m_vRectEdit != null) {
			mGfxQuizz.m_bCreateRect = false;
		}
		mGfxQuizz.drawStringTotal(_g, mGfxQuizz.strAnswer[0], mGfxQuizz.m_x_Answers, curY, mGfxQuizz.dyAns, mWidth - mGfxQuizz.m_x_Answers - 20, mGfxQuizz.fontAns, mGfxQuizz.fontAnsS, mGfxQuizz.fmAns, mGfxQuizz.fmAnsS);

		String str;
		Vector v;
		int idx;
		// Accepted answers are built only once, one vector per box in box order, so index i
		// matches m_vStrEdit; CORRECT_ANSWERn is tried before RIGHT_ANSWERn (n is 1-based), and a
		// box with neither accepts only "?".
		if (mGfxQuizz.m_vCorrectEdit == null) {
			mGfxQuizz.m_vCorrectEdit = new Vector(1, 1);
			for (int i = 0; i < mGfxQuizz.m_vStrEdit.size(); i++) // loop for all edit
			// boxes
			{
				strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("CORRECT_ANSWER" + (i + 1));
				if (strParameter == null) {
					strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("RIGHT_ANSWER" + (i + 1));
				}
				v = new Vector(1, 1);
				if (strParameter != null) {
					v = mGfxQuizz.stringToVectorWord(strParameter, ";");
				} else {
					v.addElement("?");
				}

				// The count is taken before the loop, so variants appended below are not expanded
				// again; e.g. "realise" adds "realize", and "realize" adds "realise", each swap at
				// the last occurrence only.
				int count = v.size();

				for (int j = 0; j < count; j++)// Add is/iz spelling variants
				{
					str = (String) v.elementAt(j);
					idx = str.lastIndexOf("is");
					if (idx > -1) {
						String newStr = str.substring(0, idx) + "iz" + str.substring(idx + 2);
						v.addElement(newStr);
					}

					idx = str.lastIndexOf("IS");
					if (idx > -1) {
						String newStr = str.substring(0, idx) + "iz" + str.substring(idx + 2);
						v.addElement(newStr);
					}
					idx = str.lastIndexOf("IZ");
					if (idx > -1) {
						String newStr = str.substring(0, idx) + "is" + str.substring(idx + 2);
						v.addElement(newStr);
					}

					idx = str.lastIndexOf("iz");
					if (idx > -1) {
						String newStr = str.substring(0, idx) + "is" + str.substring(idx + 2);
						v.addElement(newStr);
					}
				}
				mGfxQuizz.m_vCorrectEdit.addElement(v);
			}
		}

		drawEditBoxs();
	}

	/**
	 * When right answers are being shown, the boxes are refilled with them before repainting.
	 */
	public void drawBuffer() {
		if (mGfxQuizz.m_quizz.m_ShowRightAns) {
			showAnswer();
		}
		drawEditBoxs();
	}

	public void drawEditBoxs() {
		if (mGfxQuizz == null) // question close
		{
			return;
		}
		if (mGfxQuizz.m_vRectEdit == null) // Answer not completed
		{
			return;
		}
		// The loop below reads every parallel vector by rectangle index, so it runs only when each
		// rectangle has its graphics context.
		if (mGfxQuizz.m_vRectEdit.size() != mGfxQuizz.m_vEditGC.size()) // Answer not completed
		{
			return;
		}
		Rectangle r;
		Graphics EditGC;
		Color ColorEditTXT;
		for (int i = 0; i < mGfxQuizz.m_vRectEdit.size(); i++) {
			r = (Rectangle) mGfxQuizz.m_vRectEdit.elementAt(i);
			EditGC = (Graphics) mGfxQuizz.m_vEditGC.elementAt(i);
			ColorEditTXT = (Color) mGfxQuizz.m_vColorEdit.elementAt(i);

			// if active
			if (mGfxQuizz.m_StrEditActive == i) {
				// The focused box gets a light tint and the others the answer background; gray top
				// and left edges follow.
				EditGC.setColor(new Color(240, 250, 250));
			} else {
				EditGC.setColor(mGfxQuizz.m_ColorBGR_Answers);
			}
			EditGC.fillRect(0, 0, r.width, r.height);
			EditGC.setColor(Color.gray);
			EditGC.drawLine(0, 0, 0, r.height);
			EditGC.drawLine(0, 0, r.width, 0);

			String strEdit;
			strEdit = (String) mGfxQuizz.m_vStrEdit.elementAt(i);
			EditGC.setFont((Font) mGfxQuizz.m_vFontEdit.elementAt(i));
			FontMetrics fmCur = (FontMetrics) mGfxQuizz.m_vFontMetricsEdit.elementAt(i);
			EditGC.setColor(ColorEditTXT);
			// Text starts 1 pixel from the left with its baseline 3 pixels above the box bottom.
			EditGC.drawString(strEdit, 1, r.height - 3);

			if (mGfxQuizz.m_StrEditActive == i) // draw cursor
			{
				// The cursor x offset is the pixel width of the text before the cursor index, plus
				// 1.
				int EditLetter = Integer.parseInt((String) mGfxQuizz.m_vEditLetter.elementAt(i));
				int dx = fmCur.stringWidth(strEdit.substring(0, EditLetter));
				EditGC.drawLine(dx + 1, 2, dx + 1, r.height - 2);
			}
		}
	}

	/**
	 * Edits the focused box and returns true on every path; keys that are handled but do not edit
	 * return before the text is saved and the box is redrawn.
	 */
	public boolean keyDown(Event evt, int key) {
		char c;
		String strText;
		String newStr;
		// With no focused box, for example after showAnswer, keys are swallowed.
		if (mGfxQuizz.m_StrEditActive < 0) {
			return true;
		}

		c = (char) key;
		int m_EditLetter = Integer.parseInt((String) mGfxQuizz.m_vEditLetter.elementAt(mGfxQuizz.m_StrEditActive));
		strText = (String) mGfxQuizz.m_vStrEdit.elementAt(mGfxQuizz.m_StrEditActive);
		// Any key resets the box colour to black, clearing the red or green mark from an earlier
		// check.
		mGfxQuizz.m_vColorEdit.setElementAt(Color.black, mGfxQuizz.m_StrEditActive);

		if (key == 1006) // left
		{
			m_EditLetter--;
			if (m_EditLetter < 0) {
				m_EditLetter = 0;
			}
		} else if (key == 1001) // end
		{
			m_EditLetter = strText.length();
		} else if (key == 1000) // home
		{
			m_EditLetter = 0;
		} else if (key == 1007) // right
		{
			m_EditLetter++;
			if (m_EditLetter > strText.length()) {
				m_EditLetter = strText.length();
			}
		} else if (key == 8) // back
		{
			// Backspace removes the character before the cursor; at position 0 nothing changes,
			// but the text is still saved.
			if (m_EditLetter > 0) {
				newStr = strText.substring(0, m_EditLetter - 1) + strText.substring(m_EditLetter);
				m_EditLetter--;
				if (m_EditLetter < 0) {
					m_EditLetter = 0;
				}
				strText = newStr;
			}
		} else if (key == 127) // delete
		{
			// Delete at the end of the text returns at once, without saving, redrawing or calling
			// userAct.
			if (m_EditLetter >= strText.length()) {
				return true;
			}

			newStr = strText.substring(0, m_EditLetter) + strText.substring(m_EditLetter + 1);
			strText = newStr;
		} else if (key == 1008) // f1
		{
			return true;
		} else if (key == 1009) // f2
		{
			return true;
		} else if (key == 1010) // f3
		{
			return true;
		} else if (key == 1011) // f4
		{
			return true;
		} else if (key == 1012) // f5
		{
			return true;
		} else if (key == 1013) // f6
		{
			return true;
		} else if (key == 1014) // f7
		{
			return true;
		} else if (key == 1015) // f8
		{
			return true;
		} else if (key == 1016) // f9
		{
			return true;
		} else if (key == 1017) // f10
		{
			return true;
		} else if (key == 1018) // f11
		{
			return true;
		} else if (key == 1019) // f12
		{
			return true;
		} else if (key == 1004) // up
		{
			return true;
		} else if (key == 1005) // down
		{
			return true;
		} else if (key == 1025) // insert
		{
			return true;
		} else if (key == 1003) // pgdn
		{
			return true;
		} else if (key == 1002) // pgup
		{
			return true;
		} else // ""+(char)key
		{
			// Enter and Tab move the focus to the next box and wrap; with 3 boxes, box 2 goes to
			// box 0.
			if (key == 10) // Enter
			{
				mGfxQuizz.m_StrEditActive++;
				mGfxQuizz.m_StrEditActive = mGfxQuizz.m_StrEditActive % mGfxQuizz.m_vRectEdit.size();
				userAct();
				return true;
			}
			if (key == 9) // Tab
			{
				mGfxQuizz.m_StrEditActive++;
				mGfxQuizz.m_StrEditActive = mGfxQuizz.m_StrEditActive % mGfxQuizz.m_vRectEdit.size();
				userAct();
				return true;
			}
			if (key == 1022) // caps lock
			{
				return true;
			}
			if (key == 1023) // num lock
			{
				return true;
			}

			// A character is appended at the end only while the new text stays narrower than the
			// box width minus 1 pixel; otherwise the key is dropped.
			if (m_EditLetter == strText.length()) {
				newStr = strText + c;
				Rectangle r = (Rectangle) mGfxQuizz.m_vRectEdit.elementAt(mGfxQuizz.m_StrEditActive);
				FontMetrics fmCur = (FontMetrics) mGfxQuizz.m_vFontMetricsEdit.elementAt(mGfxQuizz.m_StrEditActive);
				if (fmCur.stringWidth(newStr) >= r.width - 1) {
					return true;
				}
				m_EditLetter++;
			} else {
				// Typing inside the text replaces the character at the cursor instead of
				// inserting; "cat" with the cursor at 1 and key 'o' gives "cot", cursor 2.
				newStr = strText.substring(0, m_EditLetter) + c + strText.substring(m_EditLetter + 1);
				m_EditLetter++;
			}
			strText = newStr;
		}
		// The text and cursor are written back to the shared vectors, then the box is redrawn and
		// the stored answer is updated.
		mGfxQuizz.m_vStrEdit.setElementAt(strText, mGfxQuizz.m_StrEditActive);
		mGfxQuizz.m_vEditLetter.setElementAt(String.valueOf(m_EditLetter), mGfxQuizz.m_StrEditActive);
		drawEditBoxs();
		userAct();
		return true;
	}

	/**
	 * A click inside a box focuses it and returns true without a repaint; a click anywhere else
	 * repaints the quiz and returns false.
	 */
	public boolean mouseDown(Event _e, int x, int y) {
		Rectangle r;

		if (setMyCursor(x, y)) {
			if (mGfxQuizz.m_vRectEdit != null) {
				for (int i = 0; i < mGfxQuizz.m_vRectEdit.size(); i++) {
					r = (Rectangle) mGfxQuizz.m_vRectEdit.elementAt(i);
					if (r.inside(x, y)) {
						mGfxQuizz.m_StrEditActive = i;
						return true;
					}
				}
			}
		}
		mGfxQuizz.m_quizz.repaint();
		return false;
	}

	public boolean mouseMove(Event _e, int x, int y) {
		setMyCursor(x, y);
		return true;
	}

	public boolean mouseUp(Event _e, int x, int y) {
		setMyCursor(x, y);
		mGfxQuizz.m_quizz.repaint();
		return true;
	}

	public void paint(Graphics g) {
	}

	/**
	 * IGNORE_CASE defaults to true; only the value "false", trimmed and in any case, makes
	 * matching case-sensitive.
	 */
	public void pressCheck() {
		int CountRightWords = 0;
		String curRightWord;
		boolean b_Right;
		Vector vSetRightWords;
		String strText;
		boolean bIgnorecase = true;
		String strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("IGNORE_CASE");
		if (strParameter != null) {
			if (strParameter.trim().equalsIgnoreCase("false")) {
				bIgnorecase = false;
			}
		}
		for (int i = 0; i < mGfxQuizz.m_vStrEdit.size(); i++) // loop for all edit boxes
		{
			vSetRightWords = (Vector) mGfxQuizz.m_vCorrectEdit.elementAt(i);
			strText = (String) mGfxQuizz.m_vStrEdit.elementAt(i);
			b_Right = false;
			// check for one good word in all possible
			for (int j = 0; j < vSetRightWords.size(); j++) {
				curRightWord = (String) vSetRightWords.elementAt(j);
				curRightWord = replace(curRightWord);
				if (bIgnorecase) {
					if (strText.trim().equalsIgnoreCase(curRightWord.trim())) {
						b_Right = true;
						break;
					}
				} else {
					if (strText.trim().equals(curRightWord.trim())) {
						b_Right = true;
						break;
					}
				}
			}
			// Boxes are coloured green or red only when mType is non-zero, but right boxes are
			// counted for every type.
			if (b_Right) {
				if (mGfxQuizz.m_quizz.mType != 0) {
					mGfxQuizz.m_vColorEdit.setElementAt(new Color(0, 158, 138), i);
				}
				CountRightWords++;
			} else {
				if (mGfxQuizz.m_quizz.mType != 0) {
					mGfxQuizz.m_vColorEdit.setElementAt(Color.red, i);
				}
			}
		}

		// All boxes right sets m_USER_OK 1 and m_ShowLink 0, otherwise 0 and 1; with no boxes the
		// quiz counts as right.
		if (CountRightWords == mGfxQuizz.m_vStrEdit.size()) {
			mGfxQuizz.m_quizz.m_USER_OK = 1;
			mGfxQuizz.m_quizz.m_ShowLink = 0;
		} else {
			mGfxQuizz.m_quizz.m_USER_OK = 0;
			mGfxQuizz.m_quizz.m_ShowLink = 1;
		}

		mGfxQuizz.m_StrEditActive = 0;
	}

	/**
	 * Empties every box, moves each cursor to 0 and the focus to the first box, and hides the link
	 * and the right answers.
	 */
	public void pressReset() {
		for (int i = 0; i < mGfxQuizz.m_vStrEdit.size(); i++) {
			mGfxQuizz.m_vStrEdit.setElementAt("", i);
			mGfxQuizz.m_vEditLetter.setElementAt("0", i);
		}
		mGfxQuizz.m_StrEditActive = 0;
		mGfxQuizz.m_quizz.m_USER_OK = 0;
		mGfxQuizz.m_quizz.m_ShowLink = -1;
		mGfxQuizz.m_quizz.m_ShowRightAns = false;
	}

	/**
	 * REPLACE is split on "+", and the first character of the first part is swapped for the first
	 * character of the second; e.g. "a+b" turns every 'a' into 'b'.
	 */
	private String replace(String in_str) // Fix for " " and ";" in words
	{
		Vector v;
		String str1;
		String str2;
		String strParameter = (String) mGfxQuizz.m_quizz.m_paramQuizz.get("REPLACE");
		if (strParameter != null) {
			v = mGfxQuizz.stringToVectorWord(strParameter, "+");
			str1 = (String) v.elementAt(0);
			str2 = (String) v.elementAt(1);
			in_str = in_str.replace(str1.toCharArray()[0], str2.toCharArray()[0]);
		}
		return in_str;
	}

	/**
	 * Shows the hand cursor over any edit box and the default cursor elsewhere, and returns
	 * whether a box was hit.
	 */
	boolean setMyCursor(int x, int y) {
		Rectangle r;
		if (mGfxQuizz.m_vRectEdit != null) {
			for (int i = 0; i < mGfxQuizz.m_vRectEdit.size(); i++) {
				r = (Rectangle) mGfxQuizz.m_vRectEdit.elementAt(i);
				if (r.inside(x, y)) {
					mGfxQuizz.m_quizz.showHandCursor();
					return true;
				}
			}
		}
		mGfxQuizz.m_quizz.showDefaultCursor();
		return false;
	}

	/**
	 * Each box gets its first accepted answer after replace, with the cursor at its end; focus -1
	 * stops keyDown and the cursor drawing.
	 */
	public void showAnswer() {
		for (int i = 0; i < mGfxQuizz.m_vStrEdit.size(); i++) // loop for all edit boxes
		{
			Vector vSetRightWords = (Vector) mGfxQuizz.m_vCorrectEdit.elementAt(i);
			String strText = (String) vSetRightWords.elementAt(0);
			strText = replace(strText);
			mGfxQuizz.m_vStrEdit.setElementAt(strText, i);
			mGfxQuizz.m_vEditLetter.setElementAt(String.valueOf(strText.length()), i);
			mGfxQuizz.m_vColorEdit.setElementAt(mGfxQuizz.m_ColorTXT_RightAnswers, i);
		}
		mGfxQuizz.m_StrEditActive = -1;
	}

	/**
	 * Repeats drawBackBuffer's vertical layout without drawing to find the height needed: text
	 * height, plus the top offset, plus yAnswer.
	 */
	public void testSize() {
		if (mGfxQuizz.strAnswer[0].indexOf("UP]/[DOWN") > -1) {
			mGfxQuizz.dyAns = 2 * mGfxQuizz.fmAns.getHeight() + 4;
		} else {
			mGfxQuizz.dyAns = mGfxQuizz.fmAns.getHeight() + 2;
		}

		int curY = 20;
		if (mGfxQuizz.m_quizz.m_parentApplet.drawTitle && true) {
			curY += mGfxQuizz.dyAns;
		}
		int dy = mGfxQuizz.drawStringTotalH(mGfxQuizz.strAnswer[0], mGfxQuizz.m_x_Answers, curY, mGfxQuizz.dyAns, mWidth - mGfxQuizz.m_x_Answers - 20, mGfxQuizz.fontAns, mGfxQuizz.fontAnsS, mGfxQuizz.fmAns, mGfxQuizz.fmAnsS);
		int needHeight = dy + curY + mGfxQuizz.yAnswer;
		// The quiz only grows here, but mHeight always takes the measured value.
		if (needHeight > mGfxQuizz.m_quizz.mNewHeight) {
			mGfxQuizz.m_quizz.setNewSizeQuizz(needHeight);
		}
		mHeight = needHeight;
	}

	/**
	 * Clears the link, enables Check and repaints the answer area; the BIG slot at mActivePage + 1
	 * gets the quiz state string followed by the box texts.
	 */
	public void userAct()// Insert into BIG strAnswer for AnswerTE
	{
		mGfxQuizz.m_quizz.closeLink();
		mGfxQuizz.m_quizz.setbutCheckState(true);
		mGfxQuizz.m_quizz.repaint(0, mGfxQuizz.yAnswer, mWidth, mHeight);
		if (mGfxQuizz.m_quizz.mType != 0 || !mGfxQuizz.m_quizz.getIsAnswer()) // skipped for type 0 with an answer present
		{
			String str = mGfxQuizz.CreateStrGfxQuizzNeed();
			mGfxQuizz.m_quizz.m_parentApplet.BIG.setElementAt(CreateStrAnswer(str), mGfxQuizz.m_quizz.mActivePage + 1);
		}
	}
}
