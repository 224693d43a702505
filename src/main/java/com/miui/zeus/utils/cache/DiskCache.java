/*
 * Keeps files in a single directory, naming each by an unsigned form of its key's hashCode, and
 * caps the file count by deleting older files. put writes bytes, putFile moves an existing temp
 * file in, and get returns the path and refreshes the file's modification time, so that time
 * serves as a last-use stamp. After each store, if the directory holds more files than the limit,
 * the older half by modification time is removed. get, put and putFile are synchronized on the
 * instance.
 */
package com.miui.zeus.utils.cache;

import android.text.TextUtils;

import com.miui.zeus.utils.io.FileUtils;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

public class DiskCache {
    private String directory;
    private int maxFileCount;

    public DiskCache(String directoryPath, int maxFileCount) {
        this.directory = directoryPath;
        // A trailing slash is added so file names can be appended directly, e.g. "/cache" becomes
        // "/cache/".
        if (null != directoryPath && !directoryPath.endsWith("/")) {
            this.directory += "/";
        }
        // The limit is clamped to 0..100, e.g. -5 becomes 0 and 250 becomes 100.
        this.maxFileCount = Math.min(100, Math.max(0, maxFileCount));
    }

    private void ensureDirectory() {
        try {
            File f = new File(directory);
            if (f.exists()) {
                if (f.isDirectory()) {
                    return;
                } else {
                    // A regular file sitting at the directory path is deleted so mkdirs can create
                    // the directory in its place.
                    f.delete();
                }
            }
            f.mkdirs();
        } catch (Exception ignore) {
        }
    }

    // Deletes the least recently modified half of the files.
    private void trimOldFiles(File[] files) {
        if (null != files && files.length > 0) {
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File file1, File file2) {
                    long lastModified1 = file1.lastModified();
                    long lastModified2 = file2.lastModified();
                    return Long.valueOf(lastModified1).compareTo(lastModified2);
                }
            });
            // Integer division rounds down: 101 files delete the 50 oldest and keep 51, and a
            // single file deletes none.
            for (int i = 0; i < files.length / 2; i++) {
                File file = files[i];
                if (file != null && file.exists()) {
                    CacheFile cacheFile = new CacheFile(file.getAbsolutePath());
                    cacheFile.delete();
                }
            }
        }
    }

    public static String hashKey(String key) {
        if (TextUtils.isEmpty(key))
            return null;

        // Masking with 0xFFFFFFFFL turns the signed hash into its unsigned 32-bit value, e.g. a
        // hashCode of -1 gives "4294967295". Keys with equal hashCode map to the same file name.
        return (key.hashCode() & 0xFFFFFFFFL) + "";
    }

    private void trimIfNeeded() {
        File dir = new File(directory);
        File[] files = dir.listFiles();
        // Trimming starts only when the count is strictly above the limit, e.g. with a limit of
        // 100 it first runs at 101 files.
        if (null != files && files.length > maxFileCount) {
            trimOldFiles(files);
        }
    }

    private String getFilePath(String key) {
        if (null != key) {
            String name = hashKey(key);
            if (TextUtils.isEmpty(name))
                return null;


            return directory + name;
        }
        return null;
    }

    public synchronized String get(String key) {
        String path = getFilePath(key);
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.exists()) {
                // Refreshing the time on each hit moves the entry toward the newest end, so
                // recently read entries fall outside the half that trimming deletes.
                file.setLastModified(System.currentTimeMillis());
                return path;
            }
        }
        return null;
    }

    public synchronized void putFile(String key, File tempFile) {
        try {
            if (!tempFile.exists())
                return;

            ensureDirectory();
            String filePath = getFilePath(key);
            if (null != filePath && filePath.length() > 0) {
                File file = new File(filePath);
                if (file.exists()) {
                    // Any existing entry is removed first so the rename has a free target.
                    file.delete();
                }

                tempFile.renameTo(file);

                // Stamping after the move makes the new entry the newest, so the trim that follows
                // picks older files first.
                file.setLastModified(System.currentTimeMillis());
                trimIfNeeded();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public synchronized void put(String key, byte[] content) {
        try {
            ensureDirectory();
            String filePath = getFilePath(key);
            // Empty content is skipped; a null array throws inside the try and is only printed.
            if (null != filePath && content.length > 0) {
                CacheFile file = new CacheFile(filePath);
                file.write(content);
                File writtenFile = new File(filePath);
                writtenFile.setLastModified(System.currentTimeMillis());
                trimIfNeeded();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Unlike put, this copies the source in without creating the directory, updating the time or
     * trimming, and returns the copy result.
     */
    boolean importFile(String key, File src) {
        if (TextUtils.isEmpty(key) || src == null || src.isDirectory()
                || !src.exists()) {
            return false;
        }

        String filePath = getFilePath(key);
        if (TextUtils.isEmpty(filePath))
            return false;

        return FileUtils.copyFile(src, new File(filePath));
    }

    /**
     * Returns only a file name such as "4294967295.tmp", not a path inside the cache directory.
     */
    String getTempPath(String key) {
        if (TextUtils.isEmpty(key))
            return null;

        String name = hashKey(key);
        if (TextUtils.isEmpty(name))
            return null;

        return name + ".tmp";
    }
}
