/*
 * Holds one content node's links to knowledge-map cells as parallel index and weight arrays,
 * together with its quiz requirement, a move mark and a page flag, on top of the tree behaviour
 * inherited from ContentCouplerItem.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.util.FloatArray;
import com.quanerio.util.IntArray;

import java.util.Enumeration;

public class KnContentItem extends ContentCouplerItem
{
    /**
     * Stays -1 until setCellIndex is called; callers loop up to getNumCell, not up to the arrays'
     * own length.
     */
    protected int m_NumCell = -1;
    protected IntArray m_CellIndex = null;
    protected FloatArray m_CellWeight = null;
    
    public int m_NeedNumQuizs = 0;
    protected boolean m_isMove = false;
    
    protected boolean isPage = false;
    
    public KnContentItem()
    {
    }

    public void setCellIndex(int numCell, IntArray vCellIndex)
    {
        m_NumCell = numCell;
        m_CellIndex = vCellIndex;
    }
    
    public int getNumCell()
    {
        return m_NumCell;
    }
    
    public int getCellIndex(int i)
    {
        return m_CellIndex.getElement(i);
    }

    public void setCellWeight(FloatArray vCellWeight)
    {
        m_CellWeight = vCellWeight;
    }

    public float getCellWeight(int i)
    {
        return m_CellWeight.getElement(i);
    }
    
    /**
     * A leaf counts as linked when m_NumCell is nonzero, so a leaf never given cells (-1) counts
     * as linked too. A parent is linked when any content-item descendant is.
     */
    public boolean isLinkToKMap()
    {
        if (size() == 0)
        {
            return m_NumCell != 0;
        }
        else
        {
            for (int i = 0; i < size(); ++i)
            {
                Object iObj = elementAt(i);
                if (iObj != null && iObj instanceof KnContentItem)
                {
                    KnContentItem knItem = (KnContentItem)iObj;
                    if (knItem.isLinkToKMap())
                        return true;
                }
            }
        }
        
        return false;
    }
    
    public void setNeedNumQuizs(int numQuizs)
    {
        m_NeedNumQuizs = numQuizs;
    }
        
    public int getNeedNumQuizs()
    {
        return m_NeedNumQuizs;
    }
    
    /**
     * Returns its own count when that is nonzero. Otherwise it sums the direct children's own
     * counts, skipping children that are not content items. Example: own 0, children needing 2 and
     * 3, gives 5.
     */
    public int getNumQuizsWithChildren()
    {
        int res = m_NeedNumQuizs;
        
        if (res == 0 && size() > 0)
        {
            Enumeration e = elements();
            while (e.hasMoreElements())
            {
                try
                {
                    KnContentItem knItem = (KnContentItem)e.nextElement();
                    res += knItem.getNeedNumQuizs();
                }
                catch (ClassCastException ex)
                {}
            }
        }
        
        return res;
    }
        
    public boolean isMove()
    {
        return m_isMove;
    }

    public void setMove(boolean isMove)
    {
        m_isMove = isMove;
    }
    
    public boolean isPage()
    {
    	return isPage;
    }
    
    public void setPage(boolean bPage)
    {
    	isPage = bPage;
    }
}
