/*
 * Icon bar applet that updates the enabled state of buttons 6008 and 6009 on init and after either
 * is clicked. Unless the ExternalUpdate parameter is "yes", it then waits one second and calls
 * updateSelectedItem on friend applets that implement iTreeCtrlApplet.
 */
package com.quanerio.wiley.client.iconbar;

import com.quanerio.edugen.client.EdugenApplet;
import com.quanerio.edugen.client.iFriendApplet;
import com.quanerio.edugen.client.iconbar.EdugenIconBarApplet;
import com.quanerio.edugen.client.treectrl.iTreeCtrlApplet;

public class WileyBioIconBarApplet extends EdugenIconBarApplet {

  iFriendApplet m_updateTreeView = new UpdateTreeCtrl();

  public void init(){
     super.init();
     enableBackForward();
     // Boolean.valueOf gives true only for "true" in any case, so a missing ShowContent parameter
     // gives false.
     checkControl(6000, Boolean.valueOf(getParameter("ShowContent")));
  }

  public String getAppletId() {
     return "iconbar";
  }

  protected void btnClick(int btnId) {
    // Any other button id is ignored here.
    switch(btnId){
      case 6008:
      case 6009:
        onPrevNextClick(btnId);
        break;
    }
  }

  public void enableBackForward() {
     isButtonEnable(6008, 2053);
     isButtonEnable(6009, 2054);
  }

  protected void onPrevNextClick(int code) {
    try {
      //update enable/disable back and forward button
      enableBackForward();
      // Calling equals on the literal handles a missing parameter: null counts as not "yes", so
      // the tree is updated.
      if(!"yes".equals(getParameter("ExternalUpdate"))) {
        //update treeview
        Thread.currentThread().sleep(1000);
        EdugenApplet.getFriendApplets(m_updateTreeView);
      }
    }
    catch(Exception e){
      System.out.println("WileyBioIconBarApplet:onPrevNextClick()"+e);
    }
  }

  /**
   * Callback passed to getFriendApplets; applets that are not tree controls are skipped.
   */
  class UpdateTreeCtrl implements iFriendApplet {
  	public void friendApplet(EdugenApplet applet){
  	  if (applet instanceof iTreeCtrlApplet){
  	  	((iTreeCtrlApplet)applet).updateSelectedItem();
  	  }
   }
  }

}
