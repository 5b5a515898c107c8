package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.JournalService;
import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.DocBase;
import com.galvovex.cebx.internal.domain.journal.model.Main;
import com.galvovex.cebx.internal.domain.journal.model.StructInfo;
import com.galvovex.cebx.internal.env.JournalContextImpl;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The cover flow data of the current book in one orientation. It is built once per orientation
 * and book; each caller gets its own copy of the lists and maps, since the cover flow clears
 * the ones it was given when it closes while the reader still uses its own.
 */
public class GetCoverCmd implements Command<Cover> {

	private static final long serialVersionUID = 6315270148297015553L;

	private final boolean isVertical;

	public GetCoverCmd(boolean isVertical) {
		this.isVertical = isVertical;
	}

	@Override
	public Cover execute(Environment environment) throws Exception {
		JournalContextImpl journal = environment.get(JournalContextImpl.class);
		Cover cover = journal.getCover(isVertical);
		if (cover == null) {
			cover = build(environment);
			journal.setCover(isVertical, cover);
		}
		return copy(cover);
	}

	private Cover build(Environment environment) {
		Main main = environment.get(Main.class);
		DocBase docBase = environment.get(DocBase.class);
		Cover cover = new Cover();
		cover.getImagepaths().addAll(main.getPageImages(isVertical));
		cover.setPageNumber(main.getPageDatas().size());
		String titleImageBase = main.getDocBaseLoc() == null ? null : environment.get(
				JournalService.class).getTitleImageBasePath();
		ArrayList<StructInfo> structInfos = docBase.getStructInfos();
		for (int n = 0; n < structInfos.size(); n++) {
			StructInfo info = structInfos.get(n);
			cover.getTitleNames().add(info.getTitle());
			cover.getTitleImages().add(
					info.getTitleImage() == null ? null : titleImageBase + info.getTitleImage());
			cover.getTitlePageNum().add(info.getPageNum());
			// each contents entry is channel n, from its page up to the next entry's page
			cover.getNavigationText().add(info.getTitle());
			cover.getNavPageNumMap().put(info.getTitle(), n);
			cover.getImagePageNumMap().put("KEY_" + n, info.getPageNum() - 1);
			cover.getNavPageNumItemMap().put("PAGE_" + n, String.valueOf(n));
			int end = n + 1 < structInfos.size() ? structInfos.get(n + 1).getPageNum()
					: cover.getPageNumber() + 1;
			for (int page = info.getPageNum(); page < end; page++) {
				cover.getPageNavNumMap().put(page, info.getTitle());
			}
		}
		return cover;
	}

	private static Cover copy(Cover cover) {
		Cover copy = new Cover();
		copy.setImagepaths(new ArrayList<String>(cover.getImagepaths()));
		copy.setPageNumber(cover.getPageNumber());
		copy.setNavigationText(new ArrayList<String>(cover.getNavigationText()));
		copy.setNavPageNumMap(new HashMap<String, Integer>(cover.getNavPageNumMap()));
		copy.setImagePageNumMap(new HashMap<String, Integer>(cover.getImagePageNumMap()));
		copy.setPageNavNumMap(new HashMap<Integer, String>(cover.getPageNavNumMap()));
		copy.setNavPageNumItemMap(new HashMap<String, String>(cover.getNavPageNumItemMap()));
		copy.setTitleNames(new ArrayList<String>(cover.getTitleNames()));
		copy.setTitleImages(new ArrayList<String>(cover.getTitleImages()));
		copy.setTitlePageNum(new ArrayList<Integer>(cover.getTitlePageNum()));
		return copy;
	}
}
