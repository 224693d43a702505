/*
 * Reads bundled application assets, either as text or by copying them out to a file.
 * readAssetAsString joins the lines of a UTF-8 asset, and copyAssetIfChanged loads the whole asset
 * into memory, compares its digest with any existing destination file and writes only when they
 * differ. Both methods log IO failures and report them through their return value instead of
 * throwing.
 */
package com.miui.zeus.utils.asset;

import android.content.Context;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.DigestUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class AssetUtils {
    private static final String TAG = "AssetUtils";

    private AssetUtils() {

    }

    /**
     * readLine strips line terminators, so a multi-line asset comes back with its lines joined
     * directly, e.g. "a\nb" becomes "ab"; the result is null when the asset cannot be opened or
     * read.
     */
    public static String readAssetAsString(Context context, String path) {
        InputStream inStream = null;
        BufferedReader reader = null;
        String res = null;
        try {
            inStream = context.getResources().getAssets().open(path);
            StringBuilder sb = new StringBuilder();
            reader = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
            String str = null;
            while ((str = reader.readLine()) != null) {
                sb.append(str);
            }
            res = sb.toString();
        } catch (IOException e) {
            Logger.error(TAG, "Read asset file exception", e);
        } finally {
            // Closing the reader also closes the stream it wraps; the separate stream close still
            // matters when opening succeeded but the reader was never built.
            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(inStream);
        }
        return res;
    }

    // Writes the asset to the destination unless the existing file has the same digest.
    public static boolean copyAssetIfChanged(Context context, String assetFileName, String destinationPath) {
        FileOutputStream os = null;
        FileInputStream fis = null;
        InputStream is = null;

        try {
            is = context.getAssets().open(assetFileName);
            // The full asset bytes are kept in memory because they are needed twice, once for the
            // digest and once for the write.
            final byte[] assetData = IoUtils.readBytes(is);
            File destinationFile = new File(destinationPath);
            boolean needUpdate;
            if (destinationFile.exists()) {
                fis = new FileInputStream(destinationFile);
                byte[] localData = IoUtils.readBytes(fis);
                String localHash = DigestUtils.digest(localData);
                String assetHash = DigestUtils.digest(assetData);
                // An empty local digest counts as a change, so the file is rewritten rather than
                // trusted when its digest comes back empty.
                needUpdate = TextUtils.isEmpty(localHash) || !localHash.equals(assetHash);
            } else {
                needUpdate = true;
            }
            if (needUpdate) {
                os = new FileOutputStream(destinationFile);
                os.write(assetData);
                os.flush();
                return true;
            }
        } catch (Exception e) {
            Logger.error(TAG, "Extract asset file exception", e);
        } finally {

            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(fis);
            IoUtils.closeQuietly(os);
        }

        // Reached both when the destination already matched and when any exception was caught, so
        // false does not distinguish the two.
        return false;
    }
}
