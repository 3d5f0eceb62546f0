/*
 * Keeps a growable list of long values in a backing array: addElement appends and enlarges
 * capacity in steps of SIZE, getSize reports how many were appended, and adjust trims the array to
 * that count.
 */
package com.quanerio.edugen.server.tracking;

public class LongArray {

    protected long[] m_Array = null;
    protected int m_Size = 0;
    protected int m_Index = -1;

    public static final int SIZE = 7; //default size of array increase


    // default constructor
    public LongArray() {
          this.m_Size = 0;
          this.m_Array = null;
          this.m_Index = -1;
    }

    public int getSize() {
        return this.m_Index + 1;
    }

    public long[] getArray() {
        return this.m_Array;
    }

    public long getElement(int index) {
        return this.m_Array[index];
    }

    public long setElement(long value, int index) {
        m_Array[index] = value;
        return m_Array[index];
    }


    public void appendArray(LongArray dataArray_2) {
        for (int i = 0, size = dataArray_2.getSize(); i < size; i++) {
            this.addElement(dataArray_2.getElement(i));
        }
    }

    public void addElement(long element) {
        this.m_Index = this.m_Index + 1;
        // Grows once the new index reaches the last slot, so one slot stays free: the first add
        // sets capacity 7, and the seventh (index 6) raises it to 14, copying the 7 old slots.
        if (this.m_Index >= (this.m_Size - 1)) {
            this.m_Size = this.m_Size + SIZE;
            long[] array = new long[this.m_Size];
            if (this.m_Size > SIZE)
                System.arraycopy(this.m_Array, 0, array, 0, this.m_Size - SIZE);
            this.m_Array = array;
        }
        this.m_Array[this.m_Index] = element;
    }


    /**
     * Trims the array to the stored count and returns that capacity; a list never added to has no
     * array and stays unchanged.
     */
    public int adjust() {
        if (this.m_Index < (this.m_Size - 1)) {
            this.m_Size = this.m_Index + 1;
            long[] array = new long[this.m_Size];
            System.arraycopy(this.m_Array, 0, array, 0, this.m_Size);
            this.m_Array = array;
        }
        return this.m_Size;
    }

}//-- end of class
