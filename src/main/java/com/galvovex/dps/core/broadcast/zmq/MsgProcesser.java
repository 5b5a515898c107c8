package com.galvovex.dps.core.broadcast.zmq;

import android.util.Log;

import com.galvovex.zmqClient.MessageReceiverCallBack;
import com.galvovex.zmqClient.ZClient;
import com.galvovex.zmqClient.ZMSGInfo;

public class MsgProcesser extends MessageReceiverCallBack {

	// 加载动态库
	static {
		System.loadLibrary("zmqClient");
	}

	/**
	 * 请求登录
	 * @param guid  接收时的标识符
	 * @param command 发送的消息内容
	 */
	public void registe_load(String guid, byte[] command) {
		if (mClient != null) {
			mClient.register_load_state(command, command.length, guid);
		}
	}
	
	/* public method */
	/**
	 * 连接服务器
	 * 
	 * @param name
	 *            客户端名称
	 * @param address
	 *            ZMQ服务器地址
	 * @param port
	 *            服务器端口号
	 * @param request
	 *            服务器请求方
	 */
	public void connect(String name, String address, int port, String request) {
		mPort = port;
		mServerAddress = address;
		mName = name;
		mRequest = request;
		init();
	}

	/**
	 * 开始连接
	 */
	private void init() {
		if (mName.length() <= 0) {
			mName = "default";
		}
		if (mClient == null)
			mClient = new ZClient(mName);
		mClient.init(mServerAddress, mPort);
		mClient.connect(mRequest);
		if (mClient.register_receiver_callback(this)) {
			Log.i("ssss", "dddddddddddddddddddddddd");
		}
	}

	/**
	 * 改变服务器的地址
	 * 
	 * @param address
	 * @param port
	 */
	public void changeServer(String address, int port) {
		mServerAddress = address;
		mPort = port;
		mClient.destroy();
		init();
	}

	/**
	 * 关闭ZMQ服务
	 */
	public void destroy() {
		mClient.delete();
	}

	/**
	 * 判断服务器是否正常工作
	 * 
	 * @return
	 */
	public boolean is_server_work() {
		return mClient.is_server_work();
	}

	/**
	 * 发送命令
	 * 
	 * @param requestID
	 *            请求id
	 * @param command
	 *            消息内容
	 * @return 是否发送成功
	 */
	public boolean sendCommand(String requestID, byte[] command) {
		if (mClient == null)
			return false;
		return mClient.send_command(command, command.length, requestID);
	}

	/**
	 * 发送图片
	 * 
	 * @param requestID
	 *            请求id
	 * @param command
	 *            消息内容
	 */
	public void sendPicture(String requestID, byte[] command) {
		if (mClient != null)
			mClient.send_picture(command, command.length, requestID);
	}

	/**
	 * 设置接收监听器
	 * 
	 * @param listener
	 *            监听器
	 */
	public void setOnZMQReceiveListener(IZMQReceiveListener listener) {
		mReceiveListener = listener ;
	}

	/**
	 * 接收消息的方法，回调字段名和参数不要改 回调方法
	 * 
	 * @param zMSGInfo
	 */
	@Override
	public void receive_message(ZMSGInfo zMSGInfo) {
		byte[] content = zMSGInfo.get_content() ;
		if ( null != content ) {
			int size = content.length ;
			if(mReceiveListener!=null&&size>12) {
				mReceiveListener.receiveMessage(2, content);
			}
		}
	}

	private String mServerAddress;
	private int mPort;
	private String mName;
	private String mRequest;
	private ZClient mClient = null;
	private IZMQReceiveListener mReceiveListener ;
}
