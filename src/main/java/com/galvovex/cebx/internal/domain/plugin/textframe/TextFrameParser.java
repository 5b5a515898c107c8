/*
 * Builds a TextFrame from one plist dict through one shared instance, using the box scale and book
 * folder set on it beforehand. It is one of the parsers that also reads the logo keys.
 */
package com.galvovex.cebx.internal.domain.plugin.textframe;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Reads a TEXT_FRAME plugin: Input_Mode ("KEYBOARD" or "HANDWRITING"), Input_Bg_Path
 * and the logo.
 */
public class TextFrameParser extends PluginParser<TextFrame> {

	private static final TextFrameParser INSTANCE = new TextFrameParser();

	public static TextFrameParser getInstance() {
		return INSTANCE;
	}

	@Override
	public TextFrame parseDocument(Map<String, Object> contentObj) throws Exception {
		TextFrame textFrame = new TextFrame();
		textFrame.setId(TypeConverter.parseInt(contentObj.get("ID")));
		textFrame.setBoundBox(TypeConverter.parseBox(contentObj.get("Bound_Box"), pixelValue));
		// Absent gives "KEYBOARD"; any other text, even one outside the two modes, is kept as is.
		textFrame.setInputMode(TypeConverter.parseString(contentObj.get("Input_Mode"), "KEYBOARD"));
		// Empty or absent gives null.
		textFrame.setInputBgPath(TypeConverter.parseFilePath(contentObj.get("Input_Bg_Path"),
				journalDataPath));
		// Sets Logo_Loc as a book path (null when absent) and Logo_Pos, defaulting to "CENTER".
		setLogo(textFrame, contentObj);
		setAnimations(textFrame, contentObj);
		return textFrame;
	}
}
