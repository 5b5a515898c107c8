package com.galvovex.dps.core.broadcast.zmq;

public interface IZMQSendListener {
	/**
	 * 发送短消息
	 * @param message
	 */
	public void sendMessage(byte[] message) ;
	/**
	 * 发送多消息
	 * @param message
	 * @param isMore
	 */
	public void sendMoreMessage(byte[] message , boolean isMore) ;
}
