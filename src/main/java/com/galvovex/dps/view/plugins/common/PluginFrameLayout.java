package com.galvovex.dps.view.plugins.common;

import android.content.Context;
import android.widget.FrameLayout;

import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.statistic.StatisticDataUtil;

import java.util.HashMap;

/**
 * A plugin view that holds other views and records its use in the statistics.
 */
public class PluginFrameLayout extends FrameLayout {

	public PluginFrameLayout(Context context) {
		super(context);
	}

	/**
	 * Records one use of a plugin, now, on the reader's current page.
	 * 
	 * @param eType the plugin kind (StatisticContant.PLUGIN_*)
	 * @param eBehavior what was done, or null
	 * @param eID the plugin's id
	 */
	public void readPluginInfo(int eType, HashMap<String, Object> eBehavior, int eID) {
		StatisticDataUtil.readPluginInfo(eType, System.currentTimeMillis(), eBehavior, eID,
				ReaderPageView.PAGE_NUM_INDEX);
	}
}
