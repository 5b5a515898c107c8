package com.galvovex.dps.view.plugins.repeater;

import java.util.List;

/**
 * Where a repeater keeps the marks set in its media file: each mark is a position in
 * milliseconds, as text.
 */
public interface Idatebase {

	List<String> getMarkListFromDB();

	void deleteMarkFromDB(String msec);

	void insertMarkFromDB(String msec);
}
