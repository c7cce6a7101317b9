/*
 * Checks that a button listener can remove itself inside its own onClick without stopping the next
 * listener from being notified on that same click.
 */
package com.velnenor.flix.components;

import static org.junit.Assert.assertEquals;

import com.velnenor.flix.SceneView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ButtonTest {

    @Test
    public void aListenerMayRemoveItselfWhenClicked() {
        final Button button = new Button(new SceneView(RuntimeEnvironment.getApplication())
                .getScene());
        final List<String> clicks = new ArrayList<>();
        // This listener records "first" and then removes itself from the button while the click is
        // being dispatched.
        button.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button b, float x, float y) {
                clicks.add("first");
                button.removeButtonListener(this);
            }
        });
        button.addButtonListener(new ButtonListener.Adapter() {
            @Override
            public void onClick(Button b, float x, float y) {
                clicks.add("second");
            }
        });

        // The first click reaches both listeners. The second click reaches only the one that
        // stayed.
        button.click(0, 0);
        button.click(0, 0);

        // "[first, second, second]" shows the listener after the removed one was not skipped on
        // the first click.
        assertEquals("[first, second, second]", clicks.toString());
    }
}
