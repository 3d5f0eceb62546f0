/*
 * Parses an alert description XML with SAX and keeps the data of one alertInfo block: its text,
 * its list of buttons and its file name. init stores the session, nick and parameter, then hands
 * this object to an XML reader as both content and error handler. startElement chooses the block
 * whose nick attribute matches, characters collects text into shared buffers, and endElement
 * stores each finished value. Nested msg and param elements add text into the buffer of the
 * element around them, and an exception stops the parse once the chosen block ends.
 */
package com.quanerio.edugen.server.kernel;

import com.quanerio.util.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class AlertXML extends DefaultHandler
{	
	/**
	 * Tags are matched by the hash code of their name, so each handler call compares one int per
	 * tag instead of a string.
	 */
	public static final int	hcAlertInfo =	"alertInfo".hashCode(),
							hcMsg 		=	"msg".hashCode(),
							hcParam 	=	"param".hashCode(),
							hcFile 		=	"file".hashCode(),
							hcButton 	=	"button".hashCode(),
							hcText 		=	"text".hashCode(),
							hcMessID 	=	"messID".hashCode(),
							hcImage 	=	"image".hashCode();
  	
	private iSession m_session = null;
														// инфо для сообщени€
	private String				m_text;					// сноска
	private String				m_nick;					// ник держател€ данных
	private Vector				m_buttons;				// данные по кнопкам
	private String				m_param;				// параметр - им€ файла, например
	private String				m_filename = null;		// файл

	AButton						m_tmpButton = null;		// представление о кнопке
  	StringBuffer				m_buffer = null;		// буфер символов
  	StringBuffer 				m_bufMsg = null;		// содержит сообщение, полученное из RM
		// flags
	boolean 					m_flagInfo = false;		// ссылка на найденый блок
	boolean 					m_flagButton = false;	// ссылка на найденую кнопку
	boolean 					m_bMsg = false;			// сообщение найдено
	boolean 					m_bFilename = false;
  	
	/**
	 * Compared with the 1-based count of alertInfo blocks seen so far; while it is -1 it never
	 * matches, so only the nick selects a block.
	 */
	int							m_index = -1;			// искомый индекс
	int							m_tmpIndex = 0;																	

  	public static final String DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

	public AlertXML()
	{
		m_buttons = new Vector(5);
	}

	public String getText()
	{
		return m_text;
	}

	public void setText(String text)
	{
		m_text = text;
	}

	/**
	 * Returns null for an index outside 0..getNumButtons()-1 rather than throwing.
	 */
	public String getMsgButton(int index)
	{
		if (index <0 || index >= m_buttons.size())
			return null;
		return ((AButton)m_buttons.elementAt(index)).getMessage();
	}

	public int getNumButtons()
	{
		return m_buttons.size();
	}
	
	public String getFilename()
	{
		return m_filename;
	}	
	
	/**
	 * Разбирает XML из потока и заполняет данные оповещения для заданного ника.
	 */
	public void init(iSession session, String nick, InputStream id, String param)
  	{
  		m_session = session;
  		m_param = param;
  		 		
	    InputSource source;

	    // Buttons are cleared on each parse, so repeated init calls do not carry over buttons from
	    // earlier documents.
	    m_buttons.removeAllElements();
	    m_nick = nick;
	    
	    XMLReader parser = null;
		try
		{
	       	parser =  iAppDataManager.get().getXMLReader(null);
	      	parser.setContentHandler(this);
	      	parser.setErrorHandler(this);
   
		   	source = new InputSource(new InputStreamReader(id));
		   	parser.parse(source);
		}
		catch(SAXException e)
  		{
  			// The End parsing exception thrown from endElement wraps nothing, so the normal early
  			// stop ends here silently; only wrapped causes are logged.
  			if(e.getException() != null)
  				Log.printStackTrace(e.getException());
  		}
		catch(Exception e)
	    {
	       // Any other failure, including I/O and reader setup, is rethrown as an unchecked
	       // exception without the original cause.
	       throw new RuntimeException("UNABLE TO INITIALIZE ALERT " + nick + "from stream");
	    }
  	}



	public void startDocument() 
	{
		// Resets the selection state so that a new parse starts outside any block.
		m_tmpIndex = 0;
		m_flagInfo = false;	    
		m_flagButton = false;
		m_bMsg = false;
		m_bFilename = false;
	}

  	public void startElement(String nameSpaceURI, String simpleName,
                           String name,                     // элемент
                           Attributes amap)                 // список атрибутов(или null)
  	{
  		// если есть действи€ по установке нового элемента
  		int hc = name.hashCode();
  		if(hc == hcAlertInfo)
  		{
  			// Counts every alertInfo block, whether it matches or not.
  			++m_tmpIndex;
  			// или дл€ данного пользовател€, или для определенной записи
  			if(amap.getValue("nick").equals(m_nick) || m_tmpIndex == m_index)
  				m_flagInfo = true;
  		}
  		else if(hc == hcMsg)
  		{
  			if(m_flagInfo)
  			{
  				m_bMsg = true;
  				m_bufMsg = new StringBuffer();
  			}
  			// Returning here keeps m_buffer, so the message result is appended to the text of the
  			// element around it.
  			return;
  		}
		else if(hc == hcParam)
		{
			// Keeps the surrounding buffer as well, so the parameter can be appended at the end
			// tag.
			return;
		}
  		else if(hc == hcButton)
  		{
  			if(m_flagInfo)
  				m_flagButton = true;
  		}
  			
  		// если находимс€ внутри нужного блока
  		if(m_flagInfo)
  			m_buffer = new StringBuffer();
  	}
                

  	public void characters(char[] chars, int i1, int i2)
  	{
  		// The digits of msg go to their own buffer so that they stay out of the surrounding text.
  		if (m_bMsg)
  			m_bufMsg.append(chars,i1,i2);
  		else if(m_flagInfo)
			m_buffer.append(chars, i1, i2);
  	}


  	public void endElement(String nameSpaceURI, String simpleName,
                         String name)                   // элемент
    throws SAXException
    {
      if(m_flagInfo)
      {
      	int hc = name.hashCode();
      	// Computed before any msg or param text is appended; for those two tags the value is
      	// unused.
      	String content = m_buffer.toString().trim();      	      	
      	if(hc == hcText)
			m_text = content;
		else if (hc == hcMsg)
		{
			try
			{
				// Example: <text>Hi <msg>42</msg></text> sends message 42 and appends its reply
				// after "Hi ", so the text end tag stores the joined string. A non-numeric id adds
				// nothing.
				m_buffer.append(m_session.sendMessage(Integer.parseInt(m_bufMsg.toString()), null));
			}
			catch(NumberFormatException n)
			{}
			m_bufMsg = null;
			m_bMsg = false;
		}
		else if (hc == hcParam)
		{
			if (m_param != null)
				m_buffer.append(m_param);
		}
		else if(hc == hcAlertInfo)
		{
			// выпадаем, если нашли по нику
			m_flagInfo = false;
			// Stops the parse after the selected block so that later blocks cannot overwrite its
			// data; init catches the exception.
			throw new SAXException("End parsing");
		}
		// обрабатываем кнопку
		else if(m_flagButton)
		{
			// A button is created at the end tag of its first child and added to the list when the
			// button element closes.
			if(m_tmpButton == null)
				m_tmpButton = new AButton();
				if(hc == hcMessID)			// »ƒ сообщени€, которое будет отослано
					m_tmpButton.setMessage(content);
				else if(hc == hcImage)		// название картинки, если есть
					m_tmpButton.setImage(content);
				else if(hc == hcButton)		// окончание описани€ кнопки
				{
					m_buttons.addElement(m_tmpButton);
					m_flagButton = false;
					m_tmpButton = null;
				}
			}
			else if (hc == hcFile)
			{	
				// The file element is only read outside a button description.
				m_filename = content;
			}
      }
    } // endElement


    /**
     * Holds one button's message id and image name, as read from the messID and image elements.
     */
    public class AButton
	{
		String	m_message = null;	// сообщени€, которое будет отослано
		String	m_image = null;		// иконка

		public void setMessage(String s)
		{
			m_message = s;
		}

		public String getMessage()
		{
			return m_message;
		}

		public void setImage(String s)
		{
			m_image = s;
		}

		public String getImage()
		{
			return m_image;
		}
	}
}
