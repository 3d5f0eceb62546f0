/*
 * Wraps an AWT text field in a null-layout panel so that it can be placed and sized as a control
 * described by a stream. createFromStream reads the bounds and a message id. initMedia later sends
 * that id through the data manager and shows the first UTF string of the reply. getText returns
 * the field's text with each character cut to its low byte.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.client.iEdugenControl;

import java.awt.Color;
import java.awt.Font;
import java.awt.Panel;
import java.awt.TextField;
import java.io.DataInputStream;
import java.util.StringTokenizer;

public class EdugenTextField extends Panel implements iEdugenControl {
	//--->>> Members
	//--->>> -------
	int m_id = -1;
	
	String m_initTextMsgStr = null;

	TextField m_textField = null;
	
	//--->>> Constructors
	//--->>> ------------
	public EdugenTextField() throws Exception {
		this.setLayout(null);

		m_textField = new TextField();

		add(m_textField);
		
		m_textField.setBackground(Color.white);
		m_textField.setFont(new Font("Arial", Font.PLAIN, 14));
	}
	
	//--->>> Methods Public
	//--->>> --------------
	public void createFromStream(DataInputStream dis) throws Exception {
		StringTokenizer strTokenizer = null;
		
		// The first UTF string must hold at least four comma-separated integers in the order x, y,
		// width, height. Too few tokens throw NoSuchElementException and a non-number throws
		// NumberFormatException, and both pass to the caller.
		strTokenizer = new StringTokenizer(dis.readUTF(), ",");
		
		reshape(
				Integer.parseInt(strTokenizer.nextToken())
			,	Integer.parseInt(strTokenizer.nextToken())
			,	Integer.parseInt(strTokenizer.nextToken())
			,	Integer.parseInt(strTokenizer.nextToken()));
		
		// The second UTF string is kept as the value that initMedia puts after "&msg=".
		m_initTextMsgStr = dis.readUTF();
	}

	public void selectAll() {
		m_textField.selectAll();
	}
	
	public void setTextMsg(String p_textMsg) {
		this.m_initTextMsgStr = p_textMsg;
	}

	public void initMedia(iDataManager p_dataManager) {
		DataInputStream dis = null;
		
		try {
			// If getData returns null, readUTF throws NullPointerException. The catch below only
			// prints it, so the field keeps its earlier text.
			dis = p_dataManager
				.getData(	(new StringBuffer())
							.append("&msg=")
							.append(m_initTextMsgStr)
							.toString());
			m_textField.setText((dis.readUTF()));
		} catch (Exception ex) {
			System.out.println((new StringBuffer())
				.append("EdugenTextField")
				.append(":")
				.append("initMedia")
				.append(" ")
				.append(ex)
				.toString());
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (Exception ex) {
					System.out.println((new StringBuffer())
						.append("EdugenTextField")
						.append(":")
						.append("initMedia")
						.append(":")
						.append("finally")
						.append(ex)
						.toString());
				}
			}
		}
	} 

	public void setId(int p_controlId) {
		this.m_id = p_controlId;
	}

	public int getId() {
		return this.m_id;
	}

	public String getText() {
		String str = m_textField.getText();
		StringBuffer sb = new StringBuffer();
		
		for (int i = 0; i < str.length(); i++) {
			// Only the low 8 bits of each char are kept. For example, U+0141 (0x141) becomes 0x41,
			// which is 'A'.
			sb.append((char)(str.charAt(i) & 255));
		}
		
		return sb.toString();
	}

	public void setText(String p_text) {
		m_textField.setText(p_text);
	}
	
	//--->>> Methods Overriden
	//--->>> -----------------
	public void reshape(int x, int y, int width, int height) {
		// The inner field sits at 0,0 with the panel's own width and height, so under the null
		// layout it fills the panel.
		m_textField.reshape(0, 0, width, height);
		
		super.reshape(x, y, width, height);
	}
	
	/**
	 * Only the inner field is colored, because super.setBackground is never called.
	 */
	public void setBackground(Color c) {
		m_textField.setBackground(c);
	}
}
