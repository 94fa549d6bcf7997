package androidx.lifecycle;

import app.overlay.task.MatchSyncTask;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

/**
 * The overlay's tick: each run starts one poll on a worker thread and queues the next run.
 */
public final class OverlayTickTask implements Runnable {
   public final int kind;
   public final FloatingOverlayService service;

   public OverlayTickTask(int kind, FloatingOverlayService service) {
      this.kind = kind;
      this.service = service;
   }

   @Override
   public final void run() {
      // MatchSyncTask's default branch polls the match overlay, or looks for an active match.
      new Thread(new MatchSyncTask(this.service, -1)).start();
      this.service.mainHandler.postDelayed(this, 5000L);
   }
}
