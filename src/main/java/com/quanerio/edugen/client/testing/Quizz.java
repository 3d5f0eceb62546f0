/*
 * Shows one quiz page inside the parent QuizzApplet as an AWT panel. loadQuizz reads the page
 * number and quiz ID from the applet's test vectors and builds a script name. It parses the
 * script's NAME = VALUE lines into m_paramQuizz, resizes the applet when the script asks for
 * another size, and loads a layout table that quiz values override. It then creates the renderer
 * class named by QUIZZ_TYPE by reflection and paints. Painting goes through a static back buffer
 * shared by all instances, and mouse and key events are passed to m_Answer with y moved into
 * answer-area, scroll-adjusted coordinates.
 */
package com.quanerio.edugen.client.testing;

import com.quanerio.awt.zImageButton;
import com.quanerio.awt.zTextButton;
import com.quanerio.edugen.client.testing.gfxquizzlib.Answer;
import com.quanerio.edugen.client.testing.gfxquizzlib.GfxQuizz;
import com.quanerio.edugen.client.testing.gfxquizzlib.Link;
import com.quanerio.edugen.client.testing.gfxquizzlib.Question;
import com.quanerio.util.zUtil;

import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Event;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Scrollbar;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Quizz extends Panel
{

  /**
   * Renderer for the current page, created in loadQuizz by addGfxQuizz; paint, the mouse handlers
   * and keyDown all treat null as "nothing loaded".
   */
  public GfxQuizz mGfxQuizz = null;
  /**
   * Folder prefix taken from AT_PATH, used only when the applet's mUseAT_PATH is set; placed
   * between mStrCourse and the file name in loadImage and in the layout path.
   */
  public String   mStrAddPath = null;
  /**
   * Either empty or the ID's first character plus "/", e.g. ID "B1234" gives "B/", set in
   * loadQuizz.
   */
  public String   mStrCourse = null;
  public String   mStrIDQuizz = null;
  public String   m_ScriptName = null;

  public QuizzApplet m_parentApplet = null;

  public int      mWidth,mHeight;
  /**
   * Static, so every Quizz instance draws into the same buffer; newBackBuffer only replaces it
   * when a larger size is asked for.
   */
  public static Image backBuffer=null;
  public static Graphics backGC = null;

  /**
   * Layout parameters read from the FILE_LAYOUT script, with any key also present in m_paramQuizz
   * overwritten by the quiz value.
   */
  public Hashtable m_paramLayout = null;
  public Hashtable m_paramQuizz = null;

  protected DataInputStream m_dataStream=null;
  protected InputStream is=null;
  URL sound= null;
  AudioClip soundData = null;

  /**
   * Static image cache keyed by the name exactly as passed to loadImageCash, kept across quiz
   * pages.
   */
  public static Hashtable m_images=new Hashtable();
  /**
   * Per-page image cache keyed by the full path; loadQuizz replaces it with a new table each time
   * a QUIZZ_TYPE page is built.
   */
  public Hashtable m_imagesGfx = null;

  /**
   * PlaySoundCheck plays a positive clip only when this is exactly 1; -1 and 0 both pick a
   * negative clip.
   */
  public int      m_USER_OK=-1; //1 - Ok  0 - Error
  public int      mType=0;
  public boolean  m_ShowRightAns=false;
  /**
   * showLink creates a Link whenever this is above -1; closeLink puts it back to -1.
   */
  public int      m_ShowLink=-1; //Link
  private boolean  m_IsAnswer=false; //is user answer
  public boolean  m_IsGrid = false;

  public Question m_Question = null;
  public Answer   m_Answer   = null;

  public Link     m_Link = null;


  public Vector   vGfxQuizz = null;
  public int      mActivePage = 0;

  public zTextButton butCheck=null,butShow=null,butReset=null;
  public zImageButton butZoom=null,butCaseStudy=null,butExplan=null;

  public Color m_ColorBGR_Question=null,m_ColorTXT_Question=null;

  public boolean  m_IsLoading=false;

  String strParameter=null;
  String strParameter1=null;

  public String   mStrLayOut=null;
  /**
   * While non-null, readString takes lines from this instead of m_dataStream, so it must be set
   * back to null before a stream is parsed.
   */
  StringTokenizer tokenizer = null;
   Color ColorProg = new Color(0,255,224);
  Scrollbar     vScrollbar ;
  public int m_WidthScroll = 0;
  /**
   * Pixels per scrollbar unit: the scroll offset m_SrcTop is the scrollbar value times this.
   */
  int           m_Step = 1;
  /**
   * Vertical scroll offset in pixels; paint draws the buffer this far up and the mouse handlers
   * add it back to y.
   */
  public int    m_SrcTop = 0;
  public int    mNewHeight = 0;
  private boolean m_needReadLayOut = true;

  public Graphics m_gr = null;

  public Quizz()
  {

  }
  //**************************************
  public void CreateStrTestSelf(String in_str)
  {
    // BIG holds page strings one slot after their page number, so page k lives at index k+1;
    // setStrTEST is then called for the same page.
    m_parentApplet.BIG.setElementAt (in_str,mActivePage+1);
    m_parentApplet.setStrTEST(mActivePage);
  }
  //--------------------------------------------
  public void PlaySound(String in_fileName)
  {
    try
    {
      // The clip URL is the code base resolved with m_path plus the given relative name.
      sound= new URL(m_parentApplet.URLGetCodeBase,m_parentApplet.m_path + in_fileName);
      AudioClip AClip = null;
      // Uses the main applet's getAudioClip when one is set, otherwise the parent applet's own.
      if (m_parentApplet.m_MainApplet == null) AClip = m_parentApplet.getAudioClip(sound);
      else AClip = m_parentApplet.m_MainApplet.getAudioClip(sound);

      if (AClip != null) AClip.play();
      else System.out.println("ID quizz: "+mStrIDQuizz +"       No sound file with name:   " + in_fileName);
    }
    catch (MalformedURLException e)
    {
      System.out.println("ID quizz: "+mStrIDQuizz +"       No sound file with name:   "  + in_fileName);
      sound=null;
    }
  }
  //-------
  public void PlaySoundCheck()
  {
    int Count = 0;
    // No feedback sound when a directory name is set or when responses are hidden.
    if (m_parentApplet.m_dirName != null) return;
    if (m_parentApplet.showResponce == false) return;

    // Stops soundData before playing so a new clip does not overlap it.
    soundStop();
    // mSound of -1, set by one of the debug keys, mutes all feedback.
    if (m_parentApplet.mSound > -1) {
      if (m_USER_OK == 1) {

         // mSetPict chooses the clip set: negative gives one fixed clip, 0 to 9 the first group,
         // 10 and above the second.
         if (m_parentApplet.mSetPict<0){
         PlaySound("media/standart/pos100.au");
         }
         else {
          if (m_parentApplet.mSetPict< 10) {
            // Math.random is in [0,1), so this gives 0 to 2; e.g. 0.7 * 3 = 2.1 becomes 2 and
            // plays "pos102.au".
            Count = (int) (Math.random() * 3);
            if (Count >2) Count = 2;

            PlaySound("media/standart/pos10" + Count + ".au");
          }
          else {
            // 3 plus 0 to 3 gives 3 to 6, so the second set is pos103 to pos106.
            Count = 3+ (int) (Math.random() * 4);
            if (Count >6) Count = 6;

            PlaySound("media/standart/pos10" + Count + ".au");
          }

         }

      }
      else {
        if (m_parentApplet.mSetPict < 0){
          PlaySound("media/standart/neg0.au");
        }
        else{
          if (m_parentApplet.mSetPict< 10) {
            // 0 to 5, so the first negative set is neg0 to neg5.
            Count = (int) (Math.random() * 6);
             if (Count >5) Count = 5;
            PlaySound("media/standart/neg" + Count + ".au");

          }
          else {
            // 6 plus 0 to 4 gives neg6 to neg10.
            Count = 6 + (int) (Math.random() * 5);
            if (Count > 10) Count = 10;
            PlaySound("media/standart/neg" + Count + ".au");
          }
        }
      }
    }
  }
  //--------------------------------------------
  public void SetNewSize (int w,int h) {
    // The viewer window is always placed at (200, 100); only the padding added to the image size
    // depends on the platform.
    int dx=22, dy = 3;

    if (zUtil.sysIsMacOS() )
    {
      // On Mac OS the window gets exactly the image size.
      m_Question.Map.reshape(200, 100, w , h );
    }
    else if (zUtil.sysIsNetscape() )
     {
       // getCursor() throws NoSuchMethodError on older VMs
       try
       {
         super.getCursor();
         // When getCursor exists, height padding is 23 + dy = 46 and width padding is 6.
         dy = 23;
         dx = 4;
         m_Question.Map.reshape(200,100,w+6,h + 23 + dy);
       }
       catch (NoSuchMethodError e)
       {
         dy = 0;
         dx = 0;
         // Without getCursor the height padding is 42 and width padding 6.
         m_Question.Map.reshape(200,100,w+6,h + 42 + dy);
       }

     }
    else
    {
      // Other systems pad by 6 x 43 without a directory name and by 8 x 26 with one.
      if (m_parentApplet.m_dirName == null)
      {
       m_Question.Map.reshape(200,100,w+6 , h + 43);
      }
      else
         m_Question.Map.reshape(200,100,w+8 , h + 26);

    }
  }
  //--------------------------------------------
  public void ShowLink(String in_Script,String in_Title,String in_strWidth)
  {
    int iWidth=0;
    // A null width becomes 0; a non-numeric width throws NumberFormatException from here, before
    // any link is changed.
    if (in_strWidth != null) iWidth= Integer.parseInt(in_strWidth);

    // Only one Link exists at a time: the old one is cleared before the new one is built.
    closeLink();
    m_Link=new Link();
    m_Link.init(mGfxQuizz,in_Script,in_Title,iWidth);

    repaint();
  }
  //--------------------------------------------
  public void WriteScript(String in_Script)
  {
    // Saves the script with writeUTF, the format loadQuizz reads back with readUTF; an
    // IOException, which includes text too long for writeUTF, falls back to writing it as plain
    // lines with the write helper.
    FileOutputStream output=null;
    DataOutputStream outputData=null;
    try
    {
      output=new FileOutputStream(m_parentApplet.m_dirName+m_ScriptName);
      outputData=new DataOutputStream(output);
      outputData.writeUTF(in_Script);
      outputData=null;
      output=null;
    }
    catch (IOException e)
    {
      write os=new write();
      os.fopen(m_parentApplet.m_dirName +m_ScriptName);
      os.println(in_Script);
      os.flush();
      os=null;
      System.out.println("ERROR:"+m_parentApplet.m_dirName+m_ScriptName);
    }
  }
  //--------------------------------------------
  public boolean action(Event e,Object obj)
  {
    // Every branch puts the default cursor back before returning true, so the event is always
    // marked handled.
    this.showWaitCursor();

    if (e.target == butZoom)
    {
      // Any open viewer is closed first so only one zoom window exists.
      if (m_Question.Map != null) {m_Question.Map.close(); m_Question.Map=null;}
      m_Question.Map = new Viewer("", mGfxQuizz.imgQ, mGfxQuizz.m_quizz.m_parentApplet, 0,mGfxQuizz.imgQ.getWidth(null)
                                 , mGfxQuizz.imgQ.getHeight(null),200);
      m_Question.Map.show ();
      SetNewSize(mGfxQuizz.imgQ.getWidth(null),mGfxQuizz.imgQ.getHeight(null));

    }
    else if (e.target == butCaseStudy)
    {
      // Index 0 of the renderer's HTML links; showDocument decides by the name what to do with it.
      String str = mGfxQuizz.getstrLinkHTML(0);
      if (str != null)
        showDocument(str);
    }
    else if (e.target == butExplan)
    {
      // Explanation text and its optional width both come from the quiz script; a missing
      // EXPLANATION_L gives width 0 in ShowLink.
      String str = (String)m_paramQuizz.get("EXPLANATION");
      String str_L = (String)m_paramQuizz.get("EXPLANATION_L");
      ShowLink(str,"Explanation",str_L);
      showDefaultCursor();
      return true;
    }
    else
    {
      // Any other action closes an open link before the answer handles it, then repaints.
      closeLink();

      if (m_Answer != null)
      {
        m_Answer.action(e,obj);
      }
      repaint();
    }
    this.showDefaultCursor();
    return true;

  }
  //--------------------------------------------
  public GfxQuizz addGfxQuizz(String in_objName)
  {
    // Get default class
    Class objCls = null;
     // Get default instance
    Object obj=null;

    GfxQuizz gfxObj = null;

    try
    {
      // QUIZZ_TYPE is the simple class name inside the gfxquizzlib package, e.g. "MULTY_CHOICE"
      // loads gfxquizzlib.MULTY_CHOICE.
      objCls = Class.forName("com.quanerio.edugen.client.testing.gfxquizzlib." + in_objName);
    }
    catch (ClassNotFoundException e)
    {
      System.out.println(e);
    }

    // An unknown type name gives null, which loadQuizz logs before returning.
    if (objCls == null)
      return null;

    try
    {
      // Needs an accessible no-argument constructor; failures are logged and leave obj null.
      obj = objCls.newInstance();
    }
    catch (InstantiationException e)
    {
      System.out.println(e);
    }
    catch (IllegalAccessException e)
    {
      System.out.println(e);
    }

    // Anything that is not a GfxQuizz also yields null; setQuizz gives the renderer its link back
    // to this panel.
    if (obj instanceof GfxQuizz)
    {
      gfxObj = (GfxQuizz)obj;
      gfxObj.setQuizz(this);
    }

    return gfxObj;
  }
  //--------------------------------------------
  public void clear()
  {
    m_parentApplet.CountHead = 1;

    // Question, link and answer are released before the renderer itself, the same order loadQuizz
    // uses when replacing a page.
    if (mGfxQuizz != null)
    {
      if (m_Question != null)
      {
        m_Question.clear();
        m_Question = null;
      }
      closeLink();

      if (m_Answer != null)
      {
        m_Answer.clear();
        m_Answer = null;
      }
      mGfxQuizz.clear();
      mGfxQuizz = null;
    }

    mStrAddPath = null;
    mStrCourse = null;
    mStrIDQuizz = null;

    m_ScriptName = null;

    m_paramLayout = null;
    m_paramQuizz = null;

    m_dataStream = null;

    sound = null;

    soundData = null;

    butCheck = null;
    butShow = null;
    butReset = null;

    butZoom = null;

    vGfxQuizz = null;

      m_ColorBGR_Question = null;
      m_ColorTXT_Question = null;

    strParameter1 = null;
    strParameter = null;

    // With the parent reference gone, init must run again before any method that uses
    // m_parentApplet, which is most of them.
    m_parentApplet = null;

  }
  //--------------------------------------------
  public void closeLink()
  {
    if (m_Link != null)
    {
      m_Link.clear();
      m_Link = null;
    }
    m_ShowLink=-1;
  }
  //--------------------------------------------
  public void drawGrid(Graphics _g)
  {
  }
  //--------------------------------------------
  public boolean getIsAnswer()
  {
    return m_IsAnswer;
  }
  //*******************************************************
  public Hashtable getObjectParameters()
  {
    // Needs tokenizer or m_dataStream set first, since readString reads from one of them. Each
    // line splits at its first "=", so "A = b=c" gives key "A" and value "b=c"; lines without "="
    // are skipped, a repeated key keeps its last value, and empty input returns an empty table.
    Hashtable objectParams = new Hashtable();
    while (true)
    {
      String str  = readString();
      if (str == null) return objectParams;
      else
      {
          // each line has the form  NAME = VALUE
          String strParametr=null;
          int indx = str.indexOf("=");
          if (indx > -1)
          {
              strParametr = str.substring ( 0,indx);
              strParametr = strParametr.trim ();

              String strID = str.substring (indx+1 );
              strID = strID.trim ();

              objectParams.put(strParametr.trim(), strID.trim());
          }
      }
    }
  }
  //--------------------------------------------
  public boolean handleEvent(Event evt)
  {
    // All scroll event kinds fall through to one branch that reads the scrollbar's current value.
    if (evt.target == vScrollbar)
    {
        switch (evt.id) {
            case Event.SCROLL_LINE_UP:
            case Event.SCROLL_LINE_DOWN:
            case Event.SCROLL_PAGE_UP:
            case Event.SCROLL_PAGE_DOWN:

            case Event.SCROLL_ABSOLUTE:
                   // e.g. value 40 with m_Step 1 gives an offset of 40 pixels.
                   m_SrcTop = vScrollbar.getValue() * m_Step;
                   // The zoom button is moved with the scroll so it stays on the image corner.
                   if (butZoom != null)
                     butZoom.move (mGfxQuizz.m_xImage+1,mGfxQuizz.m_yImage+1-m_SrcTop);

                   repaint ();
                   return true;

            default:
                      return false;
        }
    }
    return super.handleEvent (evt);
  }
  //--------------------------------------------
  public void init(QuizzApplet in_Applet)
  {

    // The parent must be set before newBackBuffer, which reads its colour and parent container.
    m_parentApplet = in_Applet;
    // Component.getGraphics returns null while the panel is not displayable; loadQuizz then falls
    // back to repaint.
    m_gr = this.getGraphics ();
    this.setBackground (Color.white);
    this.setLayout (null);

    // Width and height are read once from the current size, so the panel must already be sized;
    // nothing in this class updates them later.
    this.mHeight=size().height;
    this.mWidth=size().width;

    mStrAddPath = "";
    mStrCourse = "";
    mStrIDQuizz = "";

    m_ScriptName = "";


    vGfxQuizz=new Vector<GfxQuizz> (1,1);

    m_ColorBGR_Question = new Color(239,219,255);
    m_ColorTXT_Question = Color.black;

    strParameter = "";
    strParameter1 = "";

    newBackBuffer(mWidth,mHeight);

 }
  //--------------------------------------------
  public boolean keyDown(Event e,int key)
  {
    // Debug keys: the grid toggles only in DEBUG mode, the others print applet or script state or
    // mute sounds.
    if (key == 1009)
    {
      if (m_parentApplet.DEBUG == true)
      {
        m_IsGrid = !m_IsGrid;
        repaint();
      }
    }
    else if (key == 1013)
    {
      System.out.println("strTEST=" + m_parentApplet.getStrTEST());
      System.out.println("mUseAT_PATH=" + m_parentApplet.mUseAT_PATH);
    }
    else if (key == 1014)
    {
      // Sets the mute state PlaySoundCheck checks.
      m_parentApplet.mSound = -1;
    }
    else if (key == 1015)
    {
      m_parentApplet.m_Head.setShowPages();
      m_parentApplet.m_Head.repaint();

    }
    else if (key == 1016)
    {
      System.out.println("======== SCRIPT : " + mStrLayOut + " =============");
      {
        // Prints every layout entry as key=value.
        Hashtable quizzDefinition = m_paramLayout;
        Enumeration enumeration = quizzDefinition.keys();
        while (enumeration.hasMoreElements())
        {
          String objKey = (String)enumeration.nextElement();
          strParameter = (String)quizzDefinition.get(objKey);
          System.out.println(objKey + "=" + strParameter);
        }
      }
      System.out.println("END");
      System.out.println("=====================================================");
    }

    if (key == 1017)
    {
      System.out.println("strTEST=" + m_parentApplet.getStrTEST());
      System.out.println("mUseAT_PATH=" + m_parentApplet.mUseAT_PATH);
    }
    else if (key == 1018)
    {
      System.out.println("m_ScriptName=" + m_ScriptName);
    }
    else if (key == 1019 || key == 1010)
    {
      System.out.println("======== SCRIPT : " + m_ScriptName + " =============");
      {
        // Prints every quiz script entry as key=value.
        Hashtable quizzDefinition = m_paramQuizz;
        Enumeration enumeration = quizzDefinition.keys();
        while (enumeration.hasMoreElements())
        {
          String objKey = (String)enumeration.nextElement();
          strParameter = (String)quizzDefinition.get(objKey);
          System.out.println(objKey + "=" + strParameter);
        }
      }
      System.out.println("END");
      System.out.println("=====================================================");
    }


    // After the debug keys, the key goes to the answer only when a page is loaded.
    if (mGfxQuizz == null)
      return false;

    if (m_Answer == null)
      return false;

    return m_Answer.keyDown(e,key);
  }
  //--------------------------------------------
  public Image loadImage(String in_fileName)
  {
    Image img = null;
    // Path is course + AT_PATH + trimmed name, e.g. "B/" + "img/" + "pic.gif" gives
    // "B/img/pic.gif"; m_imagesGfx must exist, which loadQuizz makes before creating the renderer.
    String fullPathFile = mStrCourse + mStrAddPath + in_fileName.trim();
    img = (Image)m_imagesGfx.get(fullPathFile);
    if (img == null)
    {
      img = m_parentApplet.loadImage(fullPathFile);
      // Only found images are cached, so a missing image is retried on the next call.
      if(img != null)
      {
        m_imagesGfx.put(fullPathFile, img);
      }
    }
    if(img == null)
    {
        System.out.println("ID quizz: "+mStrIDQuizz +"       No image with name:   " + fullPathFile);
    }
    return img;
  }


  //--------------------------------------------
  public Image loadImageCash(String in_fileName)
  {
    Image img = null;
    // The cache key is the untrimmed name, while the load uses the trimmed one.
    img = (Image)m_images.get(in_fileName);
    if (img == null)
    {
      img =m_parentApplet.loadImage(in_fileName.trim());
      if(img != null)
      {
        m_images.put(in_fileName, img);
        
      }
      else System.out.println("ID quizz: "+mStrIDQuizz +"       No image with name:   " + in_fileName);
    }
    return img;
  }
  //--------------------------------------------
  public void loadQuizz()
  {
      // The clock is stopped while loading and restarted at the end only for mType 0.
      m_parentApplet.m_Head.setClock(false);
    m_IsLoading = false;



    // vTEST holds the type at index 0, the active page at index 2 and page IDs from index 5 on.
    mType = Integer.parseInt ((String)m_parentApplet.vTEST.elementAt (0));
    mActivePage = Integer.parseInt ((String) m_parentApplet.vTEST.elementAt (2));

    // Clamps the page so BIG index mActivePage+1 stays in range, e.g. a BIG of size 6 allows page
    // 4 at index 5.
    if(mActivePage > m_parentApplet.BIG.size () -1 -1)
    {
      mActivePage = m_parentApplet.BIG.size () -1 -1;
    }

    // The page string lists its renderer entries separated by ";".
    vGfxQuizz = stringToVectorWord ((String)m_parentApplet.BIG.elementAt (mActivePage+1),";");
    mStrIDQuizz = (String) m_parentApplet.vTEST.elementAt (mActivePage+5);
    int CountLetter = 0;
    if (m_parentApplet.b_ID_Is_Long)
    {
        // count the leading non-letter characters of the ID
          for ( CountLetter = 0; CountLetter < mStrIDQuizz.length () && !Character.isLetter (mStrIDQuizz.charAt(CountLetter)); CountLetter++);
      // A course folder is used only in AT_PATH mode when that count exceeds mCountfigures; it is
      // the ID's first character plus "/".
      if (m_parentApplet.mUseAT_PATH && CountLetter > m_parentApplet.mCountfigures)mStrCourse = mStrIDQuizz.substring (0,1) + "/";
      else mStrCourse = "";
    }
        if (m_parentApplet.b_use_xml )
        {
//                    "scripts/xml/01141.xml";
            m_ScriptName ="scripts/xml/";
             if (m_parentApplet.b_ID_Is_Long)
                for (int j=0;j< m_parentApplet.mCountfigures - CountLetter;j++) m_ScriptName += "0";

            m_ScriptName = m_ScriptName + mStrIDQuizz + ".xml";

        }
        else
        {
//                    "scripts/q05141.tst";
             m_ScriptName ="scripts/q";
              if (m_parentApplet.b_ID_Is_Long)
                for (int j=0;j< m_parentApplet.mCountfigures - CountLetter;j++) m_ScriptName += "0";

            m_ScriptName = m_ScriptName + mStrIDQuizz + ".tst";

        }
        m_paramQuizz = null;
        // The script comes either as a server string split on newlines or as a stream opened by
        // ReadScript.
        if (m_parentApplet.b_read_script_server)
        {
            String str = m_parentApplet.getScript(m_ScriptName);
                if (str != null)
                {
                     tokenizer = new StringTokenizer (str, "\n");
                     m_paramQuizz =getObjectParameters ();
                     tokenizer = null;
                }
        }
        else
        {
            is = m_parentApplet.ReadScript(m_ScriptName);
            if (is != null)
            {
                 if (m_paramQuizz != null) {m_paramQuizz.clear (); m_paramQuizz=null;}
                 if (!m_parentApplet.b_use_xml)
                 {


                     try {
                         m_dataStream = null;
                         m_dataStream = new DataInputStream(is);
                         // readUTF expects the length-prefixed form WriteScript produces; any
                         // IOException reopens the script and reads it line by line through
                         // readString.
                         String str = m_dataStream.readUTF();
                         m_dataStream=null;
                         tokenizer = new StringTokenizer(str, "\n");
                         m_paramQuizz = getObjectParameters();
                         tokenizer = null;
                     }
                     catch(IOException ex)
                     {

                       System.out.println("ex=" + ex);
                       System.out.println("NO UNICODE");
                       // Clearing tokenizer makes readString use the reopened stream.
                       tokenizer = null;
                       try{Thread.sleep(50);} catch(InterruptedException e) {}

                       // not UTF: reopen the script and read it line by line
                       is = m_parentApplet.ReadScript(m_ScriptName);
                       m_dataStream= new DataInputStream(is);
                       m_paramQuizz=getObjectParameters ();
                     }

                 }
                 is = null;
             }
        }

        // Without quiz parameters the load stops here and any earlier renderer stays in place.
        if (m_paramQuizz==null)
        {
            System.out.println("m_paramQuizz == null");
            return;
        }


        //W/H for Applet
        int w;
        String strParam = "APPLET_WIDTH";
        strParameter = (String) m_paramQuizz.get (strParam);

        // Width starts at the current applet width and changes only if a value parses.
        w = m_parentApplet.m_appWidth;
        if (strParameter != null)
        {
            try
            {
                w = Integer.parseInt(strParameter);
            }
            catch(Exception e)
            {
                    System.out.println(e);
            }
        }
        else
        {
            //Use Default size
            if ( m_paramQuizz.get ("APPLET_HEIGHT") == null && m_parentApplet.m_dirName == null)
            {
              strParam = "def_width";
              strParameter = m_parentApplet.getParameter (strParam);
              if (strParameter != null)
              {
                  try
                  {
                      w = Integer.parseInt(strParameter);
                  }
                  catch(Exception e)
                  {
                      System.out.println(e);
                  }
              }

              strParam = "def_height";
              strParameter = m_parentApplet.getParameter (strParam);

              int h = m_parentApplet.m_appHeight;

              if (strParameter != null)
              {
                  try
                  {
                      h = Integer.parseInt(strParameter);
                  }
                  catch(Exception e)
                  {
                      System.out.println(e);
                  }
                  // Heights above 500 get the header height added when m_PanelHeight is 0, e.g.
                  // 600 becomes 600 + m_HeadHeight.
                  if (h > 500 && m_parentApplet.m_PanelHeight == 0) h +=  m_parentApplet.m_HeadHeight;
              }
              // On a size change the page state is saved and the applet resized, and this call
              // ends without building the page.
              if (w != m_parentApplet.m_appWidth || h != m_parentApplet.m_appHeight)
              {
                  m_parentApplet.setStrTEST (mActivePage);
                  m_parentApplet.setNewSizeApplet(w,h);
                  return;
              }
            }
        }
        //H, Y
        strParam = "APPLET_HEIGHT";
        strParameter = (String) m_paramQuizz.get (strParam);

        int h = m_parentApplet.m_appHeight;

        if (strParameter != null)
        {
            try
            {
                h = Integer.parseInt(strParameter);
                if (h > 500 && m_parentApplet.m_PanelHeight == 0) h +=  m_parentApplet.m_HeadHeight;
            }
            catch(Exception e)
            {
                System.out.println(e);
            }
        }
        // Same rule for script sizes; the rest of the load runs only on a call where width and
        // height already match the applet.
        if (w != m_parentApplet.m_appWidth || h != m_parentApplet.m_appHeight)
        {
             //Call me again
             if (m_parentApplet.m_dirName == null)
             {
                 m_parentApplet.setStrTEST (mActivePage);
                 m_parentApplet.setNewSizeApplet(w,h);
            }
             else m_parentApplet.m_MainFrame.setName (""+w+";"+h);

            return;
        }


        strParam = "AT_PATH";
        mStrAddPath = "";
        // AT_PATH is ignored unless the applet enables it.
        if (m_parentApplet.mUseAT_PATH)
        {
             strParameter1 = (String) m_paramQuizz.get (strParam);
             if (strParameter1 != null)  mStrAddPath = strParameter1.trim();
        }


        //FILE_LAYOUT
        strParam = "FILE_LAYOUT";
        strParameter = (String) m_paramQuizz.get (strParam);
        if (strParameter != null)
        {
            if (m_paramLayout != null) {m_paramLayout.clear (); m_paramLayout = null;}
    // The layout file is first looked up under the course and AT_PATH folders.
    mStrLayOut = mStrCourse + mStrAddPath + strParameter;
            is = m_parentApplet.ReadScript(mStrLayOut);

            // fall back to the standard layout folder
            if (is == null)
            {
                // Fallback keeps the last "/" part of the name, e.g. "lay/mc.lay" becomes
                // "media/standart/mc.lay", tried first under the course folders and then on its
                // own.
                String newStr = "media/standart"+strParameter.substring (strParameter.lastIndexOf("/"));
            mStrLayOut = mStrCourse + mStrAddPath + newStr;

                System.out.println("1 newLayout="+mStrLayOut);
                is = m_parentApplet.ReadScript(mStrLayOut);
                if (is == null)
                {
                    newStr = "media/standart"+strParameter.substring (strParameter.lastIndexOf("/"));
                    mStrLayOut = newStr;

                    System.out.println("2 newLayout="+mStrLayOut);

                    is = m_parentApplet.ReadScript(mStrLayOut);
                }
            }
            m_dataStream= null;
            if (is != null)
            {
                m_dataStream= new DataInputStream(is);
                m_paramLayout=getObjectParameters ();
                is = null;
            }
            else
            {
               System.out.println("ID quizz: "+mStrIDQuizz +"       Bad parameters " + strParam);
               // A missing layout leaves an empty table so later lookups and the override loop
               // still work.
               m_paramLayout = new Hashtable();
            }
        }
        else
        {
                System.out.println("ID quizz: "+mStrIDQuizz +"       No parameters " + strParam);
                m_paramLayout = new Hashtable();
        }

        // quizz parameters override the layout entries of the same name
        Hashtable quizzDefinition = m_paramQuizz;
        Enumeration enumeration = quizzDefinition.keys();
        while (enumeration.hasMoreElements())
        {
            Object objKey = enumeration.nextElement();
            // Only keys the layout already has are replaced; keys found only in the quiz are not
            // added, e.g. layout FONT=12 and quiz FONT=14 gives 14.
            if ( m_paramLayout.get (objKey) != null)
            {
                 m_paramLayout.put ( objKey,(String)quizzDefinition.get(objKey));
                 m_needReadLayOut = true;
            }
        }

        if (m_parentApplet.DEBUG) System.out.println("loadQuizz 2: time="+System.currentTimeMillis ());

        // QUIZZ_TYPE
        strParam = "QUIZZ_TYPE";
        strParameter = (String) m_paramQuizz.get (strParam);

        if (strParameter != null)
        {
           // The old page is torn down in the same order as clear before a new renderer is made.
           if (mGfxQuizz != null)
           {
                    if (m_Question != null)
                    {
                        m_Question.clear();
                        m_Question = null;
                    }
                    closeLink();
                    if (m_Answer != null)
                    {
                        m_Answer.clear();
                        m_Answer = null;
                    }
                    mGfxQuizz.clear();
                    mGfxQuizz = null;
            }
              if (m_imagesGfx != null)
              {
                   m_imagesGfx = null;
              }
          m_imagesGfx = new Hashtable();

      // "MULTI_CHOICE" is an alias for the class name "MULTY_CHOICE".
      if (strParameter.equals ("MULTI_CHOICE")) strParameter = "MULTY_CHOICE";

          // Resets the content height to the panel height before the new renderer sets its own.
          mNewHeight = mHeight;
				mGfxQuizz = addGfxQuizz(strParameter);
          if (m_parentApplet.DEBUG) System.out.println("loadQuizz 3: time="+System.currentTimeMillis ());
          if (mGfxQuizz == null) {
              System.out.println("Quizz: mGfxQuizz = null  script m_ScriptName="+ m_ScriptName);
              System.out.println("m_paramQuizz="+m_paramQuizz);
              return;
          }

          mGfxQuizz.initGfxParameters();
          if (m_parentApplet.DEBUG) System.out.println("loadQuizz 4: time="+System.currentTimeMillis ());

            if (butShow != null)
            {
                // Show is enabled for mType 2, or for any non-zero type once answered or when
                // responses are hidden; setbutShowState also requires an answer key in the script.
                if (mType == 2 || (mType != 0 && ( getIsAnswer() || m_parentApplet.showResponce == false)))  setbutShowState(true);
                else setbutShowState(false);
            }
          if (m_parentApplet.DEBUG) System.out.println("loadQuiz 5: time="+System.currentTimeMillis ());
          int i;

          for (i=0; i<10; i++)
          {
            if (m_parentApplet.DEBUG) System.out.println("loadQuizz 7: time="+System.currentTimeMillis ());
            if (mGfxQuizz == null) continue;
                // Paints straight away when a Graphics is at hand, otherwise queues a repaint.
                if (m_gr != null)   paint(m_gr);
                    else repaint();
                if (m_gr != null)   paint(m_gr);
                    else repaint();
            break;
          }

        strParameter = (String) m_paramQuizz.get (strParam);

        // Text entry pages take the focus so keyDown reaches the answer.
        if (strParameter.equals("TEXT_ENTRY")) requestFocus();

        showLink();

        // Set to false at the start, true here once the page is built.
        m_IsLoading = true;
        if (m_parentApplet.DEBUG) System.out.println("loadQuizz 8: time="+System.currentTimeMillis ());

        showDefaultCursor();
        if (m_parentApplet.DEBUG) System.out.println("loadQuizz 9: time="+System.currentTimeMillis ());
            if (m_gr != null)   paint(m_gr);
                else repaint();

        // Only mType 0 pages restart the clock.
        if (mType == 0 ) m_parentApplet.m_Head.setClock(true);

        mGfxQuizz.CreateStrGfxQuizz();
        if (m_parentApplet.DEBUG) System.out.println("loadQuizz 10: time="+System.currentTimeMillis ());
        System.gc();
        if (m_parentApplet.DEBUG) System.out.println("loadQuiz 11: time="+System.currentTimeMillis ());
        }
}
  //--------------------------------------------
  public boolean mouseDown(Event _e,int _x,int _y)
  {

      // Shift or Ctrl with Meta toggles the page display; all three together also toggle DEBUG, so
      // one click can do both.
      if ((_e.shiftDown() || _e.controlDown()) && _e.metaDown() && m_parentApplet.m_Head != null )
      {
        m_parentApplet.m_Head.setShowPages();
        m_parentApplet.m_Head.repaint();
      }
      if (_e.shiftDown() && _e.controlDown() && _e.metaDown() )
      {
        m_parentApplet.DEBUG = !m_parentApplet.DEBUG;
      }
    if (mGfxQuizz == null)
      return false;

    if (m_Answer == null)
      return false;

    // Moves y into answer-area coordinates: y 250 with yAnswer 200 and scroll 30 gives 80.
    return m_Answer.mouseDown(_e,_x,_y - mGfxQuizz.yAnswer+m_SrcTop);
  }
  //--------------------------------------------
  public boolean mouseDrag(Event _e,int _x,int _y)
  {
    if (mGfxQuizz == null)
      return false;

    if (m_Answer == null)
      return false;

    // Same coordinate shift as mouseDown.
    return m_Answer.mouseDrag(_e,_x,_y -  mGfxQuizz.yAnswer+m_SrcTop);
  }
  //--------------------------------------------
  public boolean mouseMove(Event _e,int _x,int _y)
  {
    if (mGfxQuizz == null)
      return false;

    if (m_Answer == null)
      return false;

    // Same coordinate shift as mouseDown.
    return m_Answer.mouseMove(_e,_x,_y- mGfxQuizz.yAnswer+m_SrcTop);
  }
  //--------------------------------------------
  public boolean mouseUp(Event _e,int _x,int _y)
  {
    if (mGfxQuizz == null)
      return false;

    if (m_Answer == null)
      return false;

    // Same coordinate shift as mouseDown.
    return m_Answer.mouseUp(_e,_x,_y- mGfxQuizz.yAnswer+m_SrcTop);
  }
//  ------------------------------------------------
    private synchronized void  newBackBuffer(int in_mWidth, int in_mHeight)
    {
       // The shared buffer only grows: with an existing 500 x 400 buffer, a 500 x 600 request
       // rebuilds it, while a 400 x 300 request reuses and clears it.
       if (backBuffer != null)
       {
           // recreate the buffer if too small, otherwise just clear it
           if (backBuffer.getHeight(this) < in_mHeight ||
               backBuffer.getWidth(this) < in_mWidth)
          {
                backBuffer.flush();
                backBuffer = null;
                backGC = null;
           }
           else if (backGC != null)
           {
                // Clears to a 100-pixel top band in the question colour, white below it down to
                // the panel height, and a black line at y 100.
                backGC.setColor (m_parentApplet.mColorBGRQ);
                backGC.fillRect (0,0,backBuffer.getWidth(this) , 100);
                backGC.setColor (Color.white);
                backGC.fillRect (0,100,backBuffer.getWidth(this) , backBuffer.getHeight(this)- m_parentApplet.m_PanelHeight - 100);
                backGC.setColor (Color.black);
                backGC.drawLine (0,100,backBuffer.getWidth(this), 100);
           }
       }
       if (backBuffer == null)
       {
                // createImage returns null while the component is not displayable; drawing then
                // falls back to the panel's own Graphics.
                backBuffer = m_parentApplet.getParent().createImage(in_mWidth, in_mHeight);

           try
           {
                Thread.sleep(30);
            }
            catch (InterruptedException e)
            { }


           if (backBuffer != null)
           {
               if (backGC != null) backGC = null;
                 backGC = backBuffer.getGraphics();
           }
           else backGC = this.getGraphics();
       }

    }
//  ------------------------------------------------
  public void paint(Graphics _g)
  {
      if (m_parentApplet.DEBUG) System.out.println("paint1: time="+System.currentTimeMillis ());

      // With no page loaded only the cleared buffer is shown.
      if (mGfxQuizz == null)
      {
        if (backBuffer != null)
        {
            if (backGC != null && m_parentApplet != null)
            {
                backGC.setColor (m_parentApplet.mColorBGRQ);
                backGC.fillRect (0,0,backBuffer.getWidth(this) , 100);
                backGC.setColor (Color.white);
                backGC.fillRect (0,100,backBuffer.getWidth(this) , backBuffer.getHeight(this)- m_parentApplet.m_PanelHeight - 100);
                backGC.setColor (Color.black);
                backGC.drawLine (0,100,backBuffer.getWidth(this), 100);
            }
            _g.drawImage (backBuffer, 0, -m_SrcTop, null);

        }
        if (m_parentApplet.DEBUG) System.out.println("paint2: mGfxQuizz == null time="+System.currentTimeMillis ());
      }

      if (m_Answer != null)
      {
          // The answer draws into the buffer first, the buffer is copied shifted up by the scroll
          // offset, then the answer paints directly on top.
          m_Answer.drawBuffer();
      }
      else if (m_parentApplet.DEBUG)
       {
          System.out.println("paint: m_Answer == null time="+System.currentTimeMillis ());
       }

       if (backBuffer != null)
           _g.drawImage (backBuffer, 0,-m_SrcTop,null);


       if (m_Answer != null) m_Answer.paint(_g);


  }
 public void paintProg(int mProg)
 {
 }
 //--------------------------------------------
  private String readString() throws NoSuchElementException {

        // Returns the next trimmed line that is neither blank nor a "//" comment, reading from
        // tokenizer when set, otherwise from m_dataStream; null means the end, which ends
        // getObjectParameters.
        String str=null;
        // skip empty lines and "//" comment lines
        while(true)
        {
         if (tokenizer != null)
         {
             try
             {
                 str = tokenizer.nextToken();
             }
             catch( Exception e){return str;}
         }
         else
         {
            try{str=m_dataStream.readLine();}
            catch( Exception e){return str;}
         }
         if (str == null) return str;
         else
         {
           str = str.trim();
           if (!(str.length() == 0 || str.startsWith ("//"))) return str;
         }
        }
  }
//********************************************************
  public void setIsAnswer(boolean in_IsAnswer)
  {
    m_IsAnswer=in_IsAnswer;
  }
//********************************************************
  public void setNewSizeQuizz(int in_mHeight)
  {
  // Rebuilds the buffer for the full content height and adds a 16-pixel scrollbar on the right
  // edge the first time.
  mNewHeight = in_mHeight;

  newBackBuffer(mWidth, mNewHeight);


  if (vScrollbar == null)
  {
     m_WidthScroll = 16;
     vScrollbar = new Scrollbar (Scrollbar.VERTICAL);
     add(vScrollbar);
     vScrollbar.reshape(mWidth-m_WidthScroll,0, m_WidthScroll,mHeight);
  }
  // The scroll range is the extra height, e.g. 650 against a panel height of 400 gives a maximum
  // of 250.
  m_SrcTop = mNewHeight-mHeight;

  vScrollbar.setValues(0,m_Step,0,m_SrcTop);

  vScrollbar.show();
  // m_SrcTop held the range only for setValues; it is reset so the view starts at the top.
  m_SrcTop = 0;
  }
//********************************************************
  public void setbutCheckState(boolean in_state)
  {
      // The panel button and the mirrored header button, when present, are always switched
      // together.
      if (in_state)
      {
          butCheck.enable();
          if (m_parentApplet.m_Head2 != null)m_parentApplet.m_Head2.butCheck2.enable();


      }
      else
      {
          butCheck.disable();
          if (m_parentApplet.m_Head2 != null)m_parentApplet.m_Head2.butCheck2.disable();
      }
  }
//********************************************************
  public void setbutShowState(boolean in_state)
  {
      if (in_state)
      {
        // Enabling happens only when the script has CORRECT_ANSWER1 or RIGHT_ANSWER; disabling
        // always happens.
        if (m_paramQuizz.get ("CORRECT_ANSWER1") != null ||
            m_paramQuizz.get ("RIGHT_ANSWER") != null
            )
        {
          butShow.enable();
          if (m_parentApplet.m_Head2 != null) m_parentApplet.m_Head2.butShow2.enable();
        }
      }
      else
      {
          butShow.disable();
          if (m_parentApplet.m_Head2 != null)m_parentApplet.m_Head2.butShow2.disable();
      }

  }
//********************************************************
  public void showDefaultCursor() {

    // The else belongs to the inner if, so nothing happens when m_parentApplet is null; cast or
    // cursor errors are swallowed.
    if (m_parentApplet != null)
      if (m_parentApplet.theApp != null)
      {
        try
        {
          ((Frame) m_parentApplet.theApp.getParent()).setCursor(Frame.DEFAULT_CURSOR);
        }
        catch (Exception e)
        {}
      }
      else
      {
        try
        {
          ((Frame) m_parentApplet.getParent()).setCursor(Frame.DEFAULT_CURSOR);
        }
        catch (Exception e)
        {}

      }
  }
//********************************************************
  public void showDocument(String in_fileName)
  {
    // Chooses by substring of the name: ".au" plays a sound, image extensions open a viewer,
    // another name with a dot goes to JavaScript, a name without a dot becomes a page request.
    if (in_fileName.indexOf(".au") > -1|| in_fileName.indexOf(".AU") > -1)
      PlaySound(in_fileName);
    else if (in_fileName.indexOf(".gif") > -1 ||
             in_fileName.indexOf(".GIF") > -1||
             in_fileName.indexOf(".jpg") > -1||
             in_fileName.indexOf(".JPG") > -1)
    {
      Image img = loadImage(in_fileName);
      if (img != null)
      {
        if (m_Question.Map != null) {m_Question.Map.close(); m_Question.Map=null;}
        m_Question.Map = new Viewer("", img, m_parentApplet, 0,img.getWidth(null) , img.getHeight(null), 200);
        m_Question.Map.show ();
        SetNewSize(img.getWidth(null),img.getHeight(null));
      }
    }
    else
    {
      if (in_fileName.indexOf(".") > -1)
      {
        // On Mac OS the extension is swapped for ".rpm", e.g. "intro.wav" becomes "intro.rpm".
        if (zUtil.sysIsMacOS() )
          in_fileName = in_fileName.substring(0,in_fileName.lastIndexOf("."))+".rpm";
        m_parentApplet.callJScript ("PlaySound", in_fileName);
      }
      else
      {
        String query = null;
        // "12" requests page 12, "12+34" requests file 12 page 34; when mStrCourse is "B/" both
        // IDs get the prefix "B".
        if ( in_fileName.indexOf ("+") < 0)
        {
             query=m_parentApplet.strEdugen_sid+"&msg=7000&type=xml&msgid=105&pageid="+in_fileName+"&framesetid=0";
        }
        else
        {
             Vector strLink = mGfxQuizz.m_quizz.stringToVectorWord (in_fileName,"+");
             if (mStrCourse.length() > 1)
                query=m_parentApplet.strEdugen_sid+"&msg=7000&type=xml&msgid=105&fileid="+mStrCourse.substring (0,1)+strLink.elementAt (0)+"&pageid="+mStrCourse.substring (0,1)+strLink.elementAt (1)+"&framesetid=0";
             else
                query=m_parentApplet.strEdugen_sid+"&msg=7000&type=xml&msgid=105&fileid="+strLink.elementAt (0)+"&pageid="+strLink.elementAt (1)+"&framesetid=0";
        }
        try
        {
          // The query is resolved against the document base and opened in the same frame.
          m_parentApplet.getAppletContext().showDocument(new URL(m_parentApplet.getDocumentBase(),query),"_self");
        }
        catch (MalformedURLException _e)
        {
          System.out.println (_e.toString());
        }
      }

    }
  }
  //********************************************************
  public void showHandCursor() {

    if (m_parentApplet != null)
      if (m_parentApplet.theApp != null)
      {
        try
        {
          ((Frame) m_parentApplet.theApp.getParent()).setCursor(Frame.HAND_CURSOR);
        }
        catch (Exception e)
        {}
      }
      else
      {
        try
        {
          ((Frame) m_parentApplet.getParent()).setCursor(Frame.HAND_CURSOR);
        }
        catch (Exception e)
        {}

      }
  }
  //********************************************************
  public void showLink()
  {
          // Never for mType 0; for mType 1 with responses hidden only when the right answer is
          // shown.
          if (mType == 0) return;
          if (m_parentApplet.showResponce == false && mType == 1)
            if (m_ShowRightAns == false) return;

          // A link is made when one is pending or the right answer is shown.
          if (m_ShowLink > -1 || m_ShowRightAns)
          {
            m_Link = new Link();
            m_Link.init(mGfxQuizz);
          }
  }
  //********************************************************
  public void showWaitCursor() {

    if (m_parentApplet != null)
      if (m_parentApplet.theApp != null)
      {
        try
        {
          ((Frame) m_parentApplet.theApp.getParent()).setCursor(Frame.WAIT_CURSOR);
        }
        catch (Exception e)
        {}
      }
      else
      {
        try
        {
          ((Frame) m_parentApplet.getParent()).setCursor(Frame.WAIT_CURSOR);
        }
        catch (Exception e)
        {}

      }

  }
  //********************************************************
  public void soundStop()
  {
    if (soundData != null)
      soundData.stop();
  }
   //********************************************************
  public Vector stringToVectorWord(String in_string,String in_separate)
  {
    // Splits on the separator, e.g. "a;;b" gives a, empty, b, while "a;b;" gives only a and b
    // because the loop stops once the start index reaches the end.
    Vector out_vector = new Vector (1,1);
    int[] indx1 = new int[2];
    int sep_len=0;
    indx1[0] = 0;
    sep_len= in_separate.length();
    while(true)
    {
      indx1[1] = in_string.indexOf(in_separate,indx1[0]);
      if (indx1[1] > -1 )
      {
        out_vector.addElement(in_string.substring(indx1[0],indx1[1]));
        indx1[0] = indx1[1]+ sep_len;
      }
      else
      {
        out_vector.addElement(in_string.substring(indx1[0],in_string.length()));
        break;
      }
      if (indx1[0] >= in_string.length())break;
    }
    return out_vector;
  }
  //********************************************************
  public void update(Graphics g)
  {
    // Calls paint directly, skipping AWT's default background clear so the buffered image is drawn
    // without flicker.
    paint(g);
  }

}
