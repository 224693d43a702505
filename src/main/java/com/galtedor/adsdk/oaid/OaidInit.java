/*
 * Initializes the miitmdid library entry with the given context, printing and swallowing any
 * Exception instead of passing it to the caller.
 */
package com.galtedor.adsdk.oaid;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.JLibrary;

public class OaidInit {
    private static String logTag = "oaid";

    public static void init(Context context) {
        Log.i(logTag, "init");
        try {
            JLibrary.InitEntry(context);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
