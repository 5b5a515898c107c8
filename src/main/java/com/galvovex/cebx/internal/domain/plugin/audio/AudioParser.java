/*
 * Builds an Audio from one plist dict through one shared instance, so the scale and book folder
 * last set on that instance apply to every call.
 */
package com.galvovex.cebx.internal.domain.plugin.audio;

import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Reads an AUDIO plugin: Audio_Path and Play_Icon.
 */
public class AudioParser extends PluginParser<Audio> {

	private static final AudioParser INSTANCE = new AudioParser();

	public static AudioParser getInstance() {
		return INSTANCE;
	}

	@Override
	public Audio parseDocument(Map<String, Object> contentObj) throws Exception {
		Audio audio = new Audio();
		audio.setId(TypeConverter.parseInt(contentObj.get("ID")));
		// Bound_Box is scaled by the pixelValue set for the current page; an absent box gives
		// null.
		audio.setBoundBox(TypeConverter.parseBox(contentObj.get("Bound_Box"), pixelValue));
		// Both paths are joined to journalDataPath, so "a.mp3" under folder "/b" becomes
		// "/b/a.mp3" where the separator is '/'; an empty or absent key gives null.
		audio.setAudioPath(TypeConverter.parseFilePath(contentObj.get("Audio_Path"), journalDataPath));
		audio.setPlayIcon(TypeConverter.parseFilePath(contentObj.get("Play_Icon"), journalDataPath));
		setAnimations(audio, contentObj);
		return audio;
	}
}
