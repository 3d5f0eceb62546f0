/*
 * Picks the content type and test-type hint for a requested test, and forwards every message
 * except 3011 to the tracking as message 3099.
 */
package com.quanerio.edugen.server.tracking.tests;

import com.quanerio.edugen.common.MessagesID;
import com.quanerio.edugen.common.TestKind;
import com.quanerio.edugen.server.kernel.iTracking;
import com.quanerio.edugen.server.tracking.TestHandler;

import java.util.Hashtable;

public class TestForCompatibility extends TestHandler {

	public void initialize(iTracking _tracking, TestKind _testKind) {
		super.initialize(_tracking,_testKind);
	}

	/**
	 * For "test" it asks message 2030 about the content id: -1 gives hint 4 and content1, 0 gives
	 * hint 3 and content3, and any other id gives content2 with hint 2 when the location mentions
	 * full content, else content1 with hint 1. A "revision" with entry 8 only sets hint 5; any
	 * other type is returned unchanged.
	 */
	public String tuningTestType(int _msgID, Hashtable _params, String _theDefaultType) {
		String ret = _theDefaultType;
		if (_theDefaultType.equalsIgnoreCase("test")) {
			_params.put(MessagesID.PRM_ITEM_ID, m_TestKind.getContentID());
			Object res = m_Tracking.sendMessage(
				2030,
				_params);
			// The item id is removed again so it does not stay in the shared parameters.
			_params.remove(MessagesID.PRM_ITEM_ID);
			long id = ((Long)res).longValue();
			if (id == -1) {
				m_TestKind.setTestTypeHint(4);
				ret = "content1";
			}
			else
				if (id == 0) {
					m_TestKind.setTestTypeHint(3);
					ret = "content3";
				}
				else {
					String location =
						(String) _params.get(MessagesID.PRM_TEST_LOCATION);
					if (location != null
						&& location.toLowerCase().indexOf("full content") != -1) {
						m_TestKind.setTestTypeHint(2);
						ret = "content2";
					} else {
						m_TestKind.setTestTypeHint(1);
						ret = "content1";
					}
				}
		} else if (_theDefaultType.equalsIgnoreCase("revision")) {
			Object oEntry = _params.get(MessagesID.PRM_TEST_ENTRY);
			if (oEntry != null
				&& oEntry instanceof Integer
				&& ((Integer) oEntry).intValue() == 8) {
				m_TestKind.setTestTypeHint(5);
			}
		}
		return ret;
	}

	public Object processMessage(int _msgID, Hashtable _params) {
		if (_msgID == 3011) {
			return null;
		}
		// The original id travels under IN_MSGID, since the message itself goes out as 3099.
		_params.put("IN_MSGID",new Integer(_msgID));
		return m_Tracking.sendMessage(3099,_params);
	}
}
