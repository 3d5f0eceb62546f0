/*
 * Shows a history list in a custom panel and keeps its selection in step with a data manager. The
 * scroll list is captured when added as a child, and initSelf and reinit then ask the data manager
 * for the current index, using a message id read from the panel's stream. Button clicks send the
 * selection to the listener, delete selected entries, or forward a close action and drop the
 * listener.
 */
package com.quanerio.edugen.client.history;

import com.quanerio.edugen.client.iEdugenControl;
import com.quanerio.edugen.client.iPanelController;
import com.quanerio.edugen.client.panels.CustomPanel;
import com.quanerio.edugen.client.panels.EdugenScrollList;
import com.quanerio.edugen.common.MessagesID;

import java.awt.Component;
import java.awt.Container;
import java.io.DataInputStream;

public class HistoryListPanel
		extends CustomPanel
		implements MessagesID {
	EdugenScrollList m_list = null;
	/**
	 * Default request id, replaced by whatever createFromStream reads.
	 */
	String m_requestCurIndexMsg = "13007";

	public HistoryListPanel() {
	}

	public void createFromStream(DataInputStream istr, Object arg) throws
			Exception {
		super.createFromStream(istr, arg);
		// The id string follows the fields read by the superclass, so it must be read after
		// super.createFromStream.
		m_requestCurIndexMsg = istr.readUTF();
	}

	public void clearMemory() {
		if (m_list != null) {
			m_list.clearMemory();
			remove(m_list);
		}
		// After this, selectItem and onBtnClick need a scroll list added again before they can use
		// m_list.
		m_list = null;
	}

	protected void initSelf() {
		super.initSelf();
		try {
			selectCurrentItem();
		}
		catch (Exception ex) {
			System.out.println("HistoryListPanel:initSelf " + ex);
		}
	}

	public Component add(Component comp) {
		if (comp instanceof EdugenScrollList) {
			// Only the most recently added scroll list is kept as m_list.
			m_list = (EdugenScrollList)comp;
		}

		return super.add(comp);
	}

	public void selectItem(int itemIndex) {
		m_list.select(itemIndex);
	}

	/**
	 * Запрос списка history при показе панели
	 */
	public void reinit() {
		try {
			if (m_list instanceof iEdugenControl) {
				((iEdugenControl)m_list).initMedia(super.m_dataManager);
			}

			selectCurrentItem();
		}
		catch (Exception ex) {
			System.out.println("HistoryListPanel.reinit(): " + ex);
		}
	}

	/**
	 * Запрос номера текущего history
	 */
	void selectCurrentItem() throws Exception {

		DataInputStream dis = super.m_dataManager.getData(
				"&msg=" + m_requestCurIndexMsg);
		// The reply is a UTF string holding the index; a non-numeric reply throws
		// NumberFormatException, which initSelf and reinit catch and print.
		int index = Integer.parseInt(dis.readUTF());
		dis.close();

		if (index != -1) {
			m_list.select(index);
		}
	}

	public void onBtnClick(int iID, String sBtnId, String sActionId) {
		boolean isHist = false;

		// isHist is true only when the list exists and is empty; buttons 1 and 2 then do nothing.
		if (m_list instanceof EdugenScrollList
			&& m_list.isEmpty()) {
			isHist = true;
		}

		switch (iID) {
			case 1:
				if (isHist) {
					return;
				}

				if (super.m_listener != null &&
					super.m_listener instanceof iPanelController) {

					int[] mas = m_list.getSelectedIndexes();
					if (mas.length > 0) {
						( (iPanelController)super.m_listener).doResponse(
								sBtnId, sActionId,
								"&msg=13007&index=" +
								mas[0]);
					}
				}
				break;
			case 2:

				if (isHist) {
					return;
				}

				if (super.m_listener != null &&
					super.m_listener instanceof iPanelController) {

					int[] mas = m_list.getSelectedIndexes();
					if (mas.length > 0) {

						String s = "";
						//после каждого удаления индексы следующих позиций сдвигаются на один
						for (int i = 0; i < mas.length; i++) {
							// With selections {2, 5}, rows 2 and then 4 are removed, while s
							// becomes "2,5," holding the original indexes and a trailing comma.
							m_list.delItem(mas[i] - i);
							s += mas[i] + ",";
						}
						try {
							( (iPanelController)super.m_listener).doResponse(
									sBtnId, sActionId,
									"&msg=13000&delete=" + s);
						}
						catch (Exception ex) {
							System.out.println("HistoryListPanel.onBtnClick(): " + ex);
						}
					}
				}
				break;
			case 3:
				if (super.m_listener != null &&
					super.m_listener instanceof iPanelController) {
					( (iPanelController)super.m_listener).doResponse(sBtnId,
							sActionId);
				}
				// Cleared after any button 3 click, so later clicks reach no controller.
				super.m_listener = null;
		}
	}
}
