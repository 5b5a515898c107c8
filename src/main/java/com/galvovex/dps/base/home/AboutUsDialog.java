/*
 * Builds an about dialog once, in the constructor, and exposes only show and dismiss for it. The
 * constructor inflates the layout, fills in the annotation core version from PaintView and the app
 * version from the package manager, then sets the view at a fixed size. Show and dismiss just
 * forward to the one Dialog, so the same instance can be shown again.
 */
package com.galvovex.dps.base.home;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.AndroidUtils;

import touchvg.view.PaintView;

/**
 * 点击关于我们图标后显示的弹窗
 * 
 */
public class AboutUsDialog {
	private Context mContext;
	private Dialog mDialog;
	/** 批注内核版本 */
	private TextView mCoreAnnoVersionTextView;
	/** 预览版本 */
	private TextView mShowVersionTextView;
	/** 应用版本 */
	private TextView mAppVersionTextView;
	
	/**
	 * Dialog content size, computed once at class initialisation by passing raw numbers through
	 * AndroidUtils.transform.
	 */
	private static final int WIDTH = AndroidUtils
			.transform(354);
	private static final int HEIGHT = AndroidUtils.transform(395);

	public AboutUsDialog(Context context) {
		this.mContext = context;
		mDialog = new Dialog(mContext, R.style.setdialog);
		Window window = mDialog.getWindow();
		window.setLayout(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// Tapping outside the dialog dismisses it.
		mDialog.setCanceledOnTouchOutside(true);
		LayoutInflater inflater = (LayoutInflater) mContext.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.main_page_about_us, null);
		
		mCoreAnnoVersionTextView = (TextView) view.findViewById(R.id.annotation_version);
		mShowVersionTextView     = (TextView) view.findViewById(R.id.show_version);
		mAppVersionTextView      = (TextView) view.findViewById(R.id.app_version);
		
		//取批注内核版本
		String coreVersion = "批注内核" + PaintView.getAndroidVersion();
		mCoreAnnoVersionTextView.setText(coreVersion);
		//获取应用版本信息
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		String pkName = context.getPackageName();
		String versionName = "";
		// A NameNotFoundException leaves a fixed failure message in place of the version name.
		try {
			pi = pm.getPackageInfo(pkName, 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			versionName = "获取版本信息失败";
			e.printStackTrace();
		}
		mAppVersionTextView.setText(versionName);
		
		// Content is set last, after every text view is filled, and its layout params fix it at
		// WIDTH by HEIGHT.
		mDialog.setContentView(view, new ActionBar.LayoutParams(
				WIDTH, HEIGHT));
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
