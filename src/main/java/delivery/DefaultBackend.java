package delivery;

import android.os.Build;

import backend.Backend;
import transport.TransportEvent;

import java.util.HashMap;
import java.util.Map;

/** A backend that tags each event with the device's SDK level and model before it is stored. */
public class DefaultBackend implements Backend {
    public TransportEvent decorate(TransportEvent event) {
        Map<String, String> metadata = new HashMap<>(event.metadata);
        metadata.put("sdk-version", String.valueOf(Build.VERSION.SDK_INT));
        metadata.put("model", Build.MODEL);
        return new TransportEvent(event.payload, metadata);
    }
}
