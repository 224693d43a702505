/*
 * Decodes an image file into a Bitmap, logging and returning null when decoding throws, including
 * when memory runs out.
 */
package com.miui.zeus.utils.asset;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miui.zeus.log.Logger;

public final class BitmapLoader {
    private static final String TAG = "BitmapLoader";

    private BitmapLoader() {
    }

    /**
     * The decoded image file, or null when it cannot be decoded.
     */
    public static Bitmap decodeFile(String path) {
        try {
            // BitmapFactory itself returns null for a missing or undecodable file without
            // throwing.
            return BitmapFactory.decodeFile(path);
        } catch (Exception | OutOfMemoryError e) {
            Logger.e(TAG, "Decode " + path + " failed.", e);
            return null;
        }
    }
}
