package com.galtedor.adsdk.video;

import java.util.ArrayList;
import java.util.List;

/**
 * The tracking URLs of one conversion type (1 download start, 2 download end).
 */
public class ConvTrack {
    public int type;
    public List<String> urls = new ArrayList<>();
}
