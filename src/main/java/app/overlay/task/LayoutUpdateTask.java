package app.overlay.task;

import android.view.WindowManager;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

/**
 * Every action value makes the same clampToScreen call with the stored params, so the value changes
 * nothing here.
 */
public final class LayoutUpdateTask implements Runnable {
    public final int action;
    public final FloatingOverlayService service;
    public final WindowManager.LayoutParams params;

    public LayoutUpdateTask(FloatingOverlayService floatingOverlayService, WindowManager.LayoutParams layoutParams, int action) {
        this.action = action;
        this.service = floatingOverlayService;
        this.params = layoutParams;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                this.service.clampToScreen(this.params);
                return;
            default:
                this.service.clampToScreen(this.params);
                return;
        }
    }
}
