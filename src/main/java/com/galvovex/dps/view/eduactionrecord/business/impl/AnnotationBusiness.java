package com.galvovex.dps.view.eduactionrecord.business.impl;

/**
 * Annotations (type 3): endorse.vg, endorse.png and preview.png in the record's folder (text frames are deleted as this type too, for their notetext.txt).
 */
public class AnnotationBusiness extends AbsEducationRecordBusiness {
}
