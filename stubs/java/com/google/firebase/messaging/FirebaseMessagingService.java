// Stand-in for Firebase Cloud Messaging's service (a push service outside the app's code).
package com.google.firebase.messaging;

import android.content.Intent;

/** Handles the intents that the push service delivers; this stand-in receives none by itself. */
public class FirebaseMessagingService {
    public void b(Intent intent) {
    }
}
