// Stand-in for the map SDK's MapActivity (the Tianditu map library, which no registry serves).
// The reader extends it but shows no map: it is a plain Activity with the SDK's abstract method.
package com.tianditu.android.maps;

import android.app.Activity;

/**
 * An Activity that may show a map; subclasses say whether a route is displayed.
 */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}
