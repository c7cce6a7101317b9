/*
 * Checks that a touch-area listener can remove itself inside its own onTouch without stopping the
 * next listener from being notified of that same touch.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TouchAreaTest {

    @Test
    public void aListenerMayRemoveItselfWhenTouched() {
        final TouchArea area = new TouchArea(new SceneView(RuntimeEnvironment.getApplication())
                .getScene());
        final List<String> heard = new ArrayList<>();
        // This listener records "first" and then removes itself from the area while the touch is
        // being dispatched.
        area.addTouchAreaListener(new TouchArea.Listener.Adapter() {
            @Override
            public boolean onTouch(TouchArea touchArea, int what, boolean inside, float x,
                    float y, MotionEvent originalEvent) {
                heard.add("first");
                area.removeTouchAreaListener(this);
                return false;
            }
        });
        // The second listener stays registered, so it should hear both releases.
        area.addTouchAreaListener(new TouchArea.Listener.Adapter() {
            @Override
            public boolean onTouch(TouchArea touchArea, int what, boolean inside, float x,
                    float y, MotionEvent originalEvent) {
                heard.add("second");
                return false;
            }
        });

        // Two releases inside the area are sent with a null original event, so no MotionEvent has
        // to be built.
        area.notifyTouch(TouchArea.TOUCH_RELEASE, true, null);
        area.notifyTouch(TouchArea.TOUCH_RELEASE, true, null);

        // "[first, second, second]" shows the listener after the removed one was not skipped on
        // the first release.
        assertEquals("[first, second, second]", heard.toString());
    }
}
