package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * A recorded sound (type 21): record.amr (or record.mp3) in the record's folder.
 */
public class RecordAudioEntry extends EducationRecord {

	public RecordAudioEntry(String id) {
		super(id);
	}
}
