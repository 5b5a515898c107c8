/*
 * Builds an Obj3D from one plist dict through one shared instance, using the box scale and book
 * folder set on it before the call. Only the model path is joined to the book folder; rotation,
 * angle and scale stay as text.
 */
package com.galvovex.cebx.internal.domain.plugin.obj3D;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Reads an OBJ3D plugin: Obj3D_File_Path, Rotate_Style, Allow_Scale, Init_Angle_Degree and
 * Init_Scale.
 */
public class Obj3DParser extends PluginParser<Obj3D> {

	private static final Obj3DParser INSTANCE = new Obj3DParser();

	public static Obj3DParser getInstance() {
		return INSTANCE;
	}

	@Override
	public Obj3D parseDocument(Map<String, Object> contentObj) throws Exception {
		Obj3D obj3D = new Obj3D();
		obj3D.setId(TypeConverter.parseInt(contentObj.get("ID")));
		obj3D.setBoundBox(TypeConverter.parseBox(contentObj.get("Bound_Box"), pixelValue));
		// Empty or absent gives null; otherwise the path is joined to journalDataPath.
		obj3D.setObj3DFilePath(TypeConverter.parseFilePath(contentObj.get("Obj3D_File_Path"),
				journalDataPath));
		// Kept as the raw text, null when absent; no check against known styles is made here.
		obj3D.setRotateStyle(TypeConverter.parseString(contentObj.get("Rotate_Style")));
		// False when absent; a text "YES", "true" or "1" gives true, and any other text such as
		// "NO" gives false.
		obj3D.setAllowScale(TypeConverter.parseBoolean(contentObj.get("Allow_Scale"), false));
		// Both initial values stay text, so any number parsing happens wherever they are used.
		obj3D.setInitAngleDegree(TypeConverter.parseString(contentObj.get("Init_Angle_Degree")));
		obj3D.setInitScale(TypeConverter.parseString(contentObj.get("Init_Scale")));
		setAnimations(obj3D, contentObj);
		return obj3D;
	}
}
