/*
 * Base for handlers of test messages. initialize must run before processMessage so that m_Tracking
 * and m_TestKind are set. defaultUpdate feeds the answers in PRM_ANSWERS to the quiz coupler and
 * returns their totals as an ItemStatus.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.ItemStatus;
import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.QuizAnswer;
import com.quanerio.edugen.common.TestKind;
import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.util.Log;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class TestHandler {
  protected iTracking m_Tracking;
  protected TestKind m_TestKind;

    { //member  initialization
    m_Tracking = null;
    m_TestKind = null;
  }

  public TestHandler() {

  }

  public void initialize(iTracking tr, TestKind tk){
    m_Tracking = tr;
    m_TestKind = tk;
  }

  public String tuningTestType(int msg,Hashtable param,String testType){
    return testType;
  }

  public abstract Object processMessage(int msg, Hashtable param);

  /**
   * Returns null when PRM_ANSWERS is missing or not a Vector. Otherwise m_TOTAL counts every
   * QuizAnswer and m_ANSWER counts the non-zero ones, e.g. answers 2, 0, 1 give 3 and 2;
   * non-QuizAnswer elements are logged and skipped.
   */
  protected final ItemStatus defaultUpdate(Hashtable param){
    Object obj = param.get(MessagesID.PRM_ANSWERS);
    if (obj == null || !(obj instanceof Vector)) {
      Log.println(
          "Tracking::TestHandler(): not exist or invalid type param PRM_ANSWERS in message MSG_FINISH_TEST.");
      return null;
    }
    Vector answers = (Vector) obj;
    ItemStatus status = new ItemStatus();
    m_Tracking.getContentCoupler().prepareMovingItems();
    KnQuizCoupler qc = m_Tracking.getQuizCoupler();
    QuizAnswer a = null;
    status.m_TOTAL = 0;
    status.m_ANSWER = 0;
    for (Enumeration e = answers.elements(); e.hasMoreElements(); ) {
      try {
        a = (QuizAnswer) e.nextElement();
          status.m_TOTAL++;
          // 0 means the question was skipped
          if (a.getAnswer() != 0) {
            status.m_ANSWER++;
          }
          qc.update(a.getQuizID(), a.getAnswer());
      }
      catch (ClassCastException ex) {
        Log.println("Tracking::TestHandler(): Vector PRM_ANSWERS contains invalid type data");
      }
    }
    a = null;
    // The caller's param table no longer holds PRM_ANSWERS afterward.
    param.remove(MessagesID.PRM_ANSWERS);
    return status;
  }

}
