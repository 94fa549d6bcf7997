/*
 * Mode 0 shows the success toast. Mode 1 posts mode 2 to the main looper after 5000 to 5999 ms.
 * Mode 2 hands mode 3 to a new single-thread pool. Mode 3, like any other value, calls
 * ProfileInstaller.writeProfile on that pool thread.
 */
package app.capture;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.profileinstaller.ProfileInstaller;
import androidx.profileinstaller.ProfileInstallerInitializer;

import com.galdavio.galdavio_app.CaptureActivity;

import core.task.DefaultTaskExecutor;

import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/** Runnable for the evidence-submitted toast and the delayed, backgrounded profile write. */
public final class UiTask implements Runnable {
    public final int mode;
    public final Context context;

    /**
     * Starts the chain at mode 1.
     */
    public UiTask(ProfileInstallerInitializer initializer, Context context) {
        this.mode = 1;
        this.context = context;
    }

    public UiTask(Context context, int mode) {
        this.mode = mode;
        this.context = context;
    }

    @Override public final void run() {
        switch (mode) {
            case 0: {
                int unused = CaptureActivity.DEFAULT_FLAGS;
                Toast.makeText(context, "✅ Evidence submitted to Admins & OCR engine!", Toast.LENGTH_LONG).show();
                return;
            }
            case 1: {
                Handler handler;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    handler = DefaultTaskExecutor.createHandler(Looper.getMainLooper());
                } else {
                    Looper mainLooper = Looper.getMainLooper();
                    handler = new Handler(mainLooper);
                }
                // nextInt(1000) gives 0 to 999, so the delay falls between 5000 and 5999 ms.
                int jitter = new Random().nextInt(Math.max(1000, 1));
                handler.postDelayed(new UiTask(context, 2), jitter + 5000);
                return;
            }
            case 2: {
                LinkedBlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();
                TimeUnit unit = TimeUnit.MILLISECONDS;
                // With zero core threads and zero keep-alive, the pool's single worker is not kept
                // once the write finishes.
                new ThreadPoolExecutor(0, 1, 0L, unit, queue).execute(new UiTask(context, 3));
                return;
            }
            default:
                // Inline executor, no diagnostics, no forced rewrite.
                ProfileInstaller.writeProfile(context);
                return;
        }
    }
}
