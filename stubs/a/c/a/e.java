/*
 * Stand-in for the analytics library (its names are obfuscated and kept), which no package
 * registry serves: the tracker of one config key. The real one sends each event to the analytics
 * service; this one logs it, with its parameters, under the tag "Analytics".
 */
package a.c.a;

import android.util.Log;

public class e {
    static final String TAG = "Analytics";
    private final String key;

    e(String key) {
        this.key = key;
    }

    /** Reports an event under an app id. */
    public void a(String appId, a_2 action) {
        a(appId, action, h.a_2.TYPE_DEFAULT);
    }

    /** Reports an event under an app id with a kind of device id. */
    public void a(String appId, a_2 action, h.a_2 type) {
        Log.i(TAG, "key=" + key + " appId=" + appId + " type=" + type + " event=" + action);
    }
}
