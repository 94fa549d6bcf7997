/*
 * Runs one of several small jobs on whichever thread executes it, chosen by kind and fed by three
 * untyped slots whose types depend on that kind. Kind 0 hands an intent to a Firebase messaging
 * service and then completes a task. Kind 1 looks up a transport backend by name and schedules a
 * decorated event. Kinds 2 and 3 forward WebView callbacks over a Flutter pigeon channel once the
 * client is found registered. Kind 4 posts a room code over HTTP and reports back on the main
 * thread, and any other kind defers a runnable through a service.
 */
package app.dispatch;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.ClientCertRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.lifecycle.w0_2;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.galdavio.galdavio_app.service.FloatingOverlayService;
import com.onesignal.core.internal.application.impl.a_2;

import app.overlay.task.MatchSyncTask;

import backend.Backend;
import bridge.ApiError;
import bridge.FlutterWebViewClient;
import bridge.ReplyHandler;
import bridge.RoomCodeResult;
import bridge.WebViewClientApi;
import bundle.ComponentBundle;
import callbacks.IndexedCallback;
import deferred.DeferredRunnable;
import delivery.DefaultBackend;
import logging.DependencyLogger;
import messaging.ComponentFactory;
import messaging.ViewModelFactory;
import scope.ScopeProvider;
import tasks.PendingTask;
import transport.TransportContext;
import transport.TransportEvent;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.logging.Logger;

import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.text.Charsets;

import org.json.JSONObject;

public final class DispatchTask implements Runnable {
    /**
     * Selects the branch in run; 0 to 4 have their own cases and every other value falls to the
     * default branch.
     */
    public final int kind;
    /**
     * Slot meanings vary by kind and run casts them without checks, so a kind paired with the
     * wrong slot types throws ClassCastException.
     */
    public final Object first, second, third;

    public DispatchTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }
    /**
     * Fixes kind 1; the logger argument is not stored, since case 1 reads the static
     * ComponentBundle logger instead.
     */
    public DispatchTask(ComponentBundle bundle, TransportContext transportContext, DependencyLogger logger, TransportEvent event) {
        this.kind = 1;
        this.first = bundle;
        this.second = transportContext;
        this.third = event;
    }

    @Override
    public final void run() {
        Object obj = this.third;
        Object obj2 = this.second;
        Object obj3 = this.first;
        switch (this.kind) {
            case 0:
                FirebaseMessagingService firebaseMessagingService = (FirebaseMessagingService) obj3;
                Intent intent = (Intent) obj2;
                PendingTask completion = (PendingTask) obj;
                // The finally sets the completion's result to null even when b throws, so anything
                // waiting on the task is released either way while the exception still propagates.
                try {
                    firebaseMessagingService.b(intent);
                    return;
                } finally {
                    completion.setResult(null);
                }
            case 1:
                ComponentBundle componentBundle = (ComponentBundle) obj3;
                TransportContext transportContext = (TransportContext) obj2;
                String backendName = transportContext.backendName;
                TransportEvent event = (TransportEvent) obj;
                Logger logger = ComponentBundle.logger;
                try {
                    Backend backend = componentBundle.registry.get(backendName);
                    // An unknown backend name only logs a warning, and the event is dropped.
                    if (backend == null) {
                        String format = String.format("Transport backend '%s' is not registered", backendName);
                        logger.warning(format);
                        new IllegalArgumentException(format);
                        return;
                    }
                    // The registry entry is cast to DefaultBackend, so any other Backend type
                    // fails here and ends in the catch below as a logged warning.
                    TransportEvent decorated = ((DefaultBackend) backend).decorate(event);
                    // Scheduling is handed to the bundle's executor as a ScheduleTask of kind 1
                    // carrying the decorated event, so this run returns without waiting for it.
                    componentBundle.executor.execute(new ScheduleTask(componentBundle, transportContext, decorated, 1));
                    return;
                } catch (Exception e) {
                    logger.warning("Error scheduling event " + e.getMessage());
                    return;
                }
            case 2:
                FlutterWebViewClient client = (FlutterWebViewClient) obj3;
                WebView webView = (WebView) obj2;
                ClientCertRequest clientCertRequest = (ClientCertRequest) obj;
                WebViewClientApi api = client.api;
                // These getClass calls act as null checks: a null api, view or request throws
                // NullPointerException before anything is sent.
                api.getClass();
                webView.getClass();
                clientCertRequest.getClass();
                IndexedCallback callback = new IndexedCallback(4);
                w0_2 multiHolder = api.holder;
                multiHolder.getClass();
                // The client must already be held by the instance manager; if it isn't, nothing is
                // sent over the channel.
                if (!((ScopeProvider) multiHolder.g).containsInstance(client)) {
                    new ApiError("missing-instance-error", "Callback to `WebViewClient.onReceivedClientCertRequest` failed because native instance was not in the instance manager.", "");
                    return;
                } else {
                    // Sends client, view and request as a three-element list on the channel named
                    // for onReceivedClientCertRequest, with the reply routed to ReplyHandler kind
                    // 7 wrapping the callback.
                    new ViewModelFactory((ComponentFactory) multiHolder.f, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.onReceivedClientCertRequest", multiHolder.j(), 2).send(CollectionsKt.listOf(client, webView, clientCertRequest), new ReplyHandler(7, callback));
                    return;
                }
            case 3:
                FlutterWebViewClient client2 = (FlutterWebViewClient) obj3;
                WebView webView2 = (WebView) obj2;
                WebResourceRequest webResourceRequest = (WebResourceRequest) obj;
                WebViewClientApi api2 = client2.api;
                api2.getClass();
                webView2.getClass();
                webResourceRequest.getClass();
                IndexedCallback callback2 = new IndexedCallback(4);
                w0_2 multiHolder2 = api2.holder;
                multiHolder2.getClass();
                if (!((ScopeProvider) multiHolder2.g).containsInstance(client2)) {
                    new ApiError("missing-instance-error", "Callback to `WebViewClient.requestLoading` failed because native instance was not in the instance manager.", "");
                    return;
                } else {
                    // Same flow as case 2, but on the requestLoading channel with the resource
                    // request and ReplyHandler kind 8.
                    new ViewModelFactory((ComponentFactory) multiHolder2.f, "dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", multiHolder2.j(), 2).send(CollectionsKt.listOf(client2, webView2, webResourceRequest), new ReplyHandler(8, callback2));
                    return;
                }
            case 4:
                String str = (String) obj3;
                FloatingOverlayService floatingOverlayService = (FloatingOverlayService) obj2;
                android.view.WindowManager.LayoutParams layoutParams = (android.view.WindowManager.LayoutParams) obj;
                FloatingOverlayService instance = FloatingOverlayService.instance;
                Throwable failure;
                // Declared outside the try blocks so the failure path can still disconnect a
                // connection that was assigned before the error.
                HttpURLConnection connection = null;
                // Posts the room code for the current match, then reports the outcome on the main thread.
                send: {
                    String body;
                    OutputStream outputStream;
                    try {
                        // The path comes from the service's static base URL and match id, e.g.
                        // base B and match 7 give B/api/companion/matches/7/room-code.
                        URLConnection urlConnection = new URL(FloatingOverlayService.baseUrl + "/api/companion/matches/"
                                + FloatingOverlayService.matchId + "/room-code").openConnection();
                        connection = (HttpURLConnection) urlConnection;
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/json");
                        connection.setRequestProperty("Accept", "application/json");
                        // Authorization and X-User-Id headers are added only when the static token
                        // and user id are non-empty; otherwise the request goes out without them.
                        if (FloatingOverlayService.token.length() > 0) {
                            connection.setRequestProperty("Authorization", "Bearer " + FloatingOverlayService.token);
                        }
                        if (FloatingOverlayService.userId.length() > 0) {
                            connection.setRequestProperty("X-User-Id", FloatingOverlayService.userId);
                        }
                        // Connect and read each give up after 12 seconds, so a stalled server ends
                        // in the failure path instead of blocking this thread indefinitely.
                        connection.setConnectTimeout(12000);
                        connection.setReadTimeout(12000);
                        // The body is a one-field JSON object, e.g. room code ABC gives
                        // {"room_code":"ABC"}.
                        body = new JSONObject().put("room_code", str).toString();
                        outputStream = connection.getOutputStream();
                    } catch (Exception e) {
                        failure = e;
                        break send;
                    }
                    try {
                        outputStream.write(body.getBytes(Charsets.UTF_8));
                    } catch (Throwable writeError) {
                        try {
                            // closeFinally closes the stream while keeping the write error as the
                            // primary one, and the rethrow sends that error to the catch below and
                            // into the failure path.
                            CloseableKt.closeFinally(outputStream, writeError);
                            throw writeError;
                        } catch (Exception e) {
                            failure = e;
                            break send;
                        }
                    }
                    try {
                        // The stream is closed before asking for the response code, which then
                        // waits for the server's reply to this request.
                        outputStream.close();
                        int responseCode = connection.getResponseCode();
                        // Any 2xx status counts as success, e.g. 201 is success while 302 or 404
                        // are not; both outcomes go to RoomCodeResult, and only exceptions reach
                        // the failure path.
                        boolean success = responseCode >= 200 && responseCode < 300;
                        connection.disconnect();
                        // Posting to the main looper makes RoomCodeResult run on the main thread
                        // with the service, code and layout params, not on the thread running this
                        // task.
                        new Handler(Looper.getMainLooper()).post(new RoomCodeResult(success, floatingOverlayService, str, layoutParams));
                        return;
                    } catch (Exception e) {
                        failure = e;
                    }
                }
                // Every exception above ends here, and MatchSyncTask kind 8 reports the failure on
                // the main thread.
                failure.printStackTrace();
                // connection is still null when the error came before it was assigned, so
                // disconnect is skipped in that case.
                if (connection != null) connection.disconnect();
                new Handler(Looper.getMainLooper()).post(new MatchSyncTask(floatingOverlayService, 8));
                return;
            default:
                a_2 service = (a_2) obj3;
                Runnable runnable2 = (Runnable) obj2;
                a_2 source = (a_2) obj;
                a_2.a_3 companion = a_2.m;
                runnable2.getClass();
                // The runnable and both services are wrapped in a DeferredRunnable and handed to
                // the first service's a method; the getClass call above rejects a null runnable
                // first.
                service.a(new DeferredRunnable(service, runnable2, source));
                return;
        }
    }
}
