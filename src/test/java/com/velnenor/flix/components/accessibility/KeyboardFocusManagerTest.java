/*
 * Checks how the focus manager chooses and reports focus. An explicit next component must beat a
 * nearer one, and focusFirst must keep a component that already has focus. A full angle penalty
 * must still find a component on the axis, and a focus listener may remove itself while events go
 * out.
 */
package com.velnenor.flix.components.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.velnenor.flix.SceneView;
import com.velnenor.flix.components.Component;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class KeyboardFocusManagerTest {

    /**
     * JUnit makes a new test instance for each test, so each one starts with an empty manager.
     */
    private final KeyboardFocusManager mManager = new KeyboardFocusManager();

    /** A focusable component at the given place. */
    private Component focusableAt(float x, float y) {
        Component component = new Component(
                new SceneView(RuntimeEnvironment.getApplication()).getScene());
        component.setPosition(x, y);
        mManager.add(component);
        return component;
    }

    @Test
    public void anExplicitNextComponentIsTakenFirst() {
        // Three components on the x axis at 0, 100 and 300, so the nearest one to the right of
        // first is the one at 100.
        Component first = focusableAt(0, 0);
        focusableAt(100, 0);
        Component far = focusableAt(300, 0);

        // Sets the one at 300 as the explicit right-hand neighbour of first.
        mManager.setNext(first, KeyboardFocusManager.RIGHT, far);

        assertSame(far, mManager.getNext(KeyboardFocusManager.RIGHT, first));
    }

    @Test
    public void focusFirstKeepsAFocusedComponent() {
        focusableAt(0, 0);
        Component other = focusableAt(100, 0);
        // Focuses the second component added, not the first.
        mManager.focus(other);

        // focusFirst must report true and still leave the focus on the component that had it.
        assertTrue(mManager.focusFirst());

        assertSame(other, mManager.getFocused());
    }

    @Test
    public void theFullAnglePenaltyStillFindsAComponentOnTheAxis() {
        Component first = focusableAt(0, 0);
        Component next = focusableAt(100, 0);

        // The highest angle penalty still finds the component at (100, 0), which lies straight
        // along the axis.
        mManager.setAnglePenalty(1);

        assertSame(next, mManager.getNext(KeyboardFocusManager.RIGHT, first));
    }

    @Test
    public void aFocusListenerMayRemoveItself() {
        Component component = focusableAt(0, 0);
        final List<Integer> heard = new ArrayList<>();
        mManager.addFocusListener(new KeyboardFocusManager.FocusHandler() {
            @Override
            public void onKeyboardFocusEvent(KeyboardFocusManager km, int event,
                    Component target, int direction) {
                // Removes itself from inside its own callback.
                km.removeFocusListener(this);
            }
        });
        mManager.addFocusListener(new KeyboardFocusManager.FocusHandler() {
            @Override
            public void onKeyboardFocusEvent(KeyboardFocusManager km, int event,
                    Component target, int direction) {
                heard.add(event);
            }
        });

        mManager.focus(component);

        // The second listener is still notified and hears exactly one focus event.
        assertEquals(List.of(KeyboardFocusManager.EVENT_COMPONENT_FOCUSED), heard);
    }
}
