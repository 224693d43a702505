/*
 * Sends analytics events through a static tracker obtained once from the application context, with
 * its debug mode taken from the app's debug flag. trackWithMonitorsForApp builds an action from an
 * event name, label and network type, attaches third-party monitor URLs when the action type
 * supports them, and passes it to sendTrack, which picks the reporting app id and submits it under
 * a config key. trackToAll repeats this for several keys, trackMap builds an action from arbitrary
 * key/value pairs, and trackAsync posts a prebuilt action to a background executor after a MIUI
 * permission check.
 */
package com.miui.zeus.utils.track;

import a.c.a.a_2;
import a.c.a.b_2;
import a.c.a.c_2;
import a.c.a.d;
import a.c.a.h;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ListUtils;
import com.miui.zeus.utils.MiuiUtils;
import com.miui.zeus.utils.ThreadUtils;
import com.miui.zeus.utils.net.NetworkUtils;
import com.miui.zeus.utils.task.NamedTask;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

public final class TrackUtils {
    private static final String TAG = "TrackUtils";

    /**
     * Created during class initialization, so AppContext must already hold a context before any
     * method here is first used.
     */
    private static d tracker = d.a(AppContext.getContext());

    static {
        tracker.a(AppContext.isDebug());
    }

    private TrackUtils() {
    }

    // Keys of the union SDK are reported under its own app id.
    private static String resolveAppId(String key, String defaultAppId) {
        // For example "mimosdk_splash" is reported as "sdk.union.mimo", while any other key keeps
        // the app id passed in.
        if (!TextUtils.isEmpty(key) && key.startsWith("mimosdk_")) {
            return "sdk.union.mimo";
        }

        return defaultAppId;
    }

    public static void track(a_2 event, String key) {
        sendTrack(event, key, AppContext.getContext().getPackageName());
    }

    private static void sendTrack(a_2 event, String key, String appId) {
        // A null event or empty key is dropped silently; the given appId is used only when the key
        // lacks the SDK prefix.
        if (event == null || TextUtils.isEmpty(key))
            return;
        String trackAppId = resolveAppId(key, appId);
        Logger.debug(TAG, "Track, AppId: " + trackAppId + ", ConfigKey: " + key + ", Action: " + event);
        tracker.a(key).a(trackAppId, event);
    }

    public static void trackWithMonitorsForApp(TrackEvent event, String label, String key,
                                               String appId, Set<String> thirdPartyMonitorUrls) {
        if (event == null || TextUtils.isEmpty(label) || tracker == null || TextUtils.isEmpty(key))
            return;

        final String event_type = event.name();
        Context context = AppContext.getContext();
        final a_2 action = b_2
                .a(event_type).b("ex", label).b("n", NetworkUtils.getNetworkType(context)).b("e", event_type);

        // Monitor URLs are attached only when the built action is a c_2; otherwise the set is
        // ignored.
        if (ListUtils.isNotEmpty(thirdPartyMonitorUrls) && action instanceof c_2) {
            ((c_2) action).a(new ArrayList<String>(thirdPartyMonitorUrls));
            // The joined list is for logging only and ends with a trailing comma.
            StringBuffer urls = new StringBuffer();
            for (String url : thirdPartyMonitorUrls) {
                urls.append(url).append(",");
            }
            Logger.debug(TAG, "The third monitor urls is " + urls);
        }

        Logger.info(TAG, "Track " + event_type + " " + label);
        sendTrack(action, key, appId);
    }

    public static void trackWithMonitors(TrackEvent event, String label, String key,
                                         Set<String> thirdPartyMonitorUrls) {
        trackWithMonitorsForApp(event, label, key, AppContext.getContext().getPackageName(),
                thirdPartyMonitorUrls);
    }

    public static void trackToAll(TrackEvent event, String[] keys, String label,
                                  String appId, Set<String> thirdPartyMonitorUrls) {
        if (ListUtils.isEmpty(keys) || TextUtils.isEmpty(label))
            return;

        // Each key gets its own freshly built action, so the network type is read again for every
        // key.
        for (String key : keys) {
            trackWithMonitorsForApp(event, label, key, appId, thirdPartyMonitorUrls);
        }
    }

    public static void trackToAllDefault(TrackEvent event, String[] keys, String label,
                                         Set<String> thirdPartyMonitorUrls) {
        trackToAll(event, keys, label, AppContext.getContext().getPackageName(), thirdPartyMonitorUrls);
    }

    public static void trackAsync(final String key, final a_2 action) {
        if (!isTrackAllowed()) {
            Logger.warn(TAG, "Track is not allowed.");
            return;
        }
        if (action == null || TextUtils.isEmpty(key)) {
            Logger.warn(TAG, "Empty config key or null action");
            return;
        }

        // The work runs off the calling thread with a fixed app id instead of resolveAppId, and
        // the track type is chosen when the task runs.
        ThreadUtils.EXECUTOR.execute(new NamedTask(TAG, "doTrack") {
            @Override
            protected void execute() {
                tracker.a(key)
                        .a("com.miui.systemAdSolution", action, getTrackType());
            }
        });
    }

    public static void trackMap(String key, String appId, Map<String, String> map) {
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(key) || ListUtils.isMapEmpty(map)) return;
        // The event name is taken from the map's "e" entry, and the loop below also adds every
        // entry, "e" included, as a field of the action.
        final a_2 action = b_2.a(map.get("e"));
        for (Map.Entry<String, String> entry : map.entrySet()) {

            action.b(entry.getKey(), entry.getValue());
            Log.i(Logger.formatTag(TAG), String.format("%s:%s", entry.getKey(), entry.getValue()));
        }
        Log.i(Logger.formatTag(TAG), "appId:" + appId);
        sendTrack(action, key, appId);
    }

    private static h.a_2 getTrackType() {
        // Non-MIUI devices use the default track type; MIUI devices use the GUID type.
        if (!MiuiUtils.isMiui()) {
            return h.a_2.TYPE_DEFAULT;
        } else {
            return h.a_2.TYPE_GUID;
        }
    }

    // Outside MIUI tracking is always allowed.
    private static boolean isTrackAllowed() {
        // On MIUI the answer depends on MiuiUtils.isTrackingAllowed for the application context.
        return !MiuiUtils.isMiui() || MiuiUtils.isTrackingAllowed(AppContext.getContext());
    }
}
