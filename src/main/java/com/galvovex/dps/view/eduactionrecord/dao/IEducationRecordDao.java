package com.galvovex.dps.view.eduactionrecord.dao;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.List;

/**
 * The rows of the educationrecord table, as the text frames and the bookmarks read and write them.
 */
public interface IEducationRecordDao {

	/** @return the record with this id, or null */
	public EducationRecord getEducationRecordByID(String id);

	/**
	 * @return the newest record of the key's user, book, plugin (exfc_id) and type, or null; the key's
	 *         own id, a fresh one, is not looked at
	 */
	public EducationRecord getEducationRecordByID(EducationRecord key);

	/** @return every record of the plugin in the user's book, newest first */
	public List<EducationRecord> getEducationRecordByID(String userId, String bookId, String exfcId);

	/** Inserts the record; false if it could not (e.g. its id is taken). */
	public boolean save(EducationRecord record);

	/** Writes every field of the record onto the row with its id; false if there is none. */
	public boolean updateEducationRecordByID(EducationRecord record);

	public void close();
}
