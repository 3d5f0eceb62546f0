/*
 * Accumulates one knowledge-map cell's score: summed earned points, summed possible points, their
 * product sum m_KnowR, and a quiz counter. updateKnow is the only method that adds to them, and it
 * never tracks a done state. getMark and getMark1 map the sums to 2, 4 or 5 using the shared
 * m_ExcMark, while isDone1 uses a fixed 0.8. The serialized forms carry only the earned sum, the
 * norm and the counter, and read101 also accepts a stream with one extra trailing boolean.
 */
package com.quanerio.edugen.server.tracking;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KnMapData implements Serializable, Cloneable{

    /**
     * Static, so copy, setMarkData and loadFromXml on any instance change the mark for all cells.
     */
    public static float m_ExcMark = 0.5f;
    protected float m_Know = 0f;
    protected float m_KnowNorm = 0f;
    protected float m_KnowR = 0f;
    protected int   m_CurrNumQuizs = 0;

    // how many quiz in cell need for 100% on cell
    public int   m_NumQuizs = 0;

    // for statistitic
    public int   m_NumAnswers = 0;

    public KnMapData(){
    }
    public KnMapData(float know, float know_norm, int currq){
           m_Know = know;
           m_KnowNorm = know_norm;
           m_CurrNumQuizs = currq;
    }

    public synchronized Object clone(){

           try {
                 return super.clone();
           } catch(CloneNotSupportedException e){
                     throw new InternalError();
           }
    }

    /**
     * Copies the shared mark and the three values that get serialized; m_KnowR and the public
     * counts are left as they are.
     */
    public synchronized void copy(KnMapData kd){

           m_ExcMark = kd.m_ExcMark;
           m_Know = kd.m_Know;
           m_KnowNorm = kd.m_KnowNorm;
           m_CurrNumQuizs = kd.m_CurrNumQuizs;
    }

    public void loadFromXml(Node par) {

           Long id  = null;
           Long tid = null;
           Node paramnode = null;
           int npar = 0;

           NodeList params = par.getChildNodes();
           npar =  params.getLength();
           for (int j=0; j < npar; j++) {

                paramnode = params.item(j);
                String nodeName2 =  paramnode.getNodeName();

                if (nodeName2.equals("EXCMARK"))
                    m_ExcMark = Float.valueOf(paramnode.getFirstChild().getNodeValue()).floatValue();
            }
    }

    public void setMarkData(float mark_exc) {

	m_ExcMark = mark_exc;

    }

    /**
     * With a zero norm the float division gives NaN or infinity instead of throwing.
     */
    public float getKnow() {
           return m_Know / m_KnowNorm;
    }
    public float getKnow1() {

           return m_Know;
    }
    public float getKnowR() {

           return m_KnowR;
    }
    public float getKnowNorm1() {

           return m_KnowNorm;
    }

    public int  getCurrNumQuizs() {

           return m_CurrNumQuizs;
    }

    /**
     * m_KnowR adds the product of each pair: updates (1,2) and then (0.5,4) give know 1.5, norm 6
     * and KnowR 4.
     */
    public int updateKnow(float know, float knows){
            m_CurrNumQuizs++;
            m_Know += know;
            m_KnowNorm += knows;
            m_KnowR += know * knows;
            return 0;
    }

    /**
     * m_KnowR is kept here; only clear() zeroes it.
     */
    public void resetKnow(){
	   m_Know = 0;
	   m_KnowNorm = 0;
           m_CurrNumQuizs = 0;
    }

    public float getWeakness(){
           float w = m_Know/m_KnowNorm;
	   return 1.0f - w;
    }

    public float getDoneMark(){

	   return m_ExcMark;
    }

    public int getMark() {
           if (m_KnowNorm == 0)
               return 2;

           if ((m_Know) == m_KnowNorm)
               return 5;
           else
               if ((m_Know) >= m_KnowNorm*m_ExcMark)
                   return 4;
           return 2;
    }

    /**
     * The same mapping as getMark, but for values passed in: know 3 and norm 4 with mark 0.5 gives
     * 4.
     */
    public static int getMark1(float know, float knorm) {
           if (knorm == 0)
               return 2;

           if (know == knorm)
               return 5;
           else
               if (know >= knorm*m_ExcMark)
                   return 4;
           return 2;
    }
    /**
     * The 0.8 fraction is fixed, so know 4 and norm 5 is done (4 >= 4.0) whatever m_ExcMark holds.
     */
    public static boolean isDone1(float know, float knorm) {

           return know >= knorm*0.8;
    }


    public void clear(){
	   m_Know = 0;
           m_KnowR = 0f;
	   m_KnowNorm = 0;
           m_CurrNumQuizs = 0;
    }

    /**
     * Only the earned sum, the norm and the counter are written, in an order that readObject, read
     * and write share; m_KnowR and the public counts are not stored.
     */
    private void writeObject(ObjectOutputStream s) throws IOException {

            s.writeFloat(m_Know);
            s.writeFloat(m_KnowNorm);
            s.writeInt(m_CurrNumQuizs);
    }

    private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {

            m_Know = s.readFloat();
            m_KnowNorm = s.readFloat();
            m_CurrNumQuizs = s.readInt();
    }

    void write(DataOutputStream s) throws IOException {

            s.writeFloat(m_Know);
            s.writeFloat(m_KnowNorm);
            s.writeInt(m_CurrNumQuizs);
    }

    void read(DataInputStream s) throws IOException {

            m_Know = s.readFloat();
            m_KnowNorm = s.readFloat();
            m_CurrNumQuizs = s.readInt();
    }

    /**
     * Matches the float, float, int, boolean layout that KnData.write101 produces.
     */
    void read101(DataInputStream s) throws IOException {

            m_Know = s.readFloat();
            m_KnowNorm = s.readFloat();
            m_CurrNumQuizs = s.readInt();
            // skip the legacy done flag
            s.readBoolean();
    }
}
