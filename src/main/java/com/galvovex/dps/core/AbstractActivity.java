package com.galvovex.dps.core;

import android.app.Activity;

/**
 * Base of the screens shown before login (login, settings, activation) and of the loading screen.
 * It is a plain Activity: these screens get none of AbsActivity's classroom receiver, control
 * panel or message badge. Subclasses override the lifecycle methods as they need.
 */
public abstract class AbstractActivity extends Activity {
}
