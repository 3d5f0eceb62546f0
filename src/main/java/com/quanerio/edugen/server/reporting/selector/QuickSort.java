package com.quanerio.edugen.server.reporting.selector;

import java.util.Vector;

/**
 * Sorts a Vector of Comparable objects in place with quicksort: greatest
 * first (for reports, the newest first), or least first when made ascending.
 */
public class QuickSort
{
    /**
     * When false, the default, every comparison is negated, so the greatest element comes first.
     */
    private boolean m_ascending;

    public QuickSort()
    {
        this(false);
    }

    public QuickSort(boolean ascending)
    {
        m_ascending = ascending;
    }

    public void sort(Vector v)
    {
        // An empty vector gives hi of -1, so the first call returns at once.
        sort(v, 0, v.size() - 1);
    }

    private void sort(Vector v, int lo, int hi)
    {
        if (lo >= hi)
            return;
        // The unsigned shift gives the right midpoint even if lo + hi overflows int.
        Object pivot = v.elementAt((lo + hi) >>> 1);
        int i = lo, j = hi;
        while (i <= j)
        {
            while (compare(v.elementAt(i), pivot) < 0) i++;
            while (compare(v.elementAt(j), pivot) > 0) j--;
            // Elements equal to the pivot are swapped too, so i and j keep moving and runs of
            // equal values still split.
            if (i <= j)
            {
                Object o = v.elementAt(i);
                v.setElementAt(v.elementAt(j), i++);
                v.setElementAt(o, j--);
            }
        }
        sort(v, lo, j);
        sort(v, i, hi);
    }

    /**
     * Every element must implement Comparable, or the cast throws ClassCastException.
     */
    private int compare(Object a, Object b)
    {
        int c = ((Comparable) a).compareTo(b);
        return m_ascending ? c : -c;
    }
}
