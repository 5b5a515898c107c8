package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * A screen capture (type 2); its picture is preview.png in the record's folder.
 */
public class ScreenCaptureEntry extends EducationRecord {

	public ScreenCaptureEntry(String id) {
		super(id);
	}
}
