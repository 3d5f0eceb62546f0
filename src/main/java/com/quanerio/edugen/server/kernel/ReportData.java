package com.quanerio.edugen.server.kernel;

import java.util.Vector;

/**
 * This class store testing result.
 */
public class ReportData
{
	static final int TIMED = 0;
	static final int PRACTICE = 1;
	
	int MODE = TIMED;               // mode of testing (timed or practice)
	int ANSWERED_QUESTIONS = 0;		// Number of attempt to answer the question
	int TOTAL_QUESTIONS = 0;		// Total number of	the questions
	int CORRECT_ANSWERS = 0;		// Number of answered questions

	int FULL_TIME = 0;			// Full time of testing
	int REMAINING_TIME = 0;		// Remaining time of testing

	private Vector questions_links = new Vector();		// list of the links to all questions

        int MAX_FIELDS = 1;
        int RIGHT_FIELDS = 0;	
        int FULL_FIELDS = 0;	

        long DATE = 0;
        Object ID_TEST = null;


	/**
	 * Question links stay empty, the test id null, the date 0 and MAX_FIELDS 1.
	 */
	public ReportData(int mode, int ints1, int ints2, int ints3, int ints4, int ints5)
	{
            MODE = mode;
            ANSWERED_QUESTIONS = ints1;  // Number of attempt to answer the question
            TOTAL_QUESTIONS = ints2;     // Total number of	the questions
            CORRECT_ANSWERS = ints3;     // Number of answered questions
            FULL_TIME = ints4;			 // Full time of testing
            REMAINING_TIME = ints5;		 // Remaining time of testing
	}

	public ReportData(int mode, int ints1, int ints2, int ints3, int ints4, int ints5,
			Vector list)
	{
            MODE = mode;
            ANSWERED_QUESTIONS = ints1;  // Number of attempt to answer the question
            TOTAL_QUESTIONS = ints2;     // Total number of	the questions
            CORRECT_ANSWERS = ints3;     // Number of answered questions
            FULL_TIME = ints4;			 // Full time of testing
            REMAINING_TIME = ints5;		 // Remaining time of testing

            // The list must not be null. The copy is shallow: later changes to the caller's vector
            // do not reach the report, but the elements are shared.
            questions_links = (Vector) list.clone();
	}

	public ReportData(int mode, int ints1, int ints2, int ints3, int ints4, int ints5,
			Vector list, Object testId, long date )
	{
            MODE = mode;
            ANSWERED_QUESTIONS = ints1;  // Number of attempt to answer the question
            TOTAL_QUESTIONS = ints2;     // Total number of	the questions
            CORRECT_ANSWERS = ints3;     // Number of answered questions
            FULL_TIME = ints4;			 // Full time of testing
            REMAINING_TIME = ints5;		 // Remaining time of testing

            questions_links = (Vector) list.clone();
            ID_TEST = testId;
            DATE = date;
        }

        /**
         * The three extra values map in order to the maximum, right and full field counts.
         */
        public ReportData(int mode, int ints1, int ints2, int ints3, int ints4, int ints5,
			Vector list, int t2ints1, int t2int2, int t2int3 )
	{
            MODE = mode;
            ANSWERED_QUESTIONS = ints1;  // Number of attempt to answer the question
            TOTAL_QUESTIONS = ints2;     // Total number of	the questions
            CORRECT_ANSWERS = ints3;     // Number of answered questions
            FULL_TIME = ints4;			 // Full time of testing
            REMAINING_TIME = ints5;		 // Remaining time of testing

            questions_links = (Vector) list.clone();

            MAX_FIELDS = t2ints1;
            RIGHT_FIELDS = t2int2;	
            FULL_FIELDS = t2int3;	
            // Right fields are capped at the maximum, e.g. max 5 and right 7 store 5. Full fields
            // are not capped.
            if( RIGHT_FIELDS > MAX_FIELDS) 
            RIGHT_FIELDS = MAX_FIELDS;
        }


	public int getMode()
	{
            return MODE;
	}

	public int getAnsweredQuestions()
	{
            return ANSWERED_QUESTIONS;
	}

	public int getTotalQuestions() {
        	return TOTAL_QUESTIONS;
    	}

    	public int getCorrectAnswers() {
        	return CORRECT_ANSWERS;
   	}

    	public int getFullTime() {
   		return FULL_TIME;
    	}

	public Object getIDTest() {
   		return ID_TEST;
    	}

	public long getDate() {
   		return DATE;
    	}

    	public int getRemainingTime() {
        	return REMAINING_TIME;
    	}

    	/**
    	 * This returns the report's own vector, so changes made by callers alter the report.
    	 */
    	public Vector getQuestionLinks() {
        	return questions_links;
    	}

        public int getMaxFields() {
        	return MAX_FIELDS;
    	}

        public int getRightFields() {
        	return RIGHT_FIELDS;
    	}

        public int getFullFields() {
        	return FULL_FIELDS;
    	}
}
