/*
 * Buffers everything written to this servlet output stream in memory, so the whole response body
 * can be taken at the end as one byte array.
 */
package com.quanerio.edugen.server.kernel.plugin;

import java.io.ByteArrayOutputStream;

import javax.servlet.ServletOutputStream;

/**
 * The body of a plugin response, kept in memory.
 */
public class PluginOutputStream extends ServletOutputStream {
    private ByteArrayOutputStream mBody=new ByteArrayOutputStream();

    public void write(int b) {
        mBody.write(b);
    }

    public void write(byte[] b, int off, int len) {
        mBody.write(b,off,len);
    }

    public byte[] toByteArray() {
        return mBody.toByteArray();
    }
}
