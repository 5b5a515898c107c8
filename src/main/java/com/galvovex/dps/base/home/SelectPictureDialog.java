/*
 * Shows the user's avatar with rounded corners in a fixed-size dialog and lets them take or pick a
 * new picture. The capture and pick buttons start the camera or gallery through
 * HomeActivity.startActivityForResult with their own request codes, and the caller can push a new
 * image into the preview with setPicView. Closing hands whatever bitmap the preview holds to the
 * listener given to the latest show, then dismisses. Only the close button dismisses, since
 * outside taps are turned off.
 */
package com.galvovex.dps.base.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.galvovex.dps.base.home.HomeActivity.OnChengeUserIconListener;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;
import com.galvovex.dps.utils.BitmapUtils;

public class SelectPictureDialog {

	/**
	 * Dialog size in layout units is converted through AndroidUtils.transform before being applied
	 * to the window.
	 */
	private final int width = AndroidUtils.transform(220);
	private final int height = AndroidUtils.transform(250);
	/**
	 * Separate request codes let the activity's result tell a camera capture from a gallery pick.
	 */
	private final int REQUEST_CAPTURE = 0;
	private final int REQUEST_LOCAL = 1;

	/**
	 * Must be a HomeActivity, because both launchers cast it to call startActivityForResult.
	 */
	private Context mContext;
	private Dialog mDialog;

	private ImageView mCloseBtn;
	private ImageView mPictureView;
	private ImageView mSelectPictureBtn;
	private ImageView mCapturePictureBtn;

	private OnChengeUserIconListener onChengeUserIconListener;

	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mainpage_close_photo_dialog_btn:
				onCloseDialog();
				break;
			case R.id.mainpage_capture_btn:
				cameraCapture();
				break;
			case R.id.mainpage_select_pic_btn:
				localPicture();
				break;
			default:
				break;
			}
		}
	};

	public SelectPictureDialog(Context context) {
		this.mContext = context;

		mDialog = new Dialog(context, R.style.setdialog);
		Window window = mDialog.getWindow();
		window.setLayout(width, height);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// Only the close button ends the dialog, so the chosen picture always goes through
		// onCloseDialog.
		mDialog.setCanceledOnTouchOutside(false);

		initLayout();
		bindEvent();
	}

	private void bindEvent() {
		mCloseBtn.setOnClickListener(onClickListener);
		mCapturePictureBtn.setOnClickListener(onClickListener);
		mSelectPictureBtn.setOnClickListener(onClickListener);
	}

	private void initLayout() {
		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.main_page_selectpicture_dialog,
				null);

		mCloseBtn = (ImageView) view
				.findViewById(R.id.mainpage_close_photo_dialog_btn);
		mPictureView = (ImageView) view
				.findViewById(R.id.mainpage_temp_photo_view);
		mSelectPictureBtn = (ImageView) view
				.findViewById(R.id.mainpage_select_pic_btn);
		mCapturePictureBtn = (ImageView) view
				.findViewById(R.id.mainpage_capture_btn);

		mDialog.setContentView(view);
	}

	public void dismiss() {
		if (mDialog.isShowing()) {
			mDialog.dismiss();
		}
	}

	/**
	 * Reads the bitmap back from the preview, so it returns the last image set by setPicView.
	 */
	protected void onCloseDialog() {
		// 将bitmap转为BitmapDrawable后，才能将圆角图片提取出来
		Bitmap photoCache = ((BitmapDrawable) mPictureView.getDrawable())
				.getBitmap();

		onChengeUserIconListener.userIconChanged(photoCache);
		dismiss();
	}

	private void cameraCapture() {
		// Both launchers need mounted external storage; otherwise only a toast is shown and
		// nothing is started.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 是否插入SDCard
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			((HomeActivity) mContext).startActivityForResult(intent,
					REQUEST_CAPTURE);
		} else {
			Toast.makeText(mContext, "没有检测到SD卡", Toast.LENGTH_LONG).show();
		}
	}

	private void localPicture() {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) { // 是否插入SDCard
			// ACTION_PICK on the external images URI opens the gallery for one image.
			Intent intent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			intent.setType("image/*");
			((HomeActivity) mContext).startActivityForResult(intent,
					REQUEST_LOCAL);
		} else {
			Toast.makeText(mContext, "没有检测到SD卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * A call while the dialog is already visible is ignored, including its bitmap and listener.
	 */
	public void show(Bitmap bitmap, OnChengeUserIconListener listener) {
		if (!mDialog.isShowing()) {
			mDialog.show();
			// The preview and listener are set right after opening, so close reports to this
			// call's listener.
			setPicView(bitmap);
			onChengeUserIconListener = listener;
		}
	}

	/**
	 * A null bitmap, or a null rounding result, leaves the previous preview in place.
	 */
	public void setPicView(Bitmap bitmap) {
		if (bitmap != null) {
			// Radius is half the width, e.g. 200 px wide gives a 100 px radius, which rounds a
			// square image into a circle.
			Bitmap b = BitmapUtils.toRoundCorner(bitmap, bitmap.getWidth() / 2);
			if (b != null)
				mPictureView.setImageBitmap(b);
		}
	}
}
