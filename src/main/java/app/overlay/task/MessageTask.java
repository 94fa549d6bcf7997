/*
 * Runs a message-carrying step on the main thread: action 0 shows the text as a long toast, and
 * any other action redraws the service panel with it.
 */
package app.overlay.task;

import android.widget.Toast;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

public final class MessageTask implements Runnable {
    public final int action;
    public final FloatingOverlayService service;
    public final String msg;

    public MessageTask(FloatingOverlayService floatingOverlayService, String msg, int action) {
        this.action = action;
        this.service = floatingOverlayService;
        this.msg = msg;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Toast.makeText(this.service.getApplicationContext(), this.msg, Toast.LENGTH_LONG).show();
                return;
            // The online flag is read when this runs, so it reflects the latest poll that wrote
            // it.
            default:
                // Here the message is the opponent's name.
                this.service.refreshPanel(this.msg, this.service.opponentOnline);
                return;
        }
    }
}
