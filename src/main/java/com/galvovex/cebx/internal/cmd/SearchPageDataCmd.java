/*
 * Returns a map from 1-based page to hits, with title hits added before text hits, and both
 * matches ignoring case through Locale.ROOT lower-casing. Title hits come from the DocBase
 * contents; text hits come from re-reading every page data plist on each search. Orientation and
 * SDK level are accepted but not used.
 */
package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.domain.journal.model.DocBase;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.cebx.internal.domain.journal.model.StructInfo;
import com.galvovex.cebx.internal.utils.TypeConverter;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Searches the current book, ignoring case, in its contents titles and in each page's Page_Text;
 * a page gives at most one text hit. The text is the same in both orientations.
 */
public class SearchPageDataCmd implements Command<HashMap<Integer, ArrayList<Search>>> {

	private static final long serialVersionUID = 4400917165424780339L;

	/** Characters of page text kept on each side of a hit. */
	private static final int AROUND = 15;

	private final String input;

	public SearchPageDataCmd(boolean isVertical, int sdkType, String input) {
		this.input = input;
	}

	@Override
	public HashMap<Integer, ArrayList<Search>> execute(Environment environment) throws Exception {
		HashMap<Integer, ArrayList<Search>> hits = new HashMap<Integer, ArrayList<Search>>();
		// An empty input matches every non-null title and every page with a data file, since
		// contains and indexOf both accept an empty key.
		String key = input.toLowerCase(Locale.ROOT);
		for (StructInfo info : environment.get(DocBase.class).getStructInfos()) {
			if (info.getTitle() != null && info.getTitle().toLowerCase(Locale.ROOT).contains(key)) {
				add(hits, new Search(info.getPageNum(), Search.TYPE_TITLE, info.getTitle()));
			}
		}
		ArrayList<String> pageDatas = environment.get(Main.class).getPageDatas();
		for (int i = 0; i < pageDatas.size(); i++) {
			// A page without a data file cannot hit; i + 1 keeps the page number 1-based.
			if (pageDatas.get(i) == null) {
				continue;
			}
			// A missing Page_Text reads as an empty string, which only an empty key can match.
			String text = TypeConverter.parseString(TypeConverter.parsePlist(
					new File(pageDatas.get(i))).get("Page_Text"), "");
			int at = text.toLowerCase(Locale.ROOT).indexOf(key);
			if (at >= 0) {
				// For a 100-character text with a 5-character hit at 40, the excerpt is characters
				// 25 to 60; a hit at 3 starts the excerpt at 0.
				add(hits, new Search(i + 1, Search.TYPE_TEXT, text.substring(
						Math.max(0, at - AROUND), Math.min(text.length(), at + key.length() + AROUND))));
			}
		}
		return hits;
	}

	/**
	 * A page hit both by a title and by its text holds both in one list, the title first.
	 */
	private static void add(HashMap<Integer, ArrayList<Search>> hits, Search search) {
		ArrayList<Search> list = hits.get(search.getPageNum());
		if (list == null) {
			list = new ArrayList<Search>();
			hits.put(search.getPageNum(), list);
		}
		list.add(search);
	}
}
