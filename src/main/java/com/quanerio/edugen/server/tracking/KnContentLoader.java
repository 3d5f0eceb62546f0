/*
 * Builds the in-memory content tree from a parsed XML document and links each node to tracking.
 * processXML walks the children of a node. CITEM elements become KnContentItem children: each is
 * registered with the iTracking object, has its saved data restored through the coupler, and is
 * then processed recursively. TEST elements become KnTestItem leaves, and MAPARRAY and QUIZINFO
 * elements set map cells, weights and the required quiz count on the current parent. The coupler
 * is flushed at the end of every level, and checkLoadFromXML runs only for a level-0 parent. A
 * loader error moves tracking into the error ready state.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.server.kernel.XMLLoader;
import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.util.FloatArray;
import com.quanerio.util.IntArray;

import java.io.InputStream;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * ReadyStateID supplies the ready-state constant used when loading fails.
 */
public class KnContentLoader extends XMLLoader
                             implements ReadyStateID {

         protected iTracking m_Tracking = null;
         protected KnContentCoupler m_Coupler = null;

         public KnContentLoader( KnContentCoupler obj, iTracking track,
                                 InputStream is ) {
                // The coupler's static data is handed to XMLLoader together with the stream, and
                // the coupler is kept so that each registered item can have its stored data
                // restored.
                super(obj.getStaticData(), is);
                       m_Tracking = track;
                       m_Coupler = obj;
         }

         /**
          * Recursive: po is the item that receives everything found under child, and each CITEM
          * found here becomes po for the next call.
          */
         public void processXML(Object po, Node child) {

                KnContentItem par = (KnContentItem)po;

                NodeList childs = child.getChildNodes();
                if (childs == null)
                    return;

                int cc = childs.getLength();
                for (int i = 0; i < cc; i++) {

                        int wsCell=0;
                        int numCells=0;
                        float itemWs = 1;
                        Node tr = childs.item(i);
                        String nodeName = tr.getNodeName();

                        // Child names other than MAPARRAY, QUIZINFO, TEST and CITEM, including
                        // text nodes, fall through every branch and are ignored.
                        if (nodeName.equals("MAPARRAY")) {

                            NodeList qchilds = tr.getChildNodes();
                            int qcc = qchilds.getLength();

                            // A MAPARRAY needs at least two child nodes to yield one index/weight
                            // pair; otherwise the parent's cells are left untouched.
                            if (qcc > 1) {
                                int cIndex0 = 0;
                                float cWeight0 = 0;
                                // only complete index/weight pairs are read
                                int cc2 = qcc / 2;
                                // For example, 5 children trim to 4, so the fifth child is never
                                // read; children with other names inside the window are skipped,
                                // not paired.
                                if (qcc != 2 * cc2)
                                    qcc = 2 * cc2;
                                IntArray cellIndexes = new IntArray();
                                FloatArray cellWeights = new FloatArray();
                                for (int j = 0; j < qcc; j++) {

                                        Node qtr = qchilds.item(j);
                                        String nodeName2 = qtr.getNodeName();
                                        int cIndex = j / 2;

                                        if (nodeName2.equals("MAPINDEX")) {
                                            cIndex0 = Integer.parseInt(qtr.getFirstChild().getNodeValue());
                                            cellIndexes.addElement(cIndex0);
                                        } else if (nodeName2.equals("ITEMDEPOSIT")) {
                                                  cWeight0 = Float.valueOf(qtr.getFirstChild().getNodeValue()).floatValue();
                                                  cellWeights.addElement(cWeight0);
                                        }
                                }

                                cellIndexes.adjust();
                                cellWeights.adjust();
                                int numCell1 = cellIndexes.getSize();
                                int numCell2 = cellWeights.getSize();
                                // Indexes and weights are collected independently, so the count
                                // passed on is the smaller list's size; with 3 MAPINDEX and 2
                                // ITEMDEPOSIT values, setCellIndex receives 2 while the index
                                // array still holds 3 entries.
                                if (numCell1 > numCell2)
                                    numCell1 =  numCell2;

                                par.setCellIndex(numCell1, cellIndexes);
                                par.setCellWeight(cellWeights);
                            }

                        } else if (nodeName.equals("QUIZINFO")) {

                                   NodeList qchilds = tr.getChildNodes();
                                   int qcc = qchilds.getLength();
                                   for (int j = 0; j < qcc; j++) {

                                           Node qtr = qchilds.item(j);
                                           String nodeName2 = qtr.getNodeName();

                                           // QUESTIONS sets how many quizzes the parent requires;
                                           // Integer.parseInt throws on non-numeric text.
                                           if (nodeName2.equals("QUESTIONS")) {
                                               String qcount = qtr.getFirstChild().getNodeValue();
                                               par.setNeedNumQuizs(Integer.parseInt(qcount));
                                           } else if (nodeName2.equals("ANSWERS")) {
                                                      String qcount = qtr.getFirstChild().getNodeValue();
                                           }
                                   }

                    } else if (nodeName.equals("TEST")) {
			      KnTestItem et = new KnTestItem();
                              et.setParentWithNav(par); // set parent for calc know
                              Node attr = tr.getAttributes().getNamedItem("ID");
                              if (attr != null) {
                                  String qcount = attr.getNodeValue();
                                  // The ID is lower-cased and suffixed with "t", so ID "Q7" is
                                  // registered as "q7t".
                                  String id = qcount.toLowerCase() + "t";
                                  // setItemData must run first because restoreTestData is keyed by
                                  // the returned GID; the test's own XML is read only after its
                                  // saved data is restored.
                                  GID cgid = m_Tracking.setItemData(id, et);
                                  et.setContentID(cgid);
                                  m_Coupler.restoreTestData(cgid);
                                  et.loadFromXml(tr);
                              } else
			          System.out.println("TEST without ID attribyte");

		      } else {
                        if (nodeName.equals("CITEM")) {

                            KnContentItem ei = new KnContentItem();
                            ei.setParentWithNav(par);
                            NamedNodeMap attr = tr.getAttributes();
                            if (attr != null) {
                                Node attrId = attr.getNamedItem("ID");
                                if (attrId != null) {
                                    String id = attrId.getNodeValue();
                                    // IDs are lower-cased before registration, so "Intro" and
                                    // "intro" map to the same key.
                                    GID cgid = m_Tracking.setItemData(id.toLowerCase(), ei);
                                    ei.setContentID(cgid);
                                    m_Coupler.restoreData(cgid);
                                }else
                                    System.out.println("CITEM without ID attribyte");
                                Node attrType = attr.getNamedItem("TYPE");
                                if (attrType != null) {
                                        String type = attrType.getNodeValue();
                                        if ("page".equalsIgnoreCase(type))
                                            ei.setPage(true);
                                }
                            }

                            // Recursion happens after registration and restore, so children are
                            // attached under an item that already has its content ID.
                            processXML(ei, tr);
                        }
                      }
                }

                // entire xml loaded, so we can load data
                long ll = par.getLevel();
                // Because the method recurses once per CITEM, this tail runs at every level; only
                // the call whose parent reports level 0 triggers checkLoadFromXML, while the
                // coupler flush runs each time.
                if (ll == 0) {
                    m_Tracking.checkLoadFromXML();
                }

                m_Coupler.flush();
         }

         /**
          * The superclass handles the message first, and tracking is then moved into the error
          * ready state so that callers waiting on readiness see the failure.
          */
         public void errXMLLoader(String errmsg) {

                super.errXMLLoader(errmsg);

                KnContentCoupler coup = (KnContentCoupler)m_Obj;

                m_Tracking.setReadyState(READYSTATE_ERRINITIALIZED);
         }
}
