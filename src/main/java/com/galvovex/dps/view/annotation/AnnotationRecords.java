package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.ComparatorByCreateTime;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The education records that annotations, screen captures and screen recordings are saved as:
 * new ones, the files in a record's folder, and a page's records of one type.
 */
public final class AnnotationRecords {

	private AnnotationRecords() {
	}

	/** The user signed in, from the preferences the app keeps. */
	public static String userId(Context context) {
		return prefs(context).getString("user_id", "");
	}

	/** The book open in the reader. */
	public static String bookId(Context context) {
		return prefs(context).getString("bookID", "");
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences("data", Context.MODE_PRIVATE);
	}

	/**
	 * @param pageNum 1-based page, -1 outside a book's page
	 */
	public static EducationRecord create(int type, String userId, String bookId, int pageNum,
			String name) {
		EducationRecord record = EducationRecordManager.getRecordInstance(type);
		record.setUserId(userId);
		record.setBookId(bookId);
		record.setPageNum(pageNum);
		record.setName(name);
		record.setShareState(0);
		record.setTimeCreated(System.currentTimeMillis());
		return record;
	}

	/** A file in the record's folder. */
	public static String file(EducationRecord record, String name) {
		return EducationRecordUtil.getFileName(record.getUserId(), record.getId(), name);
	}

	/**
	 * @return the page's records of that type, newest first
	 */
	public static List<EducationRecord> inPage(Context context, String userId, String bookId,
			int pageNum, int type) {
		EducationRecord key = new EducationRecord();
		key.setUserId(userId);
		key.setBookId(bookId);
		key.setPageNum(pageNum);
		key.setRecordType(type);
		List<EducationRecord> found = new ArrayList<EducationRecord>();
		List<EducationRecord> all = EducationRecordManager.getEducationRecordInPage(context, key);
		if (all != null) {
			for (EducationRecord r : all) {
				if (r.getRecordType() == type) {
					found.add(r);
				}
			}
		}
		Collections.sort(found, new ComparatorByCreateTime());
		return found;
	}
}
