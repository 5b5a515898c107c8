/*
 * Builds a Record from one plist dict through one shared instance, using the box scale and book
 * folder set on it beforehand. Each Accompaniment dict becomes a three-element String array in
 * list order.
 */
package com.galvovex.cebx.internal.domain.plugin.recorder;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads a RECORDER plugin: Max_Length (seconds, 60 when absent) and Accompaniment, dicts of
 * Name, Image_Loc and Audio_Path.
 */
public class RecordParser extends PluginParser<Record> {

	private static final RecordParser INSTANCE = new RecordParser();

	public static RecordParser getInstance() {
		return INSTANCE;
	}

	@Override
	public Record parseDocument(Map<String, Object> contentObj) throws Exception {
		Record record = new Record();
		record.setId(TypeConverter.parseInt(contentObj.get("ID")));
		record.setBoundBox(TypeConverter.parseBox(contentObj.get("Bound_Box"), pixelValue));
		// An absent key gives 60; a number is truncated, so 90.7 gives 90; text that is not a
		// whole number throws NumberFormatException.
		record.setMaxLength(TypeConverter.parseInt(contentObj.get("Max_Length"), 60));
		ArrayList<String[]> instruments = new ArrayList<String[]>();
		// parseArrayList gives an empty list when the key is absent, so the loop is skipped and
		// the accompaniment is an empty list, not null.
		for (Map<String, Object> item : TypeConverter.parseArrayList(contentObj.get("Accompaniment"))) {
			// Order is name, image, sound; a missing Name gives null, and a missing or empty path
			// gives null.
			instruments.add(new String[] { TypeConverter.parseString(item.get("Name")),
					TypeConverter.parseFilePath(item.get("Image_Loc"), journalDataPath),
					TypeConverter.parseFilePath(item.get("Audio_Path"), journalDataPath) });
		}
		record.setAccompaniment(instruments);
		setAnimations(record, contentObj);
		return record;
	}
}
