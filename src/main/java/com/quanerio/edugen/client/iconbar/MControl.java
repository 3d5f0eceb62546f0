package com.quanerio.edugen.client.iconbar;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Base for icon bar controls; every method is a no-op or returns false so containers can call any
 * control uniformly.
 */
public class MControl {
    protected int   m_id, m_left, m_top, m_width, m_height;

    /**
     * Names of control kinds as they appear in control descriptions.
     */
    static final String TYPE_PUSH = "Push" ;
    static final String TYPE_RADIO = "Radio";
    static final String TYPE_CHECK = "Check";

    public MControl() {
      m_id = 0;
      m_left = 0;
      m_top = 0;
      m_width = 0;
      m_height = 0;
    }

    /** @param inGraph Graphics */
    public void Draw(Graphics inGraph) {}

    /** @param in_flag boolean */
    public void Enable(boolean in_flag) {}

    public boolean GetCheck()
    {
        // Default for controls that cannot be checked.
        return false;
    }

    /** @return int */
    public int GetID()
    {
          return m_id;
    }

    /** @param inX int
     *  @param inY int
     *  @return boolean
     */
    public boolean Inside(int inX, int inY) {
        // The base control has no hit area, so it never receives mouse events.
        return false;
    }

    /** @return boolean */
    public boolean MouseDown() {
        return false;
    }

    /** @return boolean */
    public boolean MouseEnter() {
        return false;
    }

    /** @return boolean */
    public boolean MouseExit() {
        return false;
    }

    /** @return boolean */
    public boolean MouseUp() {
        return false;
    }

    /** SetAppearance */
    /** @param inAppearance int
     *  @return boolean
     */
    public boolean SetAppearance(int inAppearance)
    {
        return false;
    }

    /** @param in_check boolean */
    public void SetCheck(boolean in_check) {}

    /** SetID - sets id */
    /** @param inID int
     */
    public void SetID(int inID)
    {
        m_id = inID;
    };

    /** @param inImage Image */
    public void SetImage(Image inImage) {}

    /** @param inLeft int
     *  @param inTop int
     *  @param inWith int
     *  @param inHeight int
     */
    public void SetImgInfo(int inLeft, int inTop, int inWith, int inHeight) {}

    /** @param inText String
     */
    public void SetText(String inText)
    {
    }

    /**
     * Returns false, so a plain control always counts as disabled.
     */
    public boolean getEnable()
    {
        return false;
    }

    /**
     * Changes only the hit area; the face keeps its own image rectangle.
     */
    public void setRect(int in_left, int in_top, int in_width, int in_height)
    {
        m_left = in_left;
        m_top = in_top;
        m_width = in_width;
        m_height = in_height;
    }
}
