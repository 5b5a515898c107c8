package com.galvovex.cebx.internal.cmd;

import android.util.Log;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.cfg.Config;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.plugin.AbsPlugin;
import com.galvovex.cebx.internal.domain.plugin.PluginParser;
import com.galvovex.cebx.internal.domain.plugin.audio.AudioParser;
import com.galvovex.cebx.internal.domain.plugin.dragdrop.DragAndDropParser;
import com.galvovex.cebx.internal.domain.plugin.frameseq.CircuitBrowseScrollParser;
import com.galvovex.cebx.internal.domain.plugin.obj3D.Obj3DParser;
import com.galvovex.cebx.internal.domain.plugin.popup.IconAnnotationParser;
import com.galvovex.cebx.internal.domain.plugin.ppt.PPTParser;
import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZParser;
import com.galvovex.cebx.internal.domain.plugin.recorder.RecordParser;
import com.galvovex.cebx.internal.domain.plugin.textframe.TextFrameParser;
import com.galvovex.cebx.internal.domain.plugin.video.VideoParser;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens a page of the current book in one orientation: its image and the plugins of its page
 * data file (Plugins_V or Plugins_H), each read by the parser of its Plugin_Type. Boxes are
 * turned from design pixels into render pixels: the page design fitted into the screen (less the
 * status bar), times {@link #scale}.
 */
public class OpenPageCmd implements Command<Page> {

	private static final long serialVersionUID = -3306617806829604357L;

	/** 2 while the reader zooms in: every box is doubled. */
	public static int scale = 1;

	private static final HashMap<String, PluginParser<? extends AbsPlugin>> PARSERS = new HashMap<String, PluginParser<? extends AbsPlugin>>();

	static {
		PARSERS.put("VIDEO", VideoParser.getInstance());
		PARSERS.put("AUDIO", AudioParser.getInstance());
		PARSERS.put("QUIZ", QUIZParser.getInstance());
		PARSERS.put("DRAG_AND_DROP", DragAndDropParser.getInstance());
		PARSERS.put("TEXT_FRAME", TextFrameParser.getInstance());
		PARSERS.put("RECORDER", RecordParser.getInstance());
		PARSERS.put("PPT", PPTParser.getInstance());
		PARSERS.put("OBJ3D", Obj3DParser.getInstance());
		PARSERS.put("ICON_ANNOTATION", IconAnnotationParser.getInstance());
		PARSERS.put("CIRCUIT_BROWSE_SCROLL", CircuitBrowseScrollParser.getInstance());
	}

	private final int pageNum;

	private final boolean isVertical;

	/**
	 * @param pageNum
	 *            0-based page
	 * @param sdkType
	 *            Android SDK level of the device; image pages do not depend on it
	 */
	public OpenPageCmd(int pageNum, boolean isVertical, int sdkType) {
		this.pageNum = pageNum;
		this.isVertical = isVertical;
	}

	@Override
	public Page execute(Environment environment) throws Exception {
		Main main = environment.get(Main.class);
		Page page = new Page(pageNum + 1);
		page.setImagePath(main.getPageImages(isVertical).get(pageNum));
		String pageData = main.getPageDatas().get(pageNum);
		if (pageData == null) {
			return page;
		}
		Map<String, Object> data = TypeConverter.parsePlist(new File(pageData));
		float pixelValue = fitScale(environment.get(Config.class),
				isVertical ? main.getVerticalViewSize() : main.getHorizontalViewSize())
				* scale;
		for (Map<String, Object> entry : TypeConverter.parseArrayList(data
				.get(isVertical ? "Plugins_V" : "Plugins_H"))) {
			String type = TypeConverter.parseString(entry.get("Plugin_Type"));
			PluginParser<? extends AbsPlugin> parser = PARSERS.get(type);
			if (parser == null) {
				Log.w("OpenPageCmd", "page " + page.getIndex() + ": no plugin type " + type);
				continue;
			}
			parser.setPixelValue(pixelValue);
			parser.setJournalDataPath(main.getJournalDataPath());
			AbsPlugin plugin = parser.parseDocument(entry);
			plugin.setPageIndex(page.getIndex());
			page.getPlugins().add(plugin);
		}
		return page;
	}

	/**
	 * The factor that fits a page design {width, height} into the screen in this orientation, as
	 * the reader sizes its pages.
	 */
	private float fitScale(Config config, int[] viewSize) {
		int shortSide = Math.min(config.getWidth(), config.getHeight());
		int longSide = Math.max(config.getWidth(), config.getHeight());
		int w = isVertical ? shortSide : longSide;
		int h = (isVertical ? longSide : shortSide) - config.getStatusBarHeight();
		return Math.min(w / (float) viewSize[0], h / (float) viewSize[1]);
	}
}
