package com.galvovex.dps.view.eduactionrecord.business.impl;

/**
 * Screen captures (type 2): preview.png in the record's folder.
 */
public class ScreenCaptureBusiness extends AbsEducationRecordBusiness {
}
