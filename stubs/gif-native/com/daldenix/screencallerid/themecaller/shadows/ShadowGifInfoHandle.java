// Stand-in for the host: a Robolectric shadow of android-gif-drawable's native decoder (not app code).
package com.daldenix.screencallerid.themecaller.shadows;

import android.graphics.Bitmap;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * JVM stand-in for android-gif-drawable's JNI layer (libpl_droidsonroids_gif.so cannot load on the JVM).
 * Skips the library load in the static initializer, parses the GIF block structure in Java
 * (size, frame count, per-frame delays, loop count) and renders frames with javax.imageio.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    static final class Gif {
        final byte[] data; int width, height, loopCount; boolean transparent;
        final List<int[]> frames = new ArrayList<>();   // {left, top, w, h, delayMs}
        int index; BufferedImage[] decoded;
        Gif(byte[] d) { data = d; }
    }
    private static final Map<Long, Gif> GIFS = new ConcurrentHashMap<>();
    private static final AtomicLong NEXT = new AtomicLong(1);

    @Implementation protected static void __staticInitializer__() { /* no System.loadLibrary */ }

    // ---- openers: every GifInfoHandle constructor ends in one of these
    @Implementation protected static long openFileDescriptor(FileDescriptor fd, long offset, boolean close) throws IOException {
        // A phone's native decoder ignores the thread's interrupt flag (MyService and LED set it);
        // a JVM file channel would close on it, so the flag is set aside while reading.
        boolean interrupted = Thread.interrupted();
        try {
            FileInputStream in = new FileInputStream(fd);
            in.getChannel().position(offset);
            return open(in.readAllBytes());
        } finally {
            if (interrupted) Thread.currentThread().interrupt();
        }
    }
    @Implementation protected static long openByteArray(byte[] bytes) throws IOException { return open(bytes.clone()); }
    @Implementation protected static long openStream(InputStream stream) throws IOException { return open(stream.readAllBytes()); }
    @Implementation protected static long openFile(String path) throws IOException { return open(Files.readAllBytes(Paths.get(path))); }
    @Implementation protected static long openDirectByteBuffer(ByteBuffer buffer) throws IOException {
        byte[] b = new byte[buffer.remaining()]; buffer.duplicate().get(b); return open(b);
    }

    private static long open(byte[] d) throws IOException {
        if (d.length < 13 || d[0] != 'G' || d[1] != 'I' || d[2] != 'F') throw new IOException("not a GIF");
        Gif g = new Gif(d);
        g.width = u16(d, 6); g.height = u16(d, 8);
        int p = 13 + ((d[10] & 0x80) != 0 ? 3 << ((d[10] & 7) + 1) : 0), delay = 0;
        while (p < d.length && d[p] != 0x3B) {
            if (d[p] == 0x21) {                                   // extension
                int label = d[p + 1] & 0xFF; p += 2;
                if (label == 0xF9) { delay = u16(d, p + 2) * 10; g.transparent |= (d[p + 1] & 1) != 0; }
                if (label == 0xFF && new String(d, p + 1, 11).startsWith("NETSCAPE")) g.loopCount = u16(d, p + 14);
                p = skipBlocks(d, p);
            } else if (d[p] == 0x2C) {                            // image descriptor
                g.frames.add(new int[] {u16(d, p + 1), u16(d, p + 3), u16(d, p + 5), u16(d, p + 7), delay});
                int flags = d[p + 9] & 0xFF; p += 10;
                if ((flags & 0x80) != 0) p += 3 << ((flags & 7) + 1);
                p = skipBlocks(d, p + 1);                         // LZW min code size + data
                delay = 0;
            } else throw new IOException("bad GIF block at " + p);
        }
        if (g.frames.isEmpty()) throw new IOException("GIF without frames");
        long ptr = NEXT.getAndIncrement();
        GIFS.put(ptr, g);
        return ptr;
    }
    private static int u16(byte[] d, int p) { return (d[p] & 0xFF) | (d[p + 1] & 0xFF) << 8; }
    private static int skipBlocks(byte[] d, int p) { while (d[p] != 0) p += (d[p] & 0xFF) + 1; return p + 1; }

    // ---- metadata
    @Implementation protected static int getWidth(long ptr) { return GIFS.get(ptr).width; }
    @Implementation protected static int getHeight(long ptr) { return GIFS.get(ptr).height; }
    @Implementation protected static int getNumberOfFrames(long ptr) { return GIFS.get(ptr).frames.size(); }
    @Implementation protected static int getLoopCount(long ptr) { return GIFS.get(ptr).loopCount; }
    @Implementation protected static boolean isOpaque(long ptr) { return !GIFS.get(ptr).transparent; }
    @Implementation protected static long getSourceLength(long ptr) { return GIFS.get(ptr).data.length; }
    @Implementation protected static int getFrameDuration(long ptr, int i) { return GIFS.get(ptr).frames.get(i)[4]; }
    @Implementation protected static int getDuration(long ptr) {
        return GIFS.get(ptr).frames.stream().mapToInt(f -> f[4]).sum();
    }
    @Implementation protected static int getCurrentFrameIndex(long ptr) { return GIFS.get(ptr).index; }
    @Implementation protected static int getCurrentPosition(long ptr) {
        Gif g = GIFS.get(ptr); int t = 0;
        for (int i = 0; i < g.index; i++) t += g.frames.get(i)[4];
        return t;
    }
    @Implementation protected static boolean reset(long ptr) { GIFS.get(ptr).index = 0; return true; }
    @Implementation protected static void free(long ptr) { GIFS.remove(ptr); }

    // ---- rendering: draw current frame into the buffer, advance, return delay before next frame
    @Implementation protected static long renderFrame(long ptr, Bitmap buffer) {
        Gif g = GIFS.get(ptr);
        if (g == null) return -1;
        synchronized (g) {
            draw(g, g.index, buffer);
            int delay = g.frames.get(g.index)[4];
            g.index = (g.index + 1) % g.frames.size();
            return delay;
        }
    }
    @Implementation protected static void seekToFrame(long ptr, int i, Bitmap buffer) {
        Gif g = GIFS.get(ptr);
        synchronized (g) { g.index = i; draw(g, i, buffer); }
    }

    /**
     * Each frame is pasted over what the buffer already holds, skipping only fully transparent
     * pixels, so a frame's GIF disposal method is ignored. android-gif-drawable's native decoder
     * applies disposal, clearing or restoring the frame area before the next frame.
     */
    private static void draw(Gif g, int i, Bitmap buffer) {
        try {
            if (g.decoded == null) {
                ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
                r.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(g.data)));
                g.decoded = new BufferedImage[g.frames.size()];
                for (int k = 0; k < g.decoded.length; k++) g.decoded[k] = r.read(k);
            }
            BufferedImage img = g.decoded[i];
            int[] f = g.frames.get(i);
            for (int y = 0; y < img.getHeight() && f[1] + y < buffer.getHeight(); y++)
                for (int x = 0; x < img.getWidth() && f[0] + x < buffer.getWidth(); x++) {
                    int argb = img.getRGB(x, y);
                    if ((argb >>> 24) != 0) buffer.setPixel(f[0] + x, f[1] + y, argb);
                }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
