package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * A screen recording (type 4); its first frame is preview.png in the record's folder.
 */
public class RecordScreenEntry extends EducationRecord {

	public RecordScreenEntry(String id) {
		super(id);
	}
}
