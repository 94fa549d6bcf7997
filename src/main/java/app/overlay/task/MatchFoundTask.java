/*
 * Installs a match found by the active-match poll into the overlay service, on the main thread. It
 * writes the match id, room code and pot into the service's static fields and the code into the
 * instance's saved code. It then redraws the panel, the controls and the HUD notification, in that
 * order, so each reads the new values.
 */
package app.overlay.task;

import android.widget.Toast;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

public final class MatchFoundTask implements Runnable {
    public final int matchId;
    public final String roomCode;
    public final FloatingOverlayService service;
    public final double totalPot;
    public final String game;

    public MatchFoundTask(int matchId, String roomCode, FloatingOverlayService floatingOverlayService, double totalPot, String game) {
        this.matchId = matchId;
        this.roomCode = roomCode;
        this.service = floatingOverlayService;
        this.totalPot = totalPot;
        this.game = game;
    }

    @Override
    public final void run() {
        FloatingOverlayService.matchId = this.matchId;
        FloatingOverlayService.roomCode = this.roomCode;
        FloatingOverlayService floatingOverlayService = this.service;
        floatingOverlayService.savedCode = this.roomCode;
        FloatingOverlayService.pot = this.totalPot;
        // An empty game keeps the title already shown.
        if (this.game.length() > 0) {
            FloatingOverlayService.gameTitle = this.game;
        }
        this.service.refreshPanel("Opponent", false);
        this.service.refreshControls();
        FloatingOverlayService floatingOverlayService2 = this.service;
        floatingOverlayService2.notifyHud(floatingOverlayService2.hudHidden);
        Toast.makeText(this.service.getApplicationContext(), "⚽ Match found — HUD controls unlocked", Toast.LENGTH_LONG).show();
    }
}
