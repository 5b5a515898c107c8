package com.galvovex.cebx.internal.domain.plugin.recorder;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * A recorder on the page.
 */
public class Record extends AbsPlugin {

	public Record() {
		super(22);
	}
}
