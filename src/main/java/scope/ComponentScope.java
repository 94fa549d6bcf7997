package scope;

/** The scope a web-view registrar (w0_2 role 3) is created in. */
public interface ComponentScope {
}
