/*
 * Checks where each executor runs work: SwitchingExecutor in mode 0 hands tasks to another thread
 * while other modes run them on the caller, mainThreadExecutor runs tasks on the main looper's
 * thread, and createHandler yields a handler whose messages are asynchronous.
 */
package core.task;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskExecutorTest {
    @Test
    public void modeZeroRunsOnThePoolOtherModesInline() throws Exception {
        Thread[] ran = new Thread[2];
        CountDownLatch done = new CountDownLatch(1);
        // The latch waits for the task, since in mode 0 it finishes on another thread.
        new SwitchingExecutor(0).execute(() -> {
            ran[0] = Thread.currentThread();
            done.countDown();
        });
        // Mode 1 runs inline, so ran[1] is set before execute returns.
        new SwitchingExecutor(1).execute(() -> ran[1] = Thread.currentThread());
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertNotSame(Thread.currentThread(), ran[0]);
        assertSame(Thread.currentThread(), ran[1]);
    }

    @Test
    public void mainThreadExecutorRunsOnTheMainThread() {
        Thread[] ran = new Thread[1];
        TaskExecutor.mainThreadExecutor.execute(() -> ran[0] = Thread.currentThread());
        // Idling the main looper runs the posted task before the thread is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(Looper.getMainLooper().getThread(), ran[0]);
    }

    @Test
    public void createHandlerSendsAsynchronousMessages() {
        Handler handler = DefaultTaskExecutor.createHandler(Looper.getMainLooper());
        Message message = Message.obtain(handler, () -> { });
        handler.sendMessage(message);
        // Messages sent through a handler from createHandler are marked asynchronous.
        assertTrue(message.isAsynchronous());
    }
}
