package bridge;

import androidx.lifecycle.w0_2;

/** The WebViewClient's calls to Dart, sent through a registrar (w0_2 role 3). */
public final class WebViewClientApi {
    public final w0_2 holder;

    public WebViewClientApi(w0_2 holder) {
        this.holder = holder;
    }
}
