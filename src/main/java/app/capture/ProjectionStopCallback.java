/*
 * Projection stop callback whose onStop does nothing.
 */
package app.capture;

import android.media.projection.MediaProjection;

public final class ProjectionStopCallback extends MediaProjection.Callback {
    @Override
    public final void onStop() {
    }
}
