/*
 * Handles the room and score controls of the overlay, with the integer fixed at construction
 * choosing the action. Score buttons step the service's two scores within 0 to 99 and refresh the
 * display. Match actions first require the static matchId to be positive, then hand their work to
 * new background threads. The paste action loads a cleaned room code from the clipboard into the
 * room-code field. The keyboard action focuses the tapped view and shows the soft keyboard.
 */
package app.overlay.task;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.galdavio.galdavio_app.R;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import java.util.regex.Pattern;

import kotlin.text.StringsKt;

public final class RoomControlClickListener implements View.OnClickListener {
    /**
     * 0 pastes, 1 starts MatchSyncTask mode 2, 2 finishes the match, 3 submits scores, 4 shows the
     * keyboard, 5 and 6 lower and raise our score, and 7 lowers the opponent's. Any other value
     * raises the opponent's score.
     */
    public final int action;
    public final FloatingOverlayService service;

    public RoomControlClickListener(FloatingOverlayService floatingOverlayService, int action) {
        this.action = action;
        this.service = floatingOverlayService;
    }

    @Override
    public final void onClick(View view) {
        EditText editText;
        switch (this.action) {
            case 5:
                FloatingOverlayService floatingOverlayService = this.service;
                // Floors at 0: a score of 0 stays 0 after a decrement.
                floatingOverlayService.myScore = Math.max(0, floatingOverlayService.myScore - 1);
                // The field is changed first, so updateScores always redraws the new value.
                floatingOverlayService.updateScores();
                return;
            case 6:
                FloatingOverlayService floatingOverlayService2 = this.service;
                // Caps at 99: a score of 99 stays 99 after an increment.
                floatingOverlayService2.myScore = Math.min(99, floatingOverlayService2.myScore + 1);
                floatingOverlayService2.updateScores();
                return;
            case 7:
                FloatingOverlayService floatingOverlayService3 = this.service;
                floatingOverlayService3.oppScore = Math.max(0, floatingOverlayService3.oppScore - 1);
                floatingOverlayService3.updateScores();
                return;
            default:
                FloatingOverlayService floatingOverlayService4 = this.service;
                // The default branch catches every value not listed, not only 8.
                floatingOverlayService4.oppScore = Math.min(99, floatingOverlayService4.oppScore + 1);
                floatingOverlayService4.updateScores();
                return;
            case 4:
                FloatingOverlayService floatingOverlayService5 = this.service;
                // showSoftInput acts on the focused view, so focus is requested first.
                view.requestFocus();
                Object systemService = floatingOverlayService5.getSystemService("input_method");
                InputMethodManager inputMethodManager = null;
                // The instanceof test also rejects null, so a missing service just skips the
                // keyboard.
                if (systemService instanceof InputMethodManager) {
                    inputMethodManager = (InputMethodManager) systemService;
                }
                if (inputMethodManager != null) {
                    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }
                return;
            case 2:
                FloatingOverlayService floatingOverlayService6 = this.service;
                // matchId is static, so this checks the match the service last recorded; 0 or
                // below means no match.
                if (FloatingOverlayService.matchId <= 0) {
                    Toast.makeText(floatingOverlayService6.getApplicationContext(), "No active match", Toast.LENGTH_SHORT).show();
                    return;
                } else if (!floatingOverlayService6.opponentSubmitted) {
                    // Finishing additionally requires the opponent's submission. The long toast
                    // leaves time to read the longer message.
                    Toast.makeText(floatingOverlayService6.getApplicationContext(), "Waiting for your opponent to submit their result before finishing.", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // Reached only when a match exists and the opponent's submission flag is set.
                    new Thread(new MatchSyncTask(floatingOverlayService6, 1)).start();
                    return;
                }
            case 1:
                FloatingOverlayService floatingOverlayService7 = this.service;
                if (FloatingOverlayService.matchId <= 0) {
                    Toast.makeText(floatingOverlayService7.getApplicationContext(), "No active match", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    new Thread(new MatchSyncTask(floatingOverlayService7, 2)).start();
                    return;
                }
            case 3:
                FloatingOverlayService floatingOverlayService9 = this.service;
                if (FloatingOverlayService.matchId <= 0) {
                    Toast.makeText(floatingOverlayService9.getApplicationContext(), "No active match", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    // The scores are read on the UI thread and passed as values, so later taps
                    // don't change what the task sends.
                    int ownScore = floatingOverlayService9.myScore;
                    int opponentScore = floatingOverlayService9.oppScore;
                    new Thread(new ScoreSubmitTask(ownScore, opponentScore, floatingOverlayService9)).start();
                    return;
                }
            case 0:
                FloatingOverlayService floatingOverlayService8 = this.service;
                try {
                    Object systemService2 = floatingOverlayService8.getSystemService("clipboard");
                    systemService2.getClass();
                    ClipboardManager clipboardManager = (ClipboardManager) systemService2;
                    ClipData primaryClip = clipboardManager.getPrimaryClip();
                    // Only the first clip item is used, coerced to text; a missing or empty clip
                    // gives an empty string.
                    String clipText = (primaryClip == null || primaryClip.getItemCount() <= 0) ? "" : primaryClip.getItemAt(0).coerceToText(floatingOverlayService8).toString();
                    // Keep only letters and digits, at most 16 of them
                    Pattern compile = Pattern.compile("[^0-9A-Za-z]");
                    compile.getClass();
                    // Filtering happens before truncation. Example: " ab-12 cd " becomes "ab12cd",
                    // and a longer string keeps only its first 16 characters.
                    String code = StringsKt.take(compile.matcher(clipText).replaceAll(""), 16);
                    if (code.length() == 0) {
                        Toast.makeText(floatingOverlayService8.getApplicationContext(), "Clipboard is empty", Toast.LENGTH_SHORT).show();
                    } else {
                        View overlayView = floatingOverlayService8.rootView;
                        if (overlayView != null && (editText = (EditText) overlayView.findViewById(R.id.et_room_code)) != null) {
                            // Only the field is filled; the code is not stored, which is why the
                            // toast asks the user to tap Save.
                            editText.setText(code);
                        }
                        Toast.makeText(floatingOverlayService8.getApplicationContext(), "\ud83d\udccb Pasted " + code + " \u2014 tap Save", Toast.LENGTH_SHORT).show();
                    }
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(floatingOverlayService8.getApplicationContext(), "Could not read the clipboard", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
