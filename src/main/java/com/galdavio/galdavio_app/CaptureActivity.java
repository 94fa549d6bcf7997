/*
 * Screen-capture activity. On creation it reads the match id, base URL, token and user id from the
 * launching intent, then shows the system screen-capture consent prompt. On consent it calls
 * postHudToggle(false) on the running overlay service and posts a CaptureTask to the main thread
 * after 600 ms, passing the result code, this activity and the consent data. uploadFrame sends a
 * file together with the stored fields on a new thread. imageToBitmap turns a captured Image's
 * first plane into a Bitmap cropped to the given size.
 */
package com.galdavio.galdavio_app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.Image;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import app.capture.CaptureTask;
import app.capture.EvidenceUploader;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

import java.io.File;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class CaptureActivity extends Activity {
    public String baseUrl = "https://backend.example";
    public int matchId;
    public final int REQUEST_CODE_CAPTURE = 999;
    public String token = "";
    public String userId = "";
    public static int DEFAULT_FLAGS;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the windows behind it.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        // Missing extras fall back to 0, the default URL and empty strings, so later uses never
        // see null.
        matchId = getIntent().getIntExtra("matchId", 0);
        String b = getIntent().getStringExtra("baseUrl");
        baseUrl = b != null ? b : "https://backend.example";
        String t = getIntent().getStringExtra("token");
        token = t != null ? t : "";
        String u = getIntent().getStringExtra("userId");
        userId = u != null ? u : "";
        // The instanceof test also turns a null service into the not-supported branch.
        Object service = getSystemService(MEDIA_PROJECTION_SERVICE);
        MediaProjectionManager manager = service instanceof MediaProjectionManager
                ? (MediaProjectionManager) service : null;

        if (manager != null) {
            try {
                startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_CAPTURE);
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(this, "Capture permission prompt failed: " + e.getMessage(),
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        } else {
            Toast.makeText(this, "Screen capture not supported on this device",
                    Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == REQUEST_CODE_CAPTURE) {
            if (resultCode == RESULT_OK && data != null) {
                // instance is static and may be null when the overlay service is not running, in
                // which case the toggle is skipped.
                FloatingOverlayService service = FloatingOverlayService.instance;
                if (service != null) {
                    service.postHudToggle(false);
                }

                new Handler(Looper.getMainLooper()).postDelayed(
                        new CaptureTask(resultCode, 0, this, data), 600
                );
            } else {
                Toast.makeText(getApplicationContext(), "Screen capture cancelled",
                        Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    public final void uploadFrame(File frame) {
      // Each call starts a new thread and reads the fields as they are at call time.
      new Thread(new EvidenceUploader(baseUrl, matchId,frame, token, userId,
            getApplicationContext())).start();
    }
   public static Bitmap imageToBitmap(Image image, int width, int height) {
       Image.Plane[] planes = image.getPlanes();
       ByteBuffer buffer = planes[0].getBuffer();
       ((Buffer) buffer).rewind();
       int stride = planes[0].getRowStride();
       int pixelStride = planes[0].getPixelStride();
       // rows may be padded beyond the visible width
       int extra = (stride - pixelStride * width) / pixelStride;
       Bitmap padded = Bitmap.createBitmap(width + extra, height,
            Bitmap.Config.ARGB_8888);
      // Assumes 4-byte pixels that match ARGB_8888; the rewind above makes the copy start at the
      // buffer's beginning.
      padded.copyPixelsFromBuffer(buffer);
      Bitmap cropped = Bitmap.createBitmap(padded, 0, 0, width, height);

      // The cropped bitmap may be the same object as padded, and recycling it then would
      // invalidate the returned result.
      if (!cropped.equals(padded)) {
          padded.recycle();
      }

      return cropped;
    }

}
