/*
 * Callback that receives a BroadcastCommand together with the Intent that carried it.
 */
package com.galvovex.dps.core.broadcast;

import android.content.Intent;

public interface IBroadcastCommandListener {

    public void doCommand(BroadcastCommand command, Intent intent);
}
