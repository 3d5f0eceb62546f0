/*
 * Holds a rectangular icon-bar button's id, bounds, visual state and face, and draws it by passing
 * the state and position to its BtnFace. Construction reads the bounds either from arguments or
 * from a StringTokenizer, then SetAppearance builds the face; only the "Img" appearance is
 * recognised, and any other makes the constructor throw. Mouse handling and listener calls are
 * left to subclasses, which move m_state among the four STATE_ constants that Draw hands to the
 * face.
 */
package com.quanerio.edugen.client.iconbar;

import java.awt.Graphics;
import java.awt.Image;
import java.util.StringTokenizer;

public class MButton extends MControl {
    /**
     * Set by the subclasses' constructors and SetListener; MButton itself never calls it.
     */
    protected iButtonListener   m_listener;
    protected BtnFace          m_Face;
    /**
     * One of STATE_DISABLED to STATE_PRESSED; setState ignores values outside 0 to 3, and Enable
     * only switches between disabled and normal.
     */
    protected int              m_state;
    /** frame the button's document goes to, and that document; handed on with a click */
    protected String           m_target;
    protected String           m_response;

    public static final int    STATE_DISABLED = 0,
                               STATE_NORMAL   = 1,
                               STATE_SELECTED = 2,
                               STATE_PRESSED  = 3;

    /**
     * Leaves m_Face null, so setButtonFace must run before Draw, SetImage or SetImgInfo, which all
     * dereference it.
     */
    public MButton()
    {
        m_state = STATE_NORMAL;
        m_Face = null;
    }

    public MButton(int in_id, int in_l, int in_t, int in_w, int in_h, String in_face, int in_il, int in_it, int in_iw, int in_ih) throws Exception
    {
        m_id = in_id;
        m_left = in_l;
        m_top = in_t;
        m_width = in_w;
        m_height = in_h;
        m_state = STATE_NORMAL;
        if (!SetAppearance(in_face, in_il, in_it, in_iw, in_ih))
        {
            throw new Exception("MButton constructor: unknown appearance " + in_face);
        }
    }

    /**
     * Expects the tokens id, left, top, width and height, then an appearance name followed by that
     * face's own tokens. A non-numeric bound becomes a generic Exception, but running out of
     * tokens throws NoSuchElementException from nextToken, which is not caught here.
     */
    public MButton(StringTokenizer inTokenizer) throws Exception
    {
        m_state = STATE_NORMAL;
        m_Face = null;
        try {
            String param = inTokenizer.nextToken();
            m_id = Integer.parseInt(param);
            param = inTokenizer.nextToken();
            m_left = Integer.parseInt(param);
            param = inTokenizer.nextToken();
            m_top = Integer.parseInt(param);
            param = inTokenizer.nextToken();
            m_width = Integer.parseInt(param);
            param = inTokenizer.nextToken();
            m_height = Integer.parseInt(param);
        }
        catch (NumberFormatException e) {
            throw new Exception("Bad data for token in MButton creating !");
        }
        if (!SetAppearance(inTokenizer))
        {
            throw new Exception("Error in SetAppearance ! ");
        }
    }

    /** @param inFlag boolean */
    public void Check(boolean inFlag)
    {
    }

    /** @param inGraph Graphics */
    public void Draw(Graphics inGraph)
    {
        m_Face.Draw(m_state, m_left, m_top, inGraph);
    }

    /** @param inFlag boolean */
    public void Enable(boolean inFlag)
    {
        // Enabling always resets to normal, so a selected or pressed look is lost.
        if (!inFlag)
        {
            m_state = STATE_DISABLED;
        }
        else
            m_state = STATE_NORMAL;
    }

    public boolean getEnable()
    {
        return (m_state != STATE_DISABLED);
    }

    /** @param inX int
     *  @param inY int
     *  @return boolean
     */
    public boolean Inside(int inX, int inY)
    {
        // Bounds are half-open: with left 10 and width 20, x 29 is inside and x 30 is not, and the
        // same holds vertically.
        return ((inX >= m_left) && (inX - m_left < m_width) && (inY >= m_top) && (inY - m_top < m_height));
    }

    /** @param in_appearance String
     *  @param in_il int
     *  @param in_it int
     *  @param in_iw int
     *  @param in_ih int
     *  @return boolean
     */
    protected boolean SetAppearance(String in_appearance, int in_il, int in_it, int in_iw, int in_ih)
    {
        // Only "Img" is recognised; any other name leaves m_Face unchanged and returns false so
        // the caller can throw.
        if (in_appearance.compareTo("Img") == 0)
        {
            m_Face = new BtnFaceImg(in_il, in_it, in_iw, in_ih);
        }
        else
            return false;
        return true;
    }

    /** @param inTokenizer StringTokenizer
     *  @return boolean
     */
    protected boolean SetAppearance(StringTokenizer inTokenizer) throws Exception
    {
        String appearance = inTokenizer.nextToken();
        if (appearance.compareTo("Img") == 0)
        {
            m_Face = new BtnFaceImg(inTokenizer);
        }
        else
            return false;
        return true;
    }

    /** @param inImage Image */
    public void SetImage(Image inImage)
    {
        m_Face.SetImage(inImage);
    }

    /** @param inLeft int
     *  @param inTop int
     *  @param inWidth int
     *  @param inHeight int
     */
    public void SetImgInfo(int inLeft, int inTop, int inWidth, int inHeight)
    {
        m_Face.SetImgInfo(inLeft, inTop, inWidth, inHeight);
    }

    public void setButtonFace(BtnFace in_face)
    {
        m_Face = in_face;
    }

    public void setTarget(String in_target)
    {
        m_target = in_target;
    }

    public void setResponse(String in_response)
    {
        m_response = in_response;
    }

    public void setState(int in_state)
    {
        // Out-of-range values are dropped silently, which keeps m_state among the four constants.
        if ((in_state >= 0) && (in_state <= 3))
        {
            m_state = in_state;
        }
    }
}
