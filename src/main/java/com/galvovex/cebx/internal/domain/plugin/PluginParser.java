package com.galvovex.cebx.internal.domain.plugin;

import com.galvovex.cebx.internal.utils.TypeConverter;

import java.util.Map;

/**
 * Reads one plugin entry of a page data file. Parsers are shared: the page being opened sets the
 * box scale and the book folder before each call.
 */
public abstract class PluginParser<T extends AbsPlugin> {

	/** Render pixels per design pixel. */
	protected float pixelValue = 1f;

	/** Book folder that relative paths are joined to. */
	protected String journalDataPath;

	public abstract T parseDocument(Map<String, Object> contentObj) throws Exception;

	public void setPixelValue(float pixelValue) {
		this.pixelValue = pixelValue;
	}

	public void setJournalDataPath(String journalDataPath) {
		this.journalDataPath = journalDataPath;
	}

	/**
	 * Reads the logo keys every plugin may have: Logo_Loc and Logo_Pos (default "CENTER").
	 */
	protected void setLogo(AbsPlugin plugin, Map<String, Object> contentObj) {
		plugin.setLogoLoc(TypeConverter.parseFilePath(contentObj.get("Logo_Loc"), journalDataPath));
		plugin.setLogoPos(TypeConverter.parseString(contentObj.get("Logo_Pos"), "CENTER"));
	}

	/**
	 * Keeps the plugin's Animations entries (an array of dicts).
	 */
	protected void setAnimations(AbsPlugin plugin, Map<String, Object> contentObj) {
		plugin.setAnimations(TypeConverter.parseArrayList(contentObj.get("Animations")));
	}
}
