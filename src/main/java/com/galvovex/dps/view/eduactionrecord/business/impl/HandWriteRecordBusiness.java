package com.galvovex.dps.view.eduactionrecord.business.impl;

/**
 * Soft-pen handwriting in a text frame (type 22): its drawing in the record's folder.
 */
public class HandWriteRecordBusiness extends AbsEducationRecordBusiness {
}
