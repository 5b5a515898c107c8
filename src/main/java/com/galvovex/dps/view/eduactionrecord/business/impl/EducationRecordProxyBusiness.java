/*
 * Carries out each operation by pairing the EducationRecordDao's row work with the file work of
 * the business that TaskDispatcher.getTaskHandler returns for the record; a null handler means row
 * work only. Save and update write the row first and run the business only if that succeeded,
 * while delete removes the files first and reports only the row deletion's result. Reads turn each
 * row into its type's entry class through toEntry before any business adds attached data. Each
 * method makes a new DAO on the context it is given.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.business.IEducationRecordProxyBusiness;
import com.galvovex.dps.view.eduactionrecord.business.TaskDispatcher;
import com.galvovex.dps.view.eduactionrecord.dao.impl.EducationRecordDao;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Does a record's row work in the educationrecord table and hands its file work to its type's
 * business (TaskDispatcher.getTaskHandler; none for a text frame, type 6). The database helper is
 * shared by the whole app and stays open.
 */
public class EducationRecordProxyBusiness implements IEducationRecordProxyBusiness {

	@Override
	public boolean save(Context context, EducationRecord educationRecord) {
		boolean flag = new EducationRecordDao(context).save(educationRecord);
		IEduactionRecordBusiness business = TaskDispatcher.getTaskHandler(educationRecord);
		// The business result replaces flag, so save reports true only when both the row and the
		// files were written.
		if (flag && business != null) {
			flag = business.save(context, educationRecord);
		}
		return flag;
	}

	@Override
	public boolean delete(Context context, EducationRecord educationRecord) {
		IEduactionRecordBusiness business = TaskDispatcher.getTaskHandler(educationRecord);
		if (business != null) {
			// The business's result is ignored, and files are removed even if the row deletion
			// then fails.
			business.delete(context, educationRecord);
		}
		return new EducationRecordDao(context).deleteById(educationRecord);
	}

	@Override
	public List<EducationRecord> getEducationRecordInPage(Context context, EducationRecord eRecord) {
		List<EducationRecord> list = new ArrayList<EducationRecord>();
		// The key record supplies the user, book, page and type. Rows are converted but no
		// business runs, so page lists carry no attached data, such as a note's text.
		for (EducationRecord row : new EducationRecordDao(context).getEducationRecordInPage(eRecord.getUserId(),
				eRecord.getBookId(), eRecord.getPageNum(), eRecord.getRecordType())) {
			list.add(toEntry(row));
		}
		return list;
	}

	@Override
	public EducationRecord getEducationRecordByID(Context context, EducationRecord eRecord, boolean isGetAttachedData) {
		EducationRecord row = new EducationRecordDao(context).getEducationRecordByID(eRecord.getId());
		// With no row, the business is never asked.
		if (row == null) {
			return null;
		}
		EducationRecord record = toEntry(row);
		// The handler is picked from the converted record, and whatever the business returns is
		// what the caller gets.
		IEduactionRecordBusiness business = TaskDispatcher.getTaskHandler(record);
		if (business != null) {
			record = business.getEducationRecordByID(context, record, isGetAttachedData);
		}
		return record;
	}

	@Override
	public boolean updateEducationRecordByID(Context context, EducationRecord educationRecord) {
		boolean flag = new EducationRecordDao(context).updateEducationRecordByID(educationRecord);
		IEduactionRecordBusiness business = TaskDispatcher.getTaskHandler(educationRecord);
		if (flag && business != null) {
			flag = business.updateEducationRecordByID(context, educationRecord);
		}
		return flag;
	}

	@Override
	public boolean renameRecord(Context context, EducationRecord educationRecord) {
		// Renaming touches only the row; no business runs.
		return new EducationRecordDao(context).renameRecord(educationRecord);
	}

	@Override
	public void deleteAllData(Context context) {
		// Rows go first, then every child of the record root folder.
		new EducationRecordDao(context).deleteAll();
		FileHandlerUtil.deleteChildDirectory(EducationRecordUtil.EDUCATIONRECORD_PATH);
	}

	@Override
	public void deleteAllSharedRecord(Context context, String userId) {
		for (EducationRecord record : new EducationRecordDao(context).getOthersSharedRecords(userId)) {
			// Each record goes through delete, so its type's files are removed along with its row.
			delete(context, record);
		}
	}

	/**
	 * The row as its type's entry class (TaskDispatcher.getEducationRecordInstance), so that the
	 * type's business can add its data; a type without an entry class stays as it is.
	 */
	private static EducationRecord toEntry(EducationRecord row) {
		// Only these types get an entry class; any other type comes back as the DAO's own object.
		switch (row.getRecordType()) {
		case EducationRecordUtil.SCREEN_CAPTURE_TYPE:
		case EducationRecordUtil.ANNOTATION_TYPE:
		case EducationRecordUtil.RECORD_SCREEN_TYPE:
		case EducationRecordUtil.PAGE_MARK_TYPE:
		case EducationRecordUtil.RECORD_AUDIO_TYPE:
		case EducationRecordUtil.NOTE_WIDGET_TYPE:
			// Exactly these ten fields are copied; any other field the row holds is not carried to
			// the entry.
			EducationRecord entry = TaskDispatcher.getEducationRecordInstance(row.getRecordType());
			entry.setId(row.getId());
			entry.setName(row.getName());
			entry.setUserId(row.getUserId());
			entry.setBookId(row.getBookId());
			entry.setExfcId(row.getExfcId());
			entry.setPageNum(row.getPageNum());
			entry.setMeta(row.getMeta());
			entry.setTimeCreated(row.getTimeCreated());
			entry.setShareState(row.getShareState());
			entry.setFilePath(row.getFilePath());
			return entry;
		default:
			return row;
		}
	}
}
