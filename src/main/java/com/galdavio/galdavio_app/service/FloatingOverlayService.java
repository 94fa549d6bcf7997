/*
 * Runs as a foreground service that keeps an ongoing notification and, when overlay permission is
 * granted, adds a draggable floating view through WindowManager with a collapsible menu, a
 * room-code row and a score-entry panel. Match data (id, room code, title, pot and backend
 * settings) sits in static fields that onStartCommand fills from start-intent extras and that
 * outlive a single intent. onCreate builds the window, wires each control to a listener object
 * tagged with an integer code and posts a tick task. onStartCommand either handles a show, hide,
 * toggle or stop action, or merges extras and redraws. Redraws chain refreshPanel →
 * refreshControls → refreshTitles, and every notification is posted under id 1001 so each post
 * replaces the last.
 */
package com.galdavio.galdavio_app.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.lifecycle.OverlayTickTask;

import com.galdavio.galdavio_app.R;

import app.overlay.task.FloatingButtonDragListener;
import app.overlay.task.FloatingMenuClickListener;
import app.overlay.task.RoomControlClickListener;
import app.overlay.task.MatchSyncTask;
import app.overlay.task.HudToggleTask;
import app.overlay.task.LayoutUpdateTask;
import app.overlay.task.OutsideTouchListener;

import kotlin.ranges.RangesKt;

import org.json.JSONObject;

import refs.CaptureSession;
import refs.FloatHolder;
import refs.IntHolder;

/**
 * FloatingOverlayService
 *
 * Foreground service that shows the draggable match HUD overlay and its notification.
 */
public final class FloatingOverlayService extends Service {

    /**
     * Assigned in onCreate and cleared in onDestroy, so it is non-null only between those two
     * callbacks.
     */
    public static FloatingOverlayService instance;
    /**
     * Follows the same lifecycle as instance: true from onCreate until onDestroy.
     */
    public static boolean running = false;

    /**
     * Assigned only after the overlay-permission check passes; it stays null when onCreate returns
     * early.
     */
    public WindowManager windowManager;
    /**
     * Null when overlay permission is missing or after onDestroy; every refresh method null-checks
     * it, so those calls do nothing without a window.
     */
    public View rootView; 
    /**
     * Every HUD task in this class is posted here, and onDestroy removes the pending tick task
     * from this handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    // Whether the HUD has been hidden via the notification or the floating menu.
    public boolean hudHidden = false;

    /**
     * A matchId of zero or below means no match is loaded, which puts the HUD, titles and
     * notification into standby. These fields are overwritten only when the start intent carries
     * the matching extra.
     */
    public static int matchId = 0;
    public static String roomCode = "";
    public static String gameTitle = "";
    public static double pot = 0.0;

    /**
     * Replaced from the baseUrl, token and userId extras in onStartCommand; a missing extra keeps
     * the current value.
     */
    public static String baseUrl = "https://backend.example";
    public static String token = "";
    public static String userId = "";

    // Host or player
    public boolean isHost = true; 

    // Opponent state
    public boolean opponentOnline = false;

    public boolean matchStarted;

    /**
     * Cleared by collapseMenu when the expanded menu is hidden.
     */
    public boolean menuExpanded = false;

    // Embedded result-entry state
    public int myScore = 0;
    /**
     * Both scores stay within 0..99 when seeded by refreshPanel and are drawn by updateScores.
     */
    public int oppScore = 0;

    /**
     * Guards the one-time seeding in refreshPanel, so later redraws keep scores the user has
     * already changed.
     */
    public boolean scoresLoaded = false;

    /**
     * Recomputed as the negation of matchId > 0 on each refreshControls and refreshPanel call.
     */
    public boolean noMatch;

    /**
     * Preferred over roomCode for the titles and the copy-code label. It is seeded from roomCode
     * in onCreate and replaced only when an intent carries a roomCode extra.
     */
    public String savedCode = "";

    /**
     * Together with the two flags below, these select the status line in refreshPanel in a fixed
     * precedence. opponentSubmitted also sets the finish button's opacity.
     */
    public boolean mySubmitted = false;
    public boolean opponentSubmitted = false;
    public boolean resultMatched = false;
    public boolean resultDiffers = false;
    // Set by the overlay poll when this player's screenshot is already uploaded.
    public boolean submittedEvidence = false;

    /**
     * Nullable seed values for the score fields. Seeding runs only when myScoreInput is non-null,
     * and a null oppScoreInput counts as 0.
     */
    public Integer myScoreInput = null;
    public Integer oppScoreInput = null;

    // Controls that are disabled while no match is loaded.
    public final int[] controlIds = new int[] {
        R.id.et_room_code,
        R.id.btn_paste_code,
        R.id.btn_save_code,
        R.id.btn_copy_code,
        R.id.btn_match_started,
        R.id.btn_submit_score,
        R.id.btn_my_minus,
        R.id.btn_my_plus,
        R.id.tv_my_score,
        R.id.btn_opp_minus,
        R.id.btn_opp_plus,
        R.id.tv_opp_score,
        R.id.btn_match_finished,
        R.id.result_entry_panel
    };

    /**
     * Returns "" for a null object, a missing key, a JSON null and the literal text "null".
     * Examples: {"code":null} gives "", {} gives "", and {"code":"AB12"} gives "AB12".
     */
    public static String optStringOrEmpty(String key, JSONObject json) {
        if (json == null || json.isNull(key)) return "";
        String value = json.optString(key, "");
        return value != null && !"null".equals(value) ? value : "";
    }

    /**
     * At most one instance is kept queued: onCreate removes the previous one before posting, and
     * onDestroy removes it and drops the reference.
     */
    public OverlayTickTask tickTask;

    @Override
    public final IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be driven through started intents.
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        // The static reference is published before the window exists, so code that reads it during
        // onCreate may still see a null rootView.
        instance = this;
        running = true;

        // Retry startForeground once, then fall back to posting the notification directly.
        try {
            // hudHidden is still false here, so the first notification offers the Hide action.
            Notification n = buildNotification(hudHidden);
            try {
                // Tried twice. If both attempts throw, the notification is posted with notify so
                // it still appears even though the service is not in the foreground. The outer
                // catch only logs failures while building it.
                startForeground(1001, n);
            } catch (Throwable t) {
                try {
                    startForeground(1001, n);
                } catch (Throwable retryErr) {
                    NotificationManager nm = getSystemService(NotificationManager.class);
                    if (nm != null) nm.notify(1001, n);
                }
            }
        } catch (Throwable fgErr) {
            fgErr.printStackTrace();
        }

        // Build overlay window
        if (!Settings.canDrawOverlays(this)) {
            mainHandler.post(new MatchSyncTask(this, 5));
            return;
        }

        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        try {
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent; its layout params come from the window params passed to
            // addView.
            rootView = inflater.inflate(R.layout.overlay_fab_layout, null);

            // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other
            // apps; older releases use TYPE_PHONE.
            final int LAYOUT_FLAG = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_PHONE;

            // FLAG_NOT_FOCUSABLE keeps the keyboard and key events with the app underneath until
            // setInputMode clears it. FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen
            // edges, which clampToScreen later corrects.
            final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT,
                    LAYOUT_FLAG,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    PixelFormat.TRANSLUCENT
            );

            // With TOP|START gravity, x and y are pixel offsets from the top-left corner, so the
            // HUD starts 40 px in and 220 px down.
            params.gravity = Gravity.TOP | Gravity.START;
            params.x = 40;
            params.y = 220;

            refreshTitles();

            final View fabCapture = rootView.findViewById(R.id.fab_capture);
            final View btnCopyCode = rootView.findViewById(R.id.btn_copy_code);
            final View btnOpenApp = rootView.findViewById(R.id.btn_open_app);
            final View btnHideWidget = rootView.findViewById(R.id.btn_hide_widget);
            final View btnStopOverlay = rootView.findViewById(R.id.btn_stop_overlay);

            // Mutable holders handed to the drag listener, so it can carry values from one touch
            // event to the next.
            final IntHolder touchStart = new IntHolder();
            final IntHolder fabLast = new IntHolder();

            final FloatHolder rawStart = new FloatHolder();
            final FloatHolder rawLast = new FloatHolder();

            // A shared flag that starts true and is passed to the drag listener.
            final CaptureSession session = new CaptureSession();
            session.value = true;

            if (fabCapture != null) {
                FloatingButtonDragListener fabListener = new FloatingButtonDragListener(
                    touchStart, params, fabLast, rawStart, rawLast, session, this
                );
                fabCapture.setOnTouchListener(fabListener);
            }

            // Hook menu actions
            final View btnCloseMenuTop = rootView.findViewById(R.id.btn_close_menu);

            // Menu buttons share one FloatingMenuClickListener type told apart by codes 0–5, and
            // all of them receive the same params object used for this window.
            if (btnCopyCode != null) {
                btnCopyCode.setOnClickListener(new FloatingMenuClickListener(this, params, 0));
            }
            if (btnOpenApp != null) {
                btnOpenApp.setOnClickListener(new FloatingMenuClickListener(this, params, 1));
            }
            if (btnHideWidget != null) {
                btnHideWidget.setOnClickListener(new FloatingMenuClickListener(this, params, 2));
            }
            if (btnStopOverlay != null) {
                btnStopOverlay.setOnClickListener(new FloatingMenuClickListener(this, params, 3));
            }

            if (btnCloseMenuTop != null) btnCloseMenuTop.setOnClickListener(new FloatingMenuClickListener(this, params, 4));

            // Save code (host only)
            View btnSave = rootView.findViewById(R.id.btn_save_code);
            if (btnSave != null) {
                btnSave.setOnClickListener(new FloatingMenuClickListener(this, params, 5));
            }
            View btnPaste = rootView.findViewById(R.id.btn_paste_code);
            if (btnPaste != null) {
                // Room and score controls use RoomControlClickListener with codes 0–8, one per
                // control.
                btnPaste.setOnClickListener(new RoomControlClickListener(this, 0));
            }
            View btnMatchStarted = rootView.findViewById(R.id.btn_match_started);
            if (btnMatchStarted != null) {
                btnMatchStarted.setOnClickListener(new RoomControlClickListener(this, 1));
            }
            View btnMatchFinished = rootView.findViewById(R.id.btn_match_finished);
            if (btnMatchFinished != null) {
                btnMatchFinished.setOnClickListener(new RoomControlClickListener(this, 2));
            }
            View btnSubmitScore = rootView.findViewById(R.id.btn_submit_score);
            if (btnSubmitScore != null) {
                btnSubmitScore.setOnClickListener(new RoomControlClickListener(this, 3));
            }
            View roomInput = rootView.findViewById(R.id.et_room_code);
            if (roomInput != null) {
                roomInput.setOnClickListener(new RoomControlClickListener(this, 4));
            }
            View btnMyMinus = rootView.findViewById(R.id.btn_my_minus);
            if (btnMyMinus != null) {
                btnMyMinus.setOnClickListener(new RoomControlClickListener(this, 5));
            }
            View btnMyPlus = rootView.findViewById(R.id.btn_my_plus);
            if (btnMyPlus != null) {
                btnMyPlus.setOnClickListener(new RoomControlClickListener(this, 6));
            }
            View btnOppMinus = rootView.findViewById(R.id.btn_opp_minus);
            if (btnOppMinus != null) {
                btnOppMinus.setOnClickListener(new RoomControlClickListener(this, 7));
            }
            View btnOppPlus = rootView.findViewById(R.id.btn_opp_plus);
            if (btnOppPlus != null) {
                btnOppPlus.setOnClickListener(new RoomControlClickListener(this, 8));
            }

            // All listeners are attached before the view is added. If addView throws, the outer
            // catch logs it and rootView stays set but unattached, which is why onDestroy checks
            // isAttachedToWindow.
            windowManager.addView(rootView, params);

            // The same touch listener goes on the overlay and on its parent view, if any.
            OutsideTouchListener outsideListener = new OutsideTouchListener(this, params);
            rootView.setOnTouchListener(outsideListener);
            // The parent is read after addView; a parent that is not a View fails the instanceof
            // check and gets no listener.
            ViewParent viewParent = (rootView != null) ? rootView.getParent() : null;
            View parent = (viewParent instanceof View) ? (View) viewParent : null;
            if (parent != null) {
                parent.setOnTouchListener(outsideListener);
            }

            // The last known room code is treated as already saved; onStartCommand replaces it
            // with the one that comes in with the start intent.
            savedCode = roomCode;
            // refreshPanel ends by calling refreshControls, which in turn calls refreshTitles, so
            // this one call redraws the whole view.
            refreshPanel("Opponent", opponentOnline);
            refreshControls();

            // Removing the earlier task before posting a new one keeps a single tick task queued
            // on mainHandler.
            if (tickTask != null) mainHandler.removeCallbacks(tickTask);
            tickTask = new OverlayTickTask(8, this);
            mainHandler.post(tickTask);

        } catch (Throwable t) {
            // A failure part-way through leaves the service running with whatever parts of the
            // overlay were already set up.
            t.printStackTrace();
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // Action intents return early without reading extras. START_NOT_STICKY means the system
        // will not recreate the service after killing it.
        if (intent != null) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "com.efa.companion.ACTION_TOGGLE_OVERLAY":
                        // Flips the current state: a hidden HUD is shown, and a visible one is
                        // hidden.
                        if (hudHidden) {
                            showHud();
                        } else {
                            hideHud();
                        }
                        return START_NOT_STICKY;

                    case "com.efa.companion.ACTION_SHOW_OVERLAY":
                        showHud();
                        return START_NOT_STICKY;

                    case "com.efa.companion.ACTION_HIDE_OVERLAY":
                        hideHud();
                        return START_NOT_STICKY;

                    case "com.efa.companion.ACTION_STOP_OVERLAY":
                        // The task is posted before stopSelf and runs on a later turn of the main
                        // loop.
                        mainHandler.post(new MatchSyncTask(this, 0));
                        stopSelf();
                        return START_NOT_STICKY;
                }
            }

            // Each extra falls back to the current value. For example, an intent carrying only
            // matchId=42 keeps the earlier roomCode, pot, token and the rest.
            matchId = intent.getIntExtra("matchId", matchId);
            roomCode = intent.getStringExtra("roomCode") != null ? intent.getStringExtra("roomCode") : roomCode;
            // savedCode is replaced only when a roomCode extra is present, so a value set
            // elsewhere survives intents that omit it.
            if (intent.getStringExtra("roomCode") != null) savedCode = roomCode;
            gameTitle = intent.getStringExtra("gameTitle") != null ? intent.getStringExtra("gameTitle") : gameTitle;
            pot = intent.getDoubleExtra("pot", pot);
            String bu = intent.getStringExtra("baseUrl");
            baseUrl = bu != null ? bu : baseUrl;
            token = intent.getStringExtra("token") != null ? intent.getStringExtra("token") : token;
            userId = intent.getStringExtra("userId") != null ? intent.getStringExtra("userId") : userId;
        }
        
        // Redraws from the merged values; refreshControls also calls refreshTitles, and without a
        // rootView both are no-ops.
        refreshTitles();
        // Keep the HUD in standby until a match is actually loaded.
        refreshControls();
        
        // Reposts the notification so its title and body reflect the new match data, keeping the
        // current hidden state.
        notifyHud(hudHidden);
        
        return START_NOT_STICKY;
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The static fields are cleared before the view is removed, so other code stops seeing a
        // live instance first.
        instance = null;
        running = false;
        if (tickTask != null) mainHandler.removeCallbacks(tickTask);
        tickTask = null;
        if (rootView != null) {
            try {
                // removeView only runs when the view is attached, because addView may have failed
                // in onCreate.
                if (rootView.isAttachedToWindow()) {
                    windowManager.removeView(rootView);
                }
            } catch (Exception ignored) {}
            rootView = null;
        }
        try {
            // stopForeground(true) drops the foreground notification; cancel(1001) also covers the
            // case where it was only posted through the notify fallback.
            stopForeground(true);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            if (nm != null) nm.cancel(1001);
        } catch (Exception ignored) {}
    }

    @Override
    public final void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Removing the app's task from recents stops the service.
        stopSelf();
    }

    /**
     * Keeps the window inside the display. For example, with a 1080 px screen and a 200 px wide
     * view, x is limited to 0..880, so 950 becomes 880 and -30 becomes 0. A view wider than the
     * screen gives an upper bound of 0 through max(0, …). It returns early while the view has not
     * been measured yet (size 0).
     */
    public final void clampToScreen(WindowManager.LayoutParams params) {
        try {
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = rootView != null ? rootView.getWidth() : 0;
            int height = rootView != null ? rootView.getHeight() : 0;
            if (width == 0 || height == 0) return;
            params.x = RangesKt.coerceIn(params.x, 0, Math.max(0, metrics.widthPixels - width));
            params.y = RangesKt.coerceIn(params.y, 0, Math.max(0, metrics.heightPixels - height));
            if (rootView != null && rootView.isAttachedToWindow()) {
                windowManager.updateViewLayout(rootView, params);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Hides the menu and returns the window to non-focusable mode, hides the keyboard and clears
     * focus from the code field. It then pushes the params to the window and posts a
     * LayoutUpdateTask with code 1 to the view's queue.
     */
    public final void collapseMenu(WindowManager.LayoutParams params) {
        if (rootView == null) return;
        View menu = rootView.findViewById(R.id.layout_expanded_menu);
        if (menu == null) return;
        menuExpanded = false;
        menu.setVisibility(View.GONE);
        // Only edits params; the updateViewLayout call below is what hands the restored flags to
        // the window manager.
        setInputMode(false, params);
        try {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(rootView.getWindowToken(), 0);
            }
            EditText roomInput = rootView.findViewById(R.id.et_room_code);
            if (roomInput != null) roomInput.clearFocus();
        } catch (Exception ignored) {}
        if (rootView != null && rootView.isAttachedToWindow()) {
            try {
                windowManager.updateViewLayout(rootView, params);
            } catch (Exception ignored) {}
        }
        if (rootView != null) {
            rootView.post(new LayoutUpdateTask(this, params, 1));
        }
    }

    // ────────────────────────────────────────────────
    // HUD show / hide / notification
    // ────────────────────────────────────────────────

    public final void showHud() {
        // Sets the flag first so a later redraw or toggle sees the new state. The notification is
        // built with an explicit false to match.
        hudHidden = false;
        mainHandler.post(new MatchSyncTask(this, 3));
        notifyHud(false);
    }

    /**
     * Mirror of showHud: sets the flag, posts MatchSyncTask code 4 and offers the Show action in
     * the notification.
     */
    public final void hideHud() {
        hudHidden = true;
        mainHandler.post(new MatchSyncTask(this, 4));
        notifyHud(true);
    }

    /**
     * Rebuilds the notification and reposts it under id 1001, replacing the current one. Errors
     * are logged and otherwise ignored.
     */
    public final void notifyHud(boolean hidden) {
        try {
            Notification n = buildNotification(hidden);
            NotificationManager nm = getSystemService(NotificationManager.class);
            if (nm != null) nm.notify(1001, n);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Registers the channel on O and later on every call; registering an existing channel id does
     * not create a duplicate.
     */
    public final Notification buildNotification(boolean hidden) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(
                    "efa_overlay_channel", "EFA match HUD", NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) manager.createNotificationChannel(channel);
        }

        // Show HUD action
        Intent showIntent = new Intent(this, FloatingOverlayService.class);
        showIntent.setAction("com.efa.companion.ACTION_SHOW_OVERLAY");
        // Each action gets its own request code and intent action. FLAG_IMMUTABLE sets the
        // explicit mutability that newer Android releases require for PendingIntents.
        PendingIntent showPendingIntent = PendingIntent.getService(
                this, 101, showIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Hide HUD action
        Intent hideIntent = new Intent(this, FloatingOverlayService.class);
        hideIntent.setAction("com.efa.companion.ACTION_HIDE_OVERLAY");
        PendingIntent hidePendingIntent = PendingIntent.getService(
                this, 103, hideIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Stop the service entirely
        Intent stopIntent = new Intent(this, FloatingOverlayService.class);
        stopIntent.setAction("com.efa.companion.ACTION_STOP_OVERLAY");
        PendingIntent stopPendingIntent = PendingIntent.getService(
                this, 102, stopIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        String showLabel = "👁️ Show HUD";
        String hideLabel = "👁️ Hide HUD";

        // A hidden HUD gets the Show action, a visible one gets Hide. Tapping the notification
        // body always sends Show.
        NotificationCompat.Action toggleAction = new NotificationCompat.Action.Builder(
                IconCompat.createWithResource(this, android.R.drawable.ic_menu_view),
                hidden ? showLabel : hideLabel,
                hidden ? showPendingIntent : hidePendingIntent)
                .setAllowGeneratedReplies(true)
                .setShowsUserInterface(true)
                .build();

        NotificationCompat.Action closeAction = new NotificationCompat.Action.Builder(
                IconCompat.createWithResource(this, android.R.drawable.ic_menu_close_clear_cancel),
                "🛑 Close HUD",
                stopPendingIntent)
                .setAllowGeneratedReplies(true)
                .setShowsUserInterface(true)
                .build();

        // A matchId of zero or below shows standby text whatever the hidden state. For example,
        // matchId 7 while hidden gives the "hidden" title, and a pot of 150.75 prints as KES 150
        // because of the int cast.
        String roomLabel = roomCode.length() > 0 ? roomCode : "not set";
        String title  = matchId <= 0
                ? "⚽ EFA HUD ready — no match yet"
                : (hidden
                    ? "⚽ EFA HUD hidden — match in progress"
                    : "⚽ EFA match in progress");
        String body = matchId <= 0
            ? "Start a duel or fixture and the HUD unlocks on its own."
            : "Room: " + roomLabel + " • Pot: KES " + (int) pot
                + " — tap to reopen the HUD";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "efa_overlay_channel");
        builder.setContentTitle(title);
        builder.setContentText(body);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(body);
        builder.setStyle(bigText);
        builder.setSmallIcon(android.R.drawable.ic_menu_camera);
        // Low priority
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setContentIntent(showPendingIntent);
        builder.addAction(toggleAction);
        builder.addAction(closeAction);
        // Ongoing with no auto-cancel keeps the notification after a tap, and alert-once stops the
        // repeated notify calls from alerting again.
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(false);

        return builder.build();
    }

    /**
     * Enabling clears NOT_FOCUSABLE so the code field can take the keyboard and adds
     * WATCH_OUTSIDE_TOUCH and NOT_TOUCH_MODAL so outside touches are reported while still going to
     * the windows behind. Disabling restores NOT_FOCUSABLE and removes WATCH_OUTSIDE_TOUCH but
     * leaves NOT_TOUCH_MODAL set. The caller must apply params with updateViewLayout.
     */
    public final void setInputMode(boolean enable, WindowManager.LayoutParams params) {
        params.flags = enable
            ? ((params.flags & ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL)
            : ((params.flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
                & ~WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
        // Resizes for the keyboard while input is on, and keeps it hidden otherwise.
        params.softInputMode = enable
            ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
            : WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN;
        try {
            View statusTitle = rootView != null
                ? rootView.findViewById(R.id.tv_overlay_status)
                : null;
            if (statusTitle != null) {
                statusTitle.setVisibility(enable ? View.VISIBLE : View.GONE);
            }
            View fab = rootView != null ? rootView.findViewById(R.id.fab_capture) : null;
            if (fab != null) {
                // The floating button is dimmed to 0.82 opacity while input mode is off.
                fab.setAlpha(enable ? 1f : 0.82f);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * The status title follows this order: savedCode, then roomCode, then "MATCH #id", then "HUD
     * READY". For example, empty codes with matchId 12 give "MATCH #12". The copy-code label is
     * only written when some code exists, so otherwise its earlier text stays.
     */
    public final void refreshTitles() {
        try {
            boolean active = matchId > 0;
            String topLine = savedCode.length() > 0 ? savedCode : roomCode;
            TextView titleText = rootView != null ? rootView.findViewById(R.id.tv_overlay_status) : null;
            if (titleText != null) {
                String title = topLine.length() > 0 ? topLine : (active ? "MATCH #" + matchId : "HUD READY");
                titleText.setText(title);
            }

            TextView menuTitle = rootView != null ? rootView.findViewById(R.id.tv_menu_title) : null;
            if (menuTitle != null) {
                String line = active
                    ? "⚽ MATCH #" + matchId + " • POT: KES " + (int) pot
                    : "⏳ HUD on standby";
                menuTitle.setText(line);
            }

            if (topLine.length() > 0) {
                TextView copyCode = rootView != null ? rootView.findViewById(R.id.tv_btn_copy_code) : null;
                if (copyCode != null) {
                    copyCode.setText("📋 Code: " + topLine);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Enables every listed control only while a match is loaded; a disabled control is also faded
     * to 0.38 opacity.
     */
    public final void refreshControls() {
        try {
            boolean active = matchId > 0;
            noMatch = !active;
            for (int id : controlIds) {
                View control = rootView != null ? rootView.findViewById(id) : null;
                if (control != null) {
                    control.setEnabled(active);
                    control.setAlpha(active ? 1f : 0.38f);
                }
            }

            // Set after the loop, so this overrides the loop's opacity: 0.38 with no match, and
            // 0.5 while the opponent has not submitted even though the button stays enabled.
            View finishBtn = rootView != null ? rootView.findViewById(R.id.btn_match_finished) : null;
            if (finishBtn != null) {
                finishBtn.setAlpha(!active ? 0.38f : (opponentSubmitted ? 1f : 0.5f));
            }

            TextView standbyText = rootView != null ? rootView.findViewById(R.id.tv_overlay_standby) : null;
            if (standbyText != null) {
                standbyText.setVisibility(active ? View.GONE : View.VISIBLE);
            }

            // Called last, so the titles always match the latest matchId and codes.
            refreshTitles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the room-code row and save button only to the host, and fills the code field from
     * savedCode only when the field is empty.
     */
    public final void refreshPanel(String opponent, boolean online) {
        try {
            boolean active = matchId > 0;
            noMatch = !active;

            EditText roomInput = rootView != null ? rootView.findViewById(R.id.et_room_code) : null;
            View saveBtn = rootView != null ? rootView.findViewById(R.id.btn_save_code) : null;
            TextView opponentStatus = rootView != null ? rootView.findViewById(R.id.tv_opponent_status) : null;
            TextView copyCodeTv = rootView != null ? rootView.findViewById(R.id.tv_btn_copy_code) : null;
            TextView panelTitle = rootView != null ? rootView.findViewById(R.id.tv_overlay_status) : null;

            if (isHost) {
                View roomRow = rootView != null ? rootView.findViewById(R.id.room_code_entry_row) : null;
                if (roomRow != null) roomRow.setVisibility(View.VISIBLE);
                if (saveBtn != null) saveBtn.setVisibility(View.VISIBLE);
                if (roomInput != null && (roomInput.getText() == null || roomInput.getText().length() == 0) && savedCode.length() > 0) {
                    roomInput.setText(savedCode);
                }
            } else {
                View roomRow = rootView != null ? rootView.findViewById(R.id.room_code_entry_row) : null;
                if (roomRow != null) roomRow.setVisibility(View.GONE);
                if (saveBtn != null) saveBtn.setVisibility(View.GONE);
            }

            if (opponentStatus != null) {
                String text = noMatch
                    ? "Opponent: —"
                    : "Opponent: " + opponent + " • " + (online ? "online" : "offline");
                opponentStatus.setText(text);
            }
            if (opponentStatus != null) {
                // The text turns green only when the opponent is online and a match is loaded.
                opponentStatus.setTextColor(online && !noMatch ? 0xFF15803D : 0xFF6D7996);
            }

            if (savedCode.length() > 0) {
                if (copyCodeTv != null) copyCodeTv.setText("📋 Code: " + savedCode);
                if (panelTitle != null) panelTitle.setText(savedCode);
            } else {
                if (copyCodeTv != null) copyCodeTv.setText(isHost ? "📋 No code yet — save one above" : "⏳ Waiting for host's code…");
                // Because refreshControls runs at the end and calls refreshTitles,
                // tv_overlay_status ends up with the text chosen by refreshTitles, not the text
                // set here.
                if (panelTitle != null) panelTitle.setText("MATCH #" + matchId);
            }

            View resultPanel = rootView != null ? rootView.findViewById(R.id.result_entry_panel) : null;
            if (resultPanel != null) resultPanel.setVisibility(View.VISIBLE);

            // One-time seeding clamped to 0..99. For example, myScoreInput 120 with a null
            // oppScoreInput gives myScore 99 and oppScore 0.
            if (!scoresLoaded && myScoreInput != null) {
                myScore = RangesKt.coerceIn(myScoreInput.intValue(), 0, 99);
                oppScore = RangesKt.coerceIn(oppScoreInput != null ? oppScoreInput.intValue() : 0, 0, 99);
                scoresLoaded = true;
                updateScores();
            }

            final TextView resultStatus = rootView != null ? rootView.findViewById(R.id.tv_result_status) : null;
            if (resultStatus != null) {
                String status;
                // Checked in order: matched, differs, not yet submitted, waiting for opponent, and
                // finally both submitted. An earlier flag wins when several are set.
                if (resultMatched) {
                    status = "✅ Result matched — settled. No screenshot needed.";
                } else if (resultDiffers) {
                    status = "⚠️ Results differ — tap Finish to snap evidence for review.";
                } else if (!mySubmitted) {
                    status = "Enter your score and submit your result.";
                } else if (!opponentSubmitted) {
                    status = "Waiting for your opponent to submit their result…";
                } else {
                    status = "Both players submitted — tap Finish.";
                }
                resultStatus.setText(status);
            }

            refreshControls();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes both scores in white; nothing happens without a rootView.
     */
    public final void updateScores() {
        if (rootView != null) {
            TextView my = (TextView) rootView.findViewById(R.id.tv_my_score);
            if (my != null) {
                my.setText(String.valueOf(myScore));
                my.setTextColor(Color.WHITE);
            }
        }
        if (rootView != null) {
            TextView opp = (TextView) rootView.findViewById(R.id.tv_opp_score);
            if (opp != null) {
                opp.setText(String.valueOf(oppScore));
                opp.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Each call creates a Handler on the main looper, so it can be called from any thread; the
     * HudToggleTask then runs on the main thread.
     */
    public final void postHudToggle(boolean enable) {
        new Handler(Looper.getMainLooper()).post(new HudToggleTask(enable, this, 0));
    }

    /**
     * Only runs on Android Q and later. It re-enters the foreground under id 1001 with the
     * media-projection service type, replacing the HUD notification with a plain one that has no
     * actions. startForeground throws if the manifest does not declare that type; such errors are
     * caught and logged.
     */
    public final void updateForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "efa_overlay_channel");
                builder.setContentTitle("⚽ EFA In-Game Companion Active");
                builder.setContentText("Room: " + roomCode + " • Pot: KES " + (int) pot);
                builder.setSmallIcon(android.R.drawable.ic_menu_camera);
                builder.setPriority(NotificationCompat.PRIORITY_LOW);

                Notification n = builder.build();
                startForeground(1001, n, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }
}
