/*
 * Static file helpers: recursive deletion, checks for an existing plain file and a non-empty path,
 * and a byte copy that logs and returns false on any failure instead of throwing. The copy opens
 * both streams itself and closes them through IoUtils.closeQuietly.
 */
package com.miui.zeus.utils.io;

import android.text.TextUtils;

import com.miui.zeus.log.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Deletes a file, or a folder with all it holds.
     */
    public static boolean delete(File file) {
        if (file == null) {
            return false;
        }
        // listFiles is null for a plain file or a folder that cannot be listed; the children are
        // deleted first because File.delete fails on a non-empty folder.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    public static boolean isValidFile(File file) {
        return file != null && file.isFile();
    }

    public static boolean isValidPath(String path) {
        return !TextUtils.isEmpty(path);
    }

    /**
     * Copies src over dst; false when the copy fails.
     */
    public static boolean copyFile(File src, File dst) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            return true;
        } catch (Exception e) {
            Logger.e(TAG, "Copy " + src + " to " + dst + " failed.", e);
            return false;
        } finally {
            // Runs on every path; a stream left null because opening it failed is skipped.
            IoUtils.closeQuietly(in);
            IoUtils.closeQuietly(out);
        }
    }
}
