// Stand-in for a device screen: a projection whose virtual display shows the test's frames.
package screen;

import android.graphics.Bitmap;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The screen shows {@link #frames} in turn, one every 16 ms from the display's creation, each put on
 * the display's surface (an ImageReader's); frames stop once the projection is stopped.
 */
@Implements(MediaProjection.class)
public class ShadowMediaProjection {
    public static final List<Bitmap> frames = new ArrayList<>();
    /** True from createVirtualDisplay until stop. */
    public static boolean capturing;

    private MediaProjection.Callback callback;
    private boolean stopped;

    @Implementation
    protected void registerCallback(MediaProjection.Callback callback, Handler handler) {
        this.callback = callback;
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
            Surface surface, VirtualDisplay.Callback displayCallback, Handler handler) {
        // As on Android 14 and later.
        if (callback == null) throw new IllegalStateException("Must register a callback before starting capture");
        VirtualDisplay display = RuntimeEnvironment.getApplication().getSystemService(DisplayManager.class)
                .createVirtualDisplay(name, width, height, dpi, surface, flags);
        capturing = true;
        Handler main = new Handler(Looper.getMainLooper());
        long at = 0;
        for (Bitmap frame : new ArrayList<>(frames)) {
            at += 16;
            main.postDelayed(() -> {
                if (!stopped) ShadowScreenImageReader.post(surface, frame);
            }, at);
        }
        return display;
    }

    @Implementation
    protected void stop() {
        stopped = true;
        capturing = false;
        if (callback != null) callback.onStop();
    }

    /** Blank screen, nothing captured: for a test's start. */
    public static void reset() {
        frames.clear();
        capturing = false;
    }
}
