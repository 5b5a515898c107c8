package com.galvovex.cebx.api;

import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.cfg.ConfigurationImpl;
import com.galvovex.cebx.internal.engine.CebxEngineImpl;
import com.galvovex.cebx.internal.utils.FileUtils;
import com.galvovex.cebx.internal.utils.TypeConverter;
import com.galvovex.dps.utils.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Builds the book engine from the engine settings (asset cebx.cfg.xml, a plist with the keys
 * Res_Dir and Working_Dir), the screen metrics and the MIDI sound font. The last engine built is
 * the process's one.
 */
public class Configuration {

	private static CebxEngine cebxEngine;

	private Config config;

	/**
	 * Reads the engine settings and creates their directories. The density is not needed by
	 * image pages.
	 */
	public Configuration setResource(InputStream cfgXml, int densityDpi, int width, int height,
			int statusBarHeight) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = cfgXml.read(buffer)) != -1) {
			out.write(buffer, 0, length);
		}
		Map<String, Object> cfg = TypeConverter.parsePlist(out.toByteArray());
		String resDir = TypeConverter.parseString(cfg.get("Res_Dir"));
		String workingDir = TypeConverter.parseString(cfg.get("Working_Dir"));
		new File(resDir).mkdirs();
		new File(workingDir).mkdirs();
		config = new Config(resDir, workingDir, width, height, statusBarHeight);
		return this;
	}

	/**
	 * Copies the General MIDI sound font to {@link Constant#AUDIO_CONGIG_PATH}.
	 */
	public Configuration buildAudioMIDIConfig(InputStream soundFont) {
		new File(Constant.AUDIO_CONGIG_PATH).getParentFile().mkdirs();
		FileUtils.copyFile(soundFont, Constant.AUDIO_CONGIG_PATH);
		return this;
	}

	public CebxEngine buildCebxEngine() {
		cebxEngine = new CebxEngineImpl(new ConfigurationImpl(config));
		return cebxEngine;
	}

	/**
	 * @return the engine built last
	 */
	public static CebxEngine getCebxEngine() {
		return cebxEngine;
	}
}
