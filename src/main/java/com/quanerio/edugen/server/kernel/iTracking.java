package com.quanerio.edugen.server.kernel;

import com.quanerio.edugen.common.ContentItem;
import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.server.tracking.KnContentCoupler;
import com.quanerio.edugen.server.tracking.KnContentItem;
import com.quanerio.edugen.server.tracking.KnMap;
import com.quanerio.edugen.server.tracking.KnQuizCoupler;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Learner tracking over the knowledge map and course content.
 */
public interface iTracking
{
  public abstract void setReadyState(int state);
  public abstract void checkLoadFromXML();

  public abstract KnQuizCoupler getQuizCoupler();
  public abstract KnMap getKnMap();
  public abstract KnContentCoupler getContentCoupler();
  public abstract String getMapMaskFileName();
  
  /**
   * The tree level whose items are tracked as done (the tracking setting levelDone, 2 by default).
   */
  public abstract int getLevelDone();

  public abstract ContentItem getFullContent();

  public abstract void tuningItem(KnContentItem knItem, int numQuizs);
  public abstract Vector sort(Vector v);


  /**
   * Associates data with id and returns the GID made from id.
   */
  public GID setItemData(Object id, Object data);
  public abstract Object getItemData(Object obj);

  public abstract Object get(String name);
  public abstract void set(String name, DataWrapper props);
  
  public abstract InputStream getFile(String fileName) throws IOException;
  /**
   * The file name is read from the given key of the tracking section, or is defaultValue when the
   * key is not set.
   */
  public abstract InputStream getFileByParameter(String key, String defaultValue) throws IOException;
  
  public abstract Object sendMessage(int command, Hashtable params);
  public abstract Object sendAlert(String msg);
}
