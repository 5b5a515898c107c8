package com.galvovex.dps.view.plugins.common;

import android.view.View;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

/**
 * A reader button's click listener that records the click in the statistics.
 */
public abstract class ButtonOnClickListener implements View.OnClickListener {

	/**
	 * Records a click, now, on the reader's current page.
	 * 
	 * @param btnType the button (ButtonType); -1, a button without a type, is not recorded
	 */
	public void readButtonInfo(int btnType) {
		if (btnType == -1) {
			return;
		}
		StatisticDataUtil.readButtonInfo(btnType, System.currentTimeMillis(),
				ReaderPageView.PAGE_NUM_INDEX);
	}
}
