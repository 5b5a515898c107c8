package com.galvovex.dps.core.broadcast.zmq;

public interface IZMQReceiveListener {
	/**
	 * 
	 * @param type  
	 * <li>3 请求通道 
	 * @param data
	 */
	public void receiveMessage(int type , byte[] data) ;
}
