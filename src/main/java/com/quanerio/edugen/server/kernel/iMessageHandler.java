/*
 * Declares a callback that takes an integer message ID and a Hashtable of parameters and returns
 * an Object.
 */
package com.quanerio.edugen.server.kernel;

import java.util.Hashtable;

public interface iMessageHandler 
{
    public Object processMessage(int msgID, Hashtable params);
}
