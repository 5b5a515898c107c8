package com.galvovex.dps.view.plugins.common;

/**
 * Told by the reader's pager when the user starts sliding a page, when the slide ends and when a
 * page has been selected and rendered.
 */
public interface IPageViewEventListener {

	void onPageSlideListener();

	/**
	 * @param samePage true when the slide ended on the page it started from
	 */
	void onPageSlideFinish(boolean samePage);

	void onPageSelected();
}
