/*
 * Decodes a GIF into fully composed frames. Each frame is written as a PNG numbered from zero in a
 * folder named by the MD5 of the source path, and each frame's delay is recorded. create() hands
 * out one shared decoder per path. parse() reads all bytes into memory, walks the blocks with a
 * byte cursor and LZW-decodes each image. It paints each image onto one canvas the size of the
 * logical screen, then applies the disposal method before the next frame. The delays and isParsed
 * become visible only after a complete decode.
 */
package com.miui.zeus.gif;

import android.graphics.Bitmap;

import com.miui.zeus.utils.AppContext;
import com.miui.zeus.utils.DigestUtils;
import com.miui.zeus.utils.io.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Decodes a GIF into its composed frames, each written as a PNG file in the GIF's own folder under
 * {@link #CACHE_DIR}. There is one decoder a path, so a GIF parsed once is not parsed again.
 */
public class GifDecoder {
    /**
     * Resolved when the class loads, so AppContext.init must already have run.
     */
    public static final String CACHE_DIR = AppContext.getContext().getCacheDir() + File.separator + "gif";
    /** Browsers play a frame without a delay at this pace. */
    private static final int DEFAULT_DELAY_MILLIS = 100;
    private static final int MAX_CODES = 4096;
    private static final Map<String, GifDecoder> DECODERS = new HashMap<>();

    private final File frameDir;
    /**
     * Volatile, so a thread that reads true also sees the frameDelays assigned before it.
     */
    private volatile boolean parsed;
    private int[] frameDelays = new int[0];

    private byte[] data;
    private int pos;

    private GifDecoder(String path) {
        frameDir = new File(CACHE_DIR, DigestUtils.digest(String.valueOf(path).getBytes()));
    }

    public static synchronized GifDecoder create(String path) {
        GifDecoder decoder = DECODERS.get(path);
        if (decoder == null) {
            decoder = new GifDecoder(path);
            DECODERS.put(path, decoder);
        }
        return decoder;
    }

    public boolean isParsed() {
        return parsed;
    }

    public int getFrameCount() {
        return frameDelays.length;
    }

    /** Each frame's delay in milliseconds. */
    public int[] getFrameDelays() {
        return frameDelays;
    }

    public File getFrameFile(int index) {
        return new File(frameDir, index + ".png");
    }

    public void parse(InputStream in) throws IOException {
        data = IoUtils.readBytes(in);
        pos = 0;
        try {
            decode();
        } finally {
            // Dropping the bytes whether decoding succeeds or throws keeps a cached decoder from
            // holding the whole file.
            data = null;
        }
    }

    private void decode() throws IOException {
        String signature = new String(data, 0, Math.min(6, data.length), "US-ASCII");
        if (!signature.equals("GIF87a") && !signature.equals("GIF89a")) {
            throw new IOException("Not a GIF");
        }
        pos = 6;
        int width = readShort();
        int height = readShort();
        int packed = read();
        pos += 2; // background colour index and aspect ratio
        // Bit 7 of the packed byte says a global table follows, and its low three bits give the
        // table's size.
        int[] globalTable = (packed & 0x80) != 0 ? readColorTable(packed) : null;
        if (width <= 0 || height <= 0) {
            throw new IOException("Empty GIF");
        }
        if (!frameDir.isDirectory() && !frameDir.mkdirs()) {
            throw new IOException("Cannot make " + frameDir);
        }
        frameDir.setLastModified(System.currentTimeMillis());

        // One ARGB canvas persists across frames, because each image only paints its own rectangle
        // over what is already there.
        int[] canvas = new int[width * height];
        List<Integer> delays = new ArrayList<>();
        int disposal = 0;
        int delay = 0;
        int transparentIndex = -1;
        // A byte other than 0x21 or 0x2C ends the loop. Running out of data instead throws from
        // read(), so a truncated file fails the whole parse.
        while (true) {
            int block = read();
            if (block == 0x21) { // extension
                int label = read();
                if (label == 0xF9) { // graphic control
                    read(); // block size
                    int flags = read();
                    // Bits 2 to 4 hold the disposal method. The delay field counts hundredths of a
                    // second, so 5 becomes 50 ms.
                    disposal = (flags >> 2) & 7;
                    delay = readShort() * 10;
                    int index = read();
                    transparentIndex = (flags & 1) != 0 ? index : -1;
                }
                // Skips the graphic control block's terminator, or all of any other extension's
                // data.
                skipSubBlocks();
            } else if (block == 0x2C) { // image
                int left = readShort();
                int top = readShort();
                int w = readShort();
                int h = readShort();
                int flags = read();
                // A local table, flagged by bit 7 of the image's own flags, replaces the global
                // one for this image only.
                int[] table = (flags & 0x80) != 0 ? readColorTable(flags) : globalTable;
                if (table == null) {
                    throw new IOException("No colour table");
                }
                byte[] pixels = decodeLzw(read(), w * h);
                // Disposal 3 needs the canvas as it was before this frame, so the canvas is copied
                // before painting.
                int[] saved = disposal == 3 ? canvas.clone() : null;
                boolean interlaced = (flags & 0x40) != 0;
                for (int row = 0; row < h; row++) {
                    int y = top + (interlaced ? interlacedRow(row, h) : row);
                    // Rows and columns past the logical screen are clipped, so an image placed
                    // partly off screen still decodes.
                    for (int col = 0; col < w && y < height; col++) {
                        int x = left + col;
                        int index = pixels[row * w + col] & 0xff;
                        if (x < width && index != transparentIndex && index < table.length) {
                            canvas[y * width + x] = table[index];
                        }
                    }
                }
                // Written after painting and before disposal, so the PNG shows this frame composed
                // over the earlier ones.
                writeFrame(delays.size(), canvas, width, height);
                delays.add(delay > 0 ? delay : DEFAULT_DELAY_MILLIS);
                if (disposal == 2) { // restore to background: the frame's area becomes transparent
                    for (int y = top; y < Math.min(top + h, height); y++) {
                        for (int x = left; x < Math.min(left + w, width); x++) {
                            canvas[y * width + x] = 0;
                        }
                    }
                } else if (saved != null) { // restore to previous
                    canvas = saved;
                }
                // Graphic control values apply to one image only, so they reset for the next.
                disposal = 0;
                delay = 0;
                transparentIndex = -1;
            } else { // trailer, or the data ends
                break;
            }
        }
        if (delays.isEmpty()) {
            throw new IOException("GIF without frames");
        }
        frameDelays = new int[delays.size()];
        for (int i = 0; i < frameDelays.length; i++) {
            frameDelays[i] = delays.get(i);
        }
        // Set last, so isParsed stays false if any earlier step throws.
        parsed = true;
    }

    private int read() throws IOException {
        if (pos >= data.length) {
            throw new IOException("GIF data ends early");
        }
        return data[pos++] & 0xff;
    }

    private int readShort() throws IOException {
        return read() | (read() << 8);
    }

    private int[] readColorTable(int flags) throws IOException {
        // 2 << n gives 2^(n+1) entries, so size bits 7 give 256. Each colour is made fully opaque.
        int[] table = new int[2 << (flags & 7)];
        for (int i = 0; i < table.length; i++) {
            table[i] = 0xFF000000 | (read() << 16) | (read() << 8) | read();
        }
        return table;
    }

    private void skipSubBlocks() throws IOException {
        int size;
        // Sub-blocks are size-prefixed and a zero size ends the chain. pos may pass the data's
        // end, which the next read() reports.
        while ((size = read()) > 0) {
            pos += size;
        }
    }

    /** The image row that the row-th decoded row of an interlaced image of h rows fills. */
    private static int interlacedRow(int row, int h) {
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            // rows is the number of rows this pass holds, the ceiling of (h - start) / step. With
            // h = 10 the passes hold 2, 1, 2 and 5 rows, so decoded row 3 lands on image row 2.
            int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
            if (row < rows) {
                return starts[pass] + row * steps[pass];
            }
            row -= rows;
        }
        return row;
    }

    /** Decodes an image's LZW data into pixelCount colour indices. */
    private byte[] decodeLzw(int minCodeSize, int pixelCount) throws IOException {
        byte[] out = new byte[pixelCount];
        // With minimum code size 8, clear is 256, end-of-information is 257 and the first free
        // code is 258. Codes start one bit wider than the minimum.
        int clear = 1 << minCodeSize;
        short[] prefix = new short[MAX_CODES];
        byte[] suffix = new byte[MAX_CODES];
        byte[] stack = new byte[MAX_CODES + 1];
        for (int i = 0; i < clear && i < MAX_CODES; i++) {
            suffix[i] = (byte) i;
        }
        int codeSize = minCodeSize + 1;
        int next = clear + 2;
        int old = -1;
        byte first = 0;
        int bits = 0;
        int datum = 0;
        int blockLeft = 0;
        int count = 0;
        while (count < pixelCount) {
            while (bits < codeSize) {
                // Code bits are taken least significant first, across sub-block boundaries. A
                // zero-length block means the image data has ended.
                if (blockLeft == 0) {
                    blockLeft = read();
                    if (blockLeft == 0) {
                        return out; // the data ends before all pixels: the rest stay index 0
                    }
                }
                datum |= read() << bits;
                bits += 8;
                blockLeft--;
            }
            // The low codeSize bits of the buffer form the next code; with codeSize 9 that is
            // datum & 0x1FF.
            int code = datum & ((1 << codeSize) - 1);
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                next = clear + 2;
                old = -1;
                continue;
            }
            if (code == clear + 1) { // end of information
                break;
            }
            if (old == -1) {
                first = suffix[code];
                out[count++] = first;
                old = code;
                continue;
            }
            int in = code;
            int top = 0;
            if (code >= next) { // the code being defined: old's string and its own first byte
                stack[top++] = first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code];
            stack[top++] = first;
            // Once all 4096 entries exist, the table stops growing and the width stays at 12 bits
            // until a clear code.
            if (next < MAX_CODES) {
                prefix[next] = (short) old;
                suffix[next] = first;
                next++;
                // The width grows when the next free code needs one more bit, for example from 9
                // to 10 bits when next reaches 512.
                if (next == 1 << codeSize && codeSize < 12) {
                    codeSize++;
                }
            }
            old = in;
            while (top > 0 && count < pixelCount) {
                out[count++] = stack[--top];
            }
        }
        // Skip what is left of the image data.
        pos += blockLeft;
        // After the current sub-block is passed, this skips the remaining sub-blocks and their
        // terminator, so pos lands on the next block.
        skipSubBlocks();
        return out;
    }

    private void writeFrame(int index, int[] canvas, int width, int height) throws IOException {
        // createBitmap copies the pixels, so later frames can keep changing the canvas. The bitmap
        // is recycled once it has been compressed.
        Bitmap bitmap = Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(getFrameFile(index))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            bitmap.recycle();
        }
    }
}
