package com.galvovex.dps.view.plugins.common;

import android.content.Context;
import android.widget.ImageView;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

import java.util.HashMap;

/**
 * A plugin image that records its use in the statistics.
 */
public class PluginImageView extends ImageView {

	public PluginImageView(Context context) {
		super(context);
	}

	/**
	 * Records one use of a plugin, now, on the reader's current page.
	 */
	public void readPluginInfo(int eType, HashMap<String, Object> eBehavior, int eID) {
		StatisticDataUtil.readPluginInfo(eType, System.currentTimeMillis(), eBehavior, eID,
				ReaderPageView.PAGE_NUM_INDEX);
	}
}
