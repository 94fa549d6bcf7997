package bridge;

/** The native side of a Dart WebViewClient; its calls go out through its api. */
public final class FlutterWebViewClient {
    public final WebViewClientApi api;

    public FlutterWebViewClient(WebViewClientApi api) {
        this.api = api;
    }
}
