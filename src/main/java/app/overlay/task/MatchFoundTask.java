package app.overlay.task;

import android.widget.Toast;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

/**
 * Applies an active match found by the lookup, writing the shared statics on whatever thread runs
 * it.
 */
public final class MatchFoundTask implements Runnable {
    public final int matchId;
    public final String roomCode;
    public final FloatingOverlayService service;
    public final double totalPot;
    public final String game;

    public MatchFoundTask(int i, String str, FloatingOverlayService floatingOverlayService, double d, String str2) {
        this.matchId = i;
        this.roomCode = str;
        this.service = floatingOverlayService;
        this.totalPot = d;
        this.game = str2;
    }

    @Override
    public final void run() {
        // Once matchId is above zero, later default MatchSyncTask runs poll this match's overlay
        // instead of the active-match lookup.
        FloatingOverlayService.matchId = this.matchId;
        FloatingOverlayService.activeRoomCode = this.roomCode;
        FloatingOverlayService floatingOverlayService = this.service;
        floatingOverlayService.roomCode = this.roomCode;
        FloatingOverlayService.totalPot = this.totalPot;
        // An empty game keeps the previous value.
        if (this.game.length() > 0) {
            FloatingOverlayService.game = this.game;
        }
        // The opponent starts as an offline placeholder until an overlay poll fills it in.
        this.service.updateOpponent("Opponent", false);
        this.service.showMatchControls();
        FloatingOverlayService floatingOverlayService2 = this.service;
        floatingOverlayService2.refreshHud(floatingOverlayService2.widgetHidden);
        Toast.makeText(this.service.getApplicationContext(), "⚽ Match found — HUD controls unlocked", 1).show();
    }
}
