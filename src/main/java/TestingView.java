/*
 * An applet that loads a quiz description, reads the active question's script and its layout as
 * key=value files, and hands them to the page through getParameter while it paints a loading
 * screen with a progress bar. The description is a '|'-separated test string: its first segment is
 * a ';'-separated header and each later segment is one page. run, started once on a worker thread
 * by start, gets that string in one of three ways: by scanning local course directories under the
 * code base, from the "test" parameter, or from a server URL. It then parses the header, calls
 * readScript, and loops, raising the progress bar until "init" is requested. getParameter is also
 * a command channel, and vTEST, mActivePage, path and the tokenizer/m_dataStream pair are state
 * shared across these methods, so readScript must run only after the header is parsed.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

//-----------------------------------------------------------------------------
public class TestingView extends Applet implements  Runnable
{
    /**
     * Strings handed out by getParameter: the test string, link data fetched from the server, and
     * the current question's script and layout, the last two as "key\nvalue\n" text built by
     * readHashTable.
     */
    private String strTEST, strLINK, strSCRIPT, strLAYOUT;
    Thread                  m_work;                 
    public  Graphics        m_gr; 
    private int             CountImages, m_appWidth, m_appHeight, m_HeadHeight = 38;
    public Font fontTitle;
    public String path = "";
    private URL             URLGetCodeBase;
    public boolean  mUseAT_PATH = false;
    /**
     * BIG holds the test string split on '|' (element 0 is the header, then one per page), and
     * vTEST holds the header split on ';': 0 type, 1 seconds, 2 active page, 3 flags, 4 name, 5
     * onward question ids.
     */
    public Vector                   vTEST = new Vector(1, 1);
    public Vector                   BIG = new Vector(1, 1);
    public int mActivePage, mCountPage;
    public int mCountNeedParameters = 3;
    /**
     * Minimum digit count of script file names; readScript left-pads question ids with zeros to
     * this width.
     */
    public int mCountfigures = 3;
    public  String m_dirName, mStrAddPath;
    public boolean m_WebVersion = true;
    private String strActivePageOld = "-1";
    public String strEditImage;
    public String strEdugen_sid;
    private boolean needLinkXY = false;
    public int mType, m_TimeSec;
    public String mNameTest = "WWWWWW", mStrCourse, mStrIDQuizz, m_ScriptName, mStrLayOut;
    protected InputStream is;
    public boolean mUseServer = false;
    public Hashtable m_paramLayout, m_paramQuizz;
    protected DataInputStream m_dataStream;
    /**
     * When non-null, readString takes lines from this tokenizer instead of m_dataStream.
     */
    StringTokenizer tokenizer;
    long timeInit, time;
    /**
     * True until "init" is requested; it gates both paint and the progress loop in run.
     */
    boolean TestinLoading = true;
    Color colorHead = new Color(3, 204, 158), ColorProg = new Color(0, 255, 224), color_question;
    public Hashtable m_imagesGfx;
    int mProg, mCountProg;
    String strFlay;
    public Vector mCourse = new Vector(1, 1);
    int mCurCourse;
    /**
     * Static, so every instance of this class shares it; it caches test strings keyed by course
     * path.
     */
    public static Hashtable h_strTEST = new Hashtable();
    String mPathTesting = "/";

    //-----------------------------------------------------------------------------
    public String getParameter(String in_str){
	// Loaded-string names return that string and set the progress bar to a fixed level from 80 to
	// 100. A fixed list of names passes through to the real applet parameter, some names are
	// commands, and any other name returns null.
	String str_OUT = null;
	if(in_str.equalsIgnoreCase("strTEST")){
	    str_OUT = strTEST;
	    mProg = 80;
	    paintProg(m_gr);
	} else if(in_str.equalsIgnoreCase("strLINK")){
	    str_OUT = strLINK;
	    mProg = 85;
	    paintProg(m_gr);
	} else if(in_str.equalsIgnoreCase("strSCRIPT")){
	    str_OUT = strSCRIPT;
	    mProg = 90;
	    paintProg(m_gr);
	} else if(in_str.equalsIgnoreCase("strLAYOUT")){
	    str_OUT = strLAYOUT;
	    mProg = 100;
	    paintProg(m_gr);
	} else if(in_str.equalsIgnoreCase("m_ScriptName")){
	    str_OUT = m_ScriptName;
	} else if(in_str.equalsIgnoreCase("mStrLayOut")){
	    str_OUT = mStrLayOut;
	} else if(in_str.equalsIgnoreCase("test"))
	    str_OUT = super.getParameter(in_str);
	else if(in_str.equalsIgnoreCase("edugen"))
	    str_OUT = super.getParameter(in_str);
	else if(in_str.equalsIgnoreCase("sid"))
	    str_OUT = super.getParameter(in_str);
	else if(in_str.equalsIgnoreCase("figures"))
	    str_OUT = super.getParameter(in_str);
	else if(in_str.equalsIgnoreCase("background"))
	    str_OUT = super.getParameter(in_str);
	else if(in_str.equalsIgnoreCase("color_question"))
	    str_OUT = super.getParameter(in_str);
	else if(in_str.equalsIgnoreCase("color_progress"))
	    str_OUT = super.getParameter(in_str);
	else if(in_str.equalsIgnoreCase("init")){
	    str_OUT = super.getParameter(in_str);
	    // "init" ends the loading phase: run stops raising the progress bar and paint stops
	    // drawing.
	    time = System.currentTimeMillis();
	    System.out.println("LOADING time: "+(time-timeInit));
	    TestinLoading = false;
	} else if(in_str.equalsIgnoreCase("next_question")){
	    nextQuestion();
	} else if(in_str.equalsIgnoreCase("at_path"))
	    str_OUT = super.getParameter(in_str);
	else if(in_str.equalsIgnoreCase("next")){
	    // Wraps past the last course back to 0; "prev" below wraps from 0 to the last index.
	    mCurCourse = (mCurCourse+1)%mCourse.size();
	    str_OUT = getstrTEST();
	} else if(in_str.equalsIgnoreCase("prev")){
	    mCurCourse--;
	    if(mCurCourse<0) mCurCourse = mCourse.size()-1;
	    str_OUT = getstrTEST();
	}else if(in_str.indexOf("|")>-1)
	    h_strTEST.put(mCourse.elementAt(mCurCourse)+mPathTesting, in_str);
	
	return str_OUT;
    }
    //-----------------------------------------------------------------------------
    String getstrTEST(){
	// path prefixes every file name in ReadScript, so changing course redirects all later script
	// and layout reads.
	path = mCourse.elementAt(mCurCourse)+mPathTesting;
	String str = (String)h_strTEST.get(path);
	if(str!=null) return str;
	// Keeps the code base text from the character before its last ':' onward; for example,
	// file:/C:/quiz/ gives C:/quiz/, which is then joined with the course's scripts directory.
	File Directory = new File(m_dirName.substring(m_dirName.lastIndexOf(":")-1)+"/"+mCourse.elementAt(mCurCourse)+mPathTesting+"scripts");
	String []temp = Directory.list();
	int len = temp.length;
	int nTst = 0;
	for(int i = 0; i<len; i++){
	    int point = temp[i].lastIndexOf(".");
	    if(point>-1&&temp[i].substring(point).equalsIgnoreCase(".tst")) nTst++;
	}
	// The synthetic header has the form type;seconds;activePage;flags;name;ids... For example, 4
	// .tst files give "1;40;0;0000;course;". The time is 10 seconds per .tst file and the flags are
	// one '0' per .tst file.
	str = "1;"+10*nTst+";0;";
	for(int i = 0; i<nTst; i++) str+="0";
	str +=";"+mCourse.elementAt(mCurCourse)+";";
	for(int i = 0; i<len; i++){
	    int point = temp[i].lastIndexOf(".");
	    // Each id is the file name without its first character and extension, so q0012.tst gives
	    // 0012.
	    if(point>-1&&temp[i].substring(point).equalsIgnoreCase(".tst")) str += temp[i].substring(1, point)+";";
	}
	// One '|' ends the header and one more follows per .tst file, so "H;|||" splits into "H;", "",
	// "", and mCountPage becomes nTst.
	str+="|";
	for(int i = 0; i<nTst; i++)str+="|";
	return str;
    }
	    //-----------------------------------------------------------------------------
    public void nextQuestion(){
	// With fewer than two pages there is nothing to advance to; otherwise the page wraps to 0
	// after the last, and the script and layout are reloaded.
	if(mCountPage<2) return;
	int newPage = -1;
	newPage = (mActivePage+1)%mCountPage;
	mActivePage = newPage;
	readScript();
    }
    //-----------------------------------------------------------------------------
    public void start(){
	// Only one worker thread is made; later start calls do nothing while it exists.
	if (m_work == null){
	  m_work = new Thread(this); m_work.start();
	}
    }
    //-----------------------------------------------------------------------------
    public void init() {

        String str;
        
        setBackground( Color.white );
        setLayout( null );
        TestinLoading = true;
	
	// Each color is optional, but a malformed value makes parseHTMLColor return null, and that
	// null replaces the default.
	str = getParameter("background");
	if(str!=null) colorHead = parseHTMLColor(str);
	str = getParameter("color_progress");
	if(str!=null) ColorProg = parseHTMLColor(str);
	str = getParameter("color_question");
	if(str!=null) color_question = parseHTMLColor(str);
    }
	    //-----------------------------------------------------------------------------
    public static Color parseHTMLColor(final String _htmlColor){
	Color ret = null;
        
        // Only the exact form "#RRGGBB" is accepted; any other length, prefix or non-hex digit
        // yields null.
        if (_htmlColor != null && _htmlColor.length() == 7 && _htmlColor.charAt(0) == '#'){
	  int argb = 0xFF000000;
            
	  for (int i=1; i<7; i++) {
	    int comp = parseHexChar(_htmlColor.charAt(i));
                
	    if (comp < 0){
	      return null;
            }
                
                
	    // The shift is (7-i)*4-4, so i=1 lands at bit 20 and i=6 at bit 0; "#1A0000" puts 1<<20
	    // and 10<<16 together to give red 0x1A. Alpha stays 0xFF.
	    argb |= (comp << (((7-i)<<2)-4));
	  }   
            
	  ret = new Color(argb);
        }
    
	return ret;
    }
	    //-----------------------------------------------------------------------------
    public static int parseHexChar(char _hexChar){
	// -1 marks a non-hex character, which parseHTMLColor treats as a rejection.
	int ret = -1;
            
	switch (_hexChar){
	  case '0': ret = 0; break;
	  case '1': ret = 1; break;
	  case '2': ret = 2; break;
	  case '3': ret = 3; break;
	  case '4': ret = 4; break;
	  case '5': ret = 5; break;
	  case '6': ret = 6; break;
	  case '7': ret = 7; break;
	  case '8': ret = 8; break;
	  case '9': ret = 9; break;
	  case 'A':
	  case 'a': ret = 10; break;
	  case 'B':
	  case 'b': ret = 11; break;
	  case 'C':
	  case 'c': ret = 12; break;
	  case 'D':
	  case 'd': ret = 13; break;
	  case 'E':
	  case 'e': ret = 14; break;
	  case 'F':
	  case 'f': ret = 15; break;
        }

	return ret;
    }
    //-----------------------------------------------------------------------------
    public void run() 
    {
	String str = null;
	// Start time for the loading duration printed when "init" is requested.
	timeInit = System.currentTimeMillis();
	// getGraphics can be null before the applet is shown; every drawing method returns early on
	// null.
	m_gr                 = getGraphics(); 
        m_appHeight = size().height;
        m_appWidth = size().width;
	mProg = 0;
	if(m_gr!=null){
	    fontTitle = new Font( "Helvetica", Font.BOLD, 15);
	    m_gr.setFont(fontTitle);
	    paint(m_gr);
	    paintProg(m_gr);
	}
	URLGetCodeBase = getCodeBase();
        str = getParameter("test");

	// A "test" parameter without '|' only switches to local mode; its value is replaced by the
	// string getstrTEST builds.
	if(str!=null&&str.indexOf("|")<0){
	    m_dirName =  URLGetCodeBase.toString();
	    System.out.println(m_dirName);
	    int point = -1;
	    try{
		File Directory = new File(m_dirName.substring(m_dirName.lastIndexOf(":")-1));
		System.out.println(Directory);
		String [] tempCourse = Directory.list();
		int len = tempCourse.length;
		for(int i = 0; i<len; i++){
		    point = tempCourse[i].lastIndexOf(".");
		    // Directory entries without a '.' are taken as course directories.
		    if(point<0)
		    {
			mCourse.addElement(tempCourse[i]);
			System.out.println("tempCourse[i]="+tempCourse[i]);
		    }
		}

	    }catch(Exception e){
		System.out.println("TestingView 1.exception="+e);
		// On failure, the worker thread ends without loading anything.
		return;
	    }
	    str = getstrTEST();
	}
	// A "test" value containing '|' is used directly as the test string.
	strTEST = str;
	if(strTEST==null){
	    try{
		strEdugen_sid = "netget";
		str = getParameter("edugen");
        	if (str != null){
		    strEdugen_sid = str;
		}
		strEdugen_sid +="?sid="+getParameter("sid");
		// From here on, path is the server file prefix and mUseServer makes ReadScript add a
		// random query, so readScript fetches files through the server.
		path =  strEdugen_sid+"&msg=3&file=media/testing/";
		mUseServer = true;
		URL reguestURL;
		InputStream input;
		DataInputStream           dataStream;
		// The random rnd value makes each request URL differ.
		String strRnd = Double.toString(Math.random());
		reguestURL = new URL(URLGetCodeBase, strEdugen_sid+"&msg=4019"+"&rnd="+strRnd);
		input = reguestURL.openStream();
		dataStream = new DataInputStream(input);
		// readUTF expects a two-byte length followed by modified UTF-8 text.
		strTEST = dataStream.readUTF();
		dataStream.close();
		// Asks for the second fetch (msg=4051) after the first script is read.
		needLinkXY = true;
	    } catch(Exception e){
		System.out.println("TestingView 1.exception="+e);
		return;
	    }
	}

	Runtime rt = Runtime.getRuntime();
	long sum = 0;
	// Baseline free memory for the progress estimate in the loop below.
	long b = rt.freeMemory();

	str = getParameter("figures");
	if(str!=null)	mCountfigures = Integer.parseInt(str);

	str = getParameter("at_path");
	if(str!=null&&str.equalsIgnoreCase("yes")) mUseAT_PATH = true;

	if(strTEST!=null){
	    mProg+=2;
	    paintProg(m_gr);
	    BIG = stringToVectorWord(strTEST, "|");
	    vTEST = stringToVectorWord((String)BIG.elementAt(0), ";");   
	    drawHead(m_gr);
	    mProg+=2;
	    paintProg(m_gr);
	    mActivePage = Integer.parseInt((String)vTEST.elementAt(2));
	    mCountPage = BIG.size()-1;
	    str = (String)vTEST.elementAt(3);
	    if(str.length()==1&&Integer.parseInt(str)==3) mCountNeedParameters = 3;
	    // readScript needs vTEST and mActivePage, which are set just above.
	    readScript();
	    if(needLinkXY){
		mProg+=2;
		paintProg(m_gr);
		try{
		    URL reguestURL;
		    InputStream input;
		    DataInputStream           dataStream;
		    String strRnd = Double.toString(Math.random());
		    reguestURL = new URL(URLGetCodeBase, strEdugen_sid+"&msg=4051"+"&rnd="+strRnd);
		    input = reguestURL.openStream();
		    dataStream = new DataInputStream(input);
		    strLINK = dataStream.readUTF();
		    dataStream.close();
		} catch(Exception e){
		    System.out.println("TestingView 2.exception="+e);
		    return;
		}
	    }
	}
	// This loop never exits; only stop ends the thread.
	while(true){
	    if(TestinLoading){
		long bFree = rt.freeMemory();
		long del = b-bFree;
		// Only drops in free memory are added; when free memory grows, the drop is skipped and the
		// baseline is kept.
		if(del>=0){
		    sum +=del;
		    b = bFree;
		}
		// progress estimate from the memory consumed while loading
		int newProg = (int)(3.37216E06/sum);
		if(newProg>80) newProg = 80;
		if(newProg>mProg) mProg = newProg;
		paintProg(m_gr);
	    }
	    try {
		// Each 100 ms tick also moves the dot animation in paintProg.
		Thread.sleep(100);
	    } catch (InterruptedException e) {}
	}
    }
		//-----------------------------------------------------------------------------

    //-----------------------------------------------------------------------------
    public void drawHead(Graphics g)
    {
	// Without graphics, mType, m_TimeSec and mNameTest are also left unset.
	if(g==null) return;
	mType = Integer.parseInt((String)vTEST.elementAt(0));
	m_TimeSec = Integer.parseInt((String)vTEST.elementAt(1));
	
        mNameTest = (String)vTEST.elementAt(4);
	// The name can't contain ';' (the header separator), so '_', '{' and '}' stand for space, ':'
	// and ';'.
	mNameTest = mNameTest.replace('_', ' ');
	mNameTest = mNameTest.replace('{', ':');
	mNameTest = mNameTest.replace('}', ';');	
	
	
        g.setColor(Color.black);
	Font F =new Font( "Times New Roman", Font.BOLD, 13);
	g.setFont(F);

	if(mNameTest!=null) g.drawString(mNameTest, 10 , 16);
	if(mType==0){ //Time flow
	    g.setColor(new Color(251, 237, 213));
	    int m_xClock = m_appWidth-164;
	    g.fillRect(m_xClock,  m_HeadHeight-21,  50, 17);	
	    g.setColor(Color.black);
	    g.drawRect(m_xClock,  m_HeadHeight-21,  50, 17);	
	    String strTime = "";
	    // For example, 130 seconds gives m=2 and s=10, shown as "02 : 10".
	    int m = (int)Math.floor(m_TimeSec/60);
	    int s = m_TimeSec - m*60;
	    if(m<10) strTime += "0";
	    strTime += m+" : ";
	    if(s<10) strTime += "0";
	    strTime += s;
	    FontMetrics fm = getFontMetrics(F);	    
	    // Centers the time inside the 50-pixel clock box.
	    g.drawString(strTime, m_xClock+25 -fm.stringWidth(strTime)/2, m_HeadHeight-7);	
	}
    } 
    //-----------------------------------------------------------------------------
    public void readScript(){
	 strSCRIPT = null;
	// Question ids start at header index 5, so mActivePage must lie between 0 and mCountPage-1.
	mStrIDQuizz = (String)vTEST.elementAt(mActivePage+5);
	int CountLetter;
	// CountLetter ends as the index of the first letter, or the id length if there is none.
	for(CountLetter = 0; CountLetter< mStrIDQuizz.length(); CountLetter++)
	     if(Character.isLetter(mStrIDQuizz.charAt(CountLetter))) break;
	// With AT_PATH on and more leading non-letters than mCountfigures, the id's first character
	// becomes a subdirectory.
	if(mUseAT_PATH&&CountLetter>mCountfigures) mStrCourse = mStrIDQuizz.substring(0, 1)+"/";
	else mStrCourse = "";
	m_ScriptName = "scripts/q";
	// Left-pads the leading digits; id "12" with 3 figures gives "scripts/q012.tst".
	for(int j = 0; j<mCountfigures-CountLetter; j++) m_ScriptName +="0";
	m_ScriptName += mStrIDQuizz+".tst";
	is = ReadScript(m_ScriptName);
	if(is!=null){
	    String str;
	    if(m_paramQuizz!=null) {
		m_paramQuizz.clear();
		m_paramQuizz = null;
	    }
	    try{
		m_dataStream = null;
		m_dataStream = new DataInputStream(is);
		// The script is read as one UTF string and then split on newlines through the tokenizer.
		str = DataInputStream.readUTF(m_dataStream);
		m_dataStream = null;
		tokenizer = new StringTokenizer(str, "\n");
		m_paramQuizz = getObjectParameters();
		tokenizer = null;
	    } catch(Exception e){
		// On failure the script is reopened and parsed line by line from m_dataStream, since the
		// tokenizer is now null.
		tokenizer = null;
		try{
		     Thread.sleep(10);
		}catch (InterruptedException e1){};
		is = ReadScript(m_ScriptName);
		m_dataStream = new DataInputStream(is);
		m_paramQuizz = getObjectParameters();
	    }
	    is = null;
	    strSCRIPT = readHashTable(m_paramQuizz);
	    // An AT_PATH entry in the script adds a directory in front of the layout file name.
	    mStrAddPath = "";if(mUseAT_PATH){
			String strParameter1 = (String) m_paramQuizz.get("AT_PATH");
			if(strParameter1!=null)	mStrAddPath = strParameter1.trim();
		   }
	}
		
	// If the script never loaded, there is nothing to lay out.
	if(strSCRIPT==null) return;
	String strParameter = (String) m_paramQuizz.get("FILE_LAYOUT");
	if(strParameter!=null){
	    
            if(m_paramLayout!=null) {
		m_paramLayout.clear();
		m_paramLayout = null;
	    }
	    // Layout path = course subdirectory + AT_PATH directory + FILE_LAYOUT value.
	    mStrLayOut = mStrCourse+mStrAddPath+strParameter;
	    //---------
	    is = ReadScript(mStrLayOut);
	    if(is==null){
		// Fallbacks use "media/standart" plus the value's last path component, first with the
		// prefixes and then alone; "lay/a.lay" gives "media/standart/a.lay".
		String newStr = "media/standart"+strParameter.substring(strParameter.lastIndexOf("/"));
		mStrLayOut = mStrCourse+mStrAddPath+newStr;
		System.out.println("1 newLayout="+mStrLayOut);
		is = ReadScript(mStrLayOut);
		if(is==null){
		    newStr = "media/standart"+strParameter.substring(strParameter.lastIndexOf("/"));
		    mStrLayOut = newStr;
		    System.out.println("2 newLayout="+mStrLayOut);
		    is = ReadScript(mStrLayOut);

		}
	    }
	    //---------
	    m_dataStream = null;
	     if(is!=null){
		// The tokenizer is null here, so the layout is parsed line by line; strLAYOUT keeps its
		// old value if no layout opens.
		m_dataStream = new DataInputStream(is);
		m_paramLayout = getObjectParameters();
		strLAYOUT = readHashTable(m_paramLayout);
		is = null;
	     } else System.out.println("ID quizz: "+mStrIDQuizz+"       Bad parameters FILE_LAYOUT");
	    
	}else 	 System.out.println("ID quizz: "+mStrIDQuizz+"       No parameters FILE_LAYOUT");
	
    }
	    //-----------------------------------------------------------------------------
    public String readHashTable(Hashtable in_HashTable) throws NoSuchElementException
	    {
		String out = "";
		String objKey = "";
		// Hashtable key order is unspecified, so the pairs come out in no fixed order.
		Enumeration enumeration = in_HashTable.keys();
		while(enumeration.hasMoreElements()){
		    objKey = nextElement(enumeration);
		    // Stops at the first key containing "finish", including the sentinel nextElement
		    // returns if the enumeration throws; keys not yet reached are left out.
		    if(objKey.indexOf("finish")>-1) break;
	            String strParam = (String)in_HashTable.get(objKey);
		    out +=objKey+"\n"+strParam+"\n";
		}
		return out;
	    }
	    //-----------------------------------------------------------------------------
    private String nextElement(Enumeration enumeration) throws NoSuchElementException{
	// Returned as the sentinel when nextElement throws.
	String str = "finish";
	try{
	    str = (String)enumeration.nextElement();
	} catch(Exception e){
	}
	return str;
    }	    
    //-----------------------------------------------------------------------------
    public InputStream ReadScript(String m_in_fileName) 
    {
	InputStream is = null;
        try
	{
	    // In server mode, path already ends a query string, so rnd is added as another parameter.
	    if(mUseServer){
		URL reguestURL;
		String strRnd = Double.toString(Math.random());
		reguestURL = new URL(URLGetCodeBase, path+m_in_fileName+"&rnd="+strRnd);
		is = reguestURL.openStream();
	    }else{
		is = new URL(URLGetCodeBase, path+m_in_fileName).openStream();
	    }
	    return is;
	}
        catch(IOException e) 
	{
            // Returns null on failure; readScript treats null as a missing file and tries
            // fallbacks.
            System.out.println("NO SCRIPT FOR TESTING !!! :"+path+m_in_fileName);
	    return is;
	}
    }
    //-----------------------------------------------------------------------------  
    public void update(Graphics g)  
    { 
        // Paints without the default clear, so the loading screen is drawn over what is already
        // there.
        paint(g);
    }
    public void paintProg(Graphics _g){
	if(_g==null) return;
	if(mProg>100) mProg = 100;
	_g.setColor(ColorProg);
	// Bar width scales to 148 pixels at 100, so 50 gives 74.
	_g.fillRect(133, 416, (int)(148.*(mProg/100.)), 17);
	
	int d, k = 10;
	_g.setFont(fontTitle);
	for(int i = 0; i< k; i++){
	    // Shifts the bright dot once every three calls; with mCountProg=0, dot 0 gets d=0 and dot
	    // 9 gets d=1, for blue shades from 5 to 230.
	    d = (mCountProg/3+(k-i))%k;
	    _g.setColor(new Color(d*25+5, d*25+5, 180));
	    _g.drawString(".", 289 + i * 10, 290);
	}
	mCountProg++;
    }
    //-----------------------------------------------------------------------------
    public void paint(Graphics _g)
    {
	// Only the loading screen is drawn here; after "init" this method draws nothing.
	if(!TestinLoading) return;
        if(_g == null)
	{
	    return;
	}
	
        // fontTitle is set by run, so paint draws nothing before the worker thread starts.
        if(fontTitle == null)
	{
	    return;
	}
        _g.setColor( colorHead);
        _g.fillRect( 0, m_appHeight-35, m_appWidth, 35);  
        _g.fillRect( 0, 0, m_appWidth, m_HeadHeight); 
        _g.setColor( color_question);
        _g.fillRect( 0, m_HeadHeight, m_appWidth, 200); 
        _g.setColor(Color.black);
	_g.drawLine( 0, m_HeadHeight, m_appWidth, m_HeadHeight );
	_g.drawLine( 0, m_HeadHeight+200, m_appWidth, m_HeadHeight +200);
	_g.drawLine( 0, m_appHeight-35, m_appWidth, m_appHeight-35);
        _g.setFont(fontTitle);
        _g.drawString("Answer:", 6 , m_HeadHeight+224);   

		_g.drawString("ENTER", 30 ,430);
		_g.drawString("Show Me the Answer", 332 ,430);
		_g.drawString("RESET", 523 ,430);
		
        _g.drawString("Question: ", 6 , m_HeadHeight+20);  	
	
	_g.drawRect(132, 415, 150, 18);
	_g.setColor(Color.blue);
	_g.drawString("Loading ", 223 , 290);
	
	
    } 
    //-----------------------------------------------------------------------------
    public void stop() 
    {
	System.gc();
     removeAll();

	// Clearing m_work lets a later start create a fresh thread.
	if(m_work != null) 
	{
		m_work.stop();
		m_work = null;
	}
    }
    //-----------------------------------------------------------------------------
    public Vector stringToVectorWord(String in_string, String in_separate)
    {
	// Splits on the literal separator: "a;;b;" gives "a", "", "b". Empty pieces between separators
	// are kept, a trailing one is not, and an empty input gives a single "".
	Vector out_vector = new Vector(1, 1); 
	int[]  indx1 = new int[2];
	indx1[0] = 0;
	int sep_len = in_separate.length();
	do
	{
	    indx1[1] = in_string.indexOf(in_separate, indx1[0]);
	    if(indx1[1]>-1){
	        out_vector.addElement(in_string.substring(indx1[0], indx1[1]));
		indx1[0] = indx1[1] + sep_len;
	    } else {
		out_vector.addElement(in_string.substring(indx1[0], in_string.length()));
		break;
	    }
	    
	}while(indx1[0]<in_string.length()); 
	
	return out_vector;
    }
    //-----------------------------------------------------------------------------
    public Hashtable getObjectParameters(){
	// Lines without '=' are skipped; each key and value is split at the first '=' and trimmed, and
	// a repeated key keeps its last value.
	Hashtable objectParams = new Hashtable();
	while(true){
	    String str = readString();
	    if(str==null) break;
	    int indx = str.indexOf("=");
	    if(indx>-1){
		String strParametr = str.substring(0, indx);
		strParametr = strParametr.trim();
		
		String strID = str.substring(indx+1);
		strID = strID.trim();
	        objectParams.put(strParametr.trim(), strID.trim());
	    }
	}

	return objectParams;
    }


    //-----------------------------------------------------------------------------
    private String readString() throws NoSuchElementException{
	// Reads from the tokenizer if it is set, else from m_dataStream, skipping blank lines and
	// lines starting with "//"; returns null at the end or on any read error.
	String str = null;
	do{
	    if(tokenizer!=null){ 
		try{
		    str = tokenizer.nextToken();
		}catch(Exception e) {return str;}
	    }else{
		try{ str = m_dataStream.readLine();}
		catch(Exception e) {return str;}
	    }
	    if(str==null) break;
	    str = str.trim();
	}while(str.length()==0||str.startsWith("//"));
	
	return str;
    }

}
//-----------------------------------------------------------------------------
