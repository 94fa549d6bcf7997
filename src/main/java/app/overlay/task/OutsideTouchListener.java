/*
 * Collapses the open floating menu when a touch lands outside the overlay window. All other
 * touches, and outside touches while the menu is closed, are left unconsumed.
 */
package app.overlay.task;

import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

public final class OutsideTouchListener implements View.OnTouchListener {
    public final FloatingOverlayService service;
    public final WindowManager.LayoutParams params;

    public OutsideTouchListener(FloatingOverlayService floatingOverlayService, WindowManager.LayoutParams layoutParams) {
        this.service = floatingOverlayService;
        this.params = layoutParams;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // A touch outside the overlay closes the open menu
        if (motionEvent.getAction() != MotionEvent.ACTION_OUTSIDE || !this.service.menuExpanded) {
            // ACTION_OUTSIDE only arrives if the window's params ask it to watch outside touches.
            return false;
        }
        this.service.collapseMenu(this.params);
        return true;
    }
}
