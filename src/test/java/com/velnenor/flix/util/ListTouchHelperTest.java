/*
 * Checks the list touch helper's fling and its drag velocity. A fling is driven frame by frame
 * through the helper's own scheduler with auto-snapping off, and the helper's stop callback must
 * report the final position.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListTouchHelperTest {

    /** Flings with the given friction; returns {distance, frames until it stopped}. */
    private static float[] fling(float friction) {
        Scheduler scheduler = new Scheduler();
        ListTouchHelper helper = new ListTouchHelper(RuntimeEnvironment.getApplication(),
                scheduler);
        helper.setAutoSnapping(false);
        helper.setFlingFriction(friction);
        final float[] stoppedAt = {Float.NaN};
        helper.addListener(new ListTouchHelper.Listener.Adapter() {
            @Override
            public void onStop(float position) {
                stoppedAt[0] = position;
            }
        });
        long now = scheduler.getTime();
        helper.onSwipe(0, 0, 0, 1000, null);
        assertTrue(helper.isFlinging());
        int frames = 0;
        while (helper.isFlinging() && frames < 10000) {
            now += 16;
            scheduler.update(now);
            frames++;
        }
        assertFalse("the fling comes to rest", helper.isFlinging());
        // The stop callback must have fired with exactly the resting position; if it never ran,
        // the NaN fails this check.
        assertEquals(helper.getPosition(), stoppedAt[0], 0f);
        return new float[] {helper.getPosition(), frames};
    }

    @Test
    public void flingMovesAndComesToRestSoonerUnderMoreFriction() {
        float[] normal = fling(ListTouchHelper.FLING_FRICTION);
        float[] harder = fling(ListTouchHelper.FLING_FRICTION * 2);
        assertTrue("moved " + normal[0], normal[0] > 1f);
        // Doubled friction must still move forward but less far, and must come to rest in fewer
        // frames.
        assertTrue(harder[0] > 0f && harder[0] < normal[0]);
        assertTrue(harder[1] < normal[1]);
    }

    @Test
    public void aDragReportsItsVelocityPerSecond() {
        ListTouchHelper helper = new ListTouchHelper(RuntimeEnvironment.getApplication(),
                new Scheduler());
        helper.move(0);
        // Robolectric's clock moves 10 ms between the two moves, which gives the helper the time
        // gap it divides by.
        ShadowSystemClock.advanceBy(Duration.ofMillis(10));

        helper.move(0.05f);

        // 0.05 in 10 ms is 5 a second, of which the smoothing takes 15 %.
        assertEquals(0.75f, helper.getVelocity(), 0.01f);
    }
}
