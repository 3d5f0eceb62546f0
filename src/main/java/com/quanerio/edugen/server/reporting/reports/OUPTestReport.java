/*
 * Builds a report from per-section item statuses, linking each section to its first content item.
 * The overall mark is taken from a separate total item in the parameters, and the score from the
 * base class's question counters. The ItemStatus vector is shared by reference with the caller.
 * handleClick turns the state flags all on, all off, leaves them unchanged, or turns on exactly
 * those whose IDs are listed in a "custom" parameter, then puts the vector back. write and read
 * use the same order: base data, mark, score, item count, then the items.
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
import java.util.StringTokenizer;
import java.util.Vector;

public class OUPTestReport extends Report 
{
  
  /**
   * Protected, unlike in the preliminary report, so subclasses can reach the items and totals.
   */
  protected Vector items = new Vector();
  protected int m_mark = 0;
  protected int score = 0;
  
  public OUPTestReport()
  {
  }

  public OUPTestReport( boolean isVisible )
  {
    super( isVisible );
  }
  

  public void create(iSession session, Hashtable params)
  {
    super.create(session,params);
    
    // Takes the caller's vector itself; a missing entry leaves items null and the loop throws
    // NullPointerException.
    items = (Vector)params.get(MessagesID.PRM_ITEMS_OF_TEST);

    Enumeration e = items.elements();
    String firstSubsectionID = null;
    while ( e.hasMoreElements() )
    {
      ItemStatus itemObj = (ItemStatus)e.nextElement();
      Object sectionID = itemObj.getContentID();
      int state = itemObj.getMark();
      // Reset per item so a link never reuses the previous section's first-item ID.
      firstSubsectionID = null;
      if( sectionID != null)
      {
        iContent content = session.getCourse().getContent();
        String itemName = content.getItemName(sectionID);
        ContentItem ci = content.findItemByID(content.getTreeRoot("content"), sectionID);
        if( ci != null ) // if item == null it's error !!!
        {
          ContentItem firstItem = content.findFirstItemInBranch(ci);
          if( firstItem != null )
            firstSubsectionID = firstItem.getContentID().toString();
        }
        if( firstSubsectionID == null )
        {
          Log.println("ERROR! OUPTestReport.create() - cann't find first content item in section with id='"+sectionID+"'");

        }
        // Added even when no first item was found, with a null ID in the link.
        m_SECTIONS.addElement( new ReportLink( itemName, sectionID.toString(), firstSubsectionID, state ) );
      }
    }

    // TOTAL !!!
    m_mark = ((ItemStatus)params.get(MessagesID.PRM_TOTAL_ITEM_OF_TEST)).getMark();

    // The mark above is the total item's own mark, not an average, and a missing total entry
    // throws before the score is set. Score is integer percent: 3 correct of 4 gives 75, and zero
    // questions gives 0.
    if( m_TOTAL_QUESTIONS != 0 )
      score = (m_NUMBER_OF_CORRECT_ANSWERS*100)/m_TOTAL_QUESTIONS;
    else
      score = 0;
  }

  /**
   * Turns on exactly the items whose content ID appears in the comma-separated "custom" value and
   * turns all others off; "12,15" selects IDs 12 and 15.
   */
  public void customize(int command, Hashtable params)
  {
    String custom = (String)params.get("custom");
    // StringTokenizer yields no empty tokens, so "12,,15" still gives two IDs; a null "custom"
    // value throws NullPointerException.
    StringTokenizer stok = new StringTokenizer(custom,",");
    int size = stok.countTokens();
    String[] strarr = new String[size];

    for ( int i = 0; i < size; i++ )
    {
      strarr[i] = stok.nextToken();
    }

    Enumeration e = items.elements();
    while ( e.hasMoreElements() )
    {
      ItemStatus item = (ItemStatus)e.nextElement();
      // Compares string forms, so an item with a null content ID throws here.
      String contentID = (item.getContentID()).toString();
      // Cleared first so each item ends up true only if it matched.
      item.setState(false);
      boolean eq = false;

      // Exact, case-sensitive match against every token, stopping at the first hit.
      for ( int i = 0; i < size; i++ )
      {
        if ( contentID.equals(strarr[i]) )
        {
          eq = true;
          break;
        }
      }

      if ( eq )
        item.setState(true);

    }
  }

  public Vector getItems()
  {
    return items;
  }

  public int getMark()
  {
    return m_mark;
  }

  public int getScore()
  {
    return score;
  }

  /**
   * 9023 passes 0, which setFlags ignores; 9024 sets all flags on; 9062 applies the custom ID
   * list; anything else sets all flags off.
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
    else if( command == 9062 )
    {
       customize(command,params);
    }
    else
    {
      setFlags(items, 1);
    }
    params.put(MessagesID.PRM_ITEMS_OF_TEST, items);
  }

  /**
   * Appends to the current vector, so a fresh instance rebuilds exactly what write stored.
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
   * b 2 sets every state true, b 1 sets every state false, and any other value leaves them
   * unchanged.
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
   * Must mirror read's order of mark, score, count and items.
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
    // Items with mark below 4 count as weak and the rest as known; marks 1, 5, 7 give weak 1 and
    // know 2.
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
