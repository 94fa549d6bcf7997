/*
 * Applies, on the main thread, the outcome of a HUD-related request to the overlay service. Mode 0
 * shows or hides the service's root view by the success flag. Any other mode reports a match-start
 * request: it hides the HUD on success and shows an error toast otherwise. The match-start sender
 * posts it with mode 1 and a flag that is true for a 2xx reply.
 */
package app.overlay.task;

import android.view.View;
import android.widget.Toast;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

public final class HudToggleTask implements Runnable {
    public final int mode;
    public final boolean success;
    public final FloatingOverlayService service;

    public HudToggleTask(boolean success, FloatingOverlayService floatingOverlayService, int mode) {
        this.mode = mode;
        this.success = success;
        this.service = floatingOverlayService;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0:
                if (!this.success) {
                    View view = this.service.rootView;
                    if (view != null) {
                        view.setVisibility(View.GONE);
                    }
                } else if (!this.service.hudHidden) {
                    View view3 = this.service.rootView;
                    if (view3 != null) {
                        view3.setVisibility(View.VISIBLE);
                    }
                }
                return;
            default:
                if (this.success) {
                    Toast.makeText(this.service.getApplicationContext(), "▶ Match started. HUD hidden — tap the notification to reopen when you finish.", Toast.LENGTH_LONG).show();
                    this.service.hideHud();
                    return;
                }
                Toast.makeText(this.service.getApplicationContext(), "Could not update the match status", Toast.LENGTH_SHORT).show();
                return;
        }
    }
}
