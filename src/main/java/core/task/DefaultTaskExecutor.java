/*
 * Owns a fixed pool of four worker threads made by TaskThreadFactory. createHandler builds
 * Handlers whose messages are asynchronous where the platform allows.
 */
package core.task;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import base.StreamUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class DefaultTaskExecutor extends StreamUtils {
    public final ExecutorService threadPool;
    public final Object lock;
    public volatile Handler mainHandler;

    public DefaultTaskExecutor() {
        this.lock = new Object();
        this.threadPool = Executors.newFixedThreadPool(4, new TaskThreadFactory());
    }

    public static Handler createHandler(Looper looper) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28 the public factory makes a Handler whose messages are not held back by
            // sync barriers.
            return Handler.createAsync(looper);
        }
        try {
            // Hidden constructor (Looper, Callback, async) on older platforms
            return (Handler) Handler.class.getDeclaredConstructor(Looper.class, Handler.Callback.class, Boolean.TYPE).newInstance(looper, null, true);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException ignored) {
            return new Handler(looper);
        } catch (InvocationTargetException ignored) {
            return new Handler(looper);
        }
    }
}
