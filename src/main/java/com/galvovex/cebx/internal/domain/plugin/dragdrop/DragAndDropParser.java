/*
 * Turns one plugin's key-value content map into a DragAndDrop, resolving its box against
 * pixelValue and its file paths against journalDataPath, both inherited from PluginParser, then
 * attaching animations.
 */
package com.galvovex.cebx.internal.domain.plugin.dragdrop;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

public class DragAndDropParser extends PluginParser<DragAndDrop> {

	private static DragAndDropParser INSTANCE = new DragAndDropParser();

	public static DragAndDropParser getInstance() {
		return INSTANCE;
	}

	@Override
	public DragAndDrop parseDocument(Map<String, Object> contentObj)
			throws Exception {
		DragAndDrop dragAndDrop = new DragAndDrop();
		dragAndDrop.setId(TypeConverter.parseInt(contentObj.get("ID")));
		dragAndDrop.setBoundBox(TypeConverter.parseBox(
				contentObj.get("Bound_Box"), pixelValue));
		dragAndDrop.setImageLoc(TypeConverter.parseFilePath(
				contentObj.get("Image_Loc"), journalDataPath));
		dragAndDrop.setLogoLoc(TypeConverter.parseFilePath(
				contentObj.get("Logo_Loc"), journalDataPath));
		// Logo position falls back to CENTER, and the drag flag falls back to false, whenever
		// TypeConverter uses the given default.
		dragAndDrop.setLogoPos(TypeConverter.parseString(
				contentObj.get("Logo_Pos"), "CENTER"));
		dragAndDrop.setNeedDragDrop(TypeConverter.parseBoolean(
				contentObj.get("Need_Drag_Drop"), false));
		// Animations are read last, after every scalar field has been set.
		setAnimations(dragAndDrop, contentObj);
		return dragAndDrop;
	}

}
