// Stand-in for the device's image queue: frames the stand-in screen shows reach an ImageReader as RGBA_8888 images.
package screen;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;

/**
 * Each frame posted to the reader's surface is queued as one image (rows padded, as device buffers
 * often are) and announced to the listener on its handler; at most maxImages may be held open.
 */
@Implements(ImageReader.class)
public class ShadowScreenImageReader {
    static final int ROW_PADDING = 8;

    @RealObject private ImageReader reader;
    private int width, height, maxImages, open;
    private Surface surface;
    private ImageReader.OnImageAvailableListener listener;
    private Handler handler;
    private final ArrayDeque<ByteBuffer> queued = new ArrayDeque<>();

    /** The surface of one reader, which a virtual display draws into. */
    private static final class ReaderSurface extends Surface {
        final ShadowScreenImageReader owner;
        ReaderSurface(ShadowScreenImageReader owner) { this.owner = owner; }
    }

    @Implementation
    protected static ImageReader newInstance(int width, int height, int format, int maxImages) {
        // This stub accepts only RGBA_8888 and does not check sizes or maxImages, unlike Android's
        // ImageReader. Android's reader takes other formats such as YUV_420_888 and rejects a
        // width, height or maxImages below 1 with IllegalArgumentException.
        if (format != PixelFormat.RGBA_8888) throw new UnsupportedOperationException("the stand-in screen gives RGBA_8888 only");
        ImageReader reader = Shadow.newInstanceOf(ImageReader.class);
        ShadowScreenImageReader s = Shadow.extract(reader);
        s.width = width;
        s.height = height;
        s.maxImages = maxImages;
        s.surface = new ReaderSurface(s);
        return reader;
    }

    @Implementation
    protected Surface getSurface() {
        return surface;
    }

    @Implementation
    protected void setOnImageAvailableListener(ImageReader.OnImageAvailableListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler != null ? handler : new Handler(Looper.myLooper());
    }

    @Implementation
    protected Image acquireLatestImage() {
        if (queued.isEmpty()) return null;
        if (open >= maxImages) {
            throw new IllegalStateException("maxImages (" + maxImages + ") has already been acquired, call #close before acquiring more.");
        }
        while (queued.size() > 1) queued.poll();
        open++;
        return new FrameImage(queued.poll());
    }

    /** Puts one frame, scaled to the reader's size, on the surface's reader. */
    static void post(Surface surface, Bitmap frame) {
        ShadowScreenImageReader s = ((ReaderSurface) surface).owner;
        ByteBuffer packed = ByteBuffer.allocate(s.width * s.height * 4);
        Bitmap.createScaledBitmap(frame, s.width, s.height, false).copyPixelsToBuffer(packed);
        int row = s.width * 4, stride = row + ROW_PADDING * 4;
        ByteBuffer pixels = ByteBuffer.allocateDirect(stride * s.height);
        for (int y = 0; y < s.height; y++) {
            packed.limit((y + 1) * row).position(y * row);
            pixels.position(y * stride);
            pixels.put(packed);
        }
        pixels.clear();
        s.queued.add(pixels);
        if (s.listener != null) {
            ImageReader.OnImageAvailableListener l = s.listener;
            s.handler.post(() -> l.onImageAvailable(s.reader));
        }
    }

    private final class FrameImage extends Image {
        private final ByteBuffer pixels;
        private boolean closed;

        FrameImage(ByteBuffer pixels) { this.pixels = pixels; }

        @Override public int getFormat() { return PixelFormat.RGBA_8888; }
        @Override public int getWidth() { return width; }
        @Override public int getHeight() { return height; }
        /**
         * Every image has timestamp 0 in this stub, whereas Android's images carry the time of
         * their frame.
         */
        @Override public long getTimestamp() { return 0; }
        @Override public int getTransform() { return 0; }
        @Override public int getScalingMode() { return 0; }

        /**
         * Planes stay readable after close in this stub, while Android's Image throws
         * IllegalStateException once it is closed.
         */
        @Override
        public Plane[] getPlanes() {
            return new Plane[] {new Plane() {
                @Override public int getRowStride() { return (width + ROW_PADDING) * 4; }
                @Override public int getPixelStride() { return 4; }
                @Override public ByteBuffer getBuffer() { return pixels; }
            }};
        }

        @Override
        public void close() {
            if (!closed) open--;
            closed = true;
        }
    }
}
