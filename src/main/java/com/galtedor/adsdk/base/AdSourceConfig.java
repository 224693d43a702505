/*
 * Holds one platform entry of the ad-source list: the platform's app, position and media ids and a
 * mode behind getters and setters, with the requested size as public fields. Extending BaseAdInfo
 * gives each entry its own impression and click link lists and the reporting that fills and sends
 * them.
 */
package com.galtedor.adsdk.base;

import android.content.Context;

import com.galtedor.adsdk.video.BaseAdInfo;

/**
 * One platform entry of the ad-source list, with the list's tracking links.
 */
public class AdSourceConfig extends BaseAdInfo {
    private String platformAppId;
    private String platformPosId;
    private String platformMediaId;
    /**
     * The mode is stored as given; nothing here checks its range.
     */
    private int mode;
    public String req_width;
    public String req_height;

    public AdSourceConfig(Context context) {
        super(context);
    }

    public String getPlatformAppId() {
        return platformAppId;
    }

    public void setPlatformAppId(String platformAppId) {
        this.platformAppId = platformAppId;
    }

    public String getPlatformPosId() {
        return platformPosId;
    }

    public void setPlatformPosId(String platformPosId) {
        this.platformPosId = platformPosId;
    }

    public String getPlatformMediaId() {
        return platformMediaId;
    }

    public void setPlatformMediaId(String platformMediaId) {
        this.platformMediaId = platformMediaId;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
