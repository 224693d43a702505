/*
 * Reads the device IMEI through TelephonyManager, after checking for READ_PHONE_STATE.
 */
package com.galtedor.adsdk.comm;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

public class AppInfoUtil {

    /**
     * The device's IMEI, or null when READ_PHONE_STATE is not granted or the lookup fails.
     */
    public static String getImei(Context context) {
        try {
            if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return null;
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getImei exists only from API 26, so earlier releases use getDeviceId. Any exception,
            // including a null TelephonyManager, ends in null.
            return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? tm.getImei() : tm.getDeviceId();
        } catch (Exception e) {
            return null;
        }
    }
}
