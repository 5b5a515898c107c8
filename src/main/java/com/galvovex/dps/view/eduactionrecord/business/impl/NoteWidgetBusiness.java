/*
 * Keeps a note widget's text in the NOTE_WIDGET_CONTENT file of the record's folder. Save and
 * update write that file after the proxy has written the row, and a read with isGetAttachedData
 * loads it into the NoteWidgetEntry. Deletion uses the inherited folder removal.
 */
package com.galvovex.dps.view.eduactionrecord.business.impl;

import android.content.Context;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

/**
 * Note widgets (type 99): the note's text is notetext.txt in the record's folder.
 */
public class NoteWidgetBusiness extends AbsEducationRecordBusiness {

	@Override
	public boolean save(Context context, EducationRecord educationRecord) {
		return writeContent(educationRecord);
	}

	@Override
	public boolean updateEducationRecordByID(Context context, EducationRecord educationRecord) {
		return writeContent(educationRecord);
	}

	@Override
	public EducationRecord getEducationRecordByID(Context context, EducationRecord educationRecord,
			boolean isGetAttachedData) {
		// Only a NoteWidgetEntry, which toEntry makes for the note widget type, gets its content
		// loaded; any other record is returned unchanged.
		if (isGetAttachedData && educationRecord instanceof NoteWidgetEntry) {
			((NoteWidgetEntry) educationRecord).setContent(FileHandlerUtil.readFile(contentPath(educationRecord)));
		}
		return educationRecord;
	}

	/** A note without content (e.g. one only moved) keeps its text file. */
	private static boolean writeContent(EducationRecord educationRecord) {
		// Only a null content skips the write, and that still reports success. An empty string is
		// written and replaces the stored text.
		if (educationRecord instanceof NoteWidgetEntry && ((NoteWidgetEntry) educationRecord).getContent() != null) {
			return FileHandlerUtil.saveFile(contentPath(educationRecord),
					((NoteWidgetEntry) educationRecord).getContent());
		}
		return true;
	}

	/**
	 * The path comes from the record's user id and id, so both must be set before save or update.
	 */
	private static String contentPath(EducationRecord educationRecord) {
		return EducationRecordUtil.getFileName(educationRecord.getUserId(), educationRecord.getId(),
				EducationRecordUtil.NOTE_WIDGET_CONTENT);
	}
}
