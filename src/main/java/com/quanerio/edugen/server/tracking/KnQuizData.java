/*
 * Describes one quiz: its string ID, a type, and parallel lists of map cell indexes and weight
 * factors, with m_CellsNum giving how many pairs are in use. The data comes from an XML quiz node
 * through loadFromXml or from the binary format read by loadData and written by saveData.
 * setMinMaxForMapCells and update hand each linked cell, with the quiz number or with the result
 * and weight, to KnMap.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.util.FloatArray;
import com.quanerio.util.IntArray;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Класс, описывающий тесты.
 */


public class KnQuizData implements Serializable {


	//String ID теста
	protected String m_QuizID;
	//Сдан ли тест
	protected boolean m_State = false;
	//число ячеек, с которыми связан тест
	protected int m_CellsNum = -1;
	//идентификаторы ячеек
	protected IntArray m_CellIndex = null;
	//весовые коэффициенты для ячеек
	protected FloatArray m_WtFactor = null;
	protected int  m_Type = -1;

//	Constructors
	public KnQuizData() {
		m_CellIndex=new IntArray();
		m_WtFactor=new FloatArray();
	}

	/**
	 * Загружает из Xml-файла данные по тесту
	 * @param quiz	Узел с данными о тесте в XML-файле
	 */
	public void loadFromXml(Node quiz) {
		// A NumberFormatException in any TYPE, MAPINDEX or ITEMDEPOSIT value ends the whole scan
		// without output, keeping the fields read so far.
		NodeList children = quiz.getChildNodes();
		if (children == null) return;

		int len = children.getLength();



		try {
			for (int i = 0; i < len; i++) {



				Node item = children.item(i);
				String name = item.getNodeName();
				if (name.equalsIgnoreCase("QUIZID")) {
					m_QuizID = item.getFirstChild().getNodeValue();
				}
				else if(name.equalsIgnoreCase("TYPE")){
					m_Type = Integer.parseInt(item.getFirstChild().getNodeValue());
				} else
					if (name.equalsIgnoreCase("MAPARRAY")) {
					String sCellId = null, sCellWeight = null;
					NodeList mapChildren = item.getChildNodes();
					int num = mapChildren.getLength ();
					if (num<=1)
						continue;
					// Only an even number of children is examined: with 5 children just the first
					// 4 are looked at.
					int nhalfnum = num/2;
					if (num!=(nhalfnum*2))
						num=nhalfnum*2;
					for(int k = 0; k < num; k++)
					{
						Node child = mapChildren.item(k);
						String tmp = child.getNodeName();
						if (tmp.equalsIgnoreCase ("MAPINDEX"))
						{
							sCellId = child.getFirstChild ().getNodeValue ();
							int iCellId = Integer.parseInt (sCellId);
							m_CellIndex.addElement(iCellId);
						}
						else
							if (tmp.equalsIgnoreCase ("ITEMDEPOSIT"))
							{
								sCellWeight = child.getFirstChild ().getNodeValue ();
								float fWtFactor = Float.valueOf( sCellWeight).floatValue();
								m_WtFactor.addElement(fWtFactor);
							}
					}
					m_CellIndex.adjust();
					m_WtFactor.adjust();

					
					// The pair count is the shorter of the two lists: 3 indexes and 2 weights give
					// m_CellsNum 2.
					if (m_CellIndex.getSize()<=m_WtFactor.getSize())
						m_CellsNum=m_CellIndex.getSize();
						else
					m_CellsNum=m_WtFactor.getSize();
				}


			}
		} catch (NumberFormatException e) {
		}

	}

	/**
	 * Returns the M_QuizID.
	 * @return String
	 */
	public String getQuizId() {
		return m_QuizID;
	}
	
	public int getQuizType(){
		return m_Type;
	}
	
	/**
	 * Связан ли вопрос с ячейкой
	 */
	public boolean hasLinkToCell(int cellNum){
		// Only the first m_CellsNum entries count; with the initial -1 no cell is linked.
		for (int i = 0; i < m_CellsNum; i++){
			if (m_CellIndex.getElement(i) == cellNum){
				return true;
			}
		}
		return false;
	}


	/**
	 * Задаёт min/max для ячеек карты, связанных с тестом
	 */
	public void setMinMaxForMapCells(KnMap kmap, int quizNum){
		for (int i = 0; i < m_CellsNum; i++){
			kmap.setCellMinMax(m_CellIndex.getElement(i),quizNum);
		}
	}



	/**
	 * Возвращает весовой коэффициент
	 */
	public float getWtFactor(int cellIndex){
		// Weight of the first matching entry, or 0 when the cell is not linked to this quiz.
		for (int i = 0; i < m_CellsNum; i++){
			if (m_CellIndex.getElement(i) == cellIndex){
				return m_WtFactor.getElement(i);
			}
		}
		return 0;
	}

	/*
	 * Обновление карты по результатам теста
	 *
	 */
	public boolean update(KnMap kmap, int ier){
		// Marks the quiz as passed and always returns true; each linked cell is updated with
		// result ier and its own weight.
		m_State = true;
		for (int i = 0; i < m_CellsNum; i++){
			kmap.updateCellFromQuiz(m_CellIndex.getElement(i), ier, m_WtFactor.getElement(i));
		}
		return m_State;
	}

	/**
	 * Загружает данные из двоичного файла
	 */
	public void loadData(DataInputStream dis)throws IOException{
		// Layout: UTF ID, int type, int pair count, then each pair as an int cell index followed
		// by a float weight; saveData writes the same order.
		m_QuizID = dis.readUTF();
		m_Type	 = dis.readInt();
		m_CellsNum = dis.readInt();
		m_CellIndex=new IntArray();
		m_WtFactor=new FloatArray();

		for(int i=0; i<m_CellsNum; i++){
			m_CellIndex.addElement(dis.readInt());
			m_WtFactor.addElement(dis.readFloat());
		}
	}
	/**
	 * Сохраняет данные в двоичный файл
	 */
	public void saveData(DataOutputStream dos)throws IOException{
		// writeUTF throws NullPointerException on a null ID, so m_QuizID must be set before
		// saving.
		dos.writeUTF(m_QuizID);
		dos.writeInt(m_Type);
		dos.writeInt(m_CellsNum);
		for(int i=0; i<m_CellsNum; i++){
			dos.writeInt(m_CellIndex.getElement(i));
			dos.writeFloat(m_WtFactor.getElement(i));
		}
	}

	/**
	 * Nothing is written; deserialization resets the fields to defaults
	 */
	private void writeObject(ObjectOutputStream out)throws IOException{
	}
	
	/**
	 * Reads nothing from the stream; the fields return to the values of a new object, with no ID
	 * set.
	 */
	private void readObject(ObjectInputStream in)throws IOException, ClassNotFoundException{
		m_QuizID	= null;
		m_State		= false;
		m_CellsNum	= -1;
		m_CellIndex = new IntArray();
		m_WtFactor  = new FloatArray();
		m_Type		= -1;
	}

	void write(DataOutputStream dos) throws IOException {
	
		}
		
		/**
		 * Reads nothing from dis; it only resets the fields to their unloaded defaults.
		 */
		void read(DataInputStream dis) throws IOException {
			
			m_QuizID	= null;
			m_State		= false;
			m_CellsNum	= -1;
			m_CellIndex = new IntArray();
			m_WtFactor  = new FloatArray();
			m_Type	  = -1;
	
	}



}
