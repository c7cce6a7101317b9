/*
 * Checks that clamping a touch event in a 100 by 100 scene view leaves an inside pointer unchanged
 * when a second pointer lies almost on the right edge.
 */
package com.velnenor.flix;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SceneViewTest {

    @Test
    public void aSecondPointerOnTheEdgeLeavesTheFirstInPlace() {
        SceneView view = new SceneView(RuntimeEnvironment.getApplication());
        // Lays the view out as 100 by 100, so 99.5 lies just inside its right edge.
        view.layout(0, 0, 100, 100);
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            // Pointer 0 sits at the centre (50, 50) and pointer 1 at (99.5, 50).
            coords[i].x = i == 0 ? 50f : 99.5f;
            coords[i].y = 50f;
        }
        long now = SystemClock.uptimeMillis();
        // A two-pointer ACTION_MOVE event built with pressure 1 and size 1.
        MotionEvent event = MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 2, properties,
                coords, 0, 0, 1f, 1f, 0, 0, 0, 0);

        view.clampTouchEvent(event);

        // Pointer 0 must keep exactly (50, 50) after clamping, with zero tolerance.
        assertEquals(50f, event.getX(0), 0f);
        assertEquals(50f, event.getY(0), 0f);
    }
}
