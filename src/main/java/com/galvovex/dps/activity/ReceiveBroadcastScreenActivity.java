/*
 * Shows a screen broadcast as a full-screen image and keeps it updated while the screen is in
 * front. The first frame comes from the launching intent, and later frames arrive through a local
 * receiver. On resume, the activity registers that receiver, replays commands for any stored
 * student states, and starts the broadcast service. On pause, it sends release commands,
 * unregisters, and drops the receiver, so the receiver exists only between onResume and onPause.
 */
package com.galvovex.dps.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.broadcast.AbsLocalReceiver;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.BroadcastService;
import com.galvovex.dps.core.broadcast.Client;
import com.galvovex.dps.founderclass.R;
import com.galvovex.dps.utils.statistic.DurationStatistisUtil;

public class ReceiveBroadcastScreenActivity extends Activity {
	private static final String TAG = "ReceiveBroadcastScreenActivity";

	private MyReceiver mReceiver = null;

	private ImageView mImgReceiveBroadcastScreen;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.receive_broadcast_screen);
		mImgReceiveBroadcastScreen = (ImageView) findViewById(R.id.img_receive_broadcast_screen);

		Intent it = getIntent();
		if (it != null) {
			byte[] screenData = it.getByteArrayExtra("screen_broadcast_data");
			// The extra holds encoded image bytes, and the whole array is decoded into the first
			// frame shown.
			Bitmap bt = BitmapFactory.decodeByteArray(screenData, 0, screenData.length);
			mImgReceiveBroadcastScreen.setImageBitmap(bt);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 检测并统计上次活动时长
		DurationStatistisUtil.checkClientActiveTime();

		// 初始化广播接收器
		if (mReceiver == null) {
			mReceiver = new MyReceiver(this);
		}
		// Registration happens on every resume and is paired with the unregister in onPause, which
		// keeps the two calls balanced.
		registerReceiver(mReceiver, new IntentFilter(
				"com.galvovex.dps.activity.absActivity.loacl_receiver"));

		// 根据存储的状态条件获取信令并执行相关动作
		if (DPSApplication.mUserType != null
				&& DPSApplication.mUserType.equals("student")) {
			// Each stored student state that is set is re-sent as its command, so returning to
			// this screen restores the same conditions.
			if (Client.isStudentBlackScreen()) {
				mReceiver.sendCommand(1, this,
						null);
			}
			if (Client.isStudentLocked()) {
				mReceiver.sendCommand(5,
						this, null);
			}
			if (Client.isStudentIsMuted()) {
				mReceiver.sendCommand(3, this,
						null);
			}
			if (Client.studentNeedForScreen()) {
				mReceiver.sendCommand(12,
						this, null);
			}
		}
		Intent service = new Intent(this, BroadcastService.class);
		// The service is started with the NONE ordinal, so it runs without being asked for a
		// specific action.
		service.putExtra("broadcast_service",
				BroadcastCommand.NONE.ordinal());
		startService(service);

		// 检测并设置新活动时间戳
		DurationStatistisUtil.check(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (DPSApplication.mUserType != null
				&& DPSApplication.mUserType.equals("student")) {
			// For students, three commands are always sent on pause, plus a fourth when the
			// black-screen state is set.
			mReceiver.sendCommand(6, this,
					null);

			mReceiver.sendCommand(4, this, null);
			
			mReceiver.sendCommand(13, this, null);
			
			if (Client.isStudentBlackScreen()) {
				mReceiver.sendCommand(2,
						this, null);
			}
		} else if ("teacher".equals(DPSApplication.mUserType)) {
			if (Client.getTeacherScreenBroadcastState()) {
				mReceiver.removeScreenBroadcast();
			}
		}
		// The receiver is unregistered before it is released and nulled, and the next onResume
		// builds a fresh one.
		unregisterReceiver(mReceiver);
		// 释放
		mReceiver.onDestory();
		mReceiver = null;

		// 检测并设置新活动时间戳
		DurationStatistisUtil.check(this);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back returns false without reaching super.onKeyDown, so the default back handling
			// there is skipped.
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	class MyReceiver extends AbsLocalReceiver {

		public MyReceiver(Context context) {
			super(context);
		}

		@Override
		public void sendCommand(int command, Context context, Intent intent) {
			switch (command) {
			// 处理屏幕广播
			case 18:
				// Command 18 carries either a new frame (when "opend" is true) or the end of the
				// broadcast, which closes this screen.
				boolean opend = intent.getBooleanExtra("opend", false);
				if (opend) {
					byte[] screenData = intent
							.getByteArrayExtra("screen_broadcast_data");
					Bitmap bt = BitmapFactory.decodeByteArray(screenData, 0,
							screenData.length);
					mImgReceiveBroadcastScreen.setImageBitmap(bt);
				} else {
					finish();
				}
				break;
			default:
				super.sendCommand(command, context, intent);
				break;
			}
		}
	}
}
