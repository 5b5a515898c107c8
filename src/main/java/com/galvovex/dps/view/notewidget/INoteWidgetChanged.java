package com.galvovex.dps.view.notewidget;

import android.view.View;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * What a note editor (NoteWidgetView) tells the page about its note.
 */
public interface INoteWidgetChanged {

	/** A new note was saved. */
	void onAdd(EducationRecord record);

	/** A note was saved again; x, y: where its icon stands on the page. */
	void onUpdate(int x, int y, EducationRecord record);

	/** The editor is done and is to be taken off the page. */
	void onClose(View view);

	/** The note was deleted. */
	void onDelete();
}
