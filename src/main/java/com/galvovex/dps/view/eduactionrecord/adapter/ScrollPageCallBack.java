package com.galvovex.dps.view.eduactionrecord.adapter;

/**
 * Told by the reader when it has turned to the page a record (or another list) asked for.
 */
public interface ScrollPageCallBack {

	public void finish();
}
