/*
 * Tests DiskCache in a "disk" folder under the cache directory. It covers storing bytes or files
 * by key, reading back the path of a stored entry, and trimming once a put goes past the limit
 * given as the second constructor argument.
 */
package com.miui.zeus.utils.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private File dir;

    @Before
    public void setUp() {
        dir = new File(context.getCacheDir(), "disk");
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }

    private File temp(String content) throws Exception {
        // nanoTime in the name keeps each temp file distinct within a test.
        File file = new File(context.getCacheDir(), "temp" + System.nanoTime());
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @Test
    public void putsAndGetsByKey() throws Exception {
        DiskCache cache = new DiskCache(dir.getPath(), 10);
        cache.put("a", "alpha".getBytes());
        File moved = temp("beta");
        cache.putFile("b", moved);

        assertArrayEquals("alpha".getBytes(), read(cache.get("a")));
        assertArrayEquals("beta".getBytes(), read(cache.get("b")));
        // putFile moves the file into the cache rather than copying it.
        assertFalse(moved.exists());
        assertNull(cache.get("c"));
        // The temp path is the hashed key with ".tmp" appended and no directory part.
        assertEquals(DiskCache.hashKey("a") + ".tmp", cache.getTempPath("a"));

        File source = temp("gamma");
        assertTrue(cache.importFile("c", source));
        assertArrayEquals("gamma".getBytes(), read(cache.get("c")));
        // importFile copies instead, leaving the source in place; a source that does not exist
        // gives false.
        assertTrue(source.exists());
        assertFalse(cache.importFile("d", new File(dir, "missing")));
    }

    @Test
    public void pastTheLimitTheLeastRecentlyUsedHalfGoes() throws Exception {
        DiskCache cache = new DiskCache(dir.getPath(), 3);
        String[] keys = {"a", "b", "c"};
        for (int i = 0; i < keys.length; i++) {
            cache.put(keys[i], keys[i].getBytes());
            // Explicit times of 1000000, 2000000 and 3000000 ms fix a, b and c as oldest to newest
            // without relying on clock resolution.
            new File(cache.get(keys[i])).setLastModified(1000000L * (i + 1));
        }
        cache.get("a"); // used again: now the newest
        // The fourth entry passes the limit of 3, so half of the four are removed: b and c, the
        // two least recently used, leaving a and d.
        cache.put("d", "d".getBytes());

        assertEquals(2, dir.listFiles().length);
        assertNull(cache.get("b"));
        assertNull(cache.get("c"));
    }
}
