package com.galvovex.dps.core.readerpage.view;

/**
 * The reader's pager as its pages and tools see it: which page is shown, its layout, and turning
 * to a page.
 */
public interface IViewPagerInfo {

	/** @return the 0-based page shown */
	int getPageIndex();

	ReaderLayout getCurrentReaderLayout();

	/** Turns to the 0-based page. */
	void setPageIndex(int index, boolean smoothScroll);
}
