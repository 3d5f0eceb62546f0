package com.quanerio.edugen.server.reporting;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.iAppDataManager;
import com.quanerio.edugen.server.kernel.iSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
* Class for storing information found in the reports':
* - student's first name
* - student's last name
* - course
* - level
* - exam board
* - date+time
*/
public class ReportHeader implements MessagesID, IReportDescriptionTags
{
  /** Default text for the first name */
  public static String default_first_name;
  /** Default text for the last name */
  public static String default_last_name;
  /** Default text for the course */
  public static String default_course;
  /** Default text for the study level */
  public static String default_level;
  /** Default text for the exam board */
  public static String default_exam_board;
  /** Default text for the revision plan type */
  public static String default_plan;
  /** Default text for AM */
  public static String am;
  /** Default text for PM*/
  public static String pm;
  /** Default text for JAN */
  public static String jan;
  /** Default text for FEB */
  public static String feb;
  /** Default text for MAR */
  public static String mar;
  /** Default text for APR */
  public static String apr;
  /** Default text for MAY */
  public static String may;
  /** Default text for JUN */
  public static String jun;
  /** Default text for JUL */
  public static String jul;
  /** Default text for AUG */
  public static String aug;
  /** Default text for SEP */
  public static String sep;
  /** Default text for OCT */
  public static String oct;
  /** Default text for NOV */
  public static String nov;
  /** Default text for DEC */
  public static String dec;

  protected String m_FIRST_NAME = "";
  protected String m_LAST_NAME = "";
  protected String m_COURSE = "";
  protected String m_LEVEL = "";
  protected String m_EXAM_BOARD = "";
  protected String m_REV_PLAN_TYPE = "";
  //date representation
  protected int m_DAY = 0;
  protected int m_MONTH = 0;
  protected int m_YEAR = 0;
  //time representation
  protected int m_HOUR = 0;
  protected int m_MINUTES = 0;

  protected String m_NAME = "";
  protected String m_TEST_NAME = "";

  protected boolean m_americanDate = false;

  /**
   * Report number starts at 1 and is used by setName when naming by number, so setNumber must be
   * called before setName to take effect.
   */
  protected int number = 1;

  public ReportHeader()
  {
  }

  public ReportHeader(boolean americanDate)
  {
    m_americanDate = americanDate;
  }

  /**
  * Creates an report header by getting
  * some information from the current session, as follows:
  * - student first name;
  * - student last name;
  * - course's title;
  * - student's level;
  * - student's exam level;
  * - student's revision plan type;
  * The date and time may be overridden from the MsgHashtable parameter.
  * @param session - session info
  * @param MsgHashtable - custom's input data
  */
  public void create(iSession session, Hashtable MsgHashtable)
  {
    //set the current date
    setCurrentDate(MsgHashtable);

    String str = null;
    //////////////////
    //Get first name//
    //////////////////
    m_FIRST_NAME = (String) session.sendMessage(1001,MsgHashtable);
    // A null or empty answer from the session falls back to the default text loaded from the
    // strings file, which stays null if that file had no such tag.
    if(m_FIRST_NAME == null || m_FIRST_NAME.equals(""))m_FIRST_NAME = default_first_name;
    /////////////////
    //Get last name//
    /////////////////
    m_LAST_NAME = (String) session.sendMessage(1002,MsgHashtable);
    if(m_LAST_NAME == null || m_LAST_NAME.equals(""))m_LAST_NAME = default_last_name;
    //////////////////
    //Get the course//
    //////////////////
    str = session.getCourse().getName();
    //we make a copy of the title, not a reference
    str = iAppDataManager.get().getCourseInfo(str).getTitle();
    // If getTitle returns null this constructor throws before the default check below can apply.
    m_COURSE = new String(str);
    if(m_COURSE == null || m_COURSE.equals(""))m_COURSE = default_course;
    //////////////////
    //Get study level//
    ////////////////
    m_LEVEL = (String) session.sendMessage(5012,MsgHashtable);
    if(m_LEVEL == null || m_LEVEL.equals(""))m_LEVEL = default_level;
    ///////////////////
    //Get exam board//
    ///////////////////
    m_EXAM_BOARD = (String) session.sendMessage(5013,MsgHashtable);
    if(m_EXAM_BOARD == null || m_EXAM_BOARD.equals(""))m_EXAM_BOARD = default_exam_board;
    //////////////////////////
    //Get revision plan type//
    /////////////////////////
    m_REV_PLAN_TYPE = (String) session.sendMessage(5011,MsgHashtable);
    if(m_REV_PLAN_TYPE == null || m_REV_PLAN_TYPE.equals(""))m_REV_PLAN_TYPE = default_plan;
  }

  /**
  * Method for getting the course
  * @return String
  */
  public String getCourse()
  {
     return m_COURSE;
  }

  /**
  * Method for getting the current date/time, as a Date instance
  * @return Date
  */
  public Date getDate()
  {
    // This deprecated Date constructor expects the year minus 1900, so 1900 is subtracted from
    // the stored year; the month is zero-based as stored.
    return new Date(m_YEAR - 1900,m_MONTH,m_DAY,m_HOUR,m_MINUTES);
  }

  /**
  * Method for getting the day
  * of the current date
  * @return int
  */
  public int getDay()
  {
    return m_DAY;
  }

  /**
  * Method for getting the exam board/level
  * @return String
  */
  public String getExamBoard()
  {
    return m_EXAM_BOARD;
  }

  /**
  * Method for getting the student first name
  * @return String
  */
  public String getFirstName()
  {
    return m_FIRST_NAME;
  }

  /**
  * Method for getting the hour of the
  * current time, as an int.
  * @return int
  */
  public int getHour()
  {
    return m_HOUR;
  }

  /**
  * Method for getting the student's last name
  * @return String
  */
  public String getLastName()
  {
    return m_LAST_NAME;
  }

  /**
  * Method for getting the student's current study level
  * @return String
  */
  public String getLevel()
  {
    return m_LEVEL;
  }

  /**
  * Method for getting the minutes
  * of the current time, as an int
  * @return int
  */
  public int getMinutes()
  {
    return m_MINUTES;
  }

  /**
  * Method for getting the month
  * of the current date, as an int
  * @return int
  */
  public int getMonth()
  {
    return m_MONTH;
  }

  /**
  * Returns a given month represented as a String,
  * indexed by an int; for instance, calling the method with
  * 0 returns the JAN text; calling with 1 returns the FEB text, etc.
  * @param val - month's index
  * @return String
  */
  public String getMonth(int val)
  {
    // Any value outside 0 to 10, including negatives or 12 and above, returns the December text.
    switch(val)
    {
      case 0:return jan;
      case 1:return feb;
      case 2:return mar;
      case 3:return apr;
      case 4:return may;
      case 5:return jun;
      case 6:return jul;
      case 7:return aug;
      case 8:return sep;
      case 9:return oct;
      case 10:return nov;
      default:return dec;
    }
  }

  public String getName()
  {
    return m_NAME;
  }

  /**
  * Method for getting the report number
  * containing this header
  * @return int
  */
  public int getNumber()
  {
    return number;
  }

  /**
  * Method for getting the revision plan type
  * @return String
  */
  public String getRevPlanType()
  {
    return m_REV_PLAN_TYPE;
  }

  /**
   * Builds "day month year" with the localized month text, for example day 5, month 2 and year
   * 2004 give "5 " + mar + " 2004".
   */
  public String getStringDate()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(Integer.toString(getDay()));
    sb.append(" ");
    sb.append(getMonth(getMonth()));
    sb.append(" ");
    sb.append(Integer.toString(getYear()));
    return sb.toString();
  }

  /**
  * String representation of the
  * current time, considering the AM/PM
  * settings (if any)
  */
  public String getStringTime()
  {
    String ampm = "";
    int hour = 0;
    // In 12-hour mode, 0 shows as 12 with the AM text, 12 shows as 12 with the PM text, and 13
    // shows as 1 with the PM text.
    if(m_americanDate)
    {
      ampm = am; //by default, the time is AM
      if(m_HOUR >= 12)ampm = pm;
      //hour also needs to be set;
      //if after noon, subtract 12;
      //midnight is shown as 12
      if(m_HOUR > 12)hour = m_HOUR - 12;
      else if(m_HOUR == 0)hour = 12;
        else hour = m_HOUR;
      //compose a string that meets the format:
      //xx:yyAM || xx:yyPM

      if(m_MINUTES < 10)
        return new StringBuffer()
          .append(Integer.toString(hour))
          .append(":0")
          .append(m_MINUTES)
          .append(ampm)
          .toString();
      else
        return new StringBuffer()
          .append(Integer.toString(hour))
          .append(":")
          .append(m_MINUTES)
          .append(ampm)
          .toString();
    }
    else
    {
      // 24-hour mode shows the hour as stored, for example 14 and 7 give "14:07".
      if(m_MINUTES < 10)
        return new StringBuffer()
          .append(Integer.toString(m_HOUR))
          .append(":0")
          .append(m_MINUTES)
          .toString();
      else
         return new StringBuffer()
          .append(Integer.toString(m_HOUR))
          .append(":")
          .append(m_MINUTES)
          .toString();
    }
  }

  public String getTestName()
  {
    return m_TEST_NAME;
  }

  /**
  * Method for getting the year of the
  * current date, as an int
  * @return int
  */
  public int getYear()
  {
    return m_YEAR;
  }

  /**
  * Method for checking whether or not
  * the time should be shown in the AM/PM format
  * @return boolean
  */
  public boolean isAmericanDate()
  {
    return m_americanDate;
  }

  /**
  * Method for getting the information found in the
  * report header from an input source represented by DataInputStream
  * @param  dis
  * @exception IOException
  */
  public void read(DataInputStream dis)throws IOException
  {
    m_FIRST_NAME = dis.readUTF();
    m_LAST_NAME = dis.readUTF();
    m_COURSE = dis.readUTF();
    m_LEVEL = dis.readUTF();
    m_EXAM_BOARD = dis.readUTF();
    m_REV_PLAN_TYPE = dis.readUTF();
    m_DAY = dis.readInt();
    m_MONTH = dis.readInt();
    m_YEAR = dis.readInt();
    m_HOUR = dis.readInt();
    m_MINUTES = dis.readInt();
    m_NAME = dis.readUTF();
    m_TEST_NAME = dis.readUTF();
    m_americanDate = dis.readBoolean();
    number = dis.readInt();
  }

  /**
  * Method for setting the
  * American time range
  * @param val
  */
  public void setAmericanDate(boolean val)
  {
    m_americanDate = val;
  }

  /**
  * Method for setting the current date
  * from the system calendar; each field may be
  * overridden by the matching entry in MsgHashtable
  */
  public void setCurrentDate(Hashtable MsgHashtable)
  {
     // Reads the system clock in the default time zone and locale, then lets string entries in
     // MsgHashtable replace each field.
     Calendar cal = new GregorianCalendar();
     m_DAY = cal.get(Calendar.DAY_OF_MONTH);
     m_MONTH = cal.get(Calendar.MONTH);
     m_YEAR = cal.get(Calendar.YEAR);
     m_HOUR = cal.get(Calendar.HOUR_OF_DAY);
     m_MINUTES = cal.get(Calendar.MINUTE);
     //Could be overriden:
     String paramVal = (String) MsgHashtable.get("day");
     // A value that does not parse as an integer is ignored and the clock value is kept; parsed
     // values are not range checked.
     if(paramVal != null)
     try
     {
       m_DAY = Integer.parseInt(paramVal);
     }
     catch( Exception e)
     {
     }
     paramVal = (String) MsgHashtable.get("month");
     if(paramVal != null)
       try
       {
         m_MONTH =  Integer.parseInt(paramVal);
       }
     catch( Exception e)
       {
       }
     paramVal = (String) MsgHashtable.get("year");
     if(paramVal != null)
       try
       {
         m_YEAR = Integer.parseInt(paramVal);
       }
       catch( Exception e)
         {
         }
     paramVal = (String) MsgHashtable.get("hour");
     if(paramVal != null)
       try
       {
         m_HOUR =  Integer.parseInt(paramVal);
       }
       catch( Exception e)
         {
         }
       paramVal = (String) MsgHashtable.get("minutes");
       if(paramVal != null)
         try
         {
           m_MINUTES =  Integer.parseInt(paramVal);
         }
         catch( Exception e)
           {
           }
  }

  /**
   * Mode 0 names by report number, mode 1 by date and time as currently set, and any other mode
   * gives the plain text "Report".
   */
  public void setName(int mode)
  {
    switch(mode)
    {
      case 0: //named by number
        m_NAME = new StringBuffer()
                  .append("Report: ")
                  .append(Integer.toString(number))
                  .toString();
        break;
      case 1: //named by date and time
        m_NAME = new StringBuffer()
                  .append("Report: ")
                  .append(getStringDate())
                  .append(" ")
                  .append(getStringTime())
                  .toString();
        break;
      default:
        m_NAME = "Report";
    }
  }

  /**
   * The title is also kept as the test name; modes match setName(int), and any other mode uses the
   * title alone.
   */
  public void setName(String title, int mode)
  {
    m_TEST_NAME = title;
    switch(mode)
    {
      case 0: //named by number
        m_NAME = new StringBuffer()
                  .append(title)
                  .append(": ")
                  .append(Integer.toString(number))
                  .toString();
        break;
      case 1: //named by date and time
        m_NAME = new StringBuffer()
                  .append(title)
                  .append(": ")
                  .append(getStringDate())
                  .append(" ")
                  .append(getStringTime())
                  .toString();
        break;
      default:
        m_NAME = title;
        break;
    }
  }

  /**
  * Sets the report number
  * @param val - report order number
  */
  public void setNumber(int val)
  {
    number = val;
  }

  /**
  * String representation
  * @return String
  */
  public String toString()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(m_FIRST_NAME)
    .append("\n")
    .append(m_LAST_NAME)
    .append("\n")
    .append(m_COURSE)
    .append("\n")
    .append(m_LEVEL)
    .append("\n")
    .append(m_EXAM_BOARD)
    .append("\n")
    .append(getStringTime())
    .append("\n");
    return sb.toString();
  }

  /**
  * Method for writing the information found in the
  * report header into an output source represented by DataOutputStream
  * @param  dos
  * @exception IOException
  */
  public void write(DataOutputStream dos)throws IOException
  {
    dos.writeUTF(m_FIRST_NAME);
    dos.writeUTF(m_LAST_NAME);
    dos.writeUTF(m_COURSE);
    dos.writeUTF(m_LEVEL);
    dos.writeUTF(m_EXAM_BOARD);
    dos.writeUTF(m_REV_PLAN_TYPE);
    dos.writeInt(m_DAY);
    dos.writeInt(m_MONTH);
    dos.writeInt(m_YEAR);
    dos.writeInt(m_HOUR);
    dos.writeInt(m_MINUTES);
    dos.writeUTF(m_NAME);
    dos.writeUTF(m_TEST_NAME);
    dos.writeBoolean(m_americanDate);
    dos.writeInt(number);
  }

  static String escapeXml(String s)
  {
    if(s == null) return s;
    StringBuffer out = new StringBuffer();
    for(int i = 0; i < s.length(); i++)
    {
      char c = s.charAt(i);
      if(c == '&') out.append("&amp;");
      else if(c == '<') out.append("&lt;");
      else if(c == '>') out.append("&gt;");
      else out.append(c);
    }
    return out.toString();
  }

  /**
   * Method for writing the report header as XML into
   * a StringBuffer
   * @return StringBuffer
   */
  public StringBuffer writeXML()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<student>");
    sb.append("<first_name>")
    .append(escapeXml(m_FIRST_NAME))
    .append("</first_name>");
    sb.append("<last_name>")
      .append(escapeXml(m_LAST_NAME))
      .append("</last_name>");
    sb.append("</student>");

    sb.append("<course>")
    .append(escapeXml(m_COURSE))
    .append("</course>");

    sb.append("<exam_level>")
    .append(escapeXml(m_EXAM_BOARD))
    .append("</exam_level>");

    sb.append("<study_level>")
    .append(escapeXml(m_LEVEL))
    .append("</study_level>");

    sb.append("<plan_type>")
    .append(escapeXml(m_REV_PLAN_TYPE))
    .append("</plan_type>");

    sb.append("<time>")
    .append(getStringTime())
    .append("</time>");

    sb.append("<date>")
    .append(getStringDate())
    .append("</date>");

    return sb;
  }
}
