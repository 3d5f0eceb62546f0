package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.server.kernel.iTracking;

import java.io.DataInputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Описатель теста в списке тренировочных заданий
 * Содержит число вопросов, необходимое для сдачи экзамена
 * и данные из ContentCouplerItem
 */

public class KnTestItem extends ContentCouplerItem {

	protected int m_NumNeedQuizs = -1;

	//Get methods

	public int getNumNeedQuizs () {
		return m_NumNeedQuizs;
	}

	/**
	 * Загрузка данные из Xml-файла
	 * @param caret	текущий узел дерева DOM
	 */
	public void loadFromXml(Node caret) {
		NodeList children = caret.getChildNodes();
		int num = children.getLength ();

		for(int k = 0; k < num; k++) {
			Node child = children.item(k);
			if (child.getNodeName().equals("QUESTIONS"))
				this.m_NumNeedQuizs = Integer.parseInt(child.getFirstChild().getNodeValue());
		}
		return;
	}
	/**
	 * Загружает данные из двоичного файла
	 * @param dis	Input stream
	 * @param tr 	Tracking
	 * @param str	читать ли строковый ID из потока
	 */
	public void loadDataItem(DataInputStream dis, iTracking tr, boolean str){
		try{
			if(str){
				String steID = dis.readUTF();
				// Registers under the lower-cased string ID with "t" appended. For example, "Ch1"
				// becomes "ch1t". Without the string ID, m_ID is used.
				this.setContentID(tr.setItemData(steID.toLowerCase()+"t", this));
			}else{
				this.setContentID(tr.setItemData(Long.toString(m_ID), this));
			}
			// Any read error is logged, and the item keeps whatever fields were already set.
			this.m_NumNeedQuizs = dis.readInt();
		}catch(Exception e){
			System.out.println("KnTestItem: "+e);
			e.printStackTrace(System.err);
		}
	}

}
