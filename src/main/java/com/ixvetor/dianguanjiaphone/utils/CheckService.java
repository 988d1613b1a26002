/*
 * Started service that registers a connectivity-change receiver each time it is started and
 * unregisters it in onDestroy. On each matching broadcast it fetches the ConnectivityManager and
 * keeps the current active network in networkInfo.
 */
package com.ixvetor.dianguanjiaphone.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

public class CheckService extends Service {

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getActiveNetworkInfo returns null when no network is active, so networkInfo can be
            // null after a disconnect.
            if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
        }
    };
    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service has to be started with startService for the
        // receiver to be registered.
        return null;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(networkReceiver, filter);
        return super.onStartCommand(intent, flags, startId);
    }
}
