/*
 * Stands in for the quiz on a reader page with a stretched image that fills the entity's bound
 * box. Clicking the image starts QuizActivity with the entity's folder, id and page index, so the
 * quiz runs full screen there. onRender registers the view with the QuizManager15 singleton as its
 * current quiz view.
 */
package com.galvovex.dps.view.plugins.quiz;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.galvovex.cebx.internal.domain.plugin.Box;
import com.galvovex.cebx.internal.domain.plugin.quiz.QUIZ;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.view.html5.HTML5WebView;
import com.galvovex.dps.view.plugins.common.PluginFrameLayout;
import com.galvovex.dps.view.plugins.common.PluginView;

public class QuizView15 extends PluginFrameLayout implements
		PluginView<QUIZ> {
	private static final String TAG = "QuizView";
	private Context mContext;

	private QUIZ mEntity;
	private ProgressDialog mProgressIndicator;

	public HTML5WebView mWebView;

	private FrameLayout mWebViewLayout;
	private ImageView mImageView;
	private Bitmap mBitmap;

	public QuizView15(Context context) {
		super(context);
		mContext = context;
		mProgressIndicator = new ProgressDialog(mContext);
		mProgressIndicator.setProgressStyle(ProgressDialog.STYLE_SPINNER);

	}

	@Override
	public void initialize(QUIZ entity) {
		// 构造ImageView的LayoutParams
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
				FrameLayout.LayoutParams.FILL_PARENT, Gravity.LEFT);
		mImageView =new ImageView(mContext);
		mBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.test_plugin);
		mImageView.setImageBitmap(mBitmap);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		mImageView.setLayoutParams(lp);
		this.addView(mImageView);
		// mEntity, set on the next line, is read when the image is clicked.
		mImageView.setOnClickListener(mVClickListener);
		mEntity = entity;

		setLayout(entity.getBoundBox());
	}

	@Override
	public void onRender() {
		QuizManager15.getQuizManagerInstance().setCurrentQuizView(this);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {
	}

	@Override
	public void destroy() {
		getView().clearAnimation();
		// The web view is detached and destroyed only when one has been set; both destroy and
		// releaseResources null the field, so whichever runs second skips this.
		if (mWebView != null) {
			removeView(mWebViewLayout);
			mWebView.destroy();
			mWebView = null;
		}
	}

	@Override
	public void releaseResources() {
		if (mWebView != null) {
			removeView(mWebViewLayout);
			mWebView.destroy();
			mWebView = null;
		}
	}

	private void setLayout(Box box) {
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(box.getWidth(),
				box.getHeight(), Gravity.LEFT);
		layoutParams.leftMargin = box.getLeftMargin();
		layoutParams.topMargin = box.getTopMargin();
		setLayoutParams(layoutParams);
	}
	
	View.OnClickListener mVClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// These extras are the ones QuizActivity.getIntentData reads: folder path, plugin id
			// and page index.
			Intent intent = new Intent(mContext, QuizActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString(QuizActivity.INDEX_LOC, mEntity.getIndex_Loc());
			bundle.putInt(QuizActivity.PLUGIN_ID, mEntity.getId());
			bundle.putInt(QuizActivity.PAGE_INDEX, mEntity.getPageIndex());
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		} 
	};
}
