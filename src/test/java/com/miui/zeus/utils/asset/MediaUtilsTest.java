/*
 * Exercises MediaUtils against Robolectric's ShadowMediaMetadataRetriever, which answers only with
 * frames and metadata registered beforehand for a data source, so each test registers what
 * MediaUtils should find. Before each test AppContext is set to the test application, and an empty
 * video.mp4 is created in the cache directory. That file gives a path that exists but carries
 * nothing until a test registers data for it.
 */
package com.miui.zeus.utils.asset;

import static android.media.MediaMetadataRetriever.METADATA_KEY_HAS_AUDIO;
import static android.media.MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT;
import static android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;

import com.miui.zeus.utils.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MediaUtilsTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private String video;

    @Before
    public void setUp() throws Exception {
        AppContext.init(context);
        File file = new File(context.getCacheDir(), "video.mp4");
        // The file stays empty; every answer about it comes from registrations.
        file.createNewFile();
        video = file.getPath();
    }

    @Test
    public void readsFramesAndMetadataOfAKnownVideo() throws Exception {
        Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        Bitmap thumbnail = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        // Frames of different widths at times 5000 and 1000 let the asserted width show which time
        // each call read: the thumbnail must be the 2-pixel frame at 1000.
        ShadowMediaMetadataRetriever.addFrame(video, 5000, frame);
        ShadowMediaMetadataRetriever.addFrame(video, 1000, thumbnail);
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_HAS_VIDEO, "yes");
        Uri uri = Uri.parse("content://media/video/1");
        // Width and height are registered against the DataSource built from the context and Uri,
        // so lookups by that Uri find them; the path-keyed entries above do not serve them.
        DataSource source = DataSource.toDataSource(context, uri);
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(source, METADATA_KEY_VIDEO_HEIGHT, "360");

        assertEquals(4, MediaUtils.getFrameAtTime(5000, video).getWidth());
        assertEquals(2, MediaUtils.getVideoThumbnail(video).getWidth());
        assertEquals(640, MediaUtils.getVideoWidth(uri));
        assertEquals(360, MediaUtils.getVideoHeight(uri));
        assertTrue(MediaUtils.isVideoFile(video));
    }

    @Test
    public void missingSourcesGiveNothing() throws Exception {
        String missing = new File(context.getCacheDir(), "missing.mp4").getPath();
        Uri unknown = Uri.parse("content://media/video/2");
        // missing.mp4 is never created, so nothing is registered for it.
        assertNull(MediaUtils.getVideoThumbnail(missing));
        assertEquals(0, MediaUtils.getVideoWidth(unknown));
        // A null Uri yields 0, like an unknown one.
        assertEquals(0, MediaUtils.getVideoHeight(null));
        assertFalse(MediaUtils.isVideoFile(missing));
        assertFalse(MediaUtils.isVideoFile(video)); // no metadata known
        // The audio flag alone is not enough to count as a video file.
        ShadowMediaMetadataRetriever.addMetadata(video, METADATA_KEY_HAS_AUDIO, "yes");
        assertFalse(MediaUtils.isVideoFile(video)); // audio only
    }
}
