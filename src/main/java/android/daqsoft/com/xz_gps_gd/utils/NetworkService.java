/*
 * Tracks connectivity in a static flag that any code can read through isOffline without binding to
 * the service. The state is read once in onCreate and again on every connectivity broadcast while
 * the service lives. The receiver is registered in onCreate and removed in onDestroy. Before the
 * service is created the flag stays false, so isOffline reports online.
 */
package android.daqsoft.com.xz_gps_gd.utils;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

/**
 * @类名：NetworkService
 * @描述：网络监听，isOffline() 为 true 表示无网络
 */
public class NetworkService extends Service {

    private static boolean noNetwork = false;

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            readState();
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        readState();
        registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public static boolean isOffline() {
        return noNetwork;
    }

    private void readState() {
        NetworkInfo info = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // No active network and a network that exists but is not connected both count as offline.
        noNetwork = info == null || !info.isConnected();
    }
}
