/*
 * Builds the XML for a summary report: the parent's header XML is extended with page-reading
 * percentages, aggregated timed and practice test statistics, the links of read sections and, per
 * test name, the report IDs with their combined and last results. Callers supply data through
 * setPages, setReadPages and setReports before calling writeXML. writeXML runs the writers in a
 * fixed order, and writeTestStats stores the timed and practice percentages that the score getters
 * return afterwards. Every percentage is a count times 100 divided by a total in integer
 * arithmetic, written as zero when the total is zero.
 */
package com.quanerio.edugen.server.reporting;

import com.quanerio.edugen.common.PageReadInfo;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.reporting.selector.QuickSort;
import com.quanerio.edugen.server.reporting.selector.Selector;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
* Class for summary report element.
*/

public class ReportSummary extends ReportHeader implements IReport {
	
	/**
	 * Summary report info
	 */
	
	private PageReadInfo m_pages = null;
	
	/**
	 * Table of report elements
	 */
	
	private Hashtable m_Reports = new Hashtable();
	
	/**
	 * Vector of the read pages
	 */
	 
	private Vector m_ReadPages = new Vector();
	
	/**
	 * Cached scores from writeTestStats()
	 */
	 
	private int m_TimedTScore = 0;
	private int m_PracticeTScore = 0;
	
	public ReportSummary() {
		super();
	}
	
	/**
	 * The flag is passed straight to ReportHeader, which decides its effect.
	 */
	public ReportSummary( boolean isSummary ) {
		super( isSummary );
	}

	public void create( iSession session, Hashtable hashtable ) {
		super.create( session, hashtable );
	};
	
	/**
	 * Linear search by ReportLink.equals, so a section listed by several reports is counted once
	 * per mode; cost grows with the square of the number of sections.
	 */
	private boolean find( Vector v, ReportLink link ) {
		for( Enumeration e = v.elements(); e.hasMoreElements(); ) {
			if( link.equals( e.nextElement() ) )
				return true;
		}
		return false;
	}
	
	public Vector getReadPages() {
		return m_ReadPages;	
	}
	
	public void setPages( PageReadInfo pages ) {
		m_pages = pages;
	}
	
	public void setReadPages( Vector readpages ) {
		// Keeps a shallow copy, so later adds or removes on the caller's Vector do not reach this
		// summary, but the ReportLink elements are shared.
		m_ReadPages = (Vector) readpages.clone();
	}
	
	public void setReports ( Hashtable rep ) {
		// Values must be Report instances, because every writer casts each table element to
		// Report.
		m_Reports = (Hashtable) rep.clone();
	}
	
	/**
	 * Truncated percentage of the counts written under plan_pages_info; 7 read of 9 gives 700 / 9
	 * = 77. Returns 0 when no page info was set or the total is zero, avoiding division by zero.
	 */
	public int getRPagesScore() {
		if (m_pages == null) 
			return 0;
		if (m_pages.m_AllPagesRP == 0) 
			return 0;
		return m_pages.m_PagesReadRP * 100 / m_pages.m_AllPagesRP;
	}
	
	/**
	 * Same computation over the full-course counts that writePagesInfo writes under
	 * full_pages_info.
	 */
	public int getAPagesScore() {
		if (m_pages == null) 
			return 0;
		if (m_pages.m_AllPagesFC == 0) 
			return 0;
		return ( m_pages.m_PagesReadFC ) * 100 / m_pages.m_AllPagesFC;
	}
	
	/**
	 * Both cached scores stay 0 until writeXML has run, and each writeXML call recomputes them
	 * from the current report table.
	 */
	public int getPracticeTestsScore() { 
		return m_PracticeTScore; 
	}
	
	public int getTimedTestsScore() { 
		return m_TimedTScore; 
	}
	
	/**
	 * Requires m_pages to be non-null, which writeXML checks before calling; the scores match
	 * getRPagesScore and getAPagesScore, followed by the raw totals and read counts.
	 */
	private void writePagesInfo( StringBuffer buffer ) {
		buffer.append( "<plan_pages_info>" );
		if( m_pages.m_AllPagesRP == 0 ) {
			buffer.append( "<pages_score>0</pages_score>" );
		}
		else {
			int read_percents = ( m_pages.m_PagesReadRP ) * 100 / m_pages.m_AllPagesRP;
			buffer.append( "<pages_score>" + new Integer( read_percents ).toString() + "</pages_score>" );
		}
		buffer.append( "<total_pages>" + new Integer( m_pages.m_AllPagesRP ).toString() + "</total_pages>" );
		buffer.append( "<read_pages>" + new Integer( m_pages.m_PagesReadRP ).toString() + "</read_pages>" );
		buffer.append( "</plan_pages_info>" );
		
		// Write Full course info //
		buffer.append( "<full_pages_info>" );
		if( m_pages.m_AllPagesFC == 0 ) {
			buffer.append( "<pages_score>0</pages_score>" );
		}
		else {
			int read_percents = ( m_pages.m_PagesReadFC ) * 100 / m_pages.m_AllPagesFC;
			buffer.append( "<pages_score>" + new Integer( read_percents ).toString() + "</pages_score>" );
		}
		buffer.append( "<total_pages>" + new Integer( m_pages.m_AllPagesFC ).toString() + "</total_pages>" );
		buffer.append( "<read_pages>" + new Integer( m_pages.m_PagesReadFC ).toString() + "</read_pages>" );
		buffer.append( "</full_pages_info>" );
	}
	
	/**
	 * Appends each read-page link's own XML in list order; an empty list still yields an empty
	 * section_links element.
	 */
	private void writeReadSections( StringBuffer buffer ) {
		buffer.append( "<section_links>" );
		for( int i = 0; i < m_ReadPages.size(); i ++ ) {
			ReportLink link = ( ReportLink ) m_ReadPages.elementAt( i );
			buffer.append( link.writeXML() );
		}
		buffer.append( "</section_links>" );
	}
	
	/**
	 * Expects v to hold Report objects and sums questions and correct answers over all of them;
	 * reports with 10, 10 and 5 questions and 8, 6 and 5 correct give 19 * 100 / 25 = 76.
	 */
	private void writeReportLinks( StringBuffer buffer, Vector v ) {
		int tQuestions = 0;
		int cAnswers = 0;
			
		buffer.append( "<report_links>" );
		for( int i = 0; i < v.size(); i ++ ) {
			tQuestions += ( (Report) v.elementAt( i ) ).getTotalQuestions();
			cAnswers += ( (Report) v.elementAt( i ) ).getCorrectAnswers();
			buffer.append( "<report_link>" + ( (Report) v.elementAt( i ) ).getReportID() + "</report_link>" );
		}
		buffer.append( "</report_links>" );
		// With no questions, which includes an empty vector, the score is 0 instead of a division
		// by zero.
		if( tQuestions == 0)
			cAnswers = 0;
		else
			cAnswers = ( cAnswers * 100 ) / tQuestions;
		buffer.append( "<questions>" + new Integer( tQuestions ).toString() + "</questions>" );
		buffer.append( "<score>" + new Integer( cAnswers ).toString() + "</score>" );
		// last_result is taken from the final element, which is the last one after the caller's
		// sort. It stays 0 for an empty vector or when that report has no questions; otherwise the
		// report's mark is written.
		int _result = 0;
		if( v.size() != 0 && ( (Report) v.elementAt( v.size() - 1 ) ).getTotalQuestions() != 0 ) {
			_result = ( ( (Report) v.elementAt( v.size() - 1 ) ).getCorrectAnswers() * 100 ) / ( (Report) v.elementAt( v.size() - 1 ) ).getTotalQuestions();
			_result = ( (Report) v.elementAt( v.size() - 1 ) ).getMark();
		}
		buffer.append( "<last_result>" + new Integer( _result ).toString() + "</last_result>" );			
	}
	
	/**
	 * Groups reports by test name. Names are collected once each, in the order Selector.sort
	 * returns the reports. For each name, the reports are split by getMode into timed (true) and
	 * practice (false) lists.
	 */
	private void writeReportsToTest( StringBuffer buffer ) {
		// Write Reports to TestName table //
		buffer.append( "<test_links>" );
		Vector testNames = new Vector();
		
		// Sort reports //
		Vector sorted = Selector.sort( m_Reports );
		
		// Get testNames vector //
		for( Enumeration keys = sorted.elements(); keys.hasMoreElements(); ) {
			ReportHeader newReport = ( Report ) keys.nextElement();
			// Vector.contains compares with equals, so equal test names from different reports
			// merge into one test element.
			if( !testNames.contains( newReport.getTestName() ) ) {
				testNames.addElement( newReport.getTestName() );
			}
		}
		
		Vector tNames = ( Vector ) testNames.clone();
		for( int i = 0; i < tNames.size(); i ++ ) {
			buffer.append( "<test>" );
			buffer.append( "<name>" + ( String ) tNames.elementAt( i ) + "</name>" );
			// link and page are written empty for every test.
			buffer.append( "<link></link>" );
			buffer.append( "<page></page>" );
			// Get all tests with a suitable test name //
			// And separate them into timed and practice tests //
			Enumeration keys = m_Reports.elements();
			Vector tTests = new Vector();
			Vector pTests = new Vector();
			while( keys.hasMoreElements() ) {
				Report tReport = ( Report ) keys.nextElement();
				if( tReport.getMode() && tReport.getTestName().equals( ( String )tNames.elementAt( i ) ) ) {
					tTests.addElement( tReport );	
				}
				else if( !tReport.getMode() && tReport.getTestName().equals( ( String ) tNames.elementAt( i ) ) ) {
					pTests.addElement( tReport );
				}
			}
			
			// Sort tTests and pTests
			new QuickSort( true ).sort( tTests );
			new QuickSort( true ).sort( pTests );
			
			// Write tests to XML //
			// Write Timed Tests //
			buffer.append( "<timed>" );
			// Timed results come before practice results, each with its own totals. An empty list
			// still writes zero questions, score and last result, and the sorting above decides
			// which report supplies last_result.
			writeReportLinks( buffer, tTests );
			buffer.append( "</timed>" );
			
			// Write Practice Tests //
			buffer.append( "<practice>" );
			writeReportLinks( buffer, pTests );
			buffer.append( "</practice>" );
			buffer.append( "</test>" );
		}
		buffer.append( "</test_links>" );
	}
	
	/**
	 * One pass over all reports, split by getMode. For each side it counts reports, sums answered,
	 * total and correct questions, and collects distinct section links through find.
	 */
	private void writeTestStats( StringBuffer buffer ) {
		// Evaluate Timed Tests //
		int timedTQuestions = 0;
		int timedTAnswered = 0;
		int timedTScore = 0;
		int sTimedT = 0;
			Vector timedTSections;
			timedTSections = new Vector( 1, 1 );
		int pTimedT = 0;
			
		// Evaluate Practice Tests //
		int practiceTQuestions = 0;
		int practiceTAnswered = 0;
		int practiceTScore = 0;
		int sPracticeT = 0;
			Vector practiceTSections;
			practiceTSections = new Vector( 1, 1 );
		int pPracticeT = 0;
		
		// Write Timed Tests //
		Vector p = new Vector();
		Vector t = new Vector();
		for( Enumeration keys = m_Reports.elements(); keys.hasMoreElements(); ) {
			Report tReport = ( Report ) keys.nextElement();
			if( tReport.getMode() ) {
				sTimedT ++;
				timedTAnswered += tReport.getAnsweredQuestions();
				timedTQuestions += tReport.getTotalQuestions();
				timedTScore += tReport.getCorrectAnswers();
				Vector sections = tReport.getSections();
				for( int i = 0; i < sections.size(); i ++ ) {
					if( !find( timedTSections, ( ReportLink ) sections.elementAt( i ) ) ) {
						timedTSections.addElement( ( ReportLink ) sections.elementAt( i ) );
					}
				}
			}
			else {
				pPracticeT ++;
				practiceTAnswered += tReport.getAnsweredQuestions();
				practiceTQuestions += tReport.getTotalQuestions();
				practiceTScore += tReport.getCorrectAnswers();
				Vector sections = tReport.getSections();
				for( int i = 0; i < sections.size(); i ++ ) {
					if( !find( practiceTSections, ( ReportLink ) sections.elementAt( i ) ) ) {
						practiceTSections.addElement( ( ReportLink ) sections.elementAt( i ) );
					}
				}
			}
		}
					
		// Truncated percent correct of all questions, 0 when there are none; 45 correct of 60
		// gives 75.
		int timedTPercents;
		if (timedTQuestions != 0)
			timedTPercents = ( timedTScore * 100 ) / timedTQuestions;
		else timedTPercents = 0;
		int practiceTPercents;
		if (practiceTQuestions != 0)
			practiceTPercents = ( practiceTScore * 100 ) / practiceTQuestions;
		else practiceTPercents = 0;
		buffer.append( "<timed_tests_info>" );
		buffer.append( "<score>" + new Integer( timedTPercents ).toString() + "</score>" );
		m_TimedTScore = timedTPercents;	
		// The number of distinct ReportLinks across all timed reports, not the sum of each
		// report's section count.
		buffer.append( "<sections>" + new Integer( timedTSections.size() ).toString() + "</sections>" );
		buffer.append( "<tests>" + new Integer( sTimedT ).toString() + "</tests>" );
		buffer.append( "<total_questions>" + new Integer( timedTQuestions ).toString() + "</total_questions>" );
		buffer.append( "<answered_questions>" + new Integer( timedTAnswered ).toString() + "</answered_questions>" );
		buffer.append( "<correct_answers>" + new Integer( timedTScore ).toString() + "</correct_answers>" );
		buffer.append( "</timed_tests_info>" );
		
		// Write Practice Tests //
		buffer.append( "<practice_tests_info>" );
		buffer.append( "<score>" + new Integer( practiceTPercents ).toString() + "</score>" );
		m_PracticeTScore = practiceTPercents;
		buffer.append( "<sections>" + new Integer( practiceTSections.size() ).toString() + "</sections>" );
		buffer.append( "<tests>" + new Integer( pPracticeT ).toString() + "</tests>" );
		buffer.append( "<total_questions>" + new Integer( practiceTQuestions ).toString() + "</total_questions>" );
		buffer.append( "<answered_questions>" + new Integer( practiceTAnswered ).toString() + "</answered_questions>" );
		buffer.append( "<correct_answers>" + new Integer( practiceTScore ).toString() + "</correct_answers>" );
		buffer.append( "</practice_tests_info>" );
	}
	
	/**
	 * Starts from the parent's buffer, so the header elements come first. Page info is left out
	 * when no PageReadInfo has been set; the other elements are always written, empty or zero when
	 * there are no reports or read pages.
	 */
	public StringBuffer writeXML() {
		StringBuffer buffer = super.writeXML();
	
		if( m_pages != null ) {
			writePagesInfo( buffer );
		}
		writeTestStats( buffer );
		writeReadSections( buffer );	
		writeReportsToTest( buffer );
		return buffer;
	};
};
