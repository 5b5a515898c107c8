/*
 * Holds the popup settings of an IconAnnotation: three flags, a status count and a list of
 * PopupObjects, one nesting level above PopupItems. All fields start at false, 0 or null until
 * set.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import java.util.ArrayList;

/**
 * The statuses an icon annotation pops up.
 */
public class MultiStatusInfo {
	private boolean mutex;
	private boolean closeByButton;
	private boolean showFirstStatus;
	/**
	 * Set on its own; it is not derived from popupObjects.size(), so the two can differ.
	 */
	private int statusNum;
	/**
	 * Stored as given, not copied.
	 */
	private ArrayList<PopupObjects> popupObjects;

	public boolean isMutex() {
		return mutex;
	}

	public void setMutex(boolean mutex) {
		this.mutex = mutex;
	}

	public boolean isCloseByButton() {
		return closeByButton;
	}

	public void setCloseByButton(boolean closeByButton) {
		this.closeByButton = closeByButton;
	}

	public boolean isShowFirstStatus() {
		return showFirstStatus;
	}

	public void setShowFirstStatus(boolean showFirstStatus) {
		this.showFirstStatus = showFirstStatus;
	}

	public int getStatusNum() {
		return statusNum;
	}

	public void setStatusNum(int statusNum) {
		this.statusNum = statusNum;
	}

	public ArrayList<PopupObjects> getPopupObjects() {
		return popupObjects;
	}

	public void setPopupObjects(ArrayList<PopupObjects> popupObjects) {
		this.popupObjects = popupObjects;
	}
}
