/*
 * Builds storage paths for annotation files under a fixed root, holds shared constants for file
 * names, JSON keys and record type codes, and converts EducationRecord objects to and from JSON.
 * Most path builders share one layout, root/userID/bookId/fileSynManager/subdirectory, so the
 * subdirectory constants and getFileSynManagerFile must agree on it. The JSON conversion is
 * symmetric: the id is written under the upper-case key and read under either case, and page
 * numbers are zero-based in JSON but one-based in the record. The time helpers build a new
 * SimpleDateFormat on each call, which uses the default locale and time zone.
 */
package com.galvovex.dps.view.eduactionrecord.util;

import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class EducationRecordUtil {

	/**
	 * Used only when logging a failure in educationRecordToJson.
	 */
	private static final String TAG = "EducationRecordUtil";

	/**
	 * 时间显示格式
	 * 
	 * @return
	 */
	public static SimpleDateFormat getTimeCreateFormat() {
		// A new formatter is returned on each call, so callers never share one SimpleDateFormat,
		// which is not thread-safe. The pattern puts a tab between the date and the hours and
		// minutes.
		return new SimpleDateFormat("yyyy/MM/dd\tHH:mm");
	}

	public static String formatTime(long timeMillis) {
		// Boxing through Long.valueOf gives back the same long, so the millis are read as time
		// since the epoch in the default time zone.
		Date date = new Date(Long.valueOf(timeMillis).longValue());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd\tHH:mm");

		return sdf.format(date);
	}

	/**
	 * The flag argument does not affect the result; only the year, month and day are printed.
	 */
	public static String formatTime(long timeMillis, int flag) {
		Date date = new Date(Long.valueOf(timeMillis).longValue());
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");

		return sdf.format(date);
	}

	/**
	 * 解析以";"分割、内容为key=value形式的字符串
	 * 
	 * @param receiveStr
	 *            ;分割
	 * @param key
	 *            key=value
	 * @return
	 */
	public static String getSubstrFromString(String receiveStr, String key) {
		// Stays null when the input is null or empty, or when no item carries the key.
		String filedStr = null;

		if (receiveStr != null && !receiveStr.equals("")) {
			// Example: "a=1;b=2" with key "b" splits into "a=1" and "b=2", and "b=2" yields "2".
			// Only the first matching item counts because of the break. An item "c=" splits to
			// just ["c"] and is skipped. A value holding '=' is cut short, so "k=a=b" yields "a".
			String[] result = receiveStr.split(";");
			for (String item : result) {
				if (item != null && !item.equals("")) {
					String[] itemKeyValue = item.split("=");
					if (itemKeyValue != null && itemKeyValue.length > 1) {
						// The match is exact and case-sensitive, and a null key never matches
						// because equals(null) is false.
						if (itemKeyValue[0].equals(key)) {
							filedStr = itemKeyValue[1];
							break;
						}
					}
				}
			}
		}
		return filedStr;
	}

	public static final String TEMPDOWNLOADMANAGER = "tempDownloadManager";

	private static final String TEMPICONDOWNLOADMANAGER = "tempIconDownloadManager";

	/**
	 * 批注文件下载目录
	 * 
	 * @param userID
	 * @param bookId
	 * @return /mnt/sdcard/FounderClass/data/educationrecord/userID/bookId
	 *         /fileSynManager/tempDownloadManager
	 */
	public static String getFileDownloadManager(String userID, String bookId) {
		// Example: userID "u1" and bookId "b2" with '/' as separator give
		// root/u1/b2/fileSynManager/tempDownloadManager. There is no null check, so a null
		// argument becomes the text "null" in the path.
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ TEMPDOWNLOADMANAGER;
	}

	/**
	 * 批注Icon文件下载目录
	 * 
	 * @param userID
	 * @param bookId
	 * @return /mnt/sdcard/FounderClass/data/educationrecord/userID/bookId
	 *         /fileSynManager/tempIconDownloadManager
	 */
	public static String getICONFileDownloadManager(String userID, String bookId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ TEMPICONDOWNLOADMANAGER;
	}

	public static final String TEMPDELETEFILE = "tempDeleteFile";

	/**
	 * 批注文件删除目录
	 * 
	 * @param userID
	 * @param bookId
	 * @return /mnt/sdcard/FounderClass/data/educationrecord/userID/bookId
	 *         /fileSynManager/tempDeleteFile
	 */
	public static String getFileDeleteManager(String userID, String bookId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ TEMPDELETEFILE;
	}

	public static final String TEMPSENDMANAGER = "tempSendManager";

	/**
	 * 批注文件发送目录
	 * 
	 * @param userID
	 * @param bookId
	 * @return /mnt/sdcard/FounderClass/data/educationrecord/userID/bookId
	 *         /fileSynManager/tempSendManager
	 */
	public static String getFileSendManager(String userID, String bookId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ TEMPSENDMANAGER;
	}

	public static final String FILESHARESENDMANAGER = "tempShareSendManager";

	public static String getFileShareSendManager(String userID, String bookId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ FILESHARESENDMANAGER;
	}

	public static final String FILESHAREMANAGER = "tempShareManager";

	public static String getFileShareManager(String userID, String bookId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ FILESHAREMANAGER;
	}

	public static final String FILEUPLOADMANAGER = "fileLoadManager";

	/**
	 * 批注文件上传目录
	 * 
	 * @param userID
	 * @param bookId
	 * @return /mnt/sdcard/FounderClass/data/educationrecord/userID/bookId
	 *         /fileSynManager/fileLoadManager
	 */
	public static String getFileUploadManager(String userID, String bookId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ FILEUPLOADMANAGER;
	}

	/**
	 * Shared middle segment of every path under a user and book. The methods above can use it and
	 * EDUCATIONRECORD_PATH before their declarations because both are compile-time constants.
	 */
	public static final String FILESYNMANAGER = "fileSynManager";

	public static final String FILESENDMANAGER = "fileSendManager";

	// 批注文件夹目录
	public static final String EDUCATIONRECORD_PATH = "/mnt/sdcard/FounderClass/data/educationrecord";

	/**
	 * 文件夹下任意文件
	 * 
	 * @return
	 */
	public static String getFileSynManagerFile(String userID, String bookId,
			String tempDownloadManager, String fileName) {
		// Any subdirectory name can be passed. For example, TEMPDOWNLOADMANAGER gives the same
		// path as getFileDownloadManager plus a separator and fileName.
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ tempDownloadManager + File.separatorChar + fileName;
	}

	/**
	 * 文件同步目录下的子目录
	 * 
	 * @param userID
	 * @param fileName
	 * @return
	 */
	public static String getFileSynManager(String userID, String bookId,
			String fileName) {
		// Puts fileName straight under fileSynManager. With FILESYNCSHAREMANAGER it gives the same
		// path as getFileShareSynManager.
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ fileName;
	}

	public static final String FILESYNCSHAREMANAGER = "fileSyncShareManager";

	/**
	 * 分享同步文件目录
	 * 
	 * @param userID
	 * @param bookId
	 * @return
	 */
	public static String getFileShareSynManager(String userID, String bookId) {
		return EDUCATIONRECORD_PATH + File.separatorChar + userID
				+ File.separatorChar + bookId + File.separatorChar
				+ EducationRecordUtil.FILESYNMANAGER + File.separatorChar
				+ FILESYNCSHAREMANAGER;
	}

	/**
	 * 批注文件目录
	 * 
	 * @param userID
	 * @param eduactionRecordID
	 * @return /mnt/sdcard/FounderClass/data/educationrecord/userID/eduactionRecordID
	 */
	public static String getFileName(String userID, String eduactionRecordID,
			String fileName) {
		String filePath = null;

		// Unlike the builders above, this layout has no fileSynManager segment, and the second
		// segment is the record id, not a book id. A null or empty fileName returns the record
		// directory itself, with no trailing separator.
		if (fileName != null && !fileName.equals("")) {
			filePath = EDUCATIONRECORD_PATH + File.separatorChar
					+ userID + File.separatorChar + eduactionRecordID
					+ File.separatorChar + fileName;
		} else {
			filePath = EDUCATIONRECORD_PATH + File.separatorChar
					+ userID + File.separatorChar + eduactionRecordID;
		}

		return filePath;
	}

	public static final String PNG = ".png";

	public static final String JSON = ".json";

	public static final String ZIP = ".zip";

	public static final String VERSION = "version";

	// 文件的名称
	public static final String FILENAME = "fileName";

	public static final String X = "x";

	public static final String Y = "Y";

	public static final String ID = "id";

	public static final String TIME = "time";

	public static final String POS = "pos";

	public static final String STATUS = "status";

	public static final String SUCCESS = "success";

	/**
	 * 普通批注类型：例如：窗体、拖尾、签名等
	 */
	public static final int SIGNBIT = 10000;

	/**
	 * 静态图形
	 */
	public static final int STATICSHAPES = 10000;

	/**
	 * 动态图形
	 */
	public static final int DYNAMICSHAPES = 20000;

	/**
	 * 老的图形批注管理器
	 */
	public static final int SHAPESManager = 30000;

	/**
	 * 老的图形批注管理器
	 */
	public static final String OLD_SHAPES = "30000";

	/**
	 * 老的背景
	 */
	public static final String OLD_BACKGROUND = "40000";

	/**
	 * 视频或者音频代表的批注类型
	 */
	public static final int VIDEO_OR_AUDIO_MARK_TYPE = 1;

	/**
	 * 截屏代表的批注类型
	 */
	public static final int SCREEN_CAPTURE_TYPE = 2;

	/**
	 * 图形批注类型
	 */
	public static final int ANNOTATION_TYPE = 3;

	/**
	 * 录屏批注
	 */
	public static final int RECORD_SCREEN_TYPE = 4;

	public static final int POSITIVENUM = 1;

	public static final int NEGATIVENUM = 2;

	public static final String SHAPES = "endorse.vg";

	public static final String Endorse = "Endorse";

	public static final String Endorse_H = "Endorse_H";

	public static final String Endorse_V = "Endorse_V";

	public static final String TRANSPARENT_IMG = "endorse.png";

	// 锁屏背景
	public static final String BACKGROUND_IMG = "preview.png";

	// 查询所有批注记录
	public static final int MYSHAREDRECORD = -1;

	// 查询分享给我的批注记录
	public static final int OTHERSHARERECORD = 1;

	// 查询我的主动分享主动同步到我的未分享批注
	public static final int MYUNSHAREDRECORD = 0;

	/**
	 * Holds the same value as BACKGROUND_IMG and SCREEN_SHOT_IMG, so code that compares file names
	 * cannot tell these three apart.
	 */
	public static final String RECORD_SCREEN_BACKGROUND = "preview.png";

	// 录音图标大小
	public static final int RECORD_ICON_WIDTH = 178;

	public static final int RECORD_ICON_HEIGHT = 96;

	// 录音文件名
	public static final String RECORD_VOICE_MP3 = "record.mp3";

	public static final String RECORD_VOICE_AMR = "record.amr";

	// 音频批注类型
	public static final int RECORD_AUDIO_TYPE = 21;

	// 软笔书写批注
	public static final int HAND_WRITE_TYPE = 22;

	// 截屏图片名称
	public static final String SCREEN_SHOT_IMG = "preview.png";

	public static final String CAPTURE_IMAGE_NAME = "captuerimage";

	// 便签批注类型
	public static final int NOTE_WIDGET_TYPE = 99;

	// 便签内容文件名
	public static final String NOTE_WIDGET_CONTENT = "notetext.txt";

	// 输入批注类型
	public static final int INPUT_WRITE_TYPE = 6;

	// 页码批注类型
	public static final int PAGE_MARK_TYPE = 7;

	// 默认用户名
	public static final String DEFAULT_USER_NAME = "XXX";

	public static final String RECORD_VOICE = "recordvoice";

	/**
	 * Same value as RECORD_VOICE_AMR.
	 */
	public static final String RECORD_FILE = "record.amr";

	public static final String RECORD_ICON = "recordIcon.png";

	public static final String RECORD_USER_NAME = "userName";

	public static final String TIMELENGTH = "timeLength";

	public static final String DEFAULT_ANN_NAME = "批注";

	public static final String HORIZONTAL = "hor";


	public static EducationRecord jsonToEducationRecord(String jsonStr) {

		// If parsing fails, jsonObject stays null and this empty record is returned, not null.
		// Callers can therefore get either an empty record or null, from the branch below.
		EducationRecord eduactionRecord = new EducationRecord();
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		if (jsonObject != null) {

			// 兼容大写和小写的id键
			String id = jsonObject.optString(ID.toUpperCase());
			// optString returns "" for a missing key, so "ID" is tried first and "id" is the
			// fallback. Example: {"id":"7"} gives "" for "ID" and then "7".
			if (id == null || id.equals("")) {
				id = jsonObject.optString(ID.toLowerCase());
			}

			if (id != null && !id.equals("")) {
				eduactionRecord.setId(id);
				eduactionRecord.setBookId(jsonObject.optString("book_id"));
				eduactionRecord.setExfcId(jsonObject.optString("exfc_id"));
				eduactionRecord.setFilePath(jsonObject.optString("file_path"));
				eduactionRecord.setMeta(jsonObject.optString("meta"));
				eduactionRecord.setName(jsonObject.optString("name"));
				// page_num is zero-based in JSON. Example: page_num 0 gives page 1. A missing
				// page_num also gives 1, because optInt defaults to 0. educationRecordToJson
				// subtracts the 1 again.
				eduactionRecord.setPageNum(Integer.valueOf(jsonObject
						.optInt("page_num")).intValue() + 1);
				// Missing numeric fields default to 0 through optInt and optLong.
				eduactionRecord.setRecordType(Integer.valueOf(jsonObject
						.optInt("record_type")));
				eduactionRecord.setShareState(Integer.valueOf(jsonObject
						.optInt("share_state")));
				eduactionRecord.setTimeCreated(Long.valueOf(jsonObject
						.optLong("time_created")));
				eduactionRecord.setUserId(jsonObject.optString("user_id"));
			} else {
				// Parsed JSON with no id under either key is rejected as null.
				eduactionRecord = null;
			}

		}
		return eduactionRecord;
	}

	public static String educationRecordToJson(EducationRecord er,
			String bookName) {
		// A null record produces the empty object "{}".
		JSONObject object = new JSONObject();
		if (er != null) {
			// Null string fields are written as "", so every key is present for a non-null record.
			// The id goes only under the upper-case key, which jsonToEducationRecord reads first.
			try {
				//bookName
				if (bookName != null) {
					// jsonToEducationRecord does not read "bookname" back, so a round trip through
					// the two methods drops it.
					object.put("bookname",bookName);
				} else {
					object.put("bookname", "");
				}
				// id
				if (er.getId() == null) {
					object.put(ID.toUpperCase(), "");
				} else {
					object.put(ID.toUpperCase(), er.getId());
				}

				// book_id
				if (er.getBookId() == null) {
					object.put("book_id", "");
				} else {
					object.put("book_id", er.getBookId());
				}

				// exfc_id
				if (er.getExfcId() == null) {
					object.put("exfc_id", "");
				} else {
					object.put("exfc_id", er.getExfcId());
				}

				// file_path
				if (er.getFilePath() == null) {
					object.put("file_path", "");
				} else {
					object.put("file_path", er.getFilePath());
				}

				// meta
				if (er.getMeta() == null) {
					object.put("meta", "");
				} else {
					object.put("meta", er.getMeta());
				}

				// name
				if (er.getName() == null) {
					object.put("name", "");
				} else {
					object.put("name", er.getName());
				}

				// user_id
				if (er.getUserId() == null) {
					object.put("user_id", "");
				} else {
					object.put("user_id", er.getUserId());
				}

				// Reverses the +1 in jsonToEducationRecord. Example: page 1 is written as page_num
				// 0, so a record survives a round trip with the same page.
				object.put("page_num", er.getPageNum() - 1);
				object.put("record_type", er.getRecordType());
				object.put("share_state", er.getShareState());
				object.put("time_created", er.getTimeCreated());
			} catch (Exception e) {
				LogTag.i(
						TAG,
						e.getMessage());
			}
		}

		return object.toString();
	}
}
