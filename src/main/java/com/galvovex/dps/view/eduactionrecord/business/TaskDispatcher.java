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

import java.util.UUID;

public class TaskDispatcher {

	/**
	 * Maps a record type to its business handler. Types not listed, including 6, return null, so
	 * callers must check the result.
	 */
	public static IEduactionRecordBusiness getTaskHandler(EducationRecord educationRecord) {
		IEduactionRecordBusiness taskHandler = null;
		switch (educationRecord.getRecordType()) {
		
		case 1://视频
			taskHandler = new VideoOrAudioBusiness();
			break;
		case 2:
			taskHandler = new ScreenCaptureBusiness();
			break;
		case 3:
			taskHandler = new AnnotationBusiness();
			break;
		case 4:
			taskHandler = new RecordScreenBusiness();
			break;
		case 7:
			taskHandler = new NoteBusiness();
			break;
		case 21:
			taskHandler = new RecordAudioBusiness();
			break;
		case 22:
			taskHandler = new HandWriteRecordBusiness();
			break;
		case 99:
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
		// Every call produces a new random id, so two instances never share one.
		String id = UUID.randomUUID().toString();
		EducationRecord educationRecord = null;
		switch (type) {
		
		// Types 1, 6 and 22 use the base class. When adding a type, keep this switch in step with
		// getTaskHandler.
		case 1:
		case 6:
			educationRecord = new EducationRecord(id);
			break;
		case 2:
			educationRecord = new ScreenCaptureEntry(id);
			break;
		case 3:
			educationRecord = new AnnotationEntry(id);
			break;
		case 4:
			educationRecord = new RecordScreenEntry(id);
			break;
		case 22:
			educationRecord = new EducationRecord(id);
			break;
		case 21:
			educationRecord = new RecordAudioEntry(id);
			break;
		case 7:
			educationRecord = new NoteEntry(id);
			break;
		case 99:
			educationRecord = new NoteWidgetEntry(id);
			break;
		default:
			break;
		}
		// The type is set here, so subclasses need not set it. Callers must pass one of the listed
		// types, because the record is dereferenced right after the switch.
		educationRecord.setRecordType(type);
		return educationRecord;
	}
}
