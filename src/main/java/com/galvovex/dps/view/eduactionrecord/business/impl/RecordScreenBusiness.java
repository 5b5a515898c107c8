package com.galvovex.dps.view.eduactionrecord.business.impl;

/**
 * Screen recordings (type 4): the video and preview.png in the record's folder.
 */
public class RecordScreenBusiness extends AbsEducationRecordBusiness {
}
