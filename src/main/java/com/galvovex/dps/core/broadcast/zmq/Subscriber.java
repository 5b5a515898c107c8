/*
 * A thread that reads a ZeroMQ SUB socket and passes each message to the listener as channel type
 * 2. The constructor connects and subscribes to every header prefix on a helper thread. run polls
 * in 2000 ms steps until destroy clears mTag. On a poll error it builds a new socket with the same
 * address and subscriptions. destroy also destroys the context that owns the socket.
 */
package com.galvovex.dps.core.broadcast.zmq;

import com.galvovex.dps.utils.LogTag;

import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

public class Subscriber extends Thread {
	private final static String TAG="Subscriber";
	public Subscriber(String address , String[] headers ) {
		// mContext at the end of the class is initialised before this body runs, because field
		// initializers precede the constructor body.
		mSocket = mContext.createSocket(ZMQ.SUB) ;
		mAddress = address ;
		this.mHeaders = headers ;
		new Thread() {

			@Override
			public void run() {
				try {
					mSocket.connect(mAddress);
					LogTag.i(TAG, "mAddress="+mAddress);
					// With null or empty headers nothing is subscribed, and a SUB socket then
					// receives no messages.
					if( mHeaders != null && mHeaders.length != 0 ) {
						for (String header : mHeaders) {
							LogTag.i(TAG, "header="+header);
							mSocket.subscribe(header.getBytes());
						}
					}
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}.start() ;
		
	}
	
	private String mAddress ;
	private String[] mHeaders ;
	private ZMQ.Socket mSocket = null ;
	/**
	 * volatile, so a destroy call from another thread stops the run loop.
	 */
	private volatile boolean mTag = true ;
	private IZMQReceiveListener mReceiveListener;
	
	@Override
	public void run() {
		ZMQ.PollItem[] items = { new ZMQ.PollItem( mSocket , ZMQ.Poller.POLLIN) } ;
		while (mTag ) {
			try {
				int rc = ZMQ.poll(items, 2000);
				if (rc == -1) {
					mContext.destroySocket(mSocket) ;
					mSocket = mContext.createSocket(ZMQ.SUB);
					mSocket.connect(mAddress);
					LogTag.i(TAG, "mAddress="+mAddress);
					if( mHeaders != null && mHeaders.length != 0 ) {
						for (String header : mHeaders) {
							LogTag.i(TAG, "header="+header);
							mSocket.subscribe(header.getBytes());
						}
					}
					// The poll item must point at the new socket, or polling would keep watching
					// the destroyed one.
					items[0] = new ZMQ.PollItem( mSocket , ZMQ.Poller.POLLIN) ;
					LogTag.e(TAG, "订阅者连接出现异常，已经重新连接");
					continue ;
				}
				if (items[0].isReadable()) {
					// One frame is read per readable poll, and any further frames are taken on
					// later passes.
					byte[] value = mSocket.recv();
					LogTag.e(TAG, "订阅者消息服务器 可读！");
					if (mReceiveListener != null) {
						mReceiveListener.receiveMessage(2, value);
					}
				}
			} catch (ZMQException e) {
				e.printStackTrace();
			}
		}
	}
	
	public void setOnZMQReceiveListener(IZMQReceiveListener listener) {
		mReceiveListener = listener ;
	}

	public void destroy() {
		mTag = false ;
		try {
			if (mContext != null) {
				mContext.destroy();
			}
		} catch (ZMQException e) {
			e.printStackTrace();
		}
	}
	private ZContext mContext = new ZContext();
}
