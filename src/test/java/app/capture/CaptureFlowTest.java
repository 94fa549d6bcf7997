/*
 * Drives the capture activity the way the overlay launches it, then feeds the consent result and
 * advances the main looper clock so the media projection shadow hands out its queued frames.
 * Assertions cover when the HUD hides and capture starts, the saved JPEG's pixels, the virtual
 * display count, toasts, the activity finishing and what the local backend recorded. Each test
 * starts a fresh backend with two users and one match, and installs an uncreated overlay service
 * whose root view is a bare View, so its visibility shows whether the HUD is hidden.
 */
package app.capture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.display.DisplayManager;
import android.os.Looper;
import android.view.View;

import app.overlay.FloatingOverlayServiceTest;

import com.galdavio.galdavio_app.CaptureActivity;
import com.galdavio.galdavio_app.service.FloatingOverlayService;
import com.sun.net.httpserver.HttpServer;

import companion.CompanionBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowToast;

import screen.ShadowMediaProjection;

/** "Match finished" capture: consent, the frame capture and the evidence upload. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CaptureFlowTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final CompanionBackend backend = new CompanionBackend();
    private String baseUrl;
    private int matchId;
    /**
     * The view installed as the overlay's root; its visibility is what the tests read.
     */
    private View hud;

    @Before
    public void setUp() throws Exception {
        // The shadow's frames queue and capturing flag are static, so they are cleared before each
        // test.
        ShadowMediaProjection.reset();
        baseUrl = backend.start();
        // The activity acts as user "g" with token "tok-g", the guest of the match created below.
        backend.addUser("h", "Host", "tok-h");
        backend.addUser("g", "Guest", "tok-g");
        matchId = backend.createMatch("h", "g", "efootball", 200);
        FloatingOverlayService service = Robolectric.buildService(FloatingOverlayService.class).get();
        hud = new View(service);
        service.rootView = hud;
        // The service is only built, never created; the static instance is set so the HUD hiding
        // seen through hud belongs to this service.
        FloatingOverlayService.instance = service;
    }

    @After
    public void tearDown() {
        // Cleared so no later test sees this service through the static field.
        FloatingOverlayService.instance = null;
        backend.stop();
    }

    /**
     * A 64×64 frame: all black when scoreboard is false, otherwise a white left half with columns
     * 32 to 63 black, which the pixel checks in the first test rely on.
     */
    private static Bitmap frame(boolean scoreboard) {
        Bitmap b = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        if (scoreboard) {
            b.eraseColor(Color.WHITE);
            for (int x = 32; x < 64; x++) for (int y = 0; y < 64; y++) b.setPixel(x, y, Color.BLACK);
        }
        return b;
    }

    /** Starts the activity as the overlay's "Match finished" does. */
    private CaptureActivity launch(boolean withService) {
        Intent intent = new Intent(app, CaptureActivity.class).putExtra("matchId", matchId)
                .putExtra("baseUrl", baseUrl).putExtra("token", "tok-g").putExtra("userId", "g");
        org.robolectric.android.controller.ActivityController<CaptureActivity> c =
                Robolectric.buildActivity(CaptureActivity.class, intent);
        // Removing the media projection service must happen before setup() runs onCreate, which is
        // what reaches the "not supported" path.
        if (!withService) {
            ((ShadowContextImpl) Shadow.extract(c.get().getBaseContext())).removeSystemService(Context.MEDIA_PROJECTION_SERVICE);
        }
        return c.setup().get();
    }

    private static void consent(CaptureActivity activity, int result, Intent data) {
        ShadowActivity shadow = shadowOf(activity);
        // Consumes the pending start-for-result, so each call matches exactly one consent request.
        ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
        assertEquals(activity.REQUEST_CODE_CAPTURE, asked.requestCode);
        shadow.receiveResult(asked.intent, result, data);
    }

    /**
     * Advances the looper clock by millis, running every task due in that span; idle(0) runs only
     * what is already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main looper until the latest toast starts with prefix, while the upload thread works. */
    private static String awaitToast(String prefix) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            idle(0);
            String text = ShadowToast.getTextOfLatestToast();
            if (text != null && text.startsWith(prefix)) return text;
            Thread.sleep(25);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    private File[] evidence() {
        // Matches only this match's evidence files, for example evidence_match_7_1.jpg when the
        // match id is 7.
        return app.getCacheDir().listFiles((d, n) -> n.matches("evidence_match_" + matchId + "_\\d+\\.jpg"));
    }

    private int displays() {
        // Capture adds a virtual display, so the count rises while capturing and drops by one once
        // the display is released.
        return app.getSystemService(DisplayManager.class).getDisplays().length;
    }

    @Test
    public void matchFinished_capturesScoreboardAndUploadsIt() throws Exception {
        ShadowMediaProjection.frames.add(frame(false));
        ShadowMediaProjection.frames.add(frame(true));
        CaptureActivity activity = launch(true);
        consent(activity, Activity.RESULT_OK, new Intent());
        // Consent hides the HUD at once, but capture starts only when 600 ms have passed.
        idle(599);
        assertEquals(View.GONE, hud.getVisibility());
        assertFalse(ShadowMediaProjection.capturing);
        idle(1);
        assertTrue(ShadowMediaProjection.capturing);
        // Taken while the virtual display exists, so its release can be checked afterwards.
        int withCapture = displays();
        idle(100);

        // The all-black first frame is expected to be skipped; the white top-left and black
        // top-right pixels show the scoreboard frame is the one saved.
        File[] saved = evidence();
        assertEquals(1, saved.length);
        byte[] bytes = Files.readAllBytes(saved[0].toPath());
        Bitmap jpeg = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        assertTrue(Color.red(jpeg.getPixel(2, 2)) > 200);
        assertTrue(Color.red(jpeg.getPixel(jpeg.getWidth() - 3, 2)) < 50);
        assertFalse(ShadowMediaProjection.capturing);
        assertEquals(withCapture - 1, displays());
        assertEquals(View.VISIBLE, hud.getVisibility());
        assertTrue(activity.isFinishing());

        assertEquals("✅ Evidence submitted to Admins & OCR engine!", awaitToast("✅"));
        // The backend's overlay for the guest confirms the upload reached it.
        HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/api/companion/matches/" + matchId + "/overlay").openConnection();
        c.setRequestProperty("X-User-Id", "g");
        JSONObject overlay = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
        assertTrue(overlay.getBoolean("i_submitted_evidence"));
    }

    @Test
    public void consent_cancelledOrUnavailable_endsWithToast() {
        CaptureActivity activity = launch(true);
        consent(activity, Activity.RESULT_CANCELED, null);
        assertEquals("Screen capture cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A full second later, no capture has started after the cancelled consent.
        idle(1000);
        assertFalse(ShadowMediaProjection.capturing);

        activity = launch(false);
        // Without the service, no consent is requested at all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("Screen capture not supported on this device", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyBlankFrames_timeoutEndsCaptureAfterFiveSeconds() {
        ShadowMediaProjection.frames.add(frame(false));
        ShadowMediaProjection.frames.add(frame(false));
        CaptureActivity activity = launch(true);
        consent(activity, Activity.RESULT_OK, new Intent());
        idle(600);
        int withCapture = displays();
        // Capture started at 600 ms; with only blank frames it keeps running until exactly 5000 ms
        // later, with the HUD hidden all that time.
        idle(4999);
        assertTrue(ShadowMediaProjection.capturing);
        assertEquals(View.GONE, hud.getVisibility());
        idle(1);
        assertFalse(ShadowMediaProjection.capturing);
        assertEquals(withCapture - 1, displays());
        assertEquals(View.VISIBLE, hud.getVisibility());
        assertEquals("Capture timed out: no frame received", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // A timeout saves no evidence file.
        assertEquals(0, evidence().length);
    }

    private String upload(String url, int match) throws Exception {
        // Named like a captured frame, so the uploader sends a real scoreboard JPEG.
        File jpeg = new File(app.getCacheDir(), "evidence_match_" + match + "_1.jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            frame(true).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // run() executes on the test thread; the first idle in awaitToast lets any toast it posted
        // show, and the empty prefix accepts whichever toast is latest then.
        new EvidenceUploader(url, match, jpeg, "tok-g", "g", app).run();
        return awaitToast("");
    }

    @Test
    public void upload_refused_showsServerTextOrSavedOnDevice() throws Exception {
        // The id one past the created match does not exist, so the backend answers 404 and the
        // toast carries its body text.
        String refused = upload(baseUrl, matchId + 1);
        assertTrue(refused, refused.startsWith("Upload err (404): ") && refused.contains("Match not found"));

        HttpServer silent = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        silent.createContext("/", ex -> {
            // The body is read fully before answering so the upload's write completes; -1 sends
            // the 500 with no body.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(500, -1);
            ex.close();
        });
        silent.start();
        try {
            assertEquals("Evidence saved on device. Reconnecting (500)...",
                    upload("http://127.0.0.1:" + silent.getAddress().getPort(), matchId));
        } finally {
            silent.stop(0);
        }

        // No server listens: the failed connection still ends in the saved-on-device toast.
        assertEquals("Evidence saved on device. Reconnecting (-1)...", upload(FloatingOverlayServiceTest.deadUrl(), matchId));
    }
}
