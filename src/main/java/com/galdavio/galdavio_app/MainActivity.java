/*
 * Flutter host activity that binds two method channels to GameBridgeHandler instances, using modes
 * 0 and 1. startOverlay starts FloatingOverlayService with match details, and onDestroy stops it
 * when the activity is finishing. onNewIntent forwards a deep-link URI to Dart. onActivityResult
 * answers a stored image-picker result: it decodes the image, shrinks it so its longer side is at
 * most 512 px, and replies with JPEG bytes, or with null when nothing was picked.
 */
package com.galdavio.galdavio_app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.galdavio.galdavio_app.service.FloatingOverlayService;

import java.io.ByteArrayOutputStream;
import java.util.List;

import app.capture.GameBridgeHandler;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import kotlin.collections.CollectionsKt;

public final class MainActivity extends FlutterActivity {
    public final String overlayChannel = "com.efa.companion/overlay";
    public final String deepLinkChannel = "com.efa.companion/deeplink";
    /**
     * Matched in onActivityResult; if pendingPicker was not set before the picker returns, the
     * outcome is dropped without any reply.
     */
    public final int pickImageRequest = 4711;

    public final String konamiPackage = "jp.konami.pesam";
    public final List<String> gamePackages = CollectionsKt.listOf(new String[]{"com.firsttouchgames.dls7", "com.firsttouchgames.dls3"});


    public MethodChannel methodChannel;
    /**
     * Last deep link received, kept even when the channel is not set up yet.
     */
    public String pendingDeepLink;

    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // The deep-link channel is kept so onNewIntent can send onDeepLink through it.
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), deepLinkChannel);
        // Both channels share this activity but get different mode arguments, 0 and 1.
        methodChannel.setMethodCallHandler(new GameBridgeHandler(this, 0));
        new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), overlayChannel)
                .setMethodCallHandler(new GameBridgeHandler(this, 1));
    }

    public final void startOverlay(int matchId, String roomCode, String gameTitle, double pot, String baseUrl, String token, String userId) {
        // Failures are caught and printed, so the caller is not told when the service did not
        // start.
        try {
            android.content.Intent intent = new android.content.Intent(this, FloatingOverlayService.class);
            intent.putExtra("matchId", matchId);
            intent.putExtra("roomCode", roomCode);
            intent.putExtra("gameTitle", gameTitle);
            intent.putExtra("pot", pot);
            intent.putExtra("baseUrl", baseUrl);
            intent.putExtra("token", token);
            intent.putExtra("userId", userId);
            startService(intent);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    @Override
    public final void onDestroy() {
        super.onDestroy();

        // isFinishing is false during configuration-change recreation, so the overlay keeps
        // running then.
        if (this.isFinishing()) {
            try {
                stopService(new Intent(this, FloatingOverlayService.class));
            } catch (Exception ignored) {}
        }
    }
    @Override
    public final void onNewIntent(android.content.Intent intent) {
        super.onNewIntent(intent);

        // Makes later getIntent calls return this new intent.
        this.setIntent(intent);

        Uri data = intent.getData();
        if (data != null) {
            // Stored before sending, so the link is kept even if the channel is null or
            // invokeMethod throws.
            this.pendingDeepLink = data.toString();

            try {
                if (this.methodChannel != null) {
                    // With a null callback, any reply from Dart is ignored.
                    this.methodChannel.invokeMethod("onDeepLink", data.toString(), null);
                }
            } catch (Exception ignored) {}
        }
    }
    public MethodChannel.Result pendingPicker;
    @Override
    public final void onActivityResult(int requestCode, int resultCode, android.content.Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (requestCode == this.pickImageRequest) {
            MethodChannel.Result result = this.pendingPicker;
            // Cleared before any reply so the same Result is never answered twice.
            this.pendingPicker = null;

            if (resultCode == Activity.RESULT_OK) {
                // A null intent with RESULT_OK is treated as no selection and answered with null.
                android.net.Uri uri = intent != null ? intent.getData() : null;

                if (uri != null) {
                    try {
                        android.content.ContentResolver resolver = this.getContentResolver();

                        java.io.InputStream input = resolver.openInputStream(uri);
                        // decodeStream returns null when the data is not a decodable image.
                        android.graphics.Bitmap bitmap = BitmapFactory.decodeStream(input);

                        if (input != null) {
                            input.close();
                        }

                        if (bitmap == null) {
                            if (result != null) result.error("PICK_FAILED", "Could not read the selected image", null);
                            return;
                        }

                        // Example: a 2000x1000 image gives scale 0.256 and becomes 512x256. The
                        // clamps keep a very thin image at least 1 px on its short side.
                        int maxDim = Math.max(bitmap.getWidth(), bitmap.getHeight());
                        int limit = 512;

                        if (maxDim > limit) {
                            float scale = (float) limit / maxDim;

                            int newWidth = (int) (bitmap.getWidth() * scale);
                            if (newWidth < 1) newWidth = 1;

                            int newHeight = (int) (bitmap.getHeight() * scale);
                            if (newHeight < 1) newHeight = 1;

                            bitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
                        }

                        ByteArrayOutputStream out = new ByteArrayOutputStream();

                        // JPEG quality on a 0 to 100 scale.
                        int DEFAULT_QUALITY = 88;

                        bitmap.compress(Bitmap.CompressFormat.JPEG, DEFAULT_QUALITY, out);

                        if (result != null) {
                            // Flutter's standard codec delivers the byte array to Dart as bytes.
                            result.success(out.toByteArray());
                        }

                    } catch (Exception e) {
                        // Catches failures from opening, decoding, closing and compressing; the
                        // message may be null.
                        if (result != null) {
                            result.error("PICK_FAILED", e.getMessage(), null);
                        }
                    }
                } else {
                    if (result != null) result.success(null);
                }
            } else {
                // Cancellation or any other non-OK result replies with null rather than an error,
                // the same as a missing URI.
                if (result != null) {
                    result.success(null);
                }
            }
        }
    }
}
