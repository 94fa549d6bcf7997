package androidx.lifecycle;

import android.content.Context;
import android.widget.Toast;

/** Tells the user the frame was captured and is being uploaded. */
public final class PostedTask implements Runnable {
   public final int kind;
   public final Context context;

   public PostedTask(int kind, Context context) {
      this.kind = kind;
      this.context = context;
   }

   @Override
   public final void run() {
      Toast.makeText(context.getApplicationContext(), "Scoreboard captured. Uploading...", Toast.LENGTH_SHORT).show();
   }
}
