/*
 * Sends the player's own score and the opponent's for the current match, then tells the user the
 * outcome. run() blocks on HTTP, so it must run off the main thread. It posts a MessageTask toast
 * carrying the server's message, or MatchSyncTask action 7 when the request throws.
 */
package app.overlay.task;

import android.os.Handler;
import android.os.Looper;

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

public final class ScoreSubmitTask implements Runnable {
    public final int myScore;
    public final int opponentScore;
    public final FloatingOverlayService service;

    public ScoreSubmitTask(int myScore, int opponentScore, FloatingOverlayService floatingOverlayService) {
        this.myScore = myScore;
        this.opponentScore = opponentScore;
        this.service = floatingOverlayService;
    }

    @Override
    public final void run() {
        try {
            // This stays the toast text when the reply carries no readable message.
            String str = "Result submitted.";
            URLConnection openConnection = new URL(FloatingOverlayService.baseUrl + "/api/companion/matches/" + FloatingOverlayService.matchId + "/score").openConnection();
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
            // These 15 s limits are longer than the ones used by the other companion calls.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // For scores 3 and 1 the body is {"my_score":3,"opponent_score":1}.
            String jSONObject = new JSONObject().put("my_score", this.myScore).put("opponent_score", this.opponentScore).toString();
            try (OutputStream outputStream = connection.getOutputStream()) {
                byte[] bytes = jSONObject.getBytes(Charsets.UTF_8);
                outputStream.write(bytes);
            }
            int responseCode = connection.getResponseCode();
            String response;
            // 2xx replies are read from the input stream and all others from the error stream,
            // since getInputStream throws for error statuses.
            if (200 <= responseCode && responseCode < 300) {
                InputStream inputStream = connection.getInputStream();
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charsets.UTF_8), 8192)) {
                    response = TextStreamsKt.readText(reader);
                }
            } else {
                // Error responses may still carry a message for the user.
                InputStream errorStream = connection.getErrorStream();
                // getErrorStream returns null when there is no error body, which gives an empty
                // response.
                if (errorStream == null) {
                    response = "";
                } else {
                    try (BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, Charsets.UTF_8), 8192)) {
                        response = TextStreamsKt.readText(reader);
                    }
                }
            }
            connection.disconnect();
            try {
                // An empty or non-JSON reply throws here and is ignored, which keeps the default
                // text; a JSON reply without a message also falls back to it.
                str = new JSONObject(response).optString("message", "Result submitted.");
            } catch (Exception unused) {
            }
            // A reply with any status reaches this toast, and returning skips the failure post
            // below.
            new Handler(Looper.getMainLooper()).post(new MessageTask(this.service, str, 0));
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is reached only after an exception, such as a timeout or an unreachable server, and
        // shows the generic submit failure.
        new Handler(Looper.getMainLooper()).post(new MatchSyncTask(this.service, 7));
    }
}
