/*
 * Stand-in for the device identifier (OAID) library, which no package registry serves: its entry
 * point, which the app calls once before asking for identifiers.
 */
package com.bun.miitmdid.core;

import android.content.Context;

public class JLibrary {
    static volatile boolean initialized;

    public static void InitEntry(Context context) {
        initialized = true;
    }
}
