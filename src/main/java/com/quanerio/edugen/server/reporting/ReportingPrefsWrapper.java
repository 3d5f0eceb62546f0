/*
 * Holds reporting presentation preferences as QueryDescription objects keyed by string. write
 * stores them as a count followed by each key and its QueryDescription data, and read consumes the
 * same layout.
 */
package com.quanerio.edugen.server.reporting;

import com.quanerio.edugen.server.kernel.DataWrapper;
import com.quanerio.edugen.server.reporting.selector.QueryDescription;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ReportingPrefsWrapper implements DataWrapper {
	
	/**
	 * Presentation Preferences for Reporting data
	 */
	
	private Hashtable m_ReportPrefs;
	
	public ReportingPrefsWrapper() {
		m_ReportPrefs = new Hashtable();
	}
	
	public ReportingPrefsWrapper( Hashtable pref ) {
		m_ReportPrefs = ( Hashtable) pref.clone();
	}
	
	/**
	 * Gets preferences data
	 */
	public Object getData() {
			return m_ReportPrefs;
	}
	
	public int getType() {
			return ID_ReportingPrefs;
	}
	
	/**
	 * Adds to the existing table rather than replacing it, so entries already present stay unless
	 * a key read from the stream overwrites them.
	 */
	public void read( String dataID, String dataVersion, DataInputStream in ) throws IOException {
			int size = in.readInt();
			for( int i = 0; i < size; i ++ ) {
				String key = in.readUTF();
				QueryDescription qr = new QueryDescription();
				qr.read( in );
				m_ReportPrefs.put( key, qr);
			}
		}
	
	public void write( DataOutputStream out ) throws IOException {
			out.writeInt( m_ReportPrefs.size() );
			Enumeration keys = m_ReportPrefs.keys();
			while( keys.hasMoreElements() ) {
				// Every value must be a QueryDescription, since each one is cast before its write
				// is called.
				String key = ( String ) keys.nextElement();
				out.writeUTF( key );
				( ( QueryDescription ) m_ReportPrefs.get( key) ).write( out );
			}
		}
};
