/*
 * An applet that runs a quiz inside another applet on the same page, the one whose description
 * contains "TestingView". start() launches a worker thread whose run() reads page parameters,
 * finds that host applet, gets the test string, and builds Head and Quizz components inside the
 * host. The test string is split on '|' into BIG; BIG's first element is split on ';' into vTEST,
 * which holds the time, the active page and a flag. When a "sid" parameter is present, scripts,
 * images and progress reports go to the server as URLs relative to the code base, built on
 * strEdugen_sid with a numeric msg code, and each reply is read as one UTF string. stop() clears
 * both components and the worker thread.
 */
package com.quanerio.edugen.client.testing;

import com.quanerio.util.zUtil;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class QuizzApplet extends Applet implements Runnable {

	 /**
	  * Worker thread created by start() only while it is null, and stopped and cleared by stop().
	  */
	 Thread					m_work 				= null;
	public Applet			m_MainApplet		= null;
	public Frame 			m_MainFrame			= null;
	public Quizz			m_Quizz				= null;
	public Head				m_Head				= null;
	public Head2			m_Head2				= null;
	/**
	 * Prefix put before every script and image name; in server mode run() sets it to the request
	 * path with msg=3 and the media/testing/ folder.
	 */
	public String				m_path				= "";
	public String				strTEST				= null ;
	public URL				URLGetCodeBase		= null ;
	public Color			mColorBGR 			= null; 
	public boolean			mUseAT_PATH 		= false;
	public boolean			DEBUG				= false;
	public boolean			mUseColorQuestionDefault =true;

	public boolean			mUseServer			= false;
	public int				mSound				= 0;
	public int				mSetPict			= -1;
	public int				m_User_Dx				= 0;
	public int				m_User_Dy				= 0;
 

	/**
	 * The ';'-separated fields of BIG's first element: index 1 is the time, index 2 the active
	 * page, index 3 is checked against "3" in run().
	 */
	public Vector			vTEST				= new Vector (1,1);
	/**
	 * The test string split on '|'; element 0 is the header, and element n+1 is the quiz string
	 * sent to the server for page n.
	 */
	public Vector			BIG				= new Vector (1,1);
 
	 
	public int				mActivePage				= 0;
	public int				mCountNeedParameters	= 3;
	public int				mCountfigures			= 3;
	public int				mTestType				= 3;
	public String			m_dirName				= null; 
	public URL				 m_scriptURL		=null;
	public  boolean		m_WebVersion		=true;
 
 	/**
 	 * Last active page reported with msg 4020; run() resets it to "-1", so the first report is
 	 * sent unless the page value itself is "-1".
 	 */
 	public String				strActivePageOld	="-1";
	public String				strEditImage		=null;
	/**
	 * Base of every server request: the script name ("netget" or the "edugen" parameter) followed
	 * by "?sid=" and the session id; it stays null when no sid is given.
	 */
	public String				strEdugen_sid 		=null;
	
	public Graphics			m_gr;
 
 	private int				CountImages		= 0;
  	
  	public int					m_appWidth		= 600;
 	public int					m_appHeight		= 442;
 	public int					m_HeadHeight	= 38;
 	 
  	public Font				fontTitle;
  	
  	public Font				Fs= new Font("Arial",Font.PLAIN,12);
   	public FontMetrics	Fms;

	private int				m_Count					= 0;
  	public boolean			needLinkXY	=false; 
	/**
	 * Host applet found by FindApplets(); Head and Quizz are added to it, and strTEST, strLINK and
	 * init are read from its parameters.
	 */
	public Applet			theApp		= null;

	
	/**
	 * Searches for the host applet, sleeping 100 ms and calling itself again until it is found.
	 * mCountTry is never reset, so the 50-try limit covers all calls together; past it the method
	 * returns false and run() stops.
	 */
	public boolean FindApplets(){
		mCountTry++;
		if ( mCountTry > 50) return false;
		
		Enumeration<Applet> enumApplets= null;
		try{
		enumApplets= getAppletContext().getApplets();
		}catch(Exception exc)
		{
			System.out.println("QuizzApplet: exc=" + exc);
			try{
			Thread.sleep(100);
			}
			catch(InterruptedException ie){
			};
			System.out.println("next findApplet()");
			return FindApplets();

		}
		

 		// An applet is taken only if its string form contains "TestingView" and not "hidden"; the
 		// first match ends the loop.
 		while(enumApplets.hasMoreElements())
		{
			String str ="";
 			Object obj = enumApplets.nextElement();

			if( obj==null)
				continue;
			str+= obj;
			if ( (obj  instanceof Applet)&& str.indexOf("hidden") <0)
			if ( (obj  instanceof Applet)&& ( str.indexOf("TestingView") > -1) )
			{
 				theApp= (Applet)obj;
				break;
 			} 
		}

		// the TestingView applet may not be registered yet: retry
		if(theApp==null){
			try{
			Thread.sleep(100);
			}
			catch(InterruptedException ie){
			};
			System.out.println("next findApplet()");
			return FindApplets();
		}
 		return true;
	}

	
public void NewQuizz(){


	m_Quizz.loadQuizz();
}
	 
	public InputStream ReadScript(String m_in_fileName){
		InputStream is=null ;
		
		try{
			if(m_dirName==null){
				if(mUseServer){
 					// In server mode a random number is added to the URL, so each request URL is
 					// different.
 					String strRnd = Double.toString( java.lang.Math.random() );
					is= new URL(URLGetCodeBase, m_path+m_in_fileName+"&rnd="+strRnd).openStream();
				 }
				
				else
					is=new URL(URLGetCodeBase, m_path+m_in_fileName).openStream() ;
			}
			else{
				is=new FileInputStream(m_dirName+m_in_fileName);
			}
		}
		
		catch(IOException ioe){
			if(m_dirName ==null)
				System.out.println("NO SCRIPT FOR TESTING !!! :"+m_path+m_in_fileName);

			else
				System.out.println("NO SCRIPT FOR TESTING !!! :"+m_dirName+m_in_fileName);

			// When the quiz is of type 0, a missing script moves on to the next question; the
			// caller still gets null.
			if(m_Quizz.mType==0)
				nextQuestion();
			 
 		}
		
		 
		return is;
	}

	public void callJScript(String in_strMethod,String in_strParam) {
	 }

	public void closeViewer(int _Activ){
		m_Quizz.m_Question.Map.close();
		m_Quizz.m_Question.Map=null;
 		 
	 }

	public void destroy()  {
		 stop();	
		 super.destroy();
 	}

	/**
	 * Draws a light box with black text ending 5 pixels left of in_x. If the box would start left
	 * of x=2, it is drawn 20 pixels right of in_x instead. Example: a 50-pixel string gives l=58;
	 * with in_x=40, x=-23, so the box moves to x=60.
	 */
	public void drawSnikers(Graphics _g,String in_str,int in_x,int in_y){
		if(Fms==null)
			Fms=getFontMetrics(Fs);
		int l=Fms.stringWidth(in_str);  
			l+=8;
		int x=(in_x-l)-5;

		if (x<2) x= in_x+20;
			
		_g.setFont(Fs);
		
 		 	_g.setColor(mColorSnikers);
			_g.fillRect(x, in_y+2, l, 17);

	 			_g.setColor(Color.black );
			_g.drawRect(x, in_y+2, l, 17);
		 
		_g.drawString(in_str, x+5, in_y+14+2);
	}

public Color		mColorSnikers	= new Color( 255,255,223);	// цвет задника "снежок"
public	int				m_PanelHeight		= 35;
public	boolean			drawTitle			= true;
public	boolean			showResponce		= true;
private	int				mCountTry			= 0;
public	boolean			b_use_xml			= false;
public	boolean			b_UnicodeLayout		= false;
public	boolean			b_use_scrolling		= false;
public	boolean			b_read_script_server	= false;
public	boolean			b_show_links		= true;
public	boolean			b_ID_Is_Long		= true;
public	Color			m_ColorDrag			= null;
public	Color			m_ColorDragAct		= null;
public	Color			mColorBGRQ			= null;
public	boolean			error_loadig		= false;
public	boolean			b_message_OK		= true;
public	static boolean	m_need_paint		= false;
public	static Hashtable	m_fonts			= new Hashtable();
public	static Hashtable	m_fms			= new Hashtable();
public	int				CountHead			= 1;

	/**
	 * Asks the server (msg 4071) for the named script and returns it, or "" on any failure.
	 */
	public String getScript(String in_name){
		String str_out="";
		 try{
				String strRnd = Double.toString( java.lang.Math.random() );
				URL reguestURL =new URL(URLGetCodeBase,strEdugen_sid+"&msg="+4071+"&name="+in_name+"&rnd="+strRnd);
					InputStream input = reguestURL.openStream();
					DataInputStream dataStream = new DataInputStream(input);
					 // readUTF expects a 2-byte length before modified UTF-8 text, so the server
					 // reply must be in that format.
					 str_out= dataStream.readUTF();
					dataStream.close();
				}
			catch (Exception e){
				System.out.println("exception="+e);
			}
	
	
 	return str_out;
	}

	public String getStrTEST(){
		return strTEST ;
	}

	public void init(){
 		setBackground(java.awt.Color.white);
 		setLayout(null);
 		
 		fontTitle= new Font("Helvetica",Font.BOLD,15);
		 
	}

	public Image loadImage(String in_fileName){
		Image img=null;
		if(img!=null)
			return img;
		// A local directory, when set, is joined with m_path and the trimmed name; otherwise the
		// image is loaded relative to the code base, with m_MainApplet used as the loader when it
		// is set.
		if(m_dirName!=null){
			img= zUtil.loadImage(this, m_dirName+m_path+in_fileName.trim());
		}
		else{
					if(m_MainApplet==null){
						if(mUseServer){
							img= zUtil.loadImage(this, URLGetCodeBase,m_path+(in_fileName.trim()));
						}
						else
							img= zUtil.loadImage(this, URLGetCodeBase,m_path+in_fileName.trim());
					}
					else{
						img= zUtil.loadImage(m_MainApplet, URLGetCodeBase,m_path+in_fileName.trim());
					}
		}
		if(img==null)
			System.out.println("No image with name:"+in_fileName);
		return img;
	}

	public void nextQuestion(){
		
		m_Head.nextQuestion();
 		m_Head.repaint();
	}

	public void paint(Graphics _g) { 
	}
	
	public void paintProgress(){
		paint(m_gr);
	}

	/**
	 * Setup order matters: parameters are read first, then the host applet is found, then Head is
	 * created before Quizz, because Quizz is placed below Head's height. A parameter that is
	 * present but not a number makes parseInt throw, which ends this thread.
	 */
	public void run(){
		
		URLGetCodeBase=getCodeBase();
 	String _str ="";
 		_str=getParameter("background");
		if(_str!=null)
			mColorBGR=zUtil.parseHTMLColor(_str);

		else
			mColorBGR= zUtil.parseHTMLColor("#03cc9e");
		_str="";
 		_str=getParameter("color_question");
		if(_str!=null)
			mColorBGRQ=zUtil.parseHTMLColor(_str);

		strActivePageOld="-1"; 
		
		_str="" ;
 		_str=getParameter("at_path");
		 
		 
		if( (_str!=null) && _str.equalsIgnoreCase("yes"))
			mUseAT_PATH=true;
		
		_str="" ;
 		_str=getParameter("id_is_long");
		 
		if( (_str!=null) && _str.equalsIgnoreCase("no"))
			b_ID_Is_Long=false;
 		 

		_str="" ;
		_str=getParameter("sound");
 
		if( _str!=null)
			mSound=Integer.parseInt(_str);
		 
		
				
		_str="" ;
		_str=getParameter("pict");
		 
		if(_str != null)
			mSetPict= Integer.parseInt(_str);

		// any picture set requested: pick one of 0..4 at random
		if( mSetPict>-1){
			mSetPict = (int)(Math.random()*5);
			if(mSetPict>4)
				mSetPict=4;
		}
		
		_str="" ;
		_str=getParameter("figures");
 
		if( _str!=null)
			mCountfigures= Integer.parseInt(_str);
		
		// Without a host applet nothing is built.
		if(!FindApplets()) return;
		
  		m_gr =theApp.getGraphics();

	if(m_gr!=null)
		paint(m_gr);

	strTEST =theApp.getParameter("strTEST");

	 
	String		sid		= getParameter("sid");	
 

	// A sid switches on server mode, and with it the link handling in needLinkXY.
	if(sid!=null){
		System.out.println("sid=***");
		mUseServer=true;
		strEdugen_sid="netget";
		
		String _state =getParameter("edugen");
		if(_state!=null)
			strEdugen_sid=_state;
		 
		strEdugen_sid+="?sid="+sid;
		m_path=strEdugen_sid+"&msg=3"+"&file=media/testing/";	

	needLinkXY=true;

 	if(strTEST==null){

		// Polls the host's strTEST for up to 1000 × 100 ms, about 100 s.
		for(int i=0;i<1000;i++){
			try{
				Thread.sleep(100);
				}
				catch(InterruptedException e){
				};
				strTEST = theApp.getParameter("strTEST");
				if(strTEST!=null)
					break;
		}
		 // After the polling, the server's reply to msg 4019 becomes strTEST; any failure ends
		 // run().
		 try{
				String strRnd = Double.toString( java.lang.Math.random() );
				URL reguestURL =new URL(URLGetCodeBase,strEdugen_sid+"&msg="+4019+"&rnd="+strRnd);

					InputStream input = reguestURL.openStream();
					DataInputStream dataStream = new DataInputStream(input);
					 strTEST= dataStream.readUTF();
					dataStream.close();
				}
			catch (Exception e){
				System.out.println("QuizzApplet:exception="+e);
				return;
			}

 		 }
		 
	 paint(m_gr);
 
}

 		// Head is added hidden and shown only after Quizz is loaded, so it is not drawn before its
 		// data exists.
 		m_Head	= new Head();

 			theApp.add(m_Head  );
			m_Head.hide();
 		m_Head.reshape(0,0,m_appWidth, m_HeadHeight);
		
			m_Head.init( this );
 			 
 	// A Quizz left from an earlier run is cleared before a new one replaces it.
 	if(m_Quizz!=null){
		m_Quizz.clear();
 			m_Quizz=null;
	 }
 
		m_Quizz= new Quizz();

 if(strTEST==null){
		for(int i=0;i<1000;i++){
			try{
			Thread.sleep(100);
			}
			catch(InterruptedException e){
			};

			strTEST = theApp.getParameter("strTEST");
		 
			if(strTEST!=null)
				break;
		 
		}
 }
	
// Throws if strTEST is still null here, which ends setup.
BIG= m_Quizz.stringToVectorWord( strTEST, "|");

	vTEST= m_Quizz.stringToVectorWord((String)BIG.elementAt(0),";");


	if(mSetPict>-1){
		try{
		// When a picture set was requested, the random choice is replaced by vTEST's field at
		// BIG.size()+4; with BIG of 3 parts that is index 7. If the field is missing or not a
		// number, the random choice stays.
		mSetPict =Integer.parseInt( (String)vTEST.elementAt(BIG.size()+4));
		}
		catch (Exception e){
		}
	}

		  // vTEST must have at least four fields and a numeric page at index 2, or this throws and
		  // setup stops.
		  mActivePage = Integer.parseInt((String)vTEST.elementAt(2));
		 _str=(String)vTEST.elementAt(3);
		if( (_str.length()==1) && ( Integer.parseInt(_str)==3) )
			mCountNeedParameters=3;


		 theApp.add(m_Quizz);
		m_Quizz.hide();
		m_Quizz.reshape(0,m_HeadHeight,m_appWidth, m_appHeight-m_HeadHeight);
	
			m_Quizz.init(this);
 
			m_Head.loadHead();
 
	m_Head.show();

	 paint(m_gr);

 	if(needLinkXY){
		
			String strLINK =theApp.getParameter("strLINK");

			if(strLINK==null) {
				 try{
						String strRnd = Double.toString( java.lang.Math.random() );
						URL reguestURL =new URL(URLGetCodeBase,strEdugen_sid+"&msg="+4051+"&rnd="+strRnd);
							InputStream input = reguestURL.openStream();
							DataInputStream dataStream = new DataInputStream(input);
							strLINK= dataStream.readUTF();
							dataStream.close();
						}
					 catch (Exception e){
						System.out.println("QuizApplet.exception2="+e);
						return;
					}
		 	   }

			// strLINK is "dx;dy;..."
			int point = strLINK.indexOf(";");
		// Example: "120;45;..." gives point=3, dx=120, dy=45. The string needs at least two ';',
		// or substring throws.
		m_User_Dx = Integer.parseInt(strLINK.substring(0,point));
			m_User_Dy = Integer.parseInt(strLINK.substring(point+1,strLINK.indexOf(";",point+1)));

 		 // Link display is turned off when the link string contains the msg 4055 marker.
 		 if( strLINK.indexOf("msg="+4055)>-1)
			 b_show_links=false;
	 	}

		m_Quizz.loadQuizz();
		m_Quizz.show();

  theApp.getParameter("init");

	}

/**
 * Sends the request only in server mode and reads one UTF reply, which is discarded.
 */
public void sendMessage(String in_strFlay){
		
	if(!mUseServer)	return;

try{
	 
			 
		 URL reguestURL =new URL(URLGetCodeBase,in_strFlay);
 			InputStream input = reguestURL.openStream();
			DataInputStream dataStream = new DataInputStream(input);
 			dataStream.readUTF();
 			dataStream.close();
		 	 	 
		}
		catch (Exception ex){
			System.out.println( "sendMessage.ex="+ex);
// One retry on failure; a second failure is only logged.
try{
			 URL reguestURL =new URL(URLGetCodeBase,in_strFlay);
			InputStream input = reguestURL.openStream();
			DataInputStream dataStream = new DataInputStream(input);
			dataStream.readUTF();
			dataStream.close();
		 	  
		}
		catch (Exception ex2){
			System.out.println( "sendMessage.ex2="+ex2);
			 
		}
			 
		 
}
// Each call waits 50 ms afterward, even outside server mode only if it got this far, which spaces
// out repeated reports.
try{
Thread.sleep(50);
}
catch(InterruptedException e){};
}

	/**
	 * Updates Head first. For quiz type 0 it builds the graphics quiz string; for test type 5 it
	 * sends the page to the server by loading it into the top frame, and otherwise it moves to the
	 * next question.
	 */
	public void setNewAnswer(){
	m_Head.setAnswer();
	m_Head.repaint();
	
	if( m_Quizz.mType>0)
			return;
			
	m_Quizz.mGfxQuizz.CreateStrGfxQuizz();
	
	if(mTestType==5)
	{
				String		str			= "";
				String		strRnd		= Double.toString( java.lang.Math.random() );
				// The quiz string comes from BIG at active page + 1, because BIG's element 0 is
				// the header.
				String		strQ		= (String)BIG.elementAt(m_Quizz.mActivePage+1);
				String		strTime		= (String)vTEST.elementAt(1);
				String		strActivePage= (String)vTEST.elementAt(2);
				str= strEdugen_sid+("&msg="+4065)+("&strtime="+strTime)+("&strquiz="+strQ)+("&active="+strActivePage)+("&rnd="+strRnd);
								
			 
				try {
					URL		reguestURL	= new URL(getDocumentBase(), str);
					 
				if(DEBUG)
			System.out.println("flay str="+str);
					getAppletContext().showDocument(reguestURL, "_top");
				} catch (Exception e) {
					
				}
					 
	}
	else{
		nextQuestion();
			 // On Mac OS, Head gets focus and is painted right away with its own Graphics, which
			 // is then disposed.
			 if(zUtil.sysIsMacOS()){ 
 		m_Head.requestFocus();
 		Graphics _gr=m_Head.getGraphics();
 			if(_gr!=null){
				m_Head.paint(_gr);
				_gr.dispose();
				_gr=null;
			}
	}
			
	}
 	}

	 public void setNewLocationLink(int in_x,int in_y){
				// report only moves of more than 100 pixels
				if(Math.abs(m_User_Dx-in_x)>100 ||Math.abs(m_User_Dy-in_y)>100){
				// Example: stored offsets 10,10 and a move to 150,20 differ by 140 in x, so the
				// new values are stored and sent with msg 4052.
				m_User_Dx=in_x;
				m_User_Dy=in_y;
			 
				String strRnd = Double.toString( java.lang.Math.random() );
				String str=strEdugen_sid+("&msg="+4052)+("&x="+in_x)+("&y="+in_y)+("&rnd="+strRnd);
				sendMessage(str);
	 			}
				 
}

/**
 * Reports the new size with msg 4058 by reloading the current frame; errors are ignored.
 */
public void setNewSizeApplet(int in_w, int in_h){
		try {
		
				String strRnd = Double.toString( java.lang.Math.random() );
			URL reguestURL =new URL(getDocumentBase(),strEdugen_sid+("&msg="+4058)+("&w="+in_w)+("&h="+in_h)+("&rnd="+strRnd));
			getAppletContext().showDocument(reguestURL, "_self");
							 
		} catch (Exception e) {
			
		}
		
	}

	/**
	 * @param in_ActivePage - установка позиции в списке.
	 */
public synchronized void setStrTEST(int in_ActivePage){

		// Synchronized, so reports from different threads do not interleave their strActivePageOld
		// check-and-set.
		if(m_Quizz==null)
		return;
				String strRnd = Double.toString( java.lang.Math.random() );
				// Head type 2 sends only the active page (msg 4020), and only when it changed
				// since the last report.
				if(m_Head.mType ==2){
							String strActivePage= (String)vTEST.elementAt(2);

								if(strActivePageOld.equalsIgnoreCase(strActivePage) ){
									return;
								}	
								strActivePageOld=strActivePage;
									String str=strEdugen_sid+("&msg="+4020)+("&active="+strActivePage)
								 +("&rnd="+strRnd);
				
									
				if(DEBUG)
			System.out.println("flay str="+str);
				
					sendMessage(str);
					return ;
				}

				 
				
				// Head type 1 reports the same way, but only once the quiz has an answer;
				// unanswered, it falls through to the full report.
				if(m_Head.mType ==1 && m_Quizz.getIsAnswer() ) {
	 							
								String strActivePage= (String)vTEST.elementAt(2);

								if(strActivePageOld.equalsIgnoreCase(strActivePage) ){
									return;
								}	
								strActivePageOld=strActivePage;
									String str=strEdugen_sid+("&msg="+4020)+("&active="+strActivePage)
								 +("&rnd="+strRnd);
				
									
				if(DEBUG)
			System.out.println("flay str="+str);
				
					sendMessage(str);
					return ;
				}
		 
				if(m_Head.mType ==0 && m_Head.is_finish)// тест закончился 
								return;

							
try{
		if(vTEST==null)   	return;
				String		str			= "";
				// A page outside BIG throws here, and the catch drops the report.
				String		strQ		= (String)BIG.elementAt(in_ActivePage+1);
				String		strTime		= (String)vTEST.elementAt(1);
				String		strActivePage= (String)vTEST.elementAt(2);
				str= strEdugen_sid+("&msg="+4050)+("&strtime="+strTime)+("&strquiz="+strQ)+("&active="+strActivePage)+("&rnd="+strRnd);
								
				
				if(DEBUG)
			System.out.println("flay str="+str);
				 
				  
					sendMessage(str);
		}
			catch (Exception e ){
				
			} 
		 
			
	}

	/**
	 * Calling start() again while the thread exists does nothing.
	 */
	public void start(){
		if(m_work==null){
			m_work=new Thread(this);
			m_work.start();
		}
	}

	/**
	 * Clears the components before stopping the thread. m_Quizz becomes null, so setStrTEST
	 * returns at once afterward.
	 */
	public void stop(){
	if(m_Quizz!=null){
		m_Quizz.clear();
 		m_Quizz=null;
	}
 	
	 if(m_Head!=null){
 		m_Head.clear();
 		m_Head=null;
	}

 	System.gc();
	strActivePageOld=null;
	strEditImage	=null;
	 
 		 removeAll();

 		if(m_work!=null){
		m_work.stop();
		m_work=null;
	}
		
		super.stop();		

	}

	/**
	 * Отключение мелькания при обновлении
	 *
	 * @param g
	 */
	public void update(Graphics g){
		 //Перерисовка всего окна
		paint(g);	  
	}

}
