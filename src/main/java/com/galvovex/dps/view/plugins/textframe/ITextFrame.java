package com.galvovex.dps.view.plugins.textframe;

import android.view.View;

import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

/**
 * What a text frame is written in: the keyboard field or the handwriting surface. It shows the
 * frame's saved record and saves what is written as one.
 */
public interface ITextFrame {

	/** Shows what the record holds, read-only. */
	void init(EducationRecord educationRecord);

	/** Lets the user write. */
	void open(EducationRecord educationRecord);

	/** Saves what was written, if it changed. */
	void save();

	void releaseResource();

	void onDestroy();

	void setOnClickListener(View.OnClickListener onClickListener);
}
