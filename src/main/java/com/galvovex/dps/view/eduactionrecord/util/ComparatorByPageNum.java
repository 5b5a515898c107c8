package com.galvovex.dps.view.eduactionrecord.util;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.Comparator;

/**
 * Orders records by page, first page first, and newest first within a page. The current page is the
 * one the list is shown for; the lists mark it, the order does not depend on it.
 */
public class ComparatorByPageNum implements Comparator<EducationRecord> {

	/** @param currentPage the page the list is shown for */
	public ComparatorByPageNum(int currentPage) {
	}

	@Override
	public int compare(EducationRecord lhs, EducationRecord rhs) {
		if (lhs.getPageNum() != rhs.getPageNum()) {
			return lhs.getPageNum() < rhs.getPageNum() ? -1 : 1;
		}
		return new ComparatorByCreateTime().compare(lhs, rhs);
	}
}
