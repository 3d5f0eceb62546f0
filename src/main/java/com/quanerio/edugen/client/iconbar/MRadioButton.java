/*
 * Makes a button that belongs to a group in which the checked member is tracked. Each member
 * points through m_RadioGroup to one MRadioButton acting as the group holder, whose
 * m_LastCheckedBtn records the checked member, and registering a new member there unchecks the
 * previous one. Clicking an unchecked button checks it and reports both its own id and the id it
 * replaced.
 */
package com.quanerio.edugen.client.iconbar;

import java.util.StringTokenizer;

public class MRadioButton extends MButton {
    protected boolean m_Check;
    protected MRadioButton m_RadioGroup;
    /**
     * Used only on the group holder: it is the member currently checked, or null before any check.
     */
    protected MRadioButton m_LastCheckedBtn;


    public MRadioButton()
    {
        m_Check = false;
        m_listener = null;
        m_LastCheckedBtn = null;
    }

    public MRadioButton(StringTokenizer inTokenizer, iButtonListener inListener) throws Exception
    {
        super(inTokenizer);
        m_Check = false;
        m_listener = inListener;
        m_LastCheckedBtn = null;
    }

    public int GetLastBtnID()
    {
        if (m_LastCheckedBtn != null)
            return m_LastCheckedBtn.GetID();
        // -1 stands for no button checked yet, and onRadioCheck receives it as the unchecked id.
        return -1;
    }

    /** @return boolean */
    public boolean MouseDown()
    {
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
        // A checked radio button cannot be unchecked by clicking; only another member or
        // SetCheck(false) clears it.
        if ((m_state == STATE_DISABLED) || (m_Check == true))
        {
            return false;
        }
        else
        {
            int lastID = -1;
            if (m_RadioGroup != null)
            {
                // The previous id must be read before SetLastCheckedBtn replaces it. For example,
                // with 7 checked, clicking 9 gives lastID 7, unchecks 7 and calls onRadioCheck(9,
                // 7).
                lastID = m_RadioGroup.GetLastBtnID();
                m_RadioGroup.SetLastCheckedBtn(this);
            }
            m_Check = true;
            m_state = STATE_PRESSED;
            if (m_listener != null)
            {
                m_listener.onRadioCheck(m_id, lastID);
            }
            return true;
        }
    }

    /** @param in_check boolean */
    public void SetCheck(boolean in_check)
    {
        m_Check = in_check;
        m_state = (m_Check ? STATE_PRESSED : STATE_NORMAL);
        // Unchecking does not clear the holder's record, so GetLastBtnID can still return this id.
        if (in_check && m_RadioGroup != null)
        {
            m_RadioGroup.SetLastCheckedBtn(this);
        }
    }

    public void SetLastCheckedBtn(MRadioButton inBtn)
    {
        // SetCheck(false) on the old button does not reach back into the group, so this cannot
        // recurse, and re-registering the same button leaves it checked.
        if ((m_LastCheckedBtn != null) && (m_LastCheckedBtn != inBtn)) // uncheck a button
        {
            m_LastCheckedBtn.SetCheck(false);
        }
        m_LastCheckedBtn = inBtn;
    }

    /** @param inListener iButtonListener */
    public void SetListener(iButtonListener inListener)
    {
        m_listener = inListener;
    }

    /** @param inGroup MRadioButton */
    public void SetRadioGroup(MRadioButton inGroup)
    {
        m_RadioGroup = inGroup;
    }


}
