/*
 * Plays an animated GIF as a Drawable by showing one decoded frame Bitmap at a time. The
 * GifDrawable builds a GifState, whose constructor posts a ParseTask to the main handler. That
 * task prunes old cache directories, parses the file through GifDecoder and, when the frame count
 * matches the delay table, calls loadFrame(0). Each loadFrame call decodes one frame file into a
 * BitmapDrawable, makes it currentDrawable, wakes threads blocked in awaitReady on the first
 * frame, and posts a task for the next frame. Drawing, sizing, alpha and color filter all forward
 * to currentDrawable, and setVisible pauses or resumes the frame chain.
 */
package com.miui.zeus.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.miui.zeus.log.Logger;
import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.ListUtils;
import com.miui.zeus.utils.ThreadUtils;
import com.miui.zeus.utils.TimeUtils;
import com.miui.zeus.utils.asset.BitmapLoader;
import com.miui.zeus.utils.asset.ThreadCheck;
import com.miui.zeus.utils.task.NamedTask;
import com.miui.zeus.utils.io.FileUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.File;
import java.io.FileInputStream;

public class GifDrawable extends Drawable {
    private static final String TAG = "GifDrawable";
    private static final long DEFAULT_TIMEOUT = 2 * TimeUtils.ONE_SECOND_MILLIS;
    private String path;
    private GifState state;
    /**
     * Monitor shared by awaitReady, which waits on it, and loadFrame, which calls notifyAll on it
     * once the first frame is set.
     */
    private Object lock = new Object();
    /**
     * Read only when the chain reaches the last frame, so a setLoop call takes effect the next
     * time the end is reached.
     */
    private boolean isLoop;
    /**
     * Kept here so loadFrame can apply them to each new frame; 255 is fully opaque.
     */
    private int alpha = 255;
    private ColorFilter colorFilter;

    public GifDrawable(String filePath) {
        this(filePath, true);
    }

    public GifDrawable(String filePath, boolean isLoop) {
        // path must be assigned before the GifState is built, because the GifState constructor
        // reads it to create the decoder and to name the parse task.
        this.path = filePath;
        state = new GifState();
        this.isLoop = isLoop;
    }

    /**
     * Blocks the caller until the first frame exists or the timeout passes, and returns at once if
     * a frame is already set; a timeout of zero or less becomes DEFAULT_TIMEOUT, two seconds. If
     * parsing ends without a frame, for example because the path is empty or the file is missing,
     * the caller waits the full timeout.
     */
    public void awaitReady(long timeout) {
        ThreadCheck.check();
        if (Looper.myLooper() == AppContext.getMainHandler().getLooper()) { // Waiting here would block the thread that loads the frames
            return;
        }

        synchronized (lock) {
            try {
                if (state.currentDrawable == null) {
                    if (timeout <= 0) {
                        timeout = DEFAULT_TIMEOUT;
                    }
                    // This returns once the first frame is set or after timeout ms.
                    lock.wait(timeout);
                }
            } catch (Exception e) {
                Logger.e(TAG, "Checking the gif is ready failed.", e);
            }
        }
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    @Override
    public void draw(Canvas canvas) {
        if (state.currentDrawable == null) {
            return;
        }

        // A new frame starts with bounds of its intrinsic size, so the first draw of each frame
        // stretches it to this drawable's bounds, and later draws of the same frame skip
        // setBounds.
        Rect rect = state.currentDrawable.getBounds();
        Logger.d(TAG, "the currentDrawable bound is " + rect);
        if (state.boundsChanged(rect)) {
            Logger.d(TAG, "the gifdrawable bound is " + getBounds());
            state.currentDrawable.setBounds(getBounds());
        }
        state.currentDrawable.draw(canvas);
    }

    @Override
    public int getIntrinsicHeight() {
        // -1 means no intrinsic size until the first frame is loaded.
        return state.currentDrawable == null ? -1 : state.currentDrawable.getIntrinsicHeight();
    }

    @Override
    public int getIntrinsicWidth() {
        return state.currentDrawable == null ? -1 : state.currentDrawable.getIntrinsicWidth();
    }

    @Override
    public int getOpacity() {
        if (state.currentDrawable == null) {
            // Nothing is drawn before the first frame, so it reports itself fully transparent.
            return PixelFormat.TRANSPARENT;
        }
        return state.currentDrawable.getOpacity();
    }

    @Override
    public void invalidateSelf() {
        // loadFrame calls this on every frame change; the base invalidation is handed to
        // ThreadUtils.post instead of running inline.
        ThreadUtils.post(new Runnable() {
            @Override
            public void run() {
                GifDrawable.super.invalidateSelf();
            }
        });
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // Before the first frame only the stored value changes, and loadFrame applies it later.
        if (state.currentDrawable == null) {
            return;
        }
        state.currentDrawable.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        this.colorFilter = colorFilter;
        if (state.currentDrawable == null) {
            return;
        }
        state.currentDrawable.setColorFilter(colorFilter);
    }

    /**
     * A hidden or detached drawable stops its frame chain, so the main handler no longer holds it;
     * shown again, it goes on with the next frame.
     */
    @Override
    public boolean setVisible(boolean visible, boolean restart) {
        boolean changed = super.setVisible(visible, restart);
        // Only a real visibility change touches the chain; removing first keeps at most one
        // pending nextFrameTask, and on show the next frame is posted without its delay.
        if (changed && state.nextFrameTask != null) {
            state.handler.removeCallbacks(state.nextFrameTask);
            if (visible) {
                state.handler.post(state.nextFrameTask);
            }
        }
        return changed;
    }

    /**
     * The constant state of the GifDrawable
     */
    protected class GifState extends ConstantState {
        private GifDecoder decoder;
        private int frameCount;
        private int[] frameDelays;
        private Drawable currentDrawable;
        /**
         * The frame shown before currentDrawable; its bitmap is recycled during the following
         * loadFrame.
         */
        private Drawable previousDrawable;
        private final Handler handler = AppContext.getMainHandler();
        /**
         * Kept so setVisible can cancel or repost the pending frame; replaced on every loadFrame.
         */
        private Runnable nextFrameTask;

        private GifState() {
            // Parsing runs in ParseTask, queued on the main handler, so no frame exists yet when
            // the constructor returns.
            decoder = GifDecoder.create(path);
            handler.post(new ParseTask());
        }

        /**
         * Decodes frame index, shows it, and schedules exactly one successor after that frame's
         * delay while the drawable is visible. If a frame fails to decode, the chain stops.
         */
        private void loadFrame(int index) {
            ThreadCheck.check();
            Bitmap currentFrame = BitmapLoader.decodeFile(decoder.getFrameFile(index).getAbsolutePath());

            // A failed decode returns before anything is replaced, so currentDrawable keeps the
            // last good frame.
            if (currentFrame == null || currentFrame.isRecycled()) {
                return;
            }

            // Worked through: frame 0 leaves previous null and current F0; frame 1 recycles
            // nothing, then previous F0 and current F1; frame 2 recycles F0's bitmap, then
            // previous F1 and current F2.
            if (previousDrawable != null && previousDrawable instanceof BitmapDrawable) {   // recycle the previous frame.
                Bitmap previousBitmap = ((BitmapDrawable)previousDrawable).getBitmap();
                if (previousBitmap != null && !previousBitmap.isRecycled()) {
                    previousBitmap.recycle();
                }
            }

            previousDrawable = currentDrawable;

            currentDrawable = new BitmapDrawable(AppContext.getContext().getResources(), currentFrame);
            currentDrawable.setBounds(0, 0, currentDrawable.getIntrinsicWidth(), currentDrawable.getIntrinsicHeight());
            // Alpha and color filter set earlier on this drawable carry over to every new frame.
            currentDrawable.setAlpha(alpha);
            currentDrawable.setColorFilter(colorFilter);

            // This fires only for the first frame, once it is set, releasing threads blocked in awaitReady.
            if (previousDrawable == null && currentFrame != null) {
                synchronized (lock) { // Wake up the threads waiting for the first frame.
                    lock.notifyAll();
                }
            }
            invalidateSelf();

            // Used as milliseconds by postDelayed; index is always below frameDelays.length
            // because isFrameDataValid required frameCount to equal that length.
            int frameIntervalTime = frameDelays[index];
            nextFrameTask = new NamedTask(TAG, "Calculate the next level") {
                        @Override
                        protected void execute() {
                            // With frameCount 3, index 2 gives nextLevel 3: looping restarts at 0,
                            // otherwise the task returns and the last frame stays shown.
                            int nextLevel = index + 1;
                            if (nextLevel >= frameCount && isLoop) {
                                nextLevel = 0;
                            } else if (nextLevel >= frameCount) {
                                return;
                            }
                            loadFrame(nextLevel);
                        }
                    };
            // While hidden, nextFrameTask is kept but not posted, and setVisible(true) posts it
            // later.
            if (isVisible()) {
                handler.postDelayed(nextFrameTask, frameIntervalTime);
            }
        }

        private boolean isFrameDataValid() {
            // Requires a non-empty delay table whose length equals frameCount, so every frame
            // index below frameCount has a delay.
            return decoder.isParsed() && frameDelays != null && frameDelays.length > 0 && frameCount == frameDelays.length;
        }

        private boolean boundsChanged(Rect rect) {
            // A null rect counts as empty; getBounds here is the outer GifDrawable's bounds.
            if (rect == null) {
                rect = new Rect();
            }
            return !rect.equals(getBounds());
        }

        @Override
        public int getChangingConfigurations() {
            return 0;
        }

        @Override
        public Drawable newDrawable() {
            // Returns the same instance, so every drawable built from this state shares one frame
            // chain and one set of bounds.
            return GifDrawable.this;
        }

        private class ParseTask extends NamedTask {

            public ParseTask() {
                super(TAG, "Parse the gif file[" + path + "] failed.");
            }

            private void cleanExpiredCache() {
                // Deletes each subdirectory of the cache directory last modified more than seven
                // days ago; plain files are left alone.
                File cacheDirFile = new File(GifDecoder.CACHE_DIR);
                File[] files = cacheDirFile.listFiles();
                if (ListUtils.isEmpty(files)) {
                    return;
                }
                for (int i = 0; i < files.length; i++) {
                    File childFile = files[i];
                    long lastModifyTime = childFile.lastModified();
                    Logger.d(TAG, "modifyTime = " + lastModifyTime);
                    if (childFile != null && childFile.isDirectory()) {
                        boolean fileIsExpired = TimeUtils.isOlderThan(lastModifyTime, 7 * TimeUtils.ONE_DAY_MILLIS);
                        if (fileIsExpired) {
                            FileUtils.delete(childFile);
                        }
                    }
                }
            }

            @Override
            protected void execute() {
                cleanExpiredCache();
                FileInputStream fileInputStream = null;
                try {
                    // An already parsed decoder skips reading the file and goes straight to its
                    // frame data.
                    if (!decoder.isParsed()) {
                        // An empty path or missing file ends the task with no frame, so
                        // currentDrawable stays null and draw does nothing.
                        if (TextUtils.isEmpty(path)) {
                            return;
                        }
                        File file = new File(path);
                        if (!file.exists()) {
                            return;
                        }
                        fileInputStream = new FileInputStream(file);
                        // Holds the decoder's monitor while parsing, so other code that locks the
                        // same decoder is kept out.
                        synchronized (decoder) {  // Protect the decoder
                            decoder.parse(fileInputStream);
                        }
                    }

                    frameCount = decoder.getFrameCount();
                    frameDelays = decoder.getFrameDelays();

                    if (isFrameDataValid()) {
                        loadFrame(0);
                    }
                } catch (Exception e) {
                    Logger.e(TAG, "Parse the gif file[" + path + "] by GifDecoder failed.", e);
                } finally {
                    // Runs after success, early return or failure, so the stream opened above is
                    // closed in every case.
                    IoUtils.closeQuietly(fileInputStream);
                }
            }
        }
    }
}
