/*
 * Builds a CircuitBrowseScroll from a plugin content map. Scalar settings are read with
 * TypeConverter, using a default where one is given. The comma-separated Image_Name list is then
 * split, and each name is joined to the resolved image directory to give full image paths.
 * Animations are attached last. One shared instance is created eagerly, and the private
 * constructor blocks any others.
 */
package com.galvovex.cebx.internal.domain.plugin.frameseq;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class CircuitBrowseScrollParser extends
		PluginParser<CircuitBrowseScroll> {

	private static CircuitBrowseScrollParser INSTANCE = new CircuitBrowseScrollParser();

	private CircuitBrowseScrollParser() {
	}

	public static CircuitBrowseScrollParser getInstance() {
		return INSTANCE;
	}

	@Override
	public CircuitBrowseScroll parseDocument(Map<String, Object> contentObj)
			throws Exception {
		// Speed defaults to 5, Delay_Time to 0 and Allow_Swipe to true, while the other flags
		// default to false; width, height and Image_Num are parsed with no default.
		CircuitBrowseScroll circuitBrowseScroll = new CircuitBrowseScroll();
		// 解析 ID
		circuitBrowseScroll.setId(TypeConverter
				.parseInt(contentObj.get("ID")));
		// 解析 Bound_Box
		circuitBrowseScroll.setBoundBox(TypeConverter.parseBox(
				contentObj.get("Bound_Box"), pixelValue));
		// 解析 Image_Directory
		circuitBrowseScroll.setImageDirectory(TypeConverter.parseFilePath(
				contentObj.get("Image_Directory"), journalDataPath));
		// 解析 Speed
		circuitBrowseScroll.setSpeed(TypeConverter.parseFloat(
				contentObj.get("Speed"), 5f));
		// 解析 Image_Width
		circuitBrowseScroll.setWidth(TypeConverter.parseInt(contentObj
				.get("Image_Width")));
		// 解析 Image_Height
		circuitBrowseScroll.setHeight(TypeConverter.parseInt(contentObj
				.get("Image_Height")));
		// 解析 Image_Num
		circuitBrowseScroll.setImageNum(TypeConverter.parseInt(contentObj
				.get("Image_Num")));
		// 解析 Delay_Time
		circuitBrowseScroll.setDelayTime(TypeConverter.parseFloat(
				contentObj.get("Delay_Time"), 0f));
		// 解析 Auto_Play
		circuitBrowseScroll.setAutoPlay(TypeConverter.parseBoolean(
				contentObj.get("Auto_Play"), false));
		// 解析 Allow_Swipe
		circuitBrowseScroll.setAllowSwipe(TypeConverter.parseBoolean(
				contentObj.get("Allow_Swipe"), true));
		// 解析 Reverse_Image_Order
		circuitBrowseScroll.setReverseImageOrder(TypeConverter.parseBoolean(
				contentObj.get("Reverse_Image_Order"), false));
		// 解析 Allow_Tap
		circuitBrowseScroll.setAllowTap(TypeConverter.parseBoolean(
				contentObj.get("Allow_Tap"), false));
		// 解析 Image_Name (通过","分隔)
		String imageNames[] = TypeConverter.parseString(
				contentObj.get("Image_Name")).split(",");
		// String.split drops trailing empty parts and keeps spaces, so "a.png, b.png," gives
		// "a.png" and " b.png".
		circuitBrowseScroll.setImageNames(imageNames);
		// 生成属性 Image (ArrayList<String>)
		// 生成图片文件的完整路径
		ArrayList<String> imageNamesString = new ArrayList<String>();
		for (String imageName : imageNames) {
			// Image_Directory is read back here, so it must be set above; a directory "imgs" and a
			// name "a.png" give "imgs/a.png" where the separator is a slash.
			String imageString = circuitBrowseScroll.getImageDirectory()
					+ File.separator + imageName;
			imageNamesString.add(imageString);
		}
		circuitBrowseScroll.setImages(imageNamesString);

		// 解析animation信息
		setAnimations(circuitBrowseScroll, contentObj);
		return circuitBrowseScroll;
	}
}
