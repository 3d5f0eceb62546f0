/*
 * Builds frames and panels from configuration streams fetched through the data manager: message
 * 12001 for frames and 12000 for panels, each with the id appended. When the data manager returns
 * null, the result is null. Every fetched stream is closed in finally, whether building succeeds
 * or throws.
 */
package com.quanerio.edugen.client.panels;

import com.quanerio.edugen.client.iCustomPanel;
import com.quanerio.edugen.client.iDataManager;
import com.quanerio.edugen.common.MessagesID;

import java.awt.Frame;
import java.awt.Panel;
import java.io.DataInputStream;

public class PanelFactory implements MessagesID {
	//--->>> Members
	//--->>> -------
	iDataManager m_dataManager = null;

	//--->>> Constructors
	//--->>> ------------
	public PanelFactory(iDataManager p_dataManager) {
		super();
		
		m_dataManager = p_dataManager;
	}

	//--->>> Methods Public
	//--->>> --------------
	public Frame createFrame(String p_frameCfgID, Object p_context) throws Exception {
		Frame retVal = null;
		DataInputStream dis = null;
		
		dis = m_dataManager.getData("&msg=12001&id="+p_frameCfgID);
		
		try {
			if (dis != null) {
				retVal = new CustomFrame(p_context);
				
				((CustomFrame )retVal).createFromStream(dis);
			}
		} finally {
			if (dis != null) {
				dis.close(); dis = null;
			}
		}
		
		return retVal;		
	}

	public Panel createPanel(String p_panelCfgID, Object p_context) throws Exception {
		Panel retVal = null;
		DataInputStream dis = null;
		
		dis = m_dataManager.getData("&msg=12000&id="+p_panelCfgID);
		
		try {
			if (dis != null) {
				// The panel stream begins with a fully qualified class name, created through its
				// no-arg constructor. A class that is not a Panel yields null.
				String className = dis.readUTF();
				
				Object o = Class.forName(className).newInstance();
				
				if (o instanceof Panel) {
					retVal = (Panel )o;
					// The panel is hidden before it reads its configuration. Only iCustomPanel
					// instances consume the rest of the stream.
					retVal.hide();
					
					if (retVal instanceof iCustomPanel) {
						((iCustomPanel )o).createFromStream(dis, p_context);
					}
				}
			}
		} finally {
			if (dis != null) {
				dis.close(); dis = null;
			}
		}
		
		return retVal;
	}
}
