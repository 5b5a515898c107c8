/*
 * Sends requests over a ZeroMQ REQ socket one at a time and hands each reply to the listener as
 * channel type 3. sendMessage appends to mMessageList and starts a SendThread only when none is in
 * flight, which mSendFlag tracks. Each thread sends the head of the list and polls up to
 * REQUEST_TIMEOUT ms. On a reply it removes the head and starts the next. If no reply comes, the
 * head stays in the list and is sent again by a new thread. On errors the socket is recreated and
 * reconnected.
 */
package com.galvovex.dps.core.broadcast.zmq;

import com.galvovex.dps.utils.LogTag;

import java.util.ArrayList;
import java.util.List;

import org.zeromq.ZContext;
import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

public class Request implements IZMQSendListener {
	private static final String TAG = "Request" ;
	private static final int REQUEST_TIMEOUT = 2500; // msecs
	private static final int REQUEST_RETRIES = 3;
	private IZMQReceiveListener mZMQListener = null ;
	
	public Request(String address) {
		mAddress = address ;
		// Field initializers run before this body, so mSocket already exists. Connecting happens
		// off the caller's thread.
		new Thread() {

			@Override
			public void run() {
				try {
					mSocket.connect(mAddress);
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}.start();
		
	}
	
	public void setOnZMQReceiveListener( IZMQReceiveListener listener ) {
		mZMQListener = listener ;
	}
	private List<byte[]> mMessageList = new ArrayList<byte[]>() ;
	/**
	 * Set while a SendThread owns the head message. It is read and written under the mMessageList
	 * lock.
	 */
	private boolean mSendFlag = false ;
	@Override
	public void sendMessage(byte[] message) {
		synchronized (mMessageList) {
			mMessageList.add(message) ;
			if(!mSendFlag) {
				mSendFlag = true ;
				(new SendThread( mMessageList.get(0) ) ).start() ;
			}
		}
	}
	
	/**
	 * Called only from SendThread while it holds the mMessageList lock.
	 */
	private void sendMessage() {
		if (!mSendFlag && mMessageList.size() > 0) {
			mSendFlag = true;
			(new SendThread(mMessageList.get(0))).start();
		}
	}
	
	class SendThread extends Thread {
		private byte[] mMessage ;
		
		public SendThread ( byte[] mData ) {
			this.mMessage = mData ;
		}
		
		public void run() {
			// The lock order is mMessageList then mSocket. A newly started thread waits here until
			// the current one finishes.
			synchronized (mMessageList) {
				synchronized (mSocket) {
					try {
						mSocket.send(mMessage, ZMQ.DONTWAIT);
						ZMQ.PollItem[] items = { new ZMQ.PollItem(mSocket, ZMQ.Poller.POLLIN) };

						int rc = ZMQ.poll(items, REQUEST_TIMEOUT);

						// On a poll error a fresh REQ socket is built, connected and given the
						// same message again.
						if (rc == -1) {
							LogTag.e(TAG, "no response from server, retrying\n");
							mContext.destroySocket(mSocket) ;
							mSocket = mContext.createSocket(ZMQ.REQ);
							mSocket.connect(mAddress) ;
							mSocket.send(mMessage, ZMQ.DONTWAIT);
						}

						if (items[0].isReadable()) {
							// We got a reply from the server
							byte[] reply = mSocket.recv();
							// The head is removed only when a listener is set and a reply arrived.
							// The next send is queued before the listener is notified.
							if (mZMQListener != null && reply != null) {
								mMessageList.remove(0);
								mMessage = null ;
								mSendFlag = false;
								sendMessage();
								mZMQListener.receiveMessage(3, reply) ;
							}
						} else {
							mSendFlag = false;
							sendMessage();
						}
					} catch (IllegalStateException e) {
						e.printStackTrace();
						mContext.destroySocket(mSocket) ;
						mSocket = mContext.createSocket(ZMQ.REQ);
						mSocket.connect(mAddress) ;	
						mSendFlag = false;
						sendMessage();
					} catch (ZMQException ze) {
						ze.printStackTrace();
						try {
							mContext.destroySocket(mSocket) ;
							mSocket = mContext.createSocket(ZMQ.REQ);
							mSocket.connect(mAddress) ;
							mSendFlag = false;
							sendMessage();
						} catch (ZMQException e) {
							e.printStackTrace();
						}
					}
					catch(Exception e) {
						if (mContext != null) {
							mContext.destroySocket(mSocket);
						}
					}
				}
			}
		}
	} ;
	
	private String mAddress ;
	private ZContext mContext = new ZContext();
	private ZMQ.Socket mSocket = mContext.createSocket(ZMQ.REQ);

	@Override
	public void sendMoreMessage(byte[] message, boolean isMore) {
		synchronized (mSocket) {
			// Sends outside the queue. Each part goes out with SNDMORE, and when isMore is false a
			// final "0" frame closes the multipart message.
			mSocket.send(message, ZMQ.SNDMORE);
			if(!isMore) {
				mSocket.send("0") ;
			}
		}
	}

	public void destroy() {
		new Thread() {

			@Override
			public void run() {
				if (mContext != null) {
					mContext.destroy();
				}
			}
		}.start();
	}
}
