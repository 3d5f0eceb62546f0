/*
 * Lets a container attach a button listener to an icon button.
 */
package com.quanerio.edugen.client;

import com.quanerio.edugen.client.iconbar.iButtonListener;

public interface iIcnButton {

	public void setListener(iButtonListener listener);

}
