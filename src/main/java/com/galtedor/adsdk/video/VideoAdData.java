/*
 * Holds a video ad's data and sends its tracking URLs as playback and download events happen. Each
 * playback hook scans event_tracks and requests every URL of the tracks whose type matches that
 * event, and the download hooks do the same over conv_tracks. Exposure and click send the
 * inherited impression and click links, after adding ids and filling macros through BaseAdInfo.
 */
package com.galtedor.adsdk.video;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class VideoAdData extends BaseAdInfo {
    public static final String TAG = "BaseAdVideoData";

    /**
     * Appended to impression and click links that contain galtedor, as p_app_id and p_pos_id; a
     * null id appears as the text null.
     */
    public String p_app_id;
    public String p_pos_id;
    public String cover_url;
    public String video_url;
    public String video_width;
    public String video_height;
    public int duration;
    public String endcard_url;
    public String endcard_html;
    /**
     * Both lists start empty, so a hook with no matching track sends nothing, while several tracks
     * of the same type each have all their URLs sent.
     */
    public List<EventTrack> event_tracks = new ArrayList<>();
    public List<ConvTrack> conv_tracks = new ArrayList<>();
    public String endcard_range;
    public String skip;
    public int skip_min_time;
    public String mime_type;
    public String preload_ttl;
    public String video_type;
    public String video_length;

    public boolean mIsExposed = false;


    public VideoAdData(Context context) {
        super(context);
    }

    /**
     * Sends the URLs of type 1 event tracks; the percentage, end and close hooks below work the
     * same way with types 2, 3, 4, 5 and 8.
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

    /**
     * Close uses type 8; types 6 and 7 have no hook in this class.
     */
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
     * Download start and end match conv_tracks types 1 and 2, a numbering separate from
     * event_tracks.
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

    public void onVideoExposed() {
        String link;
        for (int i = 0; i < this.impression_link.size(); ++i) {
            link = this.impression_link.get(i);
            if (link.contains("galtedor")) {
                // The ids are joined with a leading ampersand as extra query parameters; for
                // example imp?a=1 with ids A and P becomes
                // imp?a=1&p_app_id=A&p_pos_id=P&real_count=1.
                link = link + "&p_app_id=" + this.p_app_id + "&p_pos_id=" + this.p_pos_id + "&real_count=1";
            }

            // Macros are filled after appending, so the added parameters are part of the string
            // fillMacros processes.
            link = fillMacros(link);
            Log.i(TAG, "impress link: " + link);
            this.onOkHttpRequest(link);
        }

    }

    /**
     * Works the same as exposure except that real_count is not appended; every click link is
     * requested each time this runs.
     */
    public void onVideoClicked() {
        for (int i = 0; i < this.click_link.size(); ++i) {
            String link = this.click_link.get(i);
            if (link.contains("galtedor")) {
                link = link + "&p_app_id=" + this.p_app_id + "&p_pos_id=" + this.p_pos_id;
            }

            link = fillMacros(link);
            Log.i(TAG, "click link: " + link);
            this.onOkHttpRequest(link);
        }

    }
}
