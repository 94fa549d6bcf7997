/*
 * The capture timeout shares one CaptureSession with the frame listener, and whichever sets
 * finished first ends the capture. If the session is already finished, run does nothing. Otherwise
 * it marks the session finished, releases the display and stops the projection, asks a running
 * overlay to show its HUD again, shows a toast and finishes the activity.
 */
package tasks;

import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.widget.Toast;

import com.galdavio.galdavio_app.CaptureActivity;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import session.CaptureSession;

/**
 * The capture timeout: when no frame was taken by the time it runs, it ends the capture, shows the
 * overlay again and closes the activity.
 */
public final class DelayedCaptureTask implements Runnable {
    public final int kind;
    public final CaptureSession session;
    public final VirtualDisplay virtualDisplay;
    public final MediaProjection projection;
    public final CaptureActivity activity;

    public DelayedCaptureTask(CaptureSession session, VirtualDisplay virtualDisplay, MediaProjection projection, CaptureActivity activity, int kind) {
        this.kind = kind;
        this.session = session;
        this.virtualDisplay = virtualDisplay;
        this.projection = projection;
        this.activity = activity;
    }

    @Override
    public final void run() {
        // A frame already ended the capture, so nothing is torn down a second time.
        if (session.finished) {
            return;
        }
        // Set before teardown so the session reads as finished from here on.
        session.finished = true;
        try {
            // The display may be null when none was created. An exception from either call is
            // caught and printed, so the overlay, toast and finish steps still run.
            if (virtualDisplay != null) {
                virtualDisplay.release();
            }
            projection.stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The static instance is null when no overlay service is alive, and then the HUD step is
        // skipped.
        FloatingOverlayService overlay = FloatingOverlayService.instance;
        if (overlay != null) {
            overlay.postHudToggle(true);
        }
        Toast.makeText(activity.getApplicationContext(), "Capture timed out: no frame received", Toast.LENGTH_SHORT).show();
        activity.finish();
    }
}
