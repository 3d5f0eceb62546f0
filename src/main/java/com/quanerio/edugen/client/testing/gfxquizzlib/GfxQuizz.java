/*
 * Base class for a graphical quiz page, holding layout settings, fonts and edit-field state, and
 * rendering question and answer text written in an inline markup. The markup covers line breaks,
 * font, style, size and colour switches, images, absolute and relative positioning, fractions,
 * roots, superscripts, subscripts, text-entry fields ([TE..TE]) and answer slots ([DA]). setQuizz
 * must run first; it binds the owning Quizz and its frame size. initGfxParameters reads the
 * layout, builds fonts through the applet's shared font and metrics maps, and then initQuestion
 * measures the question with drawStringTotalH to place the answer area. Painting goes through
 * drawStringTotal, which tokenizes with stringToVectorWord, dispatches each token to
 * drawFormString or drawWord, and measures with getLengthString. m_CurDA, strFontOld,
 * intFontStyle, intFontSize, mFontL and mFontLOld are shared across these calls and their
 * recursion, and answer state is written and read as a ';'-separated string.
 */
package com.quanerio.edugen.client.testing.gfxquizzlib;

import com.quanerio.edugen.client.testing.Quizz;
import com.quanerio.util.zUtil;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.util.Vector;

/**
 * Shared state and rendering helpers for a quiz page; every method that reaches
 * m_quizz.m_parentApplet needs setQuizz to have run first.
 */
public abstract class GfxQuizz
{

    /**
     * Owning quiz, bound by setQuizz; parameter maps, image loading, font metrics and the
     * applet-wide font caches are all reached through it.
     */
    public Quizz m_quizz = null;

    public String[] strAnswer;

    /**
     * Text shown in each edit or answer slot: drawWord appends an empty string for every [TE..TE]
     * field it registers, and the [DA] branches read element m_CurDA as the slot's current
     * content.
     */
    public Vector m_vStrEdit = null;

    public Vector m_vCorrectEdit = null;

    public int m_StrEditActive = -1;
    /**
     * These vectors are created together in drawWord and receive one element each per registered
     * text-entry field, so the same index in each refers to the same field; answer slots in
     * drawStringTotal append to m_vRectEdit alone.
     */
    public Vector m_vColorEdit = null;
    public Vector m_vRectEdit = null;
    public Vector m_vFontEdit = null;
    public Vector m_vFontMetricsEdit = null;
    public Vector m_vEditLetter = null;
    public Vector m_vEditGC = null;

    /**
     * When true, drawWord records a rectangle, font, metrics and clipped Graphics for each
     * [TE..TE] field it draws, so every drawing pass with it set appends another set of entries.
     */
    public boolean m_bCreateRect = true;

    /**
     * ширина фрейма
     */
    public int mWidth;
    /**
     * высута фрейма
     */
    public int mHeight;

    /**
     * Question text; the QUESTION parameter replaces it in initGfxParameters, which then calls
     * indexOf on it, so it must be non-null by that point.
     */
    public String strQuizz; // Задание Quizz
    public int CountAns;
    public boolean[] RightAns;
    public Vector vRightAns = null;

    /**
     * Built in initGfxParameters; each ...S variant is the same face 3 points smaller and is used
     * for superscripts, subscripts, stacked indices and root indices.
     */
    public Font fontTitle, fontQuestion, fontQuestionS, fontAns, fontAnsS; //Шрифт заголовка, Вопроса, Ответов
    public FontMetrics fmTitle, fmQuestion, fmQuestionS, fmAns, fmAnsS; //Шрифт заголовка и Вопроса и Ответов

    /**
     * Font name saved when a ###f[ command is handled and restored by ###fn; one field is shared
     * by every call and recursion level, so nested ###f[ commands overwrite one another's saved
     * name.
     */
    public String strFontOld;

    /**
     * Style and size saved by ###s[ and ###sz[ and restored by ###sn and ###szn; both are object
     * fields, so the most recent save is the one restored.
     */
    public int intFontStyle,
            intFontSize;

    /**
     * Высота строки вопроса
     */
    public int dyQuestion;
    /**
     * Высота строки ответа
     */
    public int dyAns;

    /**
     * Default faces; FONT_QUESTION in the layout parameters replaces the question face, and these
     * names form part of the font cache keys.
     */
    public String
            strShriftAns = "TimesRoman", //Name Шрифта ответов
            strShriftQuestion = "Helvetica"; //Name Шрифта вопроса
    /**
     * Default sizes and question offsets; m_LenghtQ is recomputed by initQuestion from the frame
     * width before the question is measured.
     */
    public int
            SizeShriftAns = 14, //Размер Шрифта
            SizeShriftQuestion = 13,
        // отступ для графики вопроса
            m_xImage = 4, m_yImage = 4,
            m_dxQuestion = 4, //смещение для заголовка
            m_dyQuestion = 3,
        // длина текста в вопросе
            m_LenghtQ = 580,
            StyleQuestion = 0; // Шрифт для Вопроса

    /**
     * Horizontal offsets and line spacing used when laying out answers.
     */
    public int m_xCheck = 10, // прямоугольник для селекта-чеклиста

            m_x_Answers = 20, //смещение для текста ответов
            m_dy_Answers = 3,
            StyleAnswer = 0; // Шрифт для Ответов

    /**
     * Answer colours; COLOR_FON_ANSWERS can replace the background, and clear() sets all of these
     * to null.
     */
    public Color m_ColorBGR_Answers = Color.white,           //цвет фона для Ответов
            m_ColorTXT_Answers = Color.black, //цвет текста для Ответов
            m_ColorTXT_RightAnswers = Color.pink, //цвет правильного текста для Ответов
            m_ColorDrag = null,
            m_ColorDragAct = null;
    /**
     * Question image file name from the FILE_IMAGE parameter; imgQ holds the loaded image.
     */
    public String m_fileQ = null;
    public Image imgQ = null;
    /**
     * Question image size after initQuestion's scaling, used to narrow the text width and to push
     * the answers below the image.
     */
    public int HeightQ = 0,
            WidthQ = 0;
    /**
     * yAnswer is where answers start vertically, as computed by initQuestion; it is 0 when there
     * is no question text.
     */
    public int yAnswer = 0,
            yAnswerMax = 0;

    public boolean m_singleChoise = true;

    public int m_yClip_Answers = 0; // координата начала отсчета для вывода текста ответов

    /**
     * Index of the next answer slot in m_vStrEdit; each plain [DA] token handled by
     * drawStringTotal or drawStringTotalH advances it, so a pass that starts at zero maps the k-th
     * slot in the text to element k.
     */
    public int m_CurDA = 0;
    /**
     * Set by initQuestion when the question image had to be scaled down.
     */
    public boolean m_Zoom = false;

    /**
     * формирование строки состояния квиззы и передача её в тест
     */
    public void CreateStrGfxQuizz()
    {
        // Builds the parameter part first, then lets the answer object wrap it before the quiz
        // stores the final state string.
        String str = CreateStrGfxQuizzNeed();
        m_quizz.CreateStrTestSelf(m_quizz.m_Answer.CreateStrAnswer(str));
    }

    /**
     * формирование строки параметров состояния квиззы
     *
     * @return String - строка параметров
     */
    public String CreateStrGfxQuizzNeed()
    {
        String str = "";

        // The string starts with USER_OK and ShowLink as the first two ';'-terminated fields.
        str += (m_quizz.m_USER_OK) + ";";
        str += (m_quizz.m_ShowLink) + ";";

        // Reads the stored record of the active page, held at index mActivePage + 1 of the
        // applet's BIG vector, and splits it on ';'.
        String strGfx = (String) m_quizz.m_parentApplet.BIG.
                elementAt(m_quizz.m_parentApplet.m_Head.mActivePage + 1);

        Vector vGfxQuizz = stringToVectorWord(strGfx, ";");
        if (vGfxQuizz.size() > 1)
        {
            // Appends the record's third field without its final character, and only when that
            // field has at least two characters; for the record "1;0;ab5;" the fields are "1",
            // "0", "ab5", and "ab" is appended.
            String strSA = (String) vGfxQuizz.elementAt(2);
            if (strSA.length() > 1)
            {
                str += strSA.substring(0, strSA.length() - 1);
            }
        }

        // Closes with the right-answers flag; with USER_OK 1, ShowLink 0 and the record above, the
        // result is "1;0;ab1;".
        if (m_quizz.m_ShowRightAns)
            str += "1;";
        else
            str += "0;";

        return str;
    }

    /**
     * разбиение строки на слова
     *
     * @param in_str    - строка для разбиения
     * @param in_length - длина для отображения
     * @param in_fm     - шрифт
     * @return Vector - массив строк
     */
    public Vector StringToVectorString(String in_str, int in_length, FontMetrics in_fm)
    {
        // Greedy word wrap by pixel width: each word is added to the current line while the line
        // stays within in_length, and a word that does not fit starts a new line.
        Vector out_vector = new Vector(1, 1);

        Vector word_vector = new Vector(1, 1);
        word_vector = stringToVectorWord(in_str, " ");
        int curStringLength = 0;
        String curString = new String("");
        String curWord = new String("");
        int curWordLength = 0;

        int curIndexString = 0;
        for (int i = 0; i < word_vector.size(); i++)
        {
            curWord = (String) word_vector.elementAt(i);
            // Each space is counted as 1 pixel, not as its real width. With in_length 50 and three
            // words 20 pixels wide, the first two give 21 and then 42, the third would reach 62,
            // so the lines are "w1 w2 " and "w3 ".
            curWordLength = in_fm.stringWidth(curWord);

            if ((curStringLength + curWordLength) <= in_length)
            {
                curString += curWord + " ";
                curStringLength += curWordLength + 1;
            }
            else
            {
                // If the first word is already wider than in_length, an empty line is emitted
                // before it; each line keeps a trailing space.
                out_vector.addElement(curString);
                curString = curWord + " ";
                curStringLength = curWordLength + 1;
            }
        }
        // The last line is always appended, so an empty input still yields one element, " ".
        out_vector.addElement(curString);
        return out_vector;
    }

    /**
     * деструктор
     */
    public void clear()
    {
        // Drops the references to buffers, fonts, colours and the image; fonts and metrics are
        // null afterwards, so initGfxParameters must run again before any drawing.
        strAnswer = null;

        m_vStrEdit = null;
        m_vCorrectEdit = null;
        m_vColorEdit = null;
        m_vRectEdit = null;
        m_vFontEdit = null;
        m_vFontMetricsEdit = null;
        m_vEditLetter = null;
        fontQuestion = null;
        fmQuestion = null;
        m_vEditGC = null;

        RightAns = null;
        vRightAns = null;

        fontAns = null;
        fmAns = null;

        fmQuestionS = null;
        fontQuestionS = null;
        fontAnsS = null;
        fmAnsS = null;
        fontTitle = null;

        fmTitle = null;
        m_ColorBGR_Answers = null;
        m_ColorTXT_Answers = null;
        m_ColorTXT_RightAnswers = null;
        m_ColorDrag = null;

        m_fileQ = null;
        imgQ = null;

        // Also clears the scratch field that readParamLayout and initGfxParameters use for
        // parameter lookups.
        strParameter = null;
    }

    /**
     * отображение области текста активного
     *
     * @param _g    - Graphics
     * @param r     - Rectangle
     * @param in_color  - Color
     * @param strEdit - String
     * @param dx    - int
     * @param dy    - int
     */
    public synchronized void drawActive(Graphics _g, java.awt.Rectangle r, Color in_color, String strEdit, int dx, int dy)
    {
        // Fills the slot rectangle first, so the slot text is drawn on top of the fill colour.
        drawBox(_g, r, in_color, dx, dy);
        // The slot text always uses the answer fonts whatever font the surrounding text uses; H is
        // the answer font height minus 2 and becomes the line step for the recursive draw.
        int H = fmAns.getHeight() - 2;

        // Text containing a fraction is raised by H/2 + 2 and uses a line step of H - 1, so
        // numerator and denominator both fit in the double-height box the [DA] branch builds for
        // it.
        if (strEdit.indexOf("UP]/[DOWN") > -1)
            drawStringTotal(_g, strEdit, r.x + dx + 2, r.y + r.height - 4 + dy - H / 2 - 2, H - 1, r.width + 2,
                            fontAns, fontAnsS, fmAns, fmAnsS);
        else
            drawStringTotal(_g, strEdit, r.x + dx + 2, r.y + r.height - 4 + dy, H, r.width + 2,
                            fontAns, fontAnsS, fmAns, fmAnsS);
    }

    /**
     * заливка прямоугольника цветом и прорисовка границы
     *
     * @param _g - Graphics
     * @param r  - Rectangle
     * @param in_color - Color
     * @param dx - int смещение по X
     * @param dy - int смещение по Y
     */
    public synchronized void drawBox(Graphics _g, Rectangle r, Color in_color, int dx, int dy)
    {
        // Saves and restores the caller's colour, so the fill colour and the black edge do not
        // leak into later drawing.
        Color colorOld = _g.getColor();
        _g.setColor(in_color);
        _g.fillRect(r.x +  dx, r.y + dy, r.width, r.height);

        // fillRect covers up to y + height - 1, so these two black lines fall just outside the
        // fill along the bottom and right edges, giving a shadow.
        _g.setColor(Color.black);
        _g.drawLine(r.x + dx + 1, r.y + r.height + dy, r.x + r.width + dx, r.y + r.height + dy);
        _g.drawLine(r.x + r.width + dx, r.y + dy + 1, r.x + r.width + dx, r.y + r.height + dy);
        _g.setColor(colorOld);
    }

    /**
     * отображение строки  с раскрытием формул
     * @param in_GC - Graphics
     * @param in_str    - String
     * @param in_x  - int
     * @param in_y  - int
     * @param in_font   - Font
     * @param in_fontS  - Font
     * @param in_fm - FontMetrics
     * @param in_fmS    - FontMetrics
     */
    public void drawFormString(Graphics in_GC, String in_str, int in_x, int in_y, Font in_font, Font in_fontS, FontMetrics in_fm, FontMetrics in_fmS)
    {
        // A fraction written as "UP]/[DOWN" is checked first, because the plain "UP][DOWN" test
        // would not match a string that contains the slash.
        if (in_str.indexOf("UP]/[DOWN") > -1)
        {
            // separateString returns four pieces: the text before, the numerator, the denominator
            // and the text after.
            Vector vWord = separateString(in_str);
            int L_First = getLengthString((String) vWord.elementAt(0), in_fm, in_fmS);
            int L_Up = getLengthString((String) vWord.elementAt(1), in_fm, in_fmS);
            int L_Down = getLengthString((String) vWord.elementAt(2), in_fm, in_fmS);
            // The fraction is as wide as its wider part, and the narrower part is centred. With
            // L_First 10, L_Up 30 and L_Down 20, L_Max is 30 and the denominator starts at in_x +
            // 5 + 10.
            int L_Max = Math.max(L_Up, L_Down);
            int dh = in_fm.getHeight();

            drawStringTotal(in_GC, (String) vWord.elementAt(0), in_x, in_y, 16, L_First, in_font, in_fontS, in_fm, in_fmS);
            // Numerator and denominator sit half a line above and below the baseline; the calls
            // use a fixed line step of 16.
            drawStringTotal(in_GC, (String) vWord.elementAt(1), in_x + (L_Max - L_Up) / 2 + L_First, in_y - dh / 2 - 1, 16, L_Up, in_font, in_fontS, in_fm, in_fmS);
            drawStringTotal(in_GC, (String) vWord.elementAt(2), in_x + (L_Max - L_Down) / 2 + L_First, in_y + dh / 2 + 1, 16, L_Down, in_font, in_fontS, in_fm, in_fmS);
            // The fraction bar is drawn a third of a line height above the baseline, across the
            // full L_Max width.
            in_GC.drawLine(in_x + L_First, in_y - dh / 3, in_x + L_Max + L_First, in_y - dh / 3);
            // The trailing text starts right after the fraction, with a wrap width of 200.
            drawStringTotal(in_GC, (String) vWord.elementAt(3), in_x + L_First + L_Max, in_y, 16, 200, in_font, in_fontS, in_fm, in_fmS);
        }
        else if (in_str.indexOf("UP][DOWN") > -1)
        {
            // Without the slash the two parts are stacked in the small font at plus and minus a
            // quarter line, both left-aligned at the same x, as a superscript over a subscript.
            Vector vWord = separateString(in_str);
            int L_First = getLengthString((String) vWord.elementAt(0), in_fm, in_fmS);
            int L_Up = getLengthString((String) vWord.elementAt(1), in_fmS, in_fmS);
            int L_Down = getLengthString((String) vWord.elementAt(2), in_fmS, in_fmS);
            int L_Max = Math.max(L_Up, L_Down);
            int dh = in_fmS.getHeight();
            drawStringTotal(in_GC, (String) vWord.elementAt(0), in_x, in_y, 16, L_First, in_font, in_fontS, in_fm, in_fmS);
            drawStringTotal(in_GC, (String) vWord.elementAt(1), in_x + L_First, in_y - dh / 4 - 1, 16, L_Up, in_fontS, in_fontS, in_fmS, in_fmS);
            drawStringTotal(in_GC, (String) vWord.elementAt(2), in_x + L_First, in_y + dh / 4 + 1, 16, L_Down, in_fontS, in_fontS, in_fmS, in_fmS);
            drawStringTotal(in_GC, (String) vWord.elementAt(3), in_x + L_First + L_Max, in_y, 16, 200, in_font, in_fontS, in_fm, in_fmS);
        }
        else
            drawWord(in_GC, in_str, in_x, in_y, in_font, in_fontS, in_font, in_fm, in_fm, in_fmS);
    }

    /**
     * отображение строки  с раскрытием формул
     *
     * @param in_GC - Graphics
     * @param in_str    - String
     * @param in_x  - int
     * @param in_y  - int
     * @param in_dy - int
     * @param in_lenght - int
     * @param in_font   - Font
     * @param in_fontS  - Font
     * @param in_fm - FontMetrics
     * @param in_fmS    - FontMetrics
     * @return  - int
     */
    public int drawStringTotal(Graphics in_GC, String in_str, int in_x, int in_y, int in_dy, int in_lenght, Font in_font, Font in_fontS, FontMetrics in_fm, FontMetrics in_fmS)
    {
      // Start time used only for diagnostics: the println calls fire once a call has run longer
      // than 5 seconds.
      long time=System.currentTimeMillis();
      // Starts as the caller's colour, so ###cn before any ###c[ restores the colour that was
      // current on entry.
      Color ColorOld=in_GC.getColor();

      in_GC.setFont(in_font);
      // Bracketed constructs that contain spaces, such as [up..up], [TE..TE], [sqrt..sqrt] and
      // fractions, come back as single tokens. Two spaces in a row produce an empty token, which
      // the plain-word branch measures as width 0 and follows with a space.
      Vector v = stringToVectorWord(in_str," ");
      if(System.currentTimeMillis()-time>5000)
        System.out.println(("DST 1: dtime="+(System.currentTimeMillis()-time)));
      // dx and dy are offsets from (in_x, in_y) within this call; each line break resets dx to 0
      // and adds the line step in_dy to dy.
      int dx=0,dy=0;
      String word="";
      int Count_DA=0;

      for(int j = 0; j < v.size(); j++)
      {
        word=(String)v.elementAt(j);
        word=word.trim();
        if(System.currentTimeMillis()-time>5000)
          System.out.println(("DST 2: dtime="+(System.currentTimeMillis()-time)+" j="+j+" word="+word));

        // A lone "###" token forces a line break.
        if(word.equalsIgnoreCase("###"))
        {
          dx=0;
          dy+=in_dy;
        }
        else if(word.equals(("###sqrt")))
        {
          // ###sqrt uses the next token, of the form "index[sqrt body sqrt]", so the text must not
          // end right after ###sqrt. The body is the text between "[sqrt" and the final 5
          // characters, and wordL2 adds 4 pixels for the radical sign.
          ++j;
          word=(String)v.elementAt(j);
          int idxOpen = word.indexOf(("[sqrt")),
              wordL1=getLengthString(word.substring(0, idxOpen),in_fm, in_fmS),
              wordL2=getLengthString(word.substring(idxOpen+5, word.length()-5),in_fm, in_fmS)+4;

          // Wraps to a new line when the index and the root together would pass in_lenght.
          if ((dx+wordL1+wordL2)>in_lenght)
          {
            dx=0;
            dy+=in_dy;
          }


          // The index before "[sqrt" is drawn in the small font.
          in_GC.setFont(in_fontS);
          dx+=wordL1;

          int H=in_fm.getHeight();
          Rectangle r;
          int DY=0;
          // A body that contains a fraction gets a box of nearly two line heights, moved up by
          // half a line, and its baseline is lowered by DY = H/2 so both parts fit under the
          // overbar.
          if (word.substring(idxOpen+5, word.length()-5).indexOf("UP]/[DOWN")>-1)
          {
            DY=H/2;
            r = new Rectangle(in_x + dx - 1, in_y - H + 5 + dy-H/2, wordL2+6, 2*H-2);
          }
          else
            r = new Rectangle(in_x + dx - 1, in_y - H + 5 + dy, wordL2+4, H-2);

          // The index is drawn back inside the width already added for it, 3 pixels in from its
          // start and near the top of the radical.
          in_GC.drawString(word.substring(0, idxOpen),in_x+dx-wordL1+3,r.y+r.height*3/4-3);
          // The three lines form the short tick, the long stroke and the overbar that spans the
          // box width.
          in_GC.drawLine(r.x,r.y+r.height*3/4-2,r.x+1,r.y+r.height-2);
          in_GC.drawLine(r.x+4,r.y-2,r.x+1,r.y+r.height-2);
          in_GC.drawLine(r.x+4,r.y-2,r.x+r.width,r.y-2);
          // The body is rendered recursively with the full font set and a wrap width of 600, so
          // commands inside it are handled.
          drawStringTotal(in_GC, word.substring(idxOpen+5, word.length()-5), r.x+5, r.y + H-5+DY+1, H,600, in_font, in_fontS, in_fm, in_fmS);
          dx+=wordL2+2;
          in_GC.setFont(in_font);
          // A space is drawn and added after the construct, as the plain-word branch does.
          in_GC.drawString(" ",in_x+dx,in_y+dy);
          dx+=in_fm.stringWidth(" ");
        }
        else if(word.equals(("###[")))
        {
          // ###[ uses the next token; the text after its first "[" is drawn recursively after a
          // literal "[" character.
          ++j;
          word=(String)v.elementAt(j);
          int idxOpen = word.indexOf(("[")),
              wordL2=getLengthString(word.substring(idxOpen+1, word.length()),in_fm, in_fmS);

          // The wrap test counts the bracket's width together with the content.
          if ((dx+wordL2+in_fm.stringWidth("["))>in_lenght)
          {
            dx=0;
            dy+=in_dy;
          }

          in_GC.setFont(in_font);
          in_GC.drawString("[",in_x+dx,in_y+dy);
          dx+=in_fm.stringWidth("[");
          drawStringTotal(in_GC, word.substring(idxOpen+1), in_x + dx, in_y + dy , in_dy,in_lenght, in_font, in_fontS, in_fm, in_fmS);

          dx+=wordL2+2;
          in_GC.setFont(in_font);
          in_GC.drawString(" ",in_x+dx,in_y+dy);
          dx+=in_fm.stringWidth(" ");

        }
        else if(word.equals(("###P")))
        {
          // ###P uses the next token with its first and last characters removed as the image name,
          // and draws the image with its top half a line step above the baseline.
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          Image img=m_quizz.loadImage(word);
          if(img!=null)
          {
            int Height=img.getHeight(null),Width = img.getWidth(null);
            in_GC.drawImage(img, in_x+dx, in_y+dy-in_dy/2, null);

            // After an image the line breaks and moves down by the image height or the line step,
            // whichever is larger; if the image fails to load, nothing is drawn and no break
            // happens.
            dx=0;
            dy+=Math.max(in_dy,Height);
          }
        }
        else if(word.equals(("###+")))
        {
          // ###+ draws a small green cross, 8 pixels each way, centred 3 pixels left of the
          // current x on the baseline; dx does not change.
          Color colorOld=in_GC.getColor();
          in_GC.setColor(Color.green);
            in_GC.drawLine(in_x+dx-4-3, in_y+dy, in_x+dx+4-3, in_y+dy);
            in_GC.drawLine(in_x+dx-3, in_y+dy-4, in_x+dx-3, in_y+dy+4);
          in_GC.setColor(colorOld);
        }
        else if(word.indexOf("###c[")>-1)
        {
          try
          {
            ColorOld=in_GC.getColor();
            // The colour is parsed from the text between "###c[" and "]", and the previous colour
            // is kept in ColorOld for ###cn. If parsing throws, the token is printed and neither
            // the colour nor dx changes.
            in_GC.setColor(zUtil.parseHTMLColor(word.substring(word.indexOf("###c")+5,word.indexOf("]"))));
            // Moves dx back by one space width, so the next word starts where the space after the
            // previous word began.
            dx-=in_fm.stringWidth(" ");
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }
        }
        else if(word.equals(("###cn")))
        {
          in_GC.setColor(ColorOld);
          dx-=in_fm.stringWidth(" ");
        }
        else if(word.indexOf("###f[")>-1)
        {
          // имя шрифта может содержать пробелы - собираем слова до "]"
          while(word.indexOf("]")<=-1)
          {
            // A font name may contain spaces, so following tokens are joined with single spaces
            // until one holds "]"; the text must close the name, or elementAt runs past the last
            // token.
            j++;
            word+=" "+((String)v.elementAt(j));
            if(System.currentTimeMillis()-time>5000)
              System.out.println(("DST 3: dtime="+(System.currentTimeMillis()-time)+" j="+j+" word="+word));
            if(word.indexOf("]")>=0)
              break;
          }

          try
          {
            // Saves the current face name for ###fn, then keeps the current style and size and
            // switches only the face.
            strFontOld=in_font.getName();
            dx-=in_fm.stringWidth(" ");
            String strFont=word.substring(word.indexOf("###f")+5,word.indexOf("]"));
            int style=in_font.getStyle();
            int size=in_font.getSize();
            // The applet caches fonts under name + style + size, so Helvetica in style 0 at size
            // 14 is stored as "Helvetica014".
            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              // On a cache miss the font and its metrics are created and stored together; on a hit
              // the metrics come from m_fms, so both maps must always be filled as a pair.
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
            // in_font and in_fm are parameters, so the switch lasts for the rest of this call and
            // for the recursive calls made from it, but not in the caller.
            in_GC.setFont(in_font);
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }

        }
        else if(word.equals(("###fn")))
        {
          // Restores the face saved by the last ###f[ while keeping the current style and size.
          dx-=in_fm.stringWidth(" ");
          try
          {
            String strFont=strFontOld;
            int style=in_font.getStyle();
            int size=in_font.getSize();
            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }

          in_GC.setFont(in_font);
        }
        else if(word.indexOf("###s[")>-1)
        {
          dx-=in_fm.stringWidth(" ");
          try
          {
            // Saves the current style in the shared field for ###sn before applying the new one.
            intFontStyle=in_font.getStyle();
            int style=intFontStyle;
            String strParameter=word.substring(word.indexOf("###s")+5,word.indexOf("]"));
            // The parameter is matched ignoring case: "bold", "italic", and "bold+italic" or
            // "italic+bold" for both; anything else gives plain.
            if(strParameter.equalsIgnoreCase("bold"))
              style=Font.BOLD;
            else if(strParameter.equalsIgnoreCase("bold+italic"))
              style=Font.BOLD | Font.ITALIC;
            else if(strParameter.equalsIgnoreCase("italic+bold"))
              style=Font.BOLD | Font.ITALIC;
            else if(strParameter.equalsIgnoreCase("italic"))
             style=Font.ITALIC;
            else
              style=Font.PLAIN;

            String strFont=in_font.getName();
            int size=in_font.getSize();

            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
            in_GC.setFont(in_font);
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }

        }
        else if(word.equals(("###sn")))
        {
          dx-=in_fm.stringWidth(" ");
          try
          {
            String strFont=in_font.getName();
            // Rebuilds the font from the style saved by the last ###s[ and the current face and
            // size.
            int style=intFontStyle;
            int size=in_font.getSize();

            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }

          in_GC.setFont(in_font);
        }
        else if(word.indexOf("###sz[")>-1)
        {
          dx-=in_fm.stringWidth(" ");
          try
          {
            // Saves the current size for ###szn. If the number after "###sz[" fails to parse, the
            // exception is caught after this save and the font stays unchanged.
            intFontSize=in_font.getSize();
            String strParameter=word.substring(word.indexOf("###sz")+6,word.indexOf("]"));

            String strFont=in_font.getName();
            int style=in_font.getStyle();
            int size=Integer.parseInt(strParameter);

            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
            in_GC.setFont(in_font);
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }

        }
        else if(word.equals("###szn"))
        {
          dx-=in_fm.stringWidth(" ");
          try
          {
            // Rebuilds the font at the size saved by the last ###sz[.
            String strFont=in_font.getName();
            int style=in_font.getStyle();
            int size=intFontSize;

            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }

          in_GC.setFont(in_font);
        }
        else if(word.equals(("###p")))
        {
          // ###p uses the next token, "before[file]after": the text around the brackets is drawn
          // in the current font, and the bracket holds the image name.
          ++j;
          word = (String) v.elementAt(j);
          int  idxClose = word.indexOf("]");
          String str1=word.substring(0,word.indexOf("[")),
                 str2=word.substring(idxClose+1);

          int dx_word1=getLengthString(str1, in_fm, in_fmS),
              dx_word2=getLengthString(str2, in_fm, in_fmS),
              Height=0 , Width=0,down=2;
          Image img;

          // In the "{" form the name runs from after "{" up to the character before "]", and the
          // image sits 6 pixels lower.
          if (word.indexOf("{")>-1)
          {
            down=6;
            word = word.substring(word.indexOf("{") + 1,idxClose-1).trim();
            img=m_quizz.loadImage(word);
            if (img != null)
            {
              Height = img.getHeight(null);
              Width = img.getWidth(null);
            }
          }
          else if (word.indexOf("[-")>-1)
          {
            // The "[-" form centres the image on a point a third of a font height above the
            // baseline. With an image height of 30 and a font height of 15, down is 15 - 5 = 10,
            // so the image spans from baseline - 20 to baseline + 10.
            down=6;
            word = word.substring(word.indexOf("-") + 1,idxClose-1).trim();
            img=m_quizz.loadImage(word);
            if (img != null)
            {
              Height = img.getHeight(null);
              Width = img.getWidth(null);
              down=Height/2-(in_fm.getHeight())/3;
            }
          }
          else
          {
            word = word.substring(word.indexOf("[") + 1,idxClose).trim();
            img=m_quizz.loadImage(word);
            if (img != null)
            {
              Height = img.getHeight(null);
              Width = img.getWidth(null);
            }
          }

          // Wraps when the prefix, the image and the suffix together would pass in_lenght.
          if ((dx+Width+dx_word1+dx_word2)>in_lenght)
          {
            dx=0;
            dy+=in_dy;
          }

          if (dx_word1>0)
          {
            drawWord(in_GC, str1, in_x + dx, in_y + dy, in_font, in_fontS, in_font,in_fm,in_fm, in_fmS);
            dx+=dx_word1;
          }

          if (img != null)
          {
            // The image is placed so that its bottom edge is down pixels below the baseline.
            in_GC.drawImage(img, in_x+dx, in_y+dy-Height+down, null);
            dx+=Width;
          }

          if (dx_word2>0)
          {
            drawWord(in_GC, str2, in_x + dx, in_y + dy, in_font, in_fontS, in_font,in_fm,in_fm, in_fmS);
            dx+=dx_word2;
            in_GC.drawString(" ",in_x+dx,in_y+dy);
            dx+=in_fm.stringWidth(" ");
          }
          else
          {
            in_GC.drawString(" ",in_x+dx,in_y+dy);
            dx+=in_fm.stringWidth(" ");
          }
        }
        else if(word.equals(("###x")))
        {
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          // ###x takes the next token, for example "[120]", and sets an absolute x: with in_x 20,
          // dx becomes 100, so the drawing continues at x 120.
          dx=Integer.parseInt(word)-in_x;
        }
        else if(word.equals(("###y")))
        {
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          // ###y works the same way for the vertical position; both throw NumberFormatException on
          // a non-numeric value.
          dy=Integer.parseInt(word)-in_y;
        }
        else if(word.equals(("###dx")))
        {
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          // ###dx and ###dy shift the current position by the given number of pixels.
          dx+=Integer.parseInt(word);
        }
        else if(word.equals(("###dy")))
        {
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          dy+=Integer.parseInt(word);
        }
        else if(word.indexOf(("[DA]"))>-1)
        {
          // A slot inside a fraction: the pieces are measured with the slot texts filled in, but
          // drawn from the raw pieces, so the recursive calls draw the slots and advance m_CurDA.
          if (word.indexOf(("UP]/[DOWN"))>-1)
          {
            Vector vWord = separateString(word);
            // separateStringDA uses its own copy of m_CurDA, so measuring here does not consume
            // slot indices.
            Vector vWordDA = separateStringDA(word);

            int L_First = getLengthString((String) vWordDA.elementAt(0), in_fm, in_fmS);
            int L_Up = getLengthString((String) vWordDA.elementAt(1), in_fm, in_fmS);
            int L_Down = getLengthString((String) vWordDA.elementAt(2), in_fm, in_fmS);
            int L_End = getLengthString((String) vWordDA.elementAt(3), in_fm, in_fmS);
            int L_Max = Math.max(L_Up, L_Down);

            if ((dx+L_First+L_Max+L_End)>in_lenght)
            {
              dx=0;
              dy+=in_dy;
            }

            int dh = in_fm.getHeight();

            drawStringTotal(in_GC, (String) vWord.elementAt(0), in_x+dx, in_y+dy, in_dy, L_First, in_font, in_fontS, in_fm, in_fmS);
            dx+=L_First;
            // Numerator and denominator are centred over L_Max, at half a line plus 3 above the
            // baseline and half a line plus 1 below it.
            drawStringTotal(in_GC, (String) vWord.elementAt(1), in_x + dx + (L_Max - L_Up) / 2, in_y + dy - dh / 2-3, in_dy,L_Max+10, in_font, in_fontS, in_fm, in_fmS);
            drawStringTotal(in_GC, (String) vWord.elementAt(2), in_x + dx + (L_Max - L_Down) / 2, in_y + dy + dh / 2+1, in_dy,L_Max+10, in_font, in_fontS, in_fm, in_fmS);
            // The bar is drawn half a line height above the baseline, plus one pixel.
            in_GC.drawLine(in_x+dx, in_y - dh / 2+dy+1, in_x + L_Max+dx, in_y - dh / 2+dy+1);
            dx+=L_Max;
            drawStringTotal(in_GC, (String) vWord.elementAt(3), in_x+dx, in_y+dy, in_dy, L_End, in_font, in_fontS, in_fm, in_fmS);
            dx+=L_End;
            in_GC.setFont(in_font);
            in_GC.drawString(" ",in_x+dx,in_y+dy);
            dx+=in_fm.stringWidth(" ");
          }
          else
          {
            // For "pre[DA]post", "[DA" and "DA]" are found one position apart, so idxClose + 3
            // points just past the "]" and the suffix is "post".
            int idxOpen = word.indexOf(("[DA"));
            int idxClose = word.indexOf(("DA]"));
            // The current slot text is measured and drawn in place of the marker; m_vStrEdit must
            // have an element at m_CurDA.
            String strDA=(String)m_vStrEdit.elementAt(m_CurDA);
            int wordL1=getLengthString(word.substring(0, idxOpen),in_fm, in_fmS),
                wordL2=getLengthString(strDA,in_fm, in_fmS),
                wordL3=getLengthString(word.substring(idxClose+3),in_fm, in_fmS);
            if ((dx+wordL1+wordL2+wordL3)>in_lenght)
            {
              dx=0;
              dy+=in_dy;
            }

            drawFormString(in_GC, word.substring(0, idxOpen), in_x + dx, in_y + dy, in_font, in_fontS, in_fm, in_fmS);
            dx+=wordL1;
            int H=in_fm.getHeight()-2;

            Rectangle r;
            // The slot box is H + 3 pixels tall, or about twice that and moved up by H/2 when the
            // slot text is a fraction.
            if (strDA.indexOf(("UP]/[DOWN"))>-1)
              r = new Rectangle(in_x + dx - 1, in_y - H + dy-H/2, wordL2 + 4, 2* H + 5);
            else
              r = new Rectangle(in_x + dx - 1, in_y - H + dy+1, wordL2 + 4, H + 3);

            // One rectangle is appended per slot on every drawing pass.
            m_vRectEdit.addElement(r);

            // The slot is filled with m_ColorDrag, and its text is drawn with the answer fonts.
            drawActive(in_GC, r, m_ColorDrag, strDA,0,0);

            dx+=wordL2+3;
            drawFormString(in_GC, word.substring(idxClose+3), in_x + dx, in_y + dy, in_font, in_fontS, in_fm, in_fmS);
            dx+=wordL3;
            // Moves on to the next slot, so the next [DA] in the text shows the next string in
            // m_vStrEdit.
            m_CurDA++;
            in_GC.setFont(in_font);
            in_GC.drawString(" ",in_x+dx,in_y+dy);
            dx+=in_fm.stringWidth(" ");
          }
        }
        else
        {
          // A plain word wraps as a whole when it would pass in_lenght, then advances by its width
          // plus one space.
          int wordL=getLengthString(word,in_fm, in_fmS);
          if ((dx+wordL)>in_lenght)
          {
            dx=0;
            dy+=in_dy;
          }
          drawFormString(in_GC, word, in_x + dx, in_y + dy, in_font, in_fontS, in_fm, in_fmS);
          dx+=wordL;
          in_GC.setFont(in_font);
          in_GC.drawString(" ",in_x+dx,in_y+dy);
          dx+=in_fm.stringWidth(" ");
        }
      }
      // The final line step is always added, so the return value is the total height used: one
      // line returns in_dy, and two wrapped lines with in_dy 18 return 36.
      dy+=in_dy;
      return dy;
    }
  /**
   *
   * отображение строки для дальнейших расчетов с раскрытием формул
   *
   * @param in_str    - String
   * @param in_x  - int
   * @param in_y  - int
   * @param in_dy - int
   * @param in_lenght - int
   * @param in_font   - Font
   * @param in_fontS  - Font
   * @param in_fm - FontMetrics
   * @param in_fmS    - FontMetrics
   * @return  - int
        */
  public int drawStringTotalH(String in_str, int in_x, int in_y, int in_dy, int in_lenght, Font in_font, Font in_fontS, FontMetrics in_fm, FontMetrics in_fmS)
    {
      // Measuring twin of drawStringTotal: it walks the same tokens and returns the same height
      // but draws nothing, and it has no Graphics parameter.
      long time=System.currentTimeMillis();
      // It still changes shared state: it advances m_CurDA for [DA] slots, overwrites strFontOld,
      // intFontStyle and intFontSize, adds to the applet font caches and loads images.
      Vector v = stringToVectorWord(in_str, " ");
      int dx=0,dy=0;
      String word="";
      int Count_DA=0;

      for(int j = 0; j < v.size(); j++)
      {
        word=(String)v.elementAt(j);
        word=word.trim();
        if(System.currentTimeMillis()-time>5000)
          System.out.println(("DSTH 2: dtime="+(System.currentTimeMillis()-time)+" j="+j+" word="+word));

        if(word.equalsIgnoreCase(("###")))
        {
          dx=0;
          dy+=in_dy;
        }
        else if(word.equals(("###sqrt")))
        {
          // Same token layout as the drawing ###sqrt branch; the width and the wrap test match it.
          ++j;
          word=(String)v.elementAt(j);
          int idxOpen = word.indexOf(("[sqrt")),
              wordL1=getLengthString(word.substring(0, idxOpen),in_fm, in_fmS),
              wordL2=getLengthString(word.substring(idxOpen+5, word.length()-5),in_fm, in_fmS)+4;

          if ((dx+wordL1+wordL2)>in_lenght)
          {
            dx=0;
            dy+=in_dy;
          }

          dx+=wordL1;

          int H=in_fm.getHeight();
          Rectangle r;
          int DY=0;
          if (word.substring(idxOpen+5, word.length()-5).indexOf(("UP]/[DOWN"))>-1)
          {
            DY=H/2;
            r = new Rectangle(in_x + dx - 1, in_y - H + 5 + dy-H/2, wordL2+6, 2*H-2);
          }
          else
            r = new Rectangle(in_x + dx - 1, in_y - H + 5 + dy, wordL2+4, H-2);

          // The body is measured with a wrap width of wordL2 + 2, where the drawing pass uses 600,
          // so a long body can wrap and add height here when it would not on screen.
          drawStringTotalH(word.substring(idxOpen+5, word.length()-5), r.x+5, r.y + H-5+DY+1, H,wordL2+2, in_font, in_fontS, in_fm, in_fmS);
          dx+=wordL2+2;
          dx+=in_fm.stringWidth(" ");
        }
        else if(word.equals(("###[")))
        {
          // Advances past the literal "[" and measures the bracketed content recursively; the
          // height that call returns is not added to dy.
          ++j;
          word=(String)v.elementAt(j);
          int idxOpen = word.indexOf(("[")),
              wordL2=getLengthString(word.substring(idxOpen+1, word.length()),in_fm, in_fmS);

          if ((dx+wordL2+in_fm.stringWidth(("[")))>in_lenght)
          {
            dx=0;
            dy+=in_dy;
          }

          dx+=in_fm.stringWidth(("["));
          drawStringTotalH(word.substring(idxOpen+1), in_x + dx, in_y + dy , in_dy,in_lenght, in_font, in_fontS, in_fm, in_fmS);

          dx+=wordL2+2;
          dx+=in_fm.stringWidth(" ");
        }
        else if(word.equals(("###P")))
        {
          // An image adds a line break of the image height or the line step, whichever is larger,
          // as when drawing.
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          Image img=m_quizz.loadImage(word);
          if(img!=null)
          {
            int Height=img.getHeight(null),Width = img.getWidth(null);

            dx=0;
            dy+=Math.max(in_dy,Height);
          }
        }
        else if(word.indexOf(("###c["))>-1)
          dx-=in_fm.stringWidth(" ");
        else if(word.equals(("###cn")))
          dx-=in_fm.stringWidth(" ");
        else if(word.indexOf(("###f["))>-1)
        {
          // имя шрифта может содержать пробелы - собираем слова до "]"
          while(word.indexOf("]")<=-1)
          {
            // Joins following tokens until one holds "]", for face names that contain spaces, as
            // in the drawing pass.
            j++;
            word+=" "+((String)v.elementAt(j));
            if(System.currentTimeMillis()-time>5000)
              System.out.println(("DSTH 3: dtime="+(System.currentTimeMillis()-time)+" j="+j+" word="+word));
            if(word.indexOf("]")>=0)
              break;
          }

          try
          {
            // Saves the face name for ###fn and switches the measuring metrics; exceptions are
            // ignored, so the previous metrics stay in use.
            strFontOld=in_font.getName();
            dx-=in_fm.stringWidth(" ");
            String strFont=word.substring(word.indexOf(("###f"))+5,word.indexOf("]"));
            int style=in_font.getStyle();
            int size=in_font.getSize();
            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
          }
          catch(Exception e)
          {
          }

        }
        else if(word.equals(("###fn")))
        {
          dx-=in_fm.stringWidth(" ");
          try
          {
            String strFont=strFontOld;
            int style=in_font.getStyle();
            int size=in_font.getSize();
            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
          }
          catch(Exception e)
          {
          }
        }
        else if(word.indexOf(("###s["))>-1)
        {
          try
          {
            dx-=in_fm.stringWidth(" ");
            // Writes the same shared style field as the drawing pass, so measuring between a drawn
            // ###s[ and its ###sn changes which style ###sn restores.
            intFontStyle=in_font.getStyle();
            int style=intFontStyle;
            String strParameter=word.substring(word.indexOf(("###s"))+5,word.indexOf("]"));
            if(strParameter.equalsIgnoreCase("bold"))
              style=Font.BOLD;
            else if(strParameter.equalsIgnoreCase("bold+italic"))
              style=Font.BOLD | Font.ITALIC;
            else if(strParameter.equalsIgnoreCase("italic+bold"))
              style=Font.BOLD | Font.ITALIC;
            else if(strParameter.equalsIgnoreCase("italic"))
             style=Font.ITALIC;
            else
              style=Font.PLAIN;

            String strFont=in_font.getName();
            int size=in_font.getSize();

            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
          }
          catch(Exception e)
          {
          }

        }
        else if(word.equals(("###sn")))
        {
          dx-=in_fm.stringWidth(" ");
          try
          {
            String strFont=in_font.getName();
            int style=intFontStyle;
            int size=in_font.getSize();

            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }

        }
        else if(word.indexOf(("###sz["))>-1)
        {
          try
          {
            dx-=in_fm.stringWidth(" ");
            // Saves the size for ###szn before parsing the new one, as in drawStringTotal.
            intFontSize=in_font.getSize();
            String strParameter=word.substring(word.indexOf(("###sz"))+6,word.indexOf("]"));

            String strFont=in_font.getName();
            int style=in_font.getStyle();
            int size=Integer.parseInt(strParameter);

            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }
        }
        else if(word.equals(("###szn")))
        {
          try
          {
            dx-=in_fm.stringWidth(" ");
            String strFont=in_font.getName();
            int style=in_font.getStyle();
            int size=intFontSize;

            in_font=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
            if ( in_font == null)
            {
              in_font = new Font(strFont,style,size);
              m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,in_font);
              in_fm = m_quizz.getFontMetrics(in_font);
              m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
            }
            else
              in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
          }
          catch(Exception e)
          {
            System.out.println(("word="+word));
          }

        }
        else if(word.equals(("###p")))
        {
          // Takes the image name from between the brackets; the "{" and "[-" forms skip the first
          // character after "[" and drop the one before "]".
          ++j;
          word = (String) v.elementAt(j);
          int  idxClose = word.indexOf("]"),
               idxOpen = word.indexOf("[");
          String str1=word.substring(0,idxOpen),
                 str2=word.substring(idxClose+1);

          int dx_word1=getLengthString(str1, in_fm, in_fmS),
              dx_word2=getLengthString(str2, in_fm, in_fmS);

          if (word.indexOf("{")>-1)
            word = word.substring(idxOpen+2,idxClose-1).trim();
          else if (word.indexOf("[-")>-1)
            word = word.substring(idxOpen+2,idxClose-1).trim();
          else
            word = word.substring(idxOpen+1,idxClose).trim();

          Image img=m_quizz.loadImage(word);
          int Height=0 , Width=0;
          if (img != null)
          {
            Height = img.getHeight(null);
            Width = img.getWidth(null);
          }

          // Wraps on the same width as the drawing pass; this pass places no image and uses no
          // vertical offset.
          if ((dx+Width+dx_word1+dx_word2)>in_lenght)
          {
            dx=0;
            dy+=in_dy;
          }

          if (dx_word1>0)
            dx+=dx_word1;

          if (img != null)
            dx+=Width;

          if (dx_word2>0)
          {
            dx+=dx_word2;
            dx+=in_fm.stringWidth(" ");
          }
          else
            dx+=in_fm.stringWidth(" ");
        }
        else if(word.equals(("###x")))
        {
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          // Sets dx to the value itself; with the in_x of 0 that initQuestion passes, this gives
          // the same result as drawStringTotal's value - in_x.
          dx=Integer.parseInt(word);
        }
        else if(word.equals(("###y")))
        {
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          // Sets dy to the value itself, which matches the drawing pass when in_y is 0.
          dy=Integer.parseInt(word);
        }
        else if(word.equals(("###dx")))
        {
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          dx+=Integer.parseInt(word);
        }
        else if(word.equals(("###dy")))
        {
          ++j;
          word = (String) v.elementAt(j);
          word=word.substring(1,word.length()-1).trim();
          dy+=Integer.parseInt(word);
        }
        else if(word.indexOf(("[DA]"))>-1)
        {
          if (word.indexOf(("UP]/[DOWN"))>-1)
          {
            // The fraction pieces are measured with slot texts filled in, and the raw pieces go
            // into the recursive calls, where each [DA] advances m_CurDA.
            Vector vWord = separateString(word);
            Vector vWordDA = separateStringDA(word);

            int L_First = getLengthString((String) vWordDA.elementAt(0), in_fm, in_fmS);
            int L_Up = getLengthString((String) vWordDA.elementAt(1), in_fm, in_fmS);
            int L_Down = getLengthString((String) vWordDA.elementAt(2), in_fm, in_fmS);
            int L_End = getLengthString((String) vWordDA.elementAt(3), in_fm, in_fmS);
            int L_Max = Math.max(L_Up, L_Down);

            if ((dx+L_First+L_Max+L_End)>in_lenght)
            {
              dx=0;
              dy+=in_dy;
            }

            int dh = in_fm.getHeight();

            drawStringTotalH((String) vWord.elementAt(0), in_x+dx, in_y+dy, in_dy, L_First, in_font, in_fontS, in_fm, in_fmS);
            dx+=L_First;
            drawStringTotalH((String) vWord.elementAt(1), in_x + dx + (L_Max - L_Up) / 2, in_y + dy - dh / 2-3, in_dy,L_Max+10, in_font, in_fontS, in_fm, in_fmS);
            drawStringTotalH((String) vWord.elementAt(2), in_x + dx + (L_Max - L_Down) / 2, in_y + dy + dh / 2+1, in_dy,L_Max+10, in_font, in_fontS, in_fm, in_fmS);
            dx+=L_Max;
            drawStringTotalH((String) vWord.elementAt(3), in_x+dx, in_y+dy, in_dy, L_End, in_font, in_fontS, in_fm, in_fmS);
            dx+=L_End;
            dx+=in_fm.stringWidth(" ");
          }
          else
          {
            int idxOpen = word.indexOf(("[DA")),
                idxClose = word.indexOf(("DA]")),
                wordL1=getLengthString(word.substring(0, idxOpen),in_fm, in_fmS),
                wordL2,wordL3;

            // Reads the current slot text; m_vStrEdit must already hold an element at m_CurDA.
            String strDA=(String)m_vStrEdit.elementAt(m_CurDA);

            wordL2=getLengthString(strDA,in_fm, in_fmS);
            wordL3=getLengthString(word.substring(idxClose+3),in_fm, in_fmS);
            if ((dx+wordL1+wordL2+wordL3)>in_lenght)
            {
              dx=0;
              dy+=in_dy;
            }
            dx+=wordL1;
            Rectangle r;
            int DY=0;
            // Nothing is recorded for the slot box here; its position only serves as the origin
            // for measuring the slot text, shifted down by half a line when that text is a
            // fraction.
            int H=in_fm.getHeight()-2;
            if (strDA.indexOf(("UP]/[DOWN"))>-1)
            {
              DY=H/2;
              r = new Rectangle(in_x + dx - 1, in_y - H + dy-H/2+1, wordL2 + 4, 2* H + 4);
            }
            else
              r = new Rectangle(in_x + dx - 1, in_y - H + dy+1, wordL2 + 4, H + 3);

            drawStringTotalH(strDA, r.x+2, r.y + H+DY, H,wordL2+4, in_font, in_fontS, in_fm, in_fmS);
            dx+=wordL2+3;
            dx+=wordL3;
            // Consumes a slot index as the drawing pass does, so a full measuring pass advances
            // m_CurDA once per slot.
            m_CurDA++;
            dx+=in_fm.stringWidth(" ");
          }
        }
        else
        {
          // Plain words wrap and advance as in the drawing pass: word width plus one space.
          int wordL=getLengthString(word,in_fm, in_fmS);
          if ((dx+wordL)>in_lenght)
          {
            dx=0;
            dy+=in_dy;
          }
          dx+=wordL;
          dx+=in_fm.stringWidth(" ");
        }

      }
      // Adds the last line step, so the height returned matches what drawStringTotal reports for
      // the same text and width.
      dy+=in_dy;
      return dy;
    }

  /**
   * отображение слова с раскрытием формул
   *
   * @param in_GC - Graphics
   * @param in_str    - String
   * @param in_x  - int
   * @param in_y  - int
   * @param in_font   - Font
   * @param in_fontS  - Font
   * @param in_fontCur    - Font
   * @param in_fmCur  - FontMetrics
   * @param in_fmS    - FontMetrics
   * @param in_fm     - FontMetrics
   */
  public void drawWord(Graphics in_GC, String in_str, int in_x, int in_y, Font in_font, Font in_fontS, Font in_fontCur, FontMetrics in_fmCur, FontMetrics in_fm, FontMetrics in_fmS)
    {
      // Draws one word that may hold a text-entry field, a superscript, a subscript or ###
      // commands; each marker is handled only when it is the first "[" in the word.
      int idxOpen = -1, idxClose = -1,
          idx=-1,
          dx=0;

      // A null word draws nothing.
      if (in_str == null)
        return;

      // A word without "[" is drawn directly in in_fontCur.
      if ((idx = in_str.indexOf("["))>-1)
      {
        if ((idxOpen = in_str.indexOf("[TE"))>-1)
        {
          if (idxOpen==idx)
          {
            // Text before "[TE" is drawn in the current font, and the field starts 1 pixel after
            // it.
            in_GC.setFont(in_fontCur);
            String str = in_str.substring(0, idxOpen);
            in_GC.drawString(str, in_x, in_y);
            dx = in_fmCur.stringWidth(str) + 1;
            idxClose = in_str.indexOf("TE]");
            // The text between "[TE" and "TE]" only sets the width of the field box; that text is
            // not painted here.
            str = in_str.substring(idxOpen + 3, idxClose);
            int dh = in_fmCur.getHeight() - 2;
            if (m_bCreateRect)
            {
              // All the field vectors are created together the first time any field is registered,
              // which keeps their indices aligned.
              if (m_vRectEdit == null)
              {
                m_vRectEdit = new Vector(1, 1);
                m_vStrEdit = new Vector(1, 1);
                m_vFontEdit = new Vector(1, 1);
                m_vFontMetricsEdit = new Vector(1, 1);
                m_vEditLetter = new Vector(1, 1);
                m_vEditGC = new Vector(1, 1);
                m_vColorEdit = new Vector(1, 1);
              }

              // The box is the field text width plus 2 pixels wide and two pixels taller than the
              // font height minus 2. With a height of 16 and in_y 100, it starts at y 89 and is 16
              // pixels tall.
              Rectangle r = new Rectangle(in_x + dx, in_y - dh + 3, in_fmCur.stringWidth(str) + 1 + 1, dh + 2);
              m_vRectEdit.addElement(r);

              String strEdit = "";
              m_vStrEdit.addElement(strEdit);

              m_vFontEdit.addElement(in_fontCur);
              m_vFontMetricsEdit.addElement(in_fmCur);
              // Each new field starts with an empty edit string, a "0" marker and black text
              // colour.
              m_vEditLetter.addElement("0");
              // The clipped Graphics is 3 pixels taller than the box and limits any later painting
              // to the field's area.
              Graphics EditGC = in_GC.create(r.x, r.y, r.width, r.height + 3);
              m_vEditGC.addElement(EditGC);
              m_vColorEdit.addElement(Color.black);
            }
            dx += in_fmCur.stringWidth(str) + 1;
            str = in_str.substring(idxClose + 3);
            return;
          }
        }
        // For "[up..up]", the text before the marker is drawn at the baseline and the superscript
        // in the small font a quarter of in_fm's height plus 1 above it; with a height of 16 that
        // is 5 pixels up.
        if ((idxOpen = in_str.indexOf("[up"))>-1)
        {
          if (idxOpen==idx)
          {
            in_GC.setFont(in_fontCur);
            String
                str = in_str.substring(0, idxOpen);
            in_GC.drawString(str, in_x, in_y);
            dx = in_fmCur.stringWidth(str) + 1;
            in_GC.setFont(in_fontS);
            idxClose = in_str.indexOf("up]");
            str = in_str.substring(idxOpen + 3, idxClose);
            int dh = in_fm.getHeight();
            if (str.indexOf("[TE") < 0)
            {
              in_GC.drawString(str, in_x + dx , in_y - dh / 4 - 1);
              dx += in_fmS.stringWidth(str) + 1;
            }
            else
            {
              // A superscript that holds a text-entry field recurses with the small font as the
              // current font, so the field is sized in the small metrics.
              drawWord(in_GC,str, in_x + dx , in_y - dh / 4 - 1, in_font, in_fontS, in_fontS, in_fmS, in_fm,in_fmS);
              dx+=getLengthWord(str,"TE", in_fm);
            }
            str = in_str.substring(idxClose + 3);
            in_GC.setFont(in_fontCur);
            // The rest of the word is drawn recursively at the baseline, so a chain such as
            // "x[up2up]y[down1down]" is handled one marker at a time.
            drawWord(in_GC, str, in_x + dx, in_y, in_font, in_fontS, in_fontCur,in_fmCur,in_fm,in_fmS);
            return;
          }
        }

        // Subscripts work the same way with the "[down" and "down]" markers, 5 characters long,
        // drawn a quarter height minus 1 below the baseline.
        if((idxOpen = in_str.indexOf("[down"))>-1)
        {
          if (idxOpen==idx)
          {
            in_GC.setFont(in_fontCur);
            String
                str = in_str.substring(0, idxOpen);
            in_GC.drawString(str, in_x, in_y);
            dx = in_fmCur.stringWidth(str) + 1;
            in_GC.setFont(in_fontS);
            idxClose = in_str.indexOf("down]");
            str = in_str.substring(idxOpen + 5, idxClose);
            int dh = in_fm.getHeight();
            if (str.indexOf("[TE") < 0)
            {
              in_GC.drawString(str, in_x + dx , in_y + dh / 4 - 1);
              dx += in_fmS.stringWidth(str) + 1;
            }
            else
            {
              drawWord(in_GC,str, in_x + dx , in_y + dh / 4, in_font, in_fontS, in_fontS, in_fmS,in_fm,in_fmS);
              dx+=getLengthWord(str,"TE",in_fm);
            }
            str = in_str.substring(idxClose + 5);
            in_GC.setFont(in_fontCur);
            drawWord(in_GC, str,in_x+dx,in_y,in_font, in_fontS, in_fontCur,in_fmCur, in_fm, in_fmS);
            return;
          }
        }
        idxOpen = in_str.indexOf("###");
        if(idxOpen>-1)
        {
          // A word with ### commands is passed to drawStringTotal with its own measured width as
          // the limit, so it normally stays on one line.
          drawStringTotal( in_GC, in_str, in_x,  in_y,  in_fm.getHeight(),  getLengthString(in_str, in_fm, in_fmS),
                           in_font,  in_fontS,  in_fm,  in_fmS);
          return;
        }
        else
        {
          // Any other bracketed word is drawn as it is, in the current font.
          in_GC.setFont(in_fontCur);
          in_GC.drawString(in_str, in_x, in_y);
          return;
        }
      }
      else
      {
        in_GC.setFont(in_fontCur);
        in_GC.drawString(in_str, in_x, in_y);
      }
    }

    /**
     * расчет ширины строки с учетом формул
     *
     * @param in_str    - String
     * @param in_fm - FontMetrics
     * @param in_fmS    - FontMetrics
     * @return  - int
     */
    public int getLengthString(String in_str, FontMetrics in_fm, FontMetrics in_fmS)
    {
      // Computes the pixel width of a string with its markup, mirroring what drawWord and
      // drawStringTotal would draw; font commands switch metrics for the rest of the string.
      int idxOpen = -1,
          idxClose = -1,
          idx=-1,dx=0;
      String strT="";

      // Reset tokens are checked before anything else: the part before them is measured, one space
      // is taken off, and the remainder is measured with metrics for mFontLOld, the font saved
      // when an earlier command was measured.
      if((idx = in_str.indexOf("###fn"))>-1)
      {
        String str = in_str.substring(0, idx);
        dx+=getLengthString(str,in_fm, in_fmS);
        dx-=in_fm.stringWidth(" ");
        try
        {
          str = in_str.substring(idx + 5);
          // Exceptions are ignored, so on failure the result covers only the part before the
          // token.
          mFontL=mFontLOld;
          in_fm = m_quizz.getFontMetrics(mFontLOld);
          dx+=getLengthString(str,in_fm, in_fmS);
        }
        catch(Exception e)
        {
        }

        return dx;
      }
      // ###sn and ###szn are measured the same way, also switching back to mFontLOld.
      if((idx = in_str.indexOf("###sn"))>-1)
      {
        String str = in_str.substring(0, idx);
        dx+=getLengthString(str,in_fm, in_fmS);

        try
        {
          str = in_str.substring(idx + 5);
          mFontL=mFontLOld;
          dx-=in_fm.stringWidth(" ");
          in_fm = m_quizz.getFontMetrics(mFontLOld);
          dx+=getLengthString(str,in_fm, in_fmS);
        }
        catch(Exception e)
        {
        }

        return dx;
      }
      if((idx = in_str.indexOf("###szn"))>-1)
      {
        String str = in_str.substring(0, idx);
        dx+=getLengthString(str,in_fm, in_fmS);

        try
        {
          str = in_str.substring(idx + 6);
          mFontL=mFontLOld;
          dx-=in_fm.stringWidth(" ");
          in_fm = m_quizz.getFontMetrics(mFontLOld);
          dx+=getLengthString(str,in_fm, in_fmS);
        }
        catch(Exception e)
        {
        }

        return dx;
      }
      if ((idx = in_str.indexOf("["))>-1)
      {
        int idx1 =0,idx2 = in_str.indexOf("[UP");
        // A root is measured here only when ###sqrt comes before any fraction marker and a closing
        // "sqrt]" exists. The width is prefix + body + 6 + index in the small metrics + 4 + the
        // rest.
        if((idx1 = in_str.indexOf("###sqrt"))>-1)
        {
          if(idx2<0||idx1<idx2)
          {
            idxOpen = in_str.indexOf("[sqrt",idx1);
            idxClose = in_str.indexOf("sqrt]",idxOpen);
            if(idxClose>-1)
            {
              dx+=getLengthString(in_str.substring(0, idx1),in_fm, in_fmS);
              strT=in_str.substring(idxOpen+5,idxClose);
              dx+=getLengthString(strT,in_fm, in_fmS)+6;
              // "###sqrt " is 8 characters including its space, so the index is the text between
              // that and "[sqrt".
              strT=in_str.substring(idx1+8,idxOpen);
              dx+=in_fmS.stringWidth(strT)+4;
              strT=in_str.substring(idxClose+5);
              dx+=getLengthString(strT,in_fm, in_fmS);
              return dx;
            }
          }
        }
        // Fraction width is the wider of numerator and denominator plus the text on either side;
        // with 10, 30, 20 and 5, the result is 45.
        if (idx2>-1)
        {
          Vector vWord = separateString(in_str);
          int L_First = getLengthString((String) vWord.elementAt(0), in_fm, in_fmS);
          int L_Up = getLengthString((String) vWord.elementAt(1), in_fm, in_fmS);
          int L_Down = getLengthString((String) vWord.elementAt(2), in_fm, in_fmS);
          int L_Last = getLengthString((String) vWord.elementAt(3), in_fm, in_fmS);

          return Math.max(L_Up, L_Down) + L_First + L_Last;
        }
        // A text-entry field counts its box width from getLengthWord, plus 1, followed by the
        // width of the text after "TE]".
        if ((idxOpen = in_str.indexOf("[TE"))>-1)
        {
          if (idxOpen==idx)
          {
            String
                str = in_str.substring(0, idxOpen);
            dx = in_fm.stringWidth(str);
            str = in_str.substring(idxOpen);
            dx += getLengthWord(str,"TE", in_fm) + 1;
            idxClose = in_str.indexOf("TE]");
            str = in_str.substring(idxClose + 3);
            dx += getLengthString(str, in_fm, in_fmS);
            return dx;
          }
        }

        // A superscript counts the text before it plus 1, its content in the small metrics plus 1,
        // and then the rest.
        if ((idxOpen = in_str.indexOf("[up"))>-1)
        {
          if (idxOpen==idx)
          {
            String
                str = in_str.substring(0, idxOpen);
            dx = in_fm.stringWidth(str) + 1;
            idxClose = in_str.indexOf("up]");
            str = in_str.substring(idxOpen, idxClose + 3);
            dx += getLengthWord(str,"up", in_fmS) + 1;
            str = in_str.substring(idxClose + 3);
            dx += getLengthString(str, in_fm, in_fmS);
            return dx;
          }
        }

        if((idxOpen = in_str.indexOf("[down"))>-1)
        {
          if (idxOpen==idx)
          {
            String
                str = in_str.substring(0, idxOpen);
            dx = in_fm.stringWidth(str) + 1;
            str = in_str.substring(idxOpen);
            dx += getLengthWord(str,"down", in_fmS) + 1;
            idxClose = in_str.indexOf("down]");
            str = in_str.substring(idxClose + 5);
            dx += getLengthString(str, in_fm, in_fmS);
            return dx;
          }
        }
        if((idx =  in_str.indexOf("###"))>-1)
        {
          // A colour command adds no width: the text before it and the text after its "]" are
          // measured and added.
          if((idx =  in_str.indexOf("###c["))>-1)
          {
            String str = in_str.substring(0, idx);
            dx+=getLengthString(str,in_fm, in_fmS);
            idxClose = in_str.indexOf("]",idx);
            str = in_str.substring(idxClose+1);
            dx+=getLengthString(str,in_fm, in_fmS);
            return dx;
          }
          if((idx =  in_str.indexOf("###f["))>-1)
          {
            idxClose = in_str.indexOf("]",idx);
            String str = in_str.substring(0, idx);
            dx+=getLengthString(str,in_fm, in_fmS);
            dx-=in_fm.stringWidth(" ");
            try
            {
              str = in_str.substring(idxClose+1);
              // Saves the font the current metrics belong to as mFontLOld, which the later reset
              // tokens switch back to; the remainder is then measured in the new face.
              mFontLOld=in_fm.getFont();
              String strFont=in_str.substring(in_str.indexOf("###f")+5,in_str.indexOf("]"));
              int iStyle=mFontLOld.getStyle();
              int iSize=mFontLOld.getSize();

              mFontL=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+iStyle+iSize);
              if ( mFontL == null)
              {
                mFontL = new Font(strFont,iStyle,iSize);
                m_quizz.m_parentApplet.m_fonts.put(strFont+iStyle+iSize,mFontL);
                in_fm = m_quizz.getFontMetrics(mFontL);
                m_quizz.m_parentApplet.m_fms.put(strFont+iStyle+iSize,in_fm);
              }
              else
                in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+iStyle+iSize);
              dx+=getLengthString(str,in_fm, in_fmS);
            }
            catch(Exception e)
            {
            }
            return dx;
          }
          if((idx =  in_str.indexOf("###s["))>-1)
          {
            idxClose = in_str.indexOf("]",idx);
            String str = in_str.substring(0, idx);
            dx+=getLengthString(str,in_fm, in_fmS);
            str = in_str.substring(idxClose+1);


            try
            {

              mFontLOld=in_fm.getFont();
              // Unknown style names measure as plain, as they draw.
              int style=Font.PLAIN;
              String strParameter=in_str.substring(idx+5,in_str.indexOf("]"));
              if(strParameter.equalsIgnoreCase("bold"))
                style=Font.BOLD;
              else if(strParameter.equalsIgnoreCase("bold+italic"))
                style=Font.BOLD | Font.ITALIC;
              else if(strParameter.equalsIgnoreCase("italic+bold"))
                style=Font.BOLD | Font.ITALIC;
              else if(strParameter.equalsIgnoreCase("italic"))
               style=Font.ITALIC;

              dx-=in_fm.stringWidth(" ");

              String strFont=mFontLOld.getName();
              int iSize=mFontLOld.getSize();

              mFontL=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+iSize);
              if ( mFontL == null)
              {
                mFontL = new Font(strFont,style,iSize);
                m_quizz.m_parentApplet.m_fonts.put(strFont+style+iSize,mFontL);
                in_fm = m_quizz.getFontMetrics(mFontL);
                m_quizz.m_parentApplet.m_fms.put(strFont+style+iSize,in_fm);
              }
              else
                in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+iSize);
            }
            catch(Exception e)
            {
            }
            dx+=getLengthString(str,in_fm, in_fmS);
            return dx;
          }
          if((idx =  in_str.indexOf("###sz["))>-1)
          {
            idxClose = in_str.indexOf("]",idx);
            String str = in_str.substring(0, idx);
            dx+=getLengthString(str,in_fm, in_fmS);
            str = in_str.substring(idxClose+1);
            try
            {
              mFontLOld=in_fm.getFont();
              dx-=in_fm.stringWidth(" ");
              // A size that fails to parse is caught after the space correction, and the remainder
              // is then measured with the previous metrics.
              int size=Integer.parseInt(in_str.substring(in_str.indexOf(("###sz"))+6,in_str.indexOf("]")));
              String strFont=mFontLOld.getName();
              int style=mFontLOld.getStyle();

              mFontL=(Font)m_quizz.m_parentApplet.m_fonts.get(strFont+style+size);
              if ( mFontL == null)
              {
                mFontL = new Font(strFont,style,size);
                m_quizz.m_parentApplet.m_fonts.put(strFont+style+size,mFontL);
                in_fm = m_quizz.getFontMetrics(mFontL);
                m_quizz.m_parentApplet.m_fms.put(strFont+style+size,in_fm);
              }
              else
                in_fm = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strFont+style+size);
            }
            catch(Exception e)
            {
            }
            dx+=getLengthString(str,in_fm, in_fmS);
            return dx;
          }
          if((idx =  in_str.indexOf("###p"))>-1)
          {
            if((idxOpen =  in_str.indexOf("[",idx))>-1)
            {
              // An inline image counts the text before "###", a space, the image width when it
              // loads, then another space and the text after "]".
              strT=in_str.substring(0,in_str.indexOf("###"));
              dx+=getLengthString(strT,in_fm, in_fmS);
              dx+=in_fm.stringWidth(" ");
              String str;
              idxClose = in_str.indexOf("]",idxOpen);
              if (in_str.indexOf("{")>-1)
                str = in_str.substring(idxOpen + 2,idxClose-1).trim();
              else if (in_str.indexOf("[-")>-1)
                str = in_str.substring(idxOpen + 2,idxClose-1).trim();
              else
                str = in_str.substring(idxOpen + 1,idxClose).trim();

              Image img=m_quizz.loadImage(str);
              if(img!=null)
                dx+=img.getWidth(null);

              if (idxClose>-1)
              {
                dx+=in_fm.stringWidth(" ");
                strT=in_str.substring(idxClose+1).trim();
                dx+=getLengthString(strT,in_fm, in_fmS);
              }
              return dx;
            }
          }
        }

		      // Fallback for other bracketed text: with several words, each word is measured
		      // recursively and followed by one space, trailing space included. For "ab cd" with
		      // widths 12 and 14 and a space of 4, that gives 34; a single word uses its plain
		      // width.
		      Vector v = stringToVectorWord(in_str," ");

		      for(int i = 0; i < v.size(); i++)
          if(v.size()>1)
          {
		        dx+=getLengthString((String)v.elementAt(i),in_fm, in_fmS);
		        dx+=in_fm.stringWidth(" ");
          }
          else
            dx=in_fm.stringWidth(in_str);

        return dx;
      }
      else
        return in_fm.stringWidth(in_str);
    }

    /**
     * расчет ширины слова без учета формул
     *
     * @param in_str    - String
     * @param in_separate   - String
     * @param in_fm - FontMetrics
     * @return  - Int
     */
    public int getLengthWord(String in_str, String in_separate, FontMetrics in_fm)
    {
      // Returns the plain width of the content between "[sep" and "sep]", or 0 when the opening
      // marker is absent.
      int idxOpen = -1, idxClose = -1,
          idxOpenTE=-1,idxCloseTE=-1,
          dx=0;
      String str="";

      if((idxOpen = in_str.indexOf("["+in_separate))>-1)
      {
        idxClose = in_str.indexOf(in_separate+"]");
        // When a [TE..TE] field sits inside the content, the width counts the text up to "[TE"
        // plus the field's width from a recursive call; text after "TE]" is not counted.
        if((idxOpenTE = in_str.indexOf("[TE"))>-1&&idxOpenTE!=idxOpen)
        {
          idxCloseTE=in_str.indexOf("TE]");
          str = in_str.substring(idxOpen + in_separate.length()+1, idxOpenTE);
          dx = in_fm.stringWidth(str);
          str=in_str.substring(idxOpenTE,idxCloseTE+3);
          dx += getLengthWord(str, "TE", in_fm);
        }
        else
        {
          // For "[up2up]" with separator "up", this measures just "2".
          str = in_str.substring(idxOpen + in_separate.length()+1, idxClose);
          dx += in_fm.stringWidth(str);
        }
      }
      return dx;
    }

    /**
     * получение ключа параметра реакции в зависимости от m_ShowLink
     *
     * @return String - REACTION_CORRECT или REACTION_INCORRECT
     */
    public String getLinkParameter()
    {
      String strParameter=null;
      // Only a ShowLink of exactly 0 selects the correct-reaction key; the initial -1 and any
      // other value select the incorrect one.
      if (m_quizz.m_ShowLink==0)
        strParameter="REACTION_CORRECT";
      else
        strParameter="REACTION_INCORRECT";

      return strParameter;
    }

    /**
     * получение TXT_LINK в блоке адаптации текста проверки в зависимости от правильности проверки ответа
     *
     * @param in_count - int 1-не правильно, 0-правильно
     * @return String - значение TXT_***LINK для данного ответа
     */
    public String getstrLink(int in_count)
    {
      String strParameter=null;

      // In-count 1 looks up the incorrect-answer link first and falls back to TXT_LINK; any other
      // value reads TXT_LINK directly, so null comes back only when the keys are absent.
      if (in_count==1)
      {
        strParameter=(String) m_quizz.m_paramQuizz.get("TXT_INCORRECT_LINK");
        if (strParameter==null)
          strParameter=(String) m_quizz.m_paramQuizz.get("TXT_LINK");
      }
      else
        strParameter=(String) m_quizz.m_paramQuizz.get("TXT_LINK");
      return strParameter;
    }

    /**
     * получение LINK в блоке адаптации стиля Link в зависимости от правильности проверки ответа
     *
     * @param in_count - int 1-не правильно, 0-правильно
     * @return String - значение ***LINK для данного ответа
     */
    public String getstrLinkHTML(int in_count)
    {
      String strParameter=null;

      // Same lookup rule as getstrLink, using the INCORRECT_LINK and LINK keys.
      if (in_count==1)
      {
        strParameter=(String) m_quizz.m_paramQuizz.get("INCORRECT_LINK");
        if (strParameter==null)
          strParameter=(String) m_quizz.m_paramQuizz.get("LINK");
      }
      else
      {
        strParameter=(String) m_quizz.m_paramQuizz.get("LINK");
      }
      return strParameter;
    }

    /**
     * получение REACTION_ в блоке адаптации текста проверки в зависимости от правильности проверки ответа
     *
     * @param in_count - int 1-не правильно, 0-правильно
     * @return String - значение REACTION_*** для данного ответа
     */
    public String getstrLinkTXT(int in_count)
    {
      String strParameter=null;

      // Only 0 selects the correct reaction; every other value, not only 1, selects the incorrect
      // one.
      if (in_count==0)
        strParameter=(String) m_quizz.m_paramQuizz.get("REACTION_CORRECT");
      else
        strParameter=(String) m_quizz.m_paramQuizz.get("REACTION_INCORRECT");

      return strParameter;
    }

    /**
     * Инициализация параметров отображения
     */
    public void initGfxParameters()
    {
      if(m_quizz.m_parentApplet.DEBUG)
        System.out.println(("IGFQ 1: time="+(System.currentTimeMillis())));
      // Layout parameters are read first, because the face names, sizes and style they set become
      // the font cache keys below.
      readParamLayout();

      if(m_quizz.m_parentApplet.DEBUG)
        System.out.println(("IGFQ 1a: time="+(System.currentTimeMillis())));

      // Title font is bold Helvetica one point larger than the question size; with the default 13
      // its key is "Helvetica114".
      fontTitle=(Font)m_quizz.m_parentApplet.m_fonts.get("Helvetica"+Font.BOLD+(SizeShriftQuestion+1));
      if ( fontTitle == null)
      {
        fontTitle = new Font("Helvetica", Font.BOLD, SizeShriftQuestion + 1);
        m_quizz.m_parentApplet.m_fonts.put("Helvetica"+Font.BOLD+(SizeShriftQuestion+1),fontTitle);
        fmTitle = m_quizz.getFontMetrics(fontTitle);
        m_quizz.m_parentApplet.m_fms.put("Helvetica"+Font.BOLD+(SizeShriftQuestion+1),fmTitle);
      }
      else
        fmTitle = (FontMetrics)m_quizz.m_parentApplet.m_fms.get("Helvetica"+Font.BOLD+(SizeShriftQuestion+1));

      if(m_quizz.m_parentApplet.DEBUG)
        System.out.println(("IGFQ 2b: time="+(System.currentTimeMillis())));

      // The question font key is face + style + size, "Helvetica013" with the defaults, and the
      // small font below is 3 points smaller, "Helvetica010".
      fontQuestion=(Font)m_quizz.m_parentApplet.m_fonts.get(strShriftQuestion+StyleQuestion+SizeShriftQuestion);
      if ( fontQuestion == null)
      {
        fontQuestion = new Font(strShriftQuestion, StyleQuestion, SizeShriftQuestion);
        m_quizz.m_parentApplet.m_fonts.put(strShriftQuestion+StyleQuestion+SizeShriftQuestion,fontQuestion);
        fmQuestion = m_quizz.getFontMetrics(fontQuestion);
        m_quizz.m_parentApplet.m_fms.put(strShriftQuestion+StyleQuestion+SizeShriftQuestion,fmQuestion);
      }
      else
        fmQuestion = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strShriftQuestion+StyleQuestion+SizeShriftQuestion);

      if(m_quizz.m_parentApplet.DEBUG)
        System.out.println(("IGFQ 2c: time="+(System.currentTimeMillis())));

      fontQuestionS=(Font)m_quizz.m_parentApplet.m_fonts.get(strShriftQuestion+StyleQuestion+(SizeShriftQuestion-3));
      if ( fontQuestionS == null)
      {
        fontQuestionS = new Font(strShriftQuestion, StyleQuestion, SizeShriftQuestion - 3);
        m_quizz.m_parentApplet.m_fonts.put(strShriftQuestion+StyleQuestion+(SizeShriftQuestion-3),fontQuestionS);
        fmQuestionS = m_quizz.getFontMetrics(fontQuestionS);
        m_quizz.m_parentApplet.m_fms.put(strShriftQuestion+StyleQuestion+(SizeShriftQuestion-3),fmQuestionS);
      }
      else
        fmQuestionS = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strShriftQuestion+StyleQuestion+(SizeShriftQuestion-3));

      strParameter = (String) m_quizz.m_paramQuizz.get("QUESTION");
      if (strParameter != null)
        strQuizz = strParameter;

      if(m_quizz.m_parentApplet.DEBUG)
        System.out.println(("IGFQ 2d: time="+(System.currentTimeMillis())));

      // A fraction anywhere in the question doubles the line step for every question line.
      if (strQuizz.indexOf("UP]/[DOWN")>-1)
        dyQuestion=2*fmQuestion.getHeight()+4;
      else
        dyQuestion = fmQuestion.getHeight()+2;

      m_fileQ=(String) m_quizz.m_paramQuizz.get("FILE_IMAGE");

      if(m_quizz.m_parentApplet.DEBUG)
        System.out.println(("IGFQ 2e: time="+(System.currentTimeMillis())));

      // Answer fonts come from the answer face, style and size fields; the small variant is 3
      // points smaller.
      fontAns=(Font)m_quizz.m_parentApplet.m_fonts.get(strShriftAns+StyleAnswer+SizeShriftAns);
      if ( fontAns == null)
      {
        fontAns = new Font(strShriftAns, StyleAnswer, SizeShriftAns);
        m_quizz.m_parentApplet.m_fonts.put(strShriftAns+StyleAnswer+SizeShriftAns,fontAns);
        fmAns = m_quizz.getFontMetrics(fontAns);
        m_quizz.m_parentApplet.m_fms.put(strShriftAns+StyleAnswer+SizeShriftAns,fmAns);
      }
      else
        fmAns = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strShriftAns+StyleAnswer+SizeShriftAns);

      fontAnsS=(Font)m_quizz.m_parentApplet.m_fonts.get(strShriftAns+StyleAnswer+(SizeShriftAns-3));
      if ( fontAnsS == null)
      {
        fontAnsS = new Font(strShriftAns, StyleAnswer, SizeShriftAns-3);
        m_quizz.m_parentApplet.m_fonts.put(strShriftAns+StyleAnswer+(SizeShriftAns-3),fontAnsS);
        fmAnsS = m_quizz.getFontMetrics(fontAnsS);
        m_quizz.m_parentApplet.m_fms.put(strShriftAns+StyleAnswer+(SizeShriftAns-3),fmAnsS);
      }
      else
        fmAnsS = (FontMetrics)m_quizz.m_parentApplet.m_fms.get(strShriftAns+StyleAnswer+(SizeShriftAns-3));

      dyAns=fmAns.getHeight()+1;
    }

    /**
     * Инициализация параметров вопроса
     */
    public void initQuestion()
    {
      // Requires initGfxParameters first, for the fonts, dyQuestion and m_fileQ; an empty or null
      // question gives yAnswer 0.
      if (strQuizz != null && strQuizz.length() >= 1)
      {
        if (m_fileQ != null)
        {
          imgQ = m_quizz.loadImage(m_fileQ);

          if (imgQ != null)
          {
            HeightQ = imgQ.getHeight(null);
            WidthQ = imgQ.getWidth(null);
            // Images higher than 200 or wider than 300 are scaled to fit a 200x120 box, keeping
            // the side with the larger ratio. A 400x150 image gives kx 2 and ky 1.25, so it
            // becomes 200x75.
            if (HeightQ > 200 || WidthQ > 300)
            {
              double kx = WidthQ / 200.0;
              double ky = HeightQ / 120.0;
              m_Zoom=true;
              if (kx > ky)
              {
                WidthQ = 200;
                HeightQ = (int) (HeightQ / kx);
              }
              else
              {
                HeightQ = 120;
                WidthQ = (int) (WidthQ / ky);
              }
            }
          }
        }

        // Text width is the frame width minus the image, its offsets, 10 pixels and the scroll
        // bar; with 640, 4, 200, 4 and 16 it is 406.
        m_LenghtQ = mWidth -
                    (m_xImage + WidthQ + m_dxQuestion) - 10 -
                    m_quizz.m_WidthScroll;
        int dy = 0;

        long time=System.currentTimeMillis();
        // Measuring advances m_CurDA and can change the shared font fields, so later drawing
        // passes start from whatever state this leaves.
        dy = drawStringTotalH(strQuizz, 0, 0, dyQuestion, m_LenghtQ, fontQuestion,fontQuestionS,fmQuestion,fmQuestionS);
        if(System.currentTimeMillis()-time>5000)
          System.out.println(("initQuestion: dtime="+(System.currentTimeMillis()-time)));

        // Answers start below the measured question. Two 18-pixel lines with m_yImage 4 and
        // m_dyQuestion 3 give 36 + 21 + 4 - 3 = 58, or 64 when the title is drawn.
        yAnswer = dy +  21 + m_yImage - m_dyQuestion;

        if (m_quizz.m_parentApplet.drawTitle)
          yAnswer += 2 * m_dyQuestion;

        // Answers are never placed above the bottom of the image: with an image height of 75,
        // yAnswer becomes at least 85.
        if (yAnswer < HeightQ + m_yImage + 6)
          yAnswer = HeightQ + m_yImage + 6;
      }
      else
        yAnswer = 0;

    }

    /**
     * Scratch value for parameter lookups; mFontL and mFontLOld are the current and saved fonts
     * that getLengthString uses, shared across its recursive calls.
     */
    String strParameter = null;
    Font mFontL = null,
         mFontLOld=null;

    /**
     * чтение параметров отображения
     */
    public void readParamLayout()
    {
      // Each key is optional and a missing one keeps the current value; numeric keys go through
      // Integer.parseInt, whose NumberFormatException is not caught here.
      strParameter = (String) m_quizz.m_paramLayout.get("COLOR_TXT_QUESTION");
      if (strParameter != null)
        m_quizz.m_ColorTXT_Question = zUtil.parseHTMLColor(strParameter);
      // The question background is always taken from the applet, whatever the parameters say.
      m_quizz.m_ColorBGR_Question=m_quizz.m_parentApplet.mColorBGRQ;

      strParameter = (String) m_quizz.m_paramLayout.get("X_IMAGE");
      if (strParameter != null)
        m_xImage = Integer.parseInt(strParameter);

      strParameter = (String) m_quizz.m_paramLayout.get("Y_IMAGE");
      if (strParameter != null)
        m_yImage = Integer.parseInt(strParameter);

      strParameter = (String) m_quizz.m_paramLayout.get("DX_QUESTION");
      if (strParameter != null)
        m_dxQuestion = Integer.parseInt(strParameter);

      strParameter = (String) m_quizz.m_paramLayout.get("FONT_QUESTION");
      if (strParameter != null)
        strShriftQuestion = strParameter;

      strParameter = (String) m_quizz.m_paramLayout.get("SIZE_QUESTION");
      if (strParameter != null)
        SizeShriftQuestion = Integer.parseInt(strParameter);

      strParameter = (String) m_quizz.m_paramLayout.get("STYLE_QUESTION");
      if (strParameter != null)
      {
        // Only BOLD and ITALIC, in any case, are recognised; any other value leaves StyleQuestion
        // as it was.
        if (strParameter.equalsIgnoreCase("BOLD"))
          StyleQuestion = Font.BOLD;
        else if (strParameter.equalsIgnoreCase("ITALIC"))
          StyleQuestion = Font.ITALIC;
      }

      strParameter = (String) m_quizz.m_paramLayout.get("COLOR_FON_ANSWERS");
      if (strParameter != null)
        m_ColorBGR_Answers = zUtil.parseHTMLColor(strParameter);
    }

    public int setNeedParameters()
    {
      // Reads the first three fields of the quiz's parsed state as integers: USER_OK, ShowLink,
      // and a right-answers flag that, when it is 1, also disables the check button.
      m_quizz.m_USER_OK=Integer.parseInt((String)m_quizz.vGfxQuizz.elementAt(0));
      m_quizz.m_ShowLink=Integer.parseInt((String)m_quizz.vGfxQuizz.elementAt(1));
      if (Integer.parseInt((String)m_quizz.vGfxQuizz.elementAt(2))==1)
      {
        m_quizz.m_ShowRightAns=true;
        m_quizz.setbutCheckState(false);
      }
      else
        m_quizz.m_ShowRightAns=false;

      // A negative USER_OK means the page holds no answer, which matches the -1 set by
      // setInitParameters.
      if(m_quizz.m_USER_OK<0)
        m_quizz.setIsAnswer(false);
      else
        m_quizz.setIsAnswer(true);

      // Returns the applet's mCountNeedParameters value as it is.
      return m_quizz.m_parentApplet.mCountNeedParameters;
    }

    /**
     * установка состояния; по умолчанию ничего не делает
     */
    public void setState()
    {
    }

    /**
     * инициализация данных
     */
    public void setInitParameters()
    {
      // Puts the quiz in the no-answer state: -1 for both link and user result, and no right
      // answers shown.
      m_quizz.m_ShowLink=-1;
      m_quizz.m_ShowRightAns=false;
      m_quizz.m_USER_OK=-1;
      m_quizz.setIsAnswer(false);
    }

    /**
     * @param in_quizz - Quizz
     */
    public final void setQuizz(Quizz in_quizz)
    {
      // Copies the frame size from the quiz and takes the drag colours from the applet, or fixed
      // defaults when the applet has none; final, so subclasses keep this binding.
      m_quizz = in_quizz;
      mHeight = m_quizz.mHeight;
      mWidth = m_quizz.mWidth;
      if(m_quizz.m_parentApplet.m_ColorDrag!=null)
        m_ColorDrag =m_quizz.m_parentApplet.m_ColorDrag;
      else
        m_ColorDrag =new Color(225,207,255);
      if(m_quizz.m_parentApplet.m_ColorDragAct!=null)
        m_ColorDragAct =m_quizz.m_parentApplet.m_ColorDragAct;
      else
        m_ColorDragAct =new Color(242,182,242);
    }

    /**
     * разбиение строки на слова
     *
     * @param in_string - String
     * @param in_separate   - String
     * @return  - Vector
     */
    public Vector stringToVectorWord(String in_string, String in_separate)
    {
      // Splits on the separator but keeps [UP..DOWN], [up..up], [TE..TE], [down..down] and
      // [sqrt..sqrt] whole when a separator falls inside them; after 5 seconds it returns what it
      // has.
      long time=System.currentTimeMillis();
      // Two separators in a row produce an empty token, and a trailing separator produces none
      // because the loop stops once the start reaches the original length.
      Vector out_vector = new Vector(1,10);

      int[] indx1 = new int[2];
      indx1[0] = 0;
      int sep_len = in_separate.length();
      int str_len = in_string.length();
      do
      {
        indx1[1] = in_string.indexOf(in_separate, indx1[0]);
        if(System.currentTimeMillis()-time>5000)
        {
          System.out.println(("STVV 1: dtime="+(System.currentTimeMillis()-time)+" indx1[1]="+indx1[1]));
          return out_vector;
        }

        if (indx1[1] <= -1)
        {
          out_vector.addElement(in_string.substring(indx1[0], str_len));
          break;
        }
        else if (in_string.indexOf("[UP",indx1[0])<indx1[1]&&in_string.indexOf("DOWN]",indx1[0])>indx1[1])
        {
          // A separator is appended so a construct at the very end still has one after it. For "a
          // [up2 3up] b" the result is "a", "[up2 3up]", "b"; str_len was taken before the append,
          // so no extra token follows.
          if(in_string.lastIndexOf(in_separate)<in_string.length())
            in_string+=in_separate;
          do
          {
            indx1[1] = in_string.indexOf(in_separate, indx1[1]+1);
            if(System.currentTimeMillis()-time>5000)
            {
              System.out.println(("STVV 2: dtime="+(System.currentTimeMillis()-time)+" indx1[1]="+indx1[1]));
              break;
            }
          }
          while(in_string.indexOf("DOWN]",indx1[0]+1)>indx1[1]);
        }
        else if (in_string.indexOf("[up",indx1[0])<indx1[1]&&in_string.indexOf("up]",indx1[0])>indx1[1])
        {
          if (in_string.lastIndexOf(in_separate)<in_string.length())
            in_string+=in_separate;
          do
          {
            indx1[1] = in_string.indexOf(in_separate, indx1[1]+1);
            if(System.currentTimeMillis()-time>5000)
            {
              System.out.println(("STVV 3: dtime="+(System.currentTimeMillis()-time)+" indx1[1]="+indx1[1]));
              break;
            }

          }
          while (in_string.indexOf("up]",indx1[0]+1)>indx1[1]);
        }
        else if (in_string.indexOf("[TE",indx1[0])<indx1[1]&&in_string.indexOf("TE]",indx1[0])>indx1[1])
        {
          if (in_string.lastIndexOf(in_separate)<in_string.length())
            in_string+=in_separate;
          do
          {
            indx1[1] = in_string.indexOf(in_separate, indx1[1]+1);
            if(System.currentTimeMillis()-time>5000)
            {
              System.out.println(("STVV 4: dtime="+(System.currentTimeMillis()-time)+" indx1[1]="+indx1[1]));
              break;
            }
          }
          while (in_string.indexOf("TE]",indx1[0]+1)>indx1[1]);
        }
        else if (in_string.indexOf("[down",indx1[0])<indx1[1]&&in_string.indexOf("down]",indx1[0])>indx1[1])
        {
          if (in_string.lastIndexOf(in_separate)<in_string.length())
            in_string+=in_separate;

          do
          {
            indx1[1] = in_string.indexOf(in_separate, indx1[1]+1);
            if(System.currentTimeMillis()-time>5000)
            {
              System.out.println(("STVV 5: dtime="+(System.currentTimeMillis()-time)+" indx1[1]="+indx1[1]));
              break;
            }
          }
          while(in_string.indexOf("down]",indx1[0]+1)>indx1[1]);
        }
        else if (in_string.indexOf("[sqrt",indx1[0])<indx1[1]&&in_string.indexOf("sqrt]",indx1[0])>indx1[1])
        {
          if (in_string.lastIndexOf(in_separate)<in_string.length())
            in_string+=in_separate;

          do
          {
            indx1[1] = in_string.indexOf(in_separate, indx1[1]+1);
            if(System.currentTimeMillis()-time>5000)
            {
              System.out.println(("STVV 6: dtime="+(System.currentTimeMillis()-time)+" indx1[1]="+indx1[1]));
              break;
            }
          }
          while(in_string.indexOf("sqrt]",indx1[0]+1)>indx1[1]);
        }
        // The token runs from the current start up to the separator, and the next search begins
        // just after it.
        out_vector.addElement(in_string.substring(indx1[0], indx1[1]));
        indx1[0] = indx1[1] + sep_len;
      }
      while (indx1[0] < str_len);
      return out_vector;
    }

    /**
     * разбиение строки на подстроки из которых состоит заданиеи
     *
     * @param in_str    - String
     * @return  - Vector
     */
    public Vector separateString(String in_str)
    {
      // Splits a fraction into four pieces: text before "[UP" (empty when it is absent),
      // numerator, denominator, and text after "DOWN]". For "x=[UP1UP]/[DOWN2DOWN]+y" they are
      // "x=", "1", "2", "+y".
      Vector out_vector=new Vector(1,1);
      int idxOpen = -1, idxClose = -1;

      if((idxOpen=in_str.indexOf("[UP"))>-1)
        out_vector.addElement(in_str.substring(0,idxOpen));
      else
        out_vector.addElement("");
      idxClose = in_str.indexOf("UP]");

      out_vector.addElement(in_str.substring(idxOpen + 3, idxClose));
      idxOpen = in_str.indexOf("[DOWN");
      idxClose = in_str.indexOf("DOWN]");
      out_vector.addElement(in_str.substring(idxOpen + 5, idxClose));

      out_vector.addElement(in_str.substring(idxClose+5));
      return out_vector;
    }

    /**
     * разбиение строки [DA] на подстроки из которых состоит заданиеи
     *
     * @param in_str    - String
     * @return  - Vector
     */
    public Vector separateStringDA(String in_str)
    {
      Vector
          vWord = separateString(in_str);
      // Works on a local copy of the slot index, so substituting slot texts for measurement leaves
      // m_CurDA unchanged.
      int CurDA=m_CurDA;
      for (int j=0;j<vWord.size();j++)
      {
        String str=(String)vWord.elementAt(j);
        if (str.indexOf(("[DA]"))>-1)
        {
          // A piece holding [DA] is split on the marker and rebuilt with each segment followed by
          // a space and the next slot text; for "a[DA]" with slot text "5" the result is "a 5".
          Vector vDA=stringToVectorWord(str,"[DA]");
          // When text follows the last marker, that final segment is removed before rebuilding;
          // for "[DA]b" the segments "" and "b" become just "", giving " 5".
          if(str.lastIndexOf("[DA]")<(str.length()-4) )//выделить в (String)vWord.elementAt(j) часть после "[DA]"
            vDA.removeElementAt(vDA.size()-1);
          String newStr="",strDA;
          for (int i=0;i<vDA.size();i++)
          {
            strDA=(String)m_vStrEdit.elementAt(CurDA);
            newStr+=(String)vDA.elementAt(i)+" "+strDA;
            CurDA++;
          }
          vWord.setElementAt(newStr,j);
        }
      }
      return vWord;
    }
}
