/*
 * Builds a PPT from one plist dict through one shared instance, using the box scale and book
 * folder set on it beforehand. Both of its paths are resolved the same way, and animations are
 * kept as read.
 */
package com.galvovex.cebx.internal.domain.plugin.ppt;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Reads a PPT plugin: PPT_Package_Loc, the folder of the slides, and FPO_Content_Image.
 */
public class PPTParser extends PluginParser<PPT> {

	private static final PPTParser INSTANCE = new PPTParser();

	public static PPTParser getInstance() {
		return INSTANCE;
	}

	@Override
	public PPT parseDocument(Map<String, Object> contentObj) throws Exception {
		PPT ppt = new PPT();
		ppt.setId(TypeConverter.parseInt(contentObj.get("ID")));
		ppt.setBoundBox(TypeConverter.parseBox(contentObj.get("Bound_Box"), pixelValue));
		// Empty or absent gives null; otherwise the folder is joined to journalDataPath.
		ppt.setPptPackageLoc(TypeConverter.parseFilePath(contentObj.get("PPT_Package_Loc"),
				journalDataPath));
		// Resolved like the package folder; null when absent.
		ppt.setFpoContentImage(TypeConverter.parseFilePath(contentObj.get("FPO_Content_Image"),
				journalDataPath));
		setAnimations(ppt, contentObj);
		return ppt;
	}
}
