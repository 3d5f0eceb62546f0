/*
 * Holds one item's knowledge score as a running sum of earned and possible points, plus a quiz
 * counter and a done flag. The update methods add to these sums. Once at least m_NumQuizs quizzes
 * have been counted, they compare the ratio against the shared pass fraction m_ExcMark and report
 * whether the item just became done or stopped being done. getMark turns the sums into a 2, 4 or 5
 * mark. State is saved either through Java serialization or through the write/read pair, and the
 * read101/write101 pair uses a shorter layout that omits the link and read flags.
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

public class KnData implements Serializable, Cloneable{

        /**
         * Static, so loadFromXml, setMarkData or copy on any instance changes the pass fraction
         * used by every KnData and by the static getMark and isDone.
         */
        public static float m_ExcMark  = 0.5f;
        protected float m_Know = 0f;
        protected float m_KnowNorm = 0f;
        protected int   m_CurrNumQuizs = 0;
        public int   m_NumQuizs = 0;
        public int   m_NumAnswers = 0;

        /**
         * Public and toggled by the update methods when the ratio crosses m_ExcMark.
         */
        public boolean  m_isDone = false;
	protected boolean  m_ActiveLink = true; //for test this param show active link
	protected boolean  m_HaveRead = false;  //for test this param return to true when layout for user is read


        public KnData(){
        }
        public KnData(float know, float know_norm, int numQuizs, boolean done, boolean actlnk){
               m_Know = know;
               m_KnowNorm = know_norm;
               m_CurrNumQuizs = numQuizs;
               m_isDone = done;
	       m_ActiveLink = actlnk;
        }

        /**
         * Object.clone copies all the fields, and since they are all primitives, the clone's sums
         * are independent of the original's.
         */
        public synchronized Object clone(){

               try {
                     return super.clone();
               } catch(CloneNotSupportedException e){
                         throw new InternalError();
               }
        }

        /**
         * m_ActiveLink and m_HaveRead are not copied, and assigning m_ExcMark writes the shared
         * static value.
         */
        public synchronized void copy(KnData kd){

               m_ExcMark = kd.m_ExcMark;
               m_Know = kd.m_Know;
               m_KnowNorm = kd.m_KnowNorm;
               m_CurrNumQuizs = kd.m_CurrNumQuizs;

               m_NumQuizs = kd.m_NumQuizs;
               m_NumAnswers =  kd.m_NumAnswers;

               m_isDone = kd.m_isDone;
        }


        /**
         * Only EXCMARK children are read, and the last one found wins; Float.valueOf throws on
         * non-numeric text.
         */
        public void loadFromXml(Node par) {

               Long id  = null;
               Long tid = null;
               Node paramnode = null;
               int npar = 0;

               NodeList params = par.getChildNodes();
               npar = params.getLength();
               for (int j=0; j < npar; j++) {

                    paramnode = params.item(j);
                    String nodeName2 = paramnode.getNodeName();

                    if (nodeName2.equals("EXCMARK"))
                        m_ExcMark = Float.valueOf(paramnode.getFirstChild().getNodeValue()).floatValue();

               }

        }

        public void setMarkData(float mark_exc) {

               m_ExcMark = mark_exc;
        }


        /**
         * With m_KnowNorm at 0, the float division gives NaN (0/0) or infinity instead of
         * throwing; getMark guards this case but this method does not.
         */
        public float getKnow() {

               return m_Know / m_KnowNorm;
        }
        public float getKnow1() {

               return m_Know;
        }
        public float getKnowNorm1() {

               return m_KnowNorm;
        }

        public int getCurrNumQuizs() {

               return m_CurrNumQuizs;
        }

        public void setActiveLink(boolean act) {
               m_ActiveLink = act;
        }

        public boolean getActiveLink() {
               return m_ActiveLink;
        }

        public boolean getHaveRead() {
               return m_HaveRead;
        }

        public void setHaveRead(boolean have) {
               m_HaveRead = have;
        }

        /**
         * Both branches add to the sums; the threshold test applies only once the counter reaches
         * m_NumQuizs. Example with m_NumQuizs 2 and mark 0.5: the call (1,1) counts 1 and returns
         * 0; then (0,1) counts 2, giving 1/2 = 0.5 >= 0.5, so the item becomes done and the call
         * returns 1. A later drop below the mark while done returns -1.
         */
        public int updateKnowFromItem(float know, float know_norm){
        m_CurrNumQuizs++;
        if (m_CurrNumQuizs >= m_NumQuizs) {
            m_Know += know;
            m_KnowNorm += know_norm;
            if (!m_isDone && (m_Know / m_KnowNorm >= m_ExcMark)) {
               m_isDone = true;
               return 1;

            } else if (m_isDone && (m_Know / m_KnowNorm < m_ExcMark)) {
                   m_isDone = false;
                   return -1;
            }
        } else {
            m_Know += know;
            m_KnowNorm += know_norm;
        }
        return 0;
    }

        /**
         * Same transitions and return codes as updateKnowFromItem, but once the threshold phase is
         * reached it also records m_Know truncated to int as the answer count, so 2.7 becomes 2.
         */
        public int updateKnowFromItemAt0(float know, float know_norm){
            int status = 0;
            m_CurrNumQuizs++;
            if (m_CurrNumQuizs >= m_NumQuizs) {
                m_Know += know;
                m_KnowNorm += know_norm;
                if (!m_isDone && (m_Know / m_KnowNorm >= m_ExcMark)) {
                   m_isDone = true;
		   status = 1;
                } else if (m_isDone && (m_Know / m_KnowNorm < m_ExcMark)) {
                        m_isDone = false;
		        status = -1;
                }
                m_NumAnswers = (int) m_Know;
            } else {
                m_Know += know;
                m_KnowNorm += know_norm;
            }

            return status;
        }

        /**
         * Adds to the sums without any threshold check, so the done flag is never changed here.
         */
        public int updateKnowFromCell(float know, float know_norm){

	       m_CurrNumQuizs++;
	       m_Know += know;
	       m_KnowNorm += know_norm;
               return 0;
        }

        /**
         * Zeroes only the sums and counter; the done flag, the required count and the link flags
         * are kept, unlike clear().
         */
        public void resetKnow(){

	       m_Know = 0;
	       m_KnowNorm = 0;
               m_CurrNumQuizs = 0;

        }

        /**
         * Complement of the know ratio, so 3 of 4 points gives 0.25; it has no zero-norm guard.
         */
        public float getWeakness(){

	       return 1.0f - m_Know/m_KnowNorm;
        }

        public float getDoneMark(){

	       return m_ExcMark;
        }

        /**
         * Returns only 2, 4 or 5. Example with mark 0.5: know 3, norm 4 gives 3 >= 2.0, so the
         * mark is 4; 4 of 4 gives 5; 1 of 4 gives 2. The 5 needs exact float equality.
         */
        public int getMark() {

               if (m_KnowNorm == 0)
                   return 2;
               if ((m_Know) == m_KnowNorm) // for 100%
                   return 5;
               else
                   if ((m_Know) >= m_KnowNorm*m_ExcMark)
                       return 4;
               return 2;
        }

        public static int getMark(float know, float knorm) {

               if (knorm == 0)
                   return 2;
               if ((know) == knorm) // for 100%
                   return 5;
               else
                   if ((know) >= knorm*m_ExcMark)
                       return 4;
               return 2;
        }


        /**
         * Uses the shared m_ExcMark; with 0.5, know 2 and norm 4 counts as done.
         */
        public static boolean isDone(float know, float knorm) {
               return (know) >= knorm*m_ExcMark;
        }


        public void clear(){
	       m_Know = 0;
	       m_KnowNorm = 0;
               m_CurrNumQuizs = 0;

               m_NumQuizs = 0;
               m_NumAnswers =  0;
	       m_isDone = false;

	       m_ActiveLink = true;
	       m_HaveRead = false;

        }

        /**
         * The stream carries six fields in a fixed order that readObject must match; m_NumQuizs,
         * m_NumAnswers and the static mark are not part of it.
         */
        private void writeObject(ObjectOutputStream s) throws IOException {

                s.writeFloat(m_Know);
                s.writeFloat(m_KnowNorm);
                s.writeInt(m_CurrNumQuizs);
                s.writeBoolean(m_isDone);
	       s.writeBoolean(m_ActiveLink);
	       s.writeBoolean(m_HaveRead);
        }

        private void readObject(ObjectInputStream s) throws IOException, ClassNotFoundException {

                m_Know = s.readFloat();
                m_KnowNorm = s.readFloat();
                m_CurrNumQuizs = s.readInt();
                m_isDone = s.readBoolean();
	       m_ActiveLink = s.readBoolean();
	       m_HaveRead = s.readBoolean();
        }

        void write(DataOutputStream s) throws IOException {

                s.writeFloat(m_Know);
                s.writeFloat(m_KnowNorm);
                s.writeInt(m_CurrNumQuizs);
                s.writeBoolean(m_isDone);
		s.writeBoolean(m_ActiveLink);
		s.writeBoolean(m_HaveRead);

        }

        void read(DataInputStream s) throws IOException {

                m_Know = s.readFloat();
                m_KnowNorm = s.readFloat();
                m_CurrNumQuizs = s.readInt();
                m_isDone = s.readBoolean();
		m_ActiveLink = s.readBoolean();
		m_HaveRead = s.readBoolean();
        }

        /**
         * Reads the four-field layout written by write101, then restores the link flag to true and
         * the read flag to false.
         */
        void read101(DataInputStream s) throws IOException {

                m_Know = s.readFloat();
                m_KnowNorm = s.readFloat();
                m_CurrNumQuizs = s.readInt();
                m_isDone = s.readBoolean();
		m_ActiveLink = true;
		m_HaveRead = false;
        }
        void write101(DataOutputStream s) throws IOException {

                s.writeFloat(m_Know);
                s.writeFloat(m_KnowNorm);
                s.writeInt(m_CurrNumQuizs);
                s.writeBoolean(m_isDone);
        }
}
