/*
 * Makes a momentary button: a press shows it pressed, hovering shows it selected, leaving shows it
 * normal, and a release reports the click with the button's id, target and response through
 * onBtnClick. A disabled button refuses every mouse event and returns false, so nothing changes or
 * is reported.
 */
package com.quanerio.edugen.client.iconbar;

import java.util.StringTokenizer;

public class MPushButton extends MButton {
    /**
     * Like the other constructors that take no face, these leave m_Face null, so setButtonFace
     * must follow before drawing.
     */
    public MPushButton()
    {
        m_listener = null;
    }

    public MPushButton(iButtonListener in_listener)
    {
        m_listener = in_listener;
    }

    public MPushButton(iButtonListener in_listener, int in_id, int in_l, int in_t, int in_w, int in_h, String in_face, int in_il, int in_it, int in_iw, int in_ih) throws Exception
    {
        super(in_id, in_l, in_t, in_w, in_h, in_face, in_il, in_it, in_iw, in_ih);
        m_listener = in_listener;
    }

    public MPushButton(StringTokenizer inTokenizer, iButtonListener inListener) throws Exception
    {
        super(inTokenizer);
        m_listener = inListener;
    }

    /** @return boolean */
    public boolean MouseDown()
    {
        if (m_state == STATE_DISABLED)
        {
            return false;
        }
        m_state = STATE_PRESSED;
        return true;
    }

    /** @return boolean */
    public boolean MouseEnter()
    {
        if (m_state == STATE_DISABLED)
        {
            return false;
        }
        m_state = STATE_SELECTED;
        return true;
    }

    /** @return boolean */
    public boolean MouseExit()
    {
        if (m_state == STATE_DISABLED)
        {
            return false;
        }
        m_state = STATE_NORMAL;
        return true;
    }

    /** @return boolean */
    public boolean MouseUp()
    {
        if (m_state == STATE_DISABLED)
        {
            return false;
        }
        // Selected rather than normal because the pointer is still over the button after the
        // release.
        m_state = STATE_SELECTED;
        if (m_listener != null)
        {
              m_listener.onBtnClick(m_id, m_target, m_response);
        }
        return true;
    }

    /** @param inListener iButtonListener */
    public void SetListener(iButtonListener inListener)
    {
        m_listener = inListener;
    }
}
