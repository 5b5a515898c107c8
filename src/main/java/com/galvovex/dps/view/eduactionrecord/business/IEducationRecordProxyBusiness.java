package com.galvovex.dps.view.eduactionrecord.business;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;

/**
 * What EducationRecordManager asks of the records: their rows and, through each type's
 * IEduactionRecordBusiness, their files.
 */
public interface IEducationRecordProxyBusiness {

	public boolean save(Context context, EducationRecord educationRecord);

	/** Removes the record's row and its files. */
	public boolean delete(Context context, EducationRecord educationRecord);

	/** The key's user's records of the key's type on the key's page and book. */
	public List<EducationRecord> getEducationRecordInPage(Context context, EducationRecord eRecord);

	/**
	 * @return the stored record with the key's id, as its type's entry class, with the type's
	 *         attached data (e.g. a note widget's text) if asked; null if there is none
	 */
	public EducationRecord getEducationRecordByID(Context context, EducationRecord eRecord, boolean isGetAttachedData);

	public boolean updateEducationRecordByID(Context context, EducationRecord educationRecord);

	/** Stores the record's new name (and time). */
	public boolean renameRecord(Context context, EducationRecord educationRecord);

	/** Removes every record and every record folder. */
	public void deleteAllData(Context context);

	/** Removes the records that others shared (share state 1), with their files. */
	public void deleteAllSharedRecord(Context context, String userId);
}
