/*
 * Student side of the classroom broadcast: listens on the teacher-to-student port, keeps only JSON
 * Msg envelopes sent by a teacher for this client's cohort, answers a monitor request with a state
 * report and passes every other message to doActionFromTeacher. Outgoing messages, such as a
 * question from doCommand, are serialized to JSON and broadcast to the student-to-teacher port.
 * start must be called before anything is received.
 */
package com.galvovex.dps.core.broadcast.udp;

import android.content.Context;
import android.content.Intent;

import com.galvovex.cebx.internal.utils.JsonBinder;
import com.galvovex.dps.core.broadcast.BroadcastCommand;
import com.galvovex.dps.core.broadcast.msg.Message;
import com.galvovex.dps.core.broadcast.msg.Msg;
import com.galvovex.dps.utils.LogTag;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * @ClassName: 学生端广播
 */
public class UDPStudentClient extends UDPClient {
    private static final String TAG = "UDPStudentClient";

    public UDPStudentClient(Context context) {
        super(context);
        // 启用学生端接收功能
        LogTag.i(TAG);
        try {
            // Binding here means ReceiveThread finds mDatagramSocket already set and reuses it; if
            // this throws, the field stays null and the thread creates its own reusable socket on
            // the same port.
            this.mDatagramSocket=new DatagramSocket(TEACHER_SEND_TO_STUDENT);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void stop() {
    }

    /**
     * 实现接收数据方法
     */
    @Override
    protected void onReceive(DatagramPacket dp) {
        // getData returns the whole 65507-byte buffer, so trim removes the trailing zero bytes
        // past the datagram before JSON parsing.
        final String str = new String(dp.getData()).trim();
        LogTag.i(TAG, "学生端广播已接收");
        JsonBinder jsonBinder = JsonBinder.buildNonDefaultBinder();
        final Msg msg = jsonBinder.fromJson(str, Msg.class);
        // An envelope whose role was never set keeps -1 and fails this check, as does one from a
        // student.
        if (msg.getRole() != Msg.ROLE.TEACHER.ordinal()|| !mCohortID.equals(msg.getClassroomID())) {
            //非教师角色或接收的教室不是当前教室消息，则舍弃
            return;
        }

        final Message message = msg.getMessage();
        if (message.getType()==Message.TYPE_MONITOR) {
            send(getMonitorMessage(true));
        }else{
            doActionFromTeacher(message);
        }
    }

    @Override
    public void doCommand(BroadcastCommand command, Intent intent) {
        switch (command) {
            case STUDENT_QUESTTION:
                send(getQuestionMessage(intent.getStringExtra("question")));
                break;
            default:
                break;
        }
    }

    @Override
    public void start() {
        new ReceiveThread(TEACHER_SEND_TO_STUDENT).start();// 接收
    }

    public void send(Msg msg) {
        String jsonStr= jsonBinder.toJson(msg);
        byte[] data =jsonStr.getBytes();
        InetAddress host;
        try {
            // destAddressStr is the subnet broadcast address from UDPClient, so every host
            // listening on 10001 receives the message.
            host = InetAddress.getByName(destAddressStr);
        } catch (Exception e) {
            LogTag.error(TAG, "InetAddress.getByName");
            return;
        }

        new SendThread(data, host, STUDENT_SEND_TO_TEACHER).start();// 发送
    }

    public void destory() {
        super.destory();
    }
}
