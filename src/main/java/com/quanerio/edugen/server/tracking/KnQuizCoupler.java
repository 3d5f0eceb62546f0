/*
 * Manages a list of quizzes (KnQuizData) and a per-quiz selection counter kept in a
 * QCouplerDataWrapper, which is stored in the tracking object under the key "QuizCoupler". init
 * must run first: it binds the tracking object and restores or creates the counter table. Quiz
 * data then arrives from XML through KnQuizLoader, from a binary stream through loadData, or as a
 * ready array through setStaticData, and each path gives every quiz index a counter entry. Quiz
 * results reach the knowledge map by looking a quiz up by ID and delegating to its update.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.util.IntArray;
import com.quanerio.util.Log;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Класс, описывающий тесты.
 */


public class KnQuizCoupler implements ReadyStateID, iSubcomponent {

	/**
	 * Tracking
	 */
	public iTracking m_Tracking = null;

	//KnQuizData данные-----------------------------------------------------
	protected KnQuizData[] m_QuizsData;
	//число тестов
	protected int m_NumQuizs = -1;
	
	//динамические данные
	public QCouplerDataWrapper m_VarData = null;

	public KnQuizCoupler() {
	}

	//////////////////////////////////////////////////////////////////////////
	//	iSubcomponent
	//////////////////////////////////////////////////////////////////////////

	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#init(iTracking)
	 */
	public void init(iTracking tracking) {
		m_Tracking = tracking;
		// A stored Hashtable is wrapped as it is, so saved counters are reused; with nothing
		// stored a new empty table is used.
		Object o = m_Tracking.get("QuizCoupler");
		if (o == null)
		{
			Hashtable m_data = new Hashtable();
			m_VarData = new QCouplerDataWrapper(m_data);
		}
		else
		if (o instanceof Hashtable)
		{
			m_VarData = new QCouplerDataWrapper((Hashtable) o);
		}
		else
		{
			System.out.println("Saved invalid type data for QuizCoupler");
		}
	}
	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#flush()
	 */
	public void flush() {
		// Writes the counters back only when the wrapper reports a change.
		if(m_VarData.getIsChanged())
		{
			m_Tracking.set("QuizCoupler", m_VarData);
		}
	}

	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#setStaticData(Object)
	 */
	public void setStaticData(Object o) {
		// Any other type is ignored, leaving the current quizzes in place.
		if (o instanceof KnQuizData[]) {
			m_QuizsData = (KnQuizData[]) o;
			m_NumQuizs = m_QuizsData.length;
			loadDinamicData();
		}
		
	}

	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#getStaticData()
	 */
	public Object getStaticData() {
		return m_QuizsData;
	}
	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#getNameForStaticManager()
	 */
	public String getNameForStaticManager() {
		return "TrStaticQuizData";
	}
	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#getXMLFileParameter()
	 */
	public String getXMLFileParameter() {
		return "quizfile";
	}
	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#getDefaultNameXMLFile()
	 */
	public String getDefaultNameXMLFile() {
		return "media/tracking/qcoupler.xml";
	}
	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#load(InputStream)
	 */
	public void load(InputStream is) {
		try {
			KnQuizLoader loader = new KnQuizLoader(this, is);
			// KnQuizLoader parses the XML, fills m_QuizsData and m_NumQuizs and then flushes.
			loader.start();
		} catch (Exception e) {
			System.out.println("QuizCoupler: " + e);
			e.printStackTrace(System.err);
		}
	}
	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#getBINFileParameter()
	 */
	public String getBINFileParameter() {
		return "quizbinfile";
	}
	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#loadData(DataInputStream)
	 */
	public void loadData(DataInputStream in) {
		try {
			// Binary layout: an int count followed by that many KnQuizData records. Existing
			// counters are kept and only missing indexes are added; any exception is printed and
			// stops the load part-way.
			m_NumQuizs = in.readInt();
			m_QuizsData = new KnQuizData[m_NumQuizs];
			for (int i = 0; i < m_NumQuizs; i++) {
				KnQuizData data = new KnQuizData();
				data.loadData(in);
				m_QuizsData[i] = data;
				if(m_VarData.getData(i) == null)
					m_VarData.addData(i);
			}
			flush();
		} catch (Exception e) {
			System.out.println("QuizCoupler: " + e);
			e.printStackTrace(System.err);
		}
	}
	
	public void loadDinamicData(){
		// Seeds one counter per quiz only while the wrapper is empty, so restored counts are not
		// overwritten.
		if(m_QuizsData != null && m_VarData.getCount() == 0)
		{
			for(int i = 0; i< m_NumQuizs; i++)
			{
				m_VarData.addData(i);
			}
		}
	}
	
	/**
	 * @see com.quanerio.edugen.server.tracking.iSubcomponent#saveData(DataOutputStream)
	 */
	public void saveData(DataOutputStream out) throws IOException {
		// Before any quizzes are loaded m_NumQuizs is -1, which is written as it is while the loop
		// writes nothing.
		out.writeInt(m_NumQuizs);
		for (int i = 0; i < m_NumQuizs; i++)
			m_QuizsData[i].saveData(out);
	}

	/**
	 * @param quizsData
	 */
	public void setQuizsData(KnQuizData[] quizsData) {
		m_QuizsData = quizsData;
	}

	/**
	 * @param numQuizs
	 */
	public void setNumQuizs(int numQuizs) {
		m_NumQuizs = numQuizs;
	}

	public String getQuizID(int i){
		return m_QuizsData[i].getQuizId();
	}
	
	public KnQuizData getQuizData(int index)
	{
		return m_QuizsData[index];
	}
	
	public int getQuizSelectNum(int index)
	{
		// Expects an Integer count at index; a missing entry throws NullPointerException.
		Integer i = (Integer)(m_VarData.getData(index)); 
		return i.intValue();
	}
	
	public void addQuizSelectNum(int index)
	{
		m_VarData.increaseSelectNum(index);
		// Unlike flush, stores the wrapper in tracking without checking the changed flag.
		m_Tracking.set("QuizCoupler", m_VarData);
	}	
	/**
	 * 
	 * Update map by passed quiz. Use default coefficient for quiz
	 */
	public void update(String qID, int ier){
		// Unknown IDs are logged and ignored; otherwise the quiz applies result ier to the map
		// taken from tracking.
		KnQuizData qData = findQuizData(qID);
		if(qData == null){
			Log	.println("KnQuizCoupler:not found data for id:"+qID);
			return;
		}else{
			qData.update(m_Tracking.getKnMap(), ier);
		}
	}


	
	public KnQuizData findQuizData(String strID){
		for(int i=0; i<m_NumQuizs; i++){
			String quizId = m_QuizsData[i].getQuizId();
			// Null-safe comparison: a null ID matches a quiz whose ID is also null, and the first
			// match wins.
			if(strID == null ? quizId == null : strID.equals(quizId)){
				return m_QuizsData[i];
				
			}
		}
		return null;
	}
	
	/**
	 * call on each quizdata from this coupler
	 */
	public void setMinMaxForMapCells(KnMap kmap){
		for(int i=0; i<m_NumQuizs; i++){
			m_QuizsData[i].setMinMaxForMapCells(kmap, i);
		}
	}
	
    /*
    * Get indexes of all quizes connected with cell index 
    * 
    * @param from
    * @param to
    * @param cell
    * @return IntArray
    */
   public IntArray getQuizsLinkedWithCell(int from, int to, int cell)
   {
		IntArray a=new IntArray();
       // Both bounds are inclusive: from 0 to 2 checks quizzes 0, 1 and 2, so to must be below
       // m_NumQuizs.
       for (int i=from; i<=to; i++)
       {
           if (m_QuizsData[i].hasLinkToCell(cell))
           {
   				a.addElement(i);
           }
       }
       return a;
   }    
   
	/*
	 * Get Vector of quizs IDs and increase their select counts.
	 */              
	public Vector getQuizsIDForIndexes(Vector indexes)
	{
		Vector names = new Vector();
		Integer index;
		Enumeration idx = indexes.elements();
		while (idx.hasMoreElements())
		{
			try
			{
				// Elements that are not Integer raise ClassCastException and are skipped; the ID
				// is added before the counter is increased.
				index = (Integer)idx.nextElement();
				names.addElement(m_QuizsData[index.intValue()].getQuizId());
				m_VarData.increaseSelectNum(index.intValue());
			}
			catch (ClassCastException e)
			{
			}
		}	
		// One flush after the loop saves all counter increases together.
		this.flush();
		return names;
	}
}
