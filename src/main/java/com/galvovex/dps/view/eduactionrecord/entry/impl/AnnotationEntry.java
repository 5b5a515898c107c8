package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * An annotation (type 3); its shapes are endorse.vg, its drawing endorse.png and the page under it preview.png in the record's folder.
 */
public class AnnotationEntry extends EducationRecord {

	public AnnotationEntry(String id) {
		super(id);
	}
}
