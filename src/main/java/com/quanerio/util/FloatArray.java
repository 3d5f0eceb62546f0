package com.quanerio.util;

/**
 * Implementation of the data "Array" class.
 * 
 */
public class FloatArray {
    /**
     * The Increment Size
     */
    public static final int SIZE = 7;
    
    /**
     * The backing array is null until the first add, and it is usually longer than the logical
     * size.
     */
    protected float[]        m_Array = null;
    protected int            m_Size = 0;
    protected int            m_Index = -1;
    
    public FloatArray () 
    {
        m_Size = 0;
        m_Array = null;
        m_Index = -1;
    }
    public int getSize() 
    {
        // The logical count is the last used index plus one, so an empty array reports 0.
        return m_Index + 1;
    }

    public float[] getArray() 
    {
        // Returns the backing array itself, which may have unused trailing slots unless adjust was
        // called.
        return m_Array;
    }
    
    public float getElement(int in_index) {
        return m_Array[in_index];    
    }
    
    public float setElement(float in_value, int in_index) 
    {
        m_Array[in_index] = in_value;
        return m_Array[in_index];
    }
    
    public void appendArray(FloatArray in_array) 
    {
        for(int index = 0, size = in_array.getSize(); index < size; index++) 
        {
            addElement(in_array.getElement(index)); 
        }
    }
    
    public void addElement(float in_value) 
    {
        float[] new_array;
        m_Index++;
        // The array grows by SIZE slots at a time. The first add goes from 0 to 7 slots and copies
        // nothing. Later adds copy the old capacity, which is m_Size - SIZE.
        if (m_Index >= m_Size - 1) 
        {
            m_Size += SIZE;
            new_array = new float[m_Size];
            
            // Now we have to copy the content of the 
            // "old" array to the new one!
            if (m_Size > SIZE) 
            {
                // copy the array
                System.arraycopy(m_Array, 0, new_array, 0, m_Size - SIZE);
            }
            m_Array = new_array;
        }
        m_Array[m_Index] = in_value;
    }
    
    public int adjust() 
    {
        float[] new_array;
        // Trims the capacity to the count. On an empty array the index is -1 and the size is 0, so
        // nothing is allocated and 0 is returned.
        if (m_Index < m_Size - 1) 
        {
            m_Size = m_Index + 1;
            new_array = new float[m_Size];
            // now we are copying only
            // elements from the old array
            System.arraycopy(m_Array, 0, new_array, 0, m_Size);
            m_Array = new_array;
        }
        return m_Size;
    }
    
}
