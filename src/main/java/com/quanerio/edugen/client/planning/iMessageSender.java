package com.quanerio.edugen.client.planning;

import java.util.Hashtable;

/**
 * Interface which defines ability to send message to server
 * using some hashtable parameters.
*/
public interface iMessageSender {


	/**<pre><code>
	* public void sendMessageToServer(int msgType, Hashtable params, iProcessServerAnswer PSAObj);
	* </code></pre>
	*/
	public void sendMessageToServer(int msgType, Hashtable params, iProcessServerAnswer PSAObj);
	
}
