// Stand-in for OneSignal's application service (the OneSignal SDK is outside the app's code).
package com.onesignal.core.internal.application.impl;

import android.os.Handler;
import android.os.Looper;

/** Runs deferred work on the main thread. */
public class a_2 {
    public static final a_3 m = new a_3();

    public void a(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** The service's companion. */
    public static final class a_3 {
    }
}
