/*
 * Sets up a drop-text quiz. readParamLayout reads answer styling only from the layout table.
 * initGfxParameters fixes a two-entry right-answer array, keeps any existing Question and always
 * builds a new AnswerTD. setState either lays out a fresh state or hands saved values from
 * m_quizz.vGfxQuizz to the answer area.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.util.zUtil;

import java.awt.Font;

public class TEXT_DROP extends GfxQuizz {

    
    public void initGfxParameters() {
	   super.initGfxParameters();

	CountAns = 2; // для совместимости с проверкой 
       
       RightAns = new boolean[CountAns];
        RightAns[0] = true;
        RightAns[1] = false;
        strAnswer = new String[1];

	initQuestion();
       
       // An existing Question object is kept and only re-initialised below, while the answer area
       // is always rebuilt.
       if (m_quizz.m_Question == null){
           m_quizz.m_Question = new Question();
           }

	if (m_quizz.m_Answer != null){
           m_quizz.m_Answer = null;
           }

	m_quizz.m_Answer = new AnswerTD();

	m_quizz.paintProg(45);

	m_quizz.m_Answer.init(this, mWidth, mHeight-yAnswer);
	m_quizz.m_Question.init(this, mWidth, yAnswer);

	m_quizz.paintProg(90);
    }
 
    public void readParamLayout() {
	super.readParamLayout();
	String strParameter;

	strParameter = (String)m_quizz.m_paramLayout.get("COLOR_TXT_ANSWERS");
	if (strParameter != null) 
		m_ColorTXT_Answers = zUtil.parseHTMLColor(strParameter);
	
	strParameter = (String)m_quizz.m_paramLayout.get("COLOR_TXT_RIGHT_ANSWERS");
	if (strParameter != null) 
		m_ColorTXT_RightAnswers = zUtil.parseHTMLColor(strParameter);
        

	strParameter = (String)m_quizz.m_paramLayout.get("X_ANSWERS");
	if (strParameter != null) 
		m_x_Answers = Integer.parseInt(strParameter);

	strParameter = (String)m_quizz.m_paramLayout.get("DY_ANSWERS");
	if (strParameter != null) 
		m_dy_Answers = Integer.parseInt(strParameter);

	strParameter = (String)m_quizz.m_paramLayout.get("FONT_ANSWERS");
	if (strParameter != null) 
		strShriftAns = strParameter;

	strParameter = (String)m_quizz.m_paramLayout.get("SIZE_ANSWERS");
	if (strParameter != null) 
		SizeShriftAns = Integer.parseInt(strParameter);
   
	strParameter = (String)m_quizz.m_paramLayout.get("STYLE_ANSWERS");
	if (strParameter != null){
		if(strParameter.equalsIgnoreCase("BOLD")) StyleAnswer=Font.BOLD;
		else if(strParameter.equalsIgnoreCase("ITALIC")) StyleAnswer=Font.ITALIC;
	}
    }


public void setState() {
	if(m_quizz.vGfxQuizz.size()<2){
	setInitParameters();
	// A fresh state puts item j in slot j, so items keep their listed order, and each stop slot
	// starts as "-1".
	for(int j=0;j<m_quizz.m_Answer.m_Size;j++) m_quizz.m_Answer.iStart[j]=j;
        for(int j=0;j<m_quizz.m_Answer.m_SizeStop;j++) m_quizz.m_Answer.m_viStop.addElement("-1");
		m_quizz.setbutCheckState(false);
		return;
	}

	// With two or more saved values, the int from setNeedParameters and the whole vector go to
	// AnswerTD.setStateAnswer.
	int CountNeedParam = setNeedParameters();
	m_quizz.m_Answer.setStateAnswer(m_quizz.vGfxQuizz,CountNeedParam);

}


}
