/*
 * Pairs a quiz identifier with an integer answer; getQuizID and getQuizIDString both return the
 * same stored string.
 */
package com.quanerio.edugen.common;

public class QuizAnswer
{
    protected String m_QuizId;
    public int m_Answer= 0;

    public QuizAnswer(String ID, int answer)
    {
        m_QuizId= ID;
        m_Answer= answer;
    }

    public void setQuizAnswer(String ID, int answer)
    {
        m_QuizId= ID;
        m_Answer= answer;
    }

    public String getQuizID() {
        return m_QuizId;
    }

    public int getAnswer()
    {
        return m_Answer;
    }

    public String getQuizIDString()
    {
        return m_QuizId;
    }



}
