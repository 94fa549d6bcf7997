/*
 * A Runnable carrying the outcome of the room-code POST, applied on the main thread. On failure it
 * runs MatchSyncTask kind 8 inline. On success it records the code on the service and on the
 * static field, refreshes titles, shows a toast and collapses the menu with the given layout
 * params.
 */
package bridge;

import android.view.WindowManager;
import android.widget.Toast;

import app.overlay.task.MatchSyncTask;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

/**
 * Applies the outcome of the room-code POST on the main thread.
 */
public final class RoomCodeResult implements Runnable {
    public final boolean success;
    public final FloatingOverlayService service;
    public final String code;
    public final WindowManager.LayoutParams params;

    public RoomCodeResult(boolean success, FloatingOverlayService service, String code, WindowManager.LayoutParams params) {
        this.success = success;
        this.service = service;
        this.code = code;
        this.params = params;
    }

    @Override
    public final void run() {
        if (!this.success) {
            // Runs the task on the current thread rather than starting a new one.
            new MatchSyncTask(this.service, 8).run();
            return;
        }
        // Both the instance field and the static roomCode are set before refreshTitles runs.
        this.service.savedCode = this.code;
        FloatingOverlayService.roomCode = this.code;
        this.service.refreshTitles();
        Toast.makeText(this.service.getApplicationContext(), "✅ Room code " + this.code + " saved", Toast.LENGTH_SHORT).show();
        // Collapses using the layout params handed in with the result.
        this.service.collapseMenu(this.params);
    }
}
