/*
 * Holds one section entry of a report (its name, link, page, status, score and whether its
 * question is done) and moves it through a binary stream with write and read, which must keep the
 * same field order, or out as an XML fragment. compareTo orders entries by the dot-separated
 * numbers in their names, while equals matches link, name, page and the done flag.
 */
package com.quanerio.edugen.server.reporting;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
* A class for holding up specific data used
* when accessing a section
*/
public class ReportLink implements com.quanerio.edugen.server.reporting.selector.Comparable
{
  /**
   * Any of the three strings may stay null; write stores a null as an empty string, so an entry
   * read back holds empty strings instead of nulls.
   */
  private String name = null,link = null,page = null;
  /**
   * Status is streamed and written to XML but takes no part in equals or compareTo.
   */
  private int status = 0;
  /** Current score achieved */
  private int score = 0;
  /**
  * Whether or not the question referred by the link
  * has been completed.
  */
  private boolean question_done = false;

  public ReportLink()
  {
  }

  /**
   * Leaves link and page null and status zero; this is the only constructor that sets the score.
   */
  public ReportLink(String name,int score)
  {
    this.name = name;
    this.score = score;
  }

  public ReportLink(String name,String link)
  {
    this.name = name;
    this.link = link;
  }

  public ReportLink(String name,String link,int status)
  {
    this.name = name;
    this.link = link;
    this.status = status;
  }

  public ReportLink(String name,String link,boolean q_done)
  {
    this.name = name;
    this.link = link;
    question_done = q_done;
  }

  public ReportLink(String name,String link,String page,int status)
  {
    this.name = name;
    this.link = link;
    this.page = page;
    this.status = status;
  }

  /**
  * Compares a section with the current instance by the
  * dot-separated numbers of their names.
  * @param o
  * @return int
  */
  public int compareTo(Object o)
  {
    // A null argument, another type or a missing name on either side all count as equal instead of
    // throwing.
    if(o == null) return (0);
    if(!(o instanceof ReportLink)) return (0);
    if(getName() == null) return (0);
    if(((ReportLink)o).getName() == null) return (0);

    String otherName = ((ReportLink)o).getName();
    StringTokenizer otherTokenizer = new StringTokenizer(otherName, ".");
    StringTokenizer ownTokenizer = new StringTokenizer(getName(), ".");
    // The loop stops at the shorter name, so 1.2 and 1.2.3 compare equal because every part they
    // share matches.
    while(ownTokenizer.hasMoreTokens() && otherTokenizer.hasMoreTokens())
    {
      String otherToken = otherTokenizer.nextToken();
      String ownToken = ownTokenizer.nextToken();
      try
      {
        Integer integer = new Integer(otherToken);
        int own = (new Integer(ownToken)).intValue();
        int other = integer.intValue();
        // The first differing part decides: comparing 1.10 with 1.9 gives 1 because 10 > 9, the
        // opposite of plain string order.
        int k = own < other ? -1 : (own == other ? 0 : 1);
        if(k != 0)
          return k;
        continue;
      } catch(NumberFormatException numberformatexception)
      {
      }
      //a non-numeric part stops the comparison
      break;
    }

    return 0;
  }

  public boolean equals(Object obj)
  {
    if(obj == null) return false;
    if(!(obj instanceof ReportLink)) return false;
    ReportLink rpLink = (ReportLink)obj;
    // Only fields that are non-null on this instance are checked, so an entry with a null link
    // equals one with any link; status and score are never compared.
    if(link != null)
      if(!link.equals(rpLink.getLink()))
        return false;
    if(name != null)
      if(!name.equals(rpLink.getName()))
        return false;
    if(page != null)
      if(!page.equals(rpLink.getPage()))
        return false;
    if(question_done != rpLink.question_done)
      return false;
    return true;
  }

  public String getLink()
  {
    return link;
  }

  public boolean getQuestionDone()
  {
    return question_done;
  }

  public String getName()
  {
    return name;
  }

  public String getPage()
  {
    return page;
  }

  public int getStatus()
  {
    return status;
  }

  /**
  * Method for reading a ReportLink content from
  * an input stream
  */
  public void read(DataInputStream dis) throws IOException
  {
    name = dis.readUTF();
    link = dis.readUTF();
    page = dis.readUTF();
    status = dis.readInt();
    score = dis.readInt();
    question_done = dis.readBoolean();
  }

  public void setLink(String val)
  {
    link = val;
  }

  public void setName(String name)
  {
    this.name = name;
  }

  public void setPage(String page)
  {
    this.page = page;
  }

  public void setStatus(int status)
  {
    this.status = status;
  }

  public void setQuestionDone(boolean val)
  {
    question_done = val;
  }

  /**
  * Method for writing the current ReportLink
  * into an output stream
  */
  public void write(DataOutputStream dos) throws IOException
  {
    // A null is replaced by an empty string because writeUTF cannot take null; the order of these
    // writes must match read.
    if(name != null) dos.writeUTF(name); else dos.writeUTF("");
    if(link != null) dos.writeUTF(link); else dos.writeUTF("");
    if(page != null) dos.writeUTF(page); else dos.writeUTF("");
    dos.writeInt(status);
    dos.writeInt(score);
    dos.writeBoolean(question_done);
  }

  /**
  * Method for writing the current ReportLink content as an XML
  * string.
  */
  public StringBuffer writeXML()
  {
    StringBuffer sb = new StringBuffer();
    sb.append("<section>");
    // Only the name is escaped; link and page go in as they stand, and a null one appears as the
    // text null.
    sb.append("<name>")
    .append(ReportHeader.escapeXml(name))
    .append("</name>");
    sb.append("<link>")
    .append(link)
    .append("</link>");
    sb.append("<page>")
    .append(page)
    .append("</page>");
    sb.append("<status>")
      .append((new Integer(status)).toString())
      .append("</status>");
    sb.append("<score>")
      .append((new Integer(score)).toString())
      .append("</score>");
    sb.append("<question_done>")
      .append((new Boolean(question_done)).toString())
      .append("</question_done>");
    sb.append("</section>");
    return sb;
  }
}
