package com.galvovex.dps.view.annotation;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.FrameLayout;

import com.galvovex.dps.activity.AbsActivity;
import com.galvovex.dps.founderclass.R;

import java.io.ByteArrayOutputStream;

/**
 * The hand-drawing board of a web page: the annotation overlay without page tools (browse,
 * recording, draft board). Save-and-quit tells the listener; the page then takes the drawing
 * (with the picture under it, if one was chosen) and the strokes.
 */
class JSAnnotationHelper extends AnnotationBoard implements IJSAnnotationHelper,
		OnActivityResultListener {
	private OnCloseListener mListener;

	JSAnnotationHelper(Context context, FrameLayout frame) {
		super(context, frame);
	}

	public void open(OnCloseListener listener) {
		mListener = listener;
		show(false);
		hideButtons(R.id.selectBtn, R.id.video_annotation, R.id.play_annotation, R.id.backplateBtn);
	}

	public void open(String shapes, OnCloseListener listener) {
		open(listener);
		mPaintView.fromJson(shapes);
	}

	public byte[] getBitmap(float scale) {
		Bitmap bitmap = mRoot == null ? null : snapshot(mRoot);
		if (bitmap == null) {
			return null;
		}
		int width = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int height = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	public String getShapes() {
		return mPaintView == null ? "[]" : mPaintView.toJson();
	}

	@Override
	void onSaveAndQuit() {
		dismissPopup();
		if (mListener != null) {
			mListener.onClose(mPaintView.isPainted(), mPicture != null);
		}
	}

	@Override
	void onPictureRequested() {
		// Screens other than the reader hand results on through this listener.
		if (mContext instanceof AbsActivity) {
			((AbsActivity) mContext).setOnActivityResultListener(this);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		handlePictureResult(requestCode, resultCode, data);
	}
}
