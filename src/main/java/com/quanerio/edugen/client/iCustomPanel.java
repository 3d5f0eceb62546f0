/*
 * Contract for panels built from a stream, given a data manager, later reset or released.
 */
package com.quanerio.edugen.client;

import java.io.DataInputStream;

public interface iCustomPanel {

    public void createFromStream(DataInputStream is, Object listener) throws Exception;
    public void initControls(iDataManager dmgr) throws Exception;
    public void reinit();
	public void clearMemory();

}
