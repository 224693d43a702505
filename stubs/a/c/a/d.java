/*
 * Stand-in for the analytics library (its names are obfuscated and kept), which no package
 * registry serves: the process's tracker, handing out one tracker a config key.
 */
package a.c.a;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class d {
    private static d instance;
    private final Map<String, e> trackers = new HashMap<>();

    /** The tracker of the process. */
    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    /** Turns the library's debug mode on or off. */
    public void a(boolean debug) {
        Log.i(e.TAG, "debug=" + debug);
    }

    /** The tracker of a config key. */
    public synchronized e a(String key) {
        e tracker = trackers.get(key);
        if (tracker == null) {
            tracker = new e(key);
            trackers.put(key, tracker);
        }
        return tracker;
    }
}
