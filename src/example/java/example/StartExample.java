/*
 * Launches MainActivity under Robolectric against a local CompanionBackend that holds two users
 * and one match, then drives the app the way the Dart side would. It sends a match deep link,
 * calls the deep-link and overlay channels, and plays Android's part by building and starting the
 * service that startOverlay asked for. It then advances the main looper until the overlay's poll
 * shows the opponent, prints four overlay texts, and tears down the activity. The backend is
 * stopped last, in finally, whatever happened before.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.galdavio.galdavio_app.MainActivity;
import com.galdavio.galdavio_app.R;
import com.galdavio.galdavio_app.service.FloatingOverlayService;

import companion.CompanionBackend;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSettings;

/**
 * Starts the app as Android would, with Robolectric as the device and the backend stand-in as the
 * server, and plays the Dart side of the two method channels. Run it with the README's start
 * command; it prints each reply and what the overlay shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void start() throws Exception {
        CompanionBackend backend = new CompanionBackend();
        String baseUrl = backend.start();
        backend.addUser("7", "Host player", "token-7");
        backend.addUser("8", "Guest player", "token-8");
        // Host 7 against guest 8 with a pot of 400; the returned id feeds both the deep link and
        // the startOverlay arguments.
        int matchId = backend.createMatch("7", "8", "efootball", 400.0);
        System.out.println("backend stand-in at " + baseUrl + ", match " + matchId);
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
            MainActivity activity = controller.get();
            controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("efa://match/" + matchId)));
            BinaryMessenger dart = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
            // Prints the arguments of the first call the app made on the deep-link channel after
            // the new intent.
            System.out.println("app sent onDeepLink: " + dart.invoked(activity.deepLinkChannel).get(0).arguments);

            call(dart, activity.deepLinkChannel, "getInitialLink", null);
            // Asked once before the overlay starts and again afterwards, so the two printed
            // replies can be compared.
            call(dart, activity.overlayChannel, "isOverlayRunning", null);
            Map<String, Object> args = new HashMap<>();
            args.put("matchId", matchId);
            args.put("roomCode", "");
            args.put("gameTitle", "eFootball");
            args.put("pot", 400.0);
            args.put("baseUrl", baseUrl);
            args.put("token", "token-7");
            args.put("userId", "7");
            // Carries token-7 and user 7 so the service polls the backend as the host; the room
            // code starts empty.
            call(dart, activity.overlayChannel, "startOverlay", args);

            // Android's part: create the service that the app asked for and hand it the intent.
            ShadowSettings.setCanDrawOverlays(true);
            // Robolectric only records a startService request, so the service is built from that
            // intent and driven by hand.
            Intent started = shadowOf(activity).getNextStartedService();
            FloatingOverlayService service = Robolectric.buildService(FloatingOverlayService.class, started).get();
            // onCreate runs before onStartCommand, in the same order the platform uses.
            service.onCreate();
            service.onStartCommand(started, 0, 1);
            call(dart, activity.overlayChannel, "isOverlayRunning", null);

            // Let the overlay's tick poll the backend and its result reach the screen.
            for (int i = 0; i < 20 && !shows(service, R.id.tv_opponent_status, "Guest player"); i++) {
                // Each round moves the looper clock one second; OverlayTickTask reposts itself
                // every 5000 ms, so a new poll starts about every fifth round.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
                // The poll runs on its own thread, so real time is needed for its result to be
                // posted back to the main looper.
                Thread.sleep(200);
            }
            // Printed whether or not the loop saw "Guest player" within its 20 rounds.
            for (int id : new int[] {R.id.tv_overlay_status, R.id.tv_menu_title, R.id.tv_opponent_status, R.id.tv_result_status}) {
                System.out.println("overlay shows: " + ((TextView) service.rootView.findViewById(id)).getText());
            }
            controller.pause().stop().destroy();
        } finally {
            // Runs even when a step above throws, so the backend's server never outlives the run.
            backend.stop();
        }
    }

    private static boolean shows(FloatingOverlayService service, int id, String text) {
        // Uses contains, so a label that adds text around the name still matches.
        return ((TextView) service.rootView.findViewById(id)).getText().toString().contains(text);
    }

    private static void call(BinaryMessenger dart, String channel, String method, Object args) {
        // Sends the call to whatever handler the activity registered on that channel and prints
        // whichever of the three outcomes it reports.
        dart.send(channel, new MethodCall(method, args), new MethodChannel.Result() {
            @Override public void success(Object result) { System.out.println(method + " -> " + result); }
            @Override public void error(String code, String message, Object details) { System.out.println(method + " -> error " + code + ": " + message); }
            @Override public void notImplemented() { System.out.println(method + " -> not implemented"); }
        });
    }
}
