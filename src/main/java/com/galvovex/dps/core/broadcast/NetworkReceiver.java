/*
 * Watches network change broadcasts and checks only the Wi-Fi interface. When Wi-Fi is connected,
 * it starts BroadcastService with the WIFI_CONNECTED command; otherwise it does nothing, so a
 * mobile-only connection never starts the service.
 */
package com.galvovex.dps.core.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 监听网络变化
 * 
 */
public class NetworkReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiNetInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            Intent i= new Intent(context, BroadcastService.class);
            // Sent as the enum ordinal, so the int value depends on the declaration order of
            // BroadcastCommand.
            i.putExtra("broadcast_service", BroadcastCommand.WIFI_CONNECTED.ordinal());
            context.startService(i);
        }
    }
}
