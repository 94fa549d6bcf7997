// Stand-in for Flutter's FlutterActivity (the embedding is not served by a registry).
package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.FlutterEngine;

/** An activity that makes its engine in onCreate and hands it to configureFlutterEngine. */
public class FlutterActivity extends Activity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
    }

    /** Where the app registers its channels on the new engine. */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine made in onCreate; the Dart side reaches the channels through it. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
