/*
 * Checks under Robolectric that AssetUtils reads a text asset as one string with its line breaks
 * dropped, giving null for an absent asset. It also checks that copying an asset to a file path
 * writes only when the file's bytes differ from the asset's, and reports whether it wrote.
 */
package com.miui.zeus.utils.asset;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AssetUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void readsAnAssetsLinesJoined() {
        // lines.txt holds "first line\nsecond line\n", so the two lines come back with nothing
        // between them.
        assertEquals("first linesecond line", AssetUtils.readAssetAsString(context, "lines.txt"));
        assertNull(AssetUtils.readAssetAsString(context, "missing.txt"));
    }

    @Test
    public void copiesAnAssetOnlyWhenTheFileDiffers() throws Exception {
        File file = new File(context.getFilesDir(), "lines.txt");
        byte[] asset = "first line\nsecond line\n".getBytes();

        assertTrue(AssetUtils.copyAssetIfChanged(context, "lines.txt", file.getPath()));
        assertArrayEquals(asset, Files.readAllBytes(file.toPath()));
        // The bytes already match, so nothing is written and false comes back.
        assertFalse(AssetUtils.copyAssetIfChanged(context, "lines.txt", file.getPath()));

        Files.write(file.toPath(), "changed".getBytes());
        assertTrue(AssetUtils.copyAssetIfChanged(context, "lines.txt", file.getPath()));
        assertArrayEquals(asset, Files.readAllBytes(file.toPath()));

        // An absent asset gives false.
        assertFalse(AssetUtils.copyAssetIfChanged(context, "missing.txt", file.getPath()));
    }
}
