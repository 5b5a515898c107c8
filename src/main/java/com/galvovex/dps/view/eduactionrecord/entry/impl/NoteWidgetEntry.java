package com.galvovex.dps.view.eduactionrecord.entry.impl;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * A note widget (type 99), a note pinned on the page at meta's x/Y or pos. Its text is notetext.txt in
 * the record's folder: NoteWidgetBusiness writes the content on save and update (when it is not null)
 * and reads it back when the record is fetched with its attached data.
 */
public class NoteWidgetEntry extends EducationRecord {

	private String content;

	public NoteWidgetEntry(String id) {
		super(id);
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
