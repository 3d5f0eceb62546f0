/*
 * Abstract base for the answer area of a graphical quiz, drawn below the question inside the
 * shared quiz panel. init must run first: it binds the owning GfxQuizz, sizes the area, creates
 * any missing ENTER, RESET and "Show Me the Answer" buttons, and builds the back buffer. action
 * sends those buttons to the subclass hooks showAnswer, pressCheck and pressReset, then rebuilds
 * the quiz state string. Subclasses supply paint and the mouse and key handlers. clear releases
 * everything and stops the timer.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.awt.zTextButton;
import com.quanerio.edugen.client.testing.Quizz;
import com.quanerio.util.Timer;

import java.awt.Color;
import java.awt.Event;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.util.Vector;

public abstract class Answer {
    public GfxQuizz mGfxQuizz = null;
    public int mWidth;
    public int mHeight;
    public Image backBuffer = null;
    public Graphics backGC = null;
    public Image imgBRG = null;
    public FontMetrics fmBut;
    /**
     * Starts at -1; the subclasses are the ones that use it.
     */
    public int Active = -1;
    /**
     * Holds one value per answer, and CreateStrAnswer reads its first CountAns entries, so it must
     * have at least that many.
     */
    public int[] iStart;
    public int[] iStop;
    public int m_Size = 0;
    public int m_SizeStop = 0;
    public Vector m_vDrag = new Vector(1, 1);
    public Vector m_viStop = new Vector(1, 1); //where to place image
    public String strNull = "        ";
    public int m_single = 1;
    /**
     * Stopped and dropped by clear.
     */
    public Timer timer = null;
    public boolean mLoad = false;
    public boolean mCalCoord = false;
    String strParameter = null;
    public int yButton = 0;
    public int ButtonHeight = 0;
    public int ButtonWidth = 0;
    Image bimg = null;
    public Color m_ColorDragAct = new Color (242,182,242);


//**********************************************************************************
    public String CreateStrAnswer (String in_str) {
	// Adds each value followed by a semicolon. For example, with iStart {2,0,1}, a CountAns of 3
	// and the input "A:", the result is "A:2;0;1;". A CountAns of 0 returns the input unchanged.
	for (int i = 0; i < mGfxQuizz.CountAns; i++)
	    in_str = in_str + iStart[i] + ";";
	return in_str;
    } //CreateStrAnswer

//**********************************************************************************
    public boolean action (Event e, Object obj) {
	// Returns false before init has run or after clear, so the event is not treated as handled.
	if (mGfxQuizz == null) return false;

	if (e.target == mGfxQuizz.m_quizz.butShow) {
	    mGfxQuizz.m_quizz.m_ShowRightAns = true;
	    showAnswer ();
	    mGfxQuizz.m_quizz.setbutCheckState (false);
	    mGfxQuizz.CreateStrGfxQuizz ();
	}
	else if (e.target == mGfxQuizz.m_quizz.butCheck) {
	    mGfxQuizz.m_quizz.m_ShowRightAns = false;
	    pressCheck ();
	    // When mType is 0, the check stops the clock and moves to the next answer. It returns at
	    // once, so no link is built.
	    if (mGfxQuizz.m_quizz.mType == 0) {
		mGfxQuizz.m_quizz.m_parentApplet.m_Head.setClock (false);
		mGfxQuizz.m_quizz.m_parentApplet.setNewAnswer ();
		return true;//cause next quizz
	    }
	    else {
		mGfxQuizz.m_quizz.PlaySoundCheck ();
		mGfxQuizz.m_quizz.butShow.enable ();
		mGfxQuizz.CreateStrGfxQuizz ();//не убирать!!!
		mGfxQuizz.m_quizz.m_parentApplet.setNewAnswer ();
	    }
	}
	else if (e.target == mGfxQuizz.m_quizz.butReset) {
	    mGfxQuizz.m_quizz.setbutCheckState (false);
	    drawBackBuffer (backGC);
	    pressReset ();
	    // m_USER_OK is reset to -1 only when mType is 0.
	    if (mGfxQuizz.m_quizz.mType == 0)
		mGfxQuizz.m_quizz.m_USER_OK = - 1;
	    mGfxQuizz.CreateStrGfxQuizz ();
	}//butReset

	// Runs after every handled event. A link panel is rebuilt only when mType is not 0, and only
	// when a link index is set or the right answer is being shown.
	if ( (mGfxQuizz.m_quizz.m_ShowLink > - 1 || mGfxQuizz.m_quizz.m_ShowRightAns)
	     && mGfxQuizz.m_quizz.mType != 0)
	{
	    mGfxQuizz.m_quizz.m_Link = new Link ();
	    mGfxQuizz.m_quizz.m_Link.init (mGfxQuizz);
	}

	return true;
    }

//**********************************************************************************
    public void clear () {
	if (timer != null) {
	    timer.stop ();
	    timer = null;
	}

	mGfxQuizz = null;
	backBuffer = null;
	backGC = null;
	imgBRG = null;
	bimg = null;
	fmBut = null;
	iStart = null;
	iStop = null;
	m_vDrag = null;
	m_viStop = null;
	strParameter = null;

    } //clear ()
//**********************************************************************************
    public void drawBackBuffer (Graphics _g) {
	if (mGfxQuizz == null) return;
	// Without a background colour nothing is drawn, and the button strip is not drawn either.
	if (mGfxQuizz.m_ColorBGR_Answers == null) return;
	_g.setColor (mGfxQuizz.m_ColorBGR_Answers);
	_g.fillRect (0, 0, mWidth, mHeight);
	drawRamBuffer (_g);
    } //drawBackBuffer

//**********************************************************************************
    public void drawRamBuffer (Graphics _g) { //covers the button panel below the answers area
	if (mGfxQuizz == null) return;
	if (_g == null) return;
	// Paints the strip of height m_PanelHeight that starts right under the answer area, using the
	// applet's background colour.
	_g.setColor (mGfxQuizz.m_quizz.m_parentApplet.mColorBGR);
	_g.fillRect (0, mHeight, mWidth, mGfxQuizz.m_quizz.m_parentApplet.
		     m_PanelHeight);
    } //drawRamBuffer

	//**********************************************************************************
	public abstract void paint (Graphics g);

//**********************************************************************************
    public void init (GfxQuizz in_GfxQuizz, int in_w, int in_h) { //init()
	mGfxQuizz = in_GfxQuizz;
	// The answer area excludes the button panel. For example, an in_h of 400 with a panel height
	// of 35 gives an mHeight of 365.
	mHeight = in_h - mGfxQuizz.m_quizz.m_parentApplet.m_PanelHeight;
	mWidth = in_w;

	readParameters ();
	mGfxQuizz.m_quizz.setFont (mGfxQuizz.fontTitle);
	fmBut = mGfxQuizz.m_quizz.getFontMetrics (mGfxQuizz.fontTitle);

	// Buttons are created only once and shared through the quiz, so a later init reuses them.
	if (mGfxQuizz.m_quizz.butCheck == null) {
	    ButtonHeight = 25;
	    ButtonWidth = 100;
	    // Centres the button vertically in the panel. For example, a quiz height of 400 and a
	    // panel height of 35 give 365 + (35-25)/2, which is 370.
	    yButton = mGfxQuizz.m_quizz.mHeight - mGfxQuizz.m_quizz.m_parentApplet.m_PanelHeight
		+ (mGfxQuizz.m_quizz.m_parentApplet.m_PanelHeight - ButtonHeight) / 2;

	    mGfxQuizz.m_quizz.butCheck = new zTextButton ("ENTER");
	    mGfxQuizz.m_quizz.add (mGfxQuizz.m_quizz.butCheck);
	    mGfxQuizz.m_quizz.butCheck.reshape (5, yButton, ButtonWidth, ButtonHeight);
	    mGfxQuizz.m_quizz.butCheck.setBackground (mGfxQuizz.m_quizz.
												  m_parentApplet.mColorBGR);
	}
	// Runs on every init, so the check button always starts in the false state.
	mGfxQuizz.m_quizz.setbutCheckState (false);

	if (mGfxQuizz.m_quizz.butReset == null) {
	    ButtonHeight = 25;
	    ButtonWidth = 100;
	    // Uses a fixed panel height of 35 here instead of m_PanelHeight, so it lines up with ENTER
	    // only when the panel is 35 high.
	    yButton = mGfxQuizz.m_quizz.mHeight - 35
		+ (35 - ButtonHeight) / 2;
	    mGfxQuizz.m_quizz.butReset = new zTextButton ("RESET");
	    mGfxQuizz.m_quizz.add (mGfxQuizz.m_quizz.butReset);
	    mGfxQuizz.m_quizz.butReset.reshape (mWidth - ButtonWidth - 2, yButton,
										ButtonWidth, ButtonHeight);
	    mGfxQuizz.m_quizz.butReset.setBackground (mGfxQuizz.m_quizz.
												  m_parentApplet.mColorBGR);
	}

	if (mGfxQuizz.m_quizz.butShow == null) {
	    ButtonHeight = 25;
	    int ButtonWidthShow = 188;
	    yButton = mGfxQuizz.m_quizz.mHeight - 35
		+ (35 - ButtonHeight) / 2;
	    mGfxQuizz.m_quizz.butShow = new zTextButton ("Show Me the Answer");
	    mGfxQuizz.m_quizz.add (mGfxQuizz.m_quizz.butShow);
	    // Sits just left of RESET. For example, with an mWidth of 600, RESET is at x=498 and this
	    // button at 600-100-188-2, which is 310. ButtonWidth is whatever the previous blocks left
	    // in it.
	    mGfxQuizz.m_quizz.butShow.reshape (mWidth - ButtonWidth - ButtonWidthShow
											   - 2, yButton, ButtonWidthShow, ButtonHeight);
	    mGfxQuizz.m_quizz.butShow.setBackground (mGfxQuizz.m_quizz.
													 m_parentApplet.mColorBGR);
	}
	mGfxQuizz.setState ();

	newBackBuffer ();
    } //init()

//**********************************************************************************
    public void readParameters() {
    }


//**********************************************************************************
    public boolean keyDown (Event e, int key) {
	return true;
    } //keyDown ()

//*****************************************************************************
    public boolean mouseDown (Event e, int x, int y) {
	return true;
    } //mouseDown ()

//**********************************************************************************
    public boolean mouseDrag (Event e, int x, int y) {
	return true;
    } //mouseDrag ()
//**********************************************************************************
    public boolean mouseMove (Event e, int x, int y) {
	return true;
    } //mouseMove ()
//**********************************************************************************
    public boolean mouseUp (Event e, int x, int y) {
	return true;
    } //mouseUp ()

//**********************************************************************************
    public synchronized void newBackBuffer() {
		// The buffer is a sub-context of the static Quizz.backGC, moved down to yAnswer, so it
		// draws into the shared quiz image. It is synchronized so two rebuilds don't interleave.
		backGC = Quizz.backGC.create (0, mGfxQuizz.yAnswer,
	    			      mWidth, mGfxQuizz.m_quizz.mHeight);
		drawBackBuffer (backGC);
    }
//**********************************************************************************
    public void drawBuffer () {
    } //drawBuffer ()

//*****************************************************************************
    public void pressReset () {} //pressReset ()
    public abstract void showAnswer (); //showAnswer ()

    public abstract void pressCheck(); //pressCheck ()

    /**
     * Calls paint without clearing first. The subclass paint is expected to cover the whole area.
     */
    public void update (Graphics g) {
	paint (g);
    } //update (Graphics g)


//**********************************************************************************
    public void setStateAnswer (Vector in_state, int in_CountNeedParam) {
    } //setStateAnswer

    /**
     * Call this after each user change. It closes any open link, sets the check button state to
     * true, and repaints the answer area.
     */
    public void userAct () {
	mGfxQuizz.m_quizz.closeLink ();
	mGfxQuizz.m_quizz.setbutCheckState (true);
	mGfxQuizz.m_quizz.repaint (0, mGfxQuizz.yAnswer,
	    			   mWidth, mGfxQuizz.m_quizz.mHeight);
	// When mType is 0 and an answer already exists, the state string is not rebuilt.
	if (mGfxQuizz.m_quizz.mType == 0)
	    if (mGfxQuizz.m_quizz.getIsAnswer())
		return;

	mGfxQuizz.CreateStrGfxQuizz ();
    } //userAct

//*****************************************************************************

} //class
