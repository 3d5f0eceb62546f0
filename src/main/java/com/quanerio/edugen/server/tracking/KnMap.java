/*
 * Keeps the knowledge map: an array of KnCell objects plus per-cell KnMapData held in a
 * KnMapDataWrapper that tracking stores under the key "KnMap". init must run first, because it
 * fetches or creates that wrapper, which every later method uses. Cells arrive either through
 * setStaticData or from a binary stream through loadData, and both make sure that each index has a
 * KnMapData. Quiz and content results update the wrapper, and quiz results also update the cell;
 * flush writes the wrapper back to tracking only when it reports changes.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.TreeItem;
import com.quanerio.edugen.common.iToAllItem;
import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.util.Log;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * m_NumCells stays -1 until cells are installed, so loops over cells run zero times before that.
 */
public class KnMap implements iSubcomponent {

        public iTracking m_Tracking = null;

	protected KnCell[] 	 m_KnCells;
        protected int         m_NumCells = -1;
	protected KnMapDataWrapper  m_VarData = null;

        private final String NAME_PARAMETER = "KnMap";

        protected boolean  m_ReadyState = false;

        public KnMap() {
               m_ReadyState = false;
        }

	/**
	 * If tracking holds something other than a Hashtable under the key, only a message is printed
	 * and m_VarData keeps its previous value, null on first use.
	 */
	public void init(iTracking tr) {

               m_Tracking = tr;

               Object odata = m_Tracking.get(NAME_PARAMETER);
               if (odata == null) {

		   Hashtable htd = new Hashtable();
		   m_VarData = new KnMapDataWrapper(htd);

               } else
                     if (odata instanceof Hashtable) {
                         m_VarData = new KnMapDataWrapper((Hashtable)odata);
                     } else {
                         System.out.println("Saved invalid type data for KnMap");

                     }
	}

	/**
	 * Any data that is not a KnCell array is ignored, and the map stays not ready.
	 */
	public void setStaticData(Object data) {

                 if (data instanceof KnCell[]) {
                    m_KnCells = (KnCell[])data;
                    m_NumCells = m_KnCells.length;
		    loadDinamicData();
                    m_ReadyState = true;
                 }
	}

  	public Object getStaticData() {
	       return m_KnCells;
	}

  	public String getNameForStaticManager() {
                return "TrStaticKnMapData";
        }

        public String getXMLFileParameter() {
	       return "mapfile";
	}

	public String getDefaultNameXMLFile() {
	       return "media/tracking/knmap.xml";

	}

        /**
         * Any exception from building or starting the KnMapLoader is printed, not rethrown.
         */
        public void load(InputStream is) {


		try {

		   KnMapLoader loader = new KnMapLoader(this, is);
		   loader.start();

		} catch(Exception e) {

		        System.out.println("KnMap: "+e);
			e.printStackTrace(System.err);

		}
	}

	public String getBINFileParameter() {
                return "mapbinfile";
        }

	/**
	 * Wire format: an int cell count, then each cell's data read by KnCell.loadData. An existing
	 * KnMapData for an index is reused so that restored values survive. Flushing after each cell
	 * keeps tracking's copy up to date during the load.
	 */
	public void loadData(DataInputStream is) {

                try {

                    m_NumCells = is.readInt();

                    m_KnCells = new KnCell[m_NumCells];
                    KnMapData knmd = null;

                    for(int i = 0; i < m_NumCells; i++) {

                       KnCell knc = new KnCell();
                       knmd = (KnMapData)m_VarData.getData(i);
                       if (knmd == null) {
                           knmd = new KnMapData();
                           m_VarData.addData(i, knmd);
                       }
                       knc.loadData(is, knmd);
                       m_KnCells[i] = knc;
// Save data for restoring in case crashing
                       flush();
                    }
                } catch(Exception e) {

                        System.out.println("QuizCoupler: "+e);
                        e.printStackTrace(System.err);

                }
	}

	/**
	 * New KnMapData entries are added only when the wrapper is empty, so data restored through
	 * init is never overwritten.
	 */
	public void loadDinamicData() {

	       // Сначала загрузить общие переменные из базы данных
	       // и только потом тут обработать их, т.к. при создании
	       // ссылок они используются в методе getCellData()
	       if (m_KnCells != null) {
               if (m_VarData.getCount() == 0) {

		  KnMapData knmd = null;
		  for(int i = 0; i < m_NumCells; i++)
		      m_VarData.addData(i, new KnMapData());
	       }
            }
	}


	public void setKnCells(KnCell[] cells) {

               m_KnCells = cells;
        }
        public void setNumCells(int ncells) {

               m_NumCells = ncells;
        }
        public int getNumCells() {

               return m_NumCells;
        }
        /**
         * Only the upper bound is checked; a negative index throws ArrayIndexOutOfBoundsException,
         * which is caught and logged.
         */
        public void setCellMinMax(int cIndex, int minmax) {

               try {
            	if (cIndex < m_NumCells)
                  m_KnCells[cIndex].setMinMax(minmax);
               } catch(ArrayIndexOutOfBoundsException e) {
    			Log.println("KnMap:setCellMinMax(): out of bound cIndex:"
                           +cIndex+" all="+m_NumCells);
               }
        }

	/**
	 * There is no bounds check here or in getCell, so an index outside the array throws.
	 */
	public KnCell checkCellForTest(TreeItem item, int cIndex) {

               KnCell knc = null;
               knc = m_KnCells[cIndex].checkCellForTest(item);
	       return knc;
        }

	public KnCell getCell(int cIndex) {
	       return m_KnCells[cIndex];
        }


	/**
	 * Returns a clone, so callers can change the result without touching the stored per-cell data.
	 */
	public KnMapData getCellData(Integer cIndex) {

		return (KnMapData)((KnMapData)(m_VarData.getData(cIndex))).clone();
        }

	public KnMapData getCellData(int cIndex) {

               return (KnMapData)((KnMapData)(m_VarData.getData(cIndex))).clone();
	}

        /**
         * Because setStaticData sets m_ReadyState to true, this walk runs only when cells were
         * installed by another path. It registers each item's ID with every cell it maps to, then
         * lets each cell adjust its arrays.
         */
        public void prepareItemsIDandWt() {

               if (!m_ReadyState) {

                   m_Tracking.getContentCoupler().getTree().applyToAllItem(
                                                            new SortItemsIDandWt());
                   for(int i=0; i<m_NumCells; i++)
                       m_KnCells[i].adjustArrays();

                   m_ReadyState = true;
               }
        }

	public void updateCellFromQuiz(int cIndex, float know, float know_norm) {

	       KnContentCoupler coup = m_Tracking.getContentCoupler();

	       // Indexes outside 0 to m_NumCells-1 are silently ignored; the wrapper is updated before
	       // the cell, which receives the coupler and tracking.
	       if (0 <= cIndex && cIndex < m_NumCells) {
		      m_VarData.update(cIndex, know, know_norm);
		      m_KnCells[cIndex].update(coup, m_Tracking, cIndex, know, know_norm);
	       }
	}

        public void updateCellFromContent(int cIndex, int weight) {

	       if (0 <= cIndex && cIndex < m_NumCells) {
		      // The integer weight is passed as the earned value, with a norm of 1 per call.
		      m_VarData.update(cIndex, weight, 1f);
	       }
	}

	public void flush() {

               if (m_VarData.getIsChanged())
                   m_Tracking.set(NAME_PARAMETER, m_VarData);
        }

	public void clearCells() {

		m_VarData.clear();
        }


        /**
         * Walked over every tree node; non-content objects raise ClassCastException, which is
         * swallowed, and a bad cell index is logged and skipped, so the walk goes on and every
         * call returns 0.
         */
        class SortItemsIDandWt implements iToAllItem {

              public int toAllItem(Object o) {

	            try {

                      KnContentItem cit = (KnContentItem)o;
                      int numCells = cit.getNumCell();
                      if (numCells > 0) {
                          for (int i=0; i<numCells; i++) {
                            try {

                               int cIndex = cit.getCellIndex(i);
                               m_KnCells[cIndex].addItemsID(cit.getID());
                            } catch(IndexOutOfBoundsException ie) {
                                    Log.println("Index cell of knowlidge map out of bounds");
                            }
                          }
                      }
                      return 0;
                  } catch(ClassCastException e1) {}


                    return 0;
              }
       } // class SortItemsIDandWt
}
