package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.server.kernel.XMLLoader;

import java.io.InputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Класс-загрузчик данных с XML-файла применительно к KnMap
 */

public class KnMapLoader extends XMLLoader implements ReadyStateID {

	
	/**
	 *
	 * @param obj	загружаемый объект
	 * @param is	поток-источник XML
	 */
	public KnMapLoader(Object obj, InputStream is) {
		super(obj,is);
	}


	/**
	 *
	 * @param obj	загруажемый объект
	 * @param root	корневой узел с данными
	 */
	public void processXML(Object obj, Node root) {
	
		// Cells are stored at the child's DOM position i, so non-KNCELL children such as
		// whitespace text nodes leave null slots. The cell count is the full child count.
		KnMap kmap = (KnMap)obj; 

		// get children from root
		NodeList children = root.getChildNodes();
		if (children == null) return;

		int len = children.getLength();
		int numCells = 0;
		for (int i = 0; i < len; i++) {
			if (children.item(i).getNodeName().equals("KNCELL")) numCells++;
		}
		KnCell[] arrKnCells = new KnCell[numCells];
		int c = 0;
		for (int i = 0; i < len; i++) {
			Node item = children.item(i);
			if (!item.getNodeName().equals("KNCELL")) continue;

			arrKnCells[c] = new KnCell();
			//dynamic data, created if missing
			KnMapData dinData = (KnMapData)kmap.m_VarData.getData(c);
			if(dinData == null){
				dinData = new KnMapData();
				kmap.m_VarData.addData(c,dinData);
			}
			arrKnCells[c].loadFromXml(item,dinData);
			c++;
		}

		// set parsed objects
		kmap.setNumCells(numCells);
		kmap.setKnCells(arrKnCells);

		kmap.m_Tracking.checkLoadFromXML();

		//In any case it is need to save all 
		kmap.flush();
	}

	
	/**
	 * Обработчик ошибки - сообщает Tracking
	 * @param strErr	сообщение об ошибке
	 */
	public void errXMLLoader(String strErr) {
		// Ready state -1 marks the tracking load as failed.
		super.errXMLLoader(strErr);
		((KnMap)m_Obj).m_Tracking.setReadyState(READYSTATE_ERRINITIALIZED);
	}
}
