/*
 * Builds an IconAnnotation from a plugin content map in two parts. The ICO_Array entries become
 * IconBox objects, and the first of them also supplies the plugin's bound box. Multi_Status_Info
 * becomes a MultiStatusInfo holding one PopupObjects per Status_Array entry, each with one
 * PopupItems per Object_Array entry. Paths resolve against the inherited journalDataPath and boxes
 * against pixelValue.
 */
package com.galvovex.cebx.internal.domain.plugin.popup;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.ArrayList;
import java.util.Map;

/**
 * 这个类是对应于插件 ICON_ANNOTATION 的解析器 单例类
 * 
 */
public class IconAnnotationParser extends PluginParser<IconAnnotation> {

	private static final IconAnnotationParser INSTANCE = new IconAnnotationParser();

	public static IconAnnotationParser getInstance() {
		return INSTANCE;
	}

	@Override
	public IconAnnotation parseDocument(Map<String, Object> contentObj)
			throws Exception {
		// 创建相应的插件对象
		IconAnnotation iconAnnotation = new IconAnnotation();
		// 解析ID
		iconAnnotation.setId(TypeConverter.parseInt(contentObj.get("ID")));
		// 解析ICO_Flash
		iconAnnotation.setIcoFlash(TypeConverter.parseBoolean(
				contentObj.get("ICO_Flash"), false));
		// 解析ICO_Num
		iconAnnotation.setIcoNum(TypeConverter
				.parseInt(contentObj.get("ICO_Num")));
		// 解析ICO_Array
		ArrayList<IconBox> icoBoxs = new ArrayList<IconBox>();
		// Each map in ICO_Array yields one IconBox, in the same order; Action_Pos_Index defaults
		// to 0.
		ArrayList<Map<String, Object>> islist = TypeConverter
				.parseArrayList(contentObj.get("ICO_Array"));
		for (Map<String, Object> isbox : islist) {
			IconBox iconBox = new IconBox();
			iconBox.setBox(TypeConverter.parseBox(isbox.get("ICO_Box"),
					pixelValue));
			iconBox.setWidth(TypeConverter.parseInt(isbox.get("ICO_Width")));
			iconBox.setHeight(TypeConverter.parseInt(isbox.get("ICO_Height")));
			iconBox.setIconPath(TypeConverter.parseFilePath(
					isbox.get("ICO_Path"), journalDataPath));
			iconBox.setHightlightIconPath(TypeConverter.parseFilePath(
					isbox.get("Highlight_ICO_Path"), journalDataPath));
			iconBox.setIcoAction(TypeConverter.parseString(isbox
					.get("ICO_Action")));
			iconBox.setActionPosIndex(TypeConverter.parseInt(isbox
					.get("Action_Pos_Index"), 0));
			icoBoxs.add(iconBox);
		}
		iconAnnotation.setIconBoxs(icoBoxs);
		// An empty ICO_Array makes get(0) throw IndexOutOfBoundsException, so at least one icon
		// entry is required.
		iconAnnotation.setBoundBox(icoBoxs.get(0).getBox());
		// 解析animation信息
		setAnimations(iconAnnotation, contentObj);
		// 解析 Multi_Status_Info
		@SuppressWarnings("unchecked")
		Map<String, Object> contentMulti = (Map<String, Object>) contentObj.get("Multi_Status_Info");
		// Multi_Status_Info类
		MultiStatusInfo multiStatusInfo = new MultiStatusInfo();
		// Multi_Status_Info is required: if the map lacks it, contentMulti is null and this call
		// throws NullPointerException. Is_Mutex defaults to true, and the other two flags default
		// to false.
		multiStatusInfo.setMutex(TypeConverter.parseBoolean(
				contentMulti.get("Is_Mutex"), true));
		multiStatusInfo.setCloseByButton(TypeConverter.parseBoolean(
				contentMulti.get("Close_By_Button"), false));
		multiStatusInfo.setShowFirstStatus(TypeConverter.parseBoolean(
				contentMulti.get("Show_First_Status"), false));
		// Status_Num is only stored; the loop below walks the actual Status_Array size instead.
		multiStatusInfo.setStatusNum(TypeConverter.parseInt(contentMulti.get("Status_Num")));
		// 解析 Status_Array
		ArrayList<PopupObjects> popupObjects = new ArrayList<PopupObjects>();
		// Unchecked cast: a Status_Array value that is not an ArrayList throws ClassCastException
		// here, and a missing one throws NullPointerException at size().
		ArrayList<Map<String, Object>> contentStatus = (ArrayList<Map<String, Object>>) contentMulti.get("Status_Array");
		Map<String, Object> contentObject;
		// 对于所有的Status_Array进行循环处理
		for (int popupObjectsCount = 0, size = contentStatus.size(); popupObjectsCount < size; popupObjectsCount++) {
			contentObject = contentStatus.get(popupObjectsCount);
			// PopupObjects类
			PopupObjects popupObject = new PopupObjects();
			// 解析 Object_Num
			popupObject.setObjectNum(TypeConverter.parseInt(contentObject.get("Object_Num")));
			// 解析 Object_Array
			ArrayList<PopupItems> popupItems = new ArrayList<PopupItems>();
			// Object_Array must exist inside every status entry, since its size is read directly.
			ArrayList<Map<String, Object>> contentItems = (ArrayList<Map<String, Object>>) contentObject.get("Object_Array");
			Map<String, Object> contentItem;
			// 对于所有的Object_Array进行循环处理
			for (int popupItemsCount = 0, size2 = contentItems.size(); popupItemsCount < size2; popupItemsCount++) {
				contentItem = contentItems.get(popupItemsCount);
				// PopupItems类
				PopupItems popupItem = new PopupItems();
				popupItem.setObjectType(TypeConverter.parseString(contentItem.get("Object_Type")));
				// The Allow_Tap key feeds the allowType property, defaulting to false.
				popupItem.setAllowType(TypeConverter.parseBoolean(contentItem.get("Allow_Tap"), false));
				popupItem.setViewType(TypeConverter.parseInt(contentItem.get("View_Type"), 0));
				// 解析 ICO_Path(弹出歌词的音频文件名）， 只有在允许点击播放时才有
				if (popupItem.isAllowType()) {
					// The lyrics audio path is read from ICO_Path only for tappable items; for
					// other items setLyricsPath is never called.
					popupItem.setLyricsPath(TypeConverter.parseFilePath(contentItem.get("ICO_Path"), journalDataPath));
				}
				// 解析 Object_Path
				popupItem.setObjectPath(TypeConverter.parseFilePath(contentItem.get("Object_Path"), journalDataPath));
				// 解析 Object_Box
				popupItem.setObjectBox(TypeConverter.parseBox(contentItem.get("Object_Box"), pixelValue));
				popupItems.add(popupItem);
			}
			// Items and statuses are attached only after their inner loops finish, which keeps
			// document order.
			popupObject.setPopupItems(popupItems);
			popupObjects.add(popupObject);
		}
		multiStatusInfo.setPopupObjects(popupObjects);
		// The assembled status info is stored last, after the animations have been read.
		iconAnnotation.setMuliStatusInfo(multiStatusInfo);
		return iconAnnotation;
	}
}
