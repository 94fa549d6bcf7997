package delivery;

/** Delivery priority of a piece of work. */
public enum Priority {
    DEFAULT,
    VERY_LOW,
    HIGHEST
}
