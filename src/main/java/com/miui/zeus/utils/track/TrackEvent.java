package com.miui.zeus.utils.track;

/**
 * The ad events reported to the analytics tracker.
 */
public enum TrackEvent {
    /**
     * Constant order fixes ordinal(), so add new events at the end.
     */
    LOAD,
    VIEW,
    CLICK,
    CLOSE
}
