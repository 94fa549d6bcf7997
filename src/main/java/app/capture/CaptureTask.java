/*
 * Runs one of three main-thread jobs, chosen by kind: starting a screen capture from a granted
 * projection result, showing an upload-result toast, or passing a code and payload to a response
 * handler. The capture path hides the overlay HUD and obtains a MediaProjection. It then mirrors
 * the screen into an ImageReader through a virtual display. Finally it arms both a five-second
 * DelayedCaptureTask and an ImageMatchListener, which share one CaptureSession and the same
 * main-looper handler. Each failure before the listener is armed shows the HUD again, toasts the
 * error and finishes the activity.
 */
package app.capture;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.galdavio.galdavio_app.CaptureActivity;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import profile.RequestHolder;
import profile.ResponseHandler;

import session.CaptureSession;

import tasks.DelayedCaptureTask;

public final class CaptureTask implements Runnable {
    /**
     * Selects the branch in run: 0 starts a capture, 1 shows the upload toast, and any other value
     * dispatches to a ResponseHandler.
     */
    public final int kind;
    /**
     * Its type must match kind, or the cast in run throws: a CaptureActivity for 0, a Context for
     * 1, otherwise a RequestHolder whose callback is a ResponseHandler.
     */
    public final Object target;
    /**
     * The projection result code for kind 0, an HTTP status or -1 for kind 1, and the dispatched
     * code otherwise.
     */
    public final int code;
    /**
     * An Intent for kind 0, a non-null and possibly empty String for kind 1, and any object for
     * the dispatch case.
     */
    public final Object payload;

    /**
     * Builds a kind 1 toast task. EvidenceUploader passes the HTTP status and error body, or -1
     * and an empty string when no response arrived.
     */
    public CaptureTask(int code, Context target, String payload) {
        this.kind = 1;
        this.target = target;
        this.payload = payload;
        this.code = code;
    }

    public CaptureTask(int code, int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
        this.code = code;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                CaptureActivity captureActivity = (CaptureActivity) this.target;
                Intent intent = (Intent) this.payload;
                int resultCode = this.code;
                int unused = CaptureActivity.DEFAULT_FLAGS;
                // The notification update sits in its own try so that a failure there is only
                // logged and the capture still goes ahead.
                try {
                    FloatingOverlayService floatingOverlayService = FloatingOverlayService.instance;
                    if (floatingOverlayService != null) {
                        floatingOverlayService.updateForegroundNotification();
                    }
                } catch (Throwable error) {
                    error.printStackTrace();
                }
                FloatingOverlayService floatingOverlayService2 = FloatingOverlayService.instance;
                if (floatingOverlayService2 != null) {
                    // Hides the HUD for the capture; every exit below that does not arm the
                    // listener posts true to show it again.
                    floatingOverlayService2.postHudToggle(false);
                }
                // The instanceof check leaves manager null when the service is absent or of
                // another type, which then takes the null-projection exit.
                Object systemService = captureActivity.getSystemService("media_projection");
                MediaProjectionManager manager;
                if (systemService instanceof MediaProjectionManager) {
                    manager = (MediaProjectionManager) systemService;
                } else {
                    manager = null;
                }
                MediaProjection projection;
                // A thrown error and a null projection end the capture the same way and differ
                // only in the toast text.
                try {
                    if (manager != null) {
                        projection = manager.getMediaProjection(resultCode, intent);
                    } else {
                        projection = null;
                    }
                } catch (Throwable error) {
                    error.printStackTrace();
                    FloatingOverlayService floatingOverlayService3 = FloatingOverlayService.instance;
                    if (floatingOverlayService3 != null) {
                        floatingOverlayService3.postHudToggle(true);
                    }
                    Toast.makeText(captureActivity, "Media projection error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    captureActivity.finish();
                    return;
                }
                if (projection == null) {
                    FloatingOverlayService floatingOverlayService3 = FloatingOverlayService.instance;
                    if (floatingOverlayService3 != null) {
                        floatingOverlayService3.postHudToggle(true);
                    }
                    Toast.makeText(captureActivity, "Could not acquire media projection", Toast.LENGTH_SHORT).show();
                    captureActivity.finish();
                    return;
                }
                try {
                    // The registered callback's onStop is empty, so a projection stopped by the
                    // system triggers no cleanup from here.
                    projection.registerCallback(new ProjectionStopCallback(), new Handler(Looper.getMainLooper()));
                    DisplayMetrics displayMetrics = captureActivity.getResources().getDisplayMetrics();
                    int width = displayMetrics.widthPixels;
                    int height = displayMetrics.heightPixels;
                    int densityDpi = displayMetrics.densityDpi;
                    // Full-screen RGBA_8888 frames with room for two images; the listener takes
                    // only the latest frame, so older ones are dropped.
                    ImageReader imageReader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2);
                    // Auto-mirror copies the default display into the reader's surface at the
                    // screen's own size and density.
                    VirtualDisplay virtualDisplay = projection.createVirtualDisplay("EFADirectCapture", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, imageReader.getSurface(), null, null);
                    Handler handler = new Handler(Looper.getMainLooper());
                    CaptureSession captureSession = new CaptureSession();
                    DelayedCaptureTask delayedCaptureTask = new DelayedCaptureTask(captureSession, virtualDisplay, projection, captureActivity, 5);
                    // The timeout runs after 5000 ms unless the listener accepts a frame first and
                    // removes it from this same handler.
                    handler.postDelayed(delayedCaptureTask, 5000);
                    // Frame callbacks run on the main looper, so the listener, the timeout and
                    // this method never run concurrently.
                    imageReader.setOnImageAvailableListener(new ImageMatchListener(captureSession, captureActivity, width, height, handler, delayedCaptureTask, virtualDisplay, projection), handler);
                } catch (Throwable error) {
                    error.printStackTrace();
                    FloatingOverlayService floatingOverlayService4 = FloatingOverlayService.instance;
                    if (floatingOverlayService4 != null) {
                        floatingOverlayService4.postHudToggle(true);
                    }
                    // The application context is used for the toast because the activity is
                    // finished on the next line.
                    Toast.makeText(captureActivity.getApplicationContext(), "Capture initiation failed: " + error.getMessage(), Toast.LENGTH_SHORT).show();
                    captureActivity.finish();
                }
                return;
            }
            case 1: {
                Context context = (Context) this.target;
                int responseCode = this.code;
                String message = (String) this.payload;
                int unused = CaptureActivity.DEFAULT_FLAGS;
                // Example: status 500 with body "boom" gives "Upload err (500): boom". No response
                // (-1) or an empty body gives the saved-on-device text with that code.
                Toast.makeText(context, message.length() > 0 ? "Upload err (" + responseCode + "): " + message : "Evidence saved on device. Reconnecting (" + responseCode + ")...", Toast.LENGTH_LONG).show();
                return;
            }
            default:
                ((ResponseHandler) ((RequestHolder) this.target).callback).dispatch(this.code, this.payload);
                return;
        }
    }
}
