package com.galvovex.dps.core.broadcast;

import com.galvovex.dps.core.broadcast.msg.Msg;

/**
 * 消息广播监听器，自定
 */
public interface BroadcastListener {
	/**
	 * 具体消息怎么发送，会根据系统选择的广播类型通过子类不同实现
	 */
	public void send(Msg data) throws Exception;
}
