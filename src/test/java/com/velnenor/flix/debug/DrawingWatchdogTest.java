/*
 * Checks that the drawing watchdog still reports a hang after it was paused and then updated
 * again. The test turns debug output on for its run and detects a report by scanning Robolectric's
 * captured log for the hang message.
 */
package com.velnenor.flix.debug;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DrawingWatchdogTest {

    /**
     * Scans every entry captured so far, so it turns true as soon as the message appears anywhere
     * in the log.
     */
    private static boolean hangLogged() {
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.msg.contains("Detected hang above")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void updatesAfterAPauseResumeTheWatch() throws InterruptedException {
        // Keeps the global debug switch so the finally block can put it back for other tests.
        boolean debug = FlixConfiguration.sDebugEnabled;
        FlixConfiguration.setDebugEnabled(true);
        DrawingWatchdog watchdog = new DrawingWatchdog(20);
        try {
            watchdog.start();
            watchdog.update();
            watchdog.pause();
            Thread.sleep(200);
            watchdog.update();
            Thread.sleep(200);

            // Moves Robolectric's clock forward, then polls for the report up to 50 times, 20 ms
            // apart, before asserting.
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            for (int i = 0; i < 50 && !hangLogged(); i++) {
                Thread.sleep(20);
            }

            assertTrue(hangLogged());
        } finally {
            // Runs even when the assertion fails, so the watchdog is stopped and the debug switch
            // regains its former value.
            watchdog.update();
            watchdog.stop();
            FlixConfiguration.setDebugEnabled(debug);
        }
    }
}
