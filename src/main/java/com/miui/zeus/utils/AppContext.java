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

    private AppContext() {
    }

    public static void init(Context context) {
        // A static reference to the application context keeps no activity alive. The given context
        // is kept only when there is no application context.
        Context application = context.getApplicationContext();
        AppContext.context = application != null ? application : context;
    }

    public static Context getContext() {
        return context;
    }

    public static Handler getMainHandler() {
        // Each call returns a new Handler on the main looper.
        return new Handler(Looper.getMainLooper());
    }

    /**
     * Whether the app is built debuggable.
     */
    public static boolean isDebug() {
        // False before init.
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
