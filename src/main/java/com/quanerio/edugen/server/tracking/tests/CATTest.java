/*
 * Runs an adaptive test over four difficulty levels. prepare sorts the quizzes linked with the map
 * cells into per-level pools by their weight factor for each cell. Each answer message then
 * records a right or wrong result in LevelsInfo, and getNextLevel decides whether to move up, move
 * down, stay or finish, after which getNextQuestion takes the next quiz from the chosen pool. The
 * pools, the current level, the answer count and the per-level tallies are shared state that
 * prepare resets, so the start message 3006 has to come before any answer message 4064.
 * getResultLevel reads the same tallies to report the outcome.
 */
package com.quanerio.edugen.server.tracking.tests;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.QuizAnswer;
import com.quanerio.edugen.server.tracking.KnCell;
import com.quanerio.edugen.server.tracking.KnMap;
import com.quanerio.edugen.server.tracking.KnQuizCoupler;
import com.quanerio.edugen.server.tracking.KnQuizData;
import com.quanerio.edugen.server.tracking.TestHandler;
import com.quanerio.util.FloatArray;
import com.quanerio.util.IntArray;
import com.quanerio.util.Log;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

/**
 * Adaptive test class.
 */
public class CATTest extends TestHandler {

    /**
     * Level asked first, and the level restored by prepare.
     */
    protected final int StartLevel = 1;
    /**
     * Number of levels; it sizes the pools and the tallies, and every level index stays within
     * 0..3.
     */
    protected final int MaxLevel = 4;
    protected final int EndLength = 5;
    /**
     * Pass threshold for the share of right answers from LevelsInfo.getK; a share of 0.7 or more
     * counts as passed.
     */
    protected final float Kchange = 0.7f;
    /**
     * Neither estimateFinish nor a falling share can end the test until more than 15 answers have
     * been given.
     */
    public final int MinRange = 15;
    /**
     * Caps the number of answers, so the 26th answer ends the test, and caps the size of each
     * level's pool after sampling.
     */
    public final int MaxRange = 25;
    protected KnQuizData m_CurQuiz = null;
    protected int m_CurLevel = 0;
    /**
     * Upper bounds of the weight factor for each level, filled by the constructor in ascending
     * order.
     */
    protected FloatArray m_Levels = null;
    /**
     * One queue of quizzes per level, consumed from the front by getNextQuestion.
     */
    protected Vector[] m_Quizs = null;
    protected int[] m_Answers = null;
    protected LevelsInfo m_LevelsInfo = null;
    /**
     * Answers received since prepare; drives the MinRange and MaxRange checks.
     */
    protected int m_count = 0;

    public CATTest() {
        m_Levels = new FloatArray();
        m_Levels.addElement(0.25f);
        m_Levels.addElement(0.5f);
        m_Levels.addElement(0.75f);
        m_Levels.addElement(1.0f);
        m_Quizs = new Vector[MaxLevel];
        m_Answers = new int[MaxLevel];
        m_LevelsInfo = new LevelsInfo(MaxLevel);
        m_CurLevel = StartLevel;
    }

    public int getCurLevel() {
        return m_CurLevel;
    }

    /**
     * Share of right answers at a level with no assumed extra answers.
     */
    public float getK(int _level) {
        return m_LevelsInfo.getK(_level, 0, 0);
    }

    /**
     * Rebuilds the level pools and clears every tally, then returns the id of the first quiz at
     * StartLevel, or null when that pool is empty.
     */
    public String prepare() {
        KnQuizCoupler quizCoupler = m_Tracking.getQuizCoupler();
        KnMap _map = m_Tracking.getKnMap();
        int start = 0;
        int end = _map.getNumCells();
        String maskFile = m_Tracking.getMapMaskFileName();

        if (maskFile != null) {
            try {
                // the optional map mask restricts the range of cells used by the test
                Integer num = new Integer(_map.getNumCells());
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
                start = ( (Integer) mtd.invoke(obj, null)).intValue();
                mtd = cl.getMethod("getEnd", null);
                // the mask end is inclusive, the loop bound below is not
                end = ( (Integer) mtd.invoke(obj, null)).intValue() + 1;
            }
            catch (Exception ex) {
                // If the mask cannot be read, the stack trace is printed and the bounds keep
                // whatever values they held when the exception was thrown; by default these cover
                // the whole map.
                ex.printStackTrace();
            }
        }

        // Fresh pools, so quizzes from an earlier run are not carried over.
        m_Quizs = new Vector[MaxLevel];
        for (int i = start; i < end; i++) {
            KnCell cell = _map.getCell(i);
            IntArray Quizs = quizCoupler.
                             getQuizsLinkedWithCell(cell.getQIndexMin(),
                    cell.getQIndexMax(), i);
            for (int k = 0; k < Quizs.getSize(); k++) {
                KnQuizData q_data = quizCoupler.getQuizData(Quizs.getElement(k));
                // A quiz linked with several cells is placed once per cell, by its weight factor
                // for that cell, so it can appear in more than one level or more than once in a
                // level.
                int Level = getLevelForFactor(q_data.getWtFactor(i));
                Vector qz = m_Quizs[Level];
                if (qz == null) {
                    qz = new Vector(MaxLevel);
                    m_Quizs[Level] = qz;
                }
                qz.addElement(q_data);
            }
        }

        // getRandomSelectionItems reads the size of each level, so a level that received no quiz
        // above gets an empty list.
        for (int i = 0; i < MaxLevel; i++) {
            if (m_Quizs[i] == null) {
                m_Quizs[i] = new Vector();
            }
            // A level with more than MaxRange quizzes is cut down to a random sample of at most 25
            // distinct ids; a smaller level is kept whole and in map order.
            m_Quizs[i] = getRandomSelectionItems(m_Quizs[i], MaxRange);
        }

        for (int i = 0; i < m_Answers.length; i++) {
            m_Answers[i] = 0;
        }
        m_count = 0;
        // Tallies and the answer count must be zero so that getK and the MinRange and MaxRange
        // checks start over.
        m_LevelsInfo.clear();
        m_CurLevel = StartLevel;
        return getNextQuestion(StartLevel);
    }

    /**
     * Returns the first level whose threshold is at least the factor: 0.5 gives level 1, and 0.6
     * gives level 2.
     */
    private int getLevelForFactor(float _factor) {
        for (int i = 0; i < MaxLevel; i++) {
            if (_factor <= m_Levels.getElement(i)) {
                return i;
            }
        }
        return MaxLevel;
    }

    /**
     * Draws up to _len items at random without replacement and removes each draw from _items. A
     * draw whose quiz id is already taken is dropped, so the result can hold fewer than _len
     * items. When _items has no more than _len entries, it is returned itself, unsampled.
     */
    private Vector getRandomSelectionItems(Vector _items, int _len) {
        int max = _items.size();
        if (max <= _len) {
            return _items;
        }
        Random rnd = new Random();
        Object lastItem = null;
        Vector rslVector = new Vector();
        for (int i = 0; i < _len; i++) {
            // nextFloat is below 1, so the index stays within 0..max-1; with max 30 and a draw of
            // 0.5 it is (int)(14.5 + 0.1) = 14.
            int ix = (int) ( (max - 1) * rnd.nextFloat() + 0.1f);
            lastItem = _items.elementAt(ix);
            if (!exist(rslVector, lastItem)) {
                rslVector.addElement(lastItem);
            }
            _items.removeElementAt(ix);
            max--;
        }
        lastItem = null;
        return rslVector;
    }

    /**
     * Compares by quiz id and counts two null ids as equal; an element that is not a KnQuizData is
     * logged and reported as absent.
     */
    private boolean exist(Vector _items, Object _item) {
        try {
            String qid = ( (KnQuizData) _item).getQuizId();
            for (Enumeration e = _items.elements();
                              e.hasMoreElements(); ) {
                KnQuizData quiz = (KnQuizData) e.nextElement();
                String id = quiz.getQuizId();
                if (qid == null ? id == null : qid.equals(id)) {
                    return true;
                }
            }
        }
        catch (ClassCastException ex) {
            Log.println("Invalid data type in QuizCoupler");
        }
        return false;
    }

    /**
     * The level is recorded before the emptiness check. Removing the taken entry keeps it from
     * being served twice from this pool.
     */
    private String getNextQuestion(int _nextLevel) {
        m_CurLevel = _nextLevel;
        Vector qz = m_Quizs[_nextLevel];
        if (qz.size() == 0) {
            return null;
        }
        m_CurQuiz = (KnQuizData) qz.firstElement();
        qz.removeElementAt(0);
        return m_CurQuiz.getQuizId();
    }

    /**
     * Moves one level up after a right answer and one level down after a wrong one, held within
     * 0..MaxLevel-1.
     */
    private int getSimpleNextLevel(boolean _answer) { // Simple CAT algorithm
        if (_answer) {
            if (m_CurLevel >= (MaxLevel - 1)) {
                return (MaxLevel - 1);
            }
            return (m_CurLevel + 1);
        }
        if (m_CurLevel <= 0) {
            return 0;
        }
        return (m_CurLevel - 1);
    }

    // Returns the level of the next question, or -1 when the test is finished.
    private int getNextLevel(boolean _answer) {
        // The count rises before the check, so the answer that pushes m_count past MaxRange ends
        // the test without being tallied.
        m_count++;
        if (m_count > MaxRange) {
            return -1;
        }
        int nextLevel = m_CurLevel;
        m_LevelsInfo.addResult(m_CurLevel, _answer);
        // With only one answer at this level, the share is not used and the simple one-step move
        // decides.
        if (m_LevelsInfo.getAll(m_CurLevel) == 1) {
            return getSimpleNextLevel(_answer);
        }
        float k = m_LevelsInfo.getK(m_CurLevel, 0, 0);
        if (estimateFinish()) {
            return -1;
        }
        // Below the threshold, the level drops only if one extra right answer (getK with 1 and 1)
        // would still not lift the share above 0.7. At level 1 with 2 of 3 right and no other
        // answers, k is 2/3 but getK(1,1,1) is 3/4, so the level stays.
        if (k < Kchange) {
            if (m_LevelsInfo.getK(m_CurLevel, 1, 1) <= Kchange) {
                // After MinRange answers, a drop is taken only from level 0 or when the level
                // below also fails with one assumed right answer out of three extra; otherwise the
                // test finishes.
                if (m_count > MinRange) {
                    if (m_CurLevel == 0 || m_LevelsInfo.getK(m_CurLevel - 1, 1, 3) < Kchange) {
                        nextLevel--;
                    }
                    else {
                        return -1;
                    }
                }
                else {
                    nextLevel--;
                }
            }
        }
        else {
            // Above the threshold, the level rises only if the share stays at 0.7 or more even
            // with one assumed wrong answer.
            if (m_LevelsInfo.getK(m_CurLevel, 0, 1) >= Kchange) {
                nextLevel++;
            }
        }
        // A drop from level 0 yields -1 here, and the clamp turns it back into 0 so it is not read
        // as the finish signal.
        if (nextLevel < 0) {
            nextLevel = 0;
        }
        else if (nextLevel >= MaxLevel) {
            nextLevel = MaxLevel - 1;
        }
        return nextLevel;
    }

    /**
     * After MinRange answers, checks whether the remaining MaxRange - m_count answers could still
     * change the outcome. The test goes on if all of them answered right could lift the next level
     * to Kchange, or, above level 0, if all of them answered wrong could sink the current level
     * below Kchange. Otherwise it reports that the test can stop.
     */
    private boolean estimateFinish() {
        if (m_count > MinRange) {
            if (m_CurLevel < (MaxLevel - 1)) {
                if (m_LevelsInfo.getK(m_CurLevel + 1, MaxRange - m_count,
                                      MaxRange - m_count) >= Kchange) {
                    return false;
                }
            }
            if (m_CurLevel > 0) {
                if (m_LevelsInfo.getK(m_CurLevel, 0, MaxRange - m_count) <
                    Kchange) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Walks up from level 0 and returns the level below the first one whose share is under
     * Kchange. It returns 0 if level 0 already fails, and the top level if none fails. With shares
     * 0.8, 0.75, 0.5 and 0.9 the result is 1.
     */
    public int getResultLevel() {
        for (int i = 0; i < MaxLevel; i++) {
            if (m_LevelsInfo.getK(i, 0, 0) < Kchange) {
                if (i == 0) {
                    return 0;
                }
                return i - 1;
            }
        }
        return (MaxLevel - 1);
    }

    /**
     * Handles the start message 3006, the answer message 4064 and message 4036; any other id is
     * ignored, and every path returns null.
     */
    public Object processMessage(int _msgID, Hashtable _params) {
        if (_msgID == 3006) {
            // Cells are cleared and moving items prepared before prepare rebuilds the pools.
            m_Tracking.getKnMap().clearCells();
            // the answers (4064) update the content items, which note their moves
            m_Tracking.getContentCoupler().prepareMovingItems();
            String firstQuiz = prepare();
            Vector quizzes = new Vector();
            quizzes.addElement(firstQuiz);
            _params.put(MessagesID.PRM_QUESTION_ID, quizzes);
            m_TestKind.setTestType(5);
            _params.put(MessagesID.PRM_TEST_KIND, m_TestKind);
            m_Tracking.sendMessage(4030,
                                   _params);
        }
        else if (_msgID ==
                 4064) {
            Object ansObj = _params.get(MessagesID.PRM_ANSWERS);
            if (ansObj == null) {
                Log.println(
                        "Tracking::CATTest: not exist or wrong param PRM_ANSWERS in message MSG_TEST_ANSWER_OF_CURRENT_QUESTION.");
                return null;
            }
            if (ansObj instanceof Vector) {
                Vector answers = (Vector) ansObj;
                if (answers.size() == 0) {
                    Log.println(
                            "Tracking::CATTest: vector answers have not any answer in message MSG_TEST_ANSWER_OF_CURRENT_QUESTION.");
                    return null;
                }
                Object objAnswer = answers.
                                   firstElement();
                if (objAnswer instanceof QuizAnswer) {
                    QuizAnswer theAnswer = (QuizAnswer) objAnswer;
                    // Any non-zero answer value counts as right, and only 0 counts as wrong.
                    boolean answer = true;
                    if (theAnswer.getAnswer() == 0) {
                        answer = false;
                    }
                    Log.println("Answer:" + answer);
                    KnQuizCoupler quizCoupler =
                            m_Tracking.getQuizCoupler();
                    // The coupler receives the raw answer value, while the level logic only sees
                    // right or wrong.
                    quizCoupler.
                            update(theAnswer.getQuizID(), theAnswer.getAnswer());
                    int nextLev = getNextLevel(answer);
                    Log.println("Next level:" + nextLev);
                    // Both a finish decision and an empty pool at the chosen level end the test
                    // with 4012.
                    if (nextLev == -1) {
                        m_Tracking.sendMessage(4012,
                                               _params);
                    }
                    else {
                        String nextQuiz = getNextQuestion(nextLev);
                        if (nextQuiz != null) {
                            Vector quizzes = new Vector();
                            quizzes.addElement(nextQuiz);
                            _params.put(MessagesID.PRM_QUESTION_ID, quizzes);
                            m_Tracking.sendMessage(3027,
                                                   _params);
                        }
                        else {
                            m_Tracking.sendMessage(4012,
                                                   _params);
                        }
                    }
                }
                else {
                    Log.println(
                            "Tracking::CATTest: in vector answers contain wrong type object in message MSG_TEST_ANSWER_OF_CURRENT_QUESTION.");
                }
            }
            else {
                Log.println(
                        "Tracking::CATTest: not exist or wrong param PRM_ANSWERS in message MSG_TEST_ANSWER_OF_CURRENT_QUESTION.");
            }
        }
        else if (_msgID ==
                 4036) {
            m_Tracking.sendMessage(3029, _params);
            m_Tracking.sendMessage(9000,
                                   _params);
        }
        return null;
    }

    /**
     * Per-level tallies of right answers and of all answers since the last clear, indexed
     * 0..m_levels-1.
     */
    private class LevelsInfo {
        protected int m_levels = 0;
        protected int[] m_right = null;
        protected int[] m_all = null;

        public LevelsInfo(int _levels) {
            m_levels = _levels;
            m_right = new int[m_levels];
            m_all = new int[m_levels];
        }

        public void clear() {
            for (int i = 0; i < m_levels; i++) {
                m_right[i] = 0;
                m_all[i] = 0;
            }
        }

        public int getAll(int _oaLevel) {
            return m_all[_oaLevel];
        }

        public void addResult(int _curLevel, boolean _answer) {
            m_all[_curLevel]++;
            if (_answer) {
                m_right[_curLevel]++;
            }
        }

        // Share of right answers for a level, counting wrong answers below it and
        // right answers above it; the deltas add assumed right and total answers.
        public float getK(int _theLevel, int _leftDel, int _rightDel) {
            // With totals [2,3,0,0] and right answers [1,2,0,0], getK(1,0,0) adds the one wrong
            // answer at level 0 to the denominator: 2 / (1 + 3) = 0.5. _leftDel raises only the
            // numerator and _rightDel only the denominator.
            int ln = _leftDel;
            int rn = _rightDel;
            for (int i = 0; i < _theLevel; i++) {
                rn += m_all[i] - m_right[i];
            }
            int lc = ln + m_right[_theLevel];
            int ac = rn + m_all[_theLevel];
            for (int i = _theLevel + 1; i < m_levels; i++) {
                lc += m_right[i];
                ac += m_right[i];
            }
            // With nothing to count the share is 0, which reads as below the threshold.
            if (ac > 0) {
                return (float) lc / (float) ac;
            }
            return (float) 0.0;
        }
    }

}
