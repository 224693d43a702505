package com.miui.zeus.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;

/**
 * The application context and main-thread handler the utilities share. The app calls
 * {@link #init(Context)} before it uses any of them.
 */
public final class AppContext {
    private static Context context;
    private static Handler mainHandler;

    private AppContext() {
    }

    public static void init(Context context) {
        Context application = context.getApplicationContext();
        AppContext.context = application != null ? application : context;
    }

    public static Context getContext() {
        return context;
    }

    public static synchronized Handler getMainHandler() {
        if (mainHandler == null || mainHandler.getLooper() != Looper.getMainLooper()) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Whether the app is built debuggable.
     */
    public static boolean isDebug() {
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
