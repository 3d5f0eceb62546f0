/*
 * Calls named no-argument methods on other applets by reflection: on start it runs the
 * TargetIDs/Methods parameter lists, on stop the UTargetIDs/UMethods lists, each before the
 * superclass call.
 */
package com.quanerio.edugen.client;

import java.util.StringTokenizer;

public class CommandApplet extends EdugenApplet 
        implements iFriendApplet {
    private String m_currMethod = null;
    
    public void start()
    {
        doCommand(
                getParameter("TargetIDs"), getParameter("Methods"));
        super.start();
    }
    
    
    public void stop()
    {
        doCommand(
                getParameter("UTargetIDs"), getParameter("UMethods"));
        super.stop();
    }
    
    public void doCommand(String in_targetList, 
            String in_methodList)
    {
        if (in_targetList == null || in_methodList == null) 
            return;
            
        StringTokenizer st = 
            new StringTokenizer(in_targetList, ",");
        StringTokenizer stM = 
            new StringTokenizer(in_methodList, ",");
            
        // Targets and methods pair up by position; extra entries in the longer list are ignored,
        // e.g. "a,b" with "show" calls only show on a.
        while(st.hasMoreTokens() && stM.hasMoreTokens()) {
            m_currMethod = stM.nextToken();
            
            EdugenApplet.getFriendApplet(
                st.nextToken(), this);
                
            m_currMethod = null;
        }            
    }

    public void friendApplet(EdugenApplet in_applet)
    {
        // m_currMethod is set only while getFriendApplet runs, so a callback arriving outside that
        // call does nothing.
        if (in_applet != null && m_currMethod != null) {
            try 
            {
                in_applet.getClass().getMethod(
                    m_currMethod, null).invoke(in_applet, null);
            } catch (Exception ex)
            {
                System.out.println(
                    "CommandApplet:friendApplet()" + ex);
            }
        }
    }

}
