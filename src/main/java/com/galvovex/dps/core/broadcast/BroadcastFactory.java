/*
 * Builds, caches and tears down one messaging client, chosen by transport (UDP or ZMQ) and by role
 * (teacher or student). The client sits in a static field, so every factory instance and
 * getClientInstance see the same one. getClient creates and starts a client only while that field
 * is empty. switchBroadcastType, restartClient and destory each close the client and clear the
 * field, so the next getClient call builds a fresh one.
 */
package com.galvovex.dps.core.broadcast;

import android.content.Context;

import com.galvovex.dps.core.broadcast.udp.UDPStudentClient;
import com.galvovex.dps.core.broadcast.udp.UDPTeacherClient;
import com.galvovex.dps.core.broadcast.zmq.ZMQStudentClient;
import com.galvovex.dps.core.broadcast.zmq.ZMQTeacherClient;
import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;

/**
 * 消息模块工厂类
 */
public class BroadcastFactory {
	private static final String TAG = "BroadcastFactory";
	private BroadcastFactory.BroadcastType mBroadcastType;
	private BroadcastFactory.UserType mUserType;
	/**
	 * restartClient passes this list to saveUserstate, and getClient hands the same list to
	 * reloadUserstate of the next client, so user state carries across a restart.
	 */
	private ArrayList<Boolean> states = new ArrayList<Boolean>();
	private Context mContext;
	// 定义好客户端的实例，作为全局变量，只能有一个应用，一个界面。这样来控制
	private static Client mClient = null;

	public BroadcastFactory(Context ct, BroadcastFactory.UserType ut,
			BroadcastFactory.BroadcastType bt) {
		mBroadcastType = bt;
		mUserType = ut;
		mContext = ct;
	}

	// 只能有实例，而且只调用一次
	public Client getClient() {
		if (mClient == null) { // 实例化客户端，根据消息类型来定。
			switch (mBroadcastType) {
			case UDP:
				switch (mUserType) {
				case Teacher:
					mClient = new UDPTeacherClient(mContext);
					break;
				case Student:
					mClient = new UDPStudentClient(mContext);
					break;
				default:
					break;
				}
				break;
			case ZMQ:
				switch (mUserType) {
				case Teacher:
					mClient = new ZMQTeacherClient(mContext);
					break;
				case Student:
					mClient = new ZMQStudentClient(mContext);
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			// The saved state is reloaded before start, so the new client has it when it begins
			// running.
			LogTag.i(TAG, "初始化Client");
			mClient.reloadUserstate(mUserType, states);
			mClient.start();
		}
		return mClient;
	}

	public static Client getClientInstance() {
		return mClient;
	}

	/**
	 * Only the old client is dropped here; the new type takes effect at the next getClient call.
	 */
	public void switchBroadcastType(BroadcastFactory.BroadcastType bt) {
		mBroadcastType = bt; // 改成新的消息模式，并重连
		if (mClient != null) {
			mClient.destory();
			mClient = null;
		}
	}

	public void destory() {
		if (mClient != null) {
			mClient.destory();
			mClient = null;
		}
	}

	/**
	 * Unlike destory, this passes the role and state list to saveUserstate before closing the
	 * client.
	 */
	public void restartClient() {
		if (mClient != null) {
			mClient.saveUserstate(mUserType, states);
			mClient.destory();
			mClient = null;
		}
	}

	public enum BroadcastType {
		UDP, ZMQ
	}

	public enum UserType {
		Teacher, Student
	}
}
