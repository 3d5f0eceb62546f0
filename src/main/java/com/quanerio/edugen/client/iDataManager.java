/*
 * Source of server data streams keyed by message, and of images by name.
 */
package com.quanerio.edugen.client;

import java.awt.Image;
import java.io.DataInputStream;

public interface iDataManager {

	public DataInputStream getData(String msg);
	public Image getImage(String imgName);

}
