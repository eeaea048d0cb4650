/*
 * Offers a static connectivity check and, as a broadcast receiver, calls its one listener whenever
 * a broadcast arrives while a network is connected.
 */
package app.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network, and, registered for CONNECTIVITY_ACTION,
 * calls its listener when a network comes back.
 */
public class NetworkUtils extends BroadcastReceiver {

    public interface ConnectivityListener {
        void onConnectivityChanged();
    }

    private ConnectivityListener connectivityListener;

    public void setConnectivityListener(ConnectivityListener listener) {
        connectivityListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts that arrive while offline never reach the listener, so it only hears about a
        // network being present. Without a listener, every broadcast is dropped.
        if (connectivityListener != null && isNetworkAvailable(context)) {
            connectivityListener.onConnectivityChanged();
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated the same as having no active network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
