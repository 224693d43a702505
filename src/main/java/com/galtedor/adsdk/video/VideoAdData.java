package com.galtedor.adsdk.video;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebSettings;

import com.galtedor.adsdk.comm.AppInfoUtil;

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
 * Video ad data plus the tracking calls fired at playback, download and click points. Every call
 * is fire-and-forget: responses and failures are ignored.
 */
public class VideoAdData extends BaseAdInfo {
    public static final String TAG = "BaseAdVideoData";

    public String p_app_id;
    public String p_pos_id;
    public String cover_url;
    public String video_url;
    public String video_width;
    public String video_height;
    public int duration;
    public String endcard_url;
    public String endcard_html;
    public List<EventTrack> event_tracks = new ArrayList<>();
    public List<ConvTrack> conv_tracks = new ArrayList<>();
    public String endcard_range;
    public String skip;
    public int skip_min_time;
    public String mime_type;
    public String preload_ttl;
    public String video_type;
    public String video_length;


    private Context mContext;
    public boolean mIsExposed = false;


    public VideoAdData(Context context) {
        super(context);
        mContext = context;

    }

    /**
     * Builds the User-Agent for tracking requests. On API 17+ it uses the WebView default and
     * falls back to the http.agent system property if that throws.
     */
    private static String getUserAgent(Context context){
        String ua = "";
        if(Build.VERSION.SDK_INT >= 17){
            try{
                ua = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e){
                ua = System.getProperty("http.agent");
            }
        } else{
            ua = System.getProperty("http.agent");
        }

        // Escape characters outside printable ASCII so the value is usable as a header
        StringBuffer uaBuffer = new StringBuffer();
        int length = ua.length();
        for(int i = 0; i < length; i++){
            char c = ua.charAt(i);
            if(c > 31 && c < 127){
                uaBuffer.append(c);
            } else {
                uaBuffer.append(String.format("\\u%04x", (int)c));
            }
        }
        return uaBuffer.toString();
    }

    /**
     * Fires every URL of every type 1 event track. Several tracks of the same type all fire, in
     * list order. The other methods use type 2, 3 and 4 for the percentage points, 5 for end and 8
     * for close. An empty list sends nothing.
     */
    public void onTrackVideoStart() {
        for (int i = 0; i < this.event_tracks.size(); ++i) {
            EventTrack track = this.event_tracks.get(i);
            if (track.type == 1) {
                for (int j = 0; j < track.urls.size(); ++j) {
                    String url = track.urls.get(j);
                    this.onOkHttpRequest(url);
                }
            }
        }
    }

    public void onTrackVideo25Per() {
        for (int i = 0; i < this.event_tracks.size(); ++i) {
            EventTrack track = this.event_tracks.get(i);
            if (track.type == 2) {
                for (int j = 0; j < track.urls.size(); ++j) {
                    String url = track.urls.get(j);
                    this.onOkHttpRequest(url);
                }
            }
        }

    }

    public void onTrackVideo50Per() {
        for (int i = 0; i < this.event_tracks.size(); ++i) {
            EventTrack track = this.event_tracks.get(i);
            if (track.type == 3) {
                for (int j = 0; j < track.urls.size(); ++j) {
                    String url = track.urls.get(j);
                    this.onOkHttpRequest(url);
                }
            }
        }

    }

    public void onTrackVideo75Per() {
        for (int i = 0; i < this.event_tracks.size(); ++i) {
            EventTrack track = this.event_tracks.get(i);
            if (track.type == 4) {
                for (int j = 0; j < track.urls.size(); ++j) {
                    String url = track.urls.get(j);
                    this.onOkHttpRequest(url);
                }
            }
        }

    }

    public void onTrackVideoEnd() {
        for (int i = 0; i < this.event_tracks.size(); ++i) {
            EventTrack track = this.event_tracks.get(i);
            if (track.type == 5) {
                for (int j = 0; j < track.urls.size(); ++j) {
                    String url = track.urls.get(j);
                    this.onOkHttpRequest(url);
                }
            }
        }

    }

    public void onTrackVideoClose() {
        for (int i = 0; i < this.event_tracks.size(); ++i) {
            EventTrack track = this.event_tracks.get(i);
            if (track.type == 8) {
                for (int j = 0; j < track.urls.size(); ++j) {
                    String url = track.urls.get(j);
                    this.onOkHttpRequest(url);
                }
            }
        }

    }

    /**
     * Conversion tracks use their own type numbering: 1 for download start, 2 for download end.
     */
    public void onDownloadStart() {
        for (int i = 0; i < this.conv_tracks.size(); ++i) {
            ConvTrack track = this.conv_tracks.get(i);
            if (track.type == 1) {
                for (int j = 0; j < track.urls.size(); ++j) {
                    String url = track.urls.get(j);
                    this.onOkHttpRequest(url);
                }
            }
        }

    }

    public void onDownloadEnd() {
        for (int i = 0; i < this.conv_tracks.size(); ++i) {
            ConvTrack track = this.conv_tracks.get(i);
            if (track.type == 2) {
                for (int j = 0; j < track.urls.size(); ++j) {
                    String url = track.urls.get(j);
                    this.onOkHttpRequest(url);
                }
            }
        }

    }

    /**
     * Links containing the SDK marker get the app and position ids plus real_count=1 appended. The
     * append uses '&', so it assumes the link already has a query string.
     */
    public void onVideoExposed() {
        String link;
        for (int i = 0; i < this.impression_link.size(); ++i) {
            link = this.impression_link.get(i);
            if (link.contains("galtedor")) {
                link = link + "&p_app_id=" + this.p_app_id + "&p_pos_id=" + this.p_pos_id + "&real_count=1";
            }

            // MAC, Android ID, IDFA and IMEI3 macros are always blanked, so no literal placeholder
            // is sent.
            link = link.replace("__MAC__", "");
            link = link.replace("__MAC2__", "");
            link = link.replace("__MAC3__", "");
            link = link.replace("__ANDROIDID__", "");
            link = link.replace("__ANDROIDID2__", "");
            link = link.replace("__ANDROIDID3__", "");
            // The IMEI is read again for each link. When it is null, both IMEI macros become
            // empty. Otherwise __IMEI__ gets the raw value and __IMEI2__ gets its MD5 hex.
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
            // Milliseconds since the epoch, taken separately for each link.
            link = link.replace("__TS__", String.valueOf(System.currentTimeMillis()));
            Log.i(TAG, "impress link: " + link);
            this.onOkHttpRequest(link);
        }

    }

    /**
     * Same macro filling as for impressions, but real_count is not appended.
     */
    public void onVideoClicked() {
        for (int i = 0; i < this.click_link.size(); ++i) {
            String link = this.click_link.get(i);
            if (link.contains("galtedor")) {
                link = link + "&p_app_id=" + this.p_app_id + "&p_pos_id=" + this.p_pos_id;
            }

            link = link.replace("__MAC__", "");
            link = link.replace("__MAC2__", "");
            link = link.replace("__MAC3__", "");
            link = link.replace("__ANDROIDID__", "");
            link = link.replace("__ANDROIDID2__", "");
            link = link.replace("__ANDROIDID3__", "");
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
            link = link.replace("__TS__", String.valueOf(System.currentTimeMillis()));
            Log.i(TAG, "click link: " + link);
            this.onOkHttpRequest(link);
        }

    }

    /**
     * Null URLs are skipped. The request is queued asynchronously, so this returns before anything
     * is sent. Any default User-Agent is replaced by the escaped one.
     */
    private void onOkHttpRequest(String url) {
        if (url == null)
            return;

        OkHttpClient okhttp = new OkHttpClient();
        Request request = new Request.Builder().get()
                .url(url)
                .removeHeader("User-Agent")
                .addHeader("User-Agent", getUserAgent(mContext))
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

    /**
     * Returns the lowercase hex MD5 of the string's bytes in the platform default charset. Empty
     * or null input gives "", and so does a missing MD5 algorithm.
     */
    private String md5(String url) {
        String encodeStr;
        if (TextUtils.isEmpty(url)) {
            return "";
        } else {
            try {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                byte[] bytes = digest.digest(url.getBytes());
                encodeStr = "";
                byte[] hashBytes = bytes;
                int count = bytes.length;

                for (int i = 0; i < count; ++i) {
                    byte aByte = hashBytes[i];
                    // Masking with 255 maps negative bytes to 0..255, so -1 becomes "ff". The zero
                    // pad keeps each byte at two digits, so 0x0A becomes "0a" and 16 bytes give 32
                    // characters.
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
