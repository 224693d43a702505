/*
 * Forwards messages to android.util.Log at debug, info, warn and error levels, prefixing every tag
 * so all utility logs can be filtered together. d and debug are aliases for the same call, and so
 * are e and error.
 */
package com.miui.zeus.log;

import android.util.Log;

/**
 * The utilities' log, written to android.util.Log under tags with a common prefix.
 */
public final class Logger {
    private static final String TAG_PREFIX = "Zeus-";

    private Logger() {
    }

    /**
     * The prefix is joined directly to the tag with no separator.
     */
    public static String formatTag(String tag) {
        return TAG_PREFIX + tag;
    }

    public static void d(String tag, String msg) {
        Log.d(formatTag(tag), msg);
    }

    public static void debug(String tag, String msg) {
        Log.d(formatTag(tag), msg);
    }

    public static void info(String tag, String msg) {
        Log.i(formatTag(tag), msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(formatTag(tag), msg);
    }

    public static void e(String tag, String msg) {
        Log.e(formatTag(tag), msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(formatTag(tag), msg, throwable);
    }

    public static void error(String tag, String msg, Throwable throwable) {
        Log.e(formatTag(tag), msg, throwable);
    }
}
