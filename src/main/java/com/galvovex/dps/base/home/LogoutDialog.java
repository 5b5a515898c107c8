/*
 * Asks the user to confirm leaving the home screen and, on confirm, tears down the session before
 * returning to login. Confirm branches on the static user type: a student sends the broadcast
 * service a logged-out state commit, and a teacher stops any running screen broadcast and sends a
 * cancel-all command. Every confirm then records active duration, starts a statistics upload on a
 * new thread, stops downloads, opens LoginActivity, stops the broadcast service, resets the app
 * status and notification messages, and finishes the home activity. Cancel restarts a teacher's
 * screen broadcast when its flag is still set.
 */
package com.galvovex.dps.base.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.base.login.LoginActivity;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.download.downloadfile.DownloadFileManager;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;
import com.galvovex.dps.utils.statistic.StatisticManager;
import com.galvovex.dps.view.notification.NotificationView;

public class LogoutDialog {

	private Dialog mDialog;
	/**
	 * Typed as HomeActivity rather than Context because the buttons call its
	 * cancelScreenBroadcast, startScreenBroadcast and finish.
	 */
	private HomeActivity mContext;
	private TextView mTitle;
	private TextView mOk;
	private TextView mCancle;

	/**
	 * The view is inflated and wired once here; later shows only change the title text.
	 */
	public LogoutDialog(HomeActivity context) {
		this.mContext = context;
		mDialog = new Dialog(context, R.style.setdialog);
		Window window = mDialog.getWindow();
		window.setLayout(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		mDialog.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);
		// A tap outside closes the dialog without running either button branch, so a teacher's
		// screen broadcast is not restarted then.
		mDialog.setCanceledOnTouchOutside(true);

		LayoutInflater mInflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.main_login_out, null);

		mTitle = (TextView) view.findViewById(R.id.home_logout_title);
		mOk = (TextView) view.findViewById(R.id.home_logout_ok_btn);
		mCancle = (TextView) view.findViewById(R.id.home_logout_cancel_btn);

		mDialog.setContentView(view);

		mOk.setOnClickListener(onClickListener);
		mCancle.setOnClickListener(onClickListener);
	}

	/**
	 * The given text replaces the title on every call before the dialog is shown.
	 */
	public void show(String str) {
		mTitle.setText(str);
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}

	/**
	 * One listener serves both buttons and picks the action by view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.home_logout_ok_btn:
				dismiss();
				Client.initMonitorStateForTeacher();
				// User type is compared as a literal string; null or any other value skips both
				// branches and only the shared teardown below runs.
				if (DPSApplication.mUserType != null && DPSApplication.mUserType.equals("student")) {
					Client.setStudentNeedForScreen(false);
					Intent intent = new Intent(mContext,
							BroadcastService.class);
					intent.putExtra("state_logined", false);
					// The command travels as its enum ordinal, so sender and service must agree on
					// the order of BroadcastCommand constants.
					intent.putExtra("broadcast_service",
							BroadcastCommand.STUDENT_COMMIT_USER_STATE.ordinal());
					mContext.startService(intent);
				} else if (DPSApplication.mUserType != null && DPSApplication.mUserType.equals("teacher")) {
					// The flag is cleared before the broadcast is cancelled, so the cancel branch
					// below will not restart it.
					if (Client.getTeacherScreenBroadcastState()) {
						Client.setTeacherScreenBroadcastState(false);
						mContext.cancelScreenBroadcast();
					}
					Intent intent2 = new Intent(mContext,
							BroadcastService.class);
					intent2.putExtra("broadcast_service",
							BroadcastCommand.TEACHER_CANCEL_ALL_STATE.ordinal());
					mContext.startService(intent2);
				}
				// Duration is now minus clientUpdateTime plus the stored clientDureation; e.g.
				// last update at 1000 ms, now 5000 ms and 2000 ms stored gives 6000 ms.
				DurationStatistisUtil.clientActive(DurationStatistisUtil.clientActiveTime,
						System.currentTimeMillis(),
						System.currentTimeMillis()
								- DurationStatistisUtil.clientUpdateTime
								+ DurationStatistisUtil.clientDureation);
				StatisticManager statisticManager = new StatisticManager(mContext);
				// The upload runs on its own thread and nothing waits for it before the activity
				// finishes.
				new Thread(statisticManager).start();
				
				DownloadFileManager.getInstance().closeDownloadTask();
				Intent intent = new Intent(mContext,
						LoginActivity.class);
				intent.putExtra("quit", true);
				mContext.startActivity(intent);
				mContext.stopService(new Intent(mContext,
						BroadcastService.class));
				// Marks the app as not logged in for code that reads DPSApplication.mStatus.
				DPSApplication.mStatus = DPSApplication.APP_STATUS_NOT_LANDED;
				NotificationView.mMessages.clear();
				mContext.finish();

				break;
			case R.id.home_logout_cancel_btn:
				// Only a teacher whose broadcast flag is still true gets the screen broadcast
				// restarted; everyone else just sees the dialog close.
				if (DPSApplication.mUserType != null && DPSApplication.mUserType.equals("teacher") && Client.getTeacherScreenBroadcastState()) {
					mContext.startScreenBroadcast();
				}
				dismiss();
				break;
			default:
				break;
			}
		}
	};

}
