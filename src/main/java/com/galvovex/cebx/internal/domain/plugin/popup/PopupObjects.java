/*
 * Groups the PopupItems of one status with an item count; objectNum is stored apart from the list,
 * and nothing here keeps the two equal.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import java.util.ArrayList;

/**
 * The objects one status pops up.
 */
public class PopupObjects {
	private int objectNum;
	private ArrayList<PopupItems> popupItems;

	public int getObjectNum() {
		return objectNum;
	}

	public void setObjectNum(int objectNum) {
		this.objectNum = objectNum;
	}

	public ArrayList<PopupItems> getPopupItems() {
		return popupItems;
	}

	public void setPopupItems(ArrayList<PopupItems> popupItems) {
		this.popupItems = popupItems;
	}
}
