package com.galvovex.cebx.internal.domain.plugin.quiz;

import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;

/**
 * A quiz on the page; its folder holds data.json and the quiz media.
 */
public class QUIZ extends AbsPlugin {
	/** quiz folder */
	private String index_Loc;

	public QUIZ() {
		super(20);
	}

	public String getIndex_Loc() {
		return index_Loc;
	}

	public void setIndex_Loc(String index_Loc) {
		this.index_Loc = index_Loc;
	}
}
