/*
 * Decides whether a book authorization allows reading right now. For book types 3 and 6 it
 * compares the clock with the begin date and the extended end date, shows a toast and returns
 * false when reading has not yet started or has ended; every other type returns true without a
 * check.
 */
package com.galvovex.dps.utils;

import android.content.Context;

import com.galvovex.dps.db.entity.Authorize;
import com.galvovex.dps.db.entity.TextBook;
import com.galvovex.dps.founderclass.R;

public class BookUtils {
	private final static String TAG = BookUtils.class.getCanonicalName();

	public static boolean checkBookAccredit(Authorize authorize, TextBook textBook, Context context) {

		int bookType = authorize.getBook_type();
		boolean isStart = false;
		boolean isOutDate = false;
		boolean isCanEnter = true;
		// Only book types 3 and 6 carry a reading period that must be checked
		if (3 == bookType || 6 == bookType) {
			long beginDate = authorize.getBegin_date();
			long endDate = authorize.getEnd_date_extend();
			long curentDate = System.currentTimeMillis();
			// The end bound counts as expired: a time equal to endDate is refused, while a time
			// equal to beginDate is allowed.
			isStart = curentDate < beginDate;
			isOutDate = curentDate >= endDate;

			if (isStart) {
				MyAlertMessage.showToast(context.getString(R.string.book_un_activated)
						+ Formater.getDayTime(beginDate) + "开始阅读本书", context);
				isCanEnter = false;
			} else if (isOutDate) {
				MyAlertMessage.showToast(context.getString(R.string.book_out_of_date)
						+ "阅读", context);
				isCanEnter = false;
			}
		}

		return isCanEnter;
	}
}
