/*
 * Checks Logx formatting with the prefix, thread and method names off and clickable on, and that
 * an empty array formats as an empty string. The After method returns the static settings to the
 * values it names, so no test leaks them into another.
 */
package com.velnenor.flix.debug;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogxTest {

    @After
    public void restoreDefaults() {
        Logx.setPrefix("###");
        Logx.setShowThreadName(true);
        Logx.setShowMethodName(true);
        Logx.setClickable(false);
    }

    @Test
    public void aClickableMessageWithNothingBeforeItIsFormatted() {
        Logx.setPrefix("");
        Logx.setShowThreadName(false);
        Logx.setShowMethodName(false);
        Logx.setClickable(true);

        String message = Logx.formatMessage("hello", 1, true);

        // Only the first seven characters are compared, so whatever follows the message is not
        // checked.
        assertEquals(": hello", message.substring(0, 7));
    }

    @Test
    public void anEmptyArrayIsFormattedAsNothing() {
        assertEquals("", Logx.arrayToString(new Object[0]));
    }
}
