package com.galvovex.dps.view.eduactionrecord.business;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * One record type's file work in the record's folder (EducationRecordUtil.getFileName), done by
 * EducationRecordProxyBusiness around the row's own work. TaskDispatcher.getTaskHandler picks it.
 */
public interface IEduactionRecordBusiness {

	/** After the row is inserted: writes the files the record carries. */
	public boolean save(Context context, EducationRecord educationRecord);

	/** Removes the record's files. */
	public boolean delete(Context context, EducationRecord educationRecord);

	/** After the row is updated: writes the files the record carries. */
	public boolean updateEducationRecordByID(Context context, EducationRecord educationRecord);

	/** @return the record, with what its files hold added if isGetAttachedData */
	public EducationRecord getEducationRecordByID(Context context, EducationRecord educationRecord,
			boolean isGetAttachedData);
}
