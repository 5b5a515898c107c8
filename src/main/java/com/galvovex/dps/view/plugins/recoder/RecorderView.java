/*
 * Builds a button bar with a progress bar over a content area that shows either the record list or
 * the accompaniment, and drives one MediaRecorder and one MediaPlayer from it. The two never run
 * together: starting a recording first stops playback, and list taps are ignored while a recording
 * exists. The progress bar reports back through onComplete to save or drop a recording or to end
 * playback. finishRecording either inserts the record into the database and refreshes the list, or
 * deletes the record's folder. onPause, destroy and releaseResources all discard an unsaved
 * recording.
 */
package com.galvovex.dps.view.plugins.recoder;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.recorder.Record;
import com.galvovex.dps.db.business.RecorderSQLiteDatabase;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.eduactionrecord.entry.EducationRecord;
import com.galvovex.dps.view.eduactionrecord.util.EducationRecordUtil;
import com.galvovex.dps.view.eduactionrecord.util.FileHandlerUtil;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

import java.io.File;
import java.util.UUID;

/**
 * A recorder on the page: a bar to record (a tap pauses, a further tap goes on), stop, show the
 * recordings and show the accompaniment, with a progress bar up to the plugin's longest time. A
 * recording stopped, or saved at that time, is stored as a record and listed; a tap in the list
 * plays it.
 */
public class RecorderView extends PluginFrameLayout implements PluginView<Record>, View.OnClickListener,
		PlayerProgressBarView.IOnProgressbarComplete, RecordListView.IOnItemClickListener {

	private static final String TAG = "RecorderView";

	private final Context mContext;
	private Record mEntity;
	private String mUserId;
	private String mBookId;
	private ImageButton mRecordButton;
	private ImageButton mStopButton;
	private ImageButton mListButton;
	private PlayerProgressBarView mProgressBar;
	private RecordListView mRecordList;
	private AccompanmentView mAccompaniment;
	private MediaRecorder mRecorder;
	/** the record of the recording being made, stored when it is saved */
	private EducationRecord mRecording;
	private boolean mPaused;
	private MediaPlayer mPlayer;

	public RecorderView(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public void initialize(Record entity) {
		mEntity = entity;
		Box box = entity.getBoundBox();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(box.getWidth(), box.getHeight(),
				Gravity.LEFT);
		lp.leftMargin = box.getLeftMargin();
		lp.topMargin = box.getTopMargin();
		setLayoutParams(lp);
		// When the "data" preferences lack the ids, the fallback strings are used as they are,
		// both in file paths and in the stored record.
		SharedPreferences sp = mContext.getSharedPreferences("data", Context.MODE_PRIVATE);
		mUserId = sp.getString("user_id", "unknowUser");
		mBookId = sp.getString("bookID", "unknowBook");

		LinearLayout bar = new LinearLayout(mContext);
		bar.setBackgroundResource(R.drawable.btn_bg_for_recorder);
		bar.setGravity(Gravity.CENTER_VERTICAL);
		mRecordButton = addButton(bar, R.drawable.recorder_recording);
		mStopButton = addButton(bar, R.drawable.recorder_stop);
		mListButton = addButton(bar, R.drawable.recorder_file_list);
		addButton(bar, R.drawable.recorder_accompant);
		mProgressBar = new PlayerProgressBarView(mContext);
		mProgressBar.setOnProgressCompleteListener(this);
		// Zero width with weight 1 gives the progress bar all the bar width left after the four
		// buttons.
		bar.addView(mProgressBar, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));

		FrameLayout content = new FrameLayout(mContext);
		// the instruments' icons, under the list and the grid
		FrameLayout icons = new FrameLayout(mContext);
		content.addView(icons);
		// The list is keyed by the plugin's page index and id; it starts hidden and appears only
		// through the list button.
		mRecordList = new RecordListView(mContext, entity.getPageIndex(), entity.getId());
		mRecordList.setOnCustomItemListener(this);
		mRecordList.getViews().setVisibility(GONE);
		content.addView(mRecordList.getViews());
		mAccompaniment = new AccompanmentView(mContext, icons, entity.getAccompaniment(), entity);
		mAccompaniment.getView().setVisibility(GONE);
		content.addView(mAccompaniment.getView());

		LinearLayout column = new LinearLayout(mContext);
		column.setOrientation(LinearLayout.VERTICAL);
		column.addView(bar, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Zero height with weight 1 gives the content area all the height under the bar.
		column.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(column, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	private ImageButton addButton(LinearLayout bar, int image) {
		ImageButton button = new ImageButton(mContext);
		button.setBackgroundDrawable(null);
		button.setImageResource(image);
		button.setOnClickListener(this);
		bar.addView(button);
		return button;
	}

	@Override
	public void onClick(View v) {
		if (v == mRecordButton) {
			if (mRecorder == null) {
				startRecording();
				return;
			}
			if (mPaused) {
				mRecorder.resume();
				mProgressBar.startRun();
			} else {
				mRecorder.pause();
				mProgressBar.pauseRun();
			}
			mPaused = !mPaused;
			mRecordButton.setImageResource(mPaused ? R.drawable.recorder_recording
					: R.drawable.recorder_recording_pause);
		} else if (v == mStopButton) {
			if (mRecorder != null) {
				finishRecording(true);
			} else {
				stopPlaying();
			}
		} else if (v == mListButton) {
			toggle(mRecordList.getViews(), mAccompaniment.getView());
		} else {
			toggle(mAccompaniment.getView(), mRecordList.getViews());
		}
	}

	/** Shows {@code view} or hides it; the other one of the two hides. */
	private void toggle(View view, View other) {
		// A visible view hides and a hidden one shows, while the other always hides, so the list
		// and the accompaniment never show together.
		view.setVisibility(view.getVisibility() == VISIBLE ? GONE : VISIBLE);
		other.setVisibility(GONE);
	}

	/** Records (AMR) into a new record's folder, the bar running up to the longest time. */
	private void startRecording() {
		// Playback ends first, so the progress bar is free to switch from playing to recording.
		stopPlaying();
		EducationRecord record = new EducationRecord(UUID.randomUUID().toString());
		record.setName("录音" + EducationRecordUtil.formatTime(System.currentTimeMillis()));
		record.setUserId(mUserId);
		record.setBookId(mBookId);
		record.setPageNum(mEntity.getPageIndex());
		record.setExfcId(String.valueOf(mEntity.getId()));
		String path = EducationRecordUtil.getFileName(mUserId, record.getId(), "record.amr");
		// The record's folder is created here because the recorder writes only the file, not its
		// parent folders.
		new File(path).getParentFile().mkdirs();
		mRecorder = new MediaRecorder();
		// MediaRecorder needs source, format, encoder and output file set in this order before
		// prepare; another order throws IllegalStateException.
		try {
			mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mRecorder.setOutputFile(path);
			mRecorder.prepare();
			mRecorder.start();
		} catch (Exception e) {
			// On failure the recorder is released and nulled, so the next tap starts afresh, and
			// the new folder is removed; mRecording is left untouched.
			LogTag.error(TAG, "cannot record " + path + ": " + e.getMessage());
			mRecorder.release();
			mRecorder = null;
			FileHandlerUtil.deleteDirectory(new File(path).getParent());
			return;
		}
		// mRecording is set only once start succeeded, so it is paired with a non-null mRecorder.
		mRecording = record;
		mPaused = false;
		mRecordButton.setImageResource(R.drawable.recorder_recording_pause);
		mProgressBar.setMax(mEntity.getMaxLength());
		mProgressBar.setState(PlayerProgressBarView.STATE_IS_RECORDING);
		mProgressBar.startRun();
	}

	/**
	 * Ends the recording being made, if any: stored and listed, or its folder deleted.
	 */
	private void finishRecording(boolean save) {
		// Returning early when nothing records lets onPause call this unconditionally.
		if (mRecorder == null) {
			return;
		}
		try {
			mRecorder.stop();
		} catch (RuntimeException e) {
			// stopped before any sound was recorded: there is nothing to keep
			LogTag.error(TAG, "recording not kept: " + e.getMessage());
			save = false;
		}
		// Release runs whether or not stop threw, so the recorder is always freed and the bar and
		// button return to idle.
		mRecorder.release();
		mRecorder = null;
		mProgressBar.stopRun();
		mProgressBar.setState(PlayerProgressBarView.STATE_NONE);
		mRecordButton.setImageResource(R.drawable.recorder_recording);
		if (save) {
			new RecorderSQLiteDatabase(mContext).insertRecorder(mRecording);
			mRecordList.refreshRecordList();
		} else {
			// The unsaved recording is removed through the path getFileName gives for a null file
			// name, while saved ones get a database row and a refreshed list.
			FileHandlerUtil.deleteDirectory(EducationRecordUtil.getFileName(mUserId, mRecording.getId(),
					null));
		}
		// Cleared so a later call never stores or deletes a stale record.
		mRecording = null;
	}

	/** Plays a recording of the list, its record.amr or else its record.mp3. */
	@Override
	public void onItemClick(EducationRecord entity, int position) {
		// Ignored while recording, so a list tap cannot take over the progress bar.
		if (mRecorder != null) {
			// the bar is the recording's
			return;
		}
		stopPlaying();
		String path = EducationRecordUtil.getFileName(entity.getUserId(), entity.getId(), "record.amr");
		String mp3 = EducationRecordUtil.getFileName(entity.getUserId(), entity.getId(), "record.mp3");
		// The AMR file is preferred; the MP3 is used only when the AMR is missing and the MP3
		// exists. If neither exists the AMR path is tried, prepare fails and the error is logged.
		if (!new File(path).exists() && new File(mp3).exists()) {
			path = mp3;
		}
		mPlayer = new MediaPlayer();
		try {
			mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mPlayer.setDataSource(path);
			mPlayer.prepare();
		} catch (Exception e) {
			LogTag.error(TAG, "cannot play " + path + ": " + e.getMessage());
			mPlayer.release();
			mPlayer = null;
			return;
		}
		mPlayer.start();
		// Rounds the duration up to whole seconds: 2001 ms gives 3, 2000 ms gives 2.
		mProgressBar.setMax((mPlayer.getDuration() + 999) / 1000);
		mProgressBar.setState(PlayerProgressBarView.STATE_IS_PLAYING);
		mProgressBar.startRun();
	}

	@Override
	public void getRecordCount(int count) {
	}

	private void stopPlaying() {
		if (mPlayer == null) {
			return;
		}
		mPlayer.release();
		mPlayer = null;
		mProgressBar.stopRun();
		mProgressBar.setState(PlayerProgressBarView.STATE_NONE);
	}

	/** 1: save the recording at the longest time; 2: the playing ended; 3: cancel the recording. */
	@Override
	public void onComplete(int state) {
		// Only 2 ends playback; any other state goes to finishRecording, which saves only on 1, so
		// 3 and any unknown value discard the recording.
		if (state == 2) {
			stopPlaying();
		} else {
			finishRecording(state == 1);
		}
	}

	@Override
	public void onRender() {
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void destroy() {
		clearAnimation();
		// Going through onPause means leaving the page drops an unsaved recording and stops
		// playback.
		onPause();
	}

	@Override
	public void releaseResources() {
		// Recording and playback stop before the progress bar, accompaniment and list are
		// released.
		onPause();
		mProgressBar.destory();
		mAccompaniment.release();
		mRecordList.releaseResource();
	}

	/** Stops recording, without keeping the recording, and playing. */
	@Override
	public void onPause() {
		// The recording is discarded, not saved; finishRecording and stopPlaying each do nothing
		// when idle.
		finishRecording(false);
		stopPlaying();
	}

	@Override
	public void onResume() {
	}
}
