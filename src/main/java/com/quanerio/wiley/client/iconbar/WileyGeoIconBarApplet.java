/*
 * Icon bar applet with three back/forward pairs: 6008/6009, 13003/13004 and the two show buttons.
 * On init, the id "iconbar" updates the first two pairs and any other id updates the show pair. A
 * click updates the enabled state of its own pair, then onPrevNextClick may refresh friend tree
 * controls after a one-second pause. When an instance with id "showiconbar" is destroyed, it asks
 * the applet with id "iconbar" to load the shows command through openShows.
 */
package com.quanerio.wiley.client.iconbar;

import com.quanerio.edugen.client.EdugenApplet;
import com.quanerio.edugen.client.iFriendApplet;
import com.quanerio.edugen.client.iconbar.EdugenIconBarApplet;
import com.quanerio.edugen.client.treectrl.iTreeCtrlApplet;

public class WileyGeoIconBarApplet extends EdugenIconBarApplet {

  iFriendApplet m_updateTreeView = new UpdateTreeCtrl();

  public void init(){
    super.init();
    // enableBackForward also updates 13003/13004, so this branch covers both non-show pairs.
    if ("iconbar".equals(getAppletId())){
      enableBackForward();
    }
    else {
      enableBackForwardShow();
    }
    checkControl(6000, Boolean.valueOf(getParameter("ShowContent")));
  }

  protected void btnClick(int btnId) {
    switch(btnId){
      case 6008:
      case 6009:
        // Unlike the Bio applet, onPrevNextClick here does not update buttons, so each case does
        // it first.
        enableBackForward();
        onPrevNextClick(btnId);
        break;
      case 13003:
      case 13004:
        enableHistoryBackForward();
        onPrevNextClick(btnId);
        break;
      case ID_FORWARDSHOW:
      case ID_BACKSHOW:
        enableBackForwardShow();
        onPrevNextClick(btnId);
        break;
    }
  }

  public void enableBackForward() {
    isButtonEnable(6008, 2053);
    isButtonEnable(6009, 2054);
    // A click on 6008 or 6009 therefore also updates the 13003/13004 pair, but not the reverse.
    enableHistoryBackForward();
  }

  public void enableHistoryBackForward() {
    isButtonEnable(13003, 13005);
    isButtonEnable(13004, 13006);
  }

  public void enableBackForwardShow() {
    // The back-show button reads its state from ID_BACKENABLESHOW and forward-show from
    // ID_FORWARDENABLESHOW.
    isButtonEnable(ID_BACKSHOW, ID_BACKENABLESHOW);
    isButtonEnable(ID_FORWARDSHOW, ID_FORWARDENABLESHOW);
  }

  protected void onPrevNextClick(int code) {
    try {
      // A missing ExternalUpdate parameter counts as not "yes", so the tree controls are updated.
      if(!"yes".equals(getParameter("ExternalUpdate"))) {
        //update treeview
        Thread.currentThread().sleep(1000);
        EdugenApplet.getFriendApplets(m_updateTreeView);
      }
    }
    catch(Exception e){
      System.out.println("WileyGeoIconBarApplet:onPrevNextClick()"+e);
    }
  }

  public void destroy(){
    if ("showiconbar".equals(getAppletId())){
      // Runs before super.destroy so the other applet is asked while this one is still set up.
      EdugenApplet.getFriendApplet("iconbar", new OpenShows());
    }
    super.destroy();
  }

  class UpdateTreeCtrl implements iFriendApplet {
    public void friendApplet(EdugenApplet applet){
      if (applet instanceof iTreeCtrlApplet){
        ((iTreeCtrlApplet)applet).updateSelectedItem();
      }
    }
  }

  class OpenShows implements iFriendApplet {
    public void friendApplet(EdugenApplet applet){
      // Only another instance of this class can open the shows; other friend applets are skipped.
      if (applet instanceof WileyGeoIconBarApplet){
        ((WileyGeoIconBarApplet)applet).openShows();
      }
    }
  }

  public void openShows(){
    // The query fragment is passed unchanged to loadDocumentInBridgeFrame.
    String initParam = "&msg=4&xml=/cmd/command.xml&xsl=/cmd/command.xsl&name=selector&select=commands/command[@id='shows']";
    loadDocumentInBridgeFrame(initParam);
  }

  /**
   * Show-button ids used in the switch and the enable calls above.
   */
  private final static int ID_FORWARDSHOW = 20109;
  private final static int ID_BACKSHOW = 20110;
  private final static int ID_BACKENABLESHOW = 20114;
  private final static int ID_FORWARDENABLESHOW = 20115;
}
