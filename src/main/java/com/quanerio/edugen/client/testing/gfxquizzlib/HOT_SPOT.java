/*
 * Sets up a hot-spot quiz: the answer count is the number of FILE_IMAGES entries and the right
 * answers come from RIGHT_ANSWER. The link getters turn a 0-based index into a 1-based parameter
 * key. initGfxParameters reads the parameters, creates the question and AnswerHS areas, then marks
 * every spot unchecked or restores the marks saved in vGfxQuizz.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import java.util.Vector;

public class HOT_SPOT extends GfxQuizz
{
	/**
	 * m_ShowLink is 0-based, so 0 gives "REACTION1".
	 */
	public String getLinkParameter() {
		return "REACTION" + (m_quizz.m_ShowLink + 1);
	}

	public String getstrLink(int in_count) // get the TXT_LINK
	{
		String strParameter = null;
		strParameter = (String) m_quizz.m_paramQuizz.get("TXT_LINK" + (in_count + 1));
		return strParameter;
	}

	public String getstrLinkHTML(int in_count) // get the LINKn
	{
		String strParameter = null;
		strParameter = (String) m_quizz.m_paramQuizz.get("LINK" + (in_count + 1));
		return strParameter;
	}

	public String getstrLinkTXT(int in_count) // get the REACTION
	{
		String strParameter = null;
		strParameter = (String) m_quizz.m_paramQuizz.get("REACTION" + (in_count + 1));
		return strParameter;
	}

	private int i;

	public void initGfxParameters() {
		super.initGfxParameters();

		readParamQuizz();

		initQuestion();

		m_quizz.m_Question = new Question();
		m_quizz.m_Answer = new AnswerHS();
		m_quizz.m_Answer.init(this, mWidth, mHeight - yAnswer);
		m_quizz.m_Question.init(this, mWidth, yAnswer);

		m_quizz.m_Answer.iStart = new int[CountAns];
		// With fewer than two saved values every spot starts unchecked and Check is disabled.
		if (m_quizz.vGfxQuizz.size() < 2) {
			for (i = 0; i < CountAns; i++) {
				m_quizz.m_Answer.iStart[i] = 0;
			}
			setInitParameters();
			m_quizz.setbutCheckState(false);
			return;
		} else // Setting what is chacked
		{
			int CountNeedParam = setNeedParameters();
			int countCheck = 0;
			for (i = 0; i < CountAns; i++) {
				// Saved marks start at CountNeedParam, one per answer; only the value 1 counts as
				// checked, and Check is enabled only if at least one spot is checked.
				if (Integer.parseInt((String) m_quizz.vGfxQuizz.elementAt(CountNeedParam + i)) == 1) {
					countCheck++;
					m_quizz.m_Answer.iStart[i] = 1;
				} else {
					m_quizz.m_Answer.iStart[i] = 0;
				}
			}
			if (countCheck > 0) {
				m_quizz.setbutCheckState(true);
			} else {
				m_quizz.setbutCheckState(false);
			}
		}
	}

	public void readParamQuizz() // Read answer count, choice type and right answers
	{
		String strParameter = null;
		// get the number of possible answers
		strParameter = (String) m_quizz.m_paramQuizz.get("FILE_IMAGES");
		if (strParameter != null) {
			Vector strFileImg = m_quizz.stringToVectorWord(strParameter, ";");
			CountAns = strFileImg.size();
		} else {
			System.out.println("No parameter FILE_IMAGES");
		}

		// get single or multi choise
		strParameter = (String) m_quizz.m_paramQuizz.get("TYPE");
		if (strParameter != null) {
			if (Integer.parseInt(strParameter) == 1) {
				m_singleChoise = true;// single choise
			} else {
				m_singleChoise = false; // multi choise
			}
		} else // no TYPE parameter have RIGHT_ANSWER
		{
			strParameter = (String) m_quizz.m_paramQuizz.get("RIGHT_ANSWER");
			if (strParameter != null && strParameter.indexOf(";") > -1) // Have more than one answers
			{
				vRightAns = m_quizz.stringToVectorWord(strParameter, ";");
				strParameter = (String) vRightAns.elementAt(0);
			}
			if (strParameter != null) {
				strParameter = strParameter.trim();
				if (strParameter.length() < 2) {
					m_singleChoise = true;
				} else {
					m_singleChoise = false;
				}
			}
		}

		// get right answers
		strParameter = (String) m_quizz.m_paramQuizz.get("RIGHT_ANSWER");
		if (strParameter != null) {
			strParameter = strParameter.trim();
			// Only the first ";"-separated entry decides which answers are right.
			if (strParameter.indexOf(";") > -1) // Have more than one answers
			{
				vRightAns = m_quizz.stringToVectorWord(strParameter, ";");
				strParameter = (String) vRightAns.elementAt(0);
			}
			RightAns = new boolean[CountAns];
			strAnswer = new String[CountAns];
			for (i = 0; i < CountAns; i++) {
				RightAns[i] = false;

				// Multi choice reads one digit per answer, and non-zero means right, so "0110"
				// marks the second and third; single choice reads a 1-based number, so "3" marks
				// index 2.
				if (m_singleChoise == false) {
					if (Integer.parseInt(strParameter.substring(i, i + 1)) != 0) {
						RightAns[i] = true;
					}
				} else {
					if (Integer.parseInt(strParameter) == i + 1) {
						RightAns[i] = true;
					}
				}
			}
		}
	}

}
