package com.galvovex.dps.view.eduactionrecord.business.impl;

/**
 * Page bookmarks (type 7): the row alone, no files.
 */
public class NoteBusiness extends AbsEducationRecordBusiness {
}
