/*
 * Waits for the first mirrored frame that is not nearly uniform, then ends the capture. On that
 * frame it cancels the timeout task, releases the virtual display and stops the projection. It
 * then shows the HUD, saves the frame as a JPEG in the activity's cache directory and passes it to
 * the activity for upload. Once a frame is accepted, the shared CaptureSession's finished flag
 * makes later callbacks return at once. Frames judged blank are recycled and the listener keeps
 * waiting, which leaves the DelayedCaptureTask posted.
 */
package app.capture;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;

import androidx.lifecycle.PostedTask;

import com.galdavio.galdavio_app.CaptureActivity;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import app.dispatch.ErrorToastTask;

import java.io.File;
import java.io.FileOutputStream;

import session.CaptureSession;

import tasks.DelayedCaptureTask;

public final class ImageMatchListener implements ImageReader.OnImageAvailableListener {
    public final int width;
    public final int height;
    public final MediaProjection projection;
    public final CaptureSession session;
    public final CaptureActivity activity;
    public final Handler handler;
    public final DelayedCaptureTask timeoutTask;
    public final VirtualDisplay virtualDisplay;

    public ImageMatchListener(CaptureSession session, CaptureActivity activity, int width, int height, Handler handler, DelayedCaptureTask timeoutTask, VirtualDisplay virtualDisplay, MediaProjection projection) {
        this.session = session;
        this.activity = activity;
        this.width = width;
        this.height = height;
        this.handler = handler;
        this.timeoutTask = timeoutTask;
        this.virtualDisplay = virtualDisplay;
        this.projection = projection;
    }

    @Override
    public final void onImageAvailable(ImageReader reader) {
        int unused = CaptureActivity.DEFAULT_FLAGS;
        // Once set, every later callback returns here without touching the reader.
        if (session.finished) {
            return;
        }
        // Returns the newest queued frame and drops older ones; it returns null when no frame is
        // ready, and such callbacks are skipped.
        Image image = reader.acquireLatestImage();
        if (image != null) {
            Bitmap bitmap = null;
            try {
                // A conversion error leaves bitmap null, so the frame is skipped. The image is
                // always closed so that the reader's two-slot buffer frees up.
                bitmap = CaptureActivity.imageToBitmap(image, width, height);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                image.close();
            }
            if (bitmap != null) {
                // Sample a 16x16 grid; a frame with almost no luma spread is treated as still blank.
                int stepX = bitmap.getWidth() / 16;
                int stepY = bitmap.getHeight() / 16;
                // For example, a 1080-pixel-wide frame gives stepX 67 and 17 sampled columns. A
                // frame narrower than 16 pixels gives 0, which is clamped to 1 so that the loop
                // still advances.
                if (stepX < 1) {
                    stepX = 1;
                }
                if (stepY < 1) {
                    stepY = 1;
                }
                int maxLuma = 0;
                int minLuma = 255;
                for (int y = 0; y < bitmap.getHeight(); y += stepY) {
                    for (int x = 0; x < bitmap.getWidth(); x += stepX) {
                        int pixel = bitmap.getPixel(x, y);
                        // Integer luma with weights 299, 587 and 114 per thousand, ranging from 0
                        // to 255; pure white gives 255*1000/1000 = 255.
                        int luma = ((Color.red(pixel) * 299) + (Color.green(pixel) * 587) + (Color.blue(pixel) * 114)) / 1000;
                        if (luma < minLuma) {
                            minLuma = luma;
                        }
                        if (luma > maxLuma) {
                            maxLuma = luma;
                        }
                    }
                }
                // A spread under 12 is rejected: minimum 20 and maximum 31 is rejected, while 20
                // and 32 is accepted.
                if ((maxLuma - minLuma >= 12 ? 1 : 0) == 0) {
                    bitmap.recycle();
                    return;
                }
                Handler mainHandler = handler;
                CaptureSession captureSession = session;
                // Set before teardown so that any callback arriving during cleanup returns early.
                captureSession.finished = true;
                DelayedCaptureTask delayedCaptureTask = timeoutTask;
                CaptureActivity captureActivity = activity;
                // Removes the pending timeout so it does not also run after a frame has been
                // accepted.
                mainHandler.removeCallbacks(delayedCaptureTask);
                try {
                    VirtualDisplay display = virtualDisplay;
                    if (display != null) {
                        display.release();
                    }
                    projection.stop();
                    FloatingOverlayService overlay = FloatingOverlayService.instance;
                    if (overlay != null) {
                        overlay.postHudToggle(true);
                    }
                    // For match 42 this gives a name such as evidence_match_42_ followed by the
                    // current milliseconds and .jpg.
                    File evidenceFile = new File(captureActivity.getCacheDir(), "evidence_match_" + captureActivity.matchId + "_" + System.currentTimeMillis() + ".jpg");
                    FileOutputStream out = new FileOutputStream(evidenceFile);
                    // JPEG at quality 90.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.flush();
                    out.close();
                    bitmap.recycle();
                    mainHandler.post(new PostedTask(10, captureActivity));
                    captureActivity.uploadFrame(evidenceFile);
                } catch (Exception e2) {
                    e2.printStackTrace();
                    FloatingOverlayService overlay = FloatingOverlayService.instance;
                    if (overlay != null) {
                        overlay.postHudToggle(true);
                    }
                    // A failure while saving shows an error toast instead of uploading.
                    mainHandler.post(new ErrorToastTask(captureActivity, 7, e2));
                } finally {
                    // The activity finishes after every accepted frame, whether the save and
                    // upload call succeeded or threw.
                    captureActivity.finish();
                }
            }
        }
    }
}
