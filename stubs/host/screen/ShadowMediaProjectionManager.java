// Stand-in for the device's screen-capture service: an accepted consent yields a projection of the stand-in screen.
package screen;

import android.app.Activity;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

/** The consent prompt is an intent the test answers; an OK answer with data gives a projection. */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {
    @Implementation
    protected Intent createScreenCaptureIntent() {
        return new Intent("screen.CAPTURE_CONSENT");
    }

    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) return null;
        return Shadow.newInstanceOf(MediaProjection.class);
    }
}
