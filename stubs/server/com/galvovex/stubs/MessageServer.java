package com.galvovex.stubs;

import org.zeromq.ZMQ;
import org.zeromq.ZMQException;

/**
 * Stand-in for the classroom message server (the real one is not here). Clients push their
 * messages, [address][data][type] frames, to the given port; every message is published
 * unchanged on the port after it, where each client subscribes to its class ID and its own ID.
 * It keeps no roster and reads nothing of what it forwards.
 *
 * Start: java -cp jeromq-0.3.6.jar stubs/server/com/galvovex/stubs/MessageServer.java PORT
 */
public class MessageServer extends Thread {

	private final ZMQ.Context mContext = ZMQ.context(1);
	private final ZMQ.Socket mIn = mContext.socket(ZMQ.PULL);
	private final ZMQ.Socket mOut = mContext.socket(ZMQ.PUB);

	/**
	 * Binds host:port for what clients send and host:port+1 for what they receive; throws
	 * ZMQException when either is taken.
	 */
	public MessageServer(String host, int port) {
		try {
			mIn.bind("tcp://" + host + ":" + port);
			mOut.bind("tcp://" + host + ":" + (port + 1));
		} catch (ZMQException e) {
			mIn.close();
			mOut.close();
			mContext.term();
			throw e;
		}
	}

	@Override
	public void run() {
		try {
			while (true) {
				byte[] frame = mIn.recv(0);
				mOut.send(frame, mIn.hasReceiveMore() ? ZMQ.SNDMORE : 0);
			}
		} catch (ZMQException e) {
			// the context was closed
		}
		mIn.close();
		mOut.close();
	}

	/**
	 * Stops a started server and frees its ports.
	 */
	public void close() throws InterruptedException {
		mContext.term();
		join();
	}

	public static void main(String[] args) {
		int port = Integer.parseInt(args[0]);
		new MessageServer("*", port).start();
		System.out.println("message server: clients send to port " + port + ", receive from port " + (port + 1));
	}
}
