/*
 * Builds a report that pairs area names with area results by position: the i-th name from
 * PRM_ITEMS_NAME goes with the i-th ItemStatus from PRM_ITEMS_OF_TEST, and each pair becomes a
 * link carrying the percentage of correct answers. The mark comes from a total item and the score
 * from the base class counters. Only the names, mark and score are serialized, and the XML adds
 * just mark and score.
 */
package com.quanerio.edugen.server.reporting.reports;

import com.quanerio.edugen.common.ItemStatus;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.kernel.iSession;
import com.quanerio.edugen.server.reporting.Report;
import com.quanerio.edugen.server.reporting.ReportLink;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class SybexTestReport extends Report
{
    private Vector objectAreas = new Vector();
    private int mark = 0;
    private int score = 0;

    public SybexTestReport() {
        super();
    }

    public SybexTestReport(boolean isVisible) {
        super(isVisible);
    }

    public int getMark() {
        return mark;
    }

    public int getScore() {
        return score;
    }

    public void create(iSession session, Hashtable params) {
        super.create(session, params);

        objectAreas = (Vector) params.get(MessagesID.PRM_ITEMS_NAME);
        Vector areaResults = (Vector) params.get(MessagesID.PRM_ITEMS_OF_TEST);

        // The results vector must be present, or this throws NullPointerException.
        Enumeration e = areaResults.elements();
        int correctAnswers;

        if (objectAreas != null) {
            for (int i = 0; i < objectAreas.size(); i++) {
                correctAnswers = 0;
                // When the results run out, the remaining names get no link; results beyond the
                // last name are never read.
                if (e.hasMoreElements()) {
                    ItemStatus itemStatus = (ItemStatus) e.nextElement();
                    // A null status or a zero total skips this name without a link, but the
                    // results are still consumed, so the next name still pairs with the next
                    // result.
                    if (itemStatus == null)
                        continue;

                    int total = itemStatus.getTotal();
                    int answers = itemStatus.getAnswer();

                    if (total == 0)
                        continue;

                    // Integer percent: 7 of 9 answers gives 77.
                    int result = (answers * 100) / total;
                    m_SECTIONS.addElement(new ReportLink((String) objectAreas.elementAt(i), result));
                }
            }
        }

        ItemStatus totalItemStatus = (ItemStatus) params.get(MessagesID.PRM_TOTAL_ITEM_OF_TEST);

        // Without a total item the method returns early, leaving mark and score unchanged, which
        // is 0 on a new instance.
        if (totalItemStatus == null)
            return;
        else
            mark = totalItemStatus.getMark();

        // 3 correct of 4 questions gives 75, and zero questions gives 0.
        if (m_TOTAL_QUESTIONS != 0)
            score = (m_NUMBER_OF_CORRECT_ANSWERS * 100) / m_TOTAL_QUESTIONS;
        else
            score = 0;
    }

    public Vector getObjectAreas() {
        return objectAreas;
    }

    /**
     * Appends the names to the current vector, so a fresh instance gets exactly the names written;
     * the per-area links are not restored here.
     */
    public void read(DataInputStream in) throws IOException {
        super.read(in);
        mark = in.readInt();
        score = in.readInt();

        int size = in.readInt();
        for (int i = 0; i < size; i++)
            objectAreas.addElement(in.readUTF());
    }

    public void write(DataOutputStream out) throws IOException {
        super.write(out);
        out.writeInt(mark);
        out.writeInt(score);
        // A null name vector is written as count zero, so read later yields an empty vector.
        out.writeInt(objectAreas == null ? 0 : objectAreas.size());

        Enumeration e = (objectAreas == null ? new Vector() : objectAreas).elements();
        while (e.hasMoreElements()) {
            String str = (String) e.nextElement();
            out.writeUTF(str);
        }
    }

    public StringBuffer writeXML() {
        StringBuffer out = super.writeXML();
        out.append("<t_mark>");
        out.append(new Integer(mark).toString());
        out.append("</t_mark>");
        out.append("<t_score>");
        out.append(new Integer(score).toString());
        out.append("</t_score>");

        return out;
    }
}
