/*
 * Static entry points for education-record storage. Each call creates a new
 * EducationRecordProxyBusiness and delegates to it, after doing file-system bookkeeping. Before
 * save, update or rename, prepareToUpdateOrSave makes sure a folder exists for the record. Share
 * state -1 puts that folder under the share-sync tree, and any other state puts it under the
 * upload tree. Before delete, prepareToDelete appends an {id, version} entry to a JSON array in
 * the delete-manager file. A record with share state 1 is refused by save and update. Update
 * resets the state to 0, and every accepted write stamps timeCreated, which later becomes the
 * version written on delete.
 */
package com.galvovex.dps.view.eduactionrecord.business;

import android.content.Context;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.view.eduactionrecord.adapter.EducationRecordAdapter;
import com.galvovex.dps.view.eduactionrecord.business.impl.EducationRecordProxyBusiness;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.ui.EducationRecordDialog;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.menu.PageMenu;
import com.galvovex.dps.view.menu.PageTopMenu;

import java.io.File;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EducationRecordManager {
		
	private static final String TAG = "EducationRecordManager";
	
	public static boolean save(Context context, EducationRecord educationRecord) {
		boolean flag = false;
		// 共享中的记录不能保存
		if(educationRecord.getShareState()==1){
			return false;
		}
		
		// Folders are prepared before the store call. The timestamp is set just before saving, so
		// the stored record carries its save time.
		prepareToUpdateOrSave(educationRecord);
		educationRecord.setTimeCreated(System.currentTimeMillis());
		
		IEducationRecordProxyBusiness iBusiness = new EducationRecordProxyBusiness();
		flag = iBusiness.save(context, educationRecord);
		
		return flag;
	}
	
	/**
	 * Example: a record with share state -1 gets its own id folder under "fileSyncShareManager".
	 * State 0 or 2 gets its id folder under "fileLoadManager". In both cases the parent manager
	 * directory is created first if it is missing.
	 */
	public static void prepareToUpdateOrSave(EducationRecord educationRecord){
		String filesyncupload = null;
		File f;
		if(educationRecord.getShareState()==-1){
			
				filesyncupload = EducationRecordUtil.getFileShareSynManager(educationRecord.getUserId(), educationRecord.getBookId());
				if(!FileHandlerUtil.isexist(filesyncupload)){
					FileHandlerUtil.createNewDirectory(filesyncupload);
				}
				 f = new File(EducationRecordUtil.getFileSynManagerFile(educationRecord.getUserId(), educationRecord.getBookId(), "fileSyncShareManager", educationRecord.getId())+File.separatorChar);
			// mkdirs also creates any missing parent folders of the record's id folder.
			if (!f.exists() || !f.isDirectory()){
				f.mkdirs();
			}
			
		}else{
			filesyncupload = EducationRecordUtil.getFileUploadManager(educationRecord.getUserId(), educationRecord.getBookId());
			if(!FileHandlerUtil.isexist(filesyncupload)){
				FileHandlerUtil.createNewDirectory(filesyncupload);
			}
			 f = new File(EducationRecordUtil.getFileSynManagerFile(educationRecord.getUserId(), educationRecord.getBookId(), "fileLoadManager", educationRecord.getId())+File.separatorChar);
			if (!f.exists() || !f.isDirectory()){
				 f.mkdirs();
			}
		}
		
		
		
		
		
	}
	
	/**
	 * Only records with share state 0 or below (for example 0 or -1) are logged. Positive states
	 * skip the file entirely.
	 */
	public static void prepareToDelete(EducationRecord educationRecord){
		boolean isShareState= educationRecord.getShareState()>0;
		if(!isShareState){
			String filename = EducationRecordUtil.getFileDeleteManager(educationRecord.getUserId(), educationRecord.getBookId());
			if(!FileHandlerUtil.isexist(filename)){
				FileHandlerUtil.createNewFile(filename);
			}
			JSONObject jsonObject = new JSONObject();
			try {
		        jsonObject.put("id",educationRecord.getId());
		        // The version is the record's last save or update time, so the log entry
		        // identifies which copy was deleted.
		        jsonObject.put("version", educationRecord.getTimeCreated());
			} catch (JSONException e1) {
					e1.printStackTrace();
			}
			JSONArray j = null;
			String str = FileHandlerUtil.readFile(filename);
			// A missing or empty file starts a new array. Example: an empty file becomes
			// [{"id":...,"version":...}], and a file holding [a] becomes [a, new].
			if(str==null||str.equals("")){
				j = new JSONArray();
			}else{
				
				try {
					j = new JSONArray(str);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			// If the existing contents fail to parse, j stays null, the file is left unchanged and
			// no entry is added.
			if(j!=null){
				j.put(jsonObject);
				FileHandlerUtil.saveFile(filename, j.toString());
			}
		}
	}
	
	public static boolean delete(Context context, EducationRecord educationRecord) {
		// The log entry is written before the store delete and stays whether or not that delete
		// succeeds.
		prepareToDelete(educationRecord);
		
		IEducationRecordProxyBusiness iBusiness = new EducationRecordProxyBusiness();
		return iBusiness.delete(context, educationRecord);
	}
	
	public static EducationRecord getRecordInstance(int recordType) {
		
		// The record's concrete class is chosen by the type code; see TaskDispatcher.
		return TaskDispatcher.getEducationRecordInstance(recordType);
	}
	public static List <EducationRecord> getEducationRecordInPage(Context context,EducationRecord eRecord){
		IEducationRecordProxyBusiness iBusiness = new EducationRecordProxyBusiness();
		return iBusiness.getEducationRecordInPage(context, eRecord);
	}
	public static EducationRecord getEducationRecordByID(Context context,EducationRecord eRecord,boolean isGetAttachedData){
		IEducationRecordProxyBusiness iBusiness = new EducationRecordProxyBusiness();
		return iBusiness.getEducationRecordByID(context, eRecord, isGetAttachedData);
	}
	public static boolean updateEducationRecordByID(Context context,EducationRecord educationRecord){
		boolean flag = false;
		// 共享中的记录不能修改
		if(educationRecord.getShareState()==1){
			return false;
		}
		prepareToUpdateOrSave(educationRecord);
		//每次修改时标记为未分享
		educationRecord.setShareState(0);
		// The fresh timestamp becomes the record's new version.
		educationRecord.setTimeCreated(System.currentTimeMillis());
		
		IEducationRecordProxyBusiness iBusiness = new EducationRecordProxyBusiness();
		flag = iBusiness.updateEducationRecordByID(context, educationRecord);
		
		return flag;
	}
	
	public static boolean renameRecord(Context context,EducationRecord educationRecord){
		
		// Unlike update, renaming a shared record (state 1) still goes ahead. It only skips folder
		// preparation and keeps the old timestamp.
		if(educationRecord.getShareState()!=1){
			prepareToUpdateOrSave(educationRecord);
				educationRecord.setTimeCreated(System.currentTimeMillis());
		}
		IEducationRecordProxyBusiness iBusiness = new EducationRecordProxyBusiness();
		return iBusiness.renameRecord(context, educationRecord);
	}
	
	public static void refreshImageCache(Context context,String path) {


		PageTopMenu pageTopMenu = null;
		EducationRecordDialog educationRecordDialog = null;
		// The context must be a ReaderActivity, or this cast throws ClassCastException. Any null
		// link in the menu chain ends the method without doing anything.
		PageMenu pageMenu =((ReaderActivity)context).mPageMenu; 
		if (pageMenu != null) {
			pageTopMenu = pageMenu.getPageTopMenu();
			if (pageTopMenu != null) {
				educationRecordDialog = pageTopMenu.getEducationRecordDialog();
				if (educationRecordDialog != null) {
					EducationRecordAdapter eAdapter = educationRecordDialog.getRecordAdapter();
					if(eAdapter!=null){
						eAdapter.removeImageCacheByPath(path);
					}
				}
			}
		}
	}

	public static void deleteAllData(Context context) {
		IEducationRecordProxyBusiness iBusiness = new EducationRecordProxyBusiness();
		iBusiness.deleteAllData(context);
		
	}

	public static void deleteAllSharedRecord(Context context, String userId) {
		IEducationRecordProxyBusiness iBusiness = new EducationRecordProxyBusiness();
		iBusiness.deleteAllSharedRecord(context, userId);
	}

	/**
	 * This always builds the base EducationRecord with a fresh UUID, the default name, and null
	 * file path and meta, whatever the type. That differs from getRecordInstance, which picks a
	 * subclass by type.
	 */
	public static EducationRecord getNewRecord(String bookid,String userid,String exfcid,int pagenum,int type){
		EducationRecord e = new EducationRecord();
		e.setBookId(bookid);
		e.setUserId(userid);
		e.setId(UUID.randomUUID().toString());
		e.setExfcId(exfcid);
		e.setFilePath(null);
		e.setMeta(null);
		e.setName("图文框");
		e.setPageNum(pagenum);
		e.setRecordType(type);
		//设置保存时的系统时间
		e.setTimeCreated(System.currentTimeMillis());
		//共享状态置为初始化
		e.setShareState(0);
		
		return e;
	}
}
