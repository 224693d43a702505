package com.miui.zeus.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

public final class MiuiUtils {
    /** The system property that names the vendor UI's version. */
    private static final String UI_VERSION_PROPERTY = "ro.miui.ui.version.name";
    /** The system setting in which the user consents to usage reports. */
    private static final String TRACKING_CONSENT_SETTING = "upload_log_pref";

    private MiuiUtils() {
    }

    public static boolean isMiui() {
        try {
            // SystemProperties is hidden, so it is reached by reflection. Any failure reads as not
            // the vendor UI.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String version = (String) properties.getMethod("get", String.class).invoke(null, UI_VERSION_PROPERTY);
            return !TextUtils.isEmpty(version);
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isTrackingAllowed(Context context) {
        // A missing setting counts as 0, so consent needs an explicit 1.
        return Settings.Secure.getInt(context.getContentResolver(), TRACKING_CONSENT_SETTING, 0) == 1;
    }
}
