/*
 * Provides the icon bar applet's behaviour: init reads applet parameters to set which controls
 * start checked, enabled or disabled, then shows the bar. Button clicks and checks are turned into
 * document loads carrying an "&msg=<code>" query fragment, sent to the content frame or a named
 * frame. After each load, updatePrevNext re-evaluates the prev/next controls. m_historyMode is
 * shared state: updateControlsForHistoryMode writes it and updatePrevNext reads it. When the
 * EnableTestBtn parameter allows it, a one-second Timer calls timerAction to blink control 6006.
 */
package com.quanerio.edugen.client.iconbar;

import com.quanerio.edugen.client.EdugenApplet;
import com.quanerio.util.Timer;
import com.quanerio.util.iTimerListener;

import java.applet.Applet;

public class NetGetIconBar extends EdugenIconBarApplet implements iIconBarApplet, iTimerListener
{
    /**
     * Set once in init from the "isBlocked" parameter; when true, init disables a fixed list of
     * controls.
     */
    protected boolean   m_isBlocked     =   false;
    protected Timer     m_timer         =   null;

    boolean         m_animSwitcher      =   true;
    /**
     * Written only by updateControlsForHistoryMode; updatePrevNext reads it to decide whether
     * controls 6008 and 6009 are refreshed.
     */
    boolean         m_historyMode       =   false;

    String m_prevParam = "&where=prev";
    String m_nextParam = "&where=next";

    /**
     * Stops and drops the timer so that a later start can create a fresh one.
     */
    public void stop()
    {
        if ( m_timer != null )
        {
            m_timer.stop();
            m_timer = null;
            }

        super.stop();
        }

    public void start()
    {
        super.start();
        String enableTestBtn = getParameter("EnableTestBtn");
        // Creating a timer only when none exists keeps two timers from blinking control 6006 at
        // once when init has already made one. The parameter test matches init's: the value must
        // be present and not exactly "false".
        if ( m_timer == null && enableTestBtn != null && enableTestBtn.compareTo("false") != 0 )
        {
            m_timer = new Timer( this, 1000L );
            m_timer.start();
            }
        }

    public void init()
    {
        super.init();

        // The "isBlocked" parameter must be present and parse as an integer; otherwise parseInt
        // throws NumberFormatException and init stops here.
        m_isBlocked = Integer.parseInt( getParameter("isBlocked") ) == 1;

        // Boolean.valueOf yields true only for "true" in any letter case, so a missing ShowContent
        // parameter leaves control 6000 unchecked.
        checkControl(6000, Boolean.valueOf( getParameter("ShowContent") ).booleanValue());

        boolean bShowHistory = Boolean.valueOf( getParameter("ShowHistory") ).booleanValue();
        checkControl( 6005, bShowHistory );
        // History mode is applied before updatePrevNext, so the m_historyMode value read there is
        // already current.
        updateControlsForHistoryMode( bShowHistory );
        updatePrevNext();

        boolean bShowTestCntrl = false;

        String enableTestBtn = getParameter("EnableTestBtn");

        // A missing parameter changes nothing. Exactly "false" disables control 6006. Any other
        // value turns on the test control and its blinking timer.
        if ( enableTestBtn != null )
        {
            if ( enableTestBtn.compareTo("false") == 0 )
                enableControl(6006, false);
            else
                bShowTestCntrl = true;
            }

        // Runs after updateControlsForHistoryMode, so it overrides any enables made there. For
        // example, 6002 is enabled when history is off, but still ends up disabled here.
        if ( m_isBlocked )
        {
            enableControl( 6002, false );
            enableControl( 6003, false );
            enableControl( 6006, false );
            enableControl(6001, false);
            enableControl(6007, false);
            enableControl(6010, false);
            enableControl(5, false);
            enableControl(6005, false);
            enableControl(6000, false);
            enableControl(6004, false );
            enableControl(15000, false );
            enableControl(44, false );
            enableControl(4, false);
            }

        super.m_iconBar.show( true );

        if ( bShowTestCntrl )
        {
            // The test path disables 6005 even if ShowHistory checked it above.
            enableControl( 6005, false );

            // Ticks every 1000 ms; stop() cancels it and start() makes it again.
            m_timer = new Timer( this, 1000L );
            m_timer.start();
            }
        }

    public void updatePrevNext()
    {
        if ( super.m_iconBar != null )
        {
            if ( super.m_iconBar.hasControl( 13003 ) )
            {
                isButtonEnable(13003, 13005);
                }

            if ( super.m_iconBar.hasControl( 13004 ) )
            {
                isButtonEnable(13004, 13006);
                }
            }

        // In history mode with both controls 13003 and 13004 present, leave 6008 and 6009 untouched.
        if ( super.m_iconBar.hasControl( 13003 ) && super.m_iconBar.hasControl( 13004 ) && m_historyMode )
        {
            // do nothing
            }
        else
        {
            isButtonEnable( 6008, 2053 );
            isButtonEnable( 6009, 2054 );
            }
        }

    /**
     * With a target, the superclass handles the click, and only 6008/6009 also refresh prev/next.
     * Without one, the code picks the frame; for example, 6004 gives loadDocument("&msg=6004",
     * "Help"), and 5 loads into "_top".
     */
    public void onBtnClick( int btnCode, String target, String url )
    {
        if ( (target != null) )
        {
            super.onBtnClick( btnCode, target, url );

            switch( btnCode )
            {
                case 6008:
                case 6009:
                    updatePrevNext();
                    break;
                }
            }
        else
        {
            String param = "&msg=" + btnCode;

            switch( btnCode )
            {
                case 6003:
                    loadDocumentInContentFrame( param );
                    break;

                case 6008:
                case 6009:
                    loadDocumentInContentFrame( param );
                    this.updatePrevNext();
                    break;

                case 6004:
                    loadDocument( param, "Help" );
                    break;

                case 5:
                    loadDocument( param, "_top" );
                    break;

                default:
                    loadDocumentInContentFrame( param );
                    this.updatePrevNext();
                    break;
                }
            }
        }

    public void onBtnCheck( int btnCode, boolean isChecked, String target, String url )
    {
        // With no url, the query is built from the code and flag; for example, checking 6000 gives
        // "&msg=6000&flag=true". Otherwise the url is passed through unchanged.
        String param =   (url == null) ? ("&msg=" + btnCode + "&flag=" + isChecked) : url;

        // Keeps 6000 and 6005 from both being checked. Checking 6000 unchecks 6005 and leaves
        // history mode. Checking 6005 unchecks 6000, and any change to 6005 switches history mode
        // to match.
        if ( btnCode == 6000 )
        {
            if ( isChecked && isControlCheck(6005) )
            {
                updateControlsForHistoryMode( false );
                checkControl( 6005, false );
                }
            }
        else if (btnCode == 6005)
        {
            if ( isChecked )
            {
                checkControl( 6000, false );
                }

            updateControlsForHistoryMode( isChecked );

            }

        if ( target != null )
        {
            loadDocument( param, target );
            }
        else
        {
            // With no target, the document goes to the "frameset" frame.
            loadDocument( param, "frameset" );
            }

        updatePrevNext();
        }

    public void timerAction( Timer timer )
    {
        // blink control 6006 by alternating its state between 2 and 1
        if ( m_animSwitcher )
            {
                super.m_iconBar.setCtrlState(6006, 2);
            }
        else
            {
                 super.m_iconBar.setCtrlState(6006, 1);

            }
        // Flipping on every 1000 ms tick alternates the state 2, 1, 2, so one full blink cycle
        // takes two seconds.
        m_animSwitcher = !m_animSwitcher;
    }

    /**
     * Disables the eight listed controls when history mode is on and enables them when it is off,
     * including the 6008/6009 pair that updatePrevNext otherwise manages.
     */
    void updateControlsForHistoryMode( boolean isOn )
    {
        m_historyMode = isOn;

        enableControl( 6002, !isOn );
        enableControl( 6003, !isOn );
        enableControl( 6001, !isOn );
        enableControl( 9500, !isOn );
        enableControl( 6007, !isOn );
        enableControl( 6004, !isOn );
        enableControl( 6008, !isOn);
        enableControl( 6009, !isOn);
        }

    }
