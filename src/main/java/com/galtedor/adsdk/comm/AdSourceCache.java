/*
 * Turns the platform entries of an ad-source list into one JSON array and stores it as a single
 * string in private shared preferences, replacing what was stored before. Only the three platform
 * ids and the mode are written; tracking links and requested size are not kept.
 */
package com.galtedor.adsdk.comm;

import android.content.Context;

import com.galtedor.adsdk.base.AdSourceConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Keeps the last ad-source list across restarts, as JSON under the server's own keys.
 */
public class AdSourceCache {
    private static final String PREFS = "galtedor_ad_sources";
    private static final String KEY = "data";
    private static final AdSourceCache INSTANCE = new AdSourceCache();

    public static AdSourceCache getInstance() {
        return INSTANCE;
    }

    public void saveAdSources(Context context, List<AdSourceConfig> sources) {
        JSONArray data = new JSONArray();
        try {
            for (AdSourceConfig source : sources) {
                data.put(new JSONObject()
                        .put("platform_app_id", source.getPlatformAppId())
                        .put("platform_pos_id", source.getPlatformPosId())
                        .put("platform_media_id", source.getPlatformMediaId())
                        .put("mode", source.getMode()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // If building the JSON fails, nothing is written and the previously stored list stays.
            return;
        }
        // apply() queues the write and returns before it reaches disk.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, data.toString()).apply();
    }
}
