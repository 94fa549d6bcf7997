/*
 * Drives the overlay service through its controller, with create, start commands carrying extras,
 * the notification's own pending intents, touch events and clicks, and checks the window,
 * notification, menu state, toasts and what reached the companion backend. Match, room code, pot,
 * base URL, token and user are static on the service and outlive a test, so setUp resets them
 * before starting a backend with a host, a guest and one match. Network calls run on worker
 * threads and post back to the main looper, so the helpers alternate sleeping and idling until a
 * condition holds; deadUrl supplies a port with no listener to reach the failure toasts.
 */
package app.overlay;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galdavio.galdavio_app.CaptureActivity;
import com.galdavio.galdavio_app.R;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import companion.CompanionBackend;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The overlay service and its tasks, driven as Android drives them, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class FloatingOverlayServiceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private CompanionBackend backend;
    private String url;
    private int match;
    private ServiceController<FloatingOverlayService> controller;
    private FloatingOverlayService service;

    @Before
    public void setUp() throws Exception {
        // These statics persist across tests in the same process, so every field the service reads
        // is reset.
        FloatingOverlayService.matchId = 0;
        FloatingOverlayService.roomCode = "";
        FloatingOverlayService.gameTitle = "";
        FloatingOverlayService.pot = 0.0;
        FloatingOverlayService.baseUrl = "";
        FloatingOverlayService.token = "";
        FloatingOverlayService.userId = "";
        backend = new CompanionBackend();
        url = backend.start();
        backend.addUser("u1", "Hana", "t1");
        backend.addUser("u2", "Gus", "t2");
        match = backend.createMatch("u1", "u2", "efootball", 500.0);
        // Granted by default; the permission test revokes it before starting.
        ShadowSettings.setCanDrawOverlays(true);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** Starts the service as the host; with tick false the overlay's poll is taken off the queue. */
    private FloatingOverlayService start(int matchId, String base, boolean tick) throws InterruptedException {
        // Started as the host, user "u1" with token "t1", with an empty room code.
        Intent intent = new Intent(app, FloatingOverlayService.class).putExtra("matchId", matchId)
                .putExtra("roomCode", "").putExtra("pot", 500.0).putExtra("baseUrl", base)
                .putExtra("token", "t1").putExtra("userId", "u1");
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        controller = Robolectric.buildService(FloatingOverlayService.class, intent).create();
        service = controller.get();
        // onCreate's first tick polled on a worker thread; let it end before the extras arrive.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Unnamed threads get the default "Thread-" prefix; each new one gets up to 5 s to
            // finish.
            if (!before.contains(t) && t.getName().startsWith("Thread-")) t.join(5000);
        }
        // Removing the pending tick keeps the periodic poll out of later idles, so such tests see
        // only the calls they trigger.
        if (!tick) service.mainHandler.removeCallbacks(service.tickTask);
        // Delivers the start intent as start id 1; the idle then runs the UI work it posted.
        controller.startCommand(0, 1);
        shadowOf(getMainLooper()).idle();
        return service;
    }

    private View view(int id) {
        return service.rootView.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds of 25 ms, about 10 s; each round idles the main looper so results
        // posted from workers are applied.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(getMainLooper()).idle();
        }
        // Asserting here makes a timeout fail at the wait rather than at a later, less telling
        // check.
        assertTrue(done.getAsBoolean());
    }

    private static void awaitToast(String text) throws InterruptedException {
        // showedToast matches any toast shown so far, not only the latest, so a later toast cannot
        // hide the one awaited.
        await(() -> ShadowToast.showedToast(text));
    }

    /** One call to the backend as the given user, for setting up or reading what the app sent. */
    private JSONObject call(String method, String path, String user, String body) throws Exception {
        // The backend identifies the caller by the X-User-Id header.
        HttpURLConnection c = (HttpURLConnection) new URL(url + "/api/companion/matches/" + match + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("X-User-Id", user);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // getInputStream throws for error statuses, so this helper is only for calls expected to
        // succeed.
        c.getResponseCode();
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    public static String deadUrl() throws Exception {
        // The port is bound only to learn a free number and is closed on return, so connections to
        // it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            return "http://127.0.0.1:" + s.getLocalPort();
        }
    }

    private Notification notification() {
        // 1001 is the id the service uses for its foreground notification.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are 0, and the raw position equals x and y; recycle returns the
        // event to the pool.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void startShowsNotificationAndWindow() throws Exception {
        FloatingOverlayService.roomCode = "OLD1"; // left by an earlier match's run
        // The start intent's empty room code replaces the stale one, so the standby text shows.
        start(0, url, false);
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("Start a duel or fixture and the HUD unlocks on its own.",
                notification().extras.getString(Notification.EXTRA_TEXT));
        WindowManager wm = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
        // The root view must be attached to the window manager.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().contains(service.rootView));
        assertNotNull(shadowOf(view(R.id.fab_capture)).getOnTouchListener());
        assertNotNull(shadowOf(service.rootView).getOnTouchListener());
        assertEquals(View.GONE, view(R.id.layout_expanded_menu).getVisibility());
        assertFalse(view(R.id.btn_match_started).isEnabled());

        // A later start command with a match and a room code updates the notification and unlocks
        // the match-started button; the pot shows as 500, without decimals.
        controller.withIntent(new Intent().putExtra("matchId", match).putExtra("roomCode", "AB12")).startCommand(0, 2);
        assertEquals("Room: AB12 • Pot: KES 500 — tap to reopen the HUD",
                notification().extras.getString(Notification.EXTRA_TEXT));
        assertTrue(view(R.id.btn_match_started).isEnabled());
        assertEquals("AB12", text(R.id.tv_overlay_status));
    }

    @Test
    public void startWithoutOverlayPermissionOnlyToasts() throws Exception {
        ShadowSettings.setCanDrawOverlays(false);
        start(0, url, false);
        // Without permission only the toast appears and no window is added, yet the service still
        // runs in the foreground.
        assertEquals("Enable 'Display over other apps' to show overlay", ShadowToast.getTextOfLatestToast());
        assertNull(service.rootView);
        assertEquals(1001, shadowOf(service).getLastForegroundNotificationId());
    }

    @Test
    public void extrasUpdateOnlyWhatTheyCarryAndActionsDriveTheHud() throws Exception {
        start(match, url, false);
        // An intent carrying only pot changes the pot and leaves match, token and base URL as they
        // were.
        controller.withIntent(new Intent().putExtra("pot", 80.0)).startCommand(0, 2);
        assertEquals(match, FloatingOverlayService.matchId);
        assertEquals(80.0, FloatingOverlayService.pot, 0.0);
        assertEquals("t1", FloatingOverlayService.token);
        assertEquals(url, FloatingOverlayService.baseUrl);

        // The notification's own actions, as the system would deliver them.
        Notification n = notification();
        assertEquals("👁️ Hide HUD", n.actions[0].title.toString());
        // Hide sets the flag and hides the root view; the action's title then turns to Show.
        controller.withIntent(shadowOf(n.actions[0].actionIntent).getSavedIntent()).startCommand(0, 3);
        shadowOf(getMainLooper()).idle();
        assertTrue(service.hudHidden);
        assertEquals(View.GONE, service.rootView.getVisibility());
        n = notification();
        assertEquals("👁️ Show HUD", n.actions[0].title.toString());
        // The content intent shows the HUD again.
        controller.withIntent(shadowOf(n.contentIntent).getSavedIntent()).startCommand(0, 4);
        shadowOf(getMainLooper()).idle();
        assertFalse(service.hudHidden);
        assertEquals(View.VISIBLE, service.rootView.getVisibility());
        controller.withIntent(new Intent("com.efa.companion.ACTION_TOGGLE_OVERLAY")).startCommand(0, 5);
        // The toggle action flips the flag at once, with no idle needed.
        assertTrue(service.hudHidden);

        // The second action stops the service and toasts.
        controller.withIntent(shadowOf(notification().actions[1].actionIntent).getSavedIntent()).startCommand(0, 6);
        shadowOf(getMainLooper()).idle();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertEquals("Floating button closed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fabDragsWithinScreenAndTapsToggleTheMenu() throws Exception {
        start(match, url, false);
        View fab = view(R.id.fab_capture);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) service.rootView.getLayoutParams();
        touch(fab, MotionEvent.ACTION_DOWN, 100, 100);
        // A move of 60 right and 30 down from the press puts the window at (100, 250).
        touch(fab, MotionEvent.ACTION_MOVE, 160, 130);
        assertEquals(100, params.x);
        assertEquals(250, params.y);
        // A far move is clamped: x to 0 and y to the screen height minus the view height.
        touch(fab, MotionEvent.ACTION_MOVE, -5000, 100000);
        assertEquals(0, params.x);
        assertEquals(app.getResources().getDisplayMetrics().heightPixels - service.rootView.getHeight(), params.y);
        touch(fab, MotionEvent.ACTION_UP, -5000, 100000);
        // Releasing after a drag does not count as a tap, so the menu stays closed.
        assertFalse(service.menuExpanded);

        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        // A release 4 px right and 2 px down from the press still counts as a tap; it opens the
        // menu and clears FLAG_NOT_FOCUSABLE so the window can take focus.
        touch(fab, MotionEvent.ACTION_UP, 14, 12);
        assertEquals(View.VISIBLE, view(R.id.layout_expanded_menu).getVisibility());
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        touch(fab, MotionEvent.ACTION_UP, 10, 10);
        // A second tap closes the menu and sets the flag again.
        assertEquals(View.GONE, view(R.id.layout_expanded_menu).getVisibility());
        assertTrue((params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) != 0);

        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        touch(fab, MotionEvent.ACTION_UP, 10, 10);
        // A touch outside the window closes the open menu.
        touch(service.rootView, MotionEvent.ACTION_OUTSIDE, 900, 900);
        assertFalse(service.menuExpanded);
        assertEquals(View.GONE, view(R.id.layout_expanded_menu).getVisibility());

        touch(fab, MotionEvent.ACTION_DOWN, 10, 10);
        touch(fab, MotionEvent.ACTION_UP, 10, 10);
        // The close button closes it too.
        view(R.id.btn_close_menu).performClick();
        assertFalse(service.menuExpanded);
    }

    @Test
    public void menuCopiesOpensHidesAndStops() throws Exception {
        start(match, url, false);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        view(R.id.btn_copy_code).performClick();
        assertEquals("No room code yet", ShadowToast.getTextOfLatestToast());
        // Setting the saved code directly skips the save round trip.
        service.savedCode = "RC9";
        view(R.id.btn_copy_code).performClick();
        assertEquals("RC9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        view(R.id.btn_open_app).performClick();
        Intent launched = shadowOf(service).getNextStartedActivity();
        // Open app launches an activity carrying the current match id.
        assertEquals(match, launched.getIntExtra("matchId", 0));

        view(R.id.btn_hide_widget).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(service.hudHidden);
        assertEquals(View.GONE, service.rootView.getVisibility());

        view(R.id.btn_stop_overlay).performClick();
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void hostPastesAndSavesRoomCode() throws Exception {
        start(match, url, false);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // A clip of only whitespace counts as empty.
        clipboard.setPrimaryClip(ClipData.newPlainText("c", " "));
        view(R.id.btn_paste_code).performClick();
        assertEquals("Clipboard is empty", ShadowToast.getTextOfLatestToast());
        clipboard.setPrimaryClip(ClipData.newPlainText("c", "ab-12 CD!efghijklmnopq"));
        view(R.id.btn_paste_code).performClick();
        // Characters other than letters and digits are dropped and the rest is cut to 16, so
        // "ab-12 CD!efghijklmnopq" becomes "ab12CDefghijklmn" with its case kept.
        assertEquals("ab12CDefghijklmn", text(R.id.et_room_code));

        ((TextView) view(R.id.et_room_code)).setText("  ");
        // A code of spaces alone is rejected.
        view(R.id.btn_save_code).performClick();
        assertEquals("Enter the room code first", ShadowToast.getTextOfLatestToast());

        touch(view(R.id.fab_capture), MotionEvent.ACTION_DOWN, 10, 10);
        // The tap opens the menu first, so the save can be seen to close it.
        touch(view(R.id.fab_capture), MotionEvent.ACTION_UP, 10, 10);
        ((TextView) view(R.id.et_room_code)).setText(" XY77 ");
        view(R.id.btn_save_code).performClick();
        // The trimmed code is applied only after the backend call returns, so the test waits for
        // it.
        await(() -> "XY77".equals(service.savedCode));
        assertEquals("XY77", FloatingOverlayService.roomCode);
        assertEquals("XY77", text(R.id.tv_overlay_status));
        assertEquals("📋 Code: XY77", text(R.id.tv_btn_copy_code));
        assertFalse(service.menuExpanded);
        // The host's overlay on the backend now carries the code.
        assertEquals("XY77", call("GET", "/overlay", "u1", null).getString("room_code"));

        FloatingOverlayService.baseUrl = deadUrl();
        view(R.id.btn_save_code).performClick();
        // With no listener the save fails and toasts.
        awaitToast("Could not save the room code");
    }

    @Test
    public void tickFindsTheMatchThenPollsItsOverlay() throws Exception {
        start(0, url, true);
        // Five seconds of looper time runs a tick, which finds the host's match on the backend.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        awaitToast("⚽ Match found — HUD controls unlocked");
        assertEquals(match, FloatingOverlayService.matchId);
        assertTrue(view(R.id.btn_match_started).isEnabled());
        assertEquals(View.GONE, view(R.id.tv_overlay_standby).getVisibility());

        // The guest reads its own overlay, then both players post their side of the same result,
        // 3–1 from the host's view.
        call("GET", "/overlay", "u2", null);
        call("POST", "/score", "u2", "{\"my_score\":1,\"opponent_score\":3}");
        call("POST", "/score", "u1", "{\"my_score\":3,\"opponent_score\":1}");
        // The next tick polls the overlay and applies it to the HUD.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> text(R.id.tv_opponent_status).equals("Opponent: Gus • online"));
        assertEquals("3", text(R.id.tv_my_score));
        assertEquals("1", text(R.id.tv_opp_score));
        assertTrue(service.mySubmitted && service.opponentSubmitted && service.resultMatched);
        assertFalse(service.resultDiffers);
        // Both sides agree, so the result settles and no screenshot is asked for.
        assertEquals("✅ Result matched — settled. No screenshot needed.", text(R.id.tv_result_status));

        // Scores load once: a later poll leaves the player's own entry alone.
        view(R.id.btn_my_plus).performClick();
        // The guest now claims 2–3, which no longer mirrors the host's stored 3–1.
        call("POST", "/score", "u2", "{\"my_score\":2,\"opponent_score\":3}");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        await(() -> text(R.id.tv_result_status).startsWith("⚠️ Results differ"));
        assertEquals("4", text(R.id.tv_my_score));
    }

    @Test
    public void matchStartedPostsAndHidesTheHud() throws Exception {
        start(0, url, false);
        view(R.id.btn_match_started).performClick();
        // With match id 0 the button only toasts and sends nothing.
        assertEquals("No active match", ShadowToast.getTextOfLatestToast());

        FloatingOverlayService.matchId = match;
        view(R.id.btn_match_started).performClick();
        // The backend accepted the start, so the HUD is hidden.
        awaitToast("▶ Match started. HUD hidden — tap the notification to reopen when you finish.");
        shadowOf(getMainLooper()).idle();
        assertTrue(service.hudHidden);
        assertEquals(View.GONE, service.rootView.getVisibility());

        FloatingOverlayService.baseUrl = deadUrl();
        view(R.id.btn_match_started).performClick();
        // With no listener the request fails and toasts.
        awaitToast("Could not update the match status");
    }

    @Test
    public void scoresStayInRangeAndSubmit() throws Exception {
        start(0, url, false);
        view(R.id.btn_submit_score).performClick();
        assertEquals("No active match", ShadowToast.getTextOfLatestToast());

        FloatingOverlayService.matchId = match;
        // Minus at 0 keeps the score at 0.
        view(R.id.btn_my_minus).performClick();
        // From 0, 101 presses stop at the cap of 99; the minus then makes 98 and the plus 99
        // again.
        for (int i = 0; i < 101; i++) view(R.id.btn_opp_plus).performClick();
        view(R.id.btn_opp_minus).performClick();
        view(R.id.btn_opp_plus).performClick();
        for (int i = 0; i < 2; i++) view(R.id.btn_my_plus).performClick();
        assertEquals("2", text(R.id.tv_my_score));
        assertEquals("99", text(R.id.tv_opp_score));

        view(R.id.btn_submit_score).performClick();
        awaitToast("Result submitted. Waiting for your opponent.");
        JSONObject overlay = call("GET", "/overlay", "u1", null);
        assertEquals(2, overlay.getInt("my_score"));
        // The backend stores the host's 2 as my_score and 99 as their_score.
        assertEquals(99, overlay.getInt("their_score"));

        FloatingOverlayService.baseUrl = deadUrl();
        view(R.id.btn_submit_score).performClick();
        awaitToast("Could not submit the result");
    }

    @Test
    public void matchFinishedWaitsForOpponentThenCapturesUnlessSettled() throws Exception {
        start(0, url, false);
        view(R.id.btn_match_finished).performClick();
        assertEquals("No active match", ShadowToast.getTextOfLatestToast());

        FloatingOverlayService.matchId = match;
        view(R.id.btn_match_finished).performClick();
        // The opponent has not submitted yet, so finishing is refused.
        assertEquals("Waiting for your opponent to submit their result before finishing.",
                ShadowToast.getTextOfLatestToast());

        service.opponentSubmitted = true;
        // With the opponent's result in and the results not settled, finishing marks the match
        // finished on the backend and starts the capture activity.
        view(R.id.btn_match_finished).performClick();
        awaitToast("Results differ — snapping the scoreboard for review.");
        assertTrue(call("GET", "/overlay", "u1", null).getBoolean("finished"));
        Intent capture = shadowOf(service).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        assertEquals(match, capture.getIntExtra("matchId", 0));
        assertEquals(url, capture.getStringExtra("baseUrl"));
        assertEquals("t1", capture.getStringExtra("token"));
        // The capture intent carries the match, base URL, token and user that the service holds.
        assertEquals("u1", capture.getStringExtra("userId"));

        service.submittedEvidence = true;
        view(R.id.btn_match_finished).performClick();
        // Evidence already submitted ends with a toast instead of a capture.
        awaitToast("Your screenshot is already submitted for this match.");
        service.resultMatched = true;
        view(R.id.btn_match_finished).performClick();
        // A settled result ends with a toast as well.
        awaitToast("Result matched and settled — no screenshot needed.");
        // The capture intent was consumed above, so null means neither of the last two clicks
        // started a capture.
        assertNull(shadowOf(service).getNextStartedActivity());
    }
}
