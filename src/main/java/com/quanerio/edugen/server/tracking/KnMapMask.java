/*
 * Builds a boolean mask of active map cells for one ID by SAX-parsing an XML stream. createMask
 * sizes the mask, registers this object as content and error handler, and parses. startElement
 * looks for a type element whose name attribute equals the ID, characters collects the text of
 * mapindex elements once it is found, and endElement stops the parse by throwing when that type
 * element closes. fillMapMask then turns the collected text into the mask and the active-cell
 * count.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.StringTokenizer;

import org.apache.xerces.parsers.SAXParser;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class KnMapMask extends DefaultHandler
{
	private boolean[] m_bMaskArr = null;
	public final int m_hcType = "type".hashCode();
	public final String ID = "id";
	public final String NAME = "name";
	public final String STARTEND = "startend";
	public final int MAPINDEX = "mapindex".hashCode();
	public String m_strID = null;

	private StringBuffer m_IdxBuffer = null;
	private boolean 	 m_find = false;
	private boolean		 m_isStartEnd = false;
	private int			 m_hcCurrTag  = 0;
	private int			 m_nCellNum    = 0;
	private int			 m_nCellStart  = 0;
	private int			 m_nCellEnd    = 0;

	public int getActiveCellNum(){
		return m_nCellNum;
	}

	public Integer getStart(){
		return new Integer(m_nCellStart);
	}

	public Integer getEnd(){
		return new Integer(m_nCellEnd);
	}
	
	/**
	 * Out-of-range indexes, negative ones included, print the exception message and return false.
	 */
	public boolean isMapIdxActive(int idx){
		boolean isActive = false;
		try{
			isActive = m_bMaskArr[idx];
		}catch(ArrayIndexOutOfBoundsException e){
			System.out.println(e.getMessage());
		}
		return isActive;
	}	
	
	/**
	 * The parse-stopping SAXException carries no nested exception, so it is swallowed without
	 * output; the mask is filled whatever happened and the method always returns true.
	 */
	public boolean createMask(BufferedInputStream  isStaticData, String strID, Integer nMapNum )
	{
		m_strID = strID;
		m_bMaskArr = new boolean[nMapNum.intValue()];
		try{
			// parse document with SAX parser
			XMLReader rdr3 = new SAXParser();
			rdr3.setContentHandler(this);
			rdr3.setErrorHandler(this);	
			InputSource src1 = new InputSource (isStaticData);
			rdr3.parse(src1);// event parsing
		}
		catch (SAXException e )
		{
			Exception ee;
			if ( e.getException () != null)
			{
				ee = e.getException ();
				Log.printStackTrace( ee );
			}
		}
		catch ( IOException e ) {}
		
		fillMapMask();
		
		return true;
	}
	
	public boolean isMapIndexEnabled(int nMapIndex){
		return false;
	}	

	
    // Event Handlers for SAX Parser
    public void startDocument () 	{
    	m_find = false;
    }


	public void startElement (String uri, String name, String qName, Attributes atts)
	{
		// Tags are compared by the String.hashCode of their qualified name; the current tag stays
		// set until the next start tag.
		m_hcCurrTag  = qName.hashCode();
				
		if(m_hcType == m_hcCurrTag){
					
			if(atts.getValue(NAME).equals(m_strID)){
				m_find = true;
				
				// A missing startend attribute, or any value other than "0", selects start/end
				// mode.
				if("0".equals(atts.getValue(STARTEND))){
					m_isStartEnd = false;
					Log.println("WARNING: KnMapMask m_isStartEnd = false! not implemented!");
				}else{
					m_isStartEnd = true;
				}
				
				m_IdxBuffer = new StringBuffer();
			}
		}
	}

	public void characters(char[] buff, int offset, int len)
	{
		if(m_find){
			if(m_hcCurrTag == MAPINDEX){
				m_IdxBuffer.append(buff, offset, len);
			}
		}
	}

	public void endElement (String uri, String name, String qName)throws SAXException 
	{
		if(m_hcType == qName.hashCode())
		{
			if(m_find){
				throw new SAXException("End parsing");
			}
		}
	}

    protected void fillMapMask(){
    	int i=0;
        
        // No matching type element was found: the mask keeps its all-false initial values and
        // m_nCellNum is left unchanged.
        if(m_IdxBuffer == null){
        	return;
        }
        
    	StringTokenizer st = new StringTokenizer(m_IdxBuffer.toString().trim(), ",");
		m_nCellNum = 0;
		// Start/end example: text "3,5" with a mask of length 8 marks cells 3, 4 and 5 and gives
		// m_nCellNum 3; an unparsable number leaves the earlier start or end value in place.
		if(m_isStartEnd){
			//MapIndex tag contain 2 number and its start and end of mask
			try{
				String tmp = st.nextToken();
				m_nCellStart = Integer.parseInt(tmp,10);
				tmp = st.nextToken();
				m_nCellEnd = Integer.parseInt(tmp,10);
			}catch(NumberFormatException e){
				System.out.println(e.getMessage());
			}
			
			for(i = 0; i<m_bMaskArr.length; i++){
				if(i < m_nCellStart || i > m_nCellEnd)
				{
					m_bMaskArr[i] = false;
				}else
				{
					m_nCellNum++;
					m_bMaskArr[i] = true;
				}
			}
		}else{
			// List example: text "1,4" marks cells 1 and 4 and gives m_nCellNum 2; tokens are not
			// trimmed, so "1, 4" fails on " 4", and unparsable or out-of-range tokens are printed
			// and skipped.
			for(i = 0; i<m_bMaskArr.length; i++){
				m_bMaskArr[i] = false;
			}
			
			while(st.hasMoreTokens())
			{
				try{
					String tmp = st.nextToken();
					int index = Integer.parseInt(tmp,10);
					
					m_bMaskArr[index] = true;
					m_nCellNum++;
				}catch(NumberFormatException e){
					System.out.println(e.getMessage());
				}catch(ArrayIndexOutOfBoundsException e){
					System.out.println(e.getMessage());
				}
			}			
		}
    }
}
