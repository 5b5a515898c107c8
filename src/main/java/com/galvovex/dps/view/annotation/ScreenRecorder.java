package com.galvovex.dps.view.annotation;

import android.graphics.Canvas;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import java.io.File;

/**
 * Records what a view (the activity's window) shows into an MP4 file, ten frames a second, with
 * the microphone's sound or silent: the view is drawn into the MediaRecorder's input surface.
 * Needs Android 5 (surface video source); where the recorder can't start, start() says so.
 */
class ScreenRecorder {
	private static final int FRAME_MS = 100;
	private static final int MAX_WIDTH = 1280;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MediaRecorder mRecorder;
	private Surface mSurface;
	private View mView;
	private String mPath;
	private float mScale;

	private final Runnable mFrame = new Runnable() {
		public void run() {
			try {
				Canvas canvas = Build.VERSION.SDK_INT >= 23 ? mSurface.lockHardwareCanvas()
						: mSurface.lockCanvas(null);
				canvas.scale(mScale, mScale);
				mView.draw(canvas);
				mSurface.unlockCanvasAndPost(canvas);
			} catch (RuntimeException e) {
				// A frame that can't be drawn is skipped.
			}
			mHandler.postDelayed(this, FRAME_MS);
		}
	};

	/**
	 * @return whether recording started; false leaves no file behind
	 */
	boolean start(View view, String path, boolean withSound) {
		if (Build.VERSION.SDK_INT < 21 || view.getWidth() <= 0 || view.getHeight() <= 0) {
			return false;
		}
		mView = view;
		mPath = path;
		mScale = Math.min(1f, (float) MAX_WIDTH / view.getWidth());
		// Encoders want sizes in multiples of 16.
		int width = ((int) (view.getWidth() * mScale)) & ~15;
		int height = ((int) (view.getHeight() * mScale)) & ~15;
		try {
			new File(path).getParentFile().mkdirs();
			mRecorder = new MediaRecorder();
			if (withSound) {
				mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}
			mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
			mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			mRecorder.setOutputFile(path);
			mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
			if (withSound) {
				mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			}
			mRecorder.setVideoSize(width, height);
			mRecorder.setVideoFrameRate(1000 / FRAME_MS);
			mRecorder.setVideoEncodingBitRate(2000000);
			mRecorder.prepare();
			mSurface = mRecorder.getSurface();
			if (mSurface == null) {
				throw new IllegalStateException("no input surface");
			}
			mRecorder.start();
		} catch (Exception e) {
			release();
			new File(path).delete();
			return false;
		}
		mHandler.post(mFrame);
		return true;
	}

	boolean isRecording() {
		return mRecorder != null;
	}

	/**
	 * @return whether a playable file was written; if not, the file is deleted
	 */
	boolean stop() {
		if (mRecorder == null) {
			return false;
		}
		mHandler.removeCallbacks(mFrame);
		boolean ok;
		try {
			mRecorder.stop();
			ok = new File(mPath).length() > 0;
		} catch (RuntimeException e) {
			// stop() fails when no frame was recorded.
			ok = false;
		}
		release();
		if (!ok) {
			new File(mPath).delete();
		}
		return ok;
	}

	private void release() {
		if (mRecorder != null) {
			mRecorder.release();
			mRecorder = null;
		}
		mSurface = null;
	}
}
