/*
 * Builds a Video from one plist dict through one shared instance, using the box scale and book
 * folder set on it beforehand. Is_Local_File is read first because it decides whether Video_Path
 * is joined to the book folder or kept as raw text.
 */
package com.galvovex.cebx.internal.domain.plugin.video;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Reads a VIDEO plugin: Video_Path (a book path, or a web address when Is_Local_File is
 * false), FPO_Content_Image, Show_Panel, Auto_Play, Play_Loop, Full_Screen, Delay_Time (seconds)
 * and the logo.
 */
public class VideoParser extends PluginParser<Video> {

	private static final VideoParser INSTANCE = new VideoParser();

	public static VideoParser getInstance() {
		return INSTANCE;
	}

	@Override
	public Video parseDocument(Map<String, Object> contentObj) throws Exception {
		Video video = new Video();
		video.setId(TypeConverter.parseInt(contentObj.get("ID")));
		video.setBoundBox(TypeConverter.parseBox(contentObj.get("Bound_Box"), pixelValue));
		// Absent means local; only a plist false or text other than "true", "YES" or "1" makes it
		// a web address.
		video.setLocalFile(TypeConverter.parseBoolean(contentObj.get("Is_Local_File"), true));
		// Must follow the line above, since the branch reads the flag just set.
		if (video.isLocalFile()) {
			// Folder "/b" and "v/a.mp4" give "/b/v/a.mp4" on a '/' system; empty or absent gives
			// null.
			video.setVideoPath(TypeConverter.parseFilePath(contentObj.get("Video_Path"), journalDataPath));
		} else {
			// Kept untouched, null when absent.
			video.setVideoPath(TypeConverter.parseString(contentObj.get("Video_Path")));
		}
		video.setFPOContentImage(TypeConverter.parseFilePath(contentObj.get("FPO_Content_Image"),
				journalDataPath));
		// Shown unless the dict turns it off.
		video.setShowPanel(TypeConverter.parseBoolean(contentObj.get("Show_Panel"), true));
		video.setAutoPlay(TypeConverter.parseBoolean(contentObj.get("Auto_Play"), false));
		video.setPlayLoop(TypeConverter.parseBoolean(contentObj.get("Play_Loop"), false));
		video.setFullScreen(TypeConverter.parseBoolean(contentObj.get("Full_Screen"), false));
		// Absent gives 0; a number is truncated, and text that is not a whole number throws
		// NumberFormatException.
		video.setDelayTime(TypeConverter.parseInt(contentObj.get("Delay_Time"), 0));
		// Sets Logo_Loc as a book path and Logo_Pos, defaulting to "CENTER".
		setLogo(video, contentObj);
		setAnimations(video, contentObj);
		return video;
	}
}
