/*
 * Uploads one JPEG evidence file for a match as a multipart/form-data POST to baseUrl plus
 * /api/companion/matches/{matchId}/evidence, then reports the outcome with a toast posted to the
 * main looper. A status of 200 or 201 posts UiTask mode 0. Any other status posts a CaptureTask
 * that carries the status and error body. An exception before a response posts a CaptureTask with
 * -1 and an empty message. run does blocking network and file I/O, so Android requires it to be
 * called off the main thread.
 */
package app.capture;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.galdavio.galdavio_app.CaptureActivity;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

public final class EvidenceUploader implements Runnable {
    public final File file;
    /**
     * Must be non-null, as is token: length is called on both, and null would throw into the catch
     * and be reported as -1.
     */
    public final String userId;
    public final String token;
    public final int matchId;
    public final Context context;
    public final String baseUrl;

    public EvidenceUploader(String baseUrl, int matchId, File file, String token, String userId, Context context) {
        this.baseUrl = baseUrl;
        this.matchId = matchId;
        this.file = file;
        this.token = token;
        this.userId = userId;
        this.context = context;
    }

    @Override
    public final void run() {
        int unused = CaptureActivity.DEFAULT_FLAGS;
        String urlString;
        HttpURLConnection conn = null;
        try {
            urlString = baseUrl + "/api/companion/matches/" + matchId + "/evidence";
            // The clock makes each upload's boundary distinct; for example, a clock of 12345 gives
            // ===EFA_EVIDENCE_12345===.
            String boundary = "===EFA_EVIDENCE_" + System.currentTimeMillis() + "===";
            String lineEnd = "\r\n";
            URL url = new URL(urlString);
            URLConnection connection = url.openConnection();
            conn = (HttpURLConnection) connection;
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=".concat(String.valueOf(boundary)));
            conn.setRequestProperty("Accept", "application/json");

            // An empty token or user id leaves out its header instead of sending an empty value.
            if (token.length() > 0) {
                conn.setRequestProperty("Authorization", "Bearer ".concat(String.valueOf(token)));
            }
            if (userId.length() > 0) {
                conn.setRequestProperty("X-User-Id", userId);
            }

            // Connect waits up to 25 s and read up to 30 s; a timeout throws into the outer catch
            // and is reported as -1.
            int timeoutMillis = 25000;
            int readTimeout = 30000;
            conn.setConnectTimeout(timeoutMillis);
            conn.setReadTimeout(readTimeout);

            int responseCode;
            // The body is laid out as the boundary line, the part headers, a blank line, the raw
            // file bytes and a CRLF, then the closing boundary ending in "--".
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            dos.writeBytes("--" + boundary + lineEnd);
            dos.writeBytes("Content-Disposition: form-data; name=\"screenshot\"; filename=\"" + file.getName() + "\"" + lineEnd);
            // The part is always labeled image/jpeg, which matches the JPEG that
            // ImageMatchListener writes.
            dos.writeBytes("Content-Type: image/jpeg" + lineEnd);
            dos.writeBytes(lineEnd);

            FileInputStream fis = new FileInputStream(file);
            try {
                // Copies the file in 4 KB chunks, so the whole image is never held in memory.
                byte[] buffer = new byte[4096];
                int bytesRead;
                while ((bytesRead = fis.read(buffer)) != -1) {
                    dos.write(buffer, 0, bytesRead);
                }
                dos.writeBytes(lineEnd);
            } finally {
                // Closes the file even when a write fails; the exception still reaches the outer
                // catch.
                fis.close();
            }

            dos.writeBytes("--" + boundary + "--" + lineEnd);
            dos.flush();
            dos.close();

            // Blocks until the server replies; this is where the request is sent and the status is
            // read.
            responseCode = conn.getResponseCode();
            String msg = "";

            if (responseCode == 200 || responseCode == 201) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                UiTask toast = new UiTask(context, 0);
                mainHandler.post(toast);
            } else {
                // An empty or unreadable body leaves msg empty, and CaptureTask then shows the
                // saved-on-device text with the status instead of the error text.
                try {
                    InputStream errStream = conn.getErrorStream();
                    if (errStream != null) {
                        InputStreamReader reader = new InputStreamReader(errStream, Charsets.UTF_8);
                        BufferedReader br = new BufferedReader(reader, 8192);
                        String body;
                        try {
                            body = TextStreamsKt.readText(br);
                        } catch (Throwable throwable) {
                            // Closes the reader while keeping the original throwable, then
                            // rethrows it into the surrounding catch.
                            CloseableKt.closeFinally(br, throwable);
                            throw throwable;
                        }
                        br.close();
                        msg = body;
                    }
                } catch (Exception ignored) {
                    // The error body is optional; the status code is reported without it.
                }
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new CaptureTask(responseCode, context, msg));
            }
            conn.disconnect();
        } catch (Exception e) {
            e.printStackTrace();
            // No response at all: the toast reports that the evidence was kept on the device.
            new Handler(Looper.getMainLooper()).post(new CaptureTask(-1, context, ""));
            // conn is still null if the failure happened before openConnection, for example on a
            // malformed URL.
            if (conn != null) conn.disconnect();
        }
    }
}
