/*
 * Binds the inherited DBInterface helper to a Context and adds no operations of its own.
 */
package com.galvovex.dps.db.business;

import android.content.Context;

import com.galvovex.dps.db.DBInterface;

public class ScreenScoreSQLiteDatabase extends DBInterface {

	public ScreenScoreSQLiteDatabase(Context mContext) {
		super(mContext);

	}

}
