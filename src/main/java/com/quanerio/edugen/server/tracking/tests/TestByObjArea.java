/*
 * Builds a custom test from the quizzes of the selected cells. On 3006 it reads an optional map
 * mask to get the cell range, checks the sections, testName and quiz-count parameters, and works
 * out how many quizzes each selected cell gets. parseSections then draws that many quiz ids at
 * random from each selected cell, and 4030 is sent with the list. On 4036 the default update runs,
 * then 3029 and 9000 are sent. The mask bounds and the per-cell quota are fields set in
 * processMessage and read by parseSections, so they are set first.
 */
package com.quanerio.edugen.server.tracking.tests;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.server.tracking.KnCell;
import com.quanerio.edugen.server.tracking.KnMap;
import com.quanerio.edugen.server.tracking.KnQuizCoupler;
import com.quanerio.edugen.server.tracking.KnQuizData;
import com.quanerio.edugen.server.tracking.TestHandler;
import com.quanerio.util.IntArray;
import com.quanerio.util.Log;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Custom test built from the quizzes of the selected objective areas.
 */
public class TestByObjArea extends TestHandler {

    final int[] m_IndexCells = {0, 1, 2, 3, 4};
    /**
     * Quizzes drawn per selected cell, and how many cells still get one extra to spread the
     * remainder of quizPerTest.
     */
    protected int m_QuizPerOA = 0;
    protected int m_remains = 0;
    /**
     * Inclusive mask bounds, or -1 when no mask is read or reading it failed.
     */
    protected int m_nMaskStart = -1;
    protected int m_nMaskEnd = -1;

    public Object processMessage(int _msgID, Hashtable _params) {
        if (_msgID == 3006) {
            // map mask file
            String maskFile = m_Tracking.getMapMaskFileName();

            if (maskFile != null) {
                try {
                    Integer num = new Integer(m_Tracking.getKnMap().getNumCells());
                    InputStream inp = m_Tracking.getFile(maskFile);
                    Class cl = Class.forName("com.quanerio.edugen.server.tracking.KnMapMask");
                    Object obj = cl.newInstance();
                    String contentId =
                            m_TestKind.getContentID().toString();
                    Object[] pars = {inp, contentId, num};
                    Method mtd = cl.getMethod("createMask",
                                              new Class[]{
                            inp.getClass(), contentId.getClass(), num.getClass()
                    });
                    mtd.invoke(obj, pars);
                    mtd = cl.getMethod("getStart", null);
                    m_nMaskStart = ( (Integer) mtd.invoke(obj, null)).intValue();
                    mtd = cl.getMethod("getEnd", null);
                    m_nMaskEnd = ( (Integer) mtd.invoke(obj, null)).intValue();
                }
                catch (Exception ex) {
                    // On failure both bounds go back to -1, so the whole map is used.
                    m_nMaskStart = -1;
                    m_nMaskEnd = -1;
                    ex.printStackTrace();
                }
            }
            // end map mask file

            Object oSections = _params.get("sections");
            if (oSections == null || !(oSections instanceof String)) {
                Log.println("CreateCustomTest() no param 'sections'.");
                return null;
            }
            String sections = (String) oSections;

            Object oTestName = _params.get("testName");
            if (oTestName == null || !(oTestName instanceof String)) {
                Log.println("CreateCustomTest() no param 'testName'.");
                return null;
            }
            m_TestKind.setName( (String) oTestName);
            _params.put(MessagesID.PRM_TEST_KIND, m_TestKind);
            try {
                // quizPerTest takes precedence; quizPerOA is read only when quizPerTest is absent.
                Object oNum = _params.get("quizPerTest");
                if (oNum == null) {
                    oNum = _params.get("quizPerOA");
                    if (oNum == null || !(oNum instanceof String)) {
                        Log.println("No param 'quizPerOA' or 'quizPerTest'.");
                        return null;
                    }
                    m_QuizPerOA = Integer.parseInt( (String) oNum);
                    m_remains = 0;
                }
                else {
                    // The total is split evenly over all cells in range, not only the selected
                    // ones: 12 quizzes over mask cells 3..7 gives 5 cells, 2 quizzes each and 2
                    // left over.
                    int perTest = Integer.parseInt( (String) oNum);
                    int all = m_Tracking.getKnMap().getNumCells();
                    if (m_nMaskStart != -1 && m_nMaskEnd != -1)
                        all = m_nMaskEnd - m_nMaskStart + 1;
                    m_QuizPerOA = perTest / all;
                    m_remains = perTest - (m_QuizPerOA * all);
                }
            }
            catch (NumberFormatException ex) {
                // A non-numeric count is printed, and the quota fields keep their earlier values.
                System.out.println(ex.getMessage());
            }
            Vector items = parseSections(sections);
            // If no quiz is drawn from any selection, the result is an alert instead of a test.
            if (items.size() == 0)
                return m_Tracking.sendAlert("SECTION_DONOT_CHECKED");
            m_Tracking.getKnMap().clearCells();
            _params.put(MessagesID.PRM_QUESTION_ID, items);
            m_Tracking.sendMessage(4030, _params);
        }
        else if (_msgID ==
                 4036) {
            defaultUpdate(_params);
            m_Tracking.sendMessage(3029, _params);
            m_Tracking.sendMessage(9000,
                                   _params);
        }
        return null;
    }

    // Each comma-separated flag marks whether the cell at that position is selected.
    private Vector parseSections(String _sections) {
        // Token n refers to cell mask start + n, or to cell n without a mask; the index advances
        // even for a bad token, so later flags keep their cells.
        Vector ret = new Vector();
        KnMap map = m_Tracking.getKnMap();
        int flag = -1;
        KnQuizData q_data = null;
        Object objAnswer = null;
        StringTokenizer st = new StringTokenizer(_sections, ",");
        int i_first = 0;
        if (m_nMaskStart != -1) i_first = m_nMaskStart;
        while (st.hasMoreTokens()) {
            try {
                flag = Integer.parseInt(st.nextToken());
                if (flag == 1) {
                    KnCell cell = map.getCell(i_first);
                    Vector cell_data = prepare(cell, i_first);
                    if (cell_data != null && cell_data.size() > 0) {
                        int quizPerThis = m_QuizPerOA;
                        // The leftover quota goes one apiece to the first selected cells that have
                        // quizzes, in map order.
                        if (m_remains > 0) {
                            quizPerThis++;
                            m_remains--;
                        }
                        Vector rnd_data = getRandomSelectionItems(cell_data,
                                quizPerThis);
                        for (Enumeration en = rnd_data.elements();
                                          en.hasMoreElements(); ) {
                            ret.addElement(en.nextElement());
                        }
                        rnd_data = null;
                        cell_data = null;
                    }
                }
            }
            catch (NumberFormatException ex) {
                System.out.println(ex.getMessage());
            }
            i_first++;
        }
        return ret;
    }

    /**
     * Returns the id of every quiz linked with the cell, in the order the coupler lists them.
     */
    private Vector prepare(KnCell _cell, int _ixCell) {
        Vector ret = new Vector();
        KnQuizCoupler quizCoupler = m_Tracking.getQuizCoupler();
        IntArray Quizs = quizCoupler.
                         getQuizsLinkedWithCell(_cell.getQIndexMin(),
                                                _cell.getQIndexMax(), _ixCell);
        for (int k = 0; k < Quizs.getSize(); k++) {
            KnQuizData q_data = quizCoupler.getQuizData(Quizs.getElement(k));
            ret.addElement(q_data.getQuizId());
        }
        return ret;
    }

    /**
     * Draws at random without replacement and removes each draw from _items; there is no duplicate
     * check, so exactly _len items come back when _items is larger. A list of _len or fewer items
     * is returned itself.
     */
    private Vector getRandomSelectionItems(Vector _items, int _len) {
        int max = _items.size();
        if (max <= _len) {
            return _items;
        }
        Random rnd = new Random();
        Vector rslVector = new Vector();
        for (int i = 0; i < _len; i++) {
            int ix = (int) ( (max - 1) * rnd.nextFloat() + 0.1f);
            Object lastItem = _items.elementAt(ix);
            rslVector.addElement(lastItem);
            _items.removeElementAt(ix);
            max--;
        }
        return rslVector;
    }

}
