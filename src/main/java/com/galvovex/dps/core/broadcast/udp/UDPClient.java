/*
 * Base for UDP broadcast clients on the local Wi-Fi subnet. The constructor derives a broadcast
 * address from the device's current Wi-Fi IP; SendThread sends one datagram per thread from its
 * own short-lived socket, and ReceiveThread loops receiving on the shared mDatagramSocket and
 * hands each packet to the subclass's onReceive. destory clears mReceiveTag and closes the shared
 * socket under the lock the loop takes before each receive; closing makes a pending receive throw,
 * after which the loop sees the cleared flag and ends.
 */
package com.galvovex.dps.core.broadcast.udp;

import android.content.Context;
import android.net.wifi.WifiInfo;

import com.galvovex.cebx.internal.utils.JsonBinder;
import com.galvovex.dps.DPSApplication;
import com.galvovex.dps.core.broadcast.Client;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;

/**
 * @ClassName: UDP客户端
 */
public abstract class UDPClient extends Client {
    /**
     * Port numbers: a student listens on 10000 for teacher traffic and sends its own messages to
     * 10001.
     */
    public static final int TEACHER_SEND_TO_STUDENT = 10000;
    public static final int STUDENT_SEND_TO_TEACHER = 10001;
    private static final String TAG = "UDPClient";
    protected String destAddressStr = null;
    protected DatagramSocket mDatagramSocket = null;
    /**
     * volatile so the false written by destory on another thread is seen by the receive loop's
     * condition.
     */
    protected volatile boolean mReceiveTag = true;// 接收信息标识
    protected JsonBinder jsonBinder ;
    public UDPClient(Context context) {
        super(context);
        destAddressStr = getBroadcastIPAddress();
        jsonBinder= JsonBinder.buildNonDefaultBinder();
    }

    private String getBroadcastIPAddress() {
        WifiInfo wifiinfo = DPSApplication.getWifiManager().getConnectionInfo();
        int ipText = wifiinfo.getIpAddress();
        
        return intToIp(ipText);
    }

    private String intToIp(int ipText) {
        String ip = "";
        ip = (ipText & 0xFF) + "." + (ipText >> 8 & 0xFF) + "."
                + (ipText >> 16 & 0xFF) + ".255";// 最后一位设置255，代表是广播地址
        return ip;
    }

    /**
     * 发送线程类
     */
    class SendThread extends Thread {

        private byte[] mData;
        private InetAddress mHost;
        private int mPort;

        public SendThread(byte[] data, InetAddress host, int port) {
            this.mData = data;
            this.mHost = host;
            this.mPort = port;
        }

        public void run() {
            DatagramPacket packet = new DatagramPacket(mData, mData.length,
                    mHost, mPort);// 根据端口创建数据包数据格式
            DatagramSocket ds = null;
            try {
                // A new unbound socket per send, closed in finally, so sending shares no state
                // with the receive socket.
                ds = new DatagramSocket();
                ds.send(packet);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (ds != null) {
                    ds.close();
                }
            }
        }
    }

    /**
     * 接收线程类
     */
    class ReceiveThread extends Thread {
        private int receivePort;

        public ReceiveThread(int port) {
            this.receivePort = port;
        }

        @Override
        public void run() {
            while (mReceiveTag) {
                try {
                    // 65507 is the largest UDP payload over IPv4; a new array each pass means the
                    // buffer handed to onReceive is not overwritten by the next receive.
                    byte[] buf = new byte[65507];// UDP 数据报最大有效载荷
                    DatagramPacket dp = new DatagramPacket(buf, buf.length);// 根据端口创建数据包数据格式
                    DatagramSocket socket;
                    // Locks the outer instance, the same monitor destory uses, so the flag check
                    // and lazy socket creation cannot interleave with a close; setReuseAddress is
                    // called before bind because the option only applies to a later bind.
                    synchronized (UDPClient.this) {
                    if (!mReceiveTag) {
                        break;
                    }
                    if(mDatagramSocket==null){
                        try {
                            mDatagramSocket = new DatagramSocket(null);
                            mDatagramSocket.setReuseAddress(true);
                            mDatagramSocket.bind(new InetSocketAddress(this.receivePort));
                        } catch (SocketException e) {
                            e.printStackTrace();
                        }
                    }
                    socket = mDatagramSocket;
                    }
                    // Receive runs outside the lock so destory is never blocked waiting for a
                    // datagram; any exception, including the one a close causes, is logged and the
                    // loop rechecks mReceiveTag.
                    socket.receive(dp);// 接收数据
                    onReceive(dp);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    protected abstract void onReceive(DatagramPacket dp);

    @Override
    public void destory() {
        synchronized (this) {
            mReceiveTag = false;
            if (mDatagramSocket != null) {
                mDatagramSocket.close();
                mDatagramSocket = null;
            }
        }
    }
}
