/*
 * Android service that takes commands from Intents and forwards them to the client made by
 * BroadcastFactory. onCreate builds the factory only if the "data" preferences hold class_id. It
 * picks the role from DPSApplication.mUserType and the transport from the stored communication
 * mode. Until class_id exists, onStartCommand ignores every Intent. Each command first checks the
 * time since the previous one; a gap over ten minutes restarts the client. The command is then
 * routed to the client, and onDestroy closes the client.
 */
package com.galvovex.dps.core.broadcast;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.utils.LogTag;

//后台消息服务，用来判断消息类型，并启动对应的消息广播。
public class BroadcastService extends Service  {

	private static final String TAG = "BroadcastService";
	// 定义的一个全局常量
	public static final String COMMAND = "broadcast_service";
	private SharedPreferences mSp;
	BroadcastFactory mFactory;

	// 外部变量设定
	private String cohortID = null;
	/**
	 * -1 means no command has arrived yet, so the first command only records its time.
	 */
	private long mLastReceiveTime = -1;

	// 实现上边service的方法
	@Override
	public void onCreate() {
		LogTag.i(TAG, "onCreate");

		mSp = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		cohortID = mSp.getString("class_id", null);

		if (cohortID != null) {
			// 初始化广播服务工厂
			BroadcastFactory.UserType userType = "teacher".equals(DPSApplication.mUserType) ? BroadcastFactory.UserType.Teacher
					: BroadcastFactory.UserType.Student;

			mFactory = new BroadcastFactory(this, userType,
					getCurrentBroadcastType());

		}
	}

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	// 其实这个方法有很多进程的调用，他检测来消息的类型，对消息的状态进行监听
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		//当登陆成功后才接收广播命令
		if (this.cohortID != null) {
			// 从intent中得到命令类型
			BroadcastCommand command = BroadcastCommand.values()[intent
					.getIntExtra(COMMAND, BroadcastCommand.NONE.ordinal())];
			// An Intent without the COMMAND extra decodes to NONE.
			LogTag.i(TAG, "收到的命令是：" + command.toString());
			// 保存上次接受指令的时间
			long now = System.currentTimeMillis();
			if (mLastReceiveTime < 0) {
				mLastReceiveTime = now;
			} else {
				// 如果10分钟没有收到消息指令，那么主动重启一下消息服务端，解决安卓系统网络休眠问题导致长时间没有消息指令
				long delay = now - mLastReceiveTime;
				// The limit is 600000 ms. For example, a last command at 0 and one now at 700000
				// give a delay over the limit, so the client is restarted.
				if (delay > 10 * 60 * 1000) {
					mLastReceiveTime = now;
					LogTag.i(TAG, "休眠的时间超过15分钟了，重新启动消息服务端");

					mFactory.restartClient();
					try {
						// Waits 1.5 s after closing the old client; the command below then calls
						// getClient, which builds a new one.
						Thread.sleep(1500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} else {
					mLastReceiveTime = now;
				}
			}
			// 加载Client，通过接受命令
			switch (command) {
			// 尝试重启消息服务
			case WIFI_CONNECTED:
				LogTag.i(TAG, "网络重新连上了，重启一下消息通信系统！");

				mFactory.restartClient();
				try {
					Thread.sleep(1500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// restartClient cleared the client, so getClient builds and starts a new one here
				// with the saved state.
				mFactory.getClient().doCommand(command, null);
				break;
			// SettingView saved a new communication mode: a client of that mode replaces the old one
			case TEACHER_SWITCH_COMMUNICATION_MODE:
				// The old client is dropped and getClient starts one in the newly stored mode;
				// this command is not passed to it.
				mFactory.switchBroadcastType(getCurrentBroadcastType());
				mFactory.getClient();
				break;

			default: // 默认情况就是加载消息服务并设置命令
				mFactory.getClient().doCommand(command, intent);
				break;
			}
		}

		// With START_NOT_STICKY the system does not recreate the service after killing it unless
		// new Intents are pending.
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mFactory != null) {
			mFactory.destory();
		}
	}

	/**
	 * 获取当前通信模式(获取的所使用的通信还是ZMQ)
	 */
	private BroadcastFactory.BroadcastType getCurrentBroadcastType() {
		SharedPreferences sp = this.getSharedPreferences("data",
				Context.MODE_PRIVATE);
		// The stored int is an ordinal of BroadcastType: 0 is UDP and 1 is ZMQ, which is also the
		// default.
		return BroadcastFactory.BroadcastType.values()[sp.getInt("communication_mode", 1)];
	}
}
