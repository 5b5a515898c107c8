package com.galvovex.cebx.api;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.Page;
import com.galvovex.cebx.internal.domain.journal.model.Search;
import com.galvovex.cebx.internal.domain.journal.model.StructInfo;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Reads the current book: its pages, cover flow data, contents and search.
 */
public interface JournalService {

	/**
	 * @param pageNum
	 *            0-based page number; the page returned has the 1-based index pageNum + 1
	 */
	Page openPage(int pageNum, boolean isVertical, int type);

	/**
	 * @return hits by 1-based page number
	 */
	HashMap<Integer, ArrayList<Search>> searchPageData(boolean isVertical, int type, String input);

	int getPageCount();

	/**
	 * @return 0 portrait, 1 landscape, 2 both
	 */
	int getPageDirection();

	Cover getCover(boolean isVertical);

	String getDataPackagePath();

	/**
	 * @return {width, height} of the portrait page design
	 */
	int[] getVerticalViewSize();

	/**
	 * @return {width, height} of the landscape page design
	 */
	int[] getHorizontalViewSize();

	int getPagesLayout();

	String getMagGUID();

	ArrayList<StructInfo> getStructInfoList();

	String getTitleImageBasePath();

	/**
	 * @return null for a valid textbook
	 */
	String getPageCotentType();
}
