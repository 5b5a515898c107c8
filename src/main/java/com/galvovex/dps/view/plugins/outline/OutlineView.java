package com.galvovex.dps.view.plugins.outline;

/**
 * The outline (contents) plugin of a page; its entries lead to other pages.
 */
public class OutlineView {

	/**
	 * Told which page an outline entry leads to.
	 */
	public interface OutlineOnClickListener {

		/**
		 * @param pageNum the 1-based page number
		 */
		void onClick(int pageNum);
	}
}
