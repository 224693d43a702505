package com.galtedor.adsdk.video;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking URLs of one playback event type.
 */
public class EventTrack {
    public int type;
    public List<String> urls = new ArrayList<>();
}
