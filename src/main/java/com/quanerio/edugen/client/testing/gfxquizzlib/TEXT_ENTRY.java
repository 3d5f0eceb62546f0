/*
 * Sets up the text-entry variant of GfxQuizz. It fixes two answer states, reads the expected
 * answer and the layout settings, and builds the question and answer panels. It then restores any
 * saved entry text from the quiz parameter vector, enabling the check button only when some entry
 * is non-empty.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import java.awt.Font;

import com.quanerio.util.zUtil;

public class TEXT_ENTRY extends GfxQuizz {
	public void initGfxParameters() {
		super.initGfxParameters();
		
		CountAns = 2;
		RightAns = new boolean[CountAns]; RightAns[0] = true; RightAns[1] = false; 
		// Holds the single expected answer; it must be allocated here because readParamQuizz on
		// the next line writes into index 0.
		strAnswer = new String[1]; 
		readParamQuizz();
		initQuestion();
		m_quizz.m_Question = new Question();
		m_quizz.m_Answer = new AnswerTE();
		m_quizz.m_Answer.init(this,mWidth, mHeight-yAnswer);
		m_quizz.m_Question.init(this,mWidth, yAnswer);
		
		m_quizz.paintProg(45);
		
		// Saved entries start at the index returned by setNeedParameters. Each gets '_' turned
		// into a space, '{' into ':' and '}' into ';', and is stored at its offset from that
		// index, so with CountNeedParam 3, element 5 lands in m_vStrEdit slot 2.
		if(m_quizz.vGfxQuizz.size() >= 2) {
			int CountNeedParam = setNeedParameters();
			int countCheck = 0;
			for(int i = CountNeedParam; i < m_quizz.vGfxQuizz.size(); i++) {
				String strEdit = (String) m_quizz.vGfxQuizz.elementAt(i);
				strEdit = strEdit.replace('_',' ');
				strEdit = strEdit.replace('{',':');
				strEdit = strEdit.replace('}',';');
				m_vStrEdit.setElementAt(strEdit,i-CountNeedParam);
				if(strEdit.length() > 0)
					countCheck = countCheck + 1;
			}
		    if(countCheck>0) {
		      m_quizz.setbutCheckState(true);
		    } else {
			  m_quizz.setbutCheckState(false);  
		    }
		} else {
		    setInitParameters();
		    m_quizz.setbutCheckState(false);
		}
		m_StrEditActive = 0;
		
		m_quizz.paintProg(90);
	}
	
	public void readParamLayout() {
		super.readParamLayout();//read common Params for ALL Layout
		
		// parseHTMLColor returns null unless the value has the exact form #RRGGBB, so a malformed
		// color sets the field to null.
		strParameter = (String) m_quizz.m_paramLayout.get("COLOR_TXT_ANSWERS");
		if(strParameter != null) {
		  m_ColorTXT_Answers = zUtil.parseHTMLColor(strParameter);
		}
		
		strParameter = (String) m_quizz.m_paramLayout.get("COLOR_TXT_RIGHT_ANSWERS");
		if(strParameter != null) {
	   	  m_ColorTXT_RightAnswers = zUtil.parseHTMLColor(strParameter);
		}
		
		strParameter = (String) m_quizz.m_paramLayout.get("X_ANSWERS");
		if(strParameter != null)
			m_x_Answers = Integer.parseInt(strParameter);
		strParameter = (String) m_quizz.m_paramLayout.get("DY_ANSWERS");
		if(strParameter != null)
			m_dy_Answers = Integer.parseInt(strParameter);
		
		strParameter = (String) m_quizz.m_paramLayout.get("FONT_ANSWERS");
		if(strParameter != null)  
			strShriftAns = strParameter;
		
		strParameter = (String) m_quizz.m_paramLayout.get("SIZE_ANSWERS");
 		if(strParameter != null) 
 			SizeShriftAns =  Integer.parseInt(strParameter);
		
		// Only BOLD or ITALIC, matched without regard to case, change StyleAnswer; any other value
		// leaves it as it was.
		strParameter = (String) m_quizz.m_paramLayout.get("STYLE_ANSWERS");
		if (strParameter != null) 
		if(strParameter.equalsIgnoreCase("BOLD")) { 
			StyleAnswer = Font.BOLD;
		} else if(strParameter.equalsIgnoreCase("ITALIC")) {
			StyleAnswer = Font.ITALIC;
		}
	}
	
	public void readParamQuizz() {
		strParameter = (String) m_quizz.m_paramQuizz.get("ANSWER");
		if (strParameter != null) strAnswer[0] = strParameter;
	}

	}
