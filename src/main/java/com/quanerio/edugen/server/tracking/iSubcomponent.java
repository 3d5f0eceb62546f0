/*
 * Contract for tracking subcomponents: they are initialised with an iTracking, share static data
 * under a manager name, and load from XML or binary streams named by parameters.
 */
package com.quanerio.edugen.server.tracking;

import com.quanerio.edugen.server.kernel.iTracking;

import java.io.DataInputStream;
import java.io.InputStream;

public interface iSubcomponent {

    void init(iTracking t);
	void setStaticData(Object data);
    Object getStaticData();
    String getNameForStaticManager();

    void load(InputStream is);
    String getXMLFileParameter();
    String getDefaultNameXMLFile();

    void loadData(DataInputStream dis);
    String getBINFileParameter();


}
