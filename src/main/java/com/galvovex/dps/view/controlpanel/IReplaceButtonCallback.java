package com.galvovex.dps.view.controlpanel;

/**
 * Told which button the replace dialog chose for the long-pressed cell of the control panel.
 */
public interface IReplaceButtonCallback {
	/**
	 * @param pic index of the chosen button in the panel's list of allowed buttons
	 */
	void setButtonInt(int pic);
}
