package com.galvovex.cebx.internal.domain.plugin.recorder;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

import java.util.ArrayList;

/**
 * A recorder on the page.
 */
public class Record extends AbsPlugin {
	/** the longest recording, in seconds */
	private int maxLength;
	/** the accompaniment's instruments: {name, image file, sound file} */
	private ArrayList<String[]> accompaniment;

	public Record() {
		super(22);
	}

	public int getMaxLength() {
		return maxLength;
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
	}

	public ArrayList<String[]> getAccompaniment() {
		return accompaniment;
	}

	public void setAccompaniment(ArrayList<String[]> accompaniment) {
		this.accompaniment = accompaniment;
	}
}
