/*
 * Logs the current connectivity state each time the broadcast fires, without storing or forwarding
 * it. It asks ConnectivityManager for the active network. A null result is logged as no
 * connection, WIFI as WiFi, and mobile and every other type share the 2G/3G message.
 */
package com.belretra.zqy.things.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * 网络状态检测广播
 */
public class NetworkBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo == null) {
            sLog("无网络状态");
        } else {
            int netType = activeNetInfo.getType();
            switch (netType) {
                case ConnectivityManager.TYPE_MOBILE:
                    sLog("3G/2G状态");
                    break;
                case ConnectivityManager.TYPE_WIFI:
                    sLog("WIFI状态");
                    break;
                default:
                    sLog("3G/2G状态");
                    break;
            }
        }

    }

    /**
     * Always logs at error level under the same fixed tag, whatever the state is.
     */
    private void sLog(String msg) {
        Log.e("NetworkChangeReceiver", msg);
    }

}
