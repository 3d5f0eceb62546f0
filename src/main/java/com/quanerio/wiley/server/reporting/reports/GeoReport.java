package com.quanerio.wiley.server.reporting.reports;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.common.ItemStatus;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.ReportData;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.reporting.Report;
import com.quanerio.edugen.server.reporting.ReportLink;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * This report could be used as a simple report for analizing one mark
 * questions test. The one mark questions test parameters are a list of
 * items with status for every question of test and the mark for test.
 */
public class GeoReport extends Report
{

  /**
   * List of items with status used in one mark test.
   */
  protected Vector items  = new Vector();
  /**
   * After create, mark holds the average mark per item and score the percentage of correct
   * answers. Both are serialized in this order.
   */
  protected int    mark  = 0;
  protected int    score = 0;

  /**
   * Default constructor.
   */
  public GeoReport()
  {
    super();
  }

  /**
   * Default constructor to deserialize the object.
   */
  public GeoReport(boolean restore)
  {
    super(restore);
  }

  public void create(iSession session, Hashtable params)
  {
    super.create(session, params);
    // get the report data of the test
    ReportData data = (ReportData)params.get(MessagesID.PRM_REPORT_DATA);
    ReportLink reprec = null;
    // Get the title of the item and the sectionID and set the score of the reprec
    String contentTitle = null;
    String sectionID = null;
    int correctAnswers = data.getCorrectAnswers();
    int totalQuestions = data.getTotalQuestions();
    // This local shadows the score field and only feeds the section link below: a percentage.
    int score = (totalQuestions != 0) ? correctAnswers * 100 / totalQuestions : 0;
    sectionID = (String)params.get("sectionName");
    // An empty section name adds no section link.
    if (!"".equals(sectionID))
    {
      contentTitle = session.getCourse().getContent().getItemName(new GID(sectionID));
      ContentItem selected_item = session.getCourse().getContent().findItemByID(session.getCourse().getContent().getTreeRoot("content"),sectionID);
      ContentItem fitem = session.getCourse().getContent().findFirstItemInBranch(selected_item);
      String firstItemID = sectionID;
      // For a folder with at least one item, the link opens the first item in its branch;
      // otherwise it opens the section itself.
      if (selected_item.getFolder() && (fitem != null))
      {
        firstItemID = fitem.getItemID();
      }
      reprec = new ReportLink(contentTitle, sectionID, firstItemID, score);
      m_SECTIONS.addElement(reprec);
    }
    
    if (items.size() != 0)
    {
      // This turns the accumulated mark into an average per item. The size check avoids dividing
      // by zero when there are no items.
      mark = mark / items.size();
    }
    if (m_TOTAL_QUESTIONS != 0)
    {
      // Integer percentage, truncated: 7 correct out of 9 gives 77. With zero questions the score
      // stays 0.
      this.score = m_NUMBER_OF_CORRECT_ANSWERS * 100 / m_TOTAL_QUESTIONS;
    }
    else
    {
      this.score = 0;
    }
  }

  public void customize(int messageID, Hashtable params)
  {
    // "custom" is a comma-separated list of content IDs. Every item is first switched off, then
    // switched on only if its ID is listed. Duplicate IDs are harmless, and an empty list leaves
    // every item off.
    String custom = (String)params.get("custom");
    StringTokenizer customTokens = new StringTokenizer(custom, ",");
    int count = customTokens.countTokens();
    String[] claimedItems = new String[count];
    int i;
    for (i = 0; i < count; i++)
    {
      claimedItems[ i ] = customTokens.nextToken();
    }

    for (Enumeration testItems = items.elements(); testItems.hasMoreElements();)
    {
      ItemStatus item = (ItemStatus)testItems.nextElement();
      String itemId = item.getContentID().toString();
      item.setState(false);

      for (i = 0; i < count; i++)
      {
        if (itemId.equals(claimedItems[ i ]))
        {
          item.setState(true);
          break;
        }
      }
    }

  }

  /**
   * Returns a vector with items with their own marks.
   */
  public Vector getItems()
  {
    return items;
  }

  /**
   * Returns the mark for the one mark question test.
   */
  public int getMark()
  {
    return mark;
  }

  public void handleClick(int messageID, Hashtable params)
  {
    /*
     * 9023 leaves the items unchanged, 9024 switches all items on,
     * 9062 applies the custom selection, any other event switches all items off.
     */
    if (messageID == 9023)
      setFlags(items, 0);
    else if (messageID == 9024)
      setFlags(items, 2);
    else if (messageID == 9062)
      customize(messageID, params);
      else
      setFlags(items, 1);

    // The live items vector is put into params, so the receiver sees the same ItemStatus objects
    // whose states were just set.
    params.put(MessagesID.PRM_ITEMS_OF_TEST, items);
  }

  /**
   * The read order must match write exactly: mark, score, item count, then each item. Items are
   * appended to whatever the vector already holds.
   */
  public void read(DataInputStream is) throws IOException
  {
    super.read(is);
    mark = is.readInt();
    score = is.readInt();
    int count = is.readInt();
    for (int i = 0; i < count; i++)
    {
      ItemStatus itemStatus = new ItemStatus();
      itemStatus.read(is);
      items.addElement(itemStatus);
    }
  }

  protected void setFlags(Vector items, int state)
  {
    Enumeration itemsEnumeration;

    // State 0 matches neither branch, so it leaves every flag as it was.
    if (state == 2)
    //All answers (totals)
    {
      for (itemsEnumeration = items.elements(); itemsEnumeration.hasMoreElements();)
      {
        ((ItemStatus) itemsEnumeration.nextElement()).setState(true);
      }
    }
    else if (state == 1)
    //None
    {
      for (itemsEnumeration = items.elements(); itemsEnumeration.hasMoreElements();)
      {
        ((ItemStatus) itemsEnumeration.nextElement()).setState(false);
      }
    }
  }

  public void write(DataOutputStream os) throws IOException
  {
    super.write(os);
    os.writeInt(mark);
    os.writeInt(score);
    os.writeInt(items.size());
    for (Enumeration e = items.elements(); e.hasMoreElements();)
    {
      ItemStatus itemStatus = (ItemStatus)e.nextElement();
      itemStatus.write(os);
    }
  }

  /**
   * Generate text for the XML report.
   * @return StringBuffer
   */
  public StringBuffer writeXML()
  {
    StringBuffer buf = super.writeXML();
    buf.append("<t_mark>");
    buf.append( (new Integer(mark)).toString());
    buf.append("</t_mark>");
    buf.append("<t_score>");
    buf.append( (new Integer(score)).toString());
    buf.append("</t_score>");
    int key = 0,
        know = 0;
    ItemStatus itemStatus;
    for (Enumeration e = items.elements(); e.hasMoreElements(); )
    {
      itemStatus = (ItemStatus)e.nextElement();
      // Items marked below 4 count as weak and items marked 4 or more as known. The two totals
      // always add up to the number of items.
      if (itemStatus.getMark() < 4)
      {
        key++;
      }
      else
      {
        know++;
      }
    }
    buf.append("<t_multisection_weak>");
    buf.append( (new Integer(key)).toString());
    buf.append("</t_multisection_weak>");
    buf.append("<t_multisection_know>");
    buf.append( (new Integer(know)).toString());
    buf.append("</t_multisection_know>");
    return buf;
  }
}
