/*
 * Sets up a hot-text quiz on top of GfxQuizz. readParamLayout reads answer colours, offsets and
 * fonts. initGfxParameters builds a Question strip of height yAnswer above an AnswerHT area that
 * fills the rest. setState either resets the answers or replays saved values from
 * m_quizz.vGfxQuizz. The link getters turn a 0-based index into 1-based parameter keys, so index 0
 * reads TXT_LINK1, LINK1 or REACTION1.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.util.zUtil;

import java.awt.Font;

public class HOT_TEXT extends GfxQuizz {


    public String getLinkParameter() {
        return "REACTION"+(m_quizz.m_ShowLink+1);
    }


    public String getstrLink(int i){
        String strParameter = null;
        strParameter = (String)m_quizz.m_paramQuizz.get("TXT_LINK"+(i+1));
        return strParameter;}

    public String getstrLinkHTML(int i){
        String strParameter = null;
        strParameter = (String)m_quizz.m_paramQuizz.get("LINK"+(i+1));
        return strParameter;}

    public String getstrLinkTXT(int i){
        String strParameter = null;
        strParameter = (String)m_quizz.m_paramQuizz.get("REACTION"+(i+1));
        return strParameter;}

    
public void initGfxParameters() {
    super.initGfxParameters();
	// Row pitch is the answer font's line height plus the configured gap, so a 14-pixel line with
	// DY_ANSWERS 6 puts rows 20 pixels apart.
	dyAns = fmAns.getHeight() + m_dy_Answers;
	
	initQuestion();

	m_quizz.m_Question = new Question();
	m_quizz.m_Answer = new AnswerHT();

	m_quizz.paintProg(45);

	m_quizz.m_Answer.init(this, mWidth, mHeight-yAnswer);
	m_quizz.m_Question.init(this, mWidth, yAnswer);

	m_quizz.paintProg(90);
	}

public void readParamLayout() {
	super.readParamLayout();
	String strParameter;

	strParameter = (String)m_quizz.m_paramLayout.get("COLOR_TXT_ANSWERS");
	if (strParameter != null) {
		m_ColorTXT_Answers = zUtil.parseHTMLColor(strParameter);
	}

	strParameter = (String)m_quizz.m_paramLayout.get("COLOR_TXT_RIGHT_ANSWERS");
	if (strParameter != null) {
		m_ColorTXT_RightAnswers = zUtil.parseHTMLColor(strParameter);
	}

	strParameter = (String)m_quizz.m_paramLayout.get("X_ANSWERS");
	if (strParameter != null) {
		m_x_Answers = Integer.parseInt(strParameter);
	}

	// DY_ANSWERS, like SIZE_ANSWERS below, is looked up first in the quizz's own parameters and
	// only then in the layout table, so one quizz can override the shared layout.
	strParameter = (String)m_quizz.m_paramQuizz.get("DY_ANSWERS");
	if (strParameter == null) 
		strParameter = (String)m_quizz.m_paramLayout.get("DY_ANSWERS");
	if (strParameter != null) {
		m_dy_Answers = Integer.parseInt(strParameter);
	}

	strParameter = (String)m_quizz.m_paramLayout.get("FONT_ANSWERS");
	if (strParameter != null) {
		strShriftAns = strParameter;
	}

	strParameter = (String)m_quizz.m_paramQuizz.get("SIZE_ANSWERS");
	if (strParameter == null) 
		strParameter = (String)m_quizz.m_paramLayout.get("SIZE_ANSWERS");
	if (strParameter != null) {
		SizeShriftAns = Integer.parseInt(strParameter);
	}

	strParameter = (String)m_quizz.m_paramLayout.get("STYLE_ANSWERS");
	if (strParameter != null){
		if(strParameter.equalsIgnoreCase("BOLD")) StyleAnswer=Font.BOLD;
		else if(strParameter.equalsIgnoreCase("ITALIC")) StyleAnswer=Font.ITALIC;
	}
}


public void setState() {
	// Fewer than two saved values means there is no earlier state, so every answer starts at 0 and
	// the check button is disabled.
	if(m_quizz.vGfxQuizz.size()<2){
	setInitParameters();
	for(int i=0;i<m_quizz.m_Answer.m_Size;i++) m_quizz.m_Answer.iStart[i]=0;
        m_quizz.setbutCheckState(false);
		return;
	}

	// The int from setNeedParameters is passed to AnswerHT.setStateAnswer together with the whole
	// saved vector.
	int CountNeedParam = setNeedParameters();
	m_quizz.m_Answer.setStateAnswer(m_quizz.vGfxQuizz,CountNeedParam);

	
}


}
