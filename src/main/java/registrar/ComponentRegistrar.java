package registrar;

/** Marks a holder that registers library parts (w0_2 in its roles). */
public interface ComponentRegistrar {
}
