// Stand-in for a OneSignal producer (the OneSignal SDK is outside the app's code).
package com.onesignal.core.activities;

/** Produces the view-model settings for a lazily created view model. */
public interface PermissionsActivity$c {
    Object b();
}
