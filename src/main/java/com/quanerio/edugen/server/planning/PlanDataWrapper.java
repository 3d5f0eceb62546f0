/*
 * Wraps a single Plan, possibly null, for the kernel's DataWrapper storage under type ID_Plan.
 * write emits an int flag: 1 followed by the plan's saved form, or 0 alone. read mirrors this and
 * builds a fresh Plan when the flag is 1. The static helpers store a set of GIDs as a Hashtable
 * keyed by GID with empty-string values, written as a count followed by each GID.
 */
package com.quanerio.edugen.server.planning;

import com.quanerio.edugen.common.GID;
import com.quanerio.edugen.server.kernel.DataWrapper;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class PlanDataWrapper implements DataWrapper {
   Plan m_plan;

	public PlanDataWrapper() {
		m_plan = null;
	}

	public PlanDataWrapper(Plan plan) {
		m_plan = plan;
	}

	public Object getData() {
		return m_plan;
	}

	public int getType() {
		return ID_Plan;
	}

	public void write(DataOutputStream dos) throws IOException {
		if (m_plan != null) {
			dos.writeInt(1);
			m_plan.save(dos);
		}
		else {
			dos.writeInt(0);
		}
	}

	public void read(String dataID, String dataVersion, DataInputStream dis) throws IOException {
		// Any flag other than 1 leaves m_plan null.
		if (dis.readInt() == 1) {
			m_plan = new Plan();
			m_plan.load(dis);
		}
		else {
			m_plan = null;
		}
	}

  /**
   * Load GID hashtable
	 */
	public static Hashtable loadGIDHashtable(DataInputStream dis) throws IOException {
	  int count = dis.readInt();
	  Hashtable table = new Hashtable();
	  while (count > 0) {
	  	GID gid = new GID();
	  	gid.read(dis);
	  	table.put(gid, "");
	  	count--;
	  }
	  return table;
	}

		/**
	   * Save the GID hashtable
		 */
	public static void saveGIDHashtable(Hashtable table, DataOutputStream dos) throws IOException {
		dos.writeInt(table.size());
		Enumeration enu = table.keys();
		while (enu.hasMoreElements()) {
			GID gid = (GID)enu.nextElement();
	  	if (gid != null) {
			 gid.write(dos);
	  	}
		}
	}
}
