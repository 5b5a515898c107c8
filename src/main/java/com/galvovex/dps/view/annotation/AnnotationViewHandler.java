package com.galvovex.dps.view.annotation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.galvovex.dps.core.readerpage.ReaderActivity;
import com.galvovex.dps.core.readerpage.view.ReaderLayout;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.BitmapUtils;
import com.galvovex.dps.view.eduactionrecord.business.EducationRecordManager;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Annotation on one reader page: a drawing over the page, the draft board (a white board over the
 * page) or a picture from the camera or the gallery to draw on, and screen recording with or
 * without sound. Save-and-quit keeps a drawing over the page as an annotation record (type 3:
 * endorse.vg, endorse.png, preview.png), which the page then shows; a drawing on the board as a
 * screen capture (type 2: preview.png, and captuerimage for the picture); a recording as a
 * screen-recording record (type 4: record.mp4 and preview.png).
 */
public class AnnotationViewHandler extends AnnotationBoard {
	/** The recording's file in its record folder. */
	static final String VIDEO_FILE = "record.mp4";

	private final ReaderLayout mLayout;
	private ScreenRecorder mRecorder;
	private EducationRecord mVideoRecord;

	/**
	 * @param layout the page the overlay covers
	 */
	public AnnotationViewHandler(Context context, ReaderLayout layout) {
		super(context, layout);
		mLayout = layout;
	}

	/** Opens a drawing over the page. */
	public void openAnnotation() {
		if (!isOpen()) {
			show(false);
		}
	}

	/** Opens the draft board over the page. */
	public void openDraft() {
		if (!isOpen()) {
			show(true);
		} else {
			setBackplate(true);
		}
	}

	/** Offers the camera or the gallery for a picture to draw on. */
	public void onCapture() {
		openAnnotation();
		// The toolbar is laid out first, so that the choice shows beside its picture button.
		mHost.post(new Runnable() {
			public void run() {
				if (isOpen()) {
					showPictureSources(mButtons.findViewById(R.id.capture));
				}
			}
		});
	}

	/**
	 * Starts recording the screen.
	 *
	 * @param withSound false: silent
	 */
	public void onVideo(boolean withSound) {
		openAnnotation();
		if (mRecorder == null) {
			startRecording(withSound);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		handlePictureResult(requestCode, resultCode, data);
	}

	/**
	 * Takes the overlay off the page unsaved; a recording running is kept. The reader's panel
	 * takes its drawing and capture tools up again.
	 */
	@Override
	void close() {
		boolean open = isOpen();
		if (mRecorder != null) {
			stopRecording();
		}
		super.close();
		if (open && mContext instanceof ReaderActivity && ((ReaderActivity) mContext).mGeneralButtonBar != null) {
			((ReaderActivity) mContext).mGeneralButtonBar.getmGridview().setCurrentClass(-1);
		}
	}

	@Override
	void onVideoButton() {
		if (mRecorder != null) {
			stopRecording();
		} else {
			startRecording(true);
		}
	}

	@Override
	void onSaveAndQuit() {
		if (mRecorder != null) {
			stopRecording();
		}
		saveAnnotation();
		close();
		// The page shows its annotations, the one just saved among them.
		mLayout.initDerivedData();
	}

	private List<EducationRecord> records(int type) {
		return AnnotationRecords.inPage(mContext, AnnotationRecords.userId(mContext),
				AnnotationRecords.bookId(mContext), pageNum(), type);
	}

	private EducationRecord newRecord(int type, String name) {
		return AnnotationRecords.create(type, AnnotationRecords.userId(mContext),
				AnnotationRecords.bookId(mContext), pageNum(), name);
	}

	private int pageNum() {
		return mLayout.getPageIndex() + 1;
	}

	private void startRecording(boolean withSound) {
		EducationRecord record = newRecord(EducationRecordUtil.RECORD_SCREEN_TYPE, "录屏");
		ScreenRecorder recorder = new ScreenRecorder();
		if (!recorder.start(mHost.getRootView(), AnnotationRecords.file(record, VIDEO_FILE),
				withSound)) {
			toast("录屏失败");
			return;
		}
		mRecorder = recorder;
		mVideoRecord = record;
		Button button = (Button) mButtons.findViewById(R.id.video_annotation);
		button.setSelected(true);
		button.setText("停止录屏");
	}

	private void stopRecording() {
		Bitmap preview = snapshot(mHost);
		boolean ok = mRecorder.stop();
		mRecorder = null;
		EducationRecord record = mVideoRecord;
		mVideoRecord = null;
		Button button = (Button) mButtons.findViewById(R.id.video_annotation);
		button.setSelected(false);
		button.setText("录屏");
		if (ok) {
			record.setFilePath(AnnotationRecords.file(record, VIDEO_FILE));
			ok = writePng(preview, AnnotationRecords.file(record,
					EducationRecordUtil.RECORD_SCREEN_BACKGROUND))
					&& EducationRecordManager.save(mContext, record);
		}
		if (!ok) {
			FileHandlerUtil.deleteDirectory(AnnotationRecords.file(record, null));
		}
		toast(ok ? "录屏已保存" : "录屏失败");
	}

	@Override
	void onPlayButton(View anchor) {
		final List<EducationRecord> videos = records(EducationRecordUtil.RECORD_SCREEN_TYPE);
		if (videos.isEmpty()) {
			toast("本页没有录屏");
			return;
		}
		List<String> names = new ArrayList<String>();
		for (EducationRecord r : videos) {
			names.add(r.getName() + "  " + EducationRecordUtil.formatTime(r.getTimeCreated()));
		}
		View content = LayoutInflater.from(mContext).inflate(R.layout.annotation_video_view, null);
		ListView list = (ListView) content.findViewById(R.id.annotation_video_list);
		list.setAdapter(new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1,
				names));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				dismissPopup();
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType(Uri.fromFile(new File(AnnotationRecords.file(
						videos.get(position), VIDEO_FILE))), "video/mp4");
				try {
					mContext.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					toast("没有可用的播放器");
				}
			}
		});
		showPopup(content, anchor);
	}

	/**
	 * Saves the drawing, if there is one: over the page as an annotation, which the page then
	 * shows; on the board as a screen capture of the board.
	 */
	private void saveAnnotation() {
		boolean board = isBackplateShown();
		if (!mPaintView.isPainted() && !(board && mPicture != null)) {
			return;
		}
		EducationRecord record = board ? newRecord(EducationRecordUtil.SCREEN_CAPTURE_TYPE,
				mPicture != null ? "拍照" : "草稿") : newRecord(EducationRecordUtil.ANNOTATION_TYPE,
				EducationRecordUtil.DEFAULT_ANN_NAME);
		String preview = AnnotationRecords.file(record, EducationRecordUtil.BACKGROUND_IMG);
		record.setFilePath(preview);
		boolean ok = writePng(snapshot(mHost), preview);
		if (ok && board && mPicture != null) {
			try {
				BitmapUtils.saveBitmap(mPicture, AnnotationRecords.file(record,
						EducationRecordUtil.CAPTURE_IMAGE_NAME));
			} catch (IOException e) {
				ok = false;
			}
		}
		if (ok && !board) {
			ok = FileHandlerUtil.saveFile(AnnotationRecords.file(record,
					EducationRecordUtil.SHAPES), mPaintView.toJson())
					&& writePng(mPaintView.getDrawingBitmap(), AnnotationRecords.file(record,
							EducationRecordUtil.TRANSPARENT_IMG));
		}
		ok = ok && EducationRecordManager.save(mContext, record);
		if (!ok) {
			FileHandlerUtil.deleteDirectory(AnnotationRecords.file(record, null));
		}
		toast(ok ? "保存成功" : "保存失败");
	}

	private static boolean writePng(Bitmap bitmap, String path) {
		if (bitmap == null) {
			return false;
		}
		try {
			BitmapUtils.savePngBitmap(bitmap, path);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
