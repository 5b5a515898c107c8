package com.galvovex.cebx.internal.domain.plugin.recorder;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Reads a RECORDER plugin.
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
		setAnimations(record, contentObj);
		return record;
	}
}
