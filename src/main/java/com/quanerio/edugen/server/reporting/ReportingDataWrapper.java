/*
 * Serializes a table of reports keyed by report ID to a data stream and back. write emits a
 * version string and the entry count, then for each entry its key, the report's class name and the
 * report's own data. read rebuilds the table in that order by instantiating each named class.
 */
package com.quanerio.edugen.server.reporting;

import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class ReportingDataWrapper implements DataWrapper {
	
	private Hashtable m_Reports;
	
	public ReportingDataWrapper() {
		m_Reports = null;
	}
	
	public ReportingDataWrapper( Hashtable htReports ) {
		m_Reports = ( Hashtable ) htReports.clone();
	}
	
	public Object getData() {
		return m_Reports;
	}
	
	public int getType() {
			return ID_Reporting;
		}
	
	/**
	 * The leading version string is consumed so the stream position matches what write produced.
	 * When the named class cannot be found or created, a plain Report reads the entry's data
	 * instead. A report class needs an accessible no-argument constructor to be recreated as
	 * itself.
	 */
	public void read( String dataID,String dataVersion, DataInputStream in ) throws IOException {
			String version = in.readUTF();
			m_Reports = new Hashtable();
			int num = in.readInt();
			String reportID;
			Report newReport;
			for( int i = 0; i < num; i ++ ) {
				reportID = null;
				newReport = null;
				try {
					reportID = in.readUTF();
					String reportClass = in.readUTF();
					newReport = ( Report ) Class.forName( reportClass ).newInstance();
				}
				catch( IOException ioex ) {
					return;
				}
				catch( ClassNotFoundException cfex ) {
				}
				catch( InstantiationException inex ) {
				}
				catch( IllegalAccessException aex ) {
				}
				finally {
					// Fall back to a plain Report when the stored class can't be created
					if( newReport == null ) newReport = new Report(); 
					newReport.read( in );
					m_Reports.put( reportID, newReport );
				}
			}
		}
	
	/**
	 * If there is no table, the version string is written followed by a count of zero.
	 */
	public void write( DataOutputStream out ) throws IOException {
			out.writeUTF( "version" );
			
			if( m_Reports == null ) {
				out.writeInt( 0 );
				return;
			}
			
			Enumeration keys = m_Reports.keys();
			
			// The count goes before the entries so that read knows how many to expect.
			out.writeInt( m_Reports.size() );
			
			while( keys.hasMoreElements() ) {
				String newKey = ( String ) keys.nextElement();
				out.writeUTF( newKey );
				if( m_Reports.get( newKey ) != null ) {
					out.writeUTF( ( ( Report ) m_Reports.get( newKey ) ).getClass().getName() );
					( ( Report ) m_Reports.get( newKey ) ).write( out );
				}
			}
		}
};
