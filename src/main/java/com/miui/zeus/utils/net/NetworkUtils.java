package com.miui.zeus.utils.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Locale;

public final class NetworkUtils {
    private NetworkUtils() {
    }

    /**
     * A short name of the active network ("wifi", "mobile", ...), "none" without one.
     */
    public static String getNetworkType(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            return info.getTypeName().toLowerCase(Locale.ROOT);
        } catch (Exception e) {
            return "unknown";
        }
    }
}
