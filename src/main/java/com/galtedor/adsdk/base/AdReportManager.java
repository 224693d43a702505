package com.galtedor.adsdk.base;

import android.content.Context;

import okhttp3.HttpUrl;

/**
 * Builds the ad server's request URLs. The server's address is the system property
 * {@value #SERVER_PROPERTY}, on this machine's loopback unless set.
 */
public class AdReportManager {
    public static final String SERVER_PROPERTY = "galtedor.adsdk.server";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8080/";
    private static final AdReportManager INSTANCE = new AdReportManager();

    public static AdReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * The ad-source list of a position.
     */
    public String getAdUrl(Context context, String appId, String posId, int adType, int adMode) {
        return request("ad/list", appId, posId, adType, adMode).build().toString();
    }

    /**
     * The ads of one platform entry of a position.
     */
    public String getPlatformAdUrl(Context context, String appId, String posId, String platformAppId,
                                   String platformPosId, int adType, int adMode) {
        // The platform ids come after the common query parameters.
        return request("ad/platform", appId, posId, adType, adMode)
                .addQueryParameter("platform_app_id", platformAppId)
                .addQueryParameter("platform_pos_id", platformPosId)
                .build().toString();
    }

    private HttpUrl.Builder request(String path, String appId, String posId, int adType, int adMode) {
        // The property is read on each call, so a change applies to the next URL built.
        // HttpUrl.get throws IllegalArgumentException when the value is not an http or https URL.
        // The builder percent-encodes query values.
        return HttpUrl.get(System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER)).newBuilder()
                .addPathSegments(path)
                .addQueryParameter("app_id", appId)
                .addQueryParameter("pos_id", posId)
                .addQueryParameter("ad_type", String.valueOf(adType))
                .addQueryParameter("ad_mode", String.valueOf(adMode));
    }
}
