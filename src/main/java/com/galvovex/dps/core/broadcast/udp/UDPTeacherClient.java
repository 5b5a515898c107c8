/*
 * Runs the teacher side of the UDP classroom channel: doCommand turns control-panel commands into
 * flag changes plus JSON messages for students, and onReceive turns student reports into local
 * Android broadcasts. Each outgoing Msg is serialized by jsonBinder and sent on its own SendThread
 * to destAddressStr at the TEACHER_SEND_TO_STUDENT port. The socket and receive thread use the
 * STUDENT_SEND_TO_TEACHER port. The student map stored by the TEACHER_MONITOR command decides
 * which incoming state reports are forwarded.
 */
package com.galvovex.dps.core.broadcast.udp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galvovex.cebx.internal.utils.JsonBinder;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.msg.Message;
import com.galvovex.dps.core.broadcast.msg.Msg;
import com.galvovex.dps.core.broadcast.msg.UserState;
import com.galvovex.dps.core.readerpage.view.ReaderPageView;
import com.galvovex.dps.utils.LogTag;
import com.galvovex.dps.view.controlpanel.monitor.SHashMap;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;

public class UDPTeacherClient extends UDPClient {
	
	/**
	 * Student IDs taken from the monitor panel's SHashMap. Only state reports whose user ID is a
	 * key here are forwarded, and destory clears it.
	 */
	private HashMap<String, Integer> mSutendtMap;
	
	private static final String TAG = "UDPTeacherClient" ;

	public UDPTeacherClient(Context context) {
		super(context);
		LogTag.i(TAG);
		try {
			// The teacher binds the port that students send to. If binding fails, the exception is
			// printed and construction continues.
			mDatagramSocket = new DatagramSocket(STUDENT_SEND_TO_TEACHER);
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void send(Msg msg) {
		String mJsonDatas = jsonBinder.toJson(msg);
		// getBytes uses the platform default charset, so both ends must decode with the same one.
		byte[] bytes = mJsonDatas.getBytes() ;
		InetAddress destAdd = null;
		try {
			// The address is resolved again on every send. A lookup failure is logged and the
			// message is dropped.
			destAdd = InetAddress.getByName(destAddressStr);
		} catch (Exception e1) {
			LogTag.error(TAG, "InetAddress.getByName" );
			return ;
		}
		// A separate thread does the socket write, so the caller never blocks on the network.
		new SendThread(bytes , destAdd ,  TEACHER_SEND_TO_STUDENT).start() ;
	}

	@Override
	public void stop() {
		
	}

	@Override
	public void doCommand(BroadcastCommand cmd , Intent intent) {
		// Each case stores the new state in the inherited flag and then broadcasts the matching
		// message.
		switch (cmd) {
		case TEACHER_BLACK_SCREEN:
			this.teacherBlackScreen = true ;
			this.send(getBlackScreenMessage(true));
			break;
		case TEACHER_CANCEL_BLACK_SCREEN:
			this.teacherBlackScreen = false ;
			this.send(getBlackScreenMessage(false));
			break;
		case TEACHER_MUTE:
			teacherMuted = true ;
			this.send(getSlienceMessage(true));
			break;
		case TEACHER_CANCEL_MUTE:
			teacherMuted = false ;
			this.send(getSlienceMessage(false));
			break;
		case TEACHER_MONITOR:
			// Each monitor command replaces the student map with the one carried in the intent
			// extra.
			SHashMap map = (SHashMap)intent.getSerializableExtra("com.galvovex.dps.view.controlpanel.monitor.hashmap") ;
			mSutendtMap = map.getHashMap() ;
			this.send(this.getMonitorMsg());
			break;
		case TEACHER_LOCK_SCREEN:
			teacherlocked = true ;
			// Locking sends the teacher's current page index, and unlocking sends -1 as the page.
			this.send(this.getSyncMessage(true, ReaderPageView.PAGE_NUM_INDEX));
			break;
		case TEACHER_UNLOCK_SCREEN:
			teacherlocked = false ;
			this.send(this.getSyncMessage(false, -1));
			break;
		default:
			break;
		}
	}

	@Override
	protected void onReceive(DatagramPacket packet) {
		// getData returns the whole receive buffer, not just getLength bytes. trim drops the
		// trailing NUL characters and whitespace after the JSON.
		String packageData = new String(packet.getData()).trim();
		LogTag.i(TAG , "教师端广播已接收") ;
		JsonBinder jsonBinder = JsonBinder.buildNonDefaultBinder();
		Msg msg = jsonBinder.fromJson(packageData, Msg.class);
		Message message = msg.getMessage() ;
		// Only student-role messages from this classroom are handled, which filters out the
		// teacher's own broadcasts and other classes.
		if ( msg.getRole() == Msg.ROLE.STUDENT.ordinal()
				&& mCohortID.equals(msg.getClassroomID())) {
			switch (message.getType()) {
			// 学生端上报的监控状态
			case Message.TYPE_COMMIT_STUDENT_STATE:
				String studentID = message.getUserID() ;
				if ( mSutendtMap.containsKey(studentID) ) {
					UserState state = message.getUserState() ;
					String textbookID = state.getTextbookID();
					Intent it = new Intent("com.galvovex.dps.monitor.broadcast.student.state");
					Bundle bundle = new Bundle();
					bundle.putString("monitor.student_id", studentID);
					
					bundle.putBoolean("state_lock", state.getSyncState());
					
					bundle.putBoolean("state_mute", state.getMuteState());
					bundle.putBoolean("state_logined", state.getLoginState());
					// A student counts as in sync only if the textbook ID is non-empty, equals the
					// stored bookID and is on the teacher's page. For example, bookID "b1",
					// student "b1" on page 5 with PAGE_NUM_INDEX 5 gives true; page 6 gives false.
					boolean isInSync = false ;
					String bookID  = mSharedPreferences.getString("bookID", "") ;
					if(!"".equals(textbookID)&&bookID.equals(textbookID)) {
						if ( state.getPageNum() == ReaderPageView.PAGE_NUM_INDEX ) {
							isInSync = true ;
						}
					}
					bundle.putBoolean("state_textbook_sync", isInSync );
					bundle.putBoolean("state_blackscreen", state.getBlackScreen());
					it.putExtras(bundle);
					// The monitor UI picks up the student's lock, mute, login, sync and
					// black-screen flags from this broadcast.
					mContext.sendBroadcast(it);
				}
				break;
			// 学生提问
			case Message.TYPE_STUDENT_QUESTION:
				showQuestion(message);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void start() {
		ReceiveThread receiveThread = new ReceiveThread(STUDENT_SEND_TO_TEACHER) ;
		receiveThread.start();
	}

	@Override
	public void destory() {
		super.destory() ;
		if ( mSutendtMap != null ) {
			mSutendtMap.clear();
		}
	}
}
