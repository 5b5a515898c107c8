/*
 * Two parallel switches over the record-type constants. One maps an existing record's type to a
 * new business handler. The other creates a record object of the matching entry class with a
 * random UUID and stamps it with the requested type. Each call returns a new object and nothing is
 * cached, so the class holds no state. Types without a dedicated entry class use the base
 * EducationRecord, while HAND_WRITE_TYPE still gets its own handler.
 */
package com.galvovex.dps.view.eduactionrecord.business;

import com.galvovex.dps.view.eduactionrecord.business.impl.AnnotationBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.HandWriteRecordBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.NoteBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.NoteWidgetBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.RecordAudioBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.RecordScreenBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.ScreenCaptureBusiness;
import com.galvovex.dps.view.eduactionrecord.business.impl.VideoOrAudioBusiness;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.entry.impl.AnnotationEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.NoteWidgetEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.RecordAudioEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.RecordScreenEntry;
import com.galvovex.dps.view.eduactionrecord.entry.impl.ScreenCaptureEntry;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;

import java.util.UUID;

public class TaskDispatcher {

	/**
	 * Maps a record type to its business handler. Types not listed, including INPUT_WRITE_TYPE, return null, so
	 * callers must check the result.
	 */
	public static IEduactionRecordBusiness getTaskHandler(EducationRecord educationRecord) {
		// A new handler is built on every call, so callers do not share handler state.
		IEduactionRecordBusiness taskHandler = null;
		// Only the type code is read, so the record's type must already be set, as
		// getEducationRecordInstance does.
		switch (educationRecord.getRecordType()) {
		
		case EducationRecordUtil.VIDEO_OR_AUDIO_MARK_TYPE:
			taskHandler = new VideoOrAudioBusiness();
			break;
		case EducationRecordUtil.SCREEN_CAPTURE_TYPE:
			taskHandler = new ScreenCaptureBusiness();
			break;
		case EducationRecordUtil.ANNOTATION_TYPE:
			taskHandler = new AnnotationBusiness();
			break;
		case EducationRecordUtil.RECORD_SCREEN_TYPE:
			taskHandler = new RecordScreenBusiness();
			break;
		case EducationRecordUtil.PAGE_MARK_TYPE:
			// PAGE_MARK_TYPE pairs with NoteBusiness here and with NoteEntry in
			// getEducationRecordInstance.
			taskHandler = new NoteBusiness();
			break;
		case EducationRecordUtil.RECORD_AUDIO_TYPE:
			taskHandler = new RecordAudioBusiness();
			break;
		case EducationRecordUtil.HAND_WRITE_TYPE:
			taskHandler = new HandWriteRecordBusiness();
			break;
		case EducationRecordUtil.NOTE_WIDGET_TYPE:
			taskHandler = new NoteWidgetBusiness();
			break;
			
		default:
			break;
		}
		return taskHandler;
	}

	/**
	 * 根据功能类型创建不同的子类实例
	 * 
	 * @param type--功能类型
	 * @return 对应类型的记录实例
	 */
	public static EducationRecord getEducationRecordInstance(int type) {
		// The id is generated before the switch, so every record created here gets its own random
		// UUID.
		String id = UUID.randomUUID().toString();
		EducationRecord educationRecord = null;
		switch (type) {
		
		// VIDEO_OR_AUDIO_MARK_TYPE, INPUT_WRITE_TYPE and HAND_WRITE_TYPE use the base class. When adding a type, keep this switch in step with
		// getTaskHandler.
		case EducationRecordUtil.VIDEO_OR_AUDIO_MARK_TYPE:
		case EducationRecordUtil.INPUT_WRITE_TYPE:
			educationRecord = new EducationRecord(id);
			break;
		case EducationRecordUtil.SCREEN_CAPTURE_TYPE:
			educationRecord = new ScreenCaptureEntry(id);
			break;
		case EducationRecordUtil.ANNOTATION_TYPE:
			educationRecord = new AnnotationEntry(id);
			break;
		case EducationRecordUtil.RECORD_SCREEN_TYPE:
			educationRecord = new RecordScreenEntry(id);
			break;
		case EducationRecordUtil.HAND_WRITE_TYPE:
			educationRecord = new EducationRecord(id);
			break;
		case EducationRecordUtil.RECORD_AUDIO_TYPE:
			educationRecord = new RecordAudioEntry(id);
			break;
		case EducationRecordUtil.PAGE_MARK_TYPE:
			educationRecord = new NoteEntry(id);
			break;
		case EducationRecordUtil.NOTE_WIDGET_TYPE:
			educationRecord = new NoteWidgetEntry(id);
			break;
		default:
			break;
		}
		// The type is set after construction, so base-class records still keep the exact requested
		// code. This is what lets getTaskHandler tell VIDEO_OR_AUDIO_MARK_TYPE apart from
		// INPUT_WRITE_TYPE.
		educationRecord.setRecordType(type);
		return educationRecord;
	}
}
