/*
 * Base for ad records. It holds the impression and click link lists, fills the device and time
 * placeholders in a link, and sends the link as a GET whose result is ignored. Subclasses loop
 * over their lists, add their own parameters, call fillMacros, then onOkHttpRequest. The stored
 * Context feeds both the IMEI lookup and the user agent.
 */
package com.galtedor.adsdk.video;

import android.content.Context;
import android.text.TextUtils;

import com.galtedor.adsdk.comm.AppInfoUtil;
import com.galtedor.adsdk.comm.UserAgentHelper;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * What every ad shares: its impression and click links, their macro filling and the
 * fire-and-forget request that reports them.
 */
public class BaseAdInfo {
    /**
     * Public mutable lists filled by whoever parses the server response; subclasses iterate them
     * directly.
     */
    public List<String> impression_link = new ArrayList<>();
    public List<String> click_link = new ArrayList<>();

    private Context mContext;

    public BaseAdInfo(Context context) {
        mContext = context;
    }

    /**
     * Fills the device and time macros of a tracking link.
     */
    protected String fillMacros(String link) {
        // The MAC, Android id, IDFA and third IMEI placeholders are always blanked, so none
        // reaches the server literally.
        link = link.replace("__MAC__", "");
        link = link.replace("__MAC2__", "");
        link = link.replace("__MAC3__", "");
        link = link.replace("__ANDROIDID__", "");
        link = link.replace("__ANDROIDID2__", "");
        link = link.replace("__ANDROIDID3__", "");
        // The IMEI fills __IMEI__ as is and __IMEI2__ as its lowercase hex MD5. Without it, both
        // are blanked. The lookup runs once per link.
        String imei = AppInfoUtil.getImei(this.mContext);
        if (imei != null) {
            link = link.replace("__IMEI__", imei);
            link = link.replace("__IMEI2__", this.md5(imei));
        } else {
            link = link.replace("__IMEI__", "");
            link = link.replace("__IMEI2__", "");
        }

        link = link.replace("__IMEI3__", "");
        link = link.replace("__IDFA__", "");
        link = link.replace("__IDFA2__", "");
        link = link.replace("__IDFA3__", "");
        // __TS__ becomes the current time in milliseconds, so each link carries its own send time.
        link = link.replace("__TS__", String.valueOf(System.currentTimeMillis()));
        return link;
    }

    protected void onOkHttpRequest(String url) {
        if (url == null)
            return;

        // A new client is built for each request, and enqueue runs the call on OkHttp's dispatcher
        // threads and returns at once.
        OkHttpClient okhttp = new OkHttpClient();
        Request request = new Request.Builder().get()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", UserAgentHelper.getUserAgent(mContext))
                .build();
        okhttp.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {

            }
        });
    }

    private String md5(String input) {
        String encodeStr;
        // Null or empty input returns "" without hashing.
        if (TextUtils.isEmpty(input)) {
            return "";
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = digest.digest(input.getBytes());
                encodeStr = "";

                for (byte aByte : bytes) {
                    String hex = Integer.toHexString(255 & aByte);
                    if (hex.length() == 1) {
                        hex = "0" + hex;
                    }

                    encodeStr = encodeStr + hex;
                }

                return encodeStr.toLowerCase();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
