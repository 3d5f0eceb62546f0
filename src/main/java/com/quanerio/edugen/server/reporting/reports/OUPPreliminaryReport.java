/*
 * Builds a report from per-section item statuses passed in the parameter table. Each section
 * becomes a link to its first content item, and the section marks are averaged into an overall
 * mark; the score comes from the base class's correct-answer and question counters. The item
 * vector is shared by reference with the caller, so handleClick changes the state flags on those
 * same ItemStatus objects and then puts the vector back into the parameters. write and read use
 * the same field order: base data, mark, score, item count, then each item.
 */
package com.quanerio.edugen.server.reporting.reports;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.ItemStatus;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.iContent;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.reporting.Report;
import com.quanerio.edugen.server.reporting.ReportLink;
import com.quanerio.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class OUPPreliminaryReport extends Report
{
  
  /**
   * Holds ItemStatus objects. create replaces it with the vector from the parameters, while read
   * appends to it.
   */
  private Vector items = new Vector();
  private int m_mark = 0;
  private int score = 0;
  
  public OUPPreliminaryReport()
  {
  }
  
  public OUPPreliminaryReport( boolean isVisible )
  {
    super( isVisible );
  }
  
  
  public void create(iSession session, Hashtable params)
  {
    super.create(session,params);
    
    // Assigns the caller's vector itself, so later flag changes reach the caller's objects; if the
    // entry is absent, items is null and the next line throws NullPointerException.
    items = (Vector)params.get(MessagesID.PRM_ITEMS_OF_TEST);
    
    Enumeration e = items.elements();
    String firstSubsectionID = null;
    while ( e.hasMoreElements() )
    {
      ItemStatus itemObj = (ItemStatus)e.nextElement();
      Object sectionID = itemObj.getContentID();
      int state = itemObj.getMark();
      // Reset for each item so a link never carries the previous section's first-item ID.
      firstSubsectionID = null;
      if( sectionID != null)
      {
        // Only items with a non-null content ID add to the sum.
        m_mark += state;
        iContent content = session.getCourse().getContent();
        String itemName = content.getItemName(sectionID);
        ContentItem ci = content.findItemByID( content.getTreeRoot("content"), sectionID);
        if( ci != null ) // if item == null it's error !!!
        {
          ContentItem firstItem = content.findFirstItemInBranch(ci);
          if( firstItem != null )
            firstSubsectionID = firstItem.getContentID().toString();
        }
        // The link is still added after logging, with a null first-item ID.
        if( firstSubsectionID == null )
        {
          Log.println("ERROR! OUPTestReport.create() - cann't find first content item in section with id='"+sectionID+"'");
          
        }
        m_SECTIONS.addElement( new ReportLink( itemName, sectionID.toString(), firstSubsectionID, state ) );
      }
    }
  
    // Divides by the count of all items, including those with a null ID that added nothing; marks
    // 5 and 3 plus one null-ID item give 8/3 = 2.
    if ( items.size() != 0 ) m_mark = m_mark/items.size();
    // A trailing link with an empty ID follows the sections. The score after it is integer
    // percent: 7 correct of 9 gives 700/9 = 77, and zero questions gives 0.
    m_SECTIONS.addElement( new ReportLink("All sections.","") );
    
    // TOTAL !!!
    if( m_TOTAL_QUESTIONS != 0 )
      score = (m_NUMBER_OF_CORRECT_ANSWERS*100)/m_TOTAL_QUESTIONS;
    else
      score = 0;
  }
  
  
  public int getMark()
  {
    return m_mark;
  }
  public int getScore()
  {
    return score;
  }
  
  public Vector getItems()
  {
    return items;
  }
  
  /**
   * Command 9023 passes 0, which setFlags ignores, so the flags stay as they are; 9024 turns every
   * flag on, and any other command turns every flag off.
   */
  public void handleClick(int command, Hashtable params)
  {
    if ( command == 9023 )
    {
      setFlags(items, 0);
    }
    else if( command == 9024 )
    {
      setFlags(items, 2);
    }
    else
    {
      setFlags(items, 1);
    }
    params.put(MessagesID.PRM_ITEMS_OF_TEST, items);
  }
  
  /**
   * Appends to the current vector, so a fresh instance rebuilds exactly the items that write
   * stored.
   */
  public void read( DataInputStream in) throws IOException
  {
    super.read(in);
    m_mark = in.readInt();
    score = in.readInt();
    int size = in.readInt();
    for( int i=0 ; i < size; i++)
    {
      ItemStatus item = new ItemStatus();
      item.read(in);
      items.addElement(item);
    }
  }
  
  /**
   * b 2 sets every item's state true, b 1 sets it false, and any other value changes nothing.
   */
  protected void setFlags(Vector items, int b)
  {
    if ( b==2 ) {
      Enumeration e = items.elements();
      while ( e.hasMoreElements() ) {
        ItemStatus item = (ItemStatus)e.nextElement();
        item.setState(true);
      }
    } else if( b==1 ) {
      Enumeration e = items.elements();
      while ( e.hasMoreElements() ) {
        ItemStatus item = (ItemStatus)e.nextElement();
        item.setState(false);
      }
    }
  }
  
  /**
   * The field order must match read, or the stream is misparsed.
   */
  public void write( DataOutputStream out) throws IOException
  {
    super.write(out);
    out.writeInt(m_mark);
    out.writeInt(score);
    int size = items.size();
    out.writeInt(size);
    Enumeration e = items.elements();
    while ( e.hasMoreElements() )
    {
      ItemStatus item = (ItemStatus)e.nextElement();
      item.write(out);
    }
  }
  
  public StringBuffer writeXML()
  {
    StringBuffer out = super.writeXML();
    // MARK
    out.append("<t_mark>");out.append(new Integer(m_mark).toString());out.append("</t_mark>");
    out.append("<t_score>");out.append(new Integer(score).toString());out.append("</t_score>");
    // Every item is counted, null-ID ones included: a mark below 4 is weak and the rest are known,
    // so marks 2, 4, 6 give weak 1 and know 2.
    int weak = 0;
    int know = 0;
    Enumeration e = items.elements();
    while ( e.hasMoreElements() )
    {
      ItemStatus item = (ItemStatus)e.nextElement();
      if( item.getMark() < 4 ) weak++;
      else know++;
    }
    out.append("<t_multisection_weak>");out.append(new Integer(weak).toString());out.append("</t_multisection_weak>");
    out.append("<t_multisection_know>");out.append(new Integer(know).toString());out.append("</t_multisection_know>");
    
    return out;
  }
}
