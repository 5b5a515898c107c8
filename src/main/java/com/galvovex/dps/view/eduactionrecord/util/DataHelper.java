package com.galvovex.dps.view.eduactionrecord.util;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The record dialog's data source: the user's records of one page or of the whole book (plus the
 * records others shared, which GetShareEducationRecordManager adds), and the lists the dialog shows
 * from them, by kind, by owner (EducationRecordDialog.LOADALLRECORD, LOADSHARERECORD, LOADMYRECORD) and
 * by a word of the name. A page's list is newest first, the book's by page.
 */
public class DataHelper {

	/** any record type */
	private static final int ALL_TYPES = -1;

	private Context mContext;
	private ArrayList<EducationRecord> mDataSource;

	public DataHelper(Context context, String userId) {
		mContext = context;
	}

	public void initAllInPage(String userId, String bookId, int pageNum) {
		mDataSource = new ArrayList<EducationRecord>(new EducationRecordDao(mContext).getListedRecords(userId, bookId,
				false, pageNum));
	}

	public void initAllInTextBook(String userId, String bookId) {
		mDataSource = new ArrayList<EducationRecord>(new EducationRecordDao(mContext).getListedRecords(userId, bookId,
				true, 0));
	}

	public ArrayList<EducationRecord> getDataSource() {
		return mDataSource;
	}

	public void setDataSource(ArrayList<EducationRecord> dataSource) {
		mDataSource = dataSource;
	}

	public List<EducationRecord> getAllInPage(int state) {
		return select(ALL_TYPES, null, state, new ComparatorByCreateTime());
	}

	public List<EducationRecord> getAllInPageByType(int type, int state) {
		return select(type, null, state, new ComparatorByCreateTime());
	}

	public List<EducationRecord> getAllInTextBook(int pageNum, int state) {
		return select(ALL_TYPES, null, state, new ComparatorByPageNum(pageNum));
	}

	public List<EducationRecord> getAllInTextBookByType(int pageNum, int type, int state) {
		return select(type, null, state, new ComparatorByPageNum(pageNum));
	}

	public List<EducationRecord> getEducationRecordBySearchInPage(String query, int state) {
		return select(ALL_TYPES, query, state, new ComparatorByCreateTime());
	}

	public List<EducationRecord> getEducationRecordBySearchInAllTextbook(int pageNum, String query, int state) {
		return select(ALL_TYPES, query, state, new ComparatorByPageNum(pageNum));
	}

	public List<EducationRecord> getEducationRecordBySearchByTypeInPage(int type, String query, int state) {
		return select(type, query, state, new ComparatorByCreateTime());
	}

	public List<EducationRecord> getEducationRecordBySearchByTypeInTextBook(int pageNum, int type, String query,
			int state) {
		return select(type, query, state, new ComparatorByPageNum(pageNum));
	}

	/**
	 * @param type a record type, ALL_TYPES, or 4 for the recordings tab: screen (4) and sound (21)
	 * @param query a word of the name (any case), or null for any name
	 */
	private List<EducationRecord> select(int type, String query, int state, Comparator<EducationRecord> order) {
		List<EducationRecord> list = new ArrayList<EducationRecord>();
		String word = query == null ? null : query.toLowerCase();
		synchronized (mDataSource) {
			for (EducationRecord record : mDataSource) {
				int recordType = record.getRecordType();
				boolean others = record.getShareState() == EducationRecordUtil.OTHERSHARERECORD;
				if ((type == ALL_TYPES || recordType == type
						|| (type == EducationRecordUtil.RECORD_SCREEN_TYPE && recordType == EducationRecordUtil.RECORD_AUDIO_TYPE))
						&& (state == EducationRecordDialog.LOADALLRECORD || (state == EducationRecordDialog.LOADSHARERECORD) == others)
						&& (word == null || (record.getName() != null && record.getName().toLowerCase().contains(word)))) {
					list.add(record);
				}
			}
		}
		Collections.sort(list, order);
		return list;
	}
}
