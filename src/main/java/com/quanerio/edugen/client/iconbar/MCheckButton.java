/*
 * Makes a toggle button: each click on an enabled button flips m_Check and reports the new value,
 * with the target and response, through onBtnCheck. While checked it stays drawn pressed, because
 * hover and press events are ignored until it is unchecked.
 */
package com.quanerio.edugen.client.iconbar;

import java.util.StringTokenizer;

public class MCheckButton extends MButton {
    protected boolean m_Check;

    public MCheckButton()
    {
        m_Check = false;
        m_listener = null;
    }

    public MCheckButton(StringTokenizer inTokenizer, iButtonListener inListener) throws Exception
    {
        super(inTokenizer);
        m_Check = false;
        m_listener = inListener;
    }

    /** @return boolean */
    public boolean GetCheck()
    {
        return m_Check;
    }

    /** @return boolean */
    public boolean MouseDown()
    {
        // A checked button keeps its pressed look, so no state change happens and false is
        // returned.
        if ((m_state != STATE_DISABLED) && (m_Check == false))
        {
            m_state = STATE_PRESSED;
            return true;
        }
        else
            return false;
    }

    /** @return boolean */
    public boolean MouseEnter()
    {
        if ((m_state != STATE_DISABLED) && (m_Check == false))
        {
            m_state = STATE_SELECTED;
            return true;
        }
        else
            return false;
    }

    /** @return boolean */
    public boolean MouseExit()
    {
        if ((m_state != STATE_DISABLED) && (m_Check == false))
        {
            m_state = STATE_NORMAL;
            return true;
        }
        else
            return false;
    }

    /** @return boolean */
    public boolean MouseUp()
    {
        // Toggles even without a preceding MouseDown: false to true shows pressed, true to false
        // shows normal, and the listener then gets the new flag.
        if (m_state == STATE_DISABLED)
        {
            return false;
        }
        else if (m_Check == false)
        {
            m_Check = true;
            m_state = STATE_PRESSED;
        }
        else
        {
            m_Check = false;
            m_state = STATE_NORMAL;
        }
        if (m_listener != null)
        {
            m_listener.onBtnCheck(m_id, m_Check, m_target, m_response);
        }
        return true;
    }

    /** @param in_check boolean */
    public void SetCheck(boolean in_check)
    {
        // Sets the look directly without notifying the listener, and replaces m_state whatever it
        // held, disabled included.
        m_Check = in_check;
        m_state = (m_Check ? STATE_PRESSED : STATE_NORMAL);
    }

    /** @param inListener iButtonListener */
    public void SetListener(iButtonListener inListener)
    {
        m_listener = inListener;
    }
}
