package com.galvovex.dps.view.eduactionrecord.business.impl;

/**
 * Media position marks (type 1): the mark is the row alone; file_path names the media file, which is not the record's and stays.
 */
public class VideoOrAudioBusiness extends AbsEducationRecordBusiness {
}
