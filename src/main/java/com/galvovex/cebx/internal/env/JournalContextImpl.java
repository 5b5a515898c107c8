package com.galvovex.cebx.internal.env;

import com.galvovex.cebx.internal.domain.journal.model.Cover;
import com.galvovex.cebx.internal.domain.journal.model.DocBase;
import com.galvovex.cebx.internal.domain.journal.model.Main;

/**
 * The current book: its {@link Main} and {@link DocBase}, and the cover flow data built for each
 * orientation. It is registered in itself, so commands find it with
 * {@code environment.get(JournalContextImpl.class)}.
 */
public class JournalContextImpl extends CebxContextImpl {

	private Cover verticalCover;

	private Cover horizontalCover;

	public JournalContextImpl() {
		set(JournalContextImpl.class.getSimpleName(), this);
	}

	/**
	 * Makes a newly loaded book the current one and drops the covers of the previous one.
	 */
	public synchronized void setJournal(Main main, DocBase docBase) {
		set(Main.class.getSimpleName(), main);
		set(DocBase.class.getSimpleName(), docBase);
		verticalCover = null;
		horizontalCover = null;
	}

	/**
	 * @return the cover built for this orientation since the book was loaded, or null
	 */
	public synchronized Cover getCover(boolean isVertical) {
		return isVertical ? verticalCover : horizontalCover;
	}

	public synchronized void setCover(boolean isVertical, Cover cover) {
		if (isVertical) {
			verticalCover = cover;
		} else {
			horizontalCover = cover;
		}
	}
}
