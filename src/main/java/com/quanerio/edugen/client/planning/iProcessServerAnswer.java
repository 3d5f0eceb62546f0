package com.quanerio.edugen.client.planning;

import java.io.InputStream;

/**
 * Interface which defines method to process answer from server
*/
public interface iProcessServerAnswer {


	/**<pre><code>
	* public void processServerAnswer(int msgType, InputStream in);
	* </code></pre>
	*/
	public void processServerAnswer(int msgType, InputStream in);
	
}
