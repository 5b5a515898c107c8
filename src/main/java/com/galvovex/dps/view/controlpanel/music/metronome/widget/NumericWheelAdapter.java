package com.galvovex.dps.view.controlpanel.music.metronome.widget;

/**
 * Items of a wheel: the whole numbers from min to max, item 0 being min.
 */
public class NumericWheelAdapter {

	private int mMin;
	private int mMax;

	public NumericWheelAdapter(int min, int max) {
		mMin = min;
		mMax = max;
	}

	public int getItemsCount() {
		return mMax - mMin + 1;
	}

	/**
	 * @return the text of the item at index, or null outside the range
	 */
	public String getItem(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		return Integer.toString(mMin + index);
	}
}
