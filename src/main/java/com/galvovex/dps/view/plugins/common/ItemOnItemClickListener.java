package com.galvovex.dps.view.plugins.common;

import android.widget.AdapterView;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

import java.util.HashMap;

/**
 * A list click listener of a plugin that records the plugin's use in the statistics.
 */
public abstract class ItemOnItemClickListener implements AdapterView.OnItemClickListener {

	/**
	 * Records one use of a plugin, now, on the reader's current page.
	 */
	public void readPluginInfo(int eType, HashMap<String, Object> eBehavior, int eID) {
		StatisticDataUtil.readPluginInfo(eType, System.currentTimeMillis(), eBehavior, eID,
				ReaderPageView.PAGE_NUM_INDEX);
	}
}
