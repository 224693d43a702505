package com.miui.zeus.utils.asset;

import android.os.Looper;

import com.miui.zeus.log.Logger;

/**
 * Notes, in the debug log, file work done on the main thread. It never throws.
 */
public final class ThreadCheck {
    private static final String TAG = "ThreadCheck";

    private ThreadCheck() {
    }

    public static void check() {
        // myLooper() is null on a thread without a looper, and that counts as not the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Logger.d(TAG, "File work on the main thread.");
        }
    }
}
