/*
 * Checks that enabling exception parsing installs a default handler that pushes one event
 * describing the crash and then hands the same throwable to the handler set before. Pushes are
 * read back through a static helper, and the former default handler is restored in finally.
 */
package com.velnenor.gagtmhelper;

import static com.draratro.snei.psnportal.Portal.pushes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GaGtmExceptionParserTest {

    @Test
    public void anUncaughtExceptionIsPushedThenHandedOn() {
        Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
        final Throwable[] handedOn = new Throwable[1];
        // The recording handler is installed before parsing is enabled, so it is the one the new
        // handler can be seen handing on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> handedOn[0] = ex);
        try {
            GaGtmExceptionParser.enableExceptionParsing(RuntimeEnvironment.getApplication());
            IllegalStateException crash = new IllegalStateException("boom");
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                    crash);

            assertSame(crash, handedOn[0]);
            List<String> pushes = pushes();
            assertEquals(1, pushes.size());
            // The description starts with the exception's simple class name, then the throwing
            // class and method; anything after the method name is not checked.
            assertTrue(pushes.get(0), pushes.get(0).startsWith("{event=gagtm-exception,"
                    + " gagtm-exception-description=IllegalStateException"
                    + " (@GaGtmExceptionParserTest:anUncaughtExceptionIsPushedThenHandedOn:"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(original);
        }
    }
}
