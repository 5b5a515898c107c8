/*
 * Lifecycle contract of start, stop and destory, combined with both listener interfaces.
 */
package com.galvovex.dps.core.broadcast;

public interface IClient extends BroadcastListener, IBroadcastCommandListener {

    public void start();

    public void stop();

    public void destory();
}
