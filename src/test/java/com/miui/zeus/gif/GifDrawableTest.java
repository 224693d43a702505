/*
 * Robolectric tests of GIF detection in GifUtils and of GifDrawable playing a bundled three-frame
 * GIF. setUp copies the resource to a new cache file for each test. The drawable has no size until
 * the main looper has run. After that, idle(ms) moves the fake clock through the frame delays in
 * the class comment, and pixel() samples what the current frame draws.
 */
package com.miui.zeus.gif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

import com.miui.zeus.utils.AppContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

/** anim.gif: 16x16; frame 0 red and blue halves, 50 ms; frame 1 a partly transparent yellow 8x8 at (4,4),
 *  100 ms, then cleared; frame 2 an interlaced 4x4 of green, blue, white and green rows, 200 ms. */
@RunWith(RobolectricTestRunner.class)
public class GifDrawableTest {
    private static final int RED = 0xFFFF0000;
    private static final int GREEN = 0xFF00FF00;
    private static final int BLUE = 0xFF0000FF;
    private static final int WHITE = 0xFFFFFFFF;
    private static final int YELLOW = 0xFFFFFF00;
    private final Application context = RuntimeEnvironment.getApplication();
    private String gif;

    @Before
    public void setUp() throws Exception {
        AppContext.init(context);
        // A nanoTime name gives each test its own file.
        File file = new File(context.getCacheDir(), System.nanoTime() + ".gif");
        try (InputStream in = getClass().getResourceAsStream("/anim.gif")) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        gif = file.getAbsolutePath();
    }

    /**
     * Draws into a new transparent 16x16 bitmap at the GIF's size, so nothing is scaled and an
     * undrawn pixel reads 0.
     */
    private static int pixel(GifDrawable drawable, int x, int y) {
        Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        drawable.setBounds(0, 0, 16, 16);
        drawable.draw(new Canvas(bitmap));
        return bitmap.getPixel(x, y);
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks due by then.
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    @Test
    public void detectsGifs() throws Exception {
        File png = new File(context.getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File shortFile = new File(context.getCacheDir(), "short");
        // Two bytes, fewer than the GIF signature needs.
        Files.write(shortFile.toPath(), "GI".getBytes());

        assertTrue(GifUtils.isGifPath(gif));
        assertTrue(GifUtils.isGifFile(new File(gif)));
        assertTrue(GifUtils.isGifStream(new ByteArrayInputStream("GIF89a".getBytes())));
        assertFalse(GifUtils.isGifPath(png.getPath()));
        assertFalse(GifUtils.isGifFile(shortFile));
        // A .gif name alone is not enough: a missing file and a null stream are both rejected.
        assertFalse(GifUtils.isGifPath(new File(context.getCacheDir(), "missing.gif").getPath()));
        assertFalse(GifUtils.isGifStream(null));
    }

    @Test
    public void playsEachFrameAfterItsDelayAndLoops() {
        GifDrawable drawable = new GifDrawable(gif);
        // -1 until the first frame has been set.
        assertEquals(-1, drawable.getIntrinsicWidth());

        ShadowLooper.idleMainLooper();
        assertEquals(16, drawable.getIntrinsicWidth());
        assertEquals(RED, pixel(drawable, 0, 0));
        assertEquals(BLUE, pixel(drawable, 15, 0));
        // Frame 0 lasts 50 ms, so at 49 ms it is still shown.
        idle(49);
        assertEquals(RED, pixel(drawable, 5, 5));

        idle(1);
        // At 50 ms frame 1 is drawn over frame 0: inside its 8x8 at (4,4), opaque pixels turn
        // yellow and transparent ones keep frame 0's colour.
        assertEquals(YELLOW, pixel(drawable, 5, 5));
        assertEquals(RED, pixel(drawable, 4, 4)); // transparent pixel of the frame
        assertEquals(BLUE, pixel(drawable, 15, 15)); // outside the frame

        idle(100);
        // After 100 ms more, frame 2's interlaced rows must come out in picture order: green,
        // blue, white, green for y 0 to 3.
        assertEquals(GREEN, pixel(drawable, 0, 0));
        assertEquals(BLUE, pixel(drawable, 0, 1));
        assertEquals(WHITE, pixel(drawable, 0, 2));
        assertEquals(GREEN, pixel(drawable, 0, 3));
        assertEquals(0, pixel(drawable, 5, 5)); // frame 1 disposed to background
        assertEquals(BLUE, pixel(drawable, 15, 0));

        // Frame 2's 200 ms ends and playback loops back to frame 0.
        idle(200);
        assertEquals(RED, pixel(drawable, 5, 5));

        // Without looping, 150 ms carries playback through frames 0 and 1 to frame 2, which then
        // stays shown.
        drawable.setLoop(false);
        idle(150);
        assertEquals(GREEN, pixel(drawable, 0, 0));
        idle(1000);
        assertEquals(GREEN, pixel(drawable, 0, 0));
    }

    @Test
    public void awaitReadyReturnsOnceTheFirstFrameIsSet() throws Exception {
        GifDrawable drawable = new GifDrawable(gif);
        AtomicInteger width = new AtomicInteger();
        Thread waiter = new Thread(() -> {
            drawable.awaitReady(5000);
            width.set(drawable.getIntrinsicWidth());
        });
        waiter.start();
        // Waits up to 2.5 s for the waiter to block in awaitReady, so the frame is set while it
        // waits; returning well under its 5 s timeout shows it woke on the frame.
        for (int i = 0; i < 500 && waiter.getState() != Thread.State.TIMED_WAITING; i++) {
            Thread.sleep(5);
        }
        long start = System.currentTimeMillis();
        ShadowLooper.idleMainLooper();
        waiter.join(5000);
        assertEquals(16, width.get());
        assertTrue(System.currentTimeMillis() - start < 2000);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the legacy canvas draws bitmaps without their paint
    public void keepsFilterAndAlphaAcrossFrames() {
        GifDrawable drawable = new GifDrawable(gif);
        // SRC_IN keeps only the filter colour where a pixel is drawn. (15,15) comes from frame 0
        // showing under frame 1, so green there shows the filter still applies after a frame
        // change.
        drawable.setColorFilter(new PorterDuffColorFilter(GREEN, PorterDuff.Mode.SRC_IN));
        ShadowLooper.idleMainLooper();
        idle(50);
        assertEquals(GREEN, pixel(drawable, 15, 15));
        // Alpha 0 must still apply after the next frame, making every pixel transparent.
        drawable.setAlpha(0);
        idle(100);
        assertEquals(0, pixel(drawable, 0, 0));
    }

    @Test
    public void stopsWhileHiddenAndGoesOnWhenShown() {
        GifDrawable drawable = new GifDrawable(gif);
        ShadowLooper.idleMainLooper();
        drawable.setVisible(false, false); // as its view does when detached
        idle(1000);
        // No task is queued while hidden, so frame 0 stays on screen.
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().getNextScheduledTaskTime());
        assertEquals(RED, pixel(drawable, 5, 5));

        drawable.setVisible(true, false);
        ShadowLooper.idleMainLooper();
        // Showing the drawable again schedules playback, which moves on to frame 1.
        assertEquals(YELLOW, pixel(drawable, 5, 5));
    }
}
