/*
 * Offers a shared cached thread pool for background work and posts runnables to the main thread.
 */
package com.miui.zeus.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ThreadUtils {
    /** Runs background work such as tracking. */
    public static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private ThreadUtils() {
    }

    public static void post(Runnable runnable) {
        AppContext.getMainHandler().post(runnable);
    }
}
