/*
 * Sets up a drag-and-drop quiz: two answer flags, an AnswerDD answer area and the background image
 * named by FILE, whose height decides where the answer area starts. With fewer than two saved
 * values it starts fresh, with each piece at its own start slot, every stop empty and Check
 * disabled; otherwise it restores the saved state from vGfxQuizz.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import java.awt.Image;

public class DRAG_DROP extends GfxQuizz
{
	private int i;

	public void initGfxParameters() {
		super.initGfxParameters();
		CountAns = 2;
		RightAns = new boolean[CountAns];
		RightAns[0] = true;
		RightAns[1] = false;
		strAnswer = new String[1];

		initQuestion();

		if (m_quizz.m_Answer != null) {
			m_quizz.m_Answer = null;
		}
		m_quizz.m_Answer = new AnswerDD();

		{
			Image imgBRG = null;

			String strParameter = (String) m_quizz.m_paramQuizz.get("FILE");
			if (strParameter != null) {
				imgBRG = m_quizz.loadImage(strParameter);
			}
			// With no FILE or no loaded image it returns before the question and answer areas are
			// initialised.
			if (imgBRG == null) {
				return;
			}

			if (strQuizz == null || strQuizz.length() < 1)// Text Question not
			// active
			{
				yAnswer = 0;
			} else {
				// The answer area begins where the image plus the panel height would fill the rest
				// of mHeight.
				yAnswer = mHeight - imgBRG.getHeight(null) - m_quizz.m_parentApplet.m_PanelHeight;
			}
		}

		if (m_quizz.m_Question == null) {
			m_quizz.m_Question = new Question();
		}
		m_quizz.m_Question.init(this, mWidth, yAnswer);
		m_quizz.m_Answer.init(this, mWidth, mHeight - yAnswer);

		if (m_quizz.vGfxQuizz.size() < 2) // generate init params
		{
			setInitParameters();
			for (int i = 0; i < m_quizz.m_Answer.m_Size; i++) {
				m_quizz.m_Answer.iStart[i] = i;
			}
			for (int i = 0; i < m_quizz.m_Answer.m_SizeStop; i++) {
				m_quizz.m_Answer.iStop[i] = -1;
			}
			m_quizz.setbutCheckState(false);
		} else // generate need params
		{
			int CountNeedParam = setNeedParameters();

			m_quizz.m_Answer.setStateAnswer(m_quizz.vGfxQuizz, CountNeedParam);
		}

	}

}
