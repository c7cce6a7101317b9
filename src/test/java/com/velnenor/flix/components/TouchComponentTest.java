/*
 * Checks when disabling touch takes effect on a touch component. Deferred disabling must let the
 * current gesture finish and block the next one. Immediate disabling on a parent must send a
 * cancel to a child that is in a gesture.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchComponentTest {

    /** A touch component on a scene that records the actions it handles. */
    private static class Recorder extends TouchComponent {
        /**
         * Masked actions in the order onTouchEvent received them.
         */
        final List<Integer> mActions = new ArrayList<>();

        /**
         * Every recorder gets its own scene view and scene.
         */
        Recorder() {
            super(new SceneView(RuntimeEnvironment.getApplication()).getScene());
        }

        @Override
        public boolean onTouchEvent(MotionEvent e) {
            mActions.add(e.getActionMasked());
            return true;
        }

        void touch(int action) {
            long now = SystemClock.uptimeMillis();
            // Sends a single event at (1, 1) through dispatchTouchEvent, so any disabling logic
            // runs before onTouchEvent.
            dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
        }
    }

    @Test
    public void disablingAfterTheGestureLetsItComplete() {
        Recorder component = new Recorder();
        component.touch(MotionEvent.ACTION_DOWN);

        // Disables touch while the gesture started by the DOWN is still in progress.
        component.disableTouch(null, true);
        component.touch(MotionEvent.ACTION_MOVE);
        component.touch(MotionEvent.ACTION_UP);
        // This second DOWN starts a new gesture and must not be recorded.
        component.touch(MotionEvent.ACTION_DOWN);

        // The gesture in progress finishes with MOVE and UP. Nothing after it gets through.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_UP), component.mActions);
    }

    @Test
    public void disablingAtOnceCancelsTheGestureOfTheChildren() {
        Recorder child = new Recorder();
        // The parent shares the child's scene.
        TouchComponent parent = new TouchComponent(child.getScene());
        parent.addChild(child);
        // The child is in a gesture when the parent is disabled.
        child.touch(MotionEvent.ACTION_DOWN);

        parent.disableTouch();

        // The child receives a CANCEL right after its DOWN.
        assertEquals(List.of(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_CANCEL), child.mActions);
    }
}
