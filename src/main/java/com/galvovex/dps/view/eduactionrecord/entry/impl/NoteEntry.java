package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * A page bookmark (type 7); it has no files.
 */
public class NoteEntry extends EducationRecord {

	public NoteEntry(String id) {
		super(id);
	}
}
