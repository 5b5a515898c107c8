package com.galvovex.dps.view.plugins.common;

import android.content.Context;
import android.view.View;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

import java.util.HashMap;

/**
 * A plugin view that draws itself and records its use in the statistics.
 */
public abstract class PluginAbsView extends View {

	public PluginAbsView(Context context) {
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
