/*
 * Lazily created singleton that reports whether a connection is active and what type it is, using
 * the ConnectivityManager set by init. Before init, both queries report no connection.
 */
package com.zenratra.sdk.dataacqu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    private static NetworkUtil instance;
    private ConnectivityManager connectivityManager;

    /**
     * Synchronized so that concurrent first calls share one instance.
     */
    public static synchronized NetworkUtil getInstance() {
        if (instance == null) {
            instance = new NetworkUtil();
        }
        return instance;
    }

    public void init(Context context) {
        // Keeps the service obtained from the application context, not from the caller's context.
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    private NetworkInfo activeNetwork() {
        return connectivityManager == null ? null : connectivityManager.getActiveNetworkInfo();
    }

    public boolean isNetworkAvailable() {
        NetworkInfo info = activeNetwork();
        return info != null && info.isConnected();
    }

    /**
     * "wifi", "mobile", another lower-case type name, or null without a connection.
     */
    public String networkType() {
        NetworkInfo info = activeNetwork();
        if (info == null || !info.isConnected() || info.getTypeName() == null) {
            return null;
        }
        // Lower-cases Android's type name; for example, "WIFI" becomes "wifi".
        return info.getTypeName().toLowerCase();
    }
}
