/*
 * Builds DispatchTask with different argument sets and a trailing int, and checks each resulting
 * kind of work: a messaging task that is still completed when handling throws, transport events
 * stored only for registered backends, a web view call sent only for a known client, and work
 * posted to the main looper. The last test covers AuthRetryContinuation, which restarts the
 * service only for a 402 result.
 */
package app.dispatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import androidx.lifecycle.w0_2;

import bridge.FlutterWebViewClient;
import bridge.WebViewClientApi;
import bundle.ComponentBundle;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.onesignal.core.internal.application.impl.a_2;
import delivery.DefaultBackend;
import scope.ScopeProvider;
import tasks.PendingTask;
import transport.TransportContext;
import transport.TransportEvent;

import java.lang.reflect.Proxy;
import java.util.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DispatchTaskTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void messagingKindCompletesTaskEvenWhenHandlingThrows() {
        PendingTask completion = new PendingTask();
        boolean[] done = {false};
        // The continuation runs inline and is registered before completion, so setResult flips
        // done on the test thread.
        completion.continueWith(Runnable::run, t -> done[0] = true);
        FirebaseMessagingService service = new FirebaseMessagingService() {
            public void b(Intent intent) { throw new IllegalStateException(); }
        };
        // The handler's exception still reaches the caller; the flag shows the completion task was
        // set all the same.
        assertThrows(IllegalStateException.class, () -> new DispatchTask(service, new Intent(), completion, 0).run());
        assertTrue(done[0]);
    }

    @Test
    public void schedulerStoresEventsOnlyForRegisteredBackends() {
        List<TransportEvent> stored = new ArrayList<>();
        // Only "cct" resolves to a backend; the store callback records each event it receives.
        ComponentBundle bundle = new ComponentBundle(Runnable::run, name -> name.equals("cct") ? new DefaultBackend() : null, null, (c, e) -> stored.add(e), null);
        List<String> warnings = new ArrayList<>();
        // add returns true, so the filter rejects every record after capturing its message, which
        // keeps the warning out of the log.
        ComponentBundle.logger.setFilter(r -> !warnings.add(r.getMessage()));
        TransportEvent event = new TransportEvent("e", new HashMap<>());
        new DispatchTask(bundle, new TransportContext("cct"), null, event).run();
        new DispatchTask(bundle, new TransportContext("missing"), null, event).run();
        // Restores normal logging for the other tests.
        ComponentBundle.logger.setFilter(null);
        assertEquals(1, stored.size());
        // The registered backend added an "sdk-version" entry to the event's metadata before the
        // event was stored.
        assertEquals("35", stored.get(0).metadata.get("sdk-version"));
        assertEquals(Arrays.asList("Transport backend 'missing' is not registered"), warnings);
    }

    @Test
    public void webViewCallGoesOutOnlyForKnownClient() {
        List<Object> sent = new ArrayList<>();
        w0_2 registrar = new w0_2((c, m, r) -> sent.add(Arrays.asList(c, m)), app, null);
        FlutterWebViewClient client = new FlutterWebViewClient(new WebViewClientApi(registrar));
        WebView view = new WebView(app);
        // The proxy answers a call by comparing its first argument with the proxy itself, which
        // gives equals identity semantics.
        WebResourceRequest request = (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {WebResourceRequest.class}, (p, m, a) -> p == a[0]);
        new DispatchTask(client, view, request, 3).run();
        // Nothing is sent while the client is not among the registrar's known instances.
        assertTrue(sent.isEmpty());
        ((ScopeProvider) registrar.g).instances.add(client);
        new DispatchTask(client, view, request, 3).run();
        assertEquals(Arrays.asList(Arrays.asList("dev.flutter.pigeon.webview_flutter_android.WebViewClient.requestLoading", Arrays.asList(client, view, request))), sent);
    }

    @Test
    public void defaultKindRunsWorkLaterOnTheService() {
        a_2 service = new a_2();
        boolean[] ran = {false};
        new DispatchTask(service, (Runnable) () -> ran[0] = true, service, 9).run();
        // The work is posted, so it waits for the main looper to idle.
        assertFalse(ran[0]);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran[0]);
    }

    @Test
    public void result402IsDispatchedAgainAndOthersPassUnchanged() {
        Intent intent = new Intent().setClassName(app, "com.example.PushService");
        AuthRetryContinuation retry = new AuthRetryContinuation(app, intent, false);
        PendingTask other = new PendingTask();
        other.setResult(500);
        // A 500 result passes through as the same task and starts nothing.
        assertSame(other, retry.apply(other));
        assertNull(shadowOf(app).getNextStartedService());
        PendingTask refused = new PendingTask();
        refused.setResult(402);
        PendingTask again = (PendingTask) retry.apply(refused);
        // A 402 restarts the same intent, and the task returned in its place holds -1.
        assertEquals(-1, again.getResult());
        assertSame(intent, shadowOf(app).getNextStartedService());
    }
}
