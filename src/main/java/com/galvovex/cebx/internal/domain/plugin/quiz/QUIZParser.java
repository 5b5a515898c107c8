/*
 * Builds a QUIZ from one plist dict through one shared instance, reading id, box, quiz folder and
 * animations with the scale and book folder set on it beforehand.
 */
package com.galvovex.cebx.internal.domain.plugin.quiz;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Reads a QUIZ plugin: Index_Loc, the quiz folder.
 */
public class QUIZParser extends PluginParser<QUIZ> {

	private static final QUIZParser INSTANCE = new QUIZParser();

	public static QUIZParser getInstance() {
		return INSTANCE;
	}

	@Override
	public QUIZ parseDocument(Map<String, Object> contentObj) throws Exception {
		QUIZ quiz = new QUIZ();
		quiz.setId(TypeConverter.parseInt(contentObj.get("ID")));
		quiz.setBoundBox(TypeConverter.parseBox(contentObj.get("Bound_Box"), pixelValue));
		// An empty or absent Index_Loc gives null; otherwise "q1" under folder "/b" becomes
		// "/b/q1" on a '/' system.
		quiz.setIndex_Loc(TypeConverter.parseFilePath(contentObj.get("Index_Loc"), journalDataPath));
		setAnimations(quiz, contentObj);
		return quiz;
	}
}
