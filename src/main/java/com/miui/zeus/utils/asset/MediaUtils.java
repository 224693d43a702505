/*
 * Reads video frames and metadata with MediaMetadataRetriever, creating a new retriever for each
 * call and releasing it in a finally block. Path-based methods first check that the file exists,
 * while the width and height lookups go through extractMetadata, which opens the Uri with the
 * shared application context. Errors are swallowed and become null, 0 or false, so callers cannot
 * tell a missing file from an unreadable one.
 */
package com.miui.zeus.utils.asset;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;

import com.miui.zeus.utils.AppContext;

import java.io.File;
import java.io.IOException;

public class MediaUtils {
    /**
     * timeUs is in microseconds; OPTION_CLOSEST asks for the frame nearest that time rather than
     * the nearest sync frame. Returns null for an empty path, a missing file or a retriever error.
     */
    public static Bitmap getFrameAtTime(long timeUs, String videoPath) throws IOException {
        Bitmap thumbnailBitmap = null;
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
                mmr.setDataSource(videoPath);
                thumbnailBitmap = mmr.getFrameAtTime(timeUs,
                        MediaMetadataRetriever.OPTION_CLOSEST);
            } catch (IllegalArgumentException ignored) {
            } catch (RuntimeException ignored) {
            } finally {
                try {
                    mmr.release();
                } catch (RuntimeException ignored) {
                }
            }
        }
        return thumbnailBitmap;
    }

    public static Bitmap getVideoThumbnail(String videoPath) throws IOException {
        // getFrameAtTime takes microseconds, so 1000 means the frame about one millisecond into
        // the video.
        long thumbnailTime = 1000;
        return getFrameAtTime(thumbnailTime, videoPath);
    }

    public static int getVideoWidth(Uri uri) {
        try {
            final String widthStr = extractMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // A value like "1920" becomes 1920, while "-1" or "" fails isDigitsOnly and gives 0; a
            // null value (null Uri or failed lookup) makes isDigitsOnly throw, which the catch
            // also turns into 0.
            return TextUtils.isDigitsOnly(widthStr) ? Integer.valueOf(widthStr) : 0;
        } catch (Exception e) {
        }
        return 0;
    }

    public static int getVideoHeight(Uri uri) {
        try {
            final String heightStr = extractMetadata(uri, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            // Same parsing rules as the width: non-digit text gives 0 and a null value ends in the
            // catch with 0.
            return TextUtils.isDigitsOnly(heightStr) ? Integer.valueOf(heightStr) : 0;
        } catch (Exception e) {
        }
        return 0;
    }

    public static boolean isVideoFile(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            final File file = new File(filePath);
            if (file.exists()) {
                final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                try {
                    mmr.setDataSource(filePath);
                    // The check is that video metadata is present.
                    return !TextUtils.isEmpty(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO));
                } catch (Exception e) {
                } finally {
                    release(mmr);
                }
            }
        }
        return false;
    }

    /**
     * Returns null for a null Uri and for any failure while opening the source or reading the key.
     */
    private static String extractMetadata(Uri uri, int key) {
        if (null == uri) {
            return null;
        }
        final MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(AppContext.getContext(), uri);
            return mmr.extractMetadata(key);
        } catch (Exception e) {
            return null;
        } finally {
            release(mmr);
        }
    }

    /**
     * Exceptions from release are dropped so that cleanup in a finally block cannot replace the
     * value or exception already on its way out.
     */
    private static void release(MediaMetadataRetriever mmr) {
        try {
            mmr.release();
        } catch (Exception ignored) {
        }
    }
}
