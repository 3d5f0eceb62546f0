/*
 * Sets up a single- or multiple-choice quiz. readParamQuizz decides the mode, the answer count,
 * which answers are right and the answer texts. initGfxParameters then builds the Question and
 * AnswerMC areas and restores the ticked answers. readParamQuizz must run first, because the area
 * setup and the size of iStart both depend on CountAns. The field i serves as a loop counter in
 * readParamQuizz.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.util.zUtil;

import java.awt.Font;

public class MULTY_CHOICE extends GfxQuizz {
	private int i;

	public String getLinkParameter() {
		return "REACTION"+(m_quizz.m_ShowLink+1);
	}

	public String getstrLink(int i){
		return (String)m_quizz.m_paramQuizz.get("TXT_LINK"+(i+1));}

	public String getstrLinkHTML(int i){
		return (String)m_quizz.m_paramQuizz.get("LINK"+(i+1));}

	public String getstrLinkTXT(int i){
		return (String)m_quizz.m_paramQuizz.get("REACTION"+(i+1));}

public void initGfxParameters() {
   super.initGfxParameters();
    
   readParamQuizz();
		initQuestion();// вычисление размеров для вопроса не вложенного ни в одну рамку
       
       m_quizz.m_Question = new Question();
       m_quizz.m_Answer = new AnswerMC();
	m_quizz.m_Answer.init(this, mWidth, mHeight-yAnswer);
	m_quizz.m_Question.init(this, mWidth, yAnswer);

	// iStart is replaced by a fresh array that holds one 0/1 tick flag per answer.
	m_quizz.m_Answer.iStart =new int[CountAns];

       int CountNeedParam;
       
       if(m_quizz.vGfxQuizz.size()<2){
         for(int i=0;i<CountAns;i++) m_quizz.m_Answer.iStart[i]=0;
         setInitParameters();
         m_quizz.setbutCheckState(false);
         return;
       }
       CountNeedParam = setNeedParameters();
       int countCheck=0;
       // Saved ticks follow the setNeedParameters entries in vGfxQuizz, one "0" or "1" per answer.
       // With offset 3 and values "0","1","0","0" at indices 3..6, iStart becomes {0,1,0,0} and
       // the check button is enabled.
       for(int i=0;i<CountAns;i++){
              if(Integer.parseInt((String)m_quizz.vGfxQuizz.elementAt(CountNeedParam+i))==1){
                   countCheck++;
                   m_quizz.m_Answer.iStart[i]=1;
                   }
               else m_quizz.m_Answer.iStart[i]=0;
         }
       if(countCheck > 0) m_quizz.setbutCheckState(true);
       else m_quizz.setbutCheckState(false);

 }
     


 public void readParamLayout() {
 	super.readParamLayout();

 	// Every key here is read only from the layout table, and X_CHECK and Y_CLEAR_ANSWERS are also
 	// accepted.
 	strParameter = (String)m_quizz.m_paramLayout.get("COLOR_TXT_ANSWERS");
 	if (strParameter != null) {
 		m_ColorTXT_Answers = zUtil.parseHTMLColor(strParameter);
 	}

 	strParameter = (String)m_quizz.m_paramLayout.get("COLOR_TXT_RIGHT_ANSWERS");
 	if (strParameter != null) {
 		m_ColorTXT_RightAnswers = zUtil.parseHTMLColor(strParameter);
 	}

 	strParameter = (String)m_quizz.m_paramLayout.get("X_CHECK");
 	if (strParameter != null) {
 		m_xCheck = Integer.parseInt(strParameter);
 	}

 	strParameter = (String)m_quizz.m_paramLayout.get("X_ANSWERS");
 	if (strParameter != null) {
 		m_x_Answers = Integer.parseInt(strParameter);
 	}

 	strParameter = (String)m_quizz.m_paramLayout.get("DY_ANSWERS");
 	if (strParameter != null) {
 		m_dy_Answers = Integer.parseInt(strParameter);
 	}

 	strParameter = (String)m_quizz.m_paramLayout.get("Y_CLEAR_ANSWERS");
 	if (strParameter != null) {
 		m_yClip_Answers = Integer.parseInt(strParameter);
 	}

 	strParameter = (String)m_quizz.m_paramLayout.get("FONT_ANSWERS");
 	if (strParameter != null) {
 		strShriftAns = strParameter;
 	}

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


public void readParamQuizz() {
	// TYPE 0 means single choice, and options are counted from ANSWER1 up to the first missing
	// key. Any other TYPE means multiple choice, where RIGHT_ANSWER holds one digit per option, so
	// "0110" gives four answers.
	String strParamTYPE = (String)m_quizz.m_paramQuizz.get("TYPE");
	if( strParamTYPE != null) {
		if(Integer.parseInt(strParamTYPE)==0) {m_singleChoise = true;
                  for(i=0;i<100;i++){
                     String strAns = (String)m_quizz.m_paramQuizz.get("ANSWER"+(i+1));
                      if (strAns == null) break;
		       CountAns++;
			}
                }
				else { m_singleChoise = false;
                   String strAns = (String)m_quizz.m_paramQuizz.get("RIGHT_ANSWER");
                    // When RIGHT_ANSWER holds several ';'-separated variants, only the first one
                    // sets the count and the right flags.
                    if(strAns.indexOf(";") > -1) {vRightAns = m_quizz.stringToVectorWord(strAns,";");
                    strAns=(String)vRightAns.elementAt(0);}
                        CountAns=strAns.length();
                }
                      
	}

	strParameter = (String)m_quizz.m_paramQuizz.get("RIGHT_ANSWER");
	if(strParameter.indexOf(";") > -1){
		 if(vRightAns == null) vRightAns = m_quizz. stringToVectorWord(strParameter,";");
		 strParameter=(String)vRightAns.elementAt(0);
		 }
	if (strParameter != null) {
		// Without TYPE, a one-character RIGHT_ANSWER such as "2" means single choice, with answers
		// counted up to ANSWER10. A longer value is a multiple-choice digit mask.
		if(strParamTYPE == null){
				if(strParameter.length()<2){ CountAns=0;
					for(i=0;i<10;i++){
						String strAns = (String)m_quizz.m_paramQuizz.get("ANSWER"+(i+1));
						if (strAns == null) break;
						CountAns++;
					}
                                        m_singleChoise = true;
				}
				else {
                                   m_singleChoise = false;
                                   CountAns = strParameter.length();
                                }
                        }

		RightAns = new boolean[CountAns];
		strAnswer = new String[CountAns];
			// In multiple choice a nonzero digit marks a right answer, so "0110" gives
			// {false,true,true,false}. In single choice the value is a 1-based position, so "3"
			// marks RightAns[2], and a value that does not parse as a number marks the first
			// answer.
			for(i=0;i<CountAns;i++){
			RightAns[i] = false;
			if( !m_singleChoise ){
				if( Integer.parseInt(strParameter.substring(i,i+1)) != 0 )
					RightAns[i] = true;
			}
				else try {if( Integer.parseInt(strParameter) == (i+1))
						RightAns[i] = true;
                                   } catch (Exception e) { RightAns[0] = true;}
			if (strAnswer != null)
			    strAnswer[i] = (String)m_quizz.m_paramQuizz.get("ANSWER"+(i+1));
		     }
	}
//проверка соответствует ли размер фонта размеру рамки в которую он вписывается
        for(int i=0;i<strAnswer.length;i++){
          // Consider an answer with at least two "UP]/[DOWN" markers whose wrapped height exceeds
          // one row. It shrinks both answer fonts by 5 and 6 points and makes rows two lines tall,
          // and the loop stops after the first such answer.
          int idx1 = strAnswer[i].indexOf("UP]/[DOWN");
          if(idx1 > -1 && strAnswer[i].indexOf("UP]/[DOWN",idx1+1) > -1 && drawStringTotalH(strAnswer[i], m_x_Answers, 0, dyAns, mWidth-m_x_Answers-10, fontAns, fontAnsS, fmAns, fmAnsS) > dyAns){
            fontAns = new Font(strShriftAns, StyleAnswer, SizeShriftAns-5);
   	    fmAns = m_quizz.getFontMetrics(fontAns);
   	    fontAnsS = new Font(strShriftAns, StyleAnswer, SizeShriftAns-6);
   	    fmAnsS = m_quizz.getFontMetrics(fontAnsS);
            dyAns = 2*fmAns.getHeight();
          break;
        }
      }
}

}
