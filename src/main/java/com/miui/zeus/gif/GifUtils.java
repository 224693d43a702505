/*
 * Tells whether a file, path or stream holds GIF data by checking that it begins with the ASCII
 * signature GIF. isGifPath and isGifFile validate the input, open a stream and hand it to
 * isGifStream; any failure is logged and reported as false.
 */
package com.miui.zeus.gif;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class GifUtils {
    private static final String TAG = "GifUtils";
    private static final String GIF_HEADER = "GIF";

    private GifUtils() {

    }

    public static boolean isGifFile(File file) {
        if (!FileUtils.isValidFile(file)) {
            return false;
        }
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            return isGifStream(fileInputStream);
        } catch (Exception e) {
            Logger.e(TAG, "Counld not check if the file[" + file.getAbsolutePath() + "] is a gif.", e);
        } finally {
            IoUtils.closeQuietly(fileInputStream);
        }

        return false;
    }

    public static boolean isGifStream(InputStream inputStream) {
        if (inputStream == null) {
            return false;
        }
        try {
            StringBuffer buffer = new StringBuffer();
            // Six bytes are read and each is cast to a char; at end of stream read returns -1, so
            // a stream under three bytes never matches. The reads advance the caller's stream and
            // are not undone.
            for (int i = 0; i < 6; i++) {
                int nextByte = inputStream.read();
                buffer.append((char) nextByte);
            }
            return buffer.toString().startsWith(GIF_HEADER);
        } catch (Exception e) {
            Logger.e(TAG, "isGifFile", e);
        }
        return false;
    }

    public static boolean isGifPath(String path) {
        if (!FileUtils.isValidPath(path)) {
            return false;
        }
        File file = new File(path);
        return isGifFile(file);
    }
}
