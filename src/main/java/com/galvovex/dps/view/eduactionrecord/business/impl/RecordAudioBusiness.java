package com.galvovex.dps.view.eduactionrecord.business.impl;

/**
 * Recorded sounds (type 21): record.amr or record.mp3 in the record's folder.
 */
public class RecordAudioBusiness extends AbsEducationRecordBusiness {
}
