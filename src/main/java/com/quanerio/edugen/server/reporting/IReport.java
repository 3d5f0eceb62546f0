/*
 * Contract for a report that is built from a session and a parameter table, moved through binary
 * streams with read and write, and rendered as XML.
 */
package com.quanerio.edugen.server.reporting;

import com.quanerio.edugen.server.kernel.iSession;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

public interface IReport
{
   public void create(iSession p_Session, Hashtable p_ParamsHash);

   public void read(DataInputStream src) throws IOException;

   public void write(DataOutputStream dest) throws IOException;

   public StringBuffer writeXML();
}
