package com.galvovex.cebx.internal.domain.plugin.textframe;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * A text frame on the page that the reader writes in, by keyboard or by hand.
 */
public class TextFrame extends AbsPlugin {
	/** "KEYBOARD" or "HANDWRITING" */
	private String inputMode;
	private String inputBgPath;

	public TextFrame() {
		super(23);
	}

	public String getInputMode() {
		return inputMode;
	}

	public void setInputMode(String inputMode) {
		this.inputMode = inputMode;
	}

	public String getInputBgPath() {
		return inputBgPath;
	}

	public void setInputBgPath(String inputBgPath) {
		this.inputBgPath = inputBgPath;
	}
}
