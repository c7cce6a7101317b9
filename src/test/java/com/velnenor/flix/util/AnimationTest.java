/*
 * Provides the no-op animation and the frame loop that AnimationSetTest also uses. It checks that
 * a listener which removes itself during onFinish does not stop a later listener from hearing the
 * finish.
 */
package com.velnenor.flix.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationTest {

    /** An animation that does nothing with its values. */
    static Animation animation(long duration) {
        return new Animation(duration) {
            @Override
            public void onUpdate(float value, float delta) {
            }
        };
    }

    /** Updates the animation a frame at a time; returns the frames it ran, or -1. */
    static int run(Animation animation, int maxFrames) {
        // Times start at 16 rather than 0 and step by 16 each frame. The first false from onUpdate
        // ends the loop and returns that frame's number.
        for (int frame = 1; frame <= maxFrames; frame++) {
            if (!animation.onUpdate(frame * 16L)) {
                return frame;
            }
        }
        return -1;
    }

    @Test
    public void aListenerMayRemoveItselfWhenTheAnimationFinishes() {
        Animation animation = animation(50);
        final List<String> heard = new ArrayList<>();
        animation.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation a) {
                // It removes itself while listeners are being notified, yet the second listener
                // must still be called exactly once.
                a.removeListener(this);
            }
        });
        animation.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation a) {
                heard.add("finish");
            }
        });

        run(animation, 100);

        assertEquals(List.of("finish"), heard);
    }
}
