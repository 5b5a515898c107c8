/*
 * Shows a picture file in a full-screen dialog in one of two modes. In full-screen mode the bitmap
 * becomes the frame's background and the close button dismisses the dialog. In the other mode the
 * bitmap goes into the ImageView, the close button is hidden, and any touch on the frame dismisses
 * it. show and dismiss share one timestamp, so any call within 1000 ms of the last accepted call
 * is ignored. Each bitmap is decoded in show and recycled in dismiss.
 */
package com.galvovex.dps.view.eduactionrecord.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.dps.founderclass.R;

public class ShowPictureDialog {
	private Context mContext;
	private Dialog mDialog;
	private FrameLayout mLayout;
	private ImageView mImageView;
	private Button mCloseButton;
	private boolean isShowFullScreen;
	private Bitmap mBitmap;
	/**
	 * Time in milliseconds of the last accepted show or dismiss; starting at 0 lets the first show
	 * pass.
	 */
	private long timestamp = 0;


	public ShowPictureDialog(Context context, boolean isShowFullScreen) {
		mContext = context;
		mDialog = new Dialog(context, R.style.dialog);
		Window window = mDialog.getWindow();
		this.isShowFullScreen = isShowFullScreen;
		window.setFlags(LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_FULLSCREEN);
		window.setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 255);
		mDialog.setContentView(R.layout.show_picture);
		mLayout = (FrameLayout) mDialog.findViewById(R.id.show_img_layout);
		mImageView = (ImageView) mDialog.findViewById(R.id.show_img_view);
		mCloseButton = (Button) mDialog.findViewById(R.id.pic_close_btn);

		// The frame gets a minimum size equal to the screen, so the picture area covers the
		// display even if the image is smaller.
		DisplayMetrics dm = context.getApplicationContext().getResources().getDisplayMetrics();
		FrameLayout l = (FrameLayout) mDialog.findViewById(R.id.show_img_layout);
		l.setMinimumHeight(dm.heightPixels);
		l.setMinimumWidth(dm.widthPixels);

		if (isShowFullScreen) {
			mImageView
					.setLayoutParams(new FrameLayout.LayoutParams(
							LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT));

			mCloseButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
		} else {
			mCloseButton.setVisibility(Button.INVISIBLE);
			l.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					dismiss();
					// Returning false does not consume the touch; dismiss's own one-second
					// throttle keeps the repeated touch events of one gesture from dismissing
					// again.
					return false;
				}
			});
		}
	}

	public synchronized void show(String url) {
		long temp = System.currentTimeMillis();
		// For example, after a show at 5000 ms, a dismiss at 5600 ms is ignored and one at 6000 ms
		// goes through.
		if (temp - timestamp >= 1000) {
			timestamp = temp;
			// A dialog that is already showing keeps its current picture; the new path is ignored.
			if (mDialog != null && !mDialog.isShowing()) {
				if (isShowFullScreen) {
					// BitmapFactory.decodeFile returns null for a file that cannot be decoded, and
					// the dialog then shows with no picture.
					mBitmap = BitmapFactory.decodeFile(url);
					mLayout.setBackgroundDrawable(new BitmapDrawable(mBitmap));
					mDialog.show();
				} else {
					mBitmap = BitmapFactory.decodeFile(url);
					mImageView.setImageBitmap(mBitmap);
					mDialog.show();
				}
			}
		}

	}

	@SuppressWarnings("deprecation")
	public synchronized void dismiss() {
		long temp = System.currentTimeMillis();
		if (temp - timestamp >= 1000) {
			timestamp = temp;
			mDialog.dismiss();
			if (isShowFullScreen) {
				mLayout.setBackgroundDrawable(null);
				// The drawable is cleared before the bitmap is recycled so that the layout no
				// longer draws a recycled bitmap; setting the field to null lets the next show
				// decode afresh.
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}
			} else {
				mImageView.setBackgroundDrawable(null);
				if (mBitmap != null && !mBitmap.isRecycled()) {
					mBitmap.recycle();
					mBitmap = null;
				}
			}
		}
	}
}
