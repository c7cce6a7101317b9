/*
 * Checks how an animation set runs its members after they are removed, cleared or reset. Each
 * member, and the set itself, appends a name to a shared list when it finishes. Each test drives
 * the set with the frame loop from AnimationTest and then compares the order of those finishes.
 */
package com.velnenor.flix.util;

import static com.velnenor.flix.util.AnimationTest.animation;
import static com.velnenor.flix.util.AnimationTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AnimationSetTest {

    /**
     * Holds finish names in the order they were heard; JUnit 4 builds a new instance for each
     * test, so it starts empty.
     */
    private final List<String> mFinishes = new ArrayList<>();

    /** An animation that notes its finish under the given name. */
    private Animation noting(final String name, long duration) {
        Animation animation = animation(duration);
        animation.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation a) {
                mFinishes.add(name);
            }
        });
        return animation;
    }

    /**
     * The set's own listener is added after its members and notes "set" when the whole set
     * finishes.
     */
    private AnimationSet set(Animation... animations) {
        AnimationSet set = new AnimationSet();
        for (Animation animation : animations) {
            set.addAnimation(animation);
        }
        set.addListener(new Animation.Listener.Adapter() {
            @Override
            public void onFinish(Animation a) {
                mFinishes.add("set");
            }
        });
        return set;
    }

    @Test
    public void aSetWithARemovedAnimationRunsTheRestOnce() {
        AnimationSet set = set(noting("kept", 50), noting("removed", 50));

        set.removeAnimation(1);

        // run gives a positive frame count only if the set finished within 100 frames.
        assertTrue(run(set, 100) > 0);
        assertEquals(List.of("kept", "set"), mFinishes);
    }

    @Test
    public void aSetClearedWhileRunningRunsOnlyItsNewAnimations() {
        AnimationSet set = set(noting("cleared", 500));
        // Updates at times 16 and 32 start the set, so the clear below happens while it is
        // running.
        set.onUpdate(16);
        set.onUpdate(32);

        set.clearAnimations();
        set.addAnimation(noting("new", 50));

        assertTrue(run(set, 100) > 0);
        assertEquals(List.of("new", "set"), mFinishes);
    }

    @Test
    public void aSetResetWhileRunningRunsAllItsAnimationsAgain() {
        AnimationSet set = set(noting("short", 30), noting("long", 300));
        // Six frames, at times 16 to 96, carry the set past the short member's 30 before the
        // reset. Clearing the list keeps only the finishes heard afterwards.
        for (int frame = 1; frame <= 6; frame++) {
            set.onUpdate(frame * 16L);
        }
        mFinishes.clear();

        set.reset();

        assertTrue(run(set, 100) > 0);
        assertEquals(List.of("short", "long", "set"), mFinishes);
    }
}
