/*
 * Dispatches overlay actions by number from the service. Some actions only touch views or toasts,
 * while 1, 2 and the default case make blocking HTTP calls and so must run off the main thread.
 * The network cases never touch views directly; they post a follow-up to the main looper, either
 * another MatchSyncTask with a UI action number or a HudToggleTask, MatchFoundTask or MessageTask.
 * Every request uses the service's static base URL, match id, token and user id, and sends the
 * token and user-id headers only when those strings are non-empty.
 */
package app.overlay.task;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.galdavio.galdavio_app.CaptureActivity;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

import org.json.JSONObject;

/**
 * Runs one overlay action: 0 and 3-9 update the UI, 1 and 2 report the match state,
 * any other value polls the server for the current or an active match.
 */
public final class MatchSyncTask implements Runnable {
    /**
     * Selects the branch in run(); any value without its own case falls to the polling branch.
     */
    public final int action;
    public final FloatingOverlayService service;

    public MatchSyncTask(FloatingOverlayService service, int i) {
        this.action = i;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.action) {
            case 0:
                Toast.makeText(this.service.getApplicationContext(), "Floating button closed", Toast.LENGTH_SHORT).show();
                return;
            case 1:
                try {
                    // The match is identified only by the id in the path; the body is an empty
                    // JSON object.
                    URLConnection openConnection = new URL(FloatingOverlayService.baseUrl + "/api/companion/matches/" + FloatingOverlayService.matchId + "/finished").openConnection();
                    HttpURLConnection connection = (HttpURLConnection) openConnection;
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    if (FloatingOverlayService.token.length() > 0) {
                        connection.setRequestProperty("Authorization", "Bearer " + FloatingOverlayService.token);
                    }
                    if (FloatingOverlayService.userId.length() > 0) {
                        connection.setRequestProperty("X-User-Id", FloatingOverlayService.userId);
                    }
                    // Both limits are 12000 ms, so a dead server blocks the calling thread for
                    // about 12 seconds per phase before an exception ends the attempt.
                    connection.setConnectTimeout(12000);
                    connection.setReadTimeout(12000);
                    // Closing the output stream finishes the body before the status is read.
                    try (OutputStream outputStream = connection.getOutputStream()) {
                        byte[] bytes = "{}".getBytes(Charsets.UTF_8);
                        outputStream.write(bytes);
                    }
                    // Reading the status sends the request and waits for the reply; the code
                    // itself is ignored, so any status counts as reported.
                    connection.getResponseCode();
                    connection.disconnect();
                } catch (Exception e) {
                    // A failure is only logged, and control still reaches the hand-off to action 6
                    // on the main thread.
                    e.printStackTrace();
                }
                // The result screen is shown whether or not the report went through.
                new Handler(Looper.getMainLooper()).post(new MatchSyncTask(this.service, 6));
                return;
            case 2:
                try {
                    URLConnection openConnection2 = new URL(FloatingOverlayService.baseUrl + "/api/companion/matches/" + FloatingOverlayService.matchId + "/started").openConnection();
                    HttpURLConnection connection = (HttpURLConnection) openConnection2;
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setRequestProperty("Accept", "application/json");
                    if (FloatingOverlayService.token.length() > 0) {
                        connection.setRequestProperty("Authorization", "Bearer " + FloatingOverlayService.token);
                    }
                    if (FloatingOverlayService.userId.length() > 0) {
                        connection.setRequestProperty("X-User-Id", FloatingOverlayService.userId);
                    }
                    connection.setConnectTimeout(12000);
                    connection.setReadTimeout(12000);
                    try (OutputStream outputStream = connection.getOutputStream()) {
                        byte[] bytes2 = "{}".getBytes(Charsets.UTF_8);
                        outputStream.write(bytes2);
                    }
                    int responseCode = connection.getResponseCode();
                    // Only a 2xx status counts as started: 201 gives true and 409 gives false, and
                    // either way HudToggleTask mode 1 reports it on the main thread.
                    boolean started = 200 <= responseCode && responseCode < 300;
                    connection.disconnect();
                    new Handler(Looper.getMainLooper()).post(new HudToggleTask(started, this.service, 1));
                    // Returning here skips the action 9 post below, which is reached only when an
                    // exception was thrown, so the user sees one failure toast, not two.
                    return;
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
                new Handler(Looper.getMainLooper()).post(new MatchSyncTask(this.service, 9));
                return;
            case 3:
                View view = this.service.rootView;
                if (view != null) {
                    // The view may not exist yet, so null is skipped.
                    view.setVisibility(View.VISIBLE);
                }
                Toast.makeText(this.service.getApplicationContext(), "👁️ Widget restored.", Toast.LENGTH_SHORT).show();
                return;
            case 4:
                View view2 = this.service.rootView;
                if (view2 != null) {
                    // This hides only the view; the service's hudHidden flag is not changed here.
                    view2.setVisibility(View.GONE);
                }
                Toast.makeText(this.service.getApplicationContext(), "👁️ Widget hidden. Pull down notifications to restore.", Toast.LENGTH_LONG).show();
                return;
            case 5:
                Toast.makeText(this.service, "Enable 'Display over other apps' to show overlay", Toast.LENGTH_LONG).show();
                return;
            case 6:
                // The checks run in order: a settled result wins over an earlier screenshot, and
                // the capture screen opens only when neither holds.
                if (this.service.resultMatched) {
                    Toast.makeText(this.service.getApplicationContext(), "Result matched and settled — no screenshot needed.", Toast.LENGTH_LONG).show();
                    return;
                } else if (this.service.submittedEvidence) {
                    Toast.makeText(this.service.getApplicationContext(), "Your screenshot is already submitted for this match.", Toast.LENGTH_LONG).show();
                    return;
                } else {
                    Toast.makeText(this.service.getApplicationContext(), "Results differ — snapping the scoreboard for review.", Toast.LENGTH_LONG).show();
                    try {
                        Intent intent = new Intent(this.service, CaptureActivity.class);
                        // NEW_TASK is needed because a Service, not an Activity, starts it;
                        // CLEAR_TOP clears anything above an existing capture screen in its task.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The extras hand the capture screen the same static match id, base URL
                        // and credentials this service uses.
                        intent.putExtra("matchId", FloatingOverlayService.matchId);
                        intent.putExtra("baseUrl", FloatingOverlayService.baseUrl);
                        intent.putExtra("token", FloatingOverlayService.token);
                        intent.putExtra("userId", FloatingOverlayService.userId);
                        this.service.startActivity(intent);
                        return;
                    } catch (Exception e3) {
                        e3.printStackTrace();
                        return;
                    }
                }
            case 7:
                Toast.makeText(this.service.getApplicationContext(), "Could not submit the result", Toast.LENGTH_SHORT).show();
                return;
            case 8:
                Toast.makeText(this.service.getApplicationContext(), "Could not save the room code", Toast.LENGTH_SHORT).show();
                return;
            case 9:
                // The text matches HudToggleTask's failure toast, so a thrown error and a non-2xx
                // reply look alike to the user.
                Toast.makeText(this.service.getApplicationContext(), "Could not update the match status", Toast.LENGTH_SHORT).show();
                return;
            default:
                // Any id of 0 or below means no match, so the active-match lookup runs instead.
                if (FloatingOverlayService.matchId > 0) {
                    // A match is known: refresh its overlay state.
                    if (FloatingOverlayService.baseUrl.length() != 0) {
                        try {
                            URLConnection openConnection4 = new URL(FloatingOverlayService.baseUrl + "/api/companion/matches/" + FloatingOverlayService.matchId + "/overlay").openConnection();
                            HttpURLConnection connection = (HttpURLConnection) openConnection4;
                            connection.setRequestMethod("GET");
                            connection.setRequestProperty("Accept", "application/json");
                            if (FloatingOverlayService.token.length() > 0) {
                                connection.setRequestProperty("Authorization", "Bearer " + FloatingOverlayService.token);
                            }
                            if (FloatingOverlayService.userId.length() > 0) {
                                connection.setRequestProperty("X-User-Id", FloatingOverlayService.userId);
                            }
                            // Polls use 10 s limits, shorter than the 12 s used when reporting a
                            // match state.
                            connection.setConnectTimeout(10000);
                            connection.setReadTimeout(10000);
                            // Only a 200 reply is parsed; any other status leaves every field as
                            // it was.
                            if (connection.getResponseCode() == 200) {
                                InputStream inputStream = connection.getInputStream();
                                String body;
                                // readText drains the whole body, and try-with-resources closes
                                // the reader and with it the stream.
                                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192)) {
                                    body = TextStreamsKt.readText(reader);
                                }
                                JSONObject json = new JSONObject(body);
                                // Defaults apply when a key is absent: an empty code, host true,
                                // and false for each flag.
                                this.service.savedCode = json.optString("room_code", "");
                                this.service.isHost = json.optBoolean("is_host", true);
                                json.optBoolean("finished", false);
                                json.optBoolean("evidence_submitted", false);
                                this.service.submittedEvidence = json.optBoolean("i_submitted_evidence", false);
                                this.service.mySubmitted = json.optBoolean("i_reported", false);
                                this.service.opponentSubmitted = json.optBoolean("both_reported", false);
                                this.service.resultMatched = json.optBoolean("settled", false);
                                this.service.resultDiffers = json.optBoolean("disputed", false);
                                // isNull is true both for a missing key and for JSON null, so
                                // {"my_score":2} sets my score to 2 and leaves the opponent's
                                // score null.
                                this.service.myScoreInput = json.isNull("my_score") ? null : Integer.valueOf(json.optInt("my_score"));
                                this.service.oppScoreInput = !json.isNull("their_score") ? Integer.valueOf(json.optInt("their_score")) : null;
                                JSONObject opponent = json.optJSONObject("opponent");
                                // With no opponent object, the opponent counts as offline and is
                                // named "Opponent".
                                this.service.opponentOnline = opponent != null ? opponent.optBoolean("online", false) : false;
                                String opponentName = "Opponent";
                                if (opponent != null) {
                                    opponentName = opponent.optString("name", "Opponent");
                                }
                                // MessageTask action 1 redraws the panel with this name and reads
                                // the online flag written just above; every field is set before
                                // this post.
                                new Handler(Looper.getMainLooper()).post(new MessageTask(this.service, opponentName, 1));
                            }
                            connection.disconnect();
                            return;
                        } catch (Exception e5) {
                            e5.printStackTrace();
                        }
                    }
                } else if (FloatingOverlayService.baseUrl.length() != 0 && (FloatingOverlayService.token.length() != 0 || FloatingOverlayService.userId.length() != 0)) {
                    // No match yet: ask the server whether one is active.
                    try {
                        // This runs only with a base URL and at least one credential; without them
                        // no request is made.
                        URLConnection openConnection3 = new URL(FloatingOverlayService.baseUrl + "/api/companion/active-match").openConnection();
                        HttpURLConnection httpURLConnection = (HttpURLConnection) openConnection3;
                        httpURLConnection.setRequestMethod("GET");
                        httpURLConnection.setRequestProperty("Accept", "application/json");
                        if (FloatingOverlayService.token.length() > 0) {
                            httpURLConnection.setRequestProperty("Authorization", "Bearer " + FloatingOverlayService.token);
                        }
                        if (FloatingOverlayService.userId.length() > 0) {
                            httpURLConnection.setRequestProperty("X-User-Id", FloatingOverlayService.userId);
                        }
                        httpURLConnection.setConnectTimeout(10000);
                        httpURLConnection.setReadTimeout(10000);
                        if (httpURLConnection.getResponseCode() == 200) {
                            InputStream inputStream = httpURLConnection.getInputStream();
                            String body;
                            try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192)) {
                                body = TextStreamsKt.readText(reader);
                            }
                            JSONObject json = new JSONObject(body);
                            // The id must be positive, so a reply flagged active but lacking a
                            // match object or id yields 0 and nothing is posted.
                            if (json.optBoolean("has_active_match", false)) {
                                JSONObject match = json.optJSONObject("match");
                                int optInt = match != null ? match.optInt("id", 0) : 0;
                                if (optInt > 0) {
                                    // The first room-code key is tried, and the second only when
                                    // the first gives an empty string.
                                    String code = FloatingOverlayService.optStringOrEmpty("efootball_room_code", match);
                                    if (code.length() == 0) {
                                        code = FloatingOverlayService.optStringOrEmpty("dls_sync_code", match);
                                    }
                                    // A missing match or pot leaves the pot at 0.0.
                                    double totalPot = 0.0d;
                                    if (match != null) {
                                        totalPot = match.optDouble("total_pot", 0.0d);
                                    }
                                    // For id 42, code "X" and pot 10.5, MatchFoundTask(42, "X",
                                    // service, 10.5, game) installs the match on the main thread,
                                    // and a later poll then takes the match-id branch.
                                    new Handler(Looper.getMainLooper()).post(new MatchFoundTask(optInt, code, this.service, totalPot, FloatingOverlayService.optStringOrEmpty("game", match)));
                                }
                            }
                        }
                        httpURLConnection.disconnect();
                        return;
                    } catch (Exception e4) {
                        // Failures are logged, and the poll ends with no change the user can see.
                        e4.printStackTrace();
                    }
                }
                return;
        }
    }
}
