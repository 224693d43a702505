/*
 * Wraps one path, for deleting the file or replacing its content with a byte array.
 */
package com.miui.zeus.utils.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One file of a cache.
 */
public class CacheFile {
    private final File file;

    public CacheFile(String path) {
        file = new File(path);
    }

    public boolean delete() {
        return file.delete();
    }

    public void write(byte[] content) throws IOException {
        // The stream truncates any existing content and is closed even when the write throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }
}
