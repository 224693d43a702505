/*
 * Turns the connectivity service's active network into a short label and never throws.
 */
package com.miui.zeus.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * A short name of the active network ("wifi", "mobile", "ethernet", "other"), "none" without one.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // A network that exists but is not yet connected also counts as none.
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Network types outside these three cases fall to other.
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    return "wifi";
                case ConnectivityManager.TYPE_MOBILE:
                    return "mobile";
                case ConnectivityManager.TYPE_ETHERNET:
                    return "ethernet";
                default:
                    return "other";
            }
        } catch (Exception e) {
            // Any exception gives unknown, for example a SecurityException when the network-state
            // permission is missing, or a null context.
            return "unknown";
        }
    }
}
