/*
 * Integer codes identifying toolbar buttons for statistics, numbered 0 to 22 with no gaps or
 * repeats; interface fields are implicitly public static final.
 */
package com.galvovex.dps.utils.statistic;

public interface ButtonType {
	int PEN_BUTTON = 0;
	int DRAFT_BUTTON = 1;
	int CAP_SCREEN_BUTTON = 2;
	int CAMERA_BUTTON = 3;
	int SET_BUTTON = 4;
	int LOCK_BUTTON = 5;
	int NOTES_BUTTON = 6;
	int PIANO_BUTTON = 7;
	int MONITOR_BUTTON = 8;
	int PRINTSCREEN_BUTTON = 9;
	int BLACK_BUTTON = 10;
	int METRONOME_BUTTON = 11;
	int SILENT_BUTTON = 12;
	int SILENT_RECORDSCREEN_BUTTON = 13;
	int NOTE_BUTTON = 14;
	int SCREENRECORDING_BUTTON = 15;
	int CURTAIN_BUTTON = 16;
	int SPOT_BUTTON = 17;
	int SEARCH_BUTTON = 18;
	int CATALOG_BUTTON = 19;
	int THUMBNAV_BUTTON = 20;
	int RECORD_BUTTON = 21;
	int BOOKMARK_BUTTON = 22;

}
