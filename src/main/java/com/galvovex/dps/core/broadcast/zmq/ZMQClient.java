/*
 * Base for ZeroMQ classroom clients. It reads the message-server addresses from shared preferences
 * and builds the byte prefix that marks messages for this classroom. Subclasses set mMutiHeader
 * and mSingleHeader, and the format helpers append a type and value to them.
 */
package com.galvovex.dps.core.broadcast.zmq;

import android.content.Context;

import com.galvovex.dps.core.broadcast.Client;

public abstract class ZMQClient extends Client {

	protected static final String ROOM_ID = "classid=";
	protected static final String TEACHER_ID = "teacherid=";

	protected static final String STUDENT_ID = "studentid=";
	protected static final String TYPE_ZMQ_MSG_TEXT = "01";
	protected static final String DEFAULT_ID = "000000000000000000000000000000000000";
	protected static final String TYPE_TEXT_WITH_IMAGE = "02" ;
	protected static final String TYPE_TEXT_WITH_IMAGE_BROADCAST = "04" ;
	protected MsgProcesser mProcesser;
	protected String mMutiHeader ;
	protected String mSingleHeader ;

	protected String mMessageSendIP ;
	protected String mMessageReceiveIP ;
	public ZMQClient(Context context) {
		super(context);
		
		String serverIP = mSharedPreferences.getString("serverIP",
				"");
		mMessageSendIP=mSharedPreferences.getString("message_server_send_ip_address", "203.0.113.10:5555");
		mMessageReceiveIP=mSharedPreferences.getString("message_server_receive_ip_address", "203.0.113.10:5556");
		serverIP = serverIP.substring(serverIP.contains("http://") ? serverIP.indexOf("http://")+7 : 0);
		// A bare host gets the default port: "host" becomes "host:80".
		if(!serverIP.contains(":"))
		{
			serverIP += ":" + "80";
		}
		// The result is an unclosed JSON prefix such as {"head":"host:80C1" for cohort C1, so it
		// matches the opening bytes of a message.
		mLCHeader = "{\"head\":\"" + serverIP + mCohortID + "\"";
		byteLC = mLCHeader.getBytes();;
	}
	protected String mLCHeader ;
	private byte[] byteLC;
	/**
	 * Does a byte-by-byte prefix check against byteLC. Data shorter than the prefix is rejected at
	 * once.
	 */
	protected boolean checkMessageFromLC(byte[] currChunkData)
	{
		int size= byteLC.length;
		if (currChunkData.length < size)
		{
			return false;
		}
		for(int i=0 ; i<size ; i++)
		{
			if (byteLC[i] != currChunkData[i])
			{
				return false;
			}
		}
		return true;
	}
	public boolean is_server_work() {
		return mProcesser.is_server_work() ;
	}

	/**
	 * Needs mMutiHeader set first. With header "H", type "01" and page 3 it returns
	 * "H,type=01,value=3".
	 */
	protected String getMutiMessageFormat(String msgType, int pageNum) {
		StringBuffer builder = new StringBuffer(mMutiHeader);
        builder.append(",type="+msgType).append(",value="+pageNum);
        return builder.toString();
	}
	
	protected String getSingleMessaeFormat(String msgType, int pageNum) {
		StringBuffer builder = new StringBuffer(mSingleHeader);
        builder.append(",type="+msgType).append(",value=" + pageNum);
        return builder.toString();
	}
	@Override
	public void destory() {
	}
}
