/*
 * Customises the applet icon bar: clicks on the listed ids load documents, mostly into the content
 * frame, and any other id goes to the base class. init disables a fixed set of controls when the
 * isBlocked parameter is 1. The EnableTestBtn parameter either disables control 6006 or starts a
 * timer whose callbacks alternate 6006 between selected and normal. start recreates the timer
 * after stop has discarded it.
 */
package com.quanerio.sybex.client.iconbar;

import com.quanerio.edugen.client.iconbar.EdugenIconBarApplet;
import com.quanerio.edugen.client.iconbar.MButton;
import com.quanerio.util.zITimerListener;
import com.quanerio.util.zTimer;

public class SybexIconBar
    extends com.quanerio.edugen.client.iconbar.EdugenIconBarApplet
    implements com.quanerio.util.zITimerListener, Runnable {

  zTimer m_timer;
  /**
   * Holds which state timerAction sets next; it is flipped on every call.
   */
  boolean m_animSwitcher = true;

  volatile Thread m_askingThread;


  /** @param in_btnId int
   */
  protected void btnClick(int in_btnId) {
    switch (in_btnId) {
      case 6001:
      case 6002:
      case 6003:
      case 6006:
      case 6007:
      case 6010:
        loadDocumentInContentFrame(in_btnId);
        break;

      case 6004:
        loadDocument("&msg=" + 6004, "Help");
        break;

      // These two ids are the ones enableBackForward re-evaluates, so their enabled state is
      // refreshed after each load.
      case 6008:
      case 6009:
        loadDocumentInContentFrame(in_btnId);
        enableBackForward();
        break;

      default:
        super.btnClick(in_btnId);
        break;
    }
  }

  public void enableBackForward()
  {
      isButtonEnable(6008, 2053);
      isButtonEnable(6009, 2054);


  }


  /** onBtnCheck
   *  @param in_btnID int
   *  @param in_checkFlag boolean
   */
  public void onBtnCheck(int in_btnID, boolean in_checkFlag) {
  }

  public void init() {
    super.init();
    String isBlocked = this.getParameter("isBlocked");
    if (isBlocked != null){
      // A non-numeric value makes parseInt throw NumberFormatException out of init.
      int isBlockedFlag = Integer.parseInt(isBlocked);
      if (isBlockedFlag == 1) {
        this.enableControl(6002, false);
        this.enableControl(6003, false);
        this.enableControl(6006, false);
        this.enableControl(6001, false);
        this.enableControl(6007, false);
        this.enableControl(6004, false);
        this.enableControl(6010, false);
      }
    }

    String param = getParameter("EnableTestBtn");
    if (param != null)
    {
      // Any value other than "false" starts the timer, while an absent parameter neither disables
      // nor animates control 6006.
      if (param.equals("false")) {
        enableControl(6006, false);
      } else {

        // start timer
        m_timer = new zTimer(this, 1000L);
        m_timer.start();

      }
    }
    enableBackForward();


  }

  public void start() {
    super.start();
    // A null timer means init did not start one or stop discarded it, so this check avoids running
    // two timers.
    if (m_timer == null) {
      String param = getParameter("EnableTestBtn");
      if (param != null && !param.equals("false")) {
        m_timer = new zTimer(this, 1000L);
        m_timer.start();
      }
    }

  }

  public void stop() {
    if (m_timer != null) {
      m_timer.stop();
      // Cleared so that a later start builds a fresh timer.
      m_timer = null;
    }
    /** stop asking thread */
    if (m_askingThread != null) {
      m_askingThread.stop();
      m_askingThread = null;
    }

  }

  public void timerAction(zTimer in_timer) {
    if (m_animSwitcher)
      m_iconBar.setCtrlState(6006, MButton.STATE_SELECTED);
    else
      m_iconBar.setCtrlState(6006, MButton.STATE_NORMAL);
    m_animSwitcher = !m_animSwitcher;
  }
}
