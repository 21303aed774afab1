package com.iu.netConnectivity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;

/**
 * Watches the device's connectivity through the CONNECTIVITY_ACTION broadcast and tells its
 * listeners when the connection is established or lost. Every screen adds itself on creation and
 * none removes itself, so finished activities are dropped here, and the newest listener (the
 * screen on top) is told first: with BaseActivity's shared flag it is the one showing the alert.
 */
public class NetworkConnectivity {

    private static NetworkConnectivity sharedInstance;
    private Context context;
    private final ArrayList<NetworkMonitorListener> listeners = new ArrayList<>();
    private boolean monitoring;
    private boolean connected;

    public static NetworkConnectivity sharedNetworkConnectivity() {
        // Created on first use; configure must run before startNetworkMonitor or isConnected, both
        // of which need the context.
        if (sharedInstance == null) {
            sharedInstance = new NetworkConnectivity();
        }
        return sharedInstance;
    }

    public void configure(Context context) {
        // The application context is kept and the receiver is registered on it, so the singleton
        // holds on to no screen.
        this.context = context.getApplicationContext();
    }

    public void addNetworkMonitorListener(NetworkMonitorListener listener) {
        // Adding the same listener again keeps its first place in the order.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Registers the receiver once; every call reports the current state, so a new screen learns it.
     */
    public void startNetworkMonitor() {
        if (!monitoring) {
            context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            monitoring = true;
        }
        // Read fresh here, and later broadcasts are compared against this state.
        connected = isConnected();
        notifyListeners();
    }

    public boolean isConnected() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            // The sticky broadcast on registration is already covered by startNetworkMonitor, and
            // repeated broadcasts for the same state are not passed on.
            if (isInitialStickyBroadcast() || isConnected() == connected) {
                return;
            }
            // Equals isConnected() here, since the check above passes only when they differ.
            connected = !connected;
            notifyListeners();
        }
    };

    private void notifyListeners() {
        // Walking backwards lets a removal skip nothing and tells the newest listener first.
        for (int i = listeners.size() - 1; i >= 0; i--) {
            NetworkMonitorListener listener = listeners.get(i);
            // A finishing screen is dropped without being told.
            if (listener instanceof Activity && ((Activity) listener).isFinishing()) {
                listeners.remove(i);
            } else if (connected) {
                listener.connectionEstablished();
            } else {
                listener.connectionLost();
            }
        }
    }
}
