/*
 * Receives a book item's refreshed record and authorization by list position, or an error for that
 * position.
 */
package com.galvovex.dps.base.home.book.impl;

import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;

public interface IBookInfoUpdateListener {

    void updateBookInfo(int position, TextBook book, Authorize auth);

    void error(int position, TextBook book);
}
