/*
 * Contract for controls that read their layout from a stream, load media, and carry an integer id.
 */
package com.quanerio.edugen.client;

import java.io.DataInputStream;

public interface iEdugenControl {

    public void createFromStream(DataInputStream is) throws Exception;
    public void initMedia(iDataManager dmgr);
    public void setId(int id);
    public int getId();

}
