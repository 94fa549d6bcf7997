/*
 * Runs the task in mode 1 and checks that nothing is logged under "ProfileInstaller" before 5 s of
 * main-looper time, and that a log mentioning "profile" appears once the clock reaches 6 s.
 */
package app.capture;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UiTaskTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void modeOneWritesTheProfileOnAWorkerFiveToSixSecondsLater() throws Exception {
        new UiTask(context, 1).run();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4999));
        // Real time for a worker that might have been started too early to write its log.
        Thread.sleep(200);
        assertTrue(ShadowLog.getLogsForTag("ProfileInstaller").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1001));
        // Polls up to 250 × 20 ms, about 5 s, for the worker's log.
        for (int i = 0; i < 250 && ShadowLog.getLogsForTag("ProfileInstaller").isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(ShadowLog.getLogsForTag("ProfileInstaller").get(0).msg.contains("profile"));
    }
}
