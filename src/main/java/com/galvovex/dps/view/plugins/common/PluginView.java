package com.galvovex.dps.view.plugins.common;

import android.view.View;

/**
 * A plugin's view on a reader page, built from its model and driven by the page's lifecycle.
 */
public interface PluginView<T> {

	/** Builds the view from the plugin model: size and place from its box, content, logo. */
	void initialize(T entity);

	/** The page is shown: start what plays by itself. */
	void onRender();

	/** The view to add to the page. */
	View getView();

	/** The page is left: stop and return to the first state. */
	void destroy();

	/** The page is dropped: free players, bitmaps and web views. */
	void releaseResources();

	void onPause();

	void onResume();
}
