/*
 * Counts the current book's pages as the number of page data entries in Main, one per Pages entry,
 * so a book loaded as unreadable gives 0.
 */
package com.galvovex.cebx.internal.cmd;

import com.galvovex.cebx.api.cmd.Command;
import com.galvovex.cebx.api.cmd.Environment;
import com.galvovex.cebx.internal.domain.journal.model.Main;

/**
 * The current book's page count; 0 for an unreadable book.
 */
public class GetPageCountCmd implements Command<Integer> {

	private static final long serialVersionUID = -1843622709135712456L;

	@Override
	public Integer execute(Environment environment) throws Exception {
		return environment.get(Main.class).getPageDatas().size();
	}
}
