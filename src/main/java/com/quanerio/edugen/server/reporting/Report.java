/*
 * Holds the results of one test session (question counts, correct answers, timing, hint, type and
 * mode) on top of the header data kept by ReportHeader. create fills the counts and times from the
 * ReportData in the parameter table. read and write move the same fields through a binary stream
 * in a fixed order, after the header's own fields. writeXML appends them, together with section
 * and question links, as XML elements to the header's buffer. Times are held in seconds and shown
 * through the shared min and sec labels, and reports order themselves by date.
 */
package com.quanerio.edugen.server.reporting;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.ReportData;
import com.quanerio.edugen.server.kernel.iSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class Report extends ReportHeader implements IReport, com.quanerio.edugen.server.reporting.selector.Comparable {
    /**
     * Timed-mode flag, stored here as well as passed to the header constructor.
     */
    protected boolean TIMED = false;
    protected int m_TYPE = 0;
    protected int m_HINT = 0;
    protected int m_ANSWERED_QUESTIONS = 0;
    protected int m_TOTAL_QUESTIONS = 0;
    protected int m_NUMBER_OF_CORRECT_ANSWERS = 0;
    /**
     * Times in seconds; create derives the spent time as full time minus remaining time.
     */
    protected int m_TIME_SPENT = 0;
    protected int m_FULL_TIME = 0;
    protected String reportID;
    /**
     * Section links are filled by read and carried through write. Question links are set only by
     * setQuestions and appear only in writeXML.
     */
    protected Vector m_SECTIONS = new Vector();
    protected Vector m_QUESTIONS = new Vector();
    /**
     * Unit labels inserted by getMinAndSec. They are static and shared by every report, so they
     * must be assigned before any time is formatted, or the text will contain the word null.
     */
    static public String min;
    static public String sec;

    public Report() {
    }

    public Report(boolean _TIMED) {
        super(_TIMED);
        TIMED = _TIMED;
   }

   /**
    * Orders reports by their header date, with earlier dates first. Equal dates, and any argument
    * that is not a Report, compare as 0.
    */
   public int compareTo(Object o)
   {
      if (o instanceof Report)
      {
         if (getDate().equals(((Report)o).getDate()))
         {
            return 0;
         }
         else if (getDate().before(((Report)o).getDate()))
         {
            return -1;
         }
         else if (getDate().after(((Report)o).getDate()))
         {
            return 1;
         }
         else
         {
            return 0;
         }
      }
      else
      {
         return 0;
      }
   }

   /**
    * Requires the parameter table to hold a ReportData under MessagesID.PRM_REPORT_DATA; the
    * superclass fills the header fields first. Spent time is derived: a full time of 600 with 120
    * remaining gives 480 spent.
    */
   public void create(iSession p_Session, Hashtable p_ParamsHash)
   {
      super.create(p_Session, p_ParamsHash);
      ReportData t_ReportData = (ReportData)p_ParamsHash.get(MessagesID.PRM_REPORT_DATA);
      m_ANSWERED_QUESTIONS = t_ReportData.getAnsweredQuestions();
      m_TOTAL_QUESTIONS = t_ReportData.getTotalQuestions();
      m_NUMBER_OF_CORRECT_ANSWERS = t_ReportData.getCorrectAnswers();
      m_FULL_TIME = t_ReportData.getFullTime();
      m_TIME_SPENT = m_FULL_TIME - t_ReportData.getRemainingTime();
   }

   public int getAnsweredQuestions()
   {
      return m_ANSWERED_QUESTIONS;
   }

    /**
     * Maps a field name to its value type: MODE gives boolean, TYPE gives int, and any other name
     * gives null.
     */
    public static Class getClassForField(String s) {
        if (s.equals("MODE")) {
            return boolean.class;
        } else if (s.equals("TYPE")) {
            return int.class;
        } else {
            return null;
        }
    }

    public int getCorrectAnswers() {
        return m_NUMBER_OF_CORRECT_ANSWERS;
    }

    public int getFullTime() {
        return m_FULL_TIME;
    }

    public int getHint() {
        return m_HINT;
    }

    /**
     * Formats seconds as minutes and zero-padded seconds between the min and sec labels; with
     * labels min and sec, 125 gives " 2 min 05 sec". Any negative input gives zero minutes and
     * zero seconds.
     */
    private String getMinAndSec(int i) {
        if (i < 0) {
            return " 0 " + min + " 0 " + sec;
        } else {
            // Minutes are not capped at 60, so 3725 seconds gives 62 minutes and 05 seconds.
            int j = i / 60;
            int k = i % 60;
            if (k < 10) {
                return " " + j + " " + min + " 0" + k + " " + sec;
            } else {
                return " " + j + " " + min + " " + k + " " + sec;
            }
        }
    }

    public boolean getMode() {
        return TIMED;
    }

    public int getRemainingTime() {
        int i = m_FULL_TIME - m_TIME_SPENT;
        // A negative remaining time gives -1, so the formatted remaining time shows zero.
        return i >= 0 ? i : -1;
    }

    public String getReportID() {
        return reportID;
    }

    public Vector getSections() {
        return m_SECTIONS;
    }

    public int getSpentTime() {
        return m_TIME_SPENT;
    }

    public int getMark()
    {
       return 0;
    }


    public int getScore()
    {
       return 0;
    }


    public String getStringFullTime() {
        return getMinAndSec(m_FULL_TIME);
    }

    public String getStringRemainingTime() {
        return getMinAndSec(getRemainingTime());
    }

    public String getStringSpentTime() {
        return getMinAndSec(m_TIME_SPENT);
    }

    public int getTotalQuestions() {
        return m_TOTAL_QUESTIONS;
    }

    public int getType() {
        return m_TYPE;
    }

    public void handleClick(int command, Hashtable params) {
    }

    /**
     * The field order must match write exactly: header fields, report ID, mode, type, hint,
     * answered, total, correct, spent and full time, then a count followed by that many section
     * links. Links read here are appended to any sections already held.
     */
    public void read(DataInputStream datainputstream) throws IOException {
        super.read(datainputstream);
        reportID = datainputstream.readUTF();
        TIMED = datainputstream.readBoolean();
        m_TYPE = datainputstream.readInt();
        m_HINT = datainputstream.readInt();
        m_ANSWERED_QUESTIONS = datainputstream.readInt();
        m_TOTAL_QUESTIONS = datainputstream.readInt();
        m_NUMBER_OF_CORRECT_ANSWERS = datainputstream.readInt();
        m_TIME_SPENT = datainputstream.readInt();
        m_FULL_TIME = datainputstream.readInt();
        int i = datainputstream.readInt();
        for (int j = 0; j < i; j++) {
            ReportLink reportlink = new ReportLink();
            reportlink.read(datainputstream);
            m_SECTIONS.addElement(reportlink);
        }

    }

    public void setHint(int i) {
        m_HINT = i;
    }

    public void setMode(boolean flag) {
        TIMED = flag;
    }

    /**
     * Each entry must be a Vector with the question string at 0 and a flag at 1; flag "1" adds a
     * link made with true, "0" one made with false, and any other flag is skipped. The first entry
     * that is not a Vector, or has no String at 0, ends the loop and keeps the links already
     * added. Earlier questions are kept, unlike the two-argument form.
     */
    public void setQuestions(Vector vector) {
        for (int i = 0; i < vector.size(); i++) {
            Object obj = vector.elementAt(i);
            if (!(obj instanceof Vector)) {
                return;
            }
            obj = ((Vector) obj).elementAt(0);
            if (!(obj instanceof String)) {
                return;
            }
            String s = (String) obj;
            obj = ((Vector) vector.elementAt(i)).elementAt(1);
            if (obj.equals("1")) {
                m_QUESTIONS.addElement(new ReportLink(s, s, true));
            } else if (obj.equals("0")) {
                m_QUESTIONS.addElement(new ReportLink(s, s, false));
            }
        }

    }

    public void emptyQuestions()
    {
      m_QUESTIONS.removeAllElements();
    }

    /**
     * Replaces all question links. Without viewNames each entry is [name, flag] and the name fills
     * both link strings. With viewNames each entry is [a, b, flag] and the link takes b then a, so
     * ["q1", "Question 1", "1"] gives ReportLink("Question 1", "q1", true). Entries stop being
     * read at the first malformed one.
     */
    public void setQuestions(Vector vector, boolean viewNames) {

        m_QUESTIONS.removeAllElements();

        if (!viewNames) {

            for (int i = 0; i < vector.size(); i++) {

                Object obj = vector.elementAt(i);
                if (!(obj instanceof Vector)) {
                    return;
                }
                obj = ((Vector) obj).elementAt(0);
                if (!(obj instanceof String)) {
                    return;
                }
                String s = (String) obj;
                obj = ((Vector) vector.elementAt(i)).elementAt(1);
                if (obj.equals("1")) {
                    m_QUESTIONS.addElement(new ReportLink(s, s, true));
                } else if (obj.equals("0")) {
                    m_QUESTIONS.addElement(new ReportLink(s, s, false));
                }
            }
        } else {

            for (int i = 0; i < vector.size(); i++) {

                Object obj = vector.elementAt(i);
                if (!(obj instanceof Vector)) {
                    return;
                }
                obj = ((Vector) obj).elementAt(1);
                if (!(obj instanceof String)) {
                    return;
                }

                String s = (String) obj;
                obj = ((Vector) vector.elementAt(i)).elementAt(0);
                if (!(obj instanceof String)) {
                    return;
                } else {
                    String s1 = (String) obj;
                    obj = ((Vector) vector.elementAt(i)).elementAt(2);
                    if (obj.equals("1")) {
                        m_QUESTIONS.addElement(new ReportLink(s, s1, true));
                    } else if (obj.equals("0")) {
                        m_QUESTIONS.addElement(new ReportLink(s, s1, false));
                    }
                }
            }
        }

    }

    public void setReportID(String s) {
        reportID = new String(s);
    }

    public void setType(int i) {
        m_TYPE = i;
    }

    /**
     * Text form: the header text, then total, answered, sections, correct, full time and spent
     * time, each followed by a newline.
     */
    public String toString() {
        StringBuffer stringbuffer = new StringBuffer();
        stringbuffer.append(super.toString());
        stringbuffer.append("\n");
        stringbuffer.append(m_TOTAL_QUESTIONS);
        stringbuffer.append("\n");
        stringbuffer.append(m_ANSWERED_QUESTIONS);
        stringbuffer.append("\n");
        stringbuffer.append(m_SECTIONS);
        stringbuffer.append("\n");
        stringbuffer.append(m_NUMBER_OF_CORRECT_ANSWERS);
        stringbuffer.append("\n");
        stringbuffer.append(m_FULL_TIME);
        stringbuffer.append("\n");
        stringbuffer.append(m_TIME_SPENT);
        stringbuffer.append("\n");
        return stringbuffer.toString();
    }

    /**
     * Mirror of read. Question links are not written, so a report passed through write and then
     * read keeps only its sections.
     */
    public void write(DataOutputStream dataoutputstream) throws IOException {
        super.write(dataoutputstream);
        dataoutputstream.writeUTF(reportID);
        dataoutputstream.writeBoolean(TIMED);
        dataoutputstream.writeInt(m_TYPE);
        dataoutputstream.writeInt(m_HINT);
        dataoutputstream.writeInt(m_ANSWERED_QUESTIONS);
        dataoutputstream.writeInt(m_TOTAL_QUESTIONS);
        dataoutputstream.writeInt(m_NUMBER_OF_CORRECT_ANSWERS);
        dataoutputstream.writeInt(m_TIME_SPENT);
        dataoutputstream.writeInt(m_FULL_TIME);
        // The count comes before the links so that read knows how many to expect.
        dataoutputstream.writeInt(m_SECTIONS.size());
        for (int i = 0; i < m_SECTIONS.size(); i++) {
            ((ReportLink) m_SECTIONS.elementAt(i)).write(dataoutputstream);
        }

    }

    /**
     * Extends the header's XML buffer in place. section_links appears only when there is at least
     * one section, while questions_links is always written, even when empty. Times are written as
     * formatted text, not raw seconds.
     */
    public StringBuffer writeXML() {
        StringBuffer stringbuffer = super.writeXML();
        stringbuffer.append("<t_type>");
        stringbuffer.append((new Integer(m_TYPE)).toString());
        stringbuffer.append("</t_type>");
        // Timed mode is written as 0 and untimed mode as 1.
        if (TIMED) {
            stringbuffer.append("<t_mode>");
            stringbuffer.append("0");
            stringbuffer.append("</t_mode>");
        } else {
            stringbuffer.append("<t_mode>");
            stringbuffer.append("1");
            stringbuffer.append("</t_mode>");
        }
        stringbuffer.append("<tt_hint>");
        stringbuffer.append((new Integer(getHint())).toString());
        stringbuffer.append("</tt_hint>");
        stringbuffer.append("<total_questions>");
        stringbuffer.append((new Integer(m_TOTAL_QUESTIONS)).toString());
        stringbuffer.append("</total_questions>");
        stringbuffer.append("<answered_questions>");
        stringbuffer.append((new Integer(m_ANSWERED_QUESTIONS)).toString());
        stringbuffer.append("</answered_questions>");
        stringbuffer.append("<correct_answers>");
        stringbuffer.append((new Integer(m_NUMBER_OF_CORRECT_ANSWERS)).toString());
        stringbuffer.append("</correct_answers>");
        if (m_SECTIONS.size() > 0) {
            stringbuffer.append("<section_links>");
            for (int i = 0; i < m_SECTIONS.size(); i++) {
                stringbuffer.append((Object) ((ReportLink) m_SECTIONS.elementAt(i)).writeXML());
            }

            stringbuffer.append("</section_links>");
        }
        stringbuffer.append("<full_time>");
        stringbuffer.append(getMinAndSec(m_FULL_TIME));
        stringbuffer.append("</full_time>");
        stringbuffer.append("<spent_time>");
        stringbuffer.append(getMinAndSec(m_TIME_SPENT));
        stringbuffer.append("</spent_time>");
        stringbuffer.append("<questions_links>");
        for (int j = 0; j < m_QUESTIONS.size(); j++) {
            stringbuffer.append((Object) ((ReportLink) m_QUESTIONS.elementAt(j)).writeXML());
        }

        stringbuffer.append("</questions_links>");
        return stringbuffer;
    }

}
