/*
 * Drives MainActivity under Robolectric by sending MethodCalls through its own Flutter engine's
 * binary messenger on the deep-link and overlay channels, recording each answer in a Reply. Each
 * test starts from launch, which builds the activity from a launcher intent carrying LINK. Tests
 * then inspect the shadow activity, package manager, content resolver and clipboard for the
 * intents, services and side effects the handlers produced. Helpers turn alternating keys and
 * values into argument maps, register fake launchable packages, and feed picker results back so
 * handlers that answer late can reply. Because Reply counts replies, a test can tell an unanswered
 * call from one answered with null.
 */
package com.galdavio.galdavio_app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowSettings;

/** Plays the Dart side of MainActivity's two method channels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    /**
     * Deep link put on the launch intent, so getInitialLink has something to return before any new
     * intent arrives.
     */
    private static final String LINK = "efa://match/1";
    /**
     * MIME type the installer intent must carry.
     */
    private static final String APK = "application/vnd.android.package-archive";

    /**
     * Kept so tests can deliver new intents to the same running activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private BinaryMessenger messenger;
    /**
     * Shadow package manager used to fake installed apps, intent resolution and the
     * install-sources permission.
     */
    private ShadowPackageManager packages;

    /** What the Dart side got back for one call. */
    static final class Reply implements MethodChannel.Result {
        /**
         * Counted so a test can assert exactly one answer, or none yet while a call is still
         * pending.
         */
        int replies;
        Object value;
        /**
         * Only the error code is kept; message and details are dropped.
         */
        String error;
        boolean notImplemented;

        public void success(Object result) { replies++; value = result; }

        public void error(String code, String message, Object details) { replies++; error = code; }

        public void notImplemented() { replies++; notImplemented = true; }
    }

    @Before
    public void launch() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setData(Uri.parse(LINK));
        // setup runs the activity through its start-up lifecycle, so the engine and its channel
        // handlers exist before any test sends a call.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        // Sending on the activity's own messenger reaches the handlers MainActivity registered,
        // standing in for the Dart side.
        messenger = activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
        packages = shadowOf(activity.getPackageManager());
    }

    /**
     * keysAndValues alternates String keys and values: ("matchId", 7, "roomCode", "AB12") becomes
     * {matchId=7, roomCode=AB12}; a repeated key keeps the later value, and an odd count throws
     * when reading the missing value.
     */
    private Reply call(String channel, String method, Object... keysAndValues) {
        Map<String, Object> args = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) args.put((String) keysAndValues[i], keysAndValues[i + 1]);
        Reply reply = new Reply();
        // The Reply is passed as the result callback, so handlers that finish later still fill it
        // in.
        messenger.send(channel, new MethodCall(method, args), reply);
        return reply;
    }

    private Reply overlay(String method, Object... keysAndValues) {
        return call(activity.overlayChannel, method, keysAndValues);
    }

    private Intent nextActivity() {
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Gives intent resolution an activity named pkg + ".Main" inside pkg.
     */
    private static ResolveInfo activityIn(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    /** Installs a package with a launcher activity. */
    private void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        packages.installPackage(info);
        // Both the PackageInfo and a launcher resolve entry are registered, so either a package
        // lookup or a launcher-intent query finds the package.
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), activityIn(pkg));
    }

    @Test
    public void deepLinkChannelGivesTheLaunchLinkThenTheOneOnNewIntentStored() {
        String channel = activity.deepLinkChannel;
        assertEquals(LINK, call(channel, "getInitialLink").value);

        // An ACTION_VIEW intent arriving while the activity runs must be pushed to Dart and also
        // become the link getInitialLink reports.
        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("efa://match/2")));
        // invoked(channel) holds the calls the activity sent towards Dart; the first must be the
        // onDeepLink push with the bare URI string.
        MethodCall sent = messenger.invoked(channel).get(0);
        assertEquals("onDeepLink", sent.method);
        assertEquals("efa://match/2", sent.arguments);
        assertEquals("efa://match/2", call(channel, "getInitialLink").value);
        // The link was delivered at once, so nothing is left pending.
        assertNull(activity.pendingDeepLink);

        // The deep-link channel does not answer overlay methods.
        assertTrue(call(channel, "startOverlay").notImplemented);
    }

    @Test
    public void startOverlayStartsTheServiceWithTheMatchExtras() {
        // The returned true only says the service start was requested; the extras are checked on
        // the recorded service intent.
        assertEquals(true, overlay("startOverlay", "matchId", 7, "roomCode", "AB12", "pot", 25.5, "token", "tk").value);
        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(FloatingOverlayService.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("matchId", 0));
        assertEquals("AB12", started.getStringExtra("roomCode"));
        assertEquals(25.5, started.getDoubleExtra("pot", 0), 0);
        assertEquals("tk", started.getStringExtra("token"));
        // gameTitle, baseUrl and userId were never sent, so these are the defaults the handler
        // fills in.
        assertEquals("Football", started.getStringExtra("gameTitle"));
        assertEquals("https://app.example", started.getStringExtra("baseUrl"));
        assertEquals("", started.getStringExtra("userId"));

        // A Dart int for pot is not the double the channel expects.
        assertEquals("UNEXPECTED_ERROR", overlay("startOverlay", "pot", 3).error);
    }

    @Test
    public void launchGameAndOverlayCopiesTheCodeAndLaunchesTheGame() {
        // The default game package must be installed for the launch to succeed, since no game
        // argument is sent.
        install("jp.konami.pesam");
        Map<?, ?> reply = (Map<?, ?>) overlay("launchGameAndOverlay", "roomCode", "ROOM9", "matchId", 3).value;
        assertEquals(true, reply.get("launched"));
        assertEquals("jp.konami.pesam", reply.get("game"));
        ClipboardManager clipboard = activity.getSystemService(ClipboardManager.class);
        // The room code is put on the clipboard so it can be pasted inside the game.
        assertEquals("ROOM9", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("ROOM9", shadowOf(activity).getNextStartedService().getStringExtra("roomCode"));
        assertEquals("jp.konami.pesam", nextActivity().getComponent().getPackageName());
        // A successful launch does not send the task to the background.
        assertFalse(shadowOf(activity).isTaskMovedToBack());
    }

    @Test
    public void launchGameAndOverlayMinimizesWhenTheGameIsMissing() {
        // Nothing is installed for "dls": the reply reports no launch, the app is minimized
        // instead, and the overlay service still starts.
        Map<?, ?> reply = (Map<?, ?>) overlay("launchGameAndOverlay", "game", "dls").value;
        assertEquals(false, reply.get("launched"));
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        assertNotNull(shadowOf(activity).getNextStartedService());
        assertNull(nextActivity());
    }

    @Test
    public void overlayControlsActOnTheRunningService() {
        // With no service instance, queries answer false while hideOverlay still reports true.
        assertEquals(false, overlay("isOverlayRunning").value);
        assertEquals(true, overlay("hideOverlay").value);
        assertEquals(false, overlay("toggleOverlay").value);
        assertEquals(false, overlay("isOverlayHidden").value);

        // Creating the service makes a running instance the handlers can reach.
        ServiceController<FloatingOverlayService> service =
                Robolectric.buildService(FloatingOverlayService.class).create();
        try {
            assertEquals(true, overlay("isOverlayRunning").value);
            overlay("hideOverlay");
            assertTrue(service.get().hudHidden);
            assertEquals(true, overlay("isOverlayHidden").value);
            // toggleOverlay answers the hidden state after the flip: hidden to shown gives false,
            // then shown to hidden gives true.
            assertEquals(false, overlay("toggleOverlay").value);
            assertFalse(service.get().hudHidden);
            assertEquals(true, overlay("toggleOverlay").value);
            overlay("showOverlay");
            assertEquals(false, overlay("isOverlayHidden").value);
        } finally {
            // Destroyed in finally so a failed assertion does not leave a running instance behind.
            service.destroy();
        }

        // stopOverlay is recorded as a stop request for the service even after the instance is
        // gone.
        assertEquals(true, overlay("stopOverlay").value);
        assertEquals(FloatingOverlayService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void isGameInstalledLooksForTheGamesPackages() {
        // Without a game argument the default game is checked, which is not installed yet.
        assertEquals(false, overlay("isGameInstalled").value);
        assertEquals(false, overlay("isGameInstalled", "game", "DLS").value);
        install("com.firsttouchgames.dls3");
        // Installing one of the game's packages flips the answer.
        assertEquals(true, overlay("isGameInstalled", "game", "DLS").value);
        // A different game's packages are still absent.
        assertEquals(false, overlay("isGameInstalled", "game", "efootball").value);
        install("jp.konami.pesam");
        // The default game is the package installed here.
        assertEquals(true, overlay("isGameInstalled").value);
    }

    @Test
    public void openPlayStoreOpensTheMarketLinkOrElseTheWebPage() {
        // With activity checking on, starting an intent nothing resolves throws, which makes the
        // web-page fallback reachable.
        shadowOf(activity.getApplication()).checkActivities(true);
        Uri market = Uri.parse("market://details?id=jp.konami.pesam");
        Uri web = Uri.parse("https://play.google.com/store/apps/details?id=com.firsttouchgames.dls7");
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, market), activityIn("com.store"));
        packages.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, web), activityIn("com.browser"));

        // The default game's market link resolves to the registered store activity.
        assertEquals(true, overlay("openPlayStore").value);
        assertEquals(market, nextActivity().getData());
        // No store app takes the dls market link.
        assertEquals(true, overlay("openPlayStore", "game", "dls").value);
        assertEquals(web, nextActivity().getData());
    }

    @Test
    public void overlayAndInstallPermissions() {
        // Both settings screens are expected to target this app through a package: URI.
        String pkg = "package:" + activity.getPackageName();
        // The shadow denies overlay drawing until told otherwise.
        assertEquals(false, overlay("checkOverlayPermission").value);
        ShadowSettings.setCanDrawOverlays(true);
        assertEquals(true, overlay("checkOverlayPermission").value);
        // Requesting opens the overlay-permission settings screen and answers true without waiting
        // for the user.
        assertEquals(true, overlay("requestOverlayPermission").value);
        Intent request = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        assertEquals(pkg, request.getDataString());

        packages.setCanRequestPackageInstalls(false); // a static that outlives a test
        assertEquals(false, overlay("canRequestPackageInstalls").value);
        packages.setCanRequestPackageInstalls(true);
        assertEquals(true, overlay("canRequestPackageInstalls").value);
        // Opening the setting answers true and starts the unknown-sources settings screen for this
        // package.
        assertEquals(true, overlay("openInstallPermissionSetting").value);
        Intent setting = nextActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, setting.getAction());
        assertEquals(pkg, setting.getDataString());
    }

    /** Calls pickImage and answers the picker it opened. */
    private Reply pick(int resultCode, Intent data) {
        // pickImage does not answer when called; it waits for the picker's result.
        Reply reply = overlay("pickImage");
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // receiveResult delivers the result as if the chooser returned it, which completes the
        // pending reply.
        shadowOf(activity).receiveResult(chooser, resultCode, data);
        return reply;
    }

    private Uri image(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://photos/" + name);
        // Registering the bytes makes opening this URI through the content resolver return them.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    @Test
    public void pickImageAnswersWithAJpegAtMost512() {
        Reply first = overlay("pickImage");
        // A second call while one is in flight is rejected instead of replacing the first.
        assertEquals("PICK_IN_PROGRESS", overlay("pickImage").error);
        org.robolectric.shadows.ShadowActivity.IntentForResult opened =
                shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(activity.pickImageRequest, opened.requestCode);
        assertEquals("image/*", opened.intent.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class).getType());
        // No answer yet: the first call is still waiting for the picker.
        assertEquals(0, first.replies);

        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 2048 by 1024 image is scaled so its longer side is 512: 2048 / 4 = 512 and 1024 / 4 =
        // 256, keeping the 2:1 ratio.
        Bitmap.createBitmap(2048, 1024, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        shadowOf(activity).receiveResult(opened.intent, Activity.RESULT_OK,
                new Intent().setData(image("big", png.toByteArray())));
        byte[] jpeg = (byte[]) first.value;
        // 0xFF 0xD8 is the JPEG start-of-image marker, so the reply was re-encoded as JPEG rather
        // than passed through as PNG.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
        Bitmap scaled = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(512, scaled.getWidth());
        assertEquals(256, scaled.getHeight());
    }

    @Test
    public void pickImageGivesNullWhenNothingIsChosenAndFailsOnUnreadableData() {
        // A cancelled picker still answers once, with null.
        Reply cancelled = pick(Activity.RESULT_CANCELED, null);
        assertEquals(1, cancelled.replies);
        assertNull(cancelled.value);
        // RESULT_OK without a data URI is treated like a cancel.
        Reply empty = pick(Activity.RESULT_OK, new Intent());
        assertEquals(1, empty.replies);
        assertNull(empty.value);
        Uri junk = image("junk", "not an image".getBytes());
        // Bytes that do not decode as an image make the reply an error rather than null.
        assertEquals("PICK_FAILED", pick(Activity.RESULT_OK, new Intent().setData(junk)).error);
    }

    @Test
    public void urlsMinimizeCacheDirAndVersion() {
        // A blank URL is rejected before any activity is started.
        assertEquals(false, overlay("openUrl", "url", "  ").value);
        assertNull(nextActivity());
        assertEquals(true, overlay("openUrl", "url", "https://example.org/a").value);
        assertEquals("https://example.org/a", nextActivity().getDataString());
        // Without a url argument, openBrowserUrl opens the release APK download address.
        assertEquals(true, overlay("openBrowserUrl").value);
        assertEquals("https://app.example/efa-release.apk", nextActivity().getDataString());
        shadowOf(activity.getApplication()).checkActivities(true);
        // Once unresolvable intents throw, a scheme with no handler answers false instead of
        // failing the call.
        assertEquals(false, overlay("openUrl", "url", "nohandler:x").value);

        // minimizeApp moves the task to the background.
        assertEquals(true, overlay("minimizeApp").value);
        assertTrue(shadowOf(activity).isTaskMovedToBack());
        // APK downloads are expected in the external cache directory.
        assertEquals(activity.getExternalCacheDir().getAbsolutePath(), overlay("getApkCacheDir").value);
        Map<?, ?> version = (Map<?, ?>) overlay("getAppVersion").value;
        // The version map is expected to carry the name and code from the app's package info.
        assertEquals("1.2.2", version.get("versionName"));
        assertEquals(1, version.get("versionCode"));
    }

    @Test
    public void installApkOpensTheInstallerThroughTheFileProvider() throws Exception {
        // A missing filePath is an error before any file check.
        assertEquals("INVALID_PATH", overlay("installApk").error);
        File external = new File(activity.getExternalCacheDir(), "update.apk");
        // The file does not exist yet at this point.
        assertEquals("FILE_NOT_FOUND", overlay("installApk", "filePath", external.getPath()).error);
        Files.write(external.toPath(), new byte[] {1});
        packages.setCanRequestPackageInstalls(false);
        // Without install permission the call fails and also opens the unknown-sources settings
        // screen.
        assertEquals("PERMISSION_NOT_GRANTED", overlay("installApk", "filePath", external.getPath()).error);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, nextActivity().getAction());

        packages.setCanRequestPackageInstalls(true);
        File internal = new File(activity.getCacheDir(), "update.apk");
        Files.write(internal.toPath(), new byte[] {1});
        // Files in both the external and the internal cache directory must be shared through the
        // FileProvider.
        for (File apk : new File[] {external, internal}) {
            assertEquals(true, overlay("installApk", "filePath", apk.getPath()).value);
            Intent installer = nextActivity();
            // The installer receives a content URI under the app's FileProvider authority, not a
            // file path.
            assertEquals(activity.getPackageName() + ".fileprovider", installer.getData().getAuthority());
            assertEquals(APK, installer.getType());
            // The read grant lets the installer open the content URI.
            assertTrue((installer.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        }
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // Methods the overlay channel does not know answer notImplemented.
        assertTrue(overlay("noSuchMethod").notImplemented);
    }
}
