package com.galvovex.dps.view.eduactionrecord.util;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.util.Comparator;

/**
 * Orders records newest first, so that index 0 is the one to keep.
 */
public class ComparatorByCreateTime implements Comparator<EducationRecord> {

	@Override
	public int compare(EducationRecord lhs, EducationRecord rhs) {
		long l = lhs.getTimeCreated();
		long r = rhs.getTimeCreated();
		return l > r ? -1 : (l < r ? 1 : 0);
	}
}
