/*
 * Turns a tapped control into a BroadcastCommand and delivers it to BroadcastService by starting
 * the service with an Intent. The Intent carries the command's ordinal under
 * BroadcastService.COMMAND, and the service looks the ordinal up again in
 * BroadcastCommand.values(). sendBroadcast maps a view id to a command. sendBroadcastByPic maps a
 * drawable id plus a flag onto one of those view ids, except for locking the screen, which it
 * sends itself.
 */
package com.galvovex.dps.core.broadcast;

import android.content.Context;
import android.content.Intent;

import com.galvovex.dps.founderclass.R;

/**
 * 通过广播发送命令
 *
 */
public class BroadcastOrders {

	// 根据点击的按钮来确定广播的命令。
	public void sendBroadcast(Context mContext, int viewID) {
		Intent service = new Intent(mContext, BroadcastService.class);
		switch (viewID) {
		case R.id.img_home_forscreen:
			service.putExtra(BroadcastService.COMMAND,
					BroadcastCommand.TEACHER_FOR_SCREEN.ordinal());// 推送屏幕
			break;
		case R.id.img_home_cancel_forscreen:
			service.putExtra(BroadcastService.COMMAND,
					BroadcastCommand.TEACHER_CANCEL_FOR_SCREEN.ordinal());// 取消推送屏幕
			break;
		case R.id.img_home_mute:
			service.putExtra(BroadcastService.COMMAND,
					BroadcastCommand.TEACHER_CANCEL_MUTE.ordinal());// 取消静音
			break;
		case R.id.img_home_un_mute:
			service.putExtra(BroadcastService.COMMAND,
					BroadcastCommand.TEACHER_MUTE.ordinal());// 静音
			break;
		case R.id.img_home_black_screen:
			service.putExtra(BroadcastService.COMMAND,
					BroadcastCommand.TEACHER_BLACK_SCREEN.ordinal());// 黑屏
			break;
		case R.id.img_home_un_black_screen:
			service.putExtra(BroadcastService.COMMAND,
					BroadcastCommand.TEACHER_CANCEL_BLACK_SCREEN.ordinal());// 取消黑屏
			break;
		case R.id.img_home_un_lock:
			service.putExtra(BroadcastService.COMMAND,
					BroadcastCommand.TEACHER_UNLOCK_SCREEN.ordinal());// 取消锁屏
			break;
		// An unmapped view id returns before startService, so nothing is sent.
		default:
			return;
		}
		mContext.startService(service);
	}

	/**
	 * 根据按钮的图片来确定发送的广播
	 * 
	 * @param mContext
	 * @param pictureID
	 */
	public void sendBroadcastByPic(Context mContext, int pictureID,
			boolean isTure) {

		switch (pictureID) {
		case R.drawable.generalbtn_projection_a:
			if (isTure) {
				sendBroadcast(mContext, R.id.img_home_forscreen);
			} else {
				sendBroadcast(mContext, R.id.img_home_cancel_forscreen);
			}
			break;
		// For the no-sound picture, a true flag reaches img_home_un_mute and sends TEACHER_MUTE;
		// false reaches img_home_mute and sends TEACHER_CANCEL_MUTE.
		case R.drawable.generalbtn_nosound_a:
			if (isTure) {
				sendBroadcast(mContext, R.id.img_home_un_mute);
			} else {
				sendBroadcast(mContext, R.id.img_home_mute);
			}
			break;
		case R.drawable.generalbtn_black_a:
			if (isTure) {
				sendBroadcast(mContext, R.id.img_home_black_screen);
			} else {
				sendBroadcast(mContext, R.id.img_home_un_black_screen);
			}
			break;
		case R.drawable.generalbtn_lock_a:
			if (isTure) {
				// The lock command is built here because sendBroadcast maps no view id to
				// TEACHER_LOCK_SCREEN.
				Intent service = new Intent(mContext, BroadcastService.class);
				service.putExtra(BroadcastService.COMMAND,
						BroadcastCommand.TEACHER_LOCK_SCREEN.ordinal());// 锁屏
				mContext.startService(service);
			} else {
				sendBroadcast(mContext, R.id.img_home_un_lock);
			}
			break;
		// Any other drawable sends no command.
		default:
			break;
		}

	}
}
