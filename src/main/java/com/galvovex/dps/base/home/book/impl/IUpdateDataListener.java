/*
 * Receives a single TextBook whose data has been updated elsewhere.
 */
package com.galvovex.dps.base.home.book.impl;

import com.galvovex.dps.db.entity.TextBook;

public interface IUpdateDataListener {
	public void updateData(TextBook tb);
}
