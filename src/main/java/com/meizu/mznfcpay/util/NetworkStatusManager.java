/*
 * Tracks network reachability as a small status code and tells listeners when it changes. The
 * receiver is registered for connectivity broadcasts only when the first listener is added. Each
 * broadcast recomputes the code and notifies listeners only if it differs. The same broadcast
 * separately follows whether Wi-Fi or mobile is connected and tells the bank card event handler
 * when that flips. Until the receiver is registered, isNetworkAvailable recomputes the code on
 * each call.
 */
package com.meizu.mznfcpay.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.meizu.mznfcpay.bankcard.util.BankCardEventHandler;
import com.meizu.mznfcpay.MeizuPayApp;
import android.content.IntentFilter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class NetworkStatusManager extends BroadcastReceiver {

    private Context appContext;
    /**
     * -1 means unread or a failed reading, 0 no usable network, 1 Wi-Fi or PPPoE, 2 GPRS or EDGE
     * and 3 any other connection. Only 1 to 3 count as available.
     */
    private int networkStatus = -1;

    public interface NetworkStatusListener {
        void onNetworkStatusChanged(boolean available, int status);
    }

    private static NetworkStatusManager instance;

    private boolean pendingFlag = false;
    private boolean receiverRegistered = false;

    private final List<NetworkStatusListener> listeners = new ArrayList<>();

    private NetworkStatusManager(Context context) {
        this.appContext = context.getApplicationContext();
        // Seeds the Wi-Fi/mobile connected flag so that broadcasts trigger the bank card handler
        // only on a real change.
        this.connected = NetworkUtils.isNetworkConnected(context);
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new NetworkStatusManager(context);
        }
    }

    public static synchronized NetworkStatusManager getInstance() {
        // Initialises from the application instance, so callers need not call init first; later
        // calls return the existing instance.
        init(MeizuPayApp.getInstance());
        return instance;
    }

    /** Tells the listener of each change of the network; the first listener starts watching it. */
    public void addListener(NetworkStatusListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
            // Registration happens once, and the status is read just before it so that onReceive
            // compares against a fresh value. Removing the last listener does not unregister.
            if (!receiverRegistered) {
                receiverRegistered = true;
                updateNetworkStatus();
                appContext.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        }
    }

    public void removeListener(NetworkStatusListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // Example: status is 1 on Wi-Fi and a broadcast finds no network, so the status
            // becomes 0 and listeners hear (false, 0). A repeated broadcast leaves it at 0 and
            // notifies nobody.
            int statusWas = networkStatus;
            updateNetworkStatus();
            if (statusWas != networkStatus) {
                notifyListeners();
            }
            handleConnectivityChange(intent);
        }
    }


    public boolean isNetworkAvailable() {
        // Without the receiver nothing refreshes the cached code, so it is read now.
        if (!receiverRegistered) {
            updateNetworkStatus();
        }
        switch (networkStatus) {
            case 1:
            case 2:
            case 3:
                return true;
            default:
                return false;
        }
    }

    private final void updateNetworkStatus() {
        try {
            ConnectivityManager connMgr = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connMgr != null) {
                NetworkInfo info = connMgr.getActiveNetworkInfo();
                if (info == null || !info.isAvailable()) {
                    networkStatus = 0;
                } else {
                    int type = info.getType();
                    if (type == ConnectivityManager.TYPE_WIFI || type == pppoeType) {
                        networkStatus = 1;
                    } else {
                        // A null telephony service throws here, and the catch below sets -1.
                        int typeEx = ((TelephonyManager) appContext.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType();
                        if (typeEx != TelephonyManager.NETWORK_TYPE_GPRS && typeEx != TelephonyManager.NETWORK_TYPE_EDGE) {
                            networkStatus = 3;
                        } else {
                            networkStatus = 2;
                        }
                    }

                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            networkStatus = -1;
        }
    }

    private void notifyListeners() {
        synchronized (listeners) {
            // Iterates over a copy, so the list can change during a callback. isNetworkAvailable
            // uses the cached code here because the receiver is already registered.
            for (final NetworkStatusListener listener : new ArrayList<>(listeners)) {
                listener.onNetworkStatusChanged(isNetworkAvailable(), networkStatus);
            }
        }
    }

    private boolean connected;

    private void handleConnectivityChange(Intent intent) {
        boolean noConnectivity = intent.getBooleanExtra(
                ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

        NetworkInfo aNetworkInfo = intent
                .getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
        if (aNetworkInfo == null) {
            return;
        }

        int aNetType = aNetworkInfo.getType();
        // Only Wi-Fi and mobile broadcasts count. Example: a Wi-Fi broadcast with connectivity
        // present and the network connected, while connected is false, sets it to true and calls
        // the handler once.
        if ((aNetType == ConnectivityManager.TYPE_WIFI)
                || (aNetType == ConnectivityManager.TYPE_MOBILE)) {
            boolean state = (!noConnectivity) && aNetworkInfo.isConnected();
            if (state != connected) {
                connected = state;
                BankCardEventHandler.getInstance().onNetworkStateChanged();
            }
        }
    }

    private final static int pppoeType;

    static {
        // Fallback used when the platform has no public TYPE_PPPOE field to read by reflection.
        int tmpPppoeType = 14;
        try {
            Field field = ConnectivityManager.class.getField("TYPE_PPPOE");
            tmpPppoeType = field.getInt(null);
        } catch (Exception e) {
        }
        pppoeType = tmpPppoeType;
    }


}
