package com.quanerio.edugen.server.tracking;

/**
 * int array.  Retains an internal counter when adding elements
 * so that overflow does not occur.  This class should be used if
 * the size of the array is not ALWAYS known ahead of time.
 */
public class IntArray {

   public static final int SIZE = 7;

   /** dynamic array */
   protected int[] m_Array = null;

   /** array size */
   protected int m_Size = 0;

   /** array index */
   protected int m_Index = -1;  //the array indexing starts at 0 therefore an offset of -1 is used.


   public IntArray() {
      m_Size = 0;
      m_Array = null;
      m_Index = -1;
   }


   /* Gets the dynamic array.
    *
    * @return the array.
    */
   public int[] getArray() {
      return m_Array;
   }


   /* Gets the current index size of the array.
    *
    * @return an integer value
    */
   public int getSize() {
      return m_Index+1;
   }


   /* Gets the element at the given index
    *
    * @param index any index within the range of the array size.
    * @return returns a int
    */
   public int getElement(int index) {
      return m_Array[index];
   }


   /* set the value of the element at a given index
    *
    * @param element any int value.
    * @param index any index within the range of the arrays size.
    * @return returns an int
    */
   public int setElement(int element, int index) {
      m_Array[index] = element;
      return m_Array[index];
   }


   /**
    * appends a given array
    * @param a the incoming array
    */
   public void appendArray(IntArray a) {
      for (int i=0,size=a.getSize();i<size;i++) {
         this.addElement(a.getElement(i));
      }
   }



   /** Allows an element to be added to the array.  If the array needs expansion
    * more space will be added automatically.  The amount of space is determined
    * by the value of SIZE
    *
    * @param element the int to be added to the array.
    */
   public void addElement(int element) {
      // m_Index points at the last stored element, so it starts at -1 for an empty array.
      m_Index++;
      // Grows while one slot is still free: with SIZE 7, the 6th element grows capacity from 7 to
      // 14.
      if (m_Index >= m_Size-1) {
         m_Size += SIZE;
         int[] tmp = new int[m_Size];
         //don't copy the first time.
         if (m_Size > SIZE) System.arraycopy(m_Array,0,tmp,0,m_Size-SIZE);
         m_Array = tmp;
      }
      m_Array[m_Index] = element;
   }


   /** Adjusts the array to remove any extra space between the end of the array and the last
    * element.
    *
    * @return the current size of the array
    */
   public int adjust() {
      // Shrinks capacity to the element count; an empty array becomes length 0.
      if (m_Index < m_Size-1) {
         m_Size = m_Index+1;
         int[] tmp = new int[m_Size];
         System.arraycopy(m_Array,0,tmp,0,m_Size);
         m_Array = tmp;
      }
      return m_Size;
   }

   
}
