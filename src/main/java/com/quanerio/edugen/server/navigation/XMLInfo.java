/*
 * Offers writeSelf and readSelf stream hooks whose bodies are empty, so nothing is written or
 * read.
 */
package com.quanerio.edugen.server.navigation;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class XMLInfo {
    public void writeSelf( DataOutputStream stream ) throws Exception {
    }
    public void readSelf( DataInputStream stream ) throws Exception {
    }
}
