package com.galtedor.adsdk.banner;

import android.content.Context;
import android.util.Log;

import com.galtedor.adsdk.video.BaseAdInfo;

/**
 * One banner ad as the platform returns it, with its exposure and click reports.
 */
public class BannerAdData extends BaseAdInfo {
    private static final String TAG = "BannerAdData";

    public String ad_id;
    public String title;
    public String description;
    public String img_url;
    public String icon_url;
    public String ad_url;
    public String package_name;
    public String deep_link;
    public String req_width;
    public String req_height;
    public int interact_type;
    public int crt_type;

    public BannerAdData(Context context) {
        super(context);
    }

    /**
     * Reports to each impression link; links holding the SDK marker get the platform ids and
     * realCount as real_count.
     */
    public void onExposed(int realCount, String platformAppId, String platformPosId) {
        // Each link is sent as its own request, so an empty impression_link list reports nothing.
        for (String link : impression_link) {
            if (link.contains("galtedor")) {
                // The ids are appended with "&" and without encoding, and realCount goes in as
                // given.
                link = link + "&p_app_id=" + platformAppId + "&p_pos_id=" + platformPosId + "&real_count=" + realCount;
            }
            // Macros are filled after the ids are appended, so a macro inside an id value is
            // filled too.
            link = fillMacros(link);
            Log.i(TAG, "impress link: " + link);
            onOkHttpRequest(link);
        }
    }

    /**
     * Reports to each click link, the banner's size and the touch's coordinates filled in.
     */
    public void onClicked(int width, int height, int downX, int downY, int upX, int upY,
                          String platformAppId, String platformPosId) {
        for (String link : click_link) {
            if (link.contains("galtedor")) {
                link = link + "&p_app_id=" + platformAppId + "&p_pos_id=" + platformPosId;
            }
            // Size and touch macros are filled before fillMacros. For example, a width of 320
            // turns __WIDTH__ into 320.
            link = link.replace("__WIDTH__", String.valueOf(width))
                    .replace("__HEIGHT__", String.valueOf(height))
                    .replace("__DOWN_X__", String.valueOf(downX))
                    .replace("__DOWN_Y__", String.valueOf(downY))
                    .replace("__UP_X__", String.valueOf(upX))
                    .replace("__UP_Y__", String.valueOf(upY));
            link = fillMacros(link);
            Log.i(TAG, "click link: " + link);
            onOkHttpRequest(link);
        }
    }
}
