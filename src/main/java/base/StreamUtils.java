package base;

/** Common base class of the task executors. */
public abstract class StreamUtils {
}
