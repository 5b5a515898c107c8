package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.business.IEduactionRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

/**
 * The file work that most record types share: whoever makes the record writes its files into the
 * record's folder, and deleting the record removes that folder.
 */
public class AbsEducationRecordBusiness implements IEduactionRecordBusiness {

	@Override
	public boolean save(Context context, EducationRecord educationRecord) {
		return true;
	}

	@Override
	public boolean delete(Context context, EducationRecord educationRecord) {
		FileHandlerUtil.deleteDirectory(EducationRecordUtil.getFileName(educationRecord.getUserId(),
				educationRecord.getId(), null));
		return true;
	}

	@Override
	public boolean updateEducationRecordByID(Context context, EducationRecord educationRecord) {
		return true;
	}

	@Override
	public EducationRecord getEducationRecordByID(Context context, EducationRecord educationRecord,
			boolean isGetAttachedData) {
		return educationRecord;
	}
}
