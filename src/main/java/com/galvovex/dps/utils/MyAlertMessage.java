package com.galvovex.dps.utils;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/**
 * Toasts and one shared progress dialog.
 */
public class MyAlertMessage {

	private static ProgressDialog mProgressDialog;

	public static void showToast(String message, Context context) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Shows the progress dialog with the message, in place of one still showing.
	 */
	public static void showProgressBar(String message, Context context) {
		dismissProgress();
		mProgressDialog = new ProgressDialog(context);
		mProgressDialog.setMessage(message);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Closes the progress dialog, if one shows.
	 */
	public static void dismissProgress() {
		if (mProgressDialog != null) {
			try {
				mProgressDialog.dismiss();
			} catch (Exception e) {
				// its window is already gone with its activity
			}
			mProgressDialog = null;
		}
	}
}
