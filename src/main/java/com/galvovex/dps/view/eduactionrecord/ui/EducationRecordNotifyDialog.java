/*
 * Shows a small left-aligned dialog that reports upload and download progress while reading
 * records are synced. One static instance is kept and bound to the last Context given to
 * getInstance(Context), and that Context is cast to ReaderActivity. getInstance(String) locks the
 * dialog to one book and returns that instance, which stays null until the Context overload has
 * run. The show methods only act while setAlive(true) is in effect and the locked book matches the
 * reader's current book; they post messages to a Handler, which updates the text, reads the
 * SynEducationRecordManager flags to decide the final message, and dismisses the dialog.
 */
package com.galvovex.dps.view.eduactionrecord.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.eduactionrecord.sync.SynEducationRecordManager;

public class EducationRecordNotifyDialog {

	/**
	 * Static, so every instance and the static guards share the most recently passed Context.
	 */
	private static Context mContext = null;

	private TextView mUploadTextView;// 上传进度
	private TextView mDownloadTextView;// 下载进度
	private Dialog mDialog;
	protected static final int SHOW_UPLOAD_TEXT = 1;
	protected static final int SHOW_DOWNLOAD_TEXT = 2;
	protected static final int DISMISS = 3;
	private static EducationRecordNotifyDialog instance;

	/** 正在同步的图书的bookId */
	private static String syncBookId = "";
	// activity是否处于生命状态
	private static boolean isAlive = false;

	public EducationRecordNotifyDialog(Context context) {
		mContext = context;
		initliaze();
	}

	public synchronized static EducationRecordNotifyDialog getInstance(
			Context context) {
		// A new dialog is built whenever a different Context arrives, so the old instance's dialog
		// is no longer reached through getInstance.
		if (mContext != context || instance == null) {
			instance = new EducationRecordNotifyDialog(context);
		}
		return instance;
	}

	public synchronized static EducationRecordNotifyDialog getInstance(
			String bookId) {
		// Only the first bookId is kept; later calls cannot change it until it is reset to empty.
		if (syncBookId == null || syncBookId.equals("")) {
			syncBookId = bookId;
		}
		return instance;
	}

	@SuppressWarnings("deprecation")
	public void initliaze() {
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.educationrecord_sync_notify, null);
		mUploadTextView = (TextView) v.findViewById(R.id.educationrecord_upload_textview);
		mDownloadTextView = (TextView) v.findViewById(R.id.educationrecord_download_textview);

		mDialog = new Dialog(mContext, R.style.dialog);
		mDialog.setContentView(v);
		Window window = mDialog.getWindow();
		window.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		window.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 255);
		mDialog.setContentView(v);
		mDialog.setCanceledOnTouchOutside(true);
	}

	public void show() {
		// Progress shows only when the owning activity is alive and either no book is locked or
		// the locked book is the one open in the reader.
		if (isAlive
				&& (syncBookId.equals("") || syncBookId.equals(((ReaderActivity) mContext)
						.getBookID()))) {
			mUploadTextView.setText("正在准备上传数据");
			mDownloadTextView.setText("正在准备下载数据");
			mDialog.show();
		}
		// This reset runs whether or not the dialog was shown, so a finished sync always unlocks
		// the book.
		if (SynEducationRecordManager.isFinishSync()) {
			syncBookId = "";
		}
	}

	public void showUploadText(int uploadCount, int filedCount) {
		if (isAlive
				&& (syncBookId.equals("") || syncBookId.equals(((ReaderActivity) mContext)
						.getBookID()))) {
			// Updates go through mHandler so that they can be requested from any thread while the
			// views change on the handler's thread.
			Message m = new Message();
			m.what = SHOW_UPLOAD_TEXT;
			m.arg1 = uploadCount;
			m.arg2 = filedCount;
			mHandler.sendMessage(m);
		}
		if (SynEducationRecordManager.isFinishSync()) {
			syncBookId = "";
		}
	}

	public void showDownloadText(int downloadCount) {
		if (isAlive
				&& (syncBookId.equals("") || syncBookId.equals(((ReaderActivity) mContext)
						.getBookID()))) {
			Message m = new Message();
			m.what = SHOW_DOWNLOAD_TEXT;
			m.arg1 = downloadCount;
			mHandler.sendMessage(m);
		}
		if (SynEducationRecordManager.isFinishSync()) {
			syncBookId = "";
		}
	}

	public void finish() {
		Message m = new Message();
		m.what = DISMISS;
		mHandler.sendMessage(m);
	}

	/**
	 * The no-argument Handler binds to the Looper of the thread that creates this instance, so the
	 * instance must be created on the UI thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case SHOW_UPLOAD_TEXT:
					if (!mDialog.isShowing()) {
						mDialog.show();
					}
					int uploadCount = msg.arg1;
					int filedCount = msg.arg2;
					// A count of 0 means no uploads remain. For example, with a count of 0, 2
					// failures and the sync finished, the dialog shows a toast reporting 2 failed
					// records and then closes.
					if (uploadCount == 0) {
						mUploadTextView.setText("记录同步上传成功");
						if (SynEducationRecordManager.isFinishSync()) {
							if (filedCount == 0) {
								Toast.makeText(mContext, "同步完成",
										Toast.LENGTH_SHORT).show();
								// 同步完成之后重置为默认值
								syncBookId = "";
								mDialog.dismiss();
							} else if (filedCount > 0) {
								Toast.makeText(mContext,
										"您有" + filedCount + "记录上传失败",
										Toast.LENGTH_SHORT).show();
								mDialog.dismiss();
							}
						}
					} else {
						mUploadTextView.setText("正在同步上传" + uploadCount + "条数据");
					}
					// These flag checks run last, so the completion text replaces the count text
					// set above once a direction is done.
					if (SynEducationRecordManager.isSyncUploadFinish) {
						mUploadTextView.setText("记录同步上传完成");
					}
					if (SynEducationRecordManager.isSyncDownloadFinish) {
						mDownloadTextView.setText("记录同步下载完成");
					}

					break;
				case SHOW_DOWNLOAD_TEXT:
					if (!mDialog.isShowing()) {
						mDialog.show();
					}
					int downloadCount = msg.arg1;
					if (downloadCount == 0) {
						mDownloadTextView.setText("记录同步下载成功");
					} else {
						mDownloadTextView.setText("正在同步下载" + downloadCount + "条数据");
					}
					if (SynEducationRecordManager.isSyncUploadFinish) {
						mUploadTextView.setText("记录同步上传完成");
					}
					if (SynEducationRecordManager.isSyncDownloadFinish) {
						mDownloadTextView.setText("记录同步下载完成");
					}
					// 最后结果显示
					if (SynEducationRecordManager.isFinishSync()) {
						Toast.makeText(mContext, "同步完成", Toast.LENGTH_SHORT)
								.show();
						// 同步完成之后重置为默认值
						syncBookId = "";
						mDialog.dismiss();
					}
					break;
				case DISMISS:
					mDialog.dismiss();
					break;
			}
		}
	};

	public static boolean isAlive() {
		return isAlive;
	}

	/**
	 * The activity must set this to true before any progress can appear.
	 */
	public static void setAlive(boolean isAlive) {
		EducationRecordNotifyDialog.isAlive = isAlive;
	}


}
