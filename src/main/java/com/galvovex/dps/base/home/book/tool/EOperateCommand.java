/*
 * Names the shelf operations, local group and book edits, cloud refresh and search, as plain
 * constants.
 */
package com.galvovex.dps.base.home.book.tool;

public enum EOperateCommand {
	LOCAL_ADD_GROUP,
	LOCAL_RENAME_GROUP,
	LOCAL_DELETE_GROUP,
	LOCAL_CLICK_GROUP,
	LOCAL_MOVE_TO_GROUP,
	LOCAL_DELETE_BOOKS,
	LOCAL_EDIT_BOOK,
	LOCAL_COMPLETE_EDIT,
	LOCAL_ALL_SELECTED,
	LOCAL_CANCEL_ALL_SELECTED,
	LOCAL_IMPORT_BOOKS,
	CLOUD_REFLASH,
	SEARCH_BOOK,
}
