package com.galvovex.dps.view.plugins.pointread;

/**
 * The point-read plugin of a page: touching a spot on the page reads its sound aloud.
 */
public class PointReadView {

	/**
	 * Told which sound a touched spot names.
	 */
	public interface PointReadOnClickListener {

		/**
		 * @param url the sound's file path or address
		 */
		void onClick(String url);
	}
}
