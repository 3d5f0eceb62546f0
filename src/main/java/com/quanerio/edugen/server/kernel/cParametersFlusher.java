/*
 * Keeps named parameters as DataWrapper objects in memory and saves them to a binary file per
 * owner, with a .bak copy as fallback. Subclasses supply the file name. load fills the table,
 * setParameter marks it changed, and one static background thread flushes every registered
 * instance whose changed flag is set. Registration happens in afterInitialization and ends in
 * close, which flushes pending changes once more before clearing the table.
 */
package com.quanerio.edugen.server.kernel;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public abstract class cParametersFlusher extends Component {
	private Hashtable/**<String,DataWrapper>*/ m_parameters = new Hashtable();
	public iAppDataManager iAppDM=null;
	/**
	 * Per-instance monitor guarding m_bChanged. While the autosave thread flushes an instance it
	 * holds this lock, so a setChanged arriving mid-flush waits and then sets the flag again for
	 * the next pass.
	 */
	protected Boolean m_bLock = new Boolean(true);
	protected boolean m_bChanged = false;
	/**
	 * Created when the class is initialized, which also starts its thread, and shared by all
	 * subclasses.
	 */
	private static ThreadForSaving m_saving = new ThreadForSaving();

	public cParametersFlusher() {
		iAppDM = iAppDataManager.get();
	}

	public void connectToSession(iSession session) {
		try {
			session.setClassForID(DataWrapper.ID_STRING,
								  Class.forName("com.quanerio.edugen.server.kernel.StringDataWrapper"),
								  this);
			session.setClassForID(DataWrapper.ID_OBJECT,
								  Class.forName("com.quanerio.edugen.server.kernel.ObjectDataWrapper"),
								  this);
		} catch (ClassNotFoundException e) {
			Log.printStackTrace(e);
		}

		super.connectToSession(session);
	}

	public void afterInitialization() {
		m_saving.add(this);
	}

	public abstract String getParametersFileName();

	/**
	 * Any exception from reading the main file, including a missing file, falls back to the .bak
	 * copy. If that also fails, the error is only logged and the table keeps whatever entries were
	 * read before the failure.
	 */
	public void load() {
		String sFileName = "users/" + getParametersFileName();
		InputStream is = null;
		try {
			is = iAppDM.getFile(sFileName);
			load(is);
			is.close();
		} catch (Exception e) {
			try {
				Log.println("Try load parameters from backup file.");
				sFileName = sFileName + ".bak";
				is = iAppDM.getFile(sFileName);
				(this).load(is);
				is.close();
			} catch (Exception e2) {
				Log.println("ERROR load parameters !!!");
				Log.printStackTrace(e2);
			}
		}
	}

	/**
	 * The format read is an int count, then for each entry a UTF key, an int type ID, UTF data ID
	 * and version strings, and the wrapper's own bytes. Without a session, the global session
	 * creates the wrappers.
	 */
	public void load(InputStream in) throws IOException {
		DataInputStream dis = new DataInputStream(in);
		DataWrapper data;
		String key;
		int nClassID;
		String sDataID, sDataVersion;

		int nNumKeys = dis.readInt();
		while (nNumKeys-- > 0) {
			key = dis.readUTF();
			nClassID = dis.readInt();
			sDataID = dis.readUTF();
			sDataVersion = dis.readUTF();
			data = (m_session != null) ? m_session.createObjectFromID(
				nClassID) : iSessionManager.get().getGlobalSession().
				createObjectFromID(nClassID);
			data.read(sDataID, sDataVersion, dis);
			m_parameters.put(key, data);
		}
	}

	/**
	 * Skipped entirely when kernel/notsavechanges holds anything other than "0". In the
	 * single-user version the previous file becomes the .bak before writing, so an interrupted
	 * write still leaves the last good copy for load to fall back to.
	 */
	public void flush() {
		String sNotSaveCh = iAppDM.getParameter("kernel", "notsavechanges");
		if (sNotSaveCh != null && !sNotSaveCh.equals("0")) {
			return;
		}

		String sFileName = "users/" + getParametersFileName();
		if (iAppDM.isSingleUserVersion() == true) {
			File old = iAppDM.getFile(null, sFileName);
			File oldbak = iAppDM.getFile(null, sFileName + ".bak");
			if (oldbak != null) {
				oldbak.delete();
			}
			if (old != null) {
				old.renameTo(new File(old.getPath() + ".bak"));
			}
		}

		OutputStream out = null;
		try {
			Log.println("--> Flushing parameters. " + this.getClass().getName());
			out = iAppDM.getOutputStream(sFileName);
			flush(out);
			out.close();
		} catch (Exception e) {
			Log.println("ERROR: Can't save parameters !!!");
			Log.printStackTrace(e);
		}
	}

	public void flush(OutputStream out) throws IOException {
		DataOutputStream dos = new DataOutputStream(new BufferedOutputStream(
			out, 512));

		synchronized (m_parameters) {
			dos.writeInt(m_parameters.size());
			for (Enumeration ek = m_parameters.keys(); ek.hasMoreElements(); ) {
				String key = (String) ek.nextElement();
				dos.writeUTF(key);
				DataWrapper data = (DataWrapper) m_parameters.get(key);
				dos.writeInt(data.getType());
				// The data ID and version come from the component registered for the type ID. Each
				// is written as "0" when there is no session, component or value, because load
				// reads both strings in every case.
				Component comp = (m_session == null) ? null : m_session.
					getComponentFromID(data.getType());
				String sTmp = (comp == null) ? null : comp.getDataID();
				dos.writeUTF(sTmp == null ? "0" : sTmp);
				sTmp = (comp == null) ? null : comp.getDataVersion();
				dos.writeUTF(sTmp == null ? "0" : sTmp);
				data.write(dos);
			}
		}
		dos.flush();
		dos.close();
		Log.println("--> Flushing complite. " + this.getClass().getName());

		// The changed flag is cleared only after the write succeeds. An exception leaves it set,
		// so autosave tries again.
		synchronized (m_bLock) {
			m_bChanged = false;
		}
	}

	/**
	 * Puts the object into the parameters, wrapping it in a DataWrapper
	 * if needed. A null object removes the key.
	 */

	public void setParameter(String key, Object o) {
		synchronized (m_parameters) {
			if (o != null) {
				if (o instanceof DataWrapper) {
					m_parameters.put(key, o);
				} else if (o instanceof String) {
					m_parameters.put(key, new StringDataWrapper( (String) o));
				} else {
					m_parameters.put(key, new ObjectDataWrapper(o));
					Log.println("WARNING: Use ObjectDataWrapper: " + key);
				}
			} else {
				m_parameters.remove(key);
			}
		}
		setChanged();
	}

	protected void setChanged() {
		synchronized (m_bLock) {
			m_bChanged = true;
		}
    }

    public Object getParameter(String key) {
        return getObjectParameter(key);
    }

    public Object getObjectParameter(String key) {
		Object ret = null;
		DataWrapper dwrapper = (DataWrapper) m_parameters.get(key);
		ret = (dwrapper != null) ? (dwrapper.getData()) : null;
		return ret;
	}

	/**
	 * remove flushes pending changes before deregistering, so clearing the table afterwards loses
	 * no value already set.
	 */
	public void close() {
		m_saving.remove(this);
	    m_parameters.clear();
	}

	/********************************************************
	 * Static inner class. Responsible for auto saving.
	 ********************************************************/
	private static class ThreadForSaving implements Runnable {
		private boolean m_bSingleUser;
		private Vector m_flushers;

		ThreadForSaving() {
			m_bSingleUser = iAppDataManager.get().isSingleUserVersion();
			m_flushers = new Vector();
			final Thread t = new Thread(this, "ThreadForSaving");
			t.start();
		}

		public void add(final cParametersFlusher flusher) {
			synchronized (m_flushers) {
				m_flushers.addElement(flusher);
			}
		}

		public void remove(final cParametersFlusher flusher) {
			flush(flusher);
			synchronized (m_flushers) {
				m_flushers.removeElement(flusher);
			}
		}

		private static void flush(cParametersFlusher flusher) {
			synchronized (flusher.m_bLock) {
				if (flusher.m_bChanged) {
					flusher.flush();
				}
			}
		}

		/**
		 * Runs forever, every 5 seconds in the single-user version and every 60 seconds otherwise.
		 * Holding m_flushers during a pass keeps add and remove from changing the list
		 * mid-iteration.
		 */
		public void run() {
			while (true) {
				synchronized (m_flushers) {
					for (Enumeration e = m_flushers.elements(); e.hasMoreElements();) {
						flush((cParametersFlusher) e.nextElement());
					}
				}
				try {
					Thread.sleep(m_bSingleUser ? (5*1000) : (60*1000));
				} catch (Exception e) {}
			}
		}
	}
}
