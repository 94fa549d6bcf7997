/*
 * Handles clicks on the floating menu's items. The integer fixed at construction selects the
 * behaviour. It can copy the room code, reopen the app, hide the HUD, stop the service or only
 * collapse the menu. Any other value sends the room code typed into the field to a background
 * task. Most branches collapse the menu through the service, passing the shared layout params.
 */
package app.overlay.task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import app.dispatch.DispatchTask;
import com.galdavio.galdavio_app.R;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import kotlin.text.StringsKt;

public final class FloatingMenuClickListener implements View.OnClickListener {
    /**
     * 0 copies the room code, 1 launches the app, 2 hides the HUD, 3 stops the service and 4 only
     * collapses the menu. Any other value submits the typed code.
     */
    public final int action;
    public final WindowManager.LayoutParams params;
    public final FloatingOverlayService service;

    public FloatingMenuClickListener(FloatingOverlayService floatingOverlayService, WindowManager.LayoutParams layoutParams, int action) {
        this.action = action;
        this.params = layoutParams;
        this.service = floatingOverlayService;
    }

    @Override
    public final void onClick(View view) {
        String roomCode;
        switch (this.action) {
            case 4:
                FloatingOverlayService floatingOverlayService = this.service;
                floatingOverlayService.collapseMenu(this.params);
                return;
            case 2:
                FloatingOverlayService floatingOverlayService2 = this.service;
                floatingOverlayService2.collapseMenu(this.params);
                // The menu is collapsed before the HUD is hidden.
                floatingOverlayService2.hideHud();
                return;
            case 3:
                FloatingOverlayService floatingOverlayService3 = this.service;
                floatingOverlayService3.collapseMenu(this.params);
                // The toast uses the application context rather than the service that is about to
                // stop.
                Toast.makeText(floatingOverlayService3.getApplicationContext(), "Floating button closed", Toast.LENGTH_SHORT).show();
                floatingOverlayService3.stopSelf();
                return;
            case 1:
                FloatingOverlayService floatingOverlayService4 = this.service;
                floatingOverlayService4.collapseMenu(this.params);
                try {
                    // This is null when the package has no launcher activity; then nothing is
                    // started.
                    Intent launchIntentForPackage = floatingOverlayService4.getPackageManager().getLaunchIntentForPackage(floatingOverlayService4.getPackageName());
                    if (launchIntentForPackage != null) {
                        // NEW_TASK is required to start an activity from a service. setFlags replaces
                        // any existing flags.
                        launchIntentForPackage.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        launchIntentForPackage.putExtra("openReportScore", false);
                        // matchId is static on the service, so the activity receives the current
                        // match regardless of which service instance handles the click.
                        launchIntentForPackage.putExtra("matchId", FloatingOverlayService.matchId);
                    } else {
                        launchIntentForPackage = null;
                    }
                    if (launchIntentForPackage != null) {
                        floatingOverlayService4.startActivity(launchIntentForPackage);
                        return;
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            case 0:
                FloatingOverlayService floatingOverlayService5 = this.service;
                // A non-empty savedCode wins over the static roomCode. For example, savedCode ""
                // and roomCode "AB12" copy "AB12".
                if (floatingOverlayService5.savedCode.length() > 0) {
                    roomCode = floatingOverlayService5.savedCode;
                } else {
                    roomCode = FloatingOverlayService.roomCode;
                }
                if (roomCode.length() > 0) {
                    Object systemService = floatingOverlayService5.getSystemService("clipboard");
                    // Dereferences the service object so that a missing clipboard service fails
                    // here with a NullPointerException.
                    systemService.getClass();
                    ((ClipboardManager) systemService).setPrimaryClip(ClipData.newPlainText("EFA Room Code", roomCode));
                    Toast.makeText(floatingOverlayService5.getApplicationContext(), "\ud83d\udccb Room code " + roomCode + " copied!", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(floatingOverlayService5.getApplicationContext(), "No room code yet", Toast.LENGTH_SHORT).show();
                }
                // Collapses the menu in both outcomes, after the toast is shown.
                floatingOverlayService5.collapseMenu(this.params);
                return;
            default:
                FloatingOverlayService floatingOverlayService6 = this.service;
                View view2 = floatingOverlayService6.rootView;
                if (view2 != null) {
                    // Returns silently if the root view or the room-code field is absent.
                    EditText text = (EditText) view2.findViewById(R.id.et_room_code);
                    if (text != null) {
                        // Surrounding whitespace is trimmed, so a field holding only spaces counts
                        // as empty.
                        String code = StringsKt.trim(text.getText().toString()).toString();
                        if (code.length() == 0) {
                            Toast.makeText(floatingOverlayService6.getApplicationContext(), "Enter the room code first", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // The work runs on a new thread so the click handler returns at once
                        // without blocking the UI thread.
                        new Thread(new DispatchTask(code, floatingOverlayService6, this.params, 4)).start();
                        return;
                    }
                    return;
                }
                return;
        }
    }
}
