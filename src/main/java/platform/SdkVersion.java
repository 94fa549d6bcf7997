package platform;

import android.os.Build;

/** The platform checks of the dispatch classes. */
public final class SdkVersion {
    /** Android 8.0 (API 26) and later refuse background service starts, which redispatch mends. */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
    }
}
