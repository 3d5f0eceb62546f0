package com.quanerio.edugen.server.kernel.plugin;

import java.io.PrintWriter;

/**
 * Implements the PrintWriter to send data to OutputStream.
 * WARNING: this implementation works only with PluginOutputStream
 */
public class PluginWriter extends PrintWriter {
    private PluginOutputStream mPOut=null;
    /**
     * The same stream is kept as a PluginOutputStream so write(String) can reach its byte-array
     * write.
     */
    public PluginWriter(PluginOutputStream out) {
        super(out);
        mPOut=out;
    }
    public void write(String s) {
        try {
            // Encodes with the platform default charset and bypasses the PrintWriter's own
            // character encoding; what print(char) and println left in its buffer goes first.
            flush();
            byte[] dts=s.getBytes();
            mPOut.write(dts,0,dts.length);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
