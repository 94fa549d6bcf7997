package callbacks;

/** The callback of a web-view call; kind 4 is a call whose result nobody needs. */
public final class IndexedCallback {
    public final int kind;

    public IndexedCallback(int kind) {
        this.kind = kind;
    }
}
