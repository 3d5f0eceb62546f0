package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.server.kernel.XMLLoader;

import java.io.InputStream;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KnQuizLoader extends XMLLoader implements ReadyStateID {


	/**
	 *
	 * @param obj	загружаемый объект
	 * @param is	поток-источник XML
	 */
	public KnQuizLoader(Object obj, InputStream is) {
		super(obj,is);
	}


	/**
	 *
	 * @param obj	загруажемый объект
	 * @param root	корневой узел с данными
	 */
	public void processXML(Object obj, Node root) {
	
		KnQuizCoupler kqc = (KnQuizCoupler)obj; 

		// get children from root
		NodeList children = root.getChildNodes();
		if (children == null) return;

		int len = children.getLength();
		// The array is sized by the QUIZDATA children only, and quizzes are stored by quiz number.
		int numQuizs = 0;
		for (int i = 0; i < len; i++) {
			if (children.item(i).getNodeName().equalsIgnoreCase("QUIZDATA")) numQuizs++;
		}
		KnQuizData[] arrQuizs = new KnQuizData[numQuizs];
		int q = 0;
		for (int i = 0; i < len; i++) {
			Node item = children.item(i);
			if (!item.getNodeName().equalsIgnoreCase("QUIZDATA")) continue;

			KnQuizData kqd = new KnQuizData();
			kqd.loadFromXml(item);
			arrQuizs[q] = kqd;
			if(kqc.m_VarData.getData(q) == null)
				kqc.m_VarData.addData(q);
			q++;
		}

		// set parsed objects
		kqc.setNumQuizs(numQuizs);
		kqc.setQuizsData(arrQuizs);

		kqc.m_Tracking.checkLoadFromXML();

		//In any case it is need to save all 
		kqc.flush();
	}

	
	/**
	 * Обработчик ошибки - сообщает Tracking
	 * @param strErr	сообщение об ошибке
	 */
	public void errXMLLoader(String strErr) {
		// Ready state -1 marks the tracking load as failed.
		super.errXMLLoader(strErr);
		((KnQuizCoupler)m_Obj).m_Tracking.setReadyState(READYSTATE_ERRINITIALIZED);
	}
}
